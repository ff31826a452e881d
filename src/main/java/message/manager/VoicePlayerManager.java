/*
 * Singleton that plays queued voice messages one after another through AudioPlayer, switching
 * between speaker and earpiece on proximity sensor and headset events. Callers enqueue an item,
 * which stops playback, then call resumePlayback or resumeFromSensor. playItem downloads a missing
 * or empty file first, then runs PlayItemRunnable on the single thread, which registers the
 * proximity listener and starts the player. Player callbacks are forwarded as what codes to the
 * WeakHandler, whose handleMessage updates currentItem and remainingSeconds and notifies the
 * PlaybackListener and MessageProxy. The head of playQueue stays in place while it plays and is
 * removed only when it stops or fails, after which the next item starts.
 */
package message.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.util.LinkedList;
import java.util.Queue;

import api.request.MessageWebApi;
import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;
import common.audio.interrupt.AudioSessionManager;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.HeadsetListener;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.implement.EngineSpeakerSwitch;
import common.prefs.UserSettings;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;

/**
 * 语音消息播放管理
 *
 * 播放时存在播放队列、自动连续播放播放队列中的语音，
 * 一条语音停止或播放出错后，自动播放队列中的下一条，直到队列为空；
 * 播放语音时可以接近/离开接近传感器切换扬声器/听筒播放；
 * 有线耳机接入时，关闭扬声器；
 */
public class VoicePlayerManager implements SensorEventListener, HeadsetListener, PlayerCallback, MessageListener {
    /**实例*/
    private static VoicePlayerManager instance;
    /**消息处理Handler*/
    private WeakHandler handler;
    /**是否自动播放*/
    private boolean autoPlay = true;
    /**播放队列*/
    private final Queue<PlayItem> playQueue = new LinkedList<>();
    /**剩余时间*/
    private int remainingSeconds;
    /**播放中*/
    private boolean playing;
    /**播放暂停*/
    private boolean paused;
    /**当前进度*/
    private int currentProgress;
    /**播放状态监听器*/
    private PlaybackListener playbackListener;
    /**当前播放项*/
    private PlayItem currentItem;

    /**
     * -1 means no previous reading; PlayItemRunnable resets it before each play, so the first
     * proximity event only records a baseline.
     */
    private float lastSensorValue = -1;//接近传感器信号值
    private AudioPlayer audioPlayer;//语音播放器对象
    private SensorManager manager;//管理传感器对象


