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
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;

import java.io.IOException;

/**
 * Audio message row. It shows transfer progress until 100 percent, then prepares a player and
 * shows play or pause controls with a seek bar.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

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
     * This row's player. Binding a finished message stops and releases the one this row had and
     * replaces it, so each row plays its own clip; binding one still transferring, or recycling
     * the row, releases it.
     */
    public MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms after the first post, polling the player and moving this row's
     * seek bar until a pause, the end of the clip or the row letting go of its player.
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


    public AudioViewHolder(View itemView, final Activity activity) {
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




    }



    /**
     * Requires this row's player to exist, so a finished row must have been bound first.
     */
    public void pause(){
        player.pause();
        handler.removeCallbacks(progressUpdater);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }
    /**
     * Pausing first when already playing means start() resumes from the same position rather than
     * restarting.
     */
    public void play(){
        if(player.isPlaying()){
            pause();
        }

        player.start();
        position = player.getCurrentPosition();
        seekBar.setProgress(position);
        // One updater at a time, however often play is tapped.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater,100);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        // On completion the buttons are reset and the updater stops. The seek bar is left at its
        // last position.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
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
        if(player!=null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));


        if (cm.getProgressPercent() != 100) {
            controlButtonHolder.setVisibility(View.VISIBLE);
            progressArc.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            progressArc.setProgress(cm.getProgressPercent());
            // Play and pause are both hidden while the file is still transferring.
            progressArc.setProgress(cm.getProgressPercent());
            release();
        }
        else{
            progressArc.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            // The player this row had and its updater are stopped and the player released before
            // the field is overwritten, so its resources are not lost.
            release();
            audioUrl = cm.getAttachmentPath();

            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(audioUrl);
                // prepare() blocks until the source is ready, so getDuration is valid on the next
                // line.
                player.prepare();
                duration = player.getDuration();
                seekBar.setVisibility(View.VISIBLE);
                // Max is in milliseconds, matching getCurrentPosition, e.g. a 42.5 s clip gives
                // max 42500.
                seekBar.setMax(duration);

            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to play without a prepared player.
                playButton.setVisibility(View.GONE);
            }
        }

        // The listeners are attached in both branches; an unfinished row hides both buttons.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                play();

            }
        });



    }

}
