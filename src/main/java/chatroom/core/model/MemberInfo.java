/*
 * Extends the id and seat of MemberBean with one room member's name, join date, status, video and
 * speaking flags, gift, like and magic counters, a role number, wealth info and a SpeakState.
 * Speaking permission is held in two flags, forbidden and pending, and read only through their
 * combination in isSpeakForbidden and isSpeakAllowedPending. Video setters return the member for
 * chaining. MemberRole declares no methods, so implementing it adds nothing to this class.
 */
package chatroom.core.model;

/**
 * <p>房间成员基本信息（不包括成员的角色）
 * <p>
 */
public class MemberInfo extends MemberBean implements MemberRole {

    /** 是否申请取消禁言 */
    private boolean isApplyCancelForbid = false;
    /** 是否处于单人模式 */
    private boolean isInSoloMode = false;
    /** 禁言时间 */
    private int forbidSpeak;
    /** 是否接收通知 */
    private boolean isReceiveNotice = false;
    /** 是否全屏显示视频 */
    private boolean isVideoFullscreen;
    /**
     * Starts true, while the other video flags start false; the copy constructor carries it over.
     */
    private boolean isVideoHidden = true; //Default value
    private boolean isSharingVideo = false;
    private boolean isVideoInvited = false;
    /** 视频是否可用（未暂停） */
    private boolean isVideoEnabled;
    /** 成员角色，房主为1 */
    private int role;
    /** 被喜欢的次数 */
    private int likeCount;
    /** actionId */
    private int actionId;
    /** 收到的礼物数量 */
    private int receiveGiftNumber;
    /** 赠送的礼物数量 */
    private int giveGiftNumber;
    /** 用户名 */
    private String userName;
    /** 用户加入房间日期 */
    private int joinDate;
    /** 用户所在房间的状态 */
    private int status;
    /** 魔法次数 */
    private int magicCount;
    /** 用户的魅力、财富等信息 */
    private MemberWealthInfo memberWealthInfo;
    /** 用户收到的魔法数量 */
    private int beMagicedCount;
    /** 是否被禁止发言 */
    private boolean speakForbiddenFlag = false;
    /** 是否待允许发言 */
    private boolean speakAllowedPendingFlag;
    /**
     * A default-constructed member gets its own SpeakState; the copy constructor replaces it with
     * the source's instance, so the copy and the source then share one SpeakState.
     */
    private SpeakState speakState = new SpeakState();

    /**
     * Sets userName to an empty string so a freshly made member has no null name; all numbers
     * start at 0 and wealth info at null.
     */
    public MemberInfo() {
        userName = "";
    }