    /**该方法用来实例化处理程序*/
    private VoicePlayerManager() {
        // Player callbacks below post to this handler, so queue and state changes all happen
        // inside handleMessage.
        handler = new WeakHandler(this);
        // The player reports to this instance through PlayerCallback.
        audioPlayer = new AudioPlayer(AppUtils.getContext(), this, null);
        //开关（扬声器 或 听筒）
        audioPlayer.setSpeakerSwitch(new EngineSpeakerSwitch());
        //管理传感器对象
        manager = (SensorManager) AppUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The listener is told before currentItem changes; the item from onStart then becomes
            // current, and its full duration seeds the countdown before MessageProxy receives
            // currentProgress and the item.
            case 0://开始播放
                if (playbackListener != null) {
                    playbackListener.onPlayStart();
                }
                currentItem = (PlayItem) msg.obj;
                if (currentItem != null) {
                    remainingSeconds = currentItem.duration;
                }
                MessageProxy.sendMessage(40070011, currentProgress, currentItem);
                break;
            case 1://播放进度
                // arg1 is treated as milliseconds and duration as seconds, e.g. duration 12 and
                // progress 4500 leave 12 - 4 = 8 seconds.
                int progressTime = msg.arg1;
                if (currentItem != null) {
                    remainingSeconds = currentItem.getDuration() - progressTime / 1000;
                }
                break;
            // Stop and error drop the finished head and start the next queued item, then fall
            // through to case 3, which clears currentItem and the countdown and posts MessageProxy
            // with a null item.
            case 2://停止
            case 4://出错
                if (playbackListener != null) {
                    playbackListener.onPlayEnd();
                }
                playQueue.poll();//移除该Item
                playItem(playQueue.peek());//循环继续
            case 3:
                // playing drops to false only once the queue is empty.
                if (playQueue.isEmpty()) {
                    playing = false;
                }
                currentItem = null;
                remainingSeconds = -1;
                MessageProxy.sendMessage(40070012, currentItem);//停止播放
                break;
            default:
                break;
        }
    }

    /**
     * Lets callers match an item by message id; getRemainingSeconds returns -1 for any item that
     * is not current.
     */
    public boolean isCurrentItem(long id) {
        return currentItem != null && currentItem.getId() == id;
    }


    public boolean isAudioPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    public int getRemainingSeconds(long id) {
        if (isCurrentItem(id)) {
            return remainingSeconds;
        } else {
            return -1;
        }
    }

    public static VoicePlayerManager getInstance() {
        if (instance == null) {
            instance = new VoicePlayerManager();
        }
        return instance;
    }


    // 插入有线耳机/拔出有线耳机
    @Override
    public void onHeadsetPlugged() {
        // A plugged headset turns the speaker off whatever the saved mode.
        audioPlayer.setSpeakerOn(false);//关闭扬声器
    }

    @Override
    public void onHeadsetUnplugged() {
        // On unplug the speaker route is restored only when the saved play mode is 0, the speaker
        // mode.
        AudioSessionManager.getInstance().setSpeakerRoute(UserSettings.getVoicePlayMode() == 0, false);
    }

    @Override
    public void onPreparing(Object item) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        // Only proximity events are handled, and values[0] is compared with the previous reading
        // rather than a fixed threshold.
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (audioPlayer == null && audioPlayer.isSpeakerOn()) return;//播放器关闭，扬声器打开 return
            AppLogger.d("its[0]:" + its[0]);

            //判断当前值与前一刻值大小
            if (lastSensorValue != -1) {
                if (its[0] < lastSensorValue) { //贴近手机
                    if (audioPlayer.isPlaying()) { //播放语音
                        audioPlayer.setSpeakerOn(false);
                        UserSettings.setVoicePlayMode(3);//听筒
                        MessageProxy.sendMessage(40070025, 1);
                    }
                } else if (its[0] > lastSensorValue) { //离开手机
                    if (audioPlayer.isPlaying()) {//播放语音
                        // Without braces only the unregister belongs to the else; saving mode 0
                        // and the MessageProxy post run whether or not audio is playing.
                        AudioSessionManager.getInstance().setSpeakerRoute(true, false);
                    } else
                        manager.unregisterListener(this);//取消注册app传感器事件监听器
                    UserSettings.setVoicePlayMode(0); //扬声器
                    MessageProxy.sendMessage(40070025, 0);
                }
            }
            // Stored after the comparison, so the next event compares against this reading.
            lastSensorValue = its[0];
        }
    }

    @Override
    public void onStart(Object item) {
        // The headset listener is attached for the span of one play and detached again on stop or
        // error.
        audioPlayer.setHeadsetListener(this);//设置耳机监听器
        PlayItem playItem = (PlayItem) item;
        handler.obtainMessage(0, playItem).sendToTarget();
    }

    @Override
    public void onReady(Object item) {

    }

    @Override
    public void onStop(Object item) {
        audioPlayer.setHeadsetListener(null);
        // Queue advance happens in handleMessage via code 2; the sensor listener is removed only
        // in speaker mode and stays registered in earpiece mode.
        handler.sendEmptyMessage(2);
        if (UserSettings.getVoicePlayMode() == 0) {
            manager.unregisterListener(this);
        }
    }

    @Override
    public void onPause(Object item) {

    }

    @Override
    public void onResume(Object item) {

    }

    @Override
    public void onError(Object item, int code, int microTime) {
        audioPlayer.setHeadsetListener(null);
        // Same as onStop, with code 4 so handleMessage treats it as an error.
        handler.sendEmptyMessage(4);
        if (UserSettings.getVoicePlayMode() == 0) {
            manager.unregisterListener(this);
        }
    }

    @Override
    public void onProgress(Object item, int progress, int percent) {
        // The progress value travels as arg1 for the countdown in case 1.
        handler.obtainMessage(1, progress, 0).sendToTarget();
    }

    @Override
    public void onBufferingUpdate(Object item, int percent) {

    }

    public void resumePlayback() {
        // playing is set before playItem because playItem returns early when it is false; a
        // running play is stopped, then the queue head, not removed, plays.
        playing = true;
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
        }
        playItem(playQueue.peek());//播放队列中的第一项
    }

    public void resumeFromSensor() {
        // Same steps as resumePlayback.
        playing = true;
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
        }
        playItem(playQueue.peek());
    }

    public void stopPlayback() {
        // Resets flags and sets currentProgress to -1, then stops the player and unregisters the
        // sensor; the queue contents are left untouched.
        resetState();

        audioPlayer.stop();
        manager.unregisterListener(this);
    }

    public void resetState() {
        playing = false;
        autoPlay = true;
        currentProgress = -1;
    }

    public void enqueue(PlayItem item, int progress, boolean autoPlay) {
        // Because stopPlayback clears playing, nothing plays after enqueue until resumePlayback or
        // resumeFromSensor is called.
        stopPlayback();
        currentProgress = progress;
        playQueue.add(item);//加入播放队列
        this.paused = autoPlay;
    }

    /**播放项目*/
    private void playItem(PlayItem playItem) {
        // A null item from an empty queue and a stopped manager both end the play chain here.
        if (playItem == null) return;

        if (!playing) return;
        //音频文件路径---->数据流 进行前下载
        if (!StorageUtil.isExists(playItem.filePath) || StorageUtil.isEmptyFile(playItem.filePath)) {
            MessageWebApi.downloadAttachAsync(playItem, new PlayItemCallback() {
                @Override
                public void onComplete(boolean result, PlayItem item) {
                    if (!result) {
                        AppUtils.showToast(R.string.message_attach_download_failed);
                    }
                    playQueue.peek();
                    Dispatcher.runOnSingleThread(new PlayItemRunnable(item));
                }
            });
        } else {
            playQueue.peek();
            // autoPlay is false while more than one item is queued, e.g. three queued items give
            // false and a single item gives true.
            if (playQueue.size() > 1) {
                autoPlay = false;
            } else {
                autoPlay = true;
            }
            Dispatcher.runOnSingleThread(new PlayItemRunnable(playItem));
        }
    }

    /**扬声器打开*/
    public void setSpeakerOn(boolean speaker) {
        audioPlayer.setSpeakerOn(speaker);
    }

    /** 自动播放语音 */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**设置播放监听器*/
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void releasePlayer(){
       if (audioPlayer!=null){
           audioPlayer.release();
       }
    }

    public interface PlaybackListener {
        void onPlayStart();

        void onPlayEnd();
    }

    public interface PlayItemCallback {
        void onComplete(boolean result, PlayItem item);
    }
    /**播放对象*/
    public static class PlayItem {
        /**ID*/
        private long id;
        /**路径*/
        private String filePath;
        /**地址*/
        private String fileUrl;
        /**文件名*/
        private String fileName;
        /**时长*/
        private int duration;

        public PlayItem() {
        }

        /**
         * Both constructors copy the same five fields, one from VoiceAttachmentData and one from
         * VoiceExtraData.
         */
        public PlayItem(long id, VoiceAttachmentData data) {
            this.id = id;
            filePath = data.getLocalPath();
            fileUrl = data.getWebPath();
            fileName = data.getFileName();
            duration = data.getDuration();
        }

        public PlayItem(long id, VoiceExtraData data) {
            this.id = id;
            filePath = data.getLocalPath();
            fileUrl = data.getWebPath();
            fileName = data.getFileName();
            duration = data.getDuration();
        }

        public long getId() {
            return id;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public int getDuration() {
            return duration;
        }
    }
    /**实现语音播放*/
    class PlayItemRunnable implements Runnable {
        private PlayItem mPlayItem;

        PlayItemRunnable(PlayItem item) {
            mPlayItem = item;
        }

        @Override
        public void run() {
            //注册接近传感器
            //返回给定感应器的默认实现。 如果没有默认传感器，则返回null
            lastSensorValue = -1;
            // Registers the static singleton as sensor listener; since the constructor is private
            // and only getInstance creates it, that is the same object that owns this runnable.
            manager.registerListener(instance, manager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
            audioPlayer.play(mPlayItem.filePath, 0, mPlayItem);
			// The cue and the speaker flag both follow the saved mode, where 0 means speaker.
			AudioSessionManager.getInstance().playCue(UserSettings.getVoicePlayMode() == 0 ? "speakerOn" : "speakerOff", 5);
            audioPlayer.setSpeakerOn(UserSettings.getVoicePlayMode() == 0);
        }
    }
}
