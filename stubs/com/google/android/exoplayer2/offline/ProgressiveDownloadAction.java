/*
 * Stand-in for ExoPlayer's ProgressiveDownloadAction: a whole file at one URI.
 */
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.CacheUtil;

public final class ProgressiveDownloadAction extends DownloadAction {
    private final String customCacheKey;

    private ProgressiveDownloadAction(Uri uri, boolean isRemoveAction, byte[] data, String customCacheKey) {
        super("progressive", 0, uri, isRemoveAction, data);
        this.customCacheKey = customCacheKey;
    }

    public static ProgressiveDownloadAction createDownloadAction(Uri uri, byte[] data, String customCacheKey) {
        return new ProgressiveDownloadAction(uri, false, data, customCacheKey);
    }

    public static ProgressiveDownloadAction createRemoveAction(Uri uri, byte[] data, String customCacheKey) {
        return new ProgressiveDownloadAction(uri, true, data, customCacheKey);
    }

    @Override
    public String getCacheKey() {
        return customCacheKey != null ? customCacheKey : CacheUtil.generateKey(uri);
    }
}
