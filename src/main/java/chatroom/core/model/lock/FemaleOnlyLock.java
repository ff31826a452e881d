/*
 * Seat lock that admits only cards whose getGenderType() returns 2; it reports
 * LockType.ONLY_FEMALE (code 3) and the only-female lock drawable.
 */
package chatroom.core.model.lock;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class FemaleOnlyLock extends SeatLock {
    @Override
    public LockType getLockType() {
        return LockType.ONLY_FEMALE;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        return userCard.getGenderType() == 2;
    }

    @Override
    public int getIconResId() {
        return R.drawable.seat_lock_only_female;
    }
}
