/*
 * Seat lock that admits only cards whose getGenderType() returns 1, reporting LockType.ONLY_MALE
 * (code 2) and the only-male drawable.
 */
package chatroom.core.model.lock;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class MaleOnlyLock extends SeatLock {
    @Override
    public LockType getLockType() {
        return LockType.ONLY_MALE;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        return userCard.getGenderType() == 1;
    }

    @Override
    public int getIconResId() {
        return R.drawable.seat_lock_only_male;
    }
}
