/*
 * Holds the state of the approach progress bar: a reason, current and total progress and step, an
 * animation duration, and two click flags.
 */
package chatroom.accompanyroom.model;

/**
 * reason, curStep and totalStep are set only through the six-argument constructor. Progress,
 * duration and both flags can also be changed later.
 */
public class AccompanyApproachModel {
    private int reason; //接近理由
    private int curProgress; //当前进度条
    private int curStep; //当前步长的位置
    private int totalProgress; //总进度
    private int totalStep; //总步长
    private int duration; //当前进度条动画时长

    //是否能点击接近
    private boolean canClickApproach;
    //当前是否点击了接近
    private boolean clickApproach;

    /**
     * Leaves every number at 0 and both flags false. Since reason and the steps have no setters,
     * they stay 0 on this path.
     */
    public AccompanyApproachModel() {
    }

    /**
     * The two click flags are not parameters here and start as false.
     */
    public AccompanyApproachModel(int reason, int curProgress, int curStep,
                                  int totalProgress, int totalStep, int duration) {
        this.reason = reason;
        this.curProgress = curProgress;
        this.curStep = curStep;
        this.totalProgress = totalProgress;
        this.totalStep = totalStep;
        this.duration = duration;
    }

    public int getReason() {
        return reason;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public boolean canClickApproach() {
        return canClickApproach;
    }

    public void setCanClickApproach(boolean canClickApproach) {
        this.canClickApproach = canClickApproach;
    }

    public boolean isClickApproach() {
        return clickApproach;
    }

    public void setClickApproach(boolean clickApproach) {
        this.clickApproach = clickApproach;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The text labels are "m"-prefixed names such as mIsCanClickApproach rather than the field
     * names.
     */
    @Override
    public String toString() {
        return "AccompanyApproachModel{" +
                "mReason=" + reason +
                ", mCurProgress=" + curProgress +
                ", mCurStep=" + curStep +
                ", mTotalProgress=" + totalProgress +
                ", mTotalStep=" + totalStep +
                ", mDuration=" + duration +
                ", mIsCanClickApproach=" + canClickApproach +
                ", mIsClickApproach=" + clickApproach +
                '}';
    }
}
