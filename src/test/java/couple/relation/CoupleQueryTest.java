/*
 * Feeds CoupleResponse.onQueryCouple three couple records and checks CoupleState's current couple.
 * The master's own record with result 0 sets partner 2000. Another user's record and a reply with
 * result 1 leave it unchanged.
 */
package couple.relation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import api.cpp.response.CoupleResponse;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's couple: the server's couple record becomes the current couple only when it is the user's. */
@RunWith(RobolectricTestRunner.class)
public class CoupleQueryTest {
    @After
    public void signOut() {
        // Resets the master so user id 1000 does not carry into other tests.
        MasterManager.resetMaster();
    }

    private static String couple(int userId, int partnerId) {
        return "{\"_coupleID\":900,\"_isShow\":1,\"_beQueryID\":" + userId + ",\"_peerID\":" + partnerId
                + ",\"_durationDay\":12,\"_praiseCnt\":3,\"_coupleName\":\"us\"}";
    }

    @Test
    public void onlyTheUsersOwnCoupleBecomesTheCurrentOne() {
        // Binds the Dispatcher to the main looper's thread, the thread these handler calls run on.
        Dispatcher.init(Looper.getMainLooper().getThread());
        MasterManager.getMaster().setUserId(1000);

        CoupleResponse.onQueryCouple(0, couple(1000, 2000));
        assertTrue(CoupleState.isCurrentCp(2000));

        CoupleResponse.onQueryCouple(0, couple(3000, 4000));
        // The record for user 3000 is not the master's, so 2000 stays current and 4000 does not
        // become current, as the last line checks.
        assertTrue(CoupleState.isCurrentCp(2000));
        CoupleResponse.onQueryCouple(1, couple(1000, 2000));
        // Result 1 is ignored even though the record is the master's own.
        assertTrue(CoupleState.isCurrentCp(2000));
        assertFalse(CoupleState.isCurrentCp(4000));
    }
}
