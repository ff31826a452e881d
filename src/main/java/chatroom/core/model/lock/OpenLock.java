/*
 * Lock for the UNLOCK type (code 0): canUse always returns false, and getIconResId returns 0
 * instead of a drawable id.
 */
package chatroom.core.model.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

public class OpenLock extends SeatLock {
    @Override
    public LockType getLockType() {
        return LockType.UNLOCK;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        return false;
    }

    @Override
    public int getIconResId() {
        return 0;
    }
}
