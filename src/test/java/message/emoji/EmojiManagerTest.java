/*
 * Points the CDN host at a local port whose server has already been stopped, then starts an emoji
 * pack download. It waits until the callback reports failure. The CDN host is process-wide
 * configuration, so it is saved first and restored in a finally block whatever the outcome. Only
 * onFailure is recorded; the other callbacks do nothing.
 */
package message.emoji;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import login.TestDevice;

import message.ChatUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Emoji packs: a download that cannot reach the server is reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {
    @Test
    public void aDownloadThatCannotConnectReportsTheFailure() throws Exception {
        TestDevice.prepare(ChatUI.class);
        // A port that nothing listens on any more.
        HttpServer closed = TestDevice.serve("/", "", new ArrayList<>());
        // Stopping with delay 0 leaves nothing listening on that port, so a connection to it
        // cannot be made.
        closed.stop(0);
        String cdnHost = ApiUrls.getHostConfig().getCdnHost();
        ApiUrls.getHostConfig().setCdnHost("localhost:" + closed.getAddress().getPort());
        try {
            AtomicBoolean failed = new AtomicBoolean();
            EmojiManager.downloadDynamicEmoji(new EmoticonInfo(12, "pack"), new EmojiManager.DownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFailure() {
                    failed.set(true);
                }

                @Override
                public void onSuccess() {
                }
            });
            // Blocks until the flag is set. The AtomicBoolean carries the result from whatever
            // thread the download reports on.
            TestDevice.waitFor(failed::get);
        } finally {
            ApiUrls.getHostConfig().setCdnHost(cdnHost);
        }
    }
}