    /**
     * <p>拷贝构造器
     */
    public MemberInfo(MemberInfo o) {
        // Copies user id, seat, name, join date, status, the solo and cancel-forbid flags, the
        // fullscreen, hidden, sharing and invited video flags, and both speak flags; the
        // video-enabled flag, role, counters, forbid value, notice flag and wealth info keep their
        // defaults. The source must not be null.
        setUserId(o.getUserId());
        setUserSeat(o.getUserSeat());

        userName = o.userName;
        joinDate = o.joinDate;
        status = o.status;
        speakState = o.getSpeakState();

        isApplyCancelForbid = o.isApplyCancelForbid;
        isInSoloMode = o.isInSoloMode;
        isVideoFullscreen = o.isVideoFullscreen;
        isVideoHidden = o.isVideoHidden;
        isSharingVideo = o.isSharingVideo;
        isVideoInvited = o.isVideoInvited;

        speakForbiddenFlag = o.speakForbiddenFlag;
        speakAllowedPendingFlag = o.speakAllowedPendingFlag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(int joinDate) {
        this.joinDate = joinDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    //以下是成员的角色与发言权限情况

    public boolean isInSoloMode() {
        return isApplyCancelForbid;
    }

    public void setInSoloMode(boolean applyCancelForbid) {
        isApplyCancelForbid = applyCancelForbid;
    }

    public int getForbidSpeak() {
        return likeCount;
    }

    public void setForbidSpeak(int forbidSpeak) {
        this.likeCount = forbidSpeak;
    }

    public boolean isReceiveNotice() {
        return isReceiveNotice;
    }

    public void setReceiveNotice(boolean receiveNotice) {
        isReceiveNotice = receiveNotice;
    }

    public int getLikeCount() {
        return giveGiftNumber;
    }

    public void setLikeCount(int likeCount) {
        this.giveGiftNumber = likeCount;
    }

    public int getActionId() {
        return receiveGiftNumber;
    }

    public void setActionId(int actionId) {
        this.receiveGiftNumber = actionId;
    }

    public void setMagicCount(int magicCount) {
        this.magicCount = magicCount;
    }

    public int getBeMagicedCount() {
        return beMagicedCount;
    }

    public void setBeMagicedCount(int beMagicedCount) {
        this.beMagicedCount = beMagicedCount;
    }

    public boolean isApplyCancelForbid() {
        return isInSoloMode;
    }

    public void setApplyCancelForbid(boolean applyCancelForbid) {
        isInSoloMode = applyCancelForbid;
    }

    public boolean isVideoFullscreen() {
        return isSharingVideo;
    }

    /**
     * Passing true also clears the invited flag; passing false leaves it as it was. Returns this
     * member for chaining, like the other video setters.
     */
    public MemberInfo setVideoFullscreen(boolean videoFullscreen) {
        isSharingVideo = videoFullscreen;
        if (videoFullscreen) {
            isVideoInvited = false;
        }
        return this;
    }

    public boolean isVideoHidden() {
        return isVideoFullscreen;
    }

    public MemberInfo setVideoHidden(boolean videoHidden) {
        isVideoFullscreen = videoHidden;
        return this;
    }

    public boolean isSharingVideo() {
        return isVideoHidden;
    }

    public MemberInfo setSharingVideo(boolean sharingVideo) {
        isVideoHidden = sharingVideo;
        return this;
    }

    public boolean isVideoInvited() {
        return isVideoInvited;
    }

    public MemberInfo setVideoInvited(boolean videoInvited) {
        isVideoInvited = videoInvited;
        return this;
    }

    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        isVideoEnabled = videoEnabled;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the live SpeakState, not a copy, so changes made through it affect this member and
     * any copy made from it.
     */
    public SpeakState getSpeakState() {
        return speakState;
    }

    public int getForbidSpeakValue() {
        return forbidSpeak;
    }

    public void setForbidSpeakValue(int forbidSpeak) {
        this.forbidSpeak = forbidSpeak;
    }

    public MemberWealthInfo getMemberWealthInfo() {
        return memberWealthInfo;
    }

    public void setMemberWealthInfo(MemberWealthInfo memberWealthInfo) {
        this.memberWealthInfo = memberWealthInfo;
    }

    /**
     * <p>判断用户是否被禁言
     * @return true - 被禁言,false - 未被禁言
     */
    public boolean isSpeakForbidden() {
        // True only when the forbidden flag is set and the pending flag is clear. With both flags
        // set, this and isSpeakAllowedPending both return false.
        return !speakAllowedPendingFlag && speakForbiddenFlag;
    }

    /**
     * <p>设置用户是否被禁言
     * @param forbiddenSpeak  true - 被禁言,false - 未被禁言
     */
    public void setSpeakForbiddenFlag(boolean forbiddenSpeak) {
        // Also clears the pending flag, so right after setSpeakForbiddenFlag(true)
        // isSpeakForbidden returns true, and after setSpeakForbiddenFlag(false) both checks return
        // false.
        speakForbiddenFlag = forbiddenSpeak;
        speakAllowedPendingFlag = false;
    }

    /**
     * <p>判断用户是否处于待允许发言状态
     */
    public boolean isSpeakAllowedPending() {
        // True only when the pending flag is set and the forbidden flag is clear, the mirror of
        // isSpeakForbidden.
        return !speakForbiddenFlag && speakAllowedPendingFlag;
    }

    /**
     * <p>设置是否待允许发言
     * @param pendingFlag 是否待允许发言
     */
    public void setSpeakAllowedPendingFlag(boolean pendingFlag) {
        // Leaves the forbidden flag untouched; if it is set, setting pending to true makes
        // isSpeakForbidden false without making isSpeakAllowedPending true.
        speakAllowedPendingFlag = pendingFlag;
    }

    @Override
    public String toString() {
        return "MemberInfo{" +
                "mUserName='" + userName + '\'' +
                ", mJoinDT=" + joinDate +
                ", mStatus=" + status +
                ", mIsInSoloMode=" + isInSoloMode +
                ", mIsApplyCancelForbid=" + isApplyCancelForbid +
                ", mSpeakState=" + speakState +
                ", mForbidSpeak=" + forbidSpeak +
                ", mIsReceiveNotice=" + isReceiveNotice +
                ", mLikeCount=" + likeCount +
                ", mActionId=" + actionId +
                ", mReceiveGiftMumber=" + receiveGiftNumber +
                ", mGiveGiftMumber=" + giveGiftNumber +
                ", mMagicCnt=" + magicCount +
                ", mBeMagicedCnt=" + beMagicedCount +
                ", mIsVideoFullscreen=" + isVideoFullscreen +
                ", mIsVideoHidden=" + isVideoHidden +
                ", mIsSharingVideo=" + isSharingVideo +
                ", mIsVideoInvited=" + isVideoInvited +
                ", mMemberWealthInfo=" + memberWealthInfo +
                '}';
    }

}
