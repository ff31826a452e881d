/*
 * Runs a voice upload against a local HTTP server that stores the request body and replies with a
 * stored path. The test plays the recorder's part, calling onStart, then onEncodedFrame twice,
 * then onFinish, in that order. It then waits on a latch that either success or an error report
 * releases. Finally it checks the listener events in order, and that the body is the AMR header
 * followed by only the counted bytes of each frame.
 */
package message.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A voice message streams to the server while it is recorded; the reply names the stored file. */
@RunWith(RobolectricTestRunner.class)
public class VoiceUploadThreadTest {
    @Test
    public void framesStreamAfterTheAmrHeaderAndTheReplyPathIsReported() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port on the loopback address; the URL below reads it
        // back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/voice", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is copied before the reply is sent, so the stored bytes are
                // complete by the time the client sees the answer.
                in.transferTo(received);
            }
            byte[] reply = "{\"code\":0,\"path\":\"/v/1.amr\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        List<String> events = new CopyOnWriteArrayList<>();
        // Counted down by success or by an error report, so an error also ends the wait and then
        // shows up in the event list.
        CountDownLatch done = new CountDownLatch(1);
        VoiceUploadThread upload = new VoiceUploadThread(
                "http://localhost:" + server.getAddress().getPort() + "/voice", new UploadListener() {
            @Override public void onStart(String filePath) { events.add("start " + filePath); }
            @Override public void onProgress(String filePath, int code) { events.add("error " + code); done.countDown(); }
            @Override public void onFinish(String filePath, int code, boolean cancelled) { events.add("finish " + code + " " + cancelled); }
            @Override public void onFailure(String filePath) { }
            @Override public void onSuccess(String filePath, int code, String url) {
                events.add("uploaded " + filePath + " " + code + " " + url);
                done.countDown();
            }
        });
        try {
            upload.onStart("a.amr");
            // Only the first 3 of these 4 bytes count, so the trailing 9 must not reach the
            // server.
            upload.onEncodedFrame("a.amr", new byte[]{1, 2, 3, 9}, 3);
            upload.onEncodedFrame("a.amr", new byte[]{4, 5}, 2);
            // Code 7 is expected back unchanged in both the finish and the success events.
            upload.onFinish("a.amr", 7, 0);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }

        // An upload that fails to reach success leaves out the "uploaded" entry or adds an "error"
        // entry, and this check fails.
        assertEquals(List.of("start a.amr", "finish 7 false", "uploaded a.amr 7 /v/1.amr"), events);
        byte[] header = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        // Expected body: the 6-byte "#!AMR\n" header, then 1,2,3 from the first frame and 4,5 from
        // the second, 11 bytes in all.
        byte[] expected = new byte[header.length + 5];
        System.arraycopy(header, 0, expected, 0, header.length);
        System.arraycopy(new byte[]{1, 2, 3, 4, 5}, 0, expected, header.length, 5);
        assertArrayEquals(expected, received.toByteArray());
    }
}
