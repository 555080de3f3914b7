/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory: local files (no scheme or file:) are read directly,
 * anything else through the given factory.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource dataSource;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // Unlike ExoPlayer's DefaultDataSource, asset, content and raw resource URIs are
                // not recognised; any scheme other than file goes to the base factory.
                dataSource = scheme == null || "file".equals(scheme)
                        ? new FileDataSource() : baseDataSourceFactory.createDataSource();
                return dataSource.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return dataSource.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        };
    }
}
