/*
 * Checks that a moment media download reports a server error and writes no file, and that the same
 * url then downloads once the server can serve it. A loopback HTTP server answers 404 or 200
 * depending on a flag the test flips between the two downloads. Each download gets its own
 * observer that records which ending it heard. A polling helper idles the main looper, because the
 * ending is told on the UI thread and never runs under Robolectric unless the looper is idled.
 */
package moment.download;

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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moment media downloads: one url streamed into a local file, the end told on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile boolean ready;

    /**
     * Records only the ending, as "error" or "complete", so one list comparison checks both that a
     * single ending came and which one it was.
     */
    private static class Observer extends DownloadObserver {
        final List<String> events = new ArrayList<>();

        @Override public void onError(Throwable e) { events.add("error"); }
        @Override public void onComplete() { events.add("complete"); }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls for up to 500 rounds of 10 ms (about five seconds), idling the main looper each round
     * so a callback posted there can run; it returns as soon as any event is recorded.
     */
    private static void await(Observer observer) throws InterruptedException {
        for (int i = 0; i < 500 && observer.events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An error answer is no download, and the url can be fetched once the server has it. */
    @Test
    public void aMissingFileFailsAndCanBeFetchedLater() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Before the flag is set, every path gets a 404 with a short body, so the first
            // download sees an error status rather than a failed connection.
            byte[] body = (ready ? "music" : "not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ready ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/song.mp3";
        File target = new File(folder.getRoot(), "song.mp3");

        Observer first = new Observer();
        DownloadManager.getInstance().download(url, target.getPath(), first);
        await(first);
        assertEquals(List.of("error"), first.events);
        // The error must leave no partial file behind at the target path.
        assertFalse(target.exists());

        ready = true;
        Observer second = new Observer();
        DownloadManager.getInstance().download(url, target.getPath(), second);
        await(second);
        assertEquals(List.of("complete"), second.events);
        // After a 200 answer the file holds exactly the five body bytes.
        assertEquals("music", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
