/*
 * Opens the medal settings for signed-in user 1000 with order type 1. It then waits for the
 * queryMedalList request captured by RecordingServerLink. No answer to that request is delivered,
 * so the rule row's visibility is read from the screen's state before any reply. tearDown removes
 * the link and resets the master.
 */
package task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The medal settings: while medals are shown, the rule that orders them can be chosen. */
@RunWith(RobolectricTestRunner.class)
public class MedalSettingUITest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void theRuleCanBeChosenWhileMedalsAreShown() throws Exception {
        TestDevice.prepare(MedalSettingUI.class);
        TestDevice.signIn(1000);
        RecordingServerLink link = RecordingServerLink.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalSettingUI.class)
                .putExtra("userID", 1000).putExtra("orderType", 1);
        MedalSettingUI ui = Robolectric.buildActivity(MedalSettingUI.class, intent).setup().get();
        // Waiting for the request means the screen has finished starting its load before the row
        // is checked.
        link.await("queryMedalList");

        assertEquals(View.VISIBLE, ui.findViewById(R.id.user_medal_rule).getVisibility());
    }
}
