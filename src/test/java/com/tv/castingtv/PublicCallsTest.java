/*
 * Exercises outgoing HTTP helpers over real sockets: PushyHTTP.get against the local server and
 * unreachable hosts, PushyHTTP.post against a throwaway in-process echo server, and the uploader
 * against the local server's upload folder. failureOf runs a call that must throw
 * PushyNetworkException and returns its message, so tests can compare how much of the underlying
 * failure each helper keeps.
 */
package com.tv.castingtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tv.castingtv.Utils.uploader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.pushy.sdk.exceptions.PushyNetworkException;
import me.pushy.sdk.networking.PushyHTTP;

import org.junit.Test;

public class PublicCallsTest extends AppTestBase {

    private static String failureOf(ThrowingCall call) {
        try {
            call.run();
        } catch (PushyNetworkException e) {
            return e.getMessage();
        }
        fail("no PushyNetworkException");
        return null;
    }

    private interface ThrowingCall {
        void run() throws PushyNetworkException;
    }

    @Test
    public void pushyGetReturnsTheBodyAndNamesTheFailure() throws Exception {
        assertEquals("notworking0", PushyHTTP.get("http://www.videoportal.example/castingtv/appFormSubmit.php?mode=vhrx"));
        // get's failure message holds only the class of the underlying exception.
        assertEquals("class java.net.UnknownHostException", failureOf(() -> PushyHTTP.get("http://www.unknown-host.example/")));
        assertEquals("class org.apache.http.client.ClientProtocolException", failureOf(() -> PushyHTTP.get("http:///castingtv")));
    }

    @Test
    public void pushyPostSendsJsonAndKeepsTheWholeFailure() throws Exception {
        String[] received = new String[2];
        // Port 0 lets the OS pick a free port, read back through getAddress.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        echo.start();
        try {
            // The body holds a non-ASCII character to check it arrives as the same UTF-8 text.
            assertEquals("ok", PushyHTTP.post("http://127.0.0.1:" + echo.getAddress().getPort() + "/push", "{\"a\":\"₹ 1\"}"));
        } finally {
            echo.stop(0);
        }
        assertTrue(received[0].startsWith("application/json"));
        assertEquals("{\"a\":\"₹ 1\"}", received[1]);
        // post's failure message keeps both the exception class and its message.
        assertEquals("java.net.ConnectException: Connection refused", failureOf(() -> PushyHTTP.post("http://127.0.0.1:1/push", "{}")));
    }

    @Test
    public void uploaderUploadsTheVideo() throws Exception {
        File video = File.createTempFile("VID_upload", ".mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // "1" is the uploader's success answer, and the file lands in the upload folder under its
        // own name.
        assertEquals("1", new uploader().uploadVideo(video.getPath()));
        assertTrue(new File(uploads, video.getName()).exists());
    }
}
