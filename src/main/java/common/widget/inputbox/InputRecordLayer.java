/*
 * Implements press-and-hold voice recording. Pressing the mic icon or the simple-mode bar starts
 * AudioRecorder, moving reports whether the finger is outside the layer, and releasing stops it.
 * The touch handler only sets the allow flag. RecordCallback, which the recorder notifies, reads
 * that flag through a weak reference when recording ends and either hands the file to
 * onRecordComplete or deletes it. A release inside after at least minRecordSeconds allows sending,
 * a release outside cancels, and reaching maxRecordSeconds stops and allows automatically.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.record.AudioRecorder;
import common.widget.RippleView;

import group.chat.GroupChatManager;

import java.lang.ref.WeakReference;

import message.manager.MessageManager;
import message.manager.UploadListener;
import message.manager.VoiceUploadThread;

/**
 * 类名称:输入框录音部分的布局
 */
public class InputRecordLayer extends LinearLayout implements View.OnTouchListener {


    /**
     * Optional; without it recording starts with empty save and upload paths and no events are
     * reported.
     */
    private RecordListener recordListener;
    /**
     * Used to ignore any press that comes within 1000 ms of the previous accepted press.
     */
    private long lastClickTime;//上次点击录制时间

    private RippleView rippleView;
    private ImageView recordIcon;

    private long recordStartTime;
    private ViewGroup simpleLayout;//简易模式下的布局
    /**
     * Reset to false on every accepted press; it becomes true only on a valid release or when the
     * maximum length is reached, and RecordCallback reads it when the recording ends.
     */
    private boolean allow;//是否允许数据产出、一次录音能否正确释放

