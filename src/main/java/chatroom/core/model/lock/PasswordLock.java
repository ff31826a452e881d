/*
 * Password-type lock (USE_PASSWORD, code 1) with the generic lock drawable; it stores no password,
 * and canUse always returns false for every card.
 */
package chatroom.core.model.lock;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class PasswordLock extends SeatLock {

    @Override
    public LockType getLockType() {
        return LockType.USE_PASSWORD;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        return false;
    }

    @Override
    public int getIconResId() {
        return R.drawable.seat_lock_lock;
    }
}
