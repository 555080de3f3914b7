/*
 * Stand-in for ExoPlayer: a readable stream of bytes.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Unlike ExoPlayer's DataSource, this interface has no getUri.
 */
public interface DataSource {
    /** Returns the length in bytes, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
