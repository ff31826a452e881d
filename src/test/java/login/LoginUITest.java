/*
 * Exercises LoginUI with a RecordingServerLink placed in AppBootstrap. The first test fills the
 * account and password fields, clicks login, and reads the regThirdAccount request, where the
 * account gains a +86 prefix. It then taps a third-party button and expects the auth-failed toast.
 * The second test leaves for registration and comes back, posts a message through MessageProxy,
 * and expects FrameworkUI to be the next activity started.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import home.FrameworkUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screen: its choices show, a typed account signs in through the server link, and a
 * sign-in service that fails (the QQ, WeChat and HUAWEI ID stand-ins always do) is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginUITest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void accountSignInReachesTheServerAndAFailedServiceIsReported() throws Exception {
        TestDevice.prepare(LoginUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_login_qq).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_login_weibo).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_login).getVisibility());

        ((EditText) ui.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) ui.findViewById(R.id.et_pwd)).setText("secret7");
        // Both fields are filled, so the login button is expected to be enabled before it is
        // clicked.
        assertTrue(ui.findViewById(R.id.btn_login).isEnabled());
        ui.findViewById(R.id.btn_login).performClick();
        JSONObject sent = new JSONObject(link.await("regThirdAccount"));
        // The typed number is sent as +8613800000000 with _accountType 4, so any change to the
        // prefixing or to the type shows up here.
        assertEquals("+8613800000000", sent.getString("_account"));
        assertEquals(4, sent.getInt("_accountType"));

        ui.findViewById(R.id.btn_login_qq).performClick();
        // The failure toast is posted, so the main looper is idled before ShadowToast's latest
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ui.getString(R.string.login_auth_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromRegistrationASignInStillGoesHome() {
        TestDevice.prepare(LoginUI.class);
        RecordingServerLink.install();
        ActivityController<LoginUI> controller = Robolectric.buildActivity(LoginUI.class).setup();
        controller.get().findViewById(R.id.tv_register).performClick();
        // Takes the screen through the pause, stop, restart and resume it goes through when the
        // registration screen is left, so the message later reaches a LoginUI that was stopped
        // once.
        controller.pause().stop().restart().start().resume();
        ShadowActivity shadow = shadowOf(controller.get());
        // Drains the queue of started activities, the registration screen included, so the next
        // one read is the one the message starts.
        while (shadow.getNextStartedActivity() != null) {
        }

        MessageProxy.sendEmptyMessage(40020009);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FrameworkUI.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
