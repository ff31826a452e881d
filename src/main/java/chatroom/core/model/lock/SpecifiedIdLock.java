/*
 * Lock bound to one user id held as the Integer value. The constructor turns -1 into null, and
 * with a null value canUse returns false for every card; for example, new SpecifiedIdLock(-1)
 * admits no one.
 */
package chatroom.core.model.lock;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class SpecifiedIdLock extends SeatLock<Integer> {

    public SpecifiedIdLock(int userId) {
        setValue(userId == -1 ? null : userId);
    }

    @Override
    public LockType getLockType() {
        return LockType.SPECIFIED_ID;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        if (getValue() != null) {
            return userCard.getUserId() == getValue();
        }
        return false;
    }

    @Override
    public int getIconResId() {
        return R.drawable.seat_lock_lock;
    }
}
