/*
 * Holds one chat room's state as a serializable bean: ids, owner, counts, audio server address and
 * port, music, gift, seat, tag and background settings. Both constructors run the no-argument one,
 * which gives backgroundUrl an empty string and creates the seat list. copyFrom overwrites a fixed
 * subset of fields from another instance. equals and hashCode depend on roomId alone, and toString
 * dumps most fields on one line. Apart from isValid and hasVideo, accessors store and return
 * fields unchanged.
 */
package chatroom.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天室信息。
 */
public class RoomInfo2 implements Serializable {
    /**
     * Fixed so that Java serialization matches streams written with this same id; a stream
     * carrying a different id fails to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2790957672800095170L;
    private long roomId;
    private int ownerId;
    /**
     * Starts at -1, not 0, until setOwnerOnlineMinutes is called, so an unset value differs from
     * zero minutes; copyFrom leaves it untouched.
     */
    private int ownerOnlineMinutes = -1; // 群主在线时长(单位：分钟）
    /**
     * This and the other initialized String fields (fakeDiscussTopic, intro, musicName, area)
     * start empty, so their getters return non-null until a setter is handed null. The constructor
     * gives backgroundUrl the same treatment.
     */
    private String name = "";
    private int state;
    private int maxUserNum;
    /**
     * The only count with a non-zero default: a fresh instance reports 9 as the speaker maximum
     * while maxUserNum starts at 0.
     */
    private int maxSpeakerNum = 9;
    private int onlineNum;
    private int currentSpeakerNum;
    private int type;
    /**
     * Separate from createSeconds: copyFrom copies createSeconds but not this value, and toString
     * prints this one under the label mCreateDT.
     */
    private long createTime;
    /**
     * Kept as a long beside the int port; copyFrom always copies the two together.
     */
    private long pcmsAddress;
    private int pcmsPort;
    private RoomTagModel roomTagInfo;
    private int roomType = 0;
    private String fakeDiscussTopic = "";
    private String intro = "";
    private boolean open;
    private int limitType;
    private int token;
    private int masterClientVersion;
    private int category;
    private int charge;
    private int currentOrder;
    private int roomMode;
    private int roomMusicOpen;
    private String musicName = "";
    private int musicUserId = 0;
    private int likeNum;
    private int popularityNum;
    private int favoriteNum;
    private int orderId;
    private int createSeconds;
    private String area = "";
    private int roomIcon;
    private int videoType;
    private int heatNum;

    private int roomCoinCount;
    private int consumeNum;

    /**
     * 是否使用了房间币
     */
    private boolean useRoomCoin;
    private long recentlyViewTime;
    private int hasGroup;
    /**
     * Only setDirty and copyFrom change this flag; no other member of the class sets or clears it.
     */
    private boolean dirty = false;
    private int numMale;
    private int numFemale;
    private int giftId;
    /**
     * 是否是桃花房
     */
    private boolean flowerRoom;
    private int praiseGiftCount;
    private int praiseOnceGiftCount;
    /**
     * Named with an is prefix, so its accessors are isRandomRoom and setRandomRoom; copyFrom does
     * not carry it over.
     */
    private boolean isRandomRoom = false;
    private boolean graffiti;

    /**
     * 房间管理员ID
     */
    private int managerId;
    /**
     * Final and created once by the no-argument constructor, so the list object never changes
     * identity; setSeats refills it in place and copyFrom leaves it alone.
     */
    private final java.util.List<RoomCategoryItem> seats;
    private int seatMode;

    /**
     * 房主等级
     */
    private int ownerLevel;
    /**
     * 房间背景Id
     */
    private int backgroundId;
    /**
     * 房间背景url
     */
    private String backgroundUrl;
    /**
     * Kept apart from seats: setSeatCount and setSeats do not update each other, so this number
     * and seats.size() can differ.
     */
    private int seatCount = 0;

    /**
     * Must chain to this() first, because the final seats list is only assigned there; roomId is
     * then set over its default of 0.
     */
    public RoomInfo2(long roomId) {
        this();
        this.roomId = roomId;
    }

