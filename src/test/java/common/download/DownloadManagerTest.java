/*
 * Downloads files from a loopback HTTP server into a temporary folder through the download manager
 * singleton. The server counts every request to the root context and serves one known body only at
 * /gift.svga, answering 404 elsewhere. Listeners record only success or failure. Because these
 * callbacks are posted to the main thread, await drains the main looper while polling. The tests
 * check that two requests for one URL cause one transfer, that a 404 leaves no file behind, and
 * that a body of unknown length is still saved.
 */
package common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource downloads: one transfer per URL, its listeners told on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Incremented on the server's thread and read on the test thread, hence volatile.
     */
    private volatile int hits;

    /**
     * Start, downloading and progress callbacks are ignored, so events holds only the outcome.
     */
    private static class Listener implements DownloadListener2 {
        final List<String> events = new ArrayList<>();

        @Override public void onStart(DownloadTask task) { }
        @Override public void onDownloading(DownloadTask task) { }
        @Override public void onProgress(DownloadTask task) { }
        @Override public void onSuccess(DownloadTask task) { events.add("success"); }
        @Override public void onFailure(DownloadTask task) { events.add("failure"); }
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            byte[] body = "gift-animation".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/gift.svga");
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds a URL on the server's chosen port.
     */
    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about 5 seconds. It returns quietly on timeout, so the
     * assertions that follow report what is missing.
     */
    private static void await(Listener... listeners) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Listener calls are posted to the main looper, so each round runs them before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (Listener listener : listeners) {
                done &= !listener.events.isEmpty();
            }
            if (done) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void twoRequestsForOneUrlShareOneTransfer() throws Exception {
        File target = new File(folder.getRoot(), "gift.svga");
        Listener first = new Listener();
        Listener second = new Listener();
        DownloadManager.getInstance().download(url("/gift.svga"), target.getPath(), first);
        // The second request for the same URL and target comes before the first finishes, so both
        // listeners must be told of the one transfer, and hits stays at 1.
        DownloadManager.getInstance().download(url("/gift.svga"), target.getPath(), second);
        await(first, second);

        assertEquals(List.of("success"), first.events);
        assertEquals(List.of("success"), second.events);
        assertEquals("gift-animation", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, hits);
    }

    @Test
    public void aMissingFileFailsAndWritesNothing() throws Exception {
        File target = new File(folder.getRoot(), "none.svga");
        Listener listener = new Listener();
        DownloadManager.getInstance().download(url("/none.svga"), target.getPath(), listener);
        await(listener);

        assertEquals(List.of("failure"), listener.events);
        // The failed download must not leave a partial or empty file at the target.
        assertFalse(target.exists());
    }

    @Test
    public void aFileOfUnknownLengthIsSaved() throws Exception {
        // This more specific context takes /stream/ requests ahead of the root one, so these
        // requests do not raise hits.
        server.createContext("/stream/", exchange -> {
            byte[] body = "gift-animation".getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes the server send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        File target = new File(folder.getRoot(), "stream.svga");
        Listener listener = new Listener();
        DownloadManager.getInstance().download(url("/stream/gift.svga"), target.getPath(), listener);
        await(listener);

        assertEquals(List.of("success"), listener.events);
        assertEquals("gift-animation", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
