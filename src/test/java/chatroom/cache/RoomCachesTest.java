/*
 * Checks two static room caches directly. Each test first resets its cache, since that state
 * outlives a single test.
 */
package chatroom.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room-wide caches: the pending host stack and the selection of counted items. */
@RunWith(RobolectricTestRunner.class)
public class RoomCachesTest {
    @Test
    public void pendingHostsComeBackLastInFirstOut() {
        PendingQueue.clearAll();
        PendingQueue.push(1, "first");
        PendingQueue.push(2, "second");
        // The last push comes back first: id 2, then "first" once 2 is popped.
        assertEquals(2, PendingQueue.peek().getId());
        PendingQueue.pop();
        assertEquals("first", PendingQueue.peek().getName());
        PendingQueue.pop();
        // A pop on the empty stack must not throw, and peek on it then returns null.
        PendingQueue.pop();
        assertNull(PendingQueue.peek());
    }

    @Test
    public void checkingOneItemUnchecksTheOthersAndCountUpdatesKeepTheMark() {
        StatusCache.reset();
        SparseIntArray counts = new SparseIntArray();
        counts.put(3, 1);
        counts.put(5, 2);
        // Checking 5 marks it selected and leaves 3 unselected.
        StatusCache.updateChecked(0, 5, counts);
        assertTrue(StatusCache.get(5).isSelected());
        assertFalse(StatusCache.get(3).isSelected());

        counts.put(5, 9);
        // update with false keeps 5's mark and takes its new count of 9. With true and empty
        // counts, the entries go, so get returns null.
        StatusCache.update(false, counts);
        assertEquals(9, StatusCache.get(5).getCount());
        assertTrue(StatusCache.get(5).isSelected());

        StatusCache.update(true, new SparseIntArray());
        assertNull(StatusCache.get(5));
    }
}
