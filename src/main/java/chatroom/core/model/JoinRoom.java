/*
 * Describes a request to enter a room: the RoomInfo2 target, a join type, a related user's id and
 * name, and the room type. Two constructors take an existing room and read its type from it; the
 * other two build a new RoomInfo2 from a bare id, using that id as both room id and owner id.
 */
package chatroom.core.model;

public class JoinRoom {

    /** 要加入的房间 */
    private RoomInfo2 room;
    /** 加入类型 */
    private int joinType;
    /** 发送消息者的用户ID */
    private int relatedId;
    /** 发送消息者的用户昵称*/
    private String relatedName = "";
    /** 房间类型*/
    private int roomType;

    /**
     * room must not be null, because its getRoomType is called here. Join type and related id
     * start at 0 and the related name as an empty string.
     */
    public JoinRoom(RoomInfo2 room) {
        this.room = room;
        this.joinType = 0;
        this.relatedId = 0;
        this.relatedName = "";
        this.roomType = room.getRoomType();
    }

    public JoinRoom(RoomInfo2 room, int joinType) {
        this.room = room;
        this.joinType = joinType;
        this.relatedId = 0;
        this.relatedName = "";
        this.roomType = room.getRoomType();
    }

    /**
     * Room type is not set here and stays 0; the related user is cleared as in the room-based
     * constructors.
     */
    public JoinRoom(int recivedRoomId, int joinType) {
        room = new RoomInfo2();
        room.setRoomId(recivedRoomId);
        room.setOwnerId(recivedRoomId);
        this.joinType = joinType;
        this.relatedId = 0;
        this.relatedName = "";


    }

    /**
     * relatedName is stored as passed, so a null argument replaces the empty default; room type
     * stays 0.
     */
    public JoinRoom(int roomId, int joinType, int relatedId, String relatedName) {
        room = new RoomInfo2();
        room.setRoomId(roomId);
        room.setOwnerId(roomId);
        this.joinType = joinType;
        this.relatedId = relatedId;
        this.relatedName = relatedName;
    }

    /**
     * Falls back to 0 when room is null, which can only happen after setRoom(null), since every
     * constructor that returns normally sets a room.
     */
    public long getRoomId() {
        if (room != null) {
            return room.getRoomId();
        }
        return 0;
    }

    public RoomInfo2 getRoom() {
        return room;
    }

    public void setRoom(RoomInfo2 room) {
        this.room = room;
    }

    public int getJoinType() {
        return joinType;
    }

    public String getRelatedName() {
        return relatedName;
    }

    public void setRelatedName(String relatedName) {
        this.relatedName = relatedName;
    }

    public int getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(int relatedId) {
        this.relatedId = relatedId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public String toString() {
        return "JoinRoom{" +
                "mRoom=" + room +
                ", mJoinType=" + joinType +
                ", mRelatedId=" + relatedId +
                ", mRelatedName='" + relatedName + '\'' +
                ", mRoomType=" + roomType +
                '}';
    }
}
