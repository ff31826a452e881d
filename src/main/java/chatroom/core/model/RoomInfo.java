/*
 * Mutable model of one chat room's profile and statistics. Most setters are fluent and return this
 * so they can be chained, while the count and rank setters, roomIntro and setDirty return void.
 * The copy constructor duplicates the profile fields, and setOnlineCount is the one setter that
 * also records a timestamp. Strings start as empty, not null, and every number starts at 0.
 */
package chatroom.core.model;

/**
 * 房间信息Model实体
 * */
@SuppressWarnings("WeakerAccess")
public class RoomInfo {
    /** 是否为脏数据 */
    private boolean dirty;
    /** 房主用户id */
    private int ownerId;
    /** 房间id */
    private int roomId;
    /** 房间名称 */
    private String roomName = "";
    /**
     * Starts empty rather than null, so getRoomIntro returns "" until it is set; its setter is
     * roomIntro and returns void.
     */
    private String roomIntro = "";
    /**
     * Also starts as an empty string, so getTopicType never returns null unless null is passed in.
     */
    private String topicType = "";
    /**
     * chargeSetting, roomAvatarToken and area default to 0, and each has a fluent setter.
     */
    private int chargeSetting;
    private int roomAvatarToken;
    private int area;
    /** 可使用期限 */
    private int expireDays;
    /** 房间被订阅数量 */
    private int subscribeCount;
    /** 房间被收藏次数 */
    private int favoriteCount;
    /** 总点赞数 */
    private int likeCount;
    /** 房间在点赞榜上的排名 */
    private int likeRank;
    /** 房间在收藏榜上的排名 */
    private int favoriteRank;
    /** 房间最后开播的时间 */
    private long lastOpenTime;
    /** 房间最大在线人数 */
    private int maxOnline;
    /** 房间最大在线人数日期 */
    private long maxOnlineDate;
    /** 房间最后刷新时间 */
    private long lastRefreshDT;
    /** 房间最大热度 */
    private int maxHeatValue;
    /** 房间最大热度日期 */
    private int maxHeatValueDate;
    /** 房间背景ID */
    private int roomBgId;

    /** 最后一次开始时间*/
    private long lastOpenSeconds;
    /** 房间在线人数 */
    private int onlineCount;
    /** 在线人数刷新时间 */
    private long onlineCountRefreshTime;

    /**
     * Leaves every field at its default: dirty false, strings empty, numbers 0.
     */
    public RoomInfo() {
        super();
    }

    /**
     * A null source yields a default instance. The copy does not carry dirty, lastOpenSeconds,
     * onlineCount or onlineCountRefreshTime, so those stay false or 0 in the new object; string
     * fields share the source's references.
     */
    public RoomInfo(RoomInfo roomInfo) {
        this();
        if (roomInfo == null) {
            return;
        }
        this.ownerId = roomInfo.ownerId;
        this.roomId = roomInfo.roomId;
        this.roomName = roomInfo.roomName;
        this.topicType = roomInfo.topicType;
        this.chargeSetting = roomInfo.chargeSetting;
        this.roomAvatarToken = roomInfo.roomAvatarToken;
        this.area = roomInfo.area;
        this.expireDays = roomInfo.expireDays;
        this.subscribeCount = roomInfo.subscribeCount;
        this.favoriteCount = roomInfo.favoriteCount;
        this.likeCount = roomInfo.likeCount;
        this.likeRank = roomInfo.likeRank;
        this.favoriteRank = roomInfo.favoriteRank;
        this.lastOpenTime = roomInfo.lastOpenTime;
        this.maxOnline = roomInfo.maxOnline;
        this.maxOnlineDate = roomInfo.maxOnlineDate;
        this.lastRefreshDT = roomInfo.lastRefreshDT;
        this.maxHeatValue = roomInfo.maxHeatValue;
        this.maxHeatValueDate = roomInfo.maxHeatValueDate;
        this.roomBgId = roomInfo.roomBgId;
        this.roomIntro = roomInfo.roomIntro;
    }

