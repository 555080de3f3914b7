/*
 * Stand-in for ExoPlayer's CacheDataSink: writes a part file and commits it on close. Files are kept
 * whole, so maxCacheFileSize does not split them.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheDataSink implements DataSink {
    private final Cache cache;
    private String key;
    private File file;
    private FileOutputStream outputStream;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        key = CacheUtil.getKey(dataSpec);
        file = cache.startFile(key);
        outputStream = new FileOutputStream(file);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        outputStream.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
        cache.commitFile(key, file);
    }

    /** Drops a copy that was not read to its end. */
    void discard() throws IOException {
        outputStream.close();
        file.delete();
    }
}
