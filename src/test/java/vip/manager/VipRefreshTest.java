/*
 * Calls VipManager.refresh for user 1000 with the update flag at 0 and checks the request body
 * recorded for queryUserMemberShipState. It then passes the server's answer to CurrencyResponse
 * and checks the master user's VIP state and remaining seconds. The answer is fed only after the
 * request has been seen. tearDown removes the recording link and resets the master user.
 */
package vip.manager;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import api.cpp.response.CurrencyResponse;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.prefs.UserSettings;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VIP membership: the server's answer to the daily query becomes the user's VIP state. */
@RunWith(RobolectricTestRunner.class)
public class VipRefreshTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void theMembershipTheServerReportsBecomesTheUsersVipState() throws Exception {
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        MasterManager.getMaster().setUserId(1000);
        // The flag is set to 0 before refresh; with it, refresh is expected to send the query.
        UserSettings.setUpdateMemberShipFlag(0);
        RecordingServerLink link = RecordingServerLink.install();

        VipManager.refresh();
        // The recorded body must be exactly the user id set above, as JSON, and nothing else.
        assertEquals("{\"_peerID\":1000}", link.await("queryUserMemberShipState"));
        // _memberShipState 2 should become the master's VIP state and _leftDur 3600 the remaining
        // seconds. _endDT is not checked.
        CurrencyResponse.onQueryUserMemberShipState(0, "{\"_peerID\":1000,\"_memberShipState\":2,\"_endDT\":1800000000,\"_leftDur\":3600}");

        assertEquals(2, MasterManager.getMaster().getVipState());
        assertEquals(3600, VipManager.getMemberShip().getRemainingSeconds());
    }
}
