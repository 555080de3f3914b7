/*
 * Stand-in for ExoPlayer's FileDataSource: reads a local file (a path or a file: URI).
 */
package com.google.android.exoplayer2.upstream;

import java.io.FileInputStream;
import java.io.IOException;

public final class FileDataSource implements DataSource {
    private FileInputStream inputStream;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // A missing file throws FileNotFoundException directly, where ExoPlayer wraps failures in
        // FileDataSourceException.
        inputStream = new FileInputStream(dataSpec.uri.getPath());
        return inputStream.getChannel().size();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
