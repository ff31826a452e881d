/*
 * A queue of capacity 2 still takes a third item by dropping the oldest, so 2 and 3 remain in
 * order.
 */
package cn.velmeria.lmkit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LimitMessageQueueTest {
    @Test
    public void addAtCapacityDropsTheOldest() {
        LimitMessageQueue<Integer> queue = new LimitMessageQueue<>(2);
        assertTrue(queue.add(1));
        assertTrue(queue.add(2));
        // add reports true even when it has to drop 1 to make room.
        assertTrue(queue.add(3));
        assertEquals(2, queue.size());
        assertEquals(Integer.valueOf(2), queue.poll());
        assertEquals(Integer.valueOf(3), queue.poll());
    }
}