    /**
     * Plain flag, set only through setDirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Fluent setter that returns this, as in new RoomInfo().ownerId(1).roomId(2).roomName(name).
     */
    public RoomInfo ownerId(int ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public int getRoomId() {
        return roomId;
    }

    public RoomInfo roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public String getRoomName() {
        return roomName;
    }

    public RoomInfo roomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public String getRoomIntro() {
        return roomIntro;
    }

    /**
     * Returns void, so it ends a chain of fluent setters.
     */
    public void roomIntro(String roomIntro) {
        this.roomIntro = roomIntro;
    }

    public String getTopicType() {
        return topicType;
    }

    public RoomInfo topicType(String topicType) {
        this.topicType = topicType;
        return this;
    }

    public int getChargeSetting() {
        return chargeSetting;
    }

    public RoomInfo chargeSetting(int chargeSetting) {
        this.chargeSetting = chargeSetting;
        return this;
    }

    public int getRoomAvatarToken() {
        return roomAvatarToken;
    }

    public RoomInfo roomAvatarToken(int roomAvatarToken) {
        this.roomAvatarToken = roomAvatarToken;
        return this;
    }

    public int getArea() {
        return area;
    }

    public RoomInfo area(int area) {
        this.area = area;
        return this;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public RoomInfo expireDays(int expireDays) {
        this.expireDays = expireDays;
        return this;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    /**
     * subscribeCount, favoriteCount, likeCount, likeRank and favoriteRank have void setters and
     * cannot be chained.
     */
    public void subscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void favoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    /**
     * No setter in this class writes this field, so it stays 0; lastOpenTime is the field that
     * setLastOpenTime changes.
     */
    public long getLastOpenSeconds() {
        return lastOpenSeconds;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void likeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeRank() {
        return likeRank;
    }

    public void likeRank(int likeRank) {
        this.likeRank = likeRank;
    }

    public int getFavoriteRank() {
        return favoriteRank;
    }

    public void favoriteRank(int favoriteRank) {
        this.favoriteRank = favoriteRank;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    /**
     * Carries the set prefix but still returns this, like the other set methods for the online and
     * heat fields.
     */
    public RoomInfo setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
        return this;
    }

    public RoomInfo setMaxOnline(int maxOnline) {
        this.maxOnline = maxOnline;
        return this;
    }

    public int getMaxOnline() {
        return maxOnline;
    }

    /**
     * Stored as a long, while maxHeatValueDate is an int.
     */
    public RoomInfo setMaxOnlineDate(long maxOnlineDate) {
        this.maxOnlineDate = maxOnlineDate;
        return this;
    }

    public long getMaxOnlineDate() {
        return maxOnlineDate;
    }

    public long getLastRefreshDT() {
        return lastRefreshDT;
    }

    public RoomInfo setLastRefreshDT(long lastRefreshDT) {
        this.lastRefreshDT = lastRefreshDT;
        return this;
    }

    public int getMaxHeatValue() {
        return maxHeatValue;
    }

    public RoomInfo setMaxHeatValue(int maxHeatValue) {
        this.maxHeatValue = maxHeatValue;
        return this;
    }

    public int getMaxHeatValueDate() {
        return maxHeatValueDate;
    }

    public RoomInfo setMaxHeatValueDate(int maxHeatValueDate) {
        this.maxHeatValueDate = maxHeatValueDate;
        return this;
    }

    public int getRoomBgId() {
        return roomBgId;
    }

    public RoomInfo roomBgId(int roomBgId) {
        this.roomBgId = roomBgId;
        return this;
    }

    /**
     * Written together with onlineCountRefreshTime by setOnlineCount.
     */
    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * Also stamps the refresh time, which RoomInfoManager uses to reuse a count for 15 s.
     */
    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
        this.onlineCountRefreshTime = System.currentTimeMillis();
    }

    /**
     * Wall-clock milliseconds from System.currentTimeMillis at the last setOnlineCount, or 0 if it
     * was never called.
     */
    public long getOnlineCountRefreshTime() {
        return onlineCountRefreshTime;
    }

    /**
     * Builds a log string; onlineCount, its refresh time and lastOpenSeconds are not included.
     */
    @Override
    public String toString() {
        return "RoomInfo{" +
                "mIsDirty=" + dirty +
                ", mOwnerId=" + ownerId +
                ", mRoomId=" + roomId +
                ", mRoomName='" + roomName + '\'' +
                ", mRoomIntro='" + topicType + '\'' +
                ", mTopicType=" + chargeSetting +
                ", mChargeSetting=" + roomAvatarToken +
                ", mRoomAvatarToken=" + area +
                ", mArea='" + roomIntro +
                ", mExpireDays=" + expireDays +
                ", mSubscribeCount=" + subscribeCount +
                ", mFavoriteCount=" + favoriteCount +
                ", mLikeCount=" + likeCount +
                ", mLikeRank=" + likeRank +
                ", mFavoriteRank=" + favoriteRank +
                ", mLastOpenSeconds=" + lastOpenTime +
                ", mMaxOnline=" + maxOnline +
                ", mMaxOnlineDate=" + maxOnlineDate +
                ", mLastRefreshDT=" + lastRefreshDT +
                ", mMaxHeatValue=" + maxHeatValue +
                ", mMaxHeatValueDate=" + maxHeatValueDate +
                ", mRoomBgId=" + roomBgId +
                '}';
    }
}
