/*
 * Serializable reward data for a moment: a reward count, a state, a symbol string, a finished flag
 * and a final list of RewardInfo entries.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomentReward implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mRewardNum;
    private int mRewardState;
    private String mRewardSymbol;
    private final List<RewardInfo> mRewardList;
    private boolean mRewardFinish;

    public MomentReward() {
        // Defaults match MomentLikeInfo: symbol "0", finished true, an empty list and zero counts.
        mRewardSymbol = "0";
        mRewardFinish = true;
        mRewardList = new ArrayList<>();
    }

    public int getRewardNum() {
        return mRewardNum;
    }

    public void setRewardNum(int rewardNum) {
        mRewardNum = rewardNum;
    }

    public int getRewardState() {
        return mRewardState;
    }

    public void setRewardState(int rewardState) {
        mRewardState = rewardState;
    }

    public String getRewardSymbol() {
        return mRewardSymbol;
    }

    public void setRewardSymbol(String rewardSymbol) {
        mRewardSymbol = rewardSymbol;
    }

    public boolean isRewardFinish() {
        return mRewardFinish;
    }

    public void setRewardFinish(boolean rewardFinish) {
        mRewardFinish = rewardFinish;
    }

    public List<RewardInfo> getRewardList() {
        return mRewardList;
    }

    public void copyFrom(MomentReward reward) {
        // Copies every field and refills the existing list with reward's entries, which stay
        // shared between both objects; anyone holding getRewardList sees the change. Calling it
        // with this instance empties the list.
        this.mRewardNum = reward.getRewardNum();
        this.mRewardFinish = reward.isRewardFinish();
        this.mRewardState = reward.getRewardState();
        this.mRewardSymbol = reward.getRewardSymbol();
        this.mRewardList.clear();
        this.mRewardList.addAll(reward.getRewardList());
    }

    @Override
    public String toString() {
        // Prints the list through each entry's own toString, so every RewardInfo shows its user,
        // name, product, moment id and time.
        return "MomentReward: {" +
                "mRewardNum: " + mRewardNum +
                "," +
                "mRewardFinish: " + mRewardFinish +
                "," +
                "mRewardState: " + mRewardState +
                "," +
                "mRewardSymbol: " + mRewardSymbol +
                "," +
                "mRewardList: " + mRewardList +
                '}';
    }
}
