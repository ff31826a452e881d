package cn.velmeria.lmkit.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Time out helper.
 */
public class TimeoutHelper<T> {

    /**
     * Timeout callback
     */
    public interface OnTimeoutCallback<T> {
        void onTimeout(TimeoutHelper<T> self, T taskId);
    }

    private OnTimeoutCallback<T> callback;
    /**
     * Holds one pending TimerTask per taskId. Every read and write locks on this map, and an entry
     * being present is what "still pending" means.
     */
    private Map<T, TimerTask> timeroutMap = new HashMap<>();

    /**
     * A single static Timer thread is shared by all helpers, so a slow onTimeout delays every
     * other helper's timeouts.
     */
    private static Timer timer = new Timer();

    private int id;

    /**
     * Set helper callback
     * @param callback 回调对象
     */
    public void setCallback(OnTimeoutCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Cancel timeout task
     *
     * @param taskId 任务id
     * @return true if a pending task was cancelled
     */
    public boolean cancel(T taskId) {
        boolean ret = false;
        // Removing the entry under the lock means that if the timer fires at the same moment,
        // either cancel returns true or run finds nothing and skips the callback, never both.
        synchronized (timeroutMap) {
            TimerTask timerTask = timeroutMap.remove(taskId);
            if (timerTask != null) {
                timerTask.cancel();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * determine whether the queue is already requesting
     *
     * @param taskId 任务ID
     * @return true or flase
     */
    public boolean isRequest(T taskId) {
        synchronized (timeroutMap) {
            return timeroutMap.containsKey(taskId);
        }
    }

    /**
     * A repeat request for an id that is already pending is ignored and does not restart its
     * timeout. timeout is in milliseconds, and Timer.schedule throws if it is negative.
     */
    public void request(T taskId, int timeout) {
        synchronized (timeroutMap) {
            if (timeroutMap.containsKey(taskId)) {
                return;
            }

            TimeoutTask newTask = new TimeoutTask(taskId);
            timeroutMap.put(taskId, newTask);
            timer.schedule(newTask, timeout);
        }
    }

    private class TimeoutTask extends TimerTask {

        T taskId;

        public TimeoutTask(T taskId) {
            this.taskId = taskId;
        }

        @Override
        public void run() {
            TimerTask task;
            // Removing under the lock decides the race with cancel: only the one that gets the
            // entry acts on it.
            synchronized (timeroutMap) {
                task = timeroutMap.remove(taskId);
            }
            // Already removed.
            if (task == null) return;

            // The callback runs on the Timer thread, not the UI thread, and runs outside the lock,
            // so it may call request or cancel again.
            if (callback != null) {
                callback.onTimeout(TimeoutHelper.this, taskId);
            }
        }

    }

    /**
     * get id.
     *
     * @return The id.
     */
    public int getId() {
        return id;
    }

    /**
     * set id.
     *
     * @param id
     *            The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }
}
