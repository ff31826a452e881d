/*
 * Pairs a SeatLock.LockType with a password string; both are set once in the constructor, and the
 * class offers only getters.
 */
package chatroom.core.model.lock;

/**
 * 锁定类型实例
 */
public class LockEntry {
    private SeatLock.LockType lockType;

    private String password;

    public LockEntry(SeatLock.LockType type, String password) {
        this.lockType = type;
        this.password = password;
    }

    public SeatLock.LockType getLockType() {
        return lockType;
    }

    public String getPassword() {
        return password;
    }
}
