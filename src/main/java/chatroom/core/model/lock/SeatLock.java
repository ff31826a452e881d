/*
 * Base for seat locks: each subclass supplies its LockType, a canUse check against a UserCard and
 * an icon resource id. This class holds one optional value of type T, which is null until setValue
 * runs. LockType ties each constant to a fixed integer code from 0 to 7, returned by getCode.
 */
package chatroom.core.model.lock;

import chatroom.core.model.MemberRole;

import cn.velmeria.common.torvedor.base.model.UserCard;

public abstract class SeatLock<T> implements MemberRole {
    public abstract LockType getLockType();

    private T value = null;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public abstract boolean canUse(UserCard userCard);

    public abstract int getIconResId();

    public enum LockType {
        UNLOCK(0),
        USE_PASSWORD(1),
        ONLY_MALE(2),
        ONLY_FEMALE(3),
        SPECIFIED_ID(4),
        ONLY_FRIEND(5),
        ALL_FRIENDS(6),
        CHANGE_PASSWORD(7),//更改密码，7
        ;

        int code;

        LockType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
