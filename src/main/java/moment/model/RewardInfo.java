/*
 * Serializable record of one reward on a moment: the giving user, a product id, the moment id, a
 * user name and a commit time.
 */
package moment.model;

import java.io.Serializable;

public class RewardInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mUserId;
    private int mProductId;
    private String mMomentId;
    private String mUserName;
    private long mCommitDT;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int mProductId) {
        this.mProductId = mProductId;
    }

    public String getMomentId() {
        return mMomentId;
    }

    public void setMomentId(String mMomentId) {
        this.mMomentId = mMomentId;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public long getCommitTime() {
        return mCommitDT;
    }

    public void setCommitTime(long commitDT) {
        this.mCommitDT = commitDT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RewardInfo) {
            RewardInfo rewardInfo = (RewardInfo) obj;
            // Equal only when user id, product id and a non-null moment id all match; name and
            // time are ignored. A null moment id on this side makes even the same object unequal
            // to itself.
            return (mUserId == rewardInfo.getUserId())
                    && mMomentId != null && mMomentId.equals(rewardInfo.getMomentId())
                    && (mProductId == rewardInfo.getProductId());
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints every field in a brace-wrapped key:value form.
        return "RewardInfo:{" +
                "mUserId:" + mUserId +
                ", mUserName:" + mUserName +
                ", mProductId:" + mProductId +
                ", mMomentId:" + mMomentId +
                ", mCommitDT:" + mCommitDT +
                "}";
    }
}
