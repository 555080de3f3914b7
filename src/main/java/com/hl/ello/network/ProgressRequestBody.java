package com.hl.ello.network;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Wraps a request body, passes its content type and length through, and reports upload progress as
 * a percentage to the listener.
 */
class ProgressRequestBody extends RequestBody {

    //Request body that reports upload progress
    private RequestBody body;
    private ProgressListener listener;

    ProgressRequestBody( RequestBody requestBody, ProgressListener progressListener) {
        body = requestBody;
        listener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * Writes the wrapped body through a sink that counts the written bytes.
     *
     * @param sink
     * @throws IOException
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        BufferedSink bufferedSink;

        CountingSink countingSink = new CountingSink(sink);
        // Every byte the wrapped body writes passes through the counting sink.
        bufferedSink = Okio.buffer(countingSink);

        body.writeTo(bufferedSink);
        // Flushing pushes the buffered tail through the counting sink, so the final bytes reach
        // the real sink and are counted.
        bufferedSink.flush();
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 tells OkHttp the length is unknown.
            return -1;
        }

    }

    interface ProgressListener {
        void onProgress(int percent);
    }

    private final class CountingSink extends ForwardingSink {

        private long bytesWritten;

        CountingSink(Sink delegate) {
            super(delegate);
            bytesWritten = 0L;
        }
        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // 100F keeps the division in floating point. Example: 2048 of 8192 bytes written gives
            // 25. An unknown length (-1) reports no progress.
            long length = contentLength();
            if (length > 0) {
                listener.onProgress((int) (100F * bytesWritten / length));
            }
        }
    }

}
