/*
 * Holds one game participant's state as a plain Serializable record: user id, seat, calling value,
 * disliked flag, liked user, the ids that like this member, role id, on-screen position, last
 * picked slot and a mark. The role views read it to choose images and badges. New members start
 * with mPickedSlot at -1 and with seat and calling values taken from MemberDefaults.
 */
package call.matchgame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MatchGameMember implements Serializable {
    private static final long serialVersionUID = 9004842896096796857L;

    private int mark;

    /**
     * These are public, non-final statics, so changing them changes the values that later
     * constructor calls use.
     */
    public static class MemberDefaults {
        public static int defaultSeat = 0;
        public static int defaultRound = 1;
    }

    private int mUserId;// ID
    private int mUserSeat; // 座位号
    private int mIsCalling; // 叫号
    private boolean mIsDisliked = false; // 是否灭灯
    private int mLikeUser;
    private List<Integer> mLikeMeList = new ArrayList<>();
    private int mRoleId = 0;//角色身份

    private int mUIx; // 横坐标从0开始
    private int mUIy;
    private int mPickedSlot; // 最后被点亮的位置号，为-1时表示还没被点亮过
	

    public MatchGameMember(int userId) {
        // Delegates with MemberDefaults.defaultSeat as the seat, so new MatchGameMember(7) gets
        // seat 0 while that default is unchanged.
        this(userId, MemberDefaults.defaultSeat);
    }

    public MatchGameMember(int userId, int seat) {
        // The calling value is also filled from MemberDefaults.defaultSeat, so it starts at 0
        // unless that static is changed.
        this(userId, seat, MemberDefaults.defaultSeat);
    }

    public MatchGameMember(int userId, int userSeat, int isCalling) {
        mUserId = userId;
        mUserSeat = userSeat;
        mIsCalling = isCalling;

        mPickedSlot = -1;
    }


    public int getUserId() {
        return mUserId;
    }

    public int getSeat() {
        return mUserSeat;
    }

    public void setCalling(int calling) {
        mIsCalling = calling;
    }

    public int getCalling() {
        return mIsCalling;
    }

    public void setDisliked(boolean isDisliked) {
        mIsDisliked = isDisliked;
    }

    public boolean isDisliked() {
        return mIsDisliked;
    }

    public void setLikeUser(int userId) {
        mLikeUser = userId;
    }

    public int getLikeUser() {
        return mLikeUser;
    }

    /**
     * Returns the live list rather than a copy, so additions made through it skip the duplicate
     * check in addLikeMe.
     */
    public List<Integer> getLikeMeList() {
        return mLikeMeList;
    }

    public void addLikeMe(int userId) {
        // Keeps ids unique: adding 5 twice leaves a single entry.
        if (!mLikeMeList.contains(userId)) {
            mLikeMeList.add(userId);
        }
    }

    public void removeLikeMe(int userId) {
        // The Integer cast selects List.remove(Object); without it, removeLikeMe(3) would call
        // remove(int) and drop the element at index 3 instead of the id 3.
        mLikeMeList.remove((Integer)userId);
    }

    public void setRoleId(int roleId) {
        mRoleId = roleId;
    }

    public int getRoleId() {
        return mRoleId;
    }

    public int getUiX() {
        return mUIx;
    }

    /**
     * Returns this so position setters chain, e.g. member.setUiX(2).setUiY(0).setPickedSlot(-1).
     */
    public MatchGameMember setUiX(int mUIx) {
        this.mUIx = mUIx;
        return this;
    }

    public int getUiY() {
        return mUIy;
    }

    public MatchGameMember setUiY(int mUIy) {
        this.mUIy = mUIy;
        return this;
    }

    public int getPickedSlot() { return mPickedSlot; }

    public MatchGameMember setPickedSlot(int mPickedSlot) {
        this.mPickedSlot = mPickedSlot;
        return this;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
	

    @Override
    public String toString() {
        return "MatchGameMember{" +
                "mUserId=" + mUserId +
                ", mUserSeat=" + mUserSeat +
                ", mIsCalling=" + mIsCalling +
                ", mIsDisliked=" + mIsDisliked +
                ", mLikeUser=" + mLikeUser +
                ", mLikeMeList=" + mLikeMeList +
                ", mRoleId=" + mRoleId +
                ", mUIx=" + mUIx +
                ", mUIy=" + mUIy +
                '}';
    }
}
