/*
 * Same type, icon and always-false canUse as PasswordLock, but the constructor stores the given
 * password as the lock's value. Because the class extends the raw SeatLock, getValue returns it as
 * Object.
 */
package chatroom.core.model.lock;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class PasswordValueLock extends SeatLock {

    public PasswordValueLock(String password) {
        setValue(password);
    }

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
