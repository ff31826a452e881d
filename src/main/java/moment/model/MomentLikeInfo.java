/*
 * Serializable like data for a moment: a count, a state, a symbol string, a finished flag and the
 * list of liking users.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomentLikeInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mLikeNum;
    private int mState;
    private String mSymbol;
    private boolean mIsFinish;
    private final List<MomentUserInfo> mLikeList;

    public MomentLikeInfo() {
        // Defaults are symbol "0", finished true and an empty list; the like count starts at 0.
        mSymbol = "0";
        mIsFinish = true;
        mLikeList = new ArrayList<>();
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int likeNum) {
        mLikeNum = likeNum;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    public boolean isFinished() {
        return mIsFinish;
    }

    public void setFinished(boolean isFinish) {
        mIsFinish = isFinish;
    }

    public List<MomentUserInfo> getLikeList() {
        return mLikeList;
    }

    public void copyFrom(MomentLikeInfo info) {
        // Overwrites every field from info and refills the same list object, so anyone holding
        // getLikeList sees the new entries; the MomentUserInfo elements are shared, not cloned.
        // Passing this instance clears its own list before re-adding from it, which leaves the
        // list empty.
        this.mIsFinish = info.isFinished();
        this.mSymbol = info.getSymbol();
        this.mLikeNum = info.getLikeNum();
        this.mState = info.getState();
        this.mLikeList.clear();
        this.mLikeList.addAll(info.getLikeList());
    }

    @Override
    public String toString() {
        return "likeNUm= " + mLikeNum + " state= " + mState + " list  " + mLikeList + " finish " + mIsFinish + " symbol " + mSymbol;
    }
}
