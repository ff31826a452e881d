/*
 * Drives BaseActivity through Robolectric activity controllers and the main looper to check three
 * paths of the base screen class. Page records what reaches its handleMessage and
 * onReceiveBroadcast, and it registers one message id and one local broadcast action. The worker
 * is never started here, so every Page setup starts SplashUI and finishes, yet registered messages
 * and local broadcasts still reach it until it is destroyed. The dialog test uses BrowserUI
 * instead and moves the looper clock past the dialog's timeout.
 */
package common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import booter.SplashUI;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base of the app's screens: the messages a page registers reach its handleMessage until it is
 * destroyed, a page opened before the worker runs hands over to the splash screen, and the
 * waiting dialog closes itself on its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class Page extends BaseActivity {
        /**
         * Ids of the messages handed to handleMessage, in arrival order. The tests compare it to a
         * one-element list, so a second delivery would fail them.
         */
        final List<Integer> handled = new ArrayList<>();
        /**
         * Action and call_reason extra of each broadcast heard, joined by one space, for example
         * "ACTION_CALL system_idle".
         */
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers 40990001, passed as both arguments, so that MessageProxy sends of that id
            // reach handleMessage. Without it the first check on handled fails.
            registerMessages(40990001, 40990001);
        }

        @Override
        protected boolean handleMessage(Message msg) {
            handled.add(msg.what);
            return true;
        }

        @Override
        protected IntentFilter addBroadcastFilter() {
            // The filter the base class uses for local broadcasts; only this action reaches
            // onReceiveBroadcast.
            return new IntentFilter("ACTION_CALL");
        }

        @Override
        protected void onReceiveBroadcast(Context context, Intent intent) {
            heard.add(intent.getAction() + " " + intent.getStringExtra("call_reason"));
        }
    }

    @Test
    public void registeredMessagesReachThePageUntilItIsDestroyed() {
        // setup runs create, start and resume. With the worker not started, the page starts
        // SplashUI and finishes, which the next three lines check.
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashUI.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // The send is expected to report true while the page is registered. The message reaches
        // handleMessage only once the main looper is idled.
        assertTrue(MessageProxy.sendMessage(40990001, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(40990001), page.handled);

        // Once the page is destroyed its registration is gone, so the second send, with arg 4,
        // leaves handled at one entry.
        controller.destroy();
        MessageProxy.sendMessage(40990001, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(40990001), page.handled);
    }

    @Test
    public void theAppsLocalBroadcastsOfThePagesActionsReachIt() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // As the call code (call.callcontrol.TelephonyStateManager) sends it.
        Intent call = new Intent("ACTION_CALL");
        call.putExtra("call_reason", "system_idle");
        // The broadcast goes through the app's LocalBroadcastManager and is delivered on the main
        // looper, hence the idle before heard is checked.
        LocalBroadcastManager.getInstance(page).sendBroadcast(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ACTION_CALL system_idle"), page.heard);
    }

    /** The web page screen, one that may open before the worker runs. */
    private static BrowserUI openWebPage() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // BrowserUI reads this bundle from the "bundle" extra and the page address from "url".
        bundle.putBoolean("netstate", true);
        intent.putExtra("url", "file:///android_asset/help.html");
        intent.putExtra("bundle", bundle);
        BrowserUI page = Robolectric.buildActivity(BrowserUI.class, intent).setup().get();
        // The page's task, which AppUtils.showToast looks at before it shows a toast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = page.getComponentName();
        shadowOf(page.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        return page;
    }

    @Test
    public void theWaitingDialogClosesOnItsTimeoutAndTellsWhy() {
        BrowserUI page = openWebPage();
        // The timeout is 3000 ms. At 2900 ms the dialog is still up; 200 ms more makes 3100 ms,
        // which passes the deadline, so the dialog closes and a toast is shown.
        page.showWaitingDialog("Loading", 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // Dismissed in time: the timeout no longer fires and no toast is shown.
        ShadowToast.reset();
        page.showWaitingDialog("Loading", 3000);
        page.dismissWaitingDialog();
        // Five seconds is well past the 3000 ms timeout, so a toast count of zero shows that the
        // dismissal cancelled the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