    public InputRecordLayer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_input_voice_record, this);

        rippleView = findViewById(R.id.input_record_wave);

        recordIcon = findViewById(R.id.input_record_icon);
        simpleLayout = findViewById(R.id.input_record_simple);


        recordIcon.setOnTouchListener(this);
        simpleLayout.setOnTouchListener(this);
    }

    /**
     * 设置录制监听
     */
    public void setOnRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 设置是否使用简易模式
     */
    public void setSimpleMode(boolean enabled) {
        if (enabled) {
            rippleView.setVisibility(View.GONE);
            recordIcon.setVisibility(View.GONE);
            simpleLayout.setVisibility(View.VISIBLE);
            // Simple mode also fixes the layer at 52 dp high; leaving simple mode does not restore
            // the earlier layout params.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 52)));
        } else {
            rippleView.setVisibility(View.VISIBLE);
            recordIcon.setVisibility(View.VISIBLE);
            simpleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        AppLogger.v("onTouch", "touch, x = " + v.getX() + ",y = " + v.getY() + ",action = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            long time = System.currentTimeMillis();
            // Debounce example: presses at 5000 ms and 5800 ms differ by 800 ms, so the second
            // returns false and starts nothing.
            if (time - lastClickTime < 1000) {
                return false;
            }
            lastClickTime = time;
            AppLogger.d("on ACTION_DOWN Record state =   "+RoomRecordManager.getInstance().getState());

            //正在录音无法录制下一条
            if (AudioRecorder.getInstance().isRecording()) {
                // A press while the recorder is busy only shows a toast; allow and the start time
                // keep their previous values.
                AppUtils.showToast(R.string.chat_room_recording_tips);
                return false;
            }
            // Cleared before starting, so a true left over from an earlier recording cannot let
            // this one be sent.
            allow = false;
            recordStartTime = System.currentTimeMillis();
            //开始录音
            startRecord();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates are checked against this layer's global visible rect, not
            // against the bounds of the touched child.
            if (recordListener != null && isTouchOutside((int) event.getRawX(), (int) event.getRawY())) {
                recordListener.onSlideOutside();
            } else if (recordListener != null) {
                recordListener.onSlideInside();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            //未滑出才可发送
            if (!isTouchOutside((int) event.getRawX(), (int) event.getRawY())) {
                //时间太短则不允许发送
                int second = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                // Whole seconds are truncated: a 1.9 s hold gives 1, which is below the 2-second
                // minimum, so allow stays false and the file is later deleted.
                if (second < minRecordSeconds) {
                    AppUtils.showToast(R.string.message_record_toast_time_short);
                } else {
                    allow = true;
                }
            } else {
                //滑出后松开则取消
                if (recordListener != null) {
                    recordListener.onCancelRecord();
                }
            }
            AppLogger.d(" ACTION_UP  stopRecord ");
            // Stop runs on every release or cancel; the recorder's end callback then checks allow
            // to decide whether to deliver or delete the file.
            stopRecord();
        }
        return true;
    }

    public boolean isAllow() {
        return allow;
    }

    private boolean isTouchOutside(int x, int y) {
        Rect rec = new Rect();
        // If the layer has no visible area, getGlobalVisibleRect returns false and the touch
        // counts as inside.
        return getGlobalVisibleRect(rec) && !rec.contains(x, y);
    }

    /**
     * Minimum whole seconds for a clip that can be sent; maxRecordSeconds is the elapsed second at
     * which RecordCallback stops recording by itself.
     */
    private static int minRecordSeconds = 2;
    private static int maxRecordSeconds = 61;

    private void startRecord() {
        rippleView.start();

        if (recordListener != null) {
            recordListener.onRecordPrepare();
        }
        //录音的文件名字以amr为收尾
        String recordFileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + ".amr";

        String recordSavePath = "";
        String uploadPath = "";

        //存储路径和上传路径由监听提供
        if (recordListener != null) {
            recordSavePath = recordListener.getRecordPath(recordFileName);
            uploadPath = recordListener.getUploadPath(recordFileName);
        }

        // A new RecordCallback is made for each recording and holds this layer only weakly, so the
        // recorder does not keep a detached layer alive.
        AudioRecorder.getInstance().startRecord(recordSavePath, new VoiceUploadThread(uploadPath, new RecordCallback(recordListener, this)));
    }

    public void setIsAllow(boolean isAllow) {
        allow = isAllow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    /**
     * Also called by RecordCallback on the main thread when the maximum length is reached.
     */
    public void stopRecord() {
        rippleView.stop();
        AudioRecorder.getInstance().stop();
        if (recordListener != null) {
            recordListener.onStopRecord();
        }
    }

    /**
     * 录音监听
     */
    public interface RecordListener {
        /**
         * 获取录制的语音存储地址
         */
        String getRecordPath(String name);

        /**
         * 获取录制的语音上传地址
         */
        String getUploadPath(String name);

        /**
         * 准备录制
         */
        void onRecordPrepare();

        /**
         * Called once per new whole elapsed second, on the main thread.
         */
        void onRecordProgress(int second);

        /**
         * 录制错误
         */
        void onRecordError(String filePath);
        /**
         * 录制被取消
         */
        void onCancelRecord();

        /**
         * 录音上传完成
         */
        void onRecordFinish(String fileName, String filePath);

        /**
         * 一条语音录制完成
         */
        void onRecordComplete(String fileName, String filePath, int seconds);

        /**
         * 停止录音
         */
        void onStopRecord();

        /**
         * 滑出框外--若用户不移动则不发生改变
         */
        void onSlideOutside();

        /**
         * 放回框内--若用户不移动则不发生改变
         */
        void onSlideInside();
    }

    /**
     * Receives the recorder's events for one recording. onStart starts timing and holds a screen
     * wake lock. onFailure reports elapsed seconds, onProgress handles a recording error and
     * onSuccess reports an uploaded file. onFinish releases the wake lock and decides whether the
     * file is delivered.
     */
    static class RecordCallback implements UploadListener {

        private RecordListener recordListener;
        private PowerManager.WakeLock wakeLock;
        private WeakReference<InputRecordLayer> layerRef;
        private int lastSecond;
        private long startTime;//记录录制开始时间
        private boolean cancelled;

        /**
         * When the layer is gone, allowed defaults to true, but onFinish only checks it while the
         * layer still exists.
         */
        private boolean isAllowed(){
            return layerRef.get()!=null?layerRef.get().isAllow():true;
        }
        private void setAllowed(boolean allowed){
            if(layerRef.get()!=null){
                layerRef.get().setAllow(allowed);
            }
        }
        public RecordCallback(RecordListener recordListener, InputRecordLayer self) {
            this.recordListener = recordListener;
            this.layerRef = new WeakReference<>(self);
        }

        @Override
        public void onStart(String path) {
            AppLogger.d("dly", "onRecordStart", false);
            // Keeps the screen on while recording; the lock is released in onFinish or on the
            // error path.
            wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "group_screen_on");
            lastSecond = 0;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onFailure(String path) {
            // Called repeatedly during recording, and only a change in whole elapsed seconds goes
            // further: calls at 1.2 s and 1.7 s both give 1, so the second returns early.
            final int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (second == lastSecond) { // 若录制时间没有变化，不回调
                return;
            }

            AppLogger.d("dly", "onRecording", false);

            lastSecond = second;

            if (layerRef.get() != null) {
                layerRef.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // At 61 seconds the recording is marked allowed and stopped here, so the
                        // user does not have to release; below that the listener only gets the
                        // progress.
                        if (second >= maxRecordSeconds) {
                            setAllowed(true);//可以松开语音录制了
                            layerRef.get().stopRecord();//达到最长时长，自动停止录制
                            AppUtils.showToast(R.string.message_record_toast_time_limit2);
                        } else if (recordListener != null) {
                            recordListener.onRecordProgress(second);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(String path, int progress) {// fail

            // Error path: notifies the listener, passes the path to MessageManager and
            // GroupChatManager, and releases the wake lock.
            AppLogger.d("dly", "onError", false);
            if (recordListener != null) {
                recordListener.onRecordError(path);
            }
            MessageManager.updateCustomMessageState(path);
            GroupChatManager.failSendingMessage(path);
            PowerHelper.screenOff(wakeLock);
            wakeLock = null;
        }

        @Override
        public void onSuccess(String path, int result, String filePath) {// success

            AppLogger.d("dly", "onFinish", false);
            if (recordListener != null) {

                // Passes the recorder's path and the resulting file path to onRecordFinish.
                recordListener.onRecordFinish(path, filePath);
            }
        }

        @Override
        public void onFinish(String path, int recordTime, boolean wasCanceled) {

            AppLogger.d("dly", "onRecordStop", false);
            PowerHelper.screenOff(wakeLock);
            wakeLock = null;
            // If the layer has already been collected, nothing more happens, and the file is
            // neither delivered nor deleted.
            if (layerRef.get() != null) {
                // The file is deleted unless allow is true; a zero recordTime also deletes it with
                // a failure toast, and otherwise the duration goes out in whole seconds, so 3500
                // ms becomes 3.
                if (isAllowed() && !cancelled) {//若是最后一刹取消录音-或者时间太短无法发送则不行
                    if (recordTime == 0) {// 录制失败
                        AppUtils.showToast(R.string.message_record_failed);
                        StorageUtil.deleteFile(path);
                    } else if (recordListener != null) {// 录制成功

                        String fileName = StorageUtil.getFileNameSuffix(path);
                        recordListener.onRecordComplete(fileName, path, recordTime / 1000);
                    }
                } else {
                    StorageUtil.deleteFile(path);
                }
            }

        }
    }
}
