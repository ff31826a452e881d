/*
 * Runs a camera screen that records one video into a path given by the caller, lets the user pause
 * and resume it, and then hands the file to a preview screen. launch checks matching and call
 * state before starting this activity for result. onPreInitView reads the path, onInitData asks
 * for camera and microphone access and builds an orientation listener, and onResume starts the
 * video engine once both permissions are held. Each shutter event reads the VideoRecordProgress
 * state: NONE starts a new file, PAUSE resumes and RECORDING pauses. The skipResumeCheck flag lets
 * the stickers screen open and close without the recorder being released or set up again.
 */
package moment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;

import chatroom.stickers.StickersUI;
import chatroom.stickers.manager.StickersManager;
import chatroom.video.manager.VideoConfigFactory;
import chatroom.video.widget.LMVGLSurfaceView2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.velmeria.video.record.RecordManager;
import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.display.VideoRenderer;

import common.access.ProviderRegistry;
import common.audio.mode.AudioModeConfig;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.ui.BaseActivity;
import common.util.StoragePaths;

import moment.widget.VideoRecordProgress;
import moment.widget.VideoRecordTakeView;

/**
 * The progress view's state is the one record of where the recording stands; every button handler
 * and recorder callback branches on it rather than on its own flag.
 */
public class MomentVideoRecordUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, VideoRecordProgress.OnProgressListener, VideoRecordTakeView.VideoRecordButtonListener {

    private RelativeLayout surfaceContainer;
    private VideoRecordProgress progressView;
    private ImageView switchButton;
    private ImageView flashButton;
    private VideoRecordTakeView shutterView;
    private ImageView deleteButton;
    private ImageView nextButton;
    private ImageView backButton;
    private ImageView stickersButton;
    private VideoRenderer previewDisplay;

    /**
     * Writes the orientation field, which is copied into videoConfig each time a new file is
     * started.
     */
    private OrientationEventListener orientationListener;


    /**
     * 预览视图对应的初始化参数
     */
    LMVideoMgr.CaptureRequest videoConfig;
    /**
     * 音频编码器对应的初始化参数
     */
    RecordManager.AudioParams encodeConfig;

    /**
     * 录制输出的视频文件路径
     */
    private String outputPath;

    /**
     * 录制开始的时间戳
     */
    private long recordStartTime;
    /**
     * 需要跳过{@link #onResume()}和{@link #onPause()}中的状态检测
     */
    private boolean skipResumeCheck = false;

    /**
     * 录制时系统的方向
     */
    private LMVideoMgr.UiOrientation orientation = LMVideoMgr.UiOrientation.kUIOrientationUnknown;

