/*
 * Holds a member's speaking state: how long speech is forbidden, the most recent forbid length,
 * time spent speaking and the start time as a long. MemberInfo keeps one instance and its copy
 * constructor hands on the same instance, so both members then see the same changes.
 */
package chatroom.core.model;

/**
 * <p>说话状态
 * <p>
 */
public class SpeakState {

    /**
     * <p>发言被禁的时间
     * <p>
     */
    private int forbidDuration;
    /**
     * <p>最近被禁时间
     * <p>
     */
    private int lastForbidDuration = -1;
    /**
     * 说话时长
     */
    private int timeSpent;
    /**
     * <p>开始说话的时间
     * <p>
     */
    private long startSpeakDate;

    public int getForbidDuration() {
        return forbidDuration;
    }

    public void setForbidDuration(int forbidDuration) {
        this.forbidDuration = forbidDuration;
    }

    /**
     * Returns -1 until setLastForbidDuration runs, since that field starts at -1 while the others
     * start at 0.
     */
    public int getLastForbidDuration() {
        return lastForbidDuration;
    }

    public void setLastForbidDuration(int lastForbidDuration) {
        this.lastForbidDuration = lastForbidDuration;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public long getStartSpeakDate() {
        return startSpeakDate;
    }

    public void setStartSpeakDate(long startSpeakDate) {
        this.startSpeakDate = startSpeakDate;
    }

    @Override
    public String toString() {
        return "SpeakState{" +
                "mForbidDuration=" + forbidDuration +
                ", mLastForbidDuration=" + lastForbidDuration +
                ", mTimeSpent=" + timeSpent +
                ", mStartSpeakDate=" + startSpeakDate +
                '}';
    }
}
