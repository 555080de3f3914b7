/*
 * Stand-in for ExoPlayer's DownloaderConstructorHelper: the cache that downloads go into and the HTTP
 * factory they are read from.
 */
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

public final class DownloaderConstructorHelper {
    private final Cache cache;
    private final HttpDataSource.Factory upstreamDataSourceFactory;

    public DownloaderConstructorHelper(Cache cache, HttpDataSource.Factory upstreamDataSourceFactory) {
        this.cache = cache;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    }

    public Cache getCache() {
        return cache;
    }

    public CacheDataSource buildCacheDataSource() {
        // Unbounded sink fragments keep a resource in one cache file, while the library caps
        // fragment size by default.
        return new CacheDataSource(cache, upstreamDataSourceFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(cache, Long.MAX_VALUE), CacheDataSource.FLAG_BLOCK_ON_CACHE, null);
    }
}
