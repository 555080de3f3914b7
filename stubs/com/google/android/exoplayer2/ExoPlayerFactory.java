/*
 * Stand-in for ExoPlayer: builds the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        // The context is ignored here, while the library uses it to build its renderers.
        return new SimpleExoPlayer();
    }
}
