/*
 * Stand-in for ExoPlayer's scheduler API: restarts the download service when its requirements are met.
 */
package com.google.android.exoplayer2.scheduler;

public interface Scheduler {
    boolean cancel();
}
