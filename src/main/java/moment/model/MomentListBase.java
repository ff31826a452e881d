/*
 * Serializable page of moments for one user, with a curDT string, a finished flag and a server
 * total; the list object is final and is only refilled.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomentListBase implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mUserId;
    private final List<MomentInfo> mMoments;
    private String mCurDT;
    private boolean mIsFinish;
    /**
     * The total number of entries on the server, which can exceed the loaded ones.
     */
    private int mCount;

    public MomentListBase() {
        this.mMoments = new ArrayList<>();
        // Starts with curDT "0" and finished true.
        this.mCurDT = "0";
        this.mIsFinish = true;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<MomentInfo> getMoments() {
        return mMoments;
    }

    public void addMoments(List<MomentInfo> moments) {
        // A null list is ignored; items are appended with no duplicate check.
        if (moments != null) {
            mMoments.addAll(moments);
        }
    }

    public String getCurDT() {
        return mCurDT;
    }

    public void setCurDT(String curDT) {
        this.mCurDT = curDT;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public void setFinish(boolean isFinish) {
        mIsFinish = isFinish;
    }

    public void copyFrom(MomentListBase other) {
        // Replaces all fields and the list contents from other; the MomentInfo elements are then
        // shared between both lists.
        this.mIsFinish = other.isFinish();
        this.mUserId = other.getUserId();
        this.mCurDT = other.getCurDT();
        this.mCount = other.getCount();
        this.mMoments.clear();
        this.mMoments.addAll(other.getMoments());
    }
}
