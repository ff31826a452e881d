/*
 * Describes one entry in the sign-in reward schedule: the sign-in day at which it is granted, the
 * prize id, its kind, its quantity, a loop flag and an update date string. Each setter returns
 * this, so a caller can fill in an entry with one chained expression.
 */
package cn.velmeria.signin.model;

public class SignInRewardInfo {


    /**
     * 签到天数
     */
    private int mSignInNum;
    /**
     * 奖品id
     */
    private int mRewardId;

    /**
     * 奖品类型：枚举
     * 1: 徽章
     * 2: 礼物
     * 3: 气泡
     */
    private int mType;

    /**
     * These are the values allowed for mType, matching the list documented on that field; setType
     * does not check its argument against them.
     */
    public static final int TYPE_MEDAL = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_BUBBLE = 3;
    /**
     * 奖品数量
     */
    private int mRewardCount;
    /**
     * 是否循环
     */
    private int mIsLoop;
    /**
     * 更新日期
     */
    private String mUpdateDate;

    public int getRewardId() {
        return mRewardId;
    }

    public SignInRewardInfo setRewardId(int rewardId) {
        this.mRewardId = rewardId;
        return this;
    }

    public int getType() {
        return mType;
    }

    public SignInRewardInfo setType(int type) {
        this.mType = type;
        return this;
    }

    public int getRewardCount() {
        return mRewardCount;
    }

    public SignInRewardInfo setRewardCount(int rewardCount) {
        this.mRewardCount = rewardCount;
        return this;
    }

    public int getSignInNum() {
        return mSignInNum;
    }

    public SignInRewardInfo setSignInNum(int signInNum) {
        this.mSignInNum = signInNum;
        return this;
    }

    /**
     * The loop flag is an int, not a boolean, and comes back exactly as it was stored.
     */
    public int getIsLoop() {
        return mIsLoop;
    }

    public SignInRewardInfo setIsLoop(int isLoop) {
        this.mIsLoop = isLoop;
        return this;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public SignInRewardInfo setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
        return this;
    }

    @Override
    public String toString() {
        // Fields print in declaration order; only the date string is quoted.
        return "SignInRewardInfo{" +
                "mSignInNum=" + mSignInNum +
                ", mRewardId=" + mRewardId +
                ", mType=" + mType +
                ", mRewardCount=" + mRewardCount +
                ", mIsLoop=" + mIsLoop +
                ", mUpdateDate='" + mUpdateDate + '\'' +
                '}';
    }
}
