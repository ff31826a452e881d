/*
 * Starts the app, signs in user 1001 and opens the task page. It feeds a sign-in query answer
 * through the opened callback until the header's sign-in button is enabled. With the active
 * network removed, a click must leave the button enabled after the main looper runs. tearDown
 * resets the master user afterwards.
 */
package cn.velmeria.signin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.signin.ui.SignInDaysView;

import com.obdefen.manger.PpcpInterface;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.TaskUI;

/** The daily sign-in on the task page behind the started worker. */
@RunWith(RobolectricTestRunner.class)
public class DailySignInWorkerTest {
    @After
    public void tearDown() {
        MasterManager.resetMaster();
    }

    @Test
    public void offlineTheSignInButtonStaysUsable() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(TaskUI.class);
        TestDevice.signIn(1001);
        TaskUI ui = Robolectric.buildActivity(TaskUI.class).setup().get();
        ListView list = ui.findViewById(R.id.new_task_list);
        // The sign-in days are the list's header.
        SignInDaysView days = (SignInDaysView) list.getAdapter().getView(0, null, list);
        View button = days.getSignInBtn();
        // Today's sign-in is still open.
        PpcpInterface.getOpenedCallback().OnRecvData(0, "onQuerySignIn", "{\"_attendInfo\":"
                + "\"{\\\"ad\\\":3,\\\"lst\\\":0,\\\"rc\\\":10,\\\"rh\\\":\\\"10 coins\\\","
                + "\\\"rsc\\\":1,\\\"msc\\\":3}\"}");
        // Waits until the answer has enabled the button, since clicking a disabled button would
        // prove nothing.
        TestDevice.waitFor(button::isEnabled);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No request went out, so the user can try again.
        assertTrue(button.isEnabled());
    }
}
