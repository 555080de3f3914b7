/*
 * Tests ApiClient against a loopback HttpServer that is started fresh before each test. The
 * handler records the Authorization header, Content-Type and body of the latest request in `seen`,
 * then replies with `status` and `answer`, which a test may change before calling. After each test
 * the server stops and the static auth token is reset. The retry test uses a raw socket instead,
 * one that drops every connection.
 */
package com.belteza.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belteza.common.util.HLApplication;
import com.belteza.networks.api.DownloadInfo;
import com.belteza.networks.api.JsonResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    private String url;
    /**
     * Holds only the latest request, under the keys "auth", "type" and "body". The server thread
     * writes it and the test reads it after the call returns.
     */
    private final Map<String, String> seen = new HashMap<>();
    private int status = 200;
    private String answer = "{\"successful\":true,\"id\":7}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back to build `url`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length must match the bytes written afterwards.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The token is static in ApiClient, so a value set by one test would otherwise still be
        // there in later tests.
        ApiClient.setAuthToken("");
    }

    @Test
    public void jsonPostSendsTokenAndParsesAnswer() throws Exception {
        ApiClient.setAuthToken("tok");
        // With token "tok" the header must be exactly "Bearer tok", and the one-entry map must
        // arrive as compact JSON.
        JsonResponse response = (JsonResponse) ApiClient.postJsonWithRetry(url,
                Collections.<String, Object>singletonMap("phone", "+911234"), JsonResponse.class);
        assertTrue(response.isSuccess());
        assertEquals(7, response.getJson().getInt("id"));
        assertEquals("Bearer tok", seen.get("auth"));
        assertTrue(seen.get("type").startsWith("application/json"));
        assertEquals("{\"phone\":\"+911234\"}", seen.get("body"));
    }

    @Test
    public void errorStatusAndBadJsonFail() {
        // A 500 with a plain-text body must fail, and the raw body text becomes the error message.
        status = 500;
        answer = "server broke";
        JsonResponse response = (JsonResponse) ApiClient.postJsonWithRetry(url, new HashMap<>(), JsonResponse.class);
        assertFalse(response.isSuccess());
        assertEquals("server broke", response.getErrorMessage());

        // Status 200 with a JSON array instead of an object must still fail, with the generic
        // message. This case goes through sendMultipart, without retry.
        status = 200;
        answer = "[1,2]";
        response = (JsonResponse) ApiClient.sendMultipart(url, Collections.singletonMap("a", "b"), JsonResponse.class);
        assertFalse(response.isSuccess());
        assertEquals("Oops!! error processing your request", response.getErrorMessage());
    }

    @Test
    public void multipartSendsFieldsAndExistingFilesOnly() throws Exception {
        File file = new File(HLApplication.getAppContext().getCacheDir(), "photo.jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("JPEGDATA");
        }
        List<DownloadInfo> files = new ArrayList<>();
        files.add(new DownloadInfo("image", file.getPath(), "photo.jpg", MediaType.parse("image/jpeg")));
        // This entry points at a file that does not exist and has a null media type, so it must
        // not appear in the sent body.
        files.add(new DownloadInfo("missing", new File(file.getParent(), "none").getPath(), "none", null));
        JsonResponse response = (JsonResponse) ApiClient.sendMultipartWithRetry(url,
                Collections.singletonMap("profile_id", "3"), files, JsonResponse.class);
        assertTrue(response.isSuccess());
        assertTrue(seen.get("type").startsWith("multipart/form-data"));
        String body = seen.get("body");
        // "\r\n3\r\n" checks that the value 3 stands alone on its line between multipart line
        // breaks.
        assertTrue(body.contains("name=\"profile_id\"") && body.contains("\r\n3\r\n"));
        assertTrue(body.contains("name=\"image\"; filename=\"photo.jpg\"") && body.contains("JPEGDATA"));
        assertFalse(body.contains("name=\"missing\""));
    }

    /** A server that drops every connection: each attempt fails, and the waits between them double. */
    @Test
    public void networkFailureRetriesWithGrowingWaitThenFails() throws Exception {
        final List<Long> accepted = Collections.synchronizedList(new ArrayList<Long>());
        // Accepts connections and closes each one at once, so every HTTP attempt fails at the
        // network level.
        final ServerSocket dropping = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = dropping.accept();
                    // Records when each connection arrived, so the gaps between attempts can be
                    // measured.
                    accepted.add(System.currentTimeMillis());
                    socket.close();
                }
            } catch (Exception ignored) {
            }
        });
        thread.start();
        try {
            JsonResponse response = (JsonResponse) ApiClient.postJsonWithRetry(
                    "http://127.0.0.1:" + dropping.getLocalPort() + "/", new HashMap<>(), JsonResponse.class);
            assertFalse(response.isSuccess());
            assertEquals("Network Error, please check your internet connection and try again", response.getErrorMessage());
        } finally {
            // Closing the socket makes `accept` throw, which ends the thread's loop through the
            // ignored catch.
            dropping.close();
        }
        // Three connections means the client made exactly three attempts before giving up.
        assertEquals(3, accepted.size());
        long first = accepted.get(1) - accepted.get(0);
        long second = accepted.get(2) - accepted.get(1);
        assertTrue("first wait " + first, first >= 500);
        // The second wait must be about twice the first, with 100 ms of slack: if the first wait
        // was 520 ms, the second must be at least 940 ms.
        assertTrue("waits " + first + ", " + second, second >= 2 * first - 100);
    }
}
