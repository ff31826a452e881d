/*
 * Signs a user out from the settings screen while RecordingServerLink captures requests. Clicking
 * sign out opens a confirmation dialog, and its positive button is pressed. The logout request
 * must then carry the user id set on the master. The main looper is idled after each click so the
 * dialog appears and the confirmation's work runs before either is read.
 */
package setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import login.RecordingServerLink;
import login.TestDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen signs the user out through the server once the prompt is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class SettingUITest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void signingOutAsksTheServerToLogTheUserOut() throws Exception {
        TestDevice.prepare(SettingUI.class);
        // Set before the activity starts, so the id in the logout body can be matched against
        // 1001.
        MasterManager.getMaster().setUserId(1001);
        RecordingServerLink link = RecordingServerLink.install();
        SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();

        ui.findViewById(R.id.sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the dialog shown last. It is cast to the framework AlertDialog
        // to reach its positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // await returns the captured logout body as a JSON string, and its _userID must equal the
        // id set above.
        assertEquals(1001, new JSONObject(link.await("logout")).getInt("_userID"));
    }
}
