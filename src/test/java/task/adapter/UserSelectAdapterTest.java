/*
 * Starts the adapter with ids 1 and 2 and updates it to 2 and 3. The selection must then be
 * exactly 2 and 3: 1 leaves because it is no longer listed, and the new id 3 joins.
 */
package task.adapter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing users: the selection holds only users that the list still shows. */
@RunWith(RobolectricTestRunner.class)
public class UserSelectAdapterTest {
    @Test
    public void usersDroppedFromTheListAreNoLongerSelected() {
        UserSelectAdapter adapter = new UserSelectAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(1, 2));

        adapter.updateUserIds(Arrays.asList(2, 3));

        assertEquals(new HashSet<>(Arrays.asList(2, 3)), adapter.getSelectedIds());
    }
}
