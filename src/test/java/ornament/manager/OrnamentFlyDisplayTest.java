/*
 * Checks that the first request for a fly ornament's frame is answered by a local HTTP server and
 * ends in the callback receiving a drawable. The server's port is set as the CDN host for the
 * length of the test.
 */
package ornament.manager;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.velmeria.common.torvedor.base.model.Callback;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames of a fly ornament, fetched once from the CDN and then read from the files. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentFlyDisplayTest {
    @Test
    public void aFrameFetchedForTheFirstTimeIsShown() throws Exception {
        TestDevice.prepare(Activity.class);
        HttpServer cdn = TestDevice.serve("/", "frame", new ArrayList<>());
        // The configured host is saved first so the finally block can put it back. Without that,
        // later tests would go on using this server's port through the shared host config.
        String cdnHost = ApiUrls.getHostConfig().getCdnHost();
        ApiUrls.getHostConfig().setCdnHost("localhost:" + cdn.getAddress().getPort());
        try {
            AtomicBoolean shown = new AtomicBoolean();
            OrnamentFlyDisplay.downloadAndShowFly(9, 1, new Callback<Drawable>() {
                @Override
                public void onCallback(int id, int id2, Drawable data) {
                    shown.set(true);
                }

                @Override
                public void onTimeout(int id) {
                }
            });
            // The test waits on the flag's getter, so it goes on only once onCallback has run. A
            // timeout does nothing and leaves the flag unset.
            TestDevice.waitFor(shown::get);
        } finally {
            ApiUrls.getHostConfig().setCdnHost(cdnHost);
            // A stop delay of 0 closes the server without waiting for exchanges still open.
            cdn.stop(0);
        }
    }
}
