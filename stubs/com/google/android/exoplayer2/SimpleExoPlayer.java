/*
 * Stand-in for ExoPlayer's SimpleExoPlayer. It has no decoder and renders nothing: prepare reads the
 * whole stream through the media source's DataSource (BUFFERING), then the stream lasts one millisecond
 * per byte (READY), its position follows the clock while playWhenReady is set, and it reaches ENDED at
 * its end (or starts over with REPEAT_MODE_ONE). Listeners are called on the thread that built it.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::onEnd;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long durationMs;
    private long basePositionMs;
    private long clockStartMs = -1;
    private int preparation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int id = ++preparation;
        basePositionMs = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long bytes = -1;
            DataSource dataSource = source.dataSourceFactory.createDataSource();
            try {
                dataSource.open(new DataSpec(source.uri));
                byte[] buffer = new byte[8192];
                bytes = 0;
                for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                    bytes += read;
                }
            } catch (Exception e) {
                bytes = -1;
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }
            }
            final long loaded = bytes;
            handler.post(() -> {
                if (id != preparation) {
                    return;
                }
                if (loaded < 0) {
                    // A read failure only returns the player to IDLE here, while the library also
                    // reports an ExoPlaybackException through the listener's onPlayerError.
                    setState(STATE_IDLE);
                    return;
                }
                durationMs = loaded;
                basePositionMs = Math.min(basePositionMs, durationMs);
                setState(STATE_READY);
                updateClock();
            });
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        basePositionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        // Listeners are told even when the flag has not changed, whereas the library reports only
        // a real change.
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return state == STATE_READY || state == STATE_ENDED ? durationMs : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        if (clockStartMs < 0) {
            return basePositionMs;
        }
        return Math.min(durationMs, basePositionMs + SystemClock.uptimeMillis() - clockStartMs);
    }

    public void seekTo(long positionMs) {
        basePositionMs = state == STATE_READY || state == STATE_ENDED ? Math.min(positionMs, durationMs) : positionMs;
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        updateClock();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        basePositionMs = getCurrentPosition();
        preparation++;
        setState(STATE_IDLE);
        updateClock();
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void updateClock() {
        handler.removeCallbacks(endRunnable);
        if (playWhenReady && state == STATE_READY) {
            clockStartMs = SystemClock.uptimeMillis();
            handler.postDelayed(endRunnable, durationMs - basePositionMs);
        } else {
            clockStartMs = -1;
        }
    }

    private void onEnd() {
        if (repeatMode == REPEAT_MODE_ONE) {
            basePositionMs = 0;
            updateClock();
            return;
        }
        basePositionMs = durationMs;
        setState(STATE_ENDED);
        updateClock();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
