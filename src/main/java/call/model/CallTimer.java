package call.model;

import cn.velmeria.lmkit.utils.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */

public class CallTimer {

    /**
     * The listener runs on the Timer's background thread, not the UI thread.
     */
    private TimerListener listener;

    private int elapsedTicks = 0;
    private long startTime = 0;
    /** 间隔时间 */
    private int intervalMillis = 100;

    private Timer timer;

    /**
     * 构造方法
     */
    public CallTimer() {

    }

    public CallTimer(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * 设置计时器监听事件
     * 
     * @param listener
     *            计时器监听事件
     */
    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    /**
     * 开始计时
     */
    public void start() {
        // Ticks come from wall-clock time since start, not from counting callbacks, so a delayed
        // run still reports the true elapsed count.
        startTime = System.currentTimeMillis();

        // Calling start twice without stop leaves the first Timer running with no reference left
        // to cancel it.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (listener != null) {
                    // With the default 100 ms interval, 2,500 ms elapsed gives 25 ticks, and ticks
                    // times the interval / 1000 gives 2 seconds for formatting.
                    elapsedTicks =(int)((System.currentTimeMillis() - startTime) / intervalMillis);
                    listener.onTick(DateUtil.formatElapsedTime((int) ((long) elapsedTicks * intervalMillis / 1000)), elapsedTicks);
                }
            }
        }, 0, intervalMillis);
    }

    /**
     * 停止计时
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears counters only; it does not stop a running timer.
        elapsedTicks = 0;
        startTime = 0;
    }

    /**
     * 计时器监听事件
     */
    public interface TimerListener {

        /**
         * 当前时间
         * 
         * @param time
         *            格式化后时间
         * @param ticks
         *            时间指标
         */
        void onTick(String time, int ticks);
    }
}