    public RoomInfo2() {
        // Set here rather than at the declaration, giving a fresh instance an empty, non-null
        // background URL.
        backgroundUrl = "";
        seats = new ArrayList<>();
    }

    /**
     * 拷贝属性。
     */
    public void copyFrom(RoomInfo2 src) {
        // Copies fields one by one from src, which must not be null. These keep this instance's
        // own values: ownerId, ownerOnlineMinutes, fakeDiscussTopic, masterClientVersion,
        // currentOrder, roomMode, roomMusicOpen, popularityNum, favoriteNum, orderId, roomIcon,
        // createTime, roomCoinCount, consumeNum, useRoomCoin, recentlyViewTime, isRandomRoom,
        // seats, fromType and idOnly. A new field needs its own line here to take part.
        roomId = src.roomId;
        name = src.name;
        open = src.open;
        category = src.category;
        charge = src.charge;
        token = src.token;
        intro = src.intro;
        area = src.area;
        state = src.state;
        maxUserNum = src.maxUserNum;
        maxSpeakerNum = src.maxSpeakerNum;
        onlineNum = src.onlineNum;
        currentSpeakerNum = src.currentSpeakerNum;
        limitType = src.limitType;
        pcmsAddress = src.pcmsAddress;
        pcmsPort = src.pcmsPort;
        type = src.type;
        createSeconds = src.createSeconds;
        hasGroup = src.hasGroup;
        videoType = src.videoType;
        // The dirty flag travels with the copy, so a copy of a dirty room is dirty too.
        dirty = src.dirty;
        likeNum = src.likeNum;
        heatNum = src.heatNum;
        numMale = src.numMale;
        numFemale = src.numFemale;
        roomType = src.roomType;
        musicName = src.musicName;
        musicUserId = src.musicUserId;
        graffiti = src.graffiti;
        flowerRoom = src.flowerRoom;
        praiseOnceGiftCount = src.praiseOnceGiftCount;
        giftId = src.giftId;
        praiseGiftCount = src.praiseGiftCount;
        managerId = src.managerId;
        // The tag object is shared by reference, so later changes made to it through either
        // instance show up in both.
        roomTagInfo = src.roomTagInfo;
        seatCount = src.seatCount;
        seatMode = src.seatMode;
        ownerLevel = src.ownerLevel;
        backgroundId = src.backgroundId;
        backgroundUrl = src.backgroundUrl;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMaxUserNum() {
        return maxUserNum;
    }

    public void setMaxUserNum(int maxUserNum) {
        this.maxUserNum = maxUserNum;
    }

    public int getMaxSpeakerNum() {
        return maxSpeakerNum;
    }

    public void setMaxSpeakerNum(int maxSpeakerNum) {
        this.maxSpeakerNum = maxSpeakerNum;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public void setCurrentSpeakerNum(int currentSpeakerNum) {
        this.currentSpeakerNum = currentSpeakerNum;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPcmsAddress() {
        return pcmsAddress;
    }

    public void setPcmsAddress(long pcmsAddress) {
        this.pcmsAddress = pcmsAddress;
    }

    public int getPcmsPort() {
        return pcmsPort;
    }

    public void setPcmsPort(int pcmsPort) {
        this.pcmsPort = pcmsPort;
    }

    public String getFakeDiscussTopic() {
        return fakeDiscussTopic;
    }

    public void setFakeDiscussTopic(String fakeDiscussTopic) {
        this.fakeDiscussTopic = fakeDiscussTopic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getMasterClientVersion() {
        return masterClientVersion;
    }

    public void setMasterClientVersion(int masterClientVersion) {
        this.masterClientVersion = masterClientVersion;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getCharge() {
        return charge;
    }

    public void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    public int getCurrentOrder() {
        return currentOrder;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getPopularityNum() {
        return popularityNum;
    }

    public void setPopularityNum(int popularityNum) {
        this.popularityNum = popularityNum;
    }

    public int getRoomMusicOpen() {
        return roomMusicOpen;
    }

    public void setRoomMusicOpen(int roomMusicOpen) {
        this.roomMusicOpen = roomMusicOpen;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicUserId(int musicUserId) {
        this.musicUserId = musicUserId;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCreateSeconds() {
        return createSeconds;
    }

    public void setCreateSeconds(int createSeconds) {
        this.createSeconds = createSeconds;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getRoomIcon() {
        return roomIcon;
    }

    public void setRoomIcon(int roomIcon) {
        this.roomIcon = roomIcon;
    }

    /**
     * True for any videoType other than 0, negative values included; for example, 0 gives false
     * and 2 gives true.
     */
    public boolean hasVideo() {
        return videoType != 0;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public long getRecentlyViewTime() {
        return recentlyViewTime;
    }

    public void setRecentlyViewTime(long recentlyViewTime) {
        this.recentlyViewTime = recentlyViewTime;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public void setRoomMode(int mode) {
        this.roomMode = mode;
    }

    public void setOwnerOnlineMinutes(int ownerOnlineMinutes) {
        this.ownerOnlineMinutes = ownerOnlineMinutes;
    }

    public int getOwnerOnlineMinutes() {
        return ownerOnlineMinutes;
    }

    public int getHeatNum() {
        return heatNum;
    }

    /**
     * Unlike the other setters, this one returns the instance so calls can be chained; for
     * example, room.setHeatNum(10).getHeatNum() yields 10.
     */
    public RoomInfo2 setHeatNum(int heatNum) {
        this.heatNum = heatNum;
        return this;
    }

    public boolean isUseRoomCoin() {
        return useRoomCoin;
    }

    public void setUseRoomCoin(boolean useRoomCoin) {
        this.useRoomCoin = useRoomCoin;
    }

    public int getRoomCoinCount() {
        return roomCoinCount;
    }

    public void setRoomCoinCount(int roomCoinCount) {
        this.roomCoinCount = roomCoinCount;
    }

    public int getConsumeNum() {
        return consumeNum;
    }

    public void setConsumeNum(int consumeNum) {
        this.consumeNum = consumeNum;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Reads the same open field as isOpen, so the two getters cannot disagree.
     */
    public boolean isOpenNow() {
        return open;
    }

    /**
     * Needs both ids non-zero. new RoomInfo2(5) has ownerId 0 and returns false until setOwnerId
     * gives it a non-zero id; because copyFrom skips ownerId, a copy keeps the target's own owner
     * check.
     */
    public boolean isValid() {
        return ownerId != 0 && roomId != 0;
    }

    public RoomTagModel getRoomTagInfo() {
        return roomTagInfo;
    }

    public void setRoomTagInfo(RoomTagModel roomTagInfo) {
        this.roomTagInfo = roomTagInfo;
    }

    public int getNumMale() {
        return numMale;
    }

    public void setNumMale(int numMale) {
        this.numMale = numMale;
    }

    public int getNumFemale() {
        return numFemale;
    }

    public void setNumFemale(int numFemale) {
        this.numFemale = numFemale;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public boolean isFlowerRoom() {
        return flowerRoom;
    }

    public void setFlowerRoom(boolean flowerRoom) {
        this.flowerRoom = flowerRoom;
    }


    public boolean isRandomRoom() {
        return isRandomRoom;
    }

    public void setRandomRoom(boolean randomRoom) {
        isRandomRoom = randomRoom;
    }

    public boolean isGraffiti() {
        return graffiti;
    }

    public void setGraffiti(boolean graffiti) {
        this.graffiti = graffiti;
    }

    public int getPraiseGiftCount() {
        return praiseGiftCount;
    }

    public void setPraiseGiftCount(int praiseGiftCount) {
        this.praiseGiftCount = praiseGiftCount;
    }

    public int getPraiseOnceGiftCount() {
        return praiseOnceGiftCount;
    }

    public void setPraiseOnceGiftCount(int praiseOnceGiftCount) {
        this.praiseOnceGiftCount = praiseOnceGiftCount;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }


    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public int getSeatMode() {
        return seatMode;
    }

    public void setSeatMode(int seatMode) {
        this.seatMode = seatMode;
    }

    public int getOwnerLevel() {
        return ownerLevel;
    }

    public void setOwnerLevel(int ownerLevel) {
        this.ownerLevel = ownerLevel;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * Returns the internal list itself, so edits made by callers change this room's seats
     * directly.
     */
    public java.util.List<RoomCategoryItem> getSeats() {
        return seats;
    }

    public void setSeats(java.util.List<RoomCategoryItem> seats) {
        // Clears before copying, so the old seats are dropped even if the copy then fails; a null
        // argument leaves the list empty and throws NullPointerException from addAll.
        this.seats.clear();
        this.seats.addAll(seats);
    }

    @Override
    public boolean equals(Object o) {
        // Any two RoomInfo2 objects with the same roomId are equal, even if every other field
        // differs. Other types, and null, fall through to Object.equals, which is true only for
        // this same object.
        if (o instanceof RoomInfo2) {
            return roomId == ((RoomInfo2) o).getRoomId();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit roomId into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does; for example, roomId 0x100000002 gives 2 XOR 1 = 3. Equal roomIds always give equal
        // hashes, matching equals.
        return (int) (roomId ^ (roomId >>> 32));
    }

    @Override
    public String toString() {
        // Labels use an m prefix, and some differ from the field names (mId for roomId, mCreateDT
        // for createTime); seats, seatCount, seatMode, ownerLevel, fromType and idOnly are not
        // printed.
        return "Room{" +
                "mId=" + roomId +
                ", mOwnerId=" + ownerId +
                ", mName='" + name + '\'' +
                ", mState=" + state +
                ", mMaxUserNum=" + maxUserNum +
                ", mMaxSpeakerNum=" + maxSpeakerNum +
                ", mOnlineNum=" + onlineNum +
                ", mCurrentSpeakerNum=" + currentSpeakerNum +
                ", mType=" + type +
                ", mCreateDT=" + createTime +
                ", mPcmsAddress=" + pcmsAddress +
                ", mPcmsPort=" + pcmsPort +
                ", mRoomTagInfo=" + roomTagInfo +
                ", mFakeDiscussTopic='" + fakeDiscussTopic + '\'' +
                ", mIntro='" + intro + '\'' +
                ", mIsOpen=" + open +
                ", mLimitType=" + limitType +
                ", mToken=" + token +
                ", mMasterClientVersion=" + masterClientVersion +
                ", mCategory=" + category +
                ", mCharge=" + charge +
                ", mCurrentOrder=" + currentOrder +
                ", mRoomMode=" + roomMode +
                ", mRoomMusicOpen=" + roomMusicOpen +
                ", mMusicName='" + musicName + '\'' +
                ", mMusicUserId='" + musicUserId + '\'' +
                ", mLikeNum=" + likeNum +
                ", mPopularityNum=" + popularityNum +
                ", mFavoriteNum=" + favoriteNum +
                ", mOrderId=" + orderId +
                ", mCreateSeconds=" + createSeconds +
                ", mArea='" + area + '\'' +
                ", mRoomIcon=" + roomIcon +
                ", mVideoType=" + videoType +
                ", mHeatNum=" + heatNum +
                ", mRoomCoinCount=" + roomCoinCount +
                ", mIsUseRoomCoin=" + useRoomCoin +
                ", mRecentlyViewTime=" + recentlyViewTime +
                ", mHasGroup=" + hasGroup +
                ", mOwnerOnlineMinutes=" + ownerOnlineMinutes +
                ", mIsDirty=" + dirty +
                ", mNumMale=" + numMale +
                ", mNumFemale=" + numFemale +
                ", mGiftId=" + giftId +
                ", isFlowerRoom=" + flowerRoom +
                ", mPraiseGiftCount=" + praiseGiftCount +
                ", mPraiseOnceGiftCnt=" + praiseOnceGiftCount +
                ", mIsRandomRoom=" + isRandomRoom +
                ", mRoomType=" + roomType +
                ", mIsGraffiti=" + graffiti +
                ", mManagerID=" + managerId +
                ", mBackGroundId=" + backgroundId +
                ", mBackGroundUrl=" + backgroundUrl +
                '}';
    }

    private int fromType;

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
    private boolean idOnly;

    public void setIdOnly(boolean idOnly) {
        this.idOnly = idOnly;
    }
}
