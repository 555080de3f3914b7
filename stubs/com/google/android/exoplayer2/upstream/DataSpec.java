/*
 * Stand-in for ExoPlayer: which resource a DataSource opens, and the cache key it is stored under.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * Unlike ExoPlayer's DataSpec, there is no position or length, so every open reads the resource
 * from its start.
 */
public final class DataSpec {
    public final Uri uri;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, null);
    }

    public DataSpec(Uri uri, String key) {
        this.uri = uri;
        this.key = key;
    }
}
