/*
 * Mutable record of a user's step progress: user id, current step, a start time and a remaining
 * duration, the last two as longs. toString prints them under the labels mUserId, mStep, mStartDT
 * and leftDuration.
 */
package task.data;

public class RookieInfo {

    private int userId;
    private int step;
    private long startTime;
    /**
     * Stored as given, with no unit conversion or clamping here, so negative values pass through.
     */
    private long leftDuration;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLeftDuration() {
        return leftDuration;
    }

    public void setLeftDuration(long leftDuration) {
        this.leftDuration = leftDuration;
    }

    @Override
    public String toString() {
        return "RookieInfo{" +
                "mUserId=" + userId +
                ", mStep=" + step +
                ", mStartDT=" + startTime +
                ", leftDuration=" + leftDuration +
                '}';
    }
}
