package cn.velmeria.common.support.transmgr;

public class Timeout {
    /**
     * 定时任务超时回调监听器
     */
    public interface TimeoutListener {

        /**
         * 当前任务已超时
         *
         * @param seqId
         *            超时任务seqId
         */
        void onTimeout(int seqId);
    }

    /**
     * Pool sequence number; it is handed back to the listener so the pool slot can be looked up
     * again.
     */
    final int id;

    final long time;

    /**
     * Absolute time in milliseconds, not a duration: the manager sets it to the start time plus
     * the TTL.
     */
    private long deadline;

    private TimeoutListener listener;

    /**
     * 实例化 Timeout
     *
     * @param id
     *            定时任务id(seqId)
     * @param timestampMs
     *            开始时间
     * @param listener
     *            回调监听器
     */
    public Timeout(int id, long timestampMs, TimeoutListener listener) {
        this.id = id;
        this.time = timestampMs;
        this.listener = listener;
    }

    /**
     * 获取定时任务id(seqId)
     *
     * @return seqId
     */
    public int getId() {
        return id;
    }


    /**
     * 获取定时任务开始时间
     *
     * @return 开始节点
     */
    public long getTime(){
        return time;
    }

    /**
     * 获取定时任务截止时间
     *
     * @return 截止时间
     */
    public long getDeadline() {
        return deadline;
    }

    /**
     * 设置截止时间
     *
     * @param timeoutMs
     *            截止时间
     */
    public void setDeadline(long timeoutMs) {
        deadline = timeoutMs;
    }

    /**
     * 获取回调监听器
     *
     * @return callback
     */
    public TimeoutListener getCallback(){
        return listener;
    }
}
