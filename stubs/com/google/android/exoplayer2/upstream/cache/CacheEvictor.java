/*
 * Stand-in for ExoPlayer: decides what a cache drops when it grows.
 */
package com.google.android.exoplayer2.upstream.cache;

/**
 * Empty, unlike ExoPlayer's CacheEvictor, so no evictor ever drops anything.
 */
public interface CacheEvictor {
}
