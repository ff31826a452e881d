/*
 * Holds a user id and a long time, both fixed at construction and read through getters, with no
 * other behaviour.
 */
package chatroom.core.model;

/**
 * 房间的关注者: a user who subscribed to the room, and when (ms).
 */
public class VisitorInfo {
    private int userId;
    private long time;

    public VisitorInfo(int userId, long time) {
        this.userId = userId;
        this.time = time;
    }

    public int getUserId() {
        return userId;
    }

    public long getTime() {
        return time;
    }
}
