/*
 * Drives the invitation list through InvitationResponse's callbacks alone, with a
 * RecordingServerLink in AppBootstrap's client field catching what the app sends back. The list
 * answer fills InvitationConfig's model and sets the invite red dot. It also makes the app ask
 * getInviteUserInfo about each listed user. The answer to that request is then applied to the item
 * whose id matches its _peerID.
 */
package invitation.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import api.cpp.response.InvitationResponse;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.prefs.RedDotSettings;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invited friends: each one the server lists is asked about, and its answer fills its entry. */
@RunWith(RobolectricTestRunner.class)
public class InviteListTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void eachInvitedFriendIsAskedAboutAndItsAnswerFillsItsEntry() throws Exception {
        // The dispatcher is given the main looper's thread and TransactionManager gets a pool
        // capacity before any response is fed in; tearDown removes only the link.
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        RecordingServerLink link = RecordingServerLink.install();

        InvitationResponse.onGetInviteList(0, "{\"_list\":[{\"user_id\":21}],\"_fetchedCoin\":300,"
                + "\"_unFetchedCoin\":50,\"_maxCnt\":10,\"_peerID\":1000}");
        assertEquals(1, InvitationConfig.getModel().getItems().size());
        assertTrue(RedDotSettings.isInvite());
        // The request names the listed user_id 21 as _peerID, and the next answer echoes that id
        // so it lands on item 21 rather than creating a new entry.
        assertEquals("{\"_peerID\":21}", link.await("getInviteUserInfo"));

        InvitationResponse.onGetInviteUserInfo(0, "{\"_peerID\":21,\"_fetchedCoin\":120,\"_unFetchedCoin\":30,"
                + "\"_list\":[{\"receive_dt\":1700000000,\"reward_cnt\":60,\"reason\":1,\"remark\":0}]}");
        // The answer's _fetchedCoin of 120 becomes the item's coins, and its one-element _list
        // becomes one tip.
        assertEquals(120, InvitationConfig.getModel().getItem(21).getInfo().getCoins());
        assertEquals(1, InvitationConfig.getModel().getItem(21).getInfo().getTips().size());
    }
}
