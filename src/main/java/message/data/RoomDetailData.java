package message.data;

import java.util.List;

/**
 * 房间详情
 *
 */

public class RoomDetailData {
    /** 房间号 */
    private int roomId;
    /** 房间等级 */
    private int roomLevel;
    /** 房间状态 */
    private int roomStatus;
    /** 房间成员数 */
    private int memberCount;
    /** 房间在线数*/
    private int onlineCount;
    /** 房间容量*/
    private int maxCount;
    /** 房主id */
    private int ownerId;
    /** 房间名*/
    private String roomName;
    /** 房间头像*/
    private String roomCover;
    /** 房间公告*/
    private String roomNotice;
    /** 房间tag标签*/
    private String roomTag;
    /*房间成员列表*/
    private List<RoomMemberInfo> memberList;

    /***************************Getter and Setter****************************/

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomLevel() {
        return roomLevel;
    }

    public void setRoomLevel(int roomLevel) {
        this.roomLevel = roomLevel;
    }

    public void setRoomStatus(int roomStatus){
        this.roomStatus = roomStatus;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomCover() {
        return roomCover;
    }

    public void setRoomCover(String roomCover) {
        this.roomCover = roomCover;
    }

    public String getRoomNotice() {
        return roomNotice;
    }

    public void setRoomNotice(String roomNotice) {
        this.roomNotice = roomNotice;
    }

    public String getRoomTag() {
        return roomTag;
    }

    public void setRoomTag(String roomTag) {
        this.roomTag = roomTag;
    }

    public List<RoomMemberInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<RoomMemberInfo> memberList) {
        this.memberList = memberList;
    }
}
