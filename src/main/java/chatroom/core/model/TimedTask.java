/*
 * Holds what one scheduled task needs: the GiftMessageBulletin that owns it, start and end times,
 * an interval and a Runnable action. It only stores these values; nothing in the class runs the
 * action or checks that the end follows the start.
 */
package chatroom.core.model;

/**
 * 用于添加到定时任务中的对象
 */
public class TimedTask {

    /** 节点的归属者 */
    private GiftMessageBulletin owner;
    /** <p>执行任务的开始时间
     * <p>*/
    private long startTime;
    /** <p>执行任务的结束时间
     * <p>*/
    private long endTime;
    /** 间隔时间 */
    private long interval;
    /** 任务内容 */
    private Runnable action;

    public GiftMessageBulletin getOwner() {
        return owner;
    }

    public void setOwner(GiftMessageBulletin owner) {
        this.owner = owner;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public Runnable getAction() {
        return action;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
