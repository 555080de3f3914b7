package com.belteza.mediaplayer.ui;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.mediaplayer.R;
import com.belteza.mediaplayer.util.DownloadManagerProvider;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays the intent's data URI (action com.google.android.exoplayer.demo.action.VIEW) through the
 * download cache. A "VIDEO_MANAGER" launcher extra, when present, sets auto play, mute and looping;
 * without one the media starts at once.
 */
public class BasePlayerActivity extends AppCompatActivity {
    protected SimpleExoPlayer player;
    private PlayerView playerView;
    private Uri playerUri;
    private int portraitPlayerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this::onControlsVisibilityChanged);
        portraitPlayerHeight = findViewById(R.id.video_player_section).getLayoutParams().height;
    }

    @Override
    protected void onStart() {
        super.onStart();
        restorePlaybackPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Landscape is full screen: the player fills the window and the details are hidden.
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        findViewById(R.id.details_section).setVisibility(landscape ? View.GONE : View.VISIBLE);
        View section = findViewById(R.id.video_player_section);
        section.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : portraitPlayerHeight;
        section.requestLayout();
    }

    public void onControlsVisibilityChanged(int visibility) {
    }

    /** Called on every change of playWhenReady or of the player state (Player.STATE_*). */
    public boolean onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        return true;
    }

    /** Prepares the player for the intent's data unless it already plays that URI. */
    public void restorePlaybackPosition() {
        Uri uri = getIntent().getData();
        if (player != null && uri.equals(playerUri)) {
            return;
        }
        releasePlayer();
        VideoPlayerLauncher launcher = getIntent().getParcelableExtra("VIDEO_MANAGER");
        player = ExoPlayerFactory.newSimpleInstance(this);
        player.addListener(this::onPlaybackStateChanged);
        playerView.setPlayer(player);
        player.prepare(new ExtractorMediaSource.Factory(
                DownloadManagerProvider.getInstance(this).getDataSourceFactory()).createMediaSource(uri));
        playerUri = uri;
        player.setPlayWhenReady(launcher == null || launcher.isAutoPlay());
        if (launcher != null && launcher.isMuted()) {
            player.setVolume(0f);
        }
        if (launcher != null && launcher.isLooping()) {
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            playerView.setPlayer(null);
        }
    }
}
