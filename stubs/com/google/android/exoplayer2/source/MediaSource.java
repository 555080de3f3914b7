/*
 * Stand-in for ExoPlayer: what the player prepares.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