    /**
     * Opens the recorder only when no single match is in progress, no provider is available and no
     * call is active; otherwise it shows a toast and starts nothing. The caller gets the same path
     * back under "extra_output_path" when the preview returns RESULT_OK.
     */
    public static void launch(Activity activity, String outputPath, int requestCode) {
        //1. 判断是否通话中
        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        // Matching is tested first, so when matching and a call are both active only the matching
        // prompt is shown.
        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
        } else if ((provider != null && provider.isAvailable()) || CallManager.isCallActive()) {
            AppUtils.showToastInCenter(R.string.profile_call_talking_no_operation);
        } else {
            Intent intent = new Intent(activity, MomentVideoRecordUI.class);
            intent.putExtra("extra_output_path", outputPath);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_video_record);
        // handleMessage below returns false for every message, so these registered ids are not
        // consumed by this class.
        registerMessages(1000000000, 1000000001);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarKeyboard(true);
    }

    @Override
    protected void onPreInitView() {
        outputPath = getIntent().getStringExtra("extra_output_path");
        // With a missing or empty path the screen finishes; switchRecording also returns early on
        // an empty path, so no file is started even if input arrives before the finish completes.
        if (TextUtils.isEmpty(outputPath)) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        surfaceContainer = (RelativeLayout) findViewById(R.id.video_surface_view_container);
        progressView = (VideoRecordProgress) findViewById(R.id.video_progress_view);
        backButton = (ImageView) findViewById(R.id.video_back);
        switchButton = (ImageView) findViewById(R.id.video_switch);
        flashButton = (ImageView) findViewById(R.id.video_flash);
        shutterView = (VideoRecordTakeView) findViewById(R.id.video_shutter);
        deleteButton = (ImageView) findViewById(R.id.video_back_delete);
        nextButton = (ImageView) findViewById(R.id.video_next_step);
        stickersButton = (ImageView) findViewById(R.id.video_stickers);

        progressView.setOnProgressListener(this);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        shutterView.setVideoRecordButtonListener(this);
        shutterView.setBtnTextVisible(false);
        deleteButton.setOnClickListener(this);
        // Only next and stickers go through OnSingleClickListener.wrap(1000, this); the other
        // buttons call onClick directly.
        nextButton.setOnClickListener(OnSingleClickListener.wrap(1000, this));
        stickersButton.setOnClickListener(OnSingleClickListener.wrap(1000, this));
    }

    @Override
    protected void onInitData() {

        // The engine is not started here; onResume starts it once it sees both permissions
        // granted.
        requestPermissions();

        orientationListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // Angles from 10 to 350 only change the value inside the three 20-degree windows,
                // while angles outside that range mean portrait. For example, 90 gives reverse
                // landscape, 355 or 5 gives portrait, and 45 keeps the previous value.
                if (i == ORIENTATION_UNKNOWN)
                    return;

                if (i <= 350 && i >= 10) {
                    if (i > 80 && i < 100) {
                        orientation = LMVideoMgr.UiOrientation.kUIOrientationReverseLandscape;
                    } else if (i > 170 && i < 190) {
                        orientation = LMVideoMgr.UiOrientation.kUIOrientationReversePortrait;
                    } else if (i > 260 && i < 280) {
                        orientation = LMVideoMgr.UiOrientation.kUIOrientationLandscape;
                    }
                } else {
                    orientation = LMVideoMgr.UiOrientation.kUIOrientationPortrait;
                }
            }
        };
        // MAX_DURATION (60) becomes the progress view's maximum.
        progressView.setMax(MAX_DURATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            // When the sensor cannot report orientation the listener stays off, and orientation
            // keeps its last value, which starts as Unknown.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }
        // The engine is set up again on every resume unless the stickers screen was just closed,
        // because onPause released the recorder. The flag is cleared afterwards, so only the one
        // resume after the stickers screen is skipped.
        if (!skipResumeCheck
                && PermissionHelper.getInstance().hasPermission(this, Manifest.permission.CAMERA)
                && PermissionHelper.getInstance().hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            initVideoEngine();
        }
        skipResumeCheck = false;
    }

    private void requestPermissions() {
        // Either button of the denial dialog finishes the screen, and the confirm button opens app
        // settings first. A needed rationale also finishes at once, and onGranted does nothing,
        // leaving the engine start to onResume's permission check.
        PermissionHelper.getInstance().requestPermissions(this, permissions, new PermissionResultListener() {
            @Override
            public void onDenied(String permission) {
                PermissionDialogUtil.getInstance().showConfirmDialog(
                        MomentVideoRecordUI.this,
                        R.string.permission_denied_dialog_record_and_camera,
                        (view, checked) -> {
                            PermissionDialogUtil.getInstance().openAppSettings(MomentVideoRecordUI.this);
                            finish();
                        },
                        (view, checked) -> {
                            finish();
                        }
                );
            }

            @Override
            public void onRationaleNeeded(String permission) {
                finish();
            }

            @Override
            public void onGranted(String permission) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // An active segment is paused first so the progress view and buttons move to the paused
        // state; the recorder is then released in both branches.
        if (!skipResumeCheck) {
            if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.RECORDING) {
                pauseRecording();
                RecordManager.getInstance().releaseRecord();
            } else {
                RecordManager.getInstance().releaseRecord();
            }
        }
    }

    /**
     * 摄像头对应的最大录制时长
     */
    private static final int MAX_DURATION = 60;

    /**
     * Both entries must be granted before onResume calls initVideoEngine.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent action) {
        int id = view.getId();
        // Uses the same three-way transition as a shutter click: NONE starts a new file, PAUSE
        // resumes, and RECORDING pauses.
        if (id == shutterView.getId()) {
            progressView.setVisibility(View.VISIBLE);
            if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.NONE) {
                shutterView.showRecording();
                switchRecording(true);
            } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.PAUSE) {
                shutterView.showRecording();
                switchRecording(false);
            } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.RECORDING) {
                shutterView.showStopped();
                pauseRecording();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.video_back:
                exitRecording();
                break;
            case R.id.video_next_step:
                // Stop first, then mark the progress as finished. onStopped checks for
                // FINISH before opening the preview.
                RecordManager.getInstance().stopRecord();
                progressView.finish();
                break;
            case R.id.video_switch:
                // The switch button only calls refreshRecord on the shared recorder and changes no
                // state on this screen.
                RecordManager.getInstance().refreshRecord();
                break;
            case R.id.video_shutter:
                // States other than NONE, PAUSE and RECORDING, such as FINISH, only make the
                // progress view visible.
                progressView.setVisibility(View.VISIBLE);
                if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.NONE) {
                    shutterView.showRecording();
                    switchRecording(true);
                } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.PAUSE) {
                    shutterView.showRecording();
                    switchRecording(false);
                } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.RECORDING) {
                    shutterView.showStopped();
                    pauseRecording();
                }
                break;
            case R.id.video_stickers:
                StickersUI.start(this, 1);
                // The flag is read by the onPause and onResume that follow opening StickersUI, so
                // the recorder survives while stickers are chosen.
                skipResumeCheck = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onShortPress() {
        progressView.setVisibility(View.VISIBLE);
        if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.NONE) {
            shutterView.showRecording();
            switchRecording(true);
        } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.PAUSE) {
            shutterView.showRecording();
            switchRecording(false);
        } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.RECORDING) {
            shutterView.showStopped();
            pauseRecording();
        }
    }

    /**
     * Holding the shutter can only start or resume a segment, and releasing it can only pause one.
     * If the start failed, for example on low storage, the state stays NONE and the release does
     * nothing.
     */
    @Override
    public void onPressStart() {
        progressView.setVisibility(View.VISIBLE);
        if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.NONE) {
            shutterView.showRecording();
            switchRecording(true);
        } else if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.PAUSE) {
            shutterView.showRecording();
            switchRecording(false);
        }
    }

    @Override
    public void onPressEnd() {
        if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.RECORDING) {
            shutterView.showStopped();
            pauseRecording();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitRecording so the recorder is released or stopped before
        // the screen closes.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出录制
            exitRecording();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the progress view; the recording is stopped here, and onStopped decides
     * whether to open the preview.
     */
    @Override
    public void onPaused() {
        RecordManager.getInstance().stopRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 resets the screen for a new take and returns without calling super. Any
        // other result finishes the screen and passes the path back only on RESULT_OK.
        if (requestCode == 2) {
            if (resultCode == 3) {
                // 重新录制处理
                orientation = LMVideoMgr.UiOrientation.kUIOrientationUnknown;
                progressView.reset();
                progressView.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                stickersButton.setVisibility(View.VISIBLE);
                shutterView.resetState();
                StickersManager.resetSelection();
                return;
            } else {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_output_path", outputPath);
                    setResult(RESULT_OK, intent);
                }
                StickersManager.resetSelection();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void exitRecording() {
        // If nothing was recorded yet (NONE), the recorder is released; otherwise it is stopped.
        // Errors reported through onStatus also land here.
        if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.NONE) {
            RecordManager.getInstance().releaseRecord();
        } else {
            RecordManager.getInstance().stopRecord();
        }
        progressView.reset();
        StickersManager.resetSelection();
        finish();
    }

    /**
     * start=true begins a new file and start=false resumes the paused one. Either way the four
     * buttons are hidden until pauseRecording shows them again.
     */
    private void switchRecording(boolean start) {
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }
        switchButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        stickersButton.setVisibility(View.GONE);
        if (start) {
            // 16 * 1024 * 1024 = 16,777,216 is the amount passed to the storage check. When it
            // fails, a toast is shown and the method returns before progressView.startRecording,
            // so the state stays NONE.
            if (StorageUtil.isAvailableBlocks(16 * 1024 * 1024)) {
                // videoConfig is created in initVideoEngine, so a file can only be started after
                // the engine has been set up. Copying orientation here fixes the value in effect
                // at the moment recording starts.
                videoConfig.orientation = orientation;
                RecordManager.getInstance().startRecordToFile(outputPath, videoConfig, new LMVideoMgr.CaptureSize(), encodeConfig, recordListener);
            } else {
                AppUtils.showToast(R.string.common_sdcardsize_notenough);
                return;
            }
        } else {
            RecordManager.getInstance().resumeRecord();
        }
        progressView.startRecording();
        // Reset at every start and resume, so pauseRecording measures only the latest segment.
        recordStartTime = System.currentTimeMillis();
    }

    RecordManager.RecordCallback recordListener = new RecordManager.RecordCallback() {
        @Override
        public void onStatus(int errCode) {
            // Code 10 gets its own audio error toast, and any other nonzero code gets the generic
            // start error. Both leave the screen, and code 0 is ignored.
            if (errCode == 10) {
                showToast(R.string.common_record_audio_error);
                exitRecording();
            } else if (errCode != 0) {
                showToast(R.string.moment_video_record_start_error_tip);
                exitRecording();
            }
        }

        @Override
        public void onStopped() {
            // FINISH is set only by the next button, so stops from pausing, exiting or onPaused do
            // not open the preview.
            if (progressView.getCurrentState() == VideoRecordProgress.ProgressState.FINISH) {
                MomentVideoRecordPreviewUI.start(MomentVideoRecordUI.this, outputPath);
            }
        }

        @Override
        public void onSizeReset(final GLSurfaceView surfaceView, final int width, final int height) {
            // The resize is posted through Dispatcher.runOnUiThread, so the view changes on the UI
            // thread whichever thread delivers this callback.
            Dispatcher.runOnUiThread(() -> applySurfaceSize(surfaceView, width, height));
        }

        private void applySurfaceSize(GLSurfaceView surfaceView, int width, int height) {
            // Only LMVGLSurfaceView2 surfaces are resized; any other GLSurfaceView passed in is
            // left unchanged.
            if (surfaceView instanceof LMVGLSurfaceView2) {
                ((LMVGLSurfaceView2) surfaceView).resizeSurface(width, height);
            }
        }
    };

    /**
     * Shows the four buttons again, then pauses the recorder and the progress view, so next, back,
     * switch and stickers become usable between segments.
     */
    private void pauseRecording() {
        long currentTime = System.currentTimeMillis();

        long recordDuration = currentTime - recordStartTime;

        switchButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        stickersButton.setVisibility(View.VISIBLE);

        // 暂停录制
        RecordManager.getInstance().pauseRecord();
        progressView.pause();
    }

    /**
     * Runs on each qualifying resume. It sets up LMVideoMgr, its log file and RecordManager, then
     * builds a fresh preview surface and both configs before starting the recorder.
     */
    private void initVideoEngine() {
        LMVideoMgr.getInstance().init(getApplicationContext());
        LMVideoMgr.getInstance().initLog(-1, -1, StoragePaths.getVideoLogFile());
        RecordManager.getInstance().init(getApplicationContext());

        // The old surface is removed first so repeated resumes leave only one surface in the
        // container.
        surfaceContainer.removeAllViews();
        LMVGLSurfaceView2 surfaceView = new LMVGLSurfaceView2(this);
        surfaceView.setMode(3);
        surfaceContainer.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(false);
        previewDisplay = new VideoRenderer(surfaceView, this);

        videoConfig = new LMVideoMgr.CaptureRequest();
        videoConfig.previewView = surfaceView;
        videoConfig.displayView = previewDisplay;
        videoConfig.container = surfaceContainer;
        videoConfig.resolutionType = 4;
        videoConfig.orientation = orientation;

        videoConfig.width = 800;
        videoConfig.height = 15;

        encodeConfig = new RecordManager.AudioParams();
        encodeConfig.sampleRate = 64000;
        encodeConfig.channelCount = 44100;
        encodeConfig.bitRate = 1;
        encodeConfig.bufferSize = AudioModeConfig.getAudioAdapter().getAudioConfig().getRecordSourceType();

        // startRecord is given no output path; writing to outputPath begins only in
        // switchRecording through startRecordToFile, which reuses videoConfig, encodeConfig and
        // recordListener.
        RecordManager.getInstance().startRecord(videoConfig, VideoConfigFactory.createBeautifyConfig(), encodeConfig, recordListener);
    }
}
