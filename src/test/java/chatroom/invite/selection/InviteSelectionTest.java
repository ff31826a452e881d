/*
 * Checks that the invite filter remembers every id it has passed, so later calls return only ids
 * it has not seen, and that reset forgets them all.
 */
package chatroom.invite.selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Room invitations: each user is invited once per room session. */
public class InviteSelectionTest {
    @Test
    public void onlyUsersNotInvitedYetAreSentAgain() {
        InviteSelection.reset();
        assertArrayEquals(new int[]{1, 2}, InviteSelection.filterNewIds(new int[]{1, 2}));
        Set<Integer> pending = new HashSet<>();
        // collectNewIds returns only the unseen 3, but it puts both given ids into pending.
        assertArrayEquals(new int[]{3}, InviteSelection.collectNewIds(new int[]{2, 3}, pending));
        assertEquals(Set.of(2, 3), pending);
        assertEquals(Set.of(1, 2, 3), InviteSelection.getAllIds());

        // After reset, id 1 counts as new again.
        InviteSelection.reset();
        assertArrayEquals(new int[]{1}, InviteSelection.filterNewIds(new int[]{1}));
    }
}
