/*
 * Holds the room's single audio-recording session as a lazily created singleton and steps it
 * through integer states: 0 after reset, 1 once prepared, 2 recording, 3 paused, and 4 only
 * through setBusy. Each transition checks the current state, so a call made in the wrong state
 * does nothing. Two java.util.Timer threads do the timing: a countdown that starts recording after
 * four ticks, and an elapsed timer that counts up to the duration. Both report progress only by
 * sending message codes through MessageProxy. Stopping is only requested of the native recorder;
 * the state is cleared later by reset from the end callback.
 */
package chatroom.record.manager;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomVoiceLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.config2.ConfigKey;
import common.util.StoragePaths;

import api.cpp.request.ChatRoomRequest;

import java.util.Timer;
import java.util.TimerTask;

public class RoomRecordManager {

    private static RoomRecordManager instance;

    private String filePath;
    private int requestType;
    private int state = 0;
    private int elapsedSeconds;
    private int duration;
    private int countdown;
    private boolean paused;
    private boolean deducted = false;
    private boolean restricted = false;
    private Timer elapsedTimer;
    private Timer countdownTimer;

    /**
     * Every caller shares this one instance, so the session survives the recorder panel closing
     * and reopening.
     */
    public static RoomRecordManager getInstance() {
        if (instance == null) {
            synchronized (RoomRecordManager.class) {
                if (instance == null) {
                    instance = new RoomRecordManager();
                }
            }
        }
        return instance;
    }

    public void setDeducted(boolean deducted) {
        this.deducted = deducted;
    }

    public int getState() {
        return state;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public int getDuration() {
        return duration;
    }

    public int getCountdown() {
        return countdown;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 倒数计时
     */
    private synchronized void startCountdown() {
        stopCountdown();
        // Starts at 4 with no initial delay and a one-second period. Ticks at 0, 1, 2 and 3 s
        // count down to 3, 2, 1 and 0, each sending 40120104. The tick at 4 s cancels the timer
        // and starts recording, the same steps onPlayAudioEnd takes.
        countdown = 4;
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (countdown > 0) {
                    countdown --;
                    MessageProxy.sendEmptyMessage(40120104);
                } else {
                    stopCountdown();
                    RoomVoiceLoader.setLoaded(false);
                    RoomRecordManager.getInstance().startRecording(0, 2);
                    MessageProxy.sendEmptyMessage(40120102);
                    MessageProxy.sendEmptyMessage(40120311);
                }
            }
        }, 0, 1000);
    }

    private synchronized void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private synchronized void startElapsedTimer() {
        stopElapsedTimer();
        elapsedTimer = new Timer();
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Paused ticks count nothing. The first tick comes one second after start, and
                // counting stops at duration: with the default 1800, the 1801st counting tick asks
                // ChatRoomHelper to stop the recording and cancels the timer.
                if (state == 3) {
                    // 暂停时不计时
                    return;
                }

                if (elapsedSeconds < duration) {
                    elapsedSeconds++;
                    MessageProxy.sendEmptyMessage(40120103);
                } else {
                    ChatRoomHelper.stopRecordScreen(true);
                    stopElapsedTimer();
                }
            }
        }, 1000, 1000);
    }

    private synchronized void stopElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    /**
     * The request type is stored even when the state is not 0. Only state 0 moves to 1, and only
     * type 2 starts the countdown, so other types stay in state 1 until startRecording is called.
     */
    public synchronized void prepare(int requestType) {
        this.requestType = requestType;
        if (state == 0) {
            state = 1;
            switch (requestType) {
                case 2:
                    startCountdown();
                    break;
            }
        }
    }

    /**
     * Acts only from state 1. Type 2 ignores the duration argument, takes its limit from config
     * (1800 s by default) and starts the native recorder on a new file named by the current time
     * in milliseconds. Other types use the given duration. Elapsed time restarts at 0 either way.
     */
    public synchronized void startRecording(int duration, int requestType) {
        if (state == 1) {
            state = 2;

            if (requestType == 2) {
                this.duration = ConfigKey.getInt(ConfigKey.ROOM_RECORD_DURATION, 1800);
                filePath = StoragePaths.getRecordScreenFile(System.currentTimeMillis() + ".mp3");
                ChatRoomRequest.startAudioRecord(filePath, this.duration);
            } else {
                this.duration = duration;
            }

            elapsedSeconds = 0;
            startElapsedTimer();
        }
    }

    /**
     * Pause and resume stop or restart the elapsed timer without touching elapsedSeconds, so
     * counting continues where it left off. Only type 2 reaches the native recorder.
     */
    public synchronized void pauseRecording(int requestType) {
        if (state == 2) {
            state = 3;
            switch (requestType) {
                case 2:
                    ChatRoomRequest.pauseAudioRecord();
                    break;
            }

            stopElapsedTimer();
            MessageProxy.sendEmptyMessage(40120112);
        }
    }

    public synchronized void resumeRecording(int requestType) {
        if (state == 3) {
            state = 2;
            switch (requestType) {
                case 2:
                    ChatRoomRequest.resumeAudioRecord();
                    break;
            }

            startElapsedTimer();
            MessageProxy.sendEmptyMessage(40120113);
        }
    }

    /**
     * Only asks the native recorder to stop. The state stays as it is until the end callback calls
     * reset.
     */
    public synchronized void stopRecording() {
        if (state != 0) {
            ChatRoomRequest.stopAudioRecord();
        }
    }

    public synchronized void setBusy() {
        state = 4;
    }

    /**
     * Clears counters and timers but not filePath, so a finished file can still be read or deleted
     * after reset; clearFilePath is separate.
     */
    public synchronized void reset() {
        state = 0;
        requestType = 0;
        stopCountdown();
        stopElapsedTimer();
        elapsedSeconds = 0;
        duration = 0;
        countdown = 0;
        paused = false;
    }

    public void clearFilePath() {
        filePath = null;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * Only limit types 1, 3 and 4 have a hint; any other type returns without a toast.
     */
    public void showLimitToast(int limitType) {
        String hint;
        switch (limitType) {
            case 1:
                hint = AppUtils.getContext().getString(R.string.room_limit_password);
                break;
            case 4:
                hint = AppUtils.getContext().getString(R.string.room_limit_invite);
                break;
            case 3:
                hint = AppUtils.getContext().getString(R.string.room_limit_friend);
                break;
            default:
                return;
        }

        AppUtils.showToast(String.format("%1$s不能使用录制功能", hint));
    }

}
