/*
 * Checks that the GIF downloader reports failure when the url it is given is not served. The test
 * signs in on a prepared device, starts a local server that knows only one GIF path, and asks for
 * a different one.
 */
package moment.feed.image;

import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import home.FrameworkUI;

import java.util.ArrayList;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A moment's GIF is fetched into the local moment folder before it plays. */
@RunWith(RobolectricTestRunner.class)
public class GifDownloaderTest {
    @Test
    public void anErrorPageIsNoDownloadedGif() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // Only /gif/a.gif is served, so the request below is for a path the server was never
        // given.
        HttpServer server = TestDevice.serve("/gif/a.gif", "GIF89a", new ArrayList<>());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gif/missing.gif";

            // The return value is the whole result: false means nothing counts as downloaded.
            assertFalse(GifDownloader.downloadFile(url, "missing.gif"));
        } finally {
            server.stop(0);
        }
    }
}
