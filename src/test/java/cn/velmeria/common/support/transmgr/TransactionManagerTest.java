/*
 * Exercises TransactionManager's static request table. A new transaction on a key already in
 * flight is flagged repeated, and endTransaction completes every listener on the key and forgets
 * it. doLoop fires timeouts for expired entries, and a full session pool refuses a request by
 * timing it out at once. init runs with a fresh config before every test, and each test ends its
 * keys.
 */
package cn.velmeria.common.support.transmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Request de-duplication: one request per key in flight, ended by the reply or by a timeout. */
@RunWith(RobolectricTestRunner.class)
public class TransactionManagerTest {
    /**
     * Records each listener call as a string, so a test can compare the exact sequence one request
     * saw.
     */
    private static class Recorder implements ClientTransaction.TransactionListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onTransactionCreated(Object key, boolean isRepeated) {
            events.add("created " + isRepeated);
        }

        @Override
        public void onTransactionCompleted(Object key, Object result) {
            events.add("completed " + result);
        }

        @Override
        public void onTransactionTimeout(Object key) {
            events.add("timeout");
        }
    }

    @Before
    public void init() {
        TransactionManager.Config config = new TransactionManager.Config();
        config.UserLocalThread = false;
        // A pool of 16 lets the full-pool test reach a refusal well within its 2000 tries.
        config.SessionPoolCapacity = 16;
        config.DefaultRepeatedCheckMs = 60000;
        TransactionManager.init(config);
    }

    @Test
    public void aRepeatedRequestIsFlaggedAndTheReplyEndsBoth() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        assertFalse(TransactionManager.newTransaction("getAvatar_1", null, 60000, first).isRepeated());
        assertTrue(TransactionManager.newTransaction("getAvatar_1", null, 60000, second).isRepeated());

        // Both listeners on the key end together, so the call returns two.
        assertEquals(2, TransactionManager.endTransaction("getAvatar_1", "ok").size());
        assertEquals(List.of("created false", "completed ok"), first.events);
        assertEquals(List.of("created true", "completed ok"), second.events);
        // The reply removed the key, so a late reply ends nothing and a new request counts as
        // first again.
        assertEquals(0, TransactionManager.endTransaction("getAvatar_1", "late").size());
        assertFalse(TransactionManager.newTransaction("getAvatar_1", null, 60000, null).isRepeated());
        // Ends the last transaction so the key is free again.
        TransactionManager.endTransaction("getAvatar_1", null);
    }

    @Test
    public void anUnansweredRequestTimesOutOnce() throws InterruptedException {
        Recorder recorder = new Recorder();
        // Uses a 1 ms timeout, and the 20 ms sleep puts doLoop's current time past it.
        TransactionManager.newTransaction("inviteChangeRoom", null, 1, recorder);
        Thread.sleep(20);
        TransactionManager.doLoop(System.currentTimeMillis());

        assertEquals(List.of("created false", "timeout"), recorder.events);
        // A timed-out request is removed, so a reply after it finds nothing.
        assertEquals(0, TransactionManager.endTransaction("inviteChangeRoom", null).size());
    }

    @Test
    public void aRequestRefusedByAFullPoolTimesOutAtOnce() {
        List<String> keys = new ArrayList<>();
        Recorder refused = null;
        // No key is reused here, so a request flagged repeated can only be one the full pool
        // refused.
        for (int i = 0; i < 2000 && refused == null; i++) {
            Recorder recorder = new Recorder();
            keys.add("getUserCard_" + i);
            if (TransactionManager.newTransaction("getUserCard_" + i, null, 60000, recorder).isRepeated()) {
                refused = recorder;
            }
        }

        // Ends every key before asserting, which empties the pool.
        for (String key : keys) {
            TransactionManager.endTransaction(key, null);
        }
        assertNotNull(refused);
        // The refused request still reports created, then gets its timeout at once without any
        // doLoop call.
        assertEquals(List.of("created false", "timeout"), refused.events);
    }
}
