/*
 * Stores five values from the constructor. Getters are offered for the room id, state and join
 * type, while userId and roomName stay inside. No state value is checked here; the class only
 * carries it.
 */
package chatroom.core.model;

/**
 * 随机房间的结果: the room picked for the user, how to join it and the room's state (4 and 5 mean
 * the user has to create a room instead).
 */
public class RandomRoomInfo {
    private int userId;
    private int roomId;
    private int state;
    private int joinType;
    private String roomName;

    public RandomRoomInfo(int userId, int roomId, int state, int joinType, String roomName) {
        this.userId = userId;
        this.roomId = roomId;
        this.state = state;
        this.joinType = joinType;
        this.roomName = roomName;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getState() {
        return state;
    }

    public int getJoinType() {
        return joinType;
    }
}
