/*
 * Runs an in-process HTTP server on a loopback port that the OS picks, so tests can fetch media
 * from it. Every request increments `requests` and gets a 200 response of fixed size, stamped with
 * the current `lastModified`. A test can change that date between calls and count how often the
 * server was hit. `url` builds addresses against the bound port, and `close` stops the server at
 * once.
 */
package com.belteza.mediaplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Serves any path on 127.0.0.1 as a body of 2000 bytes with the Last-Modified date set here. */
class MediaServer implements AutoCloseable {
    /**
     * Volatile because the test thread writes it while the server's handler thread reads it.
     */
    volatile String lastModified = "Wed, 21 Oct 2015 07:28:00 GMT";
    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    MediaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = new byte[2000];
            // Each byte equals the path length, so different paths give different bodies: "/a"
            // fills all 2000 bytes with 2.
            Arrays.fill(body, (byte) exchange.getRequestURI().getPath().length());
            exchange.getResponseHeaders().add("Last-Modified", lastModified);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
