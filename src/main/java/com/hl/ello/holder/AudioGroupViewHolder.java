package com.hl.ello.holder;

import android.app.Activity;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;

import java.io.IOException;

/**
 * Group-chat variant of AudioViewHolder. It also shows the sender's resolved contact name once the
 * audio is available.
 */
public class AudioGroupViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private ArcProgress progressArc;
    private FrameLayout controlButtonHolder;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    String audioUrl;
    private TextView date;
    int position;
    int duration;
    /**
     * This row's player. Each finished bind releases the one this row had and replaces it with a
     * new instance; a bind still transferring, or recycling the row, releases it.
     */
    public MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * Once posted, it reschedules itself every 100 ms and reads the player each time, until a
     * pause, the end of the clip or the row letting go of its player.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            position = player.getCurrentPosition();
            // Refresh seek bar every 100 ms
            seekBar.setProgress(position);
            int TIMER_ELAPSED = duration;
            int elapsed = position;

            handler.postDelayed(this,100);
        }
    };



    private TextView nameInGroupText;
    private LinearLayout nameInGroupLayout;


    public AudioGroupViewHolder(View itemView, final Activity activity) {
        super(itemView);

        date = (TextView) itemView
                .findViewById(AppResources.id.date);
        progressArc = (ArcProgress) itemView
                .findViewById(AppResources.id.progress_bar_1);
        controlButtonHolder = (FrameLayout) itemView
                .findViewById(AppResources.id.control_btn_holder);
        seekBar = (SeekBar) itemView
                .findViewById(AppResources.id.audio_seekbar);
        playButton = (ImageButton) itemView
                .findViewById(AppResources.id.control_btn);
        pauseButton = (ImageButton) itemView
                .findViewById(AppResources.id.pause_btn);

        nameInGroupText=(TextView) itemView
                .findViewById(AppResources.id.name_in_group_tv);
        nameInGroupLayout=(LinearLayout) itemView
                .findViewById(AppResources.id.name_in_group);




    }



    /**
     * Requires a player from a finished bind, because this row's player is null until then.
     */
    public void pause(){
        player.pause();
        handler.removeCallbacks(progressUpdater);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }
    /**
     * Unlike AudioViewHolder.play, this does not check isPlaying and does not hide playButton. The
     * click handler below hides it before calling.
     */
    public void play(){
        player.start();
        position = player.getCurrentPosition();
        seekBar.setProgress(position);
        // One updater at a time, however often play is tapped.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater,100);
        pauseButton.setVisibility(View.VISIBLE);
        // The completion callback swaps the buttons back and stops the updater. The seek bar is
        // left as it is.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                handler.removeCallbacks(progressUpdater);
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the updater and releases this row's player, when the row is recycled or bound again.
     */
    public void release(){
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));


        // Any percent other than 100 counts as transferring and hides both playback buttons.
        if (cm.getProgressPercent() != 100) {
            controlButtonHolder.setVisibility(View.VISIBLE);
            progressArc.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            nameInGroupText.setText("");
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            progressArc.setProgress(cm.getProgressPercent());
            progressArc.setProgress(cm.getProgressPercent());
            release();
        }
        else{
            progressArc.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);

            // The sender's name is shown only for finished audio. Rows still transferring show
            // none.
            nameInGroupText.setText(cm.resolveContactName());
            nameInGroupLayout.setVisibility(View.VISIBLE);
            nameInGroupText.setVisibility(View.VISIBLE);


            audioUrl = cm.getAttachmentPath();

            // The player this row had and its updater are stopped before it is replaced.
            release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(audioUrl);
                // This is a synchronous prepare, so the duration (in milliseconds) is known before
                // the seek bar max is set.
                player.prepare();
                duration = player.getDuration();
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setMax(duration);

            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to play without a prepared player.
                playButton.setVisibility(View.GONE);
            }
        }

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These visibility changes repeat what pause() does, so they are harmless if
                // reordered.
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                pause();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                play();

            }
        });



    }

}
