/*
 * Runs TimeoutHelper with a callback that records fired ids and releases a latch the test waits
 * on. A second request for a pending id neither restarts nor replaces its timer, and a fired id is
 * no longer pending. cancel succeeds once for a pending id.
 */
package cn.velmeria.lmkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Per-request timeouts: one pending timer per id, fired once unless the answer cancels it. */
public class TimeoutHelperTest {
    @Test
    public void aPendingRequestTimesOutOnceAndIsNotRestarted() throws InterruptedException {
        // Uses a concurrent list, because the callback runs on the helper's timer and not on the
        // test thread.
        List<String> fired = new CopyOnWriteArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        TimeoutHelper<String> helper = new TimeoutHelper<>();
        helper.setCallback((self, id) -> {
            fired.add(id);
            latch.countDown();
        });

        helper.request("join", 30);
        // This 60000 ms request is ignored while the 30 ms one is pending, so the id still fires
        // within the 5 s wait.
        helper.request("join", 60000);
        assertTrue(helper.isRequest("join"));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("join"), fired);
        assertFalse(helper.isRequest("join"));
        // Once the id has fired, there is nothing left to cancel.
        assertFalse(helper.cancel("join"));
    }

    @Test
    public void anAnsweredRequestIsCancelledOnce() {
        TimeoutHelper<Integer> helper = new TimeoutHelper<>();
        helper.request(7, 60000);
        assertTrue(helper.cancel(7));
        // The second cancel finds nothing.
        assertFalse(helper.cancel(7));
        assertFalse(helper.isRequest(7));
    }
}
