/*
 * Plays a slice of an audio clip through a single static AudioPlayer. create releases the previous
 * instance's player before making a new one; callers then configure it with setUri and setRange
 * and call play. play builds the player, seeks to the start and, if an end is set, starts a
 * handler that polls the position and releases the player once it passes that end. Completion also
 * releases it.
 */
package com.belteza.unicodeviewer.d;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class AudioPlayer {

    private static AudioPlayer instance;
    private int startPosition;
    /**
     * End of the range in milliseconds; 0 means no polling, so playback runs to the end of the
     * clip.
     */
    private int endPosition;
    private Context context;
    private Uri uri;
    private String resourceName;
    private String assetPath;

    private MediaPlayer mediaPlayer;

    // Polls the playback position and stops once the end of the range is passed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                if (pos > endPosition) {
                    release();
                } else {
                    // Re-posts itself every 100 ms, so playback can overrun the end by up to about
                    // one interval. Once release has nulled the player, the next message does
                    // nothing and the loop stops.
                    handler.sendEmptyMessageDelayed(0, 100);
                }

            }
            return true;
        }
    });

    private AudioPlayer() {

    }

    public static AudioPlayer create(Context context) {
        if (instance != null) {
            instance.release();
        }
        instance = new AudioPlayer();
        instance.context = context;
        return instance;
    }


    public AudioPlayer play() {
        try {
            AssetFileDescriptor afd;
            Uri uri = null;
            // Source order: a raw resource name first, then an asset path, then the uri given to
            // setUri.
            if (!TextUtils.isEmpty(resourceName)) {

                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getPackageName() + "/raw/" + resourceName);


                int id = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
                // Opening and closing the descriptor makes a missing resource throw here, before
                // any player is built.
                afd = context.getResources().openRawResourceFd(id);
                afd.close();

            } else if (!TextUtils.isEmpty(assetPath)) {
                afd = context.getAssets().openFd(assetPath);
                afd.close();
            } else if (this.uri != null){
                uri = this.uri;
            }
            mediaPlayer = MediaPlayer.create(context, uri);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    release();
                }
            });
            // Example: setRange(2000, 5000) seeks to 2 s, and the first poll that sees a position
            // above 5000 ms releases the player.
            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
            if (endPosition != 0) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any exception is only printed, so no exception leaves play and it still returns
            // this.
            e.printStackTrace();
        }
        return this;
    }

    public AudioPlayer setRange(int start, int end) {
        this.startPosition = start;
        this.endPosition = end;
        return this;
    }

    public AudioPlayer setUri(Uri uri){
        this.uri = uri;
        return this;
    }

    public void release() {
        // A second call after the player has been nulled does nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
