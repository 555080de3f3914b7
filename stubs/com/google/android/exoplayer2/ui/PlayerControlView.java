/*
 * Stand-in for ExoPlayer UI's PlayerControlView: only its visibility listener is used.
 */
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    /**
     * Unlike ExoPlayer, where PlayerControlView is a view that can be built, this stub cannot be
     * instantiated.
     */
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
