/*
 * Plays one media item chosen from the list in a VideoPlayerLauncher, and surrounds the player
 * with a title and description, a tree of the launcher's items, download and delete icons, and
 * orientation handling. onCreate picks the item by index and sub-index, and sets up the
 * description, the download icons and a background Last-Modified check. onResume builds the
 * fullscreen button and the portrait list and registers the accelerometer. onPause unregisters the
 * accelerometer again. playVideo switches to another item in place. An end position set on the
 * media is enforced by a self-reposting check on the shared handler, which is stopped in onStop
 * and replaced whenever the check restarts.
 */
package com.belteza.mediaplayer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.R;
import com.belteza.mediaplayer.adapter.ExpandableVideoAdapter;
import com.belteza.mediaplayer.adapter.VideoAdapter;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.util.DownloadManager;
import com.belteza.mediaplayer.util.DownloadManagerProvider;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.belteza.networks.ApiClient;
import com.google.android.exoplayer2.Player;
import com.treeview.core.TreeAdapter;
import com.treeview.core.TreeNode;
import com.xwray.groupie.ExpandableGroup;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class VideoPlayerActivity extends BasePlayerActivity implements SensorEventListener {
    private static DecimalFormat decimalFormat = new DecimalFormat("00.00");
    protected MediaItem media;
    private CircularProgressBar progressBar;
    private TreeNode currentNode;
    private TreeAdapter adapter;
    private VideoPlayerLauncher videoManager;
    private SensorManager sensorManager;
    /**
     * Created when the activity is constructed on the main thread, so posted checks run on the UI
     * thread and may touch the player and views.
     */
    private Handler handler = new Handler();
    /**
     * Holds only expandable nodes, appended after their subtree, so a nested node comes before its
     * parent. setupVideoList clears the list before each rebuild so entries do not pile up.
     */
    private List<TreeNode> nodes = new ArrayList<>();
    /**
     * True while the description is open; setupDescription resets it to false every time it runs.
     */
    boolean descriptionExpanded = false;
    /**
     * -1 until the first reading, 1 for the low-tilt band, 0 for the middle band. Readings outside
     * both bands leave it unchanged.
     */
    int lastSensorState = -1;
    /**
     * A single instance, so removeCallbacks in checkPlaybackFinished and onStop cancels exactly
     * the pending check.
     */
    private final Runnable playbackCheckRunnable = new Runnable(){

        @Override
        public void run() {
            VideoPlayerActivity.this.checkPlaybackFinished();
        }
    };

    /**
     * Walks the items depth first. An item with children becomes an expandable node whose children
     * are added beneath it, and a leaf becomes a VideoAdapter. A null parent means top level, so
     * the entry goes straight into the adapter. Example: item A with children B and C gives node A
     * in the adapter, with B and C under it.
     */
    private void addMediaNodes(TreeNode parent, ArrayList<MediaItem> items) {
        for (MediaItem mediaItem : items) {
            if (mediaItem.getChildren().size() > 0) {
                ExpandableVideoAdapter expandableVideoAdapter = new ExpandableVideoAdapter(this, mediaItem, this.videoManager);
                TreeNode node = new TreeNode(expandableVideoAdapter);
                if (parent != null) {
                    parent.add(node);
                } else {
                    this.adapter.add(node);
                }
                addMediaNodes(node, mediaItem.getChildren());
                // Expandable nodes are recorded so onGroupToggled can find them.
                this.nodes.add(node);
            } else {
                VideoAdapter videoAdapter = new VideoAdapter(this, mediaItem, this.videoManager);
                if (parent != null) {
                    parent.add(videoAdapter);
                } else {
                    this.adapter.add(videoAdapter);
                }
            }
        }
    }

    /**
     * Shows exactly one of the two icons, chosen by whether the current media URL is already
     * downloaded; the download listener set in onCreate calls it.
     */
    private void updateDownloadIcons(DownloadManager downloadManager) {
        if (downloadManager.isDownloaded(Uri.parse(this.media.getUrl()))) {
            findViewById(R.id.media_delete_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.media_download_icon).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.media_delete_icon).setVisibility(View.GONE);
        findViewById(R.id.media_download_icon).setVisibility(View.VISIBLE);
    }

    /**
     * The download is toggled only when the network is up; otherwise only a short toast appears.
     */
    private void downloadMedia(DownloadManager downloadManager, View view) {
        if (ApiClient.isNetworkAvailable()) {
            downloadManager.toggleDownload(this, this.media.getTitle(), Uri.parse(this.media.getUrl()), "");
            return;
        }
        Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * The same toggleDownload call serves for removal, but only after the user taps Yes; the
     * success toast is shown as soon as that call returns.
     */
    private void confirmDelete(final DownloadManager downloadManager, View view) {
        new MaterialDialog.Builder(this).content(R.string.delete_video_file).positiveText("Yes").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                downloadManager.toggleDownload(VideoPlayerActivity.this, VideoPlayerActivity.this.media.getTitle(), Uri.parse(VideoPlayerActivity.this.media.getUrl()), "");
                Toast.makeText(VideoPlayerActivity.this, "Media Deleted Successfully", Toast.LENGTH_LONG).show();
            }
        }).negativeText("No").show();
    }

    // Drops the cached copy when the server reports a newer Last-Modified date.
    private void checkLastModified() {
        // Fetched on the calling thread and captured as final so the background task can read and
        // write it.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The blocking HTTP call runs off the main thread; any failure is only printed, so the
        // cached copy is left alone.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Past the client's disk cache, so the server's current date is compared.
                    Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(VideoPlayerActivity.this.media.getUrl()).cacheControl(CacheControl.FORCE_NETWORK).get().build()).execute();
                    // The header is parsed with Locale.US so English day and month names parse on
                    // any device locale. A missing or malformed header makes parsing fail into the
                    // catch, and nothing is stored.
                    Date lastModified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(response.header("Last-Modified"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(lastModified);
                    long timeInMillis = calendar.getTimeInMillis();
                    // The key is the sanitized URL plus "-Last-Modified". The first check for a URL
                    // only records the server timestamp, so a copy downloaded before it is kept.
                    if (timeInMillis > defaultSharedPreferences.getLong(HLApplication.sanitizeFileName(VideoPlayerActivity.this.media.getUrl()) + "-Last-Modified", timeInMillis)) {
                        // Example: a stored 1000 and a server time of 2000 invalidate the cached
                        // download for this URL; with equal or older server times nothing is
                        // invalidated.
                        DownloadManager downloadManager = DownloadManagerProvider.getInstance(VideoPlayerActivity.this).getDownloadTracker();
                        downloadManager.invalidate(downloadManager.buildRequest(Uri.parse(VideoPlayerActivity.this.media.getUrl()), "").withData(null));
                    }
                    // Stored after every successful check, whether or not the copy was
                    // invalidated, so the next run compares against this server time.
                    defaultSharedPreferences.edit().putLong(HLApplication.sanitizeFileName(VideoPlayerActivity.this.media.getUrl()) + "-Last-Modified", timeInMillis).commit();
                    // Closing the body releases the connection once only the header was needed.
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sets the bottom bar margin, the icon and the click action from the current orientation. With
     * a single top-level item, the player section and root are also made to fill the parent, and
     * the bar gets a 20 dp bottom margin in either orientation.
     */
    private void updateFullscreenButton() {
        View.OnClickListener onClickListener;
        RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        AppCompatImageView fullscreenIcon = (AppCompatImageView) bottomBar.findViewById(R.id.fullscreen_icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        // Counts only top-level items; children of an item do not add to this.
        int size = this.videoManager.getMediaItems().size();
        // In landscape the button locks to user portrait; in portrait it locks to user
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(0, 0, 0, HLApplication.dpToPx(20.0f));
            fullscreenIcon.setImageResource(R.drawable.exo_controls_fullscreen_exit);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                }
            };
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            fullscreenIcon.setImageResource(R.drawable.exo_controls_fullscreen_enter);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
            };
        }
        fullscreenIcon.setOnClickListener(onClickListener);
        // One item means the list is hidden (see setupVideoList), so the player takes the whole
        // screen.
        if (size == 1) {
            findViewById(R.id.video_player_section).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            findViewById(R.id.root).setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutParams.setMargins(0, 0, 0, HLApplication.dpToPx(20.0f));
        }
        bottomBar.setLayoutParams(layoutParams);
    }

    /**
     * Runs only in portrait and builds a fresh TreeAdapter each call, so any expanded state from
     * before is lost. onResume and onConfigurationChanged call it.
     */
    private void setupVideoList() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.videos_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            // Auto-measure lets the list size itself to its content.
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            this.adapter = new TreeAdapter<>();
            recyclerView.setAdapter(this.adapter);
            this.nodes.clear();
            addMediaNodes(null, this.videoManager.getMediaItems());
            // A lone item needs no list, so the whole list section is hidden.
            if (this.videoManager.getMediaItems().size() == 1) {
                findViewById(R.id.video_list).setVisibility(View.GONE);
            }
        }
    }

    // Stops playback once the end position is reached; otherwise checks again shortly.
    private void checkPlaybackFinished() {
        // One check chain at a time: a new media or a restart replaces the pending check.
        this.handler.removeCallbacks(this.playbackCheckRunnable);
        // An end position of 0 means none is set, and the check chain stops here.
        if (this.media.getEndPosition() != 0) {
            // A null player counts as position 0. Example: end 30000 and position 29800 repost the
            // check in 500 ms; a later position of 30100 stops playback.
            if (this.media.getEndPosition() <= (this.player != null ? this.player.getCurrentPosition() : 0L)) {
                this.player.stop();
                // Finishing is left to the launcher's setting; otherwise the player stays stopped
                // on screen.
                if (this.videoManager.shouldFinishOnEnd()) {
                    finish();
                    return;
                }
                return;
            }
            this.handler.postDelayed(this.playbackCheckRunnable, 500);
        }
    }

    @Override
    public void onControlsVisibilityChanged(int visibility) {
        super.onControlsVisibilityChanged(visibility);
        findViewById(R.id.controls_bar).setVisibility(visibility);
    }

    /**
     * Walks the nodes in list order and collapses the first one that is expanded and differs from
     * the toggled group, then returns. At most one node closes per call, and currentNode is left
     * on the last node visited.
     */
    public void onGroupToggled(ExpandableGroup group) {
        for (int i = 0; i < this.nodes.size(); i++) {
            this.currentNode = this.nodes.get(i);
            if (!this.currentNode.equals(group) && this.currentNode.isExpanded()) {
                ((ExpandableVideoAdapter) this.currentNode.getChild(0)).resetExpandIcon();
                this.currentNode.toggleExpanded();
                return;
            }
        }
    }

    /**
     * The intent data is updated before restorePlaybackPosition, which runs the base restore
     * first. Then it seeks to the new item's start and, if an end is set, starts the end check.
     */
    public void playVideo(MediaItem mediaItem) {
        this.media = mediaItem;
        getIntent().setData(Uri.parse(mediaItem.getUrl()));
        checkLastModified();
        setupDescription();
        restorePlaybackPosition();
    }

    /**
     * Returns false only on the path that finishes the activity. An ended state without finishing
     * falls through and leaves the spinner and controls unchanged.
     */
    @Override
    public boolean onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        // The ended state finishes the activity when the launcher asks for it. Buffering shows the spinner
        // and hides the controls; any other state reverses that.
        if (playbackState == Player.STATE_ENDED) {
            if (this.videoManager.shouldFinishOnEnd()) {
                finish();
                return false;
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            this.progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.controls_bar).setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.GONE);
            findViewById(R.id.controls_bar).setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void restorePlaybackPosition() {
        super.restorePlaybackPosition();
        long startPosition = this.media.getStartPosition();
        if (startPosition != 0) {
            this.player.seekTo(startPosition);
        }
        if (this.media.getEndPosition() != 0) {
            checkPlaybackFinished();
        }
    }

    /**
     * Portrait only. The description starts collapsed to a 1-pixel height, and because the flag is
     * reset first, the toggler always starts with the expand arrow.
     */
    protected void setupDescription() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final ImageView imageView = (ImageView) findViewById(R.id.video_decription_toggler);
            TextView titleView = (TextView) findViewById(R.id.video_title);
            final TextView descriptionView = (TextView) findViewById(R.id.video_description);
            descriptionView.getLayoutParams().height = 1;
            this.descriptionExpanded = false;
            imageView.setImageResource(this.descriptionExpanded ? R.drawable.arrow_collapse : R.drawable.arrow_expand);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is chosen from the state before the toggle: an open description
                    // shows the expand animation while it collapses, and a closed one shows the
                    // collapse animation while it expands.
                    imageView.setImageResource(VideoPlayerActivity.this.descriptionExpanded ? R.drawable.video_expand_animated : R.drawable.video_collapse_animated);
                    ((Animatable) imageView.getDrawable()).start();
                    if (VideoPlayerActivity.this.descriptionExpanded) {
                        HLApplication.animateCollapse(descriptionView);
                        VideoPlayerActivity.this.descriptionExpanded = false;
                        return;
                    }
                    HLApplication.animateExpand(descriptionView);
                    VideoPlayerActivity.this.descriptionExpanded = true;
                }
            });
            titleView.setText(this.media.getTitle());
            // The title is always set; the toggler is shown only when there is a description to
            // reveal.
            if (!TextUtils.isEmpty(this.media.getDescription())) {
                imageView.setVisibility(View.VISIBLE);
                descriptionView.setText(this.media.getDescription());
                return;
            }
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the y-axis readings in onSensorChanged matter, so accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first rotates to portrait; a second Back then leaves through the
        // default handling.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Reruns every orientation-dependent setup so the layout matches the new configuration.
        super.onConfigurationChanged(configuration);
        setupDescription();
        updateFullscreenButton();
        setupVideoList();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The launcher must be present under "VIDEO_MANAGER"; every later lookup in this method
        // goes through it.
        this.videoManager = getIntent().getParcelableExtra("VIDEO_MANAGER");
        this.progressBar = (CircularProgressBar) findViewById(R.id.circular_progressbar);
        int index = this.videoManager.getIndex();
        int subIndex = this.videoManager.getSubIndex();
        // A sub-index above -1 selects a child. Example: index 2 and sub-index 0 pick the first
        // child of the third item.
        if (subIndex > -1) {
            this.media = this.videoManager.getMediaItems().get(index).getChildren().get(subIndex);
        } else {
            this.media = this.videoManager.getMediaItems().get(index);
        }
        setupDescription();
        // A landscape-only launcher fixes the orientation.
        if (this.videoManager.isLandscapeOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (this.videoManager.isDownloadEnabled()) {
            final DownloadManager downloadManager = DownloadManagerProvider.getInstance(this).getDownloadTracker();
            // Refreshes the icons whenever the download tracker reports a change.
            downloadManager.setListener(() -> VideoPlayerActivity.this.updateDownloadIcons(downloadManager));
            findViewById(R.id.media_delete_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerActivity.this.confirmDelete(downloadManager, view);
                }
            });
            findViewById(R.id.media_download_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerActivity.this.downloadMedia(downloadManager, view);
                }
            });
            // Sets the icons once for the initial item; later changes arrive through the listener.
            if (downloadManager.isDownloaded(Uri.parse(this.media.getUrl()))) {
                findViewById(R.id.media_delete_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.media_download_icon).setVisibility(View.GONE);
            } else {
                findViewById(R.id.media_delete_icon).setVisibility(View.GONE);
                findViewById(R.id.media_download_icon).setVisibility(View.VISIBLE);
            }
        }
        // Runs the Last-Modified check once for the item chosen above; playVideo repeats it for
        // later items.
        checkLastModified();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so readings stop while the activity is not in
        // the foreground.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart starts the check again through restorePlaybackPosition.
        this.handler.removeCallbacks(this.playbackCheckRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so the button and list match the current orientation.
        updateFullscreenButton();
        setupVideoList();
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Requests a 1.5-second sampling period (1500000 microseconds) from the accelerometer.
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 1500000);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[1] is acceleration along the device's y axis in m/s², about 9.8 when held
        // upright. Example: 2.0 selects state 1, 6.0 selects state 0, and 9.5 changes nothing.
        if (sensorEvent.values[1] < 3.5 && sensorEvent.values[1] > -3.5) {
            // This runs only on a change of state, and only while the screen is in landscape. It
            // then hands orientation back to the sensor, releasing the lock set by the
            // fullscreen button.
            if (this.lastSensorState != 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            this.lastSensorState = 1;
        } else if (sensorEvent.values[1] < 8.3 && sensorEvent.values[1] > -8.3) {
            if (this.lastSensorState != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            this.lastSensorState = 0;
        }
    }
}
