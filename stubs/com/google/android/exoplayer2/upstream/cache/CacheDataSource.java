/*
 * Stand-in for ExoPlayer's CacheDataSource: reads the cached copy when there is one, otherwise reads
 * upstream and writes what it reads into the cache.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;

    /**
     * Empty, unlike ExoPlayer's listener with onCachedBytesRead, so nothing is reported.
     */
    public interface EventListener {
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    private DataSource current;
    private DataSink sink;

    /**
     * The flags and listener are ignored: unlike ExoPlayer, FLAG_BLOCK_ON_CACHE does not make a
     * read wait while another source writes the same key.
     */
    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
            DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        File cached = cache.getCachedFile(CacheUtil.getKey(dataSpec));
        if (cached != null) {
            current = cacheReadDataSource;
            return current.open(new DataSpec(Uri.fromFile(cached), dataSpec.key));
        }
        current = upstream;
        long length = current.open(dataSpec);
        if (cacheWriteDataSink != null) {
            sink = cacheWriteDataSink;
            sink.open(dataSpec);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = current.read(buffer, offset, readLength);
        if (sink != null) {
            if (read == -1) {
                DataSink done = sink;
                sink = null;
                done.close();
            } else {
                sink.write(buffer, offset, read);
            }
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (sink != null) {
                ((CacheDataSink) sink).discard();
            }
        } finally {
            sink = null;
            if (current != null) {
                current.close();
                current = null;
            }
        }
    }
}
