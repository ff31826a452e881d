/*
 * Counts playback seconds with a java.util.Timer that ticks every 1000 ms and reports the running
 * count to a ProgressListener. pause cancels the timer and records how far into the current second
 * it was, resume restarts it with the first tick shortened by that amount, and reset clears all
 * counters. resume starts a timer only when mRunning is set and no timer exists.
 */
package chatroom.music.model;

import chatroom.core.manager.ChatRoomManager;

import java.util.Timer;
import java.util.TimerTask;

public class MusicProgressTimer {
    public interface ProgressListener {
        public void onProgress(int second);
    }

    private Timer mTimer;
    private boolean mRunning;

    /**
     * Wall-clock time of the most recent tick, from System.currentTimeMillis; 0 after reset.
     */
    private long mLastUpdateElapsedRealtime;
    private long mPauseOffsetMillis;
    private int mElapsedSecond;

    private ProgressListener mListener;

    public void pause() {
        if (mRunning) {
            cancelTimer();
            mPauseOffsetMillis = System.currentTimeMillis() - mLastUpdateElapsedRealtime;
            ChatRoomManager.logRoom("mPauseOffsetMillis:"+mPauseOffsetMillis);
        }
    }

    public void resume() {
        if (mRunning && mTimer == null) {
            startTimer();
        }
    }

    public void reset() {
        cancelTimer();
        mElapsedSecond = 0;
        mLastUpdateElapsedRealtime = 0;
        mPauseOffsetMillis = 0;
        mRunning = false;
    }

    private void startTimer() {
        mTimer = new Timer();
        final long delay;
        //首次延迟扣除暂停前已过去的时长，最小为0
        ChatRoomManager.logRoom("1000 - mPauseOffsetMillis:"+(1000 - mPauseOffsetMillis));
        // Example: a pause 300 ms after a tick gives an offset of 300 and a first delay of 700; an
        // offset above 1000 makes the value negative, so the delay becomes 0.
        if ((1000 - mPauseOffsetMillis) < 0) {
            delay = 0;
        } else {
            delay = 1000 - mPauseOffsetMillis;
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the listener is called away from the caller's
                // thread.
                mElapsedSecond++;
                mLastUpdateElapsedRealtime = System.currentTimeMillis();
                if (mListener != null) {
                    mListener.onProgress(mElapsedSecond);
                }
            }
        }, delay, 1000);
        // Reports the current count right away on the calling thread, before the first tick.
        if (mListener != null) {
            mListener.onProgress(mElapsedSecond);
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
