/*
 * Starts the worker, signs in a master and puts peer 2009 on the blacklist through the server
 * reply handler, then asks UserViewHelper to add that peer from a bare BaseActivity. The first
 * alert asks to lift the blacklist. After its positive button is pressed, the server's
 * delBlackList reply is delivered and, once the main looper runs, an InputDialog for the friend
 * request must be showing. tearDown releases the helper's handler and resets the master so neither
 * leaks into later tests.
 */
package common.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import api.cpp.response.FriendResponse;

import booter.OfficialStart;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.widget.InputDialog;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a blacklisted user as a friend: the user agrees to take the user off the blacklist, and
 * once the server has done so the add-friend dialog follows (behind the started worker, since the
 * reply reaches only a running page).
 */
@RunWith(RobolectricTestRunner.class)
public class UserViewHelperWorkerTest {
    private static final int MASTER = 1001;
    private static final int PEER = 2009;

    /** A page to add the friend from. */
    public static class Host extends BaseActivity {
        @Override
        protected boolean handleMessage(Message msg) {
            // Handles no message itself; the page exists only as a window for the dialogs.
            return false;
        }
    }

    @After
    public void tearDown() {
        // Runs after every test so the helper's handler from this test does not receive later
        // replies.
        UserViewHelper.releaseHandler();
        MasterManager.resetMaster();
    }

    @Test
    public void theAddFriendDialogFollowsTheBlacklistRemoval() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(Host.class);
        TestDevice.signIn(MASTER);
        // With result 0 the peer is on the blacklist before addFriend runs, which is why addFriend
        // asks first instead of opening the request dialog.
        FriendResponse.onAddBlackList(0, "{\"_peerID\":" + PEER + ",\"_requestDT\":1700000000}");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        UserViewHelper.addFriend(host, PEER);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Agreeing is what sends the removal. The delBlackList reply below stands for the server's
        // answer to it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        FriendResponse.onDelBlackList(0, "{\"_peerID\":" + PEER + "}");
        // The follow-up dialog is shown from a posted step, so the looper must be idled before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof InputDialog && shown.isShowing());
    }
}
