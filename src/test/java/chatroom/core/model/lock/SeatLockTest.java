/*
 * Checks which UserCard each seat lock admits, with gender 1 accepted by MaleOnlyLock and gender 2
 * by FemaleOnlyLock.
 */
package chatroom.core.model.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.base.model.UserCard;

/** Who may take a locked seat. */
@RunWith(RobolectricTestRunner.class)
public class SeatLockTest {
    /**
     * Builds a card with the given id and gender type.
     */
    private static UserCard user(int id, int gender) {
        UserCard card = new UserCard(id);
        card.setGenderType(gender);
        return card;
    }

    @Test
    public void genderAndIdLocksAdmitOnlyTheirUsers() {
        assertTrue(new MaleOnlyLock().canUse(user(7, 1)));
        assertFalse(new MaleOnlyLock().canUse(user(7, 2)));
        assertTrue(new FemaleOnlyLock().canUse(user(7, 2)));
        assertFalse(new FemaleOnlyLock().canUse(user(7, 1)));
        assertTrue(new SpecifiedIdLock(7).canUse(user(7, 1)));
        assertFalse(new SpecifiedIdLock(8).canUse(user(7, 1)));
        // A lock for id -1 admits no one, not even a user whose id is -1.
        assertFalse(new SpecifiedIdLock(-1).canUse(user(-1, 1)));
        // A PasswordLock admits no user through canUse alone.
        assertFalse(new PasswordLock().canUse(user(7, 1)));
    }
}
