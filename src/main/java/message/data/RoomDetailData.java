/*
 * Holds a room's details and member list as plain fields, plus a second group of fields for tutor
 * and rookie notices that arrive in the same shape. It has no parsing or behaviour of its own:
 * callers fill it with setters and read it with getters. Lists are stored and returned as the same
 * reference that was passed in, so changes made on either side show up on the other.
 */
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

    /**
     * memberCount, onlineCount and maxCount are independent ints; nothing here checks that
     * onlineCount stays within memberCount or maxCount, so callers must keep those relations
     * themselves if they need them.
     */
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

    /**
     * Returns the stored list itself, which is null until setMemberList is called.
     */
    public List<RoomMemberInfo> getMemberList() {
        return memberList;
    }

    /**
     * Keeps the caller's list without copying, so later edits by the caller also change this
     * object's members.
     */
    public void setMemberList(List<RoomMemberInfo> memberList) {
        this.memberList = memberList;
    }

    /*
     * Apprentice (tutor and rookie) notices pushed by the server also arrive in this form: the
     * tutor and rookie ids, the task step, the notice state, when it was sent, its text, title,
     * footer, extra info, tasks and the gold reward.
     */
    private int tutorId;
    private int rookieId;
    private int step;
    private int state;
    /**
     * sendTime is an int; its unit and starting point are set by whoever fills it, since no code
     * here converts it.
     */
    private int sendTime;
    private int taskId;
    private int gold;
    private String content;
    private String title;
    private String footer;
    private String exInfo;
    /**
     * tasks reuses RoomMemberInfo as its element type, so each task carries only an id, a name and
     * an avatar string.
     */
    private List<RoomMemberInfo> tasks;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public int getRookieId() {
        return rookieId;
    }

    public void setRookieId(int rookieId) {
        this.rookieId = rookieId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    /**
     * Like getMemberList, returns the held reference, which is null until set.
     */
    public List<RoomMemberInfo> getTasks() {
        return tasks;
    }

    public void setTasks(List<RoomMemberInfo> tasks) {
        this.tasks = tasks;
    }
}
