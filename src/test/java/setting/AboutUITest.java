/*
 * Drives the about screen's update check twice while RecordingServerLink captures outgoing
 * requests by name. The first check gets no answer, and the main looper is advanced 30 seconds
 * until the check-failed toast shows. A new link is then installed, the row is clicked again, and
 * a VersionInfo is delivered through MessageProxy, after which the up-to-date toast must replace
 * it. tearDown uninstalls the link so it does not carry into other tests.
 */
package setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.model.VersionInfo;
import common.util.VersionManager;

import java.util.concurrent.TimeUnit;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The about screen's update check: a check after one that timed out still hears the server. */
@RunWith(RobolectricTestRunner.class)
public class AboutUITest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void aCheckAfterATimedOutOneGetsTheServersAnswer() throws Exception {
        TestDevice.prepare(AboutUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        AboutUI ui = Robolectric.buildActivity(AboutUI.class).setup().get();
        View row = ui.findViewById(R.id.layout_update);

        row.performClick();
        link.await("getLatestVersion");
        // idleFor moves the looper clock forward 30 seconds and runs the delayed callbacks due in
        // that span. The unanswered check's timeout falls inside it, which produces the failure
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(ui.getString(R.string.update_fail_check), ShadowToast.getTextOfLatestToast());

        RecordingServerLink again = RecordingServerLink.install();
        row.performClick();
        again.await("getLatestVersion");
        VersionInfo info = new VersionInfo();
        // The version code is set to VersionManager.getMinVersionCode, and the expected toast for
        // this answer is the latest-version one.
        info.setVersionCode(VersionManager.getMinVersionCode());
        MessageProxy.sendMessage(40080002, 0, info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ui.getString(R.string.update_version_latest_version_toast), ShadowToast.getTextOfLatestToast());
    }
}
