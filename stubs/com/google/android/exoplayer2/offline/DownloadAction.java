/*
 * Stand-in for ExoPlayer's offline API (exoplayer-core 2.9): a request to download or remove a resource.
 */
package com.google.android.exoplayer2.offline;

import android.net.Uri;

public abstract class DownloadAction {
    public final String type;
    public final int version;
    public final Uri uri;
    public final boolean isRemoveAction;
    public final byte[] data;

    protected DownloadAction(String type, int version, Uri uri, boolean isRemoveAction, byte[] data) {
        this.type = type;
        this.version = version;
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
        this.data = data != null ? data : new byte[0];
    }

    /** The cache key the resource is stored under. */
    public abstract String getCacheKey();
}
