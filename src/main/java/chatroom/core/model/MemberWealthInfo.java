/*
 * Holds a user's charm, online duration and wealth as longs, plus a membership state, a user id
 * and whether the user shows in dynamic messages. It is Serializable and is held as a field by
 * DynamicMessageInfo, MemberInfo and NewsFeed. Online duration has no getter and is only printed
 * by toString.
 */
package chatroom.core.model;

import java.io.Serializable;

/**
 * 用户魅力、士豪级别、角标 信息
 * <p/>
 */
public class MemberWealthInfo implements Serializable {

    /**
     * 用户的魅力值
     */
    private long charm;
    /**
     * 用户的在线的时长
     */
    private long onlineDur;
    /**
     * 用户的财富
     */
    private long wealth;
    /**
     * 用户在房间的会员状态
     */
    private int memberShipState;
    /**
     * 用户的ID
     */
    private int userId;
    /**
     * 是否在动态消息中显示 默认为 false
     */
    private boolean isShowDynamicMessage = false;

    public MemberWealthInfo() {
    }

    /**
     * Leaves user id and membership state at 0 and the dynamic-message flag false.
     */
    public MemberWealthInfo(long charm, long onlineDur, long wealth) {

        this.charm = charm;
        this.onlineDur = onlineDur;
        this.wealth = wealth;

    }

    /**
     * Same as the three-value constructor but also sets the dynamic-message flag; user id and
     * membership state still stay 0.
     */
    public MemberWealthInfo(long charm, long onlineDur, long wealth, boolean isShowDynamicMessage) {

        this.charm = charm;
        this.onlineDur = onlineDur;
        this.wealth = wealth;
        this.isShowDynamicMessage = isShowDynamicMessage;

    }

    /**
     * Stays 0 unless setUserId has been called, since no constructor sets it.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMemberShipState() {
        return memberShipState;
    }

    public void setMemberShipState(int memberShipState) {
        this.memberShipState = memberShipState;
    }

    public long getCharm() {
        return charm;
    }

    public long getWealth() {
        return wealth;
    }

    public boolean isShowDynamicMessage() {
        return isShowDynamicMessage;
    }

    public void setShowDynamicMessage(boolean showDynamicMessage) {
        isShowDynamicMessage = showDynamicMessage;
    }

    @Override
    public String toString() {
        return "MemberWealthInfo{" +
                "mCharm=" + charm +
                ", mOnlineDur=" + onlineDur +
                ", mWealth=" + wealth +
                ", memberShipState=" + memberShipState +
                ", mUserId=" + userId +
                ", mIsShowDynamicMessage=" + isShowDynamicMessage +
                '}';
    }
}
