package moment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;

import login.TestDevice;

import moment.data.MomentManager;
import moment.model.MomentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A text moment published from the editor: once the moments server (pointed at this machine
 * through the host setting) accepts it, the user's moment takes the server's thread id and leaves
 * the uploading state.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentEditUITest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void anAcceptedTextMomentTakesTheServersIdAndState() throws Exception {
        server = TestDevice.serve("/core/send_moment", "{\"code\":0,\"thread_id\":\"t77\","
                + "\"commit_dt\":\"1700000100\"}", new ArrayList<>());
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MomentEditUI.class);
        TestDevice.signIn(1001);

        MomentEditUI ui = Robolectric.buildActivity(MomentEditUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ui.findViewById(R.id.moment_edit_content)).setText("first words");
        ui.getHeader().getRightTextView().performClick();
        TestDevice.waitFor(() -> !MomentManager.getMyMoments().isEmpty());

        MomentInfo moment = MomentManager.getMyMoments().get(0);
        assertEquals("first words", moment.getContent());
        assertEquals("t77", moment.getMomentId());
        assertEquals(0, moment.getState());
    }
}
