/*
 * Plain mutable record of one room's online status: id, open flag, limit type, member count, room
 * type and last update time. It is filled through setters and printed by toString for logs.
 */
package chatroom.core.model;

public class RoomOnlineInfo {
    /**
     * A long here, unlike the int roomId in RoomInfo.
     */
    private long roomId;
    private boolean isOpen;
    private int limitType;
    private int memberCount;
    /**
     * Stored as given; this class never stamps it itself, unlike RoomInfo.setOnlineCount.
     */
    private long lastUpdateDT;
    private int roomType;

    /**
     * All fields start at 0 or false until they are set.
     */
    public RoomOnlineInfo() {
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }

    /**
     * Writes the isOpen field, which is read back through isOpen().
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setLastUpdateDT(long lastUpdateDT) {
        this.lastUpdateDT = lastUpdateDT;
    }

    public long getLastUpdateDT() {
        return lastUpdateDT;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public String toString() {
        return "RoomOnlineInfo{" +
                "mRoomId=" + roomId +
                ", mIsOpen=" + isOpen +
                ", mLimitType=" + limitType +
                ", mMemberCount=" + memberCount +
                ", mRoomType=" + roomType +
                ", mLastUpdateDT=" + lastUpdateDT +
                '}';
    }
}
