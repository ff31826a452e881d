/*
 * Checks TaskItem's natural order, and how CoinStatus.fromJson reads a partial object and text
 * that is not JSON.
 */
package task.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Daily tasks and the coins they earn. */
@RunWith(RobolectricTestRunner.class)
public class TaskDataTest {
    @Test
    public void tasksAreListedByDescendingSortWeight() {
        List<TaskItem> tasks = new ArrayList<>();
        for (int[] t : new int[][]{{1, 3}, {2, 10}, {3, 5}}) {
            TaskItem task = new TaskItem(t[0]);
            task.setSortWeight(t[1]);
            tasks.add(task);
        }
        // Weights 3, 10 and 5 for tasks 1, 2 and 3 sort as 10, 5, 3, giving ids 2, 3, 1.
        Collections.sort(tasks);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(tasks.get(0).getTaskId(),
                tasks.get(1).getTaskId(), tasks.get(2).getTaskId()));
    }

    @Test
    public void coinStatusReadsTheKeysThatArePresent() {
        CoinStatus status = CoinStatus.fromJson("{\"user_id\":42,\"un_fetch_coin\":30,\"grade\":2}");
        assertEquals(42, status.getUserId());
        assertEquals(30, status.getUnFetchCoin());
        // fetched_coin is absent from the JSON and reads as 0.
        assertEquals(0, status.getFetchedCoin());
        assertEquals(2, status.getGrade());
        // Text that does not parse as JSON yields null instead of an exception.
        assertNull(CoinStatus.fromJson("<html>"));
    }
}
