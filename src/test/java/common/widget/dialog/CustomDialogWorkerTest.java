/*
 * Runs three CustomDialog flows behind the started worker, each against a local HttpServer from
 * TestDevice.serve that answers one path and records what it receives in queries. The pay or ws
 * host is pointed at that server, and the screen is put on top of the task list so toasts show.
 * The dialog is found among the activity's support fragments after the looper is idled. The VIP
 * flows differ only in the coin balance: 100 coins against a 30-coin product sends the order,
 * while 10 coins opens BuyCoinActUI. The invitation flow types a code and checks that it reaches
 * the server.
 */
package common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import invitation.ui.InvitationMainUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.BuyCoinActUI;

import vip.VipOrderUI;

/**
 * The app's CustomDialogs: the VIP purchase is confirmed in one and then ordered; with too few
 * coins one offers the coin shop; the invitation code is typed into one and checked. The screens
 * show dialogs only once the worker has started.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogWorkerTest {
    /**
     * What TestDevice.serve records of each request, in arrival order.
     */
    private final List<String> queries = new ArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        // Stops the server at once. Every test here sets server, so it is not null at this point.
        server.stop(0);
        MasterManager.resetMaster();
    }

    /** The started worker, with the screen on top of the device's task (toasts look it up). */
    private static void startWorker(Class<?> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        OfficialStart.run();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static CustomDialog shownDialog(FragmentActivity activity) {
        // Idles first so a dialog added through a fragment transaction is attached. The first
        // CustomDialog fragment is returned, and finding none fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialog) {
                return (CustomDialog) fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** The VIP screen with the server's one product, its buy button tapped by a user with these coins. */
    private VipOrderUI buyVipWith(long coins) throws Exception {
        // One product, m1, costing 30 coins. The test's balance of 100 or 10 decides which way the
        // dialog goes.
        server = TestDevice.serve("/index.php", "{\"code\":0,\"data\":[{\"buy_id\":\"m1\",\"coin\":30,"
                + "\"title\":\"One month\"}]}", queries);
        ApiUrls.getHostConfig().setPayHost("localhost:" + server.getAddress().getPort());
        startWorker(VipOrderUI.class);
        // User id and coins are set after the worker starts and before the screen is built, so the
        // screen sees them.
        MasterManager.getMaster().setUserId(1001);
        MasterManager.getMaster().setGoldCoinCount(coins);
        VipOrderUI ui = Robolectric.buildActivity(VipOrderUI.class).setup().get();
        View buy = ui.findViewById(R.id.vip_order_buy_lay);
        // The buy button becomes visible only after the product list has arrived from the server,
        // so the test waits for that instead of clicking at once.
        TestDevice.waitFor(() -> buy.getVisibility() == View.VISIBLE);
        buy.performClick();
        return ui;
    }

    @Test
    public void aConfirmedVipPurchaseIsOrdered() throws Exception {
        VipOrderUI ui = buyVipWith(100);
        shownDialog(ui).findView(R.id.dialog_positive_button).performClick();
        TestDevice.waitFor(() -> ui.getString(R.string.vip_sure_buy_vip_success).equals(ShadowToast.getTextOfLatestToast()));
        // The order is the second request (index 1), after the product list. It must carry op_type
        // 2212 and the chosen buy_id m1.
        assertTrue(queries.get(1), queries.get(1).contains("\"op_type\":2212,\"buy_id\":\"m1\""));
    }

    @Test
    public void tooFewCoinsLeadToTheCoinShop() throws Exception {
        VipOrderUI ui = buyVipWith(10);
        shownDialog(ui).findView(R.id.dialog_positive_button).performClick();
        // With 10 coins against a price of 30, the positive button opens the coin shop instead of
        // placing the order.
        assertEquals(BuyCoinActUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTypedInvitationCodeIsChecked() throws Exception {
        server = TestDevice.serve("/invite/check", "{\"code\":0}", queries);
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        startWorker(InvitationMainUI.class);
        MasterManager.getMaster().setUserId(1001);
        InvitationMainUI ui = Robolectric.buildActivity(InvitationMainUI.class).setup().get();

        ui.findViewById(R.id.iv_input_invite_code).performClick();
        CustomDialog dialog = shownDialog(ui);
        ((EditText) dialog.getController().findElement("content").getView()).setText("AB12");
        dialog.findView(R.id.dialog_positive_button).performClick();
        // The check is the first request this server sees, so waiting for a non-empty list is
        // enough.
        TestDevice.waitFor(() -> !queries.isEmpty());
        assertTrue(queries.get(0), queries.get(0).contains("\"invit_code\":\"AB12\""));
    }
}
