/*
 * Starts the app, signs in user 1001, opens the companion list screen and finds the WaitingDialog
 * it shows. It then sends a failed answer to the list request and checks that the dialog closes
 * and the no-data tip shows. tearDown reinitialises WithuManager and resets the master user.
 */
package cn.velmeria.withu.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.withu.manager.WithuManager;

import com.obdefen.manger.PpcpInterface;

import common.widget.WaitingDialog;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The companion list behind the started worker: the loading dialog stays until the server
 * answers the list request, success or failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WithuWorkerTest {
    @After
    public void tearDown() {
        WithuManager.init();
        MasterManager.resetMaster();
    }

    @Test
    public void aFailedListAnswerClosesTheLoadingDialog() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(WithuUI.class);
        TestDevice.signIn(1001);
        WithuUI ui = Robolectric.buildActivity(WithuUI.class).setup().get();
        Dialog loading = null;
        // Takes the last WaitingDialog among those shown as the loading dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WaitingDialog) {
                loading = dialog;
            }
        }
        // Copies the dialog to a final variable so the lambdas can use it.
        final Dialog shown = loading;
        TestDevice.waitFor(() -> shown != null && shown.isShowing());

        // Sends the list answer with result 1 and an empty body, which this test treats as the
        // failure case.
        PpcpInterface.getOpenedCallback().OnRecvData(1, "onGetAccompanyFrequencyList", "{}");
        TestDevice.waitFor(() -> !shown.isShowing());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.accompany_no_data_tip).getVisibility());
    }
}
