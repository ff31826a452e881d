/*
 * Holds one snapshot of a user's sign-in state in plain mutable fields: today's and tomorrow's
 * reward amount with their hint text, the total sign-in days, the make-up sign-ins still
 * available, the last sign-in time and a maximum sign-in count. Nothing here checks or derives
 * values. Each getter returns exactly what its setter stored, and toString prints every field for
 * logging.
 */
package cn.velmeria.signin.model;

/**
 * Until a setter runs, the int fields are zero and both hint strings are null, so code that reads
 * the hints must handle null.
 */
public class SignInInfo {
    /**
     *  今日可领取的签到积分
     */
    private int mRewardCount;
    /**
     *  奖励积分提示
     */
    private String mRewardHint;
    /**
     *  累计签到天数
     */
    private int mAttendDays;
    /**
     * 可补签次数
     */
    private int mReplenishSignCount;
    /**
     * 最后签到时间
     */
    private int mLastSignDT;
    /**
     * 最大签到次数
     */
    private int mMaxSignCount;
    /**
     *  明日可领取的签到积分
     */
    private int mRewardCountTomorrow;
    /**
     *  明日奖励积分提示
     */
    private String mRewardHintTomorrow;


    public int getRewardCount() {
        return mRewardCount;
    }

    /**
     * These setters return void, so unlike the reward model they cannot be chained.
     */
    public void setRewardCount(int rewardCount) {
        this.mRewardCount = rewardCount;
    }

    public String getRewardHint() {
        return mRewardHint;
    }

    public void setRewardHint(String rewardHint) {
        this.mRewardHint = rewardHint;
    }

    public int getAttendDays() {
        return mAttendDays;
    }

    public void setAttendDays(int attendDays) {
        this.mAttendDays = attendDays;
    }

    public int getReplenishSignCount() {
        return mReplenishSignCount;
    }

    public void setReplenishSignCount(int replenishSignCount) {
        this.mReplenishSignCount = replenishSignCount;
    }

    /**
     * The last sign-in time is kept as the plain int it was set to; nothing here converts it to a
     * date.
     */
    public int getLastSignDT() {
        return mLastSignDT;
    }

    public void setLastSignDT(int lastSignDT) {
        this.mLastSignDT = lastSignDT;
    }

    public int getMaxSignCount() {
        return mMaxSignCount;
    }

    public void setMaxSignCount(int maxSignCount) {
        this.mMaxSignCount = maxSignCount;
    }

    public int getRewardCountTomorrow() {
        return mRewardCountTomorrow;
    }

    public void setRewardCountTomorrow(int rewardCountTomorrow) {
        this.mRewardCountTomorrow = rewardCountTomorrow;
    }

    public String getRewardHintTomorrow() {
        return mRewardHintTomorrow;
    }

    public void setRewardHintTomorrow(String rewardHintTomorrow) {
        this.mRewardHintTomorrow = rewardHintTomorrow;
    }

    @Override
    public String toString() {
        // Today's hint is wrapped in single quotes but tomorrow's is printed bare, so a null hint
        // shows as 'null' for today and null for tomorrow.
        return "SignInInfo{" +
                "mRewardCount=" + mRewardCount +
                ", mRewardHint='" + mRewardHint + '\'' +
                ", mAttendDays=" + mAttendDays +
                ", mReplenishSignCount=" + mReplenishSignCount +
                ", mLastSignDT=" + mLastSignDT +
                ", mMaxSignCount=" + mMaxSignCount +
                ", mRewardCountTomorrow=" + mRewardCountTomorrow +
                ", mRewardHintTomorrow=" + mRewardHintTomorrow +
                '}';
    }
}
