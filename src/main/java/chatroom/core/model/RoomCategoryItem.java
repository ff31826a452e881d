/*
 * Holds a room id, a user id and a long join time, all set once by the constructor and read back
 * through getters. This class fixes no unit for the time.
 */
package chatroom.core.model;

/**
 * 特别关注的好友所在的房间: a friend (userId) sitting in a room since joinTime.
 */
public class RoomCategoryItem {
    private int roomId;
    private int userId;
    private long joinTime;

    public RoomCategoryItem(int roomId, int userId, long joinTime) {
        this.roomId = roomId;
        this.userId = userId;
        this.joinTime = joinTime;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUserId() {
        return userId;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
