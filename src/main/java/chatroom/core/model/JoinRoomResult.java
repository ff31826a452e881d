/*
 * Holds what a room join returned and is passed around as one value. The full constructor fills
 * every field except seatIndex, which only setAutoSeat writes. The empty constructor leaves name
 * and tips as empty strings, members as an empty list and every number at 0. After that,
 * setRoomId, setRoomType and setForbidTimeout are the only setters, which fits a failure result
 * built from those three values. toString prints the main fields for logs but leaves out the
 * member list and like count.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入房间的结果. On success every field comes from the server; on failure only the room id, the
 * room type and the forbid timeout are set.
 */
public class JoinRoomResult {
    private int roomId;
    private String name = "";
    private int ownerId;
    private int onlineNum;
    private String tips = "";
    /**
     * Starts as an empty ArrayList, so getMembers does not return null after the empty
     * constructor; the full constructor stores the caller's list as given, so a null passed there
     * comes back null.
     */
    private List<MemberInfo> members = new ArrayList<>();
    private int roomType;
    private int maxSpeakerNum;
    private int likeNum;
    private int forbidTimeout;
    /**
     * The seat the server put the user on when joining, 0 when none.
     */
    private int seatIndex;

    public JoinRoomResult() {
    }

    public JoinRoomResult(int roomId, String name, int ownerId, int onlineNum, String tips,
                          List<MemberInfo> members, int roomType, int maxSpeakerNum, int likeNum,
                          int forbidTimeout) {
        this.roomId = roomId;
        this.name = name;
        this.ownerId = ownerId;
        this.onlineNum = onlineNum;
        this.tips = tips;
        this.members = members;
        this.roomType = roomType;
        this.maxSpeakerNum = maxSpeakerNum;
        this.likeNum = likeNum;
        this.forbidTimeout = forbidTimeout;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public List<MemberInfo> getMembers() {
        return members;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getMaxSpeakerNum() {
        return maxSpeakerNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getForbidTimeout() {
        return forbidTimeout;
    }

    public void setForbidTimeout(int forbidTimeout) {
        this.forbidTimeout = forbidTimeout;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    /**
     * Writes seatIndex, which getSeatIndex reads back; the two names differ but address the same
     * field.
     */
    public void setAutoSeat(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    @Override
    public String toString() {
        // maxSpeakerNum is printed under the label seats.
        return "JoinRoomResult{roomId=" + roomId + ", name='" + name + "', ownerId=" + ownerId
                + ", onlineNum=" + onlineNum + ", roomType=" + roomType + ", seats=" + maxSpeakerNum
                + ", seatIndex=" + seatIndex + ", forbidTimeout=" + forbidTimeout + ", tips='" + tips + "'}";
    }
}
