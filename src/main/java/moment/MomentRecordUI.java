/*
 * Records a voice moment over an optional background music track and a background image, then
 * hands the recording on. Recording and music playback live in RecordManager's static state: this
 * activity only issues commands (startRecord, restartRecord, playback calls, setVolume) and
 * redraws when registered messages arrive. 40200010 refreshes the timer, 40200012 the music
 * controls and 40200013 the record controls, while 40200020 shows the time-zero error and sets
 * isTimeZero. The background comes from the launching intent, a GIF frame exported to the upload
 * path or the picker result, and falls back to the user's avatar. finishRecording checks length
 * and file validity, sends the paths as message 40200028 and closes.
 */
package moment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.SimpleSeekBarChangeListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.facebook.drawee.backends.pipeline.Fresco;

import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import chatroom.common.util.TimeFormatter;
import common.access.ProviderRegistry;
import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.music.model.MusicItem;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.util.StoragePaths;
import common.widget.SoundWaveView;

import java.util.ArrayList;

import moment.data.ImageExporter;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.data.RecordManager;
import moment.manager.MomentImageLoader;
import moment.model.MomentMessageBody;

public class MomentRecordUI extends BaseActivity implements View.OnClickListener {

    /**
     * Public static flag, set in onPreInitView and cleared in onDestroy, so code outside this
     * class can tell whether the screen is alive.
     */
    public static boolean isActive = false;

    private ViewGroup musicLayout;
    private Button musicPlayButton;
    private TextView musicNameText;
    private TextView selectMusicText;
    private ViewGroup musicVolumeLayout;
    private SeekBar musicVolumeSeekBar;
    private TextView musicVolumeText;
    private SoundWaveView waveView;
    private Button startPauseButton;
    private TextView resumeTipsText;
    private TextView restartText;
    private TextView doneText;
    private TextView timeText;
    private TextView maxTimeText;
    private LinearLayout timeLayout;

    private RecyclingImageView blurImage, recordImage;
    private TextView chooseImageText;//选择背景
    private RelativeLayout imageLayout;

    /**
     * Set when message 40200020 arrives and cleared when the recording is restarted, so such a
     * report blocks finishRecording until the next restart.
     */
    private boolean isTimeZero = false;

    private String topic;//话题
    /**
     * Decides whether finishRecording sends imagePath or an empty string; set by loadImages and
     * the picker result, and reset in onCreate.
     */
    private boolean hasJumpImage;
    /**
     * Starts as the "jump_image_path" extra, then may be replaced by the exported GIF frame or the
     * picker's upload path; empty means the avatar is shown instead.
     */
    private String imagePath;
    private ImageOptions roundedImageOptions, blurImageOptions;

    //权限
    private String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Registered in onInitView; handleMessage switches on exactly these ids.
     */
    private int[] messageIds = new int[]{
            40200010,
            40200012,
            40200013,
            40200020,
    };

    /**
     * Each case reads current state from RecordManager rather than the message payload, so a
     * repeated message just redraws the same state.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 40200010:
                updateTimeText();
                break;

            case 40200012:
                updateMusicState();
                break;

            case 40200013:
                updateRecordState();
                break;

            case 40200020:
                showToast(R.string.moment_record_error_time_zero);
                isTimeZero = true;
                break;

        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MomentManager.pendingCount = 0;
        MomentApi.insertRecordingLog(1);
        hasJumpImage = false;
        setContentView(R.layout.ui_moment_record_new);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarKeyboard (true);
    }

    /**
     * Options are built after processGifImage starts, which works because the export callback runs
     * later on the UI thread, by which time loadImages can use them.
     */
    @Override
    protected void onPreInitView() {
        isActive = true;
        RecordManager.enableSpeaker();

        topic = getIntent().getStringExtra("topic");
        imagePath = getIntent().getStringExtra("jump_image_path");

        processGifImage();

        roundedImageOptions = buildRoundedOptions();
        blurImageOptions = buildBlurOptions();

    }

    //有跳转图片，且跳转的图片为gif时，先处理该图片，成功后显示处理结果
    private void processGifImage() {
        // Only paths ending in lower-case ".gif" are converted; any other image is loaded as is by
        // loadImages in onInitData.
        if (TextUtils.isEmpty(imagePath) || !imagePath.endsWith(".gif")) {
            return;
        }

        showWaitingDialog(R.string.moment_file_dealing);

        // The result is posted to the UI thread before touching the dialog and views. On failure
        // imagePath keeps the GIF path that onInitData already displayed, and nothing is reloaded.
        ImageExporter.exportGifFrame(imagePath, StoragePaths.getMomentImageUploadPath(), new ImageExporter.ExportCallback() {
            @Override
            public void onResult(final boolean success, final String export_path) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        if (success) {
                            imagePath = export_path;
                            loadImages();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onInitView() {
        StatusBarUtils.applyStatusBarPaddingSdk23(findViewById(R.id.v5_common_header));
        blurImage = (RecyclingImageView) findViewById(R.id.moment_record_blur_image);
        recordImage = (RecyclingImageView) findViewById(R.id.moment_record_image);
        musicLayout = (ViewGroup) findViewById(R.id.moment_record_music_layout);
        musicPlayButton = (Button) findViewById(R.id.moment_record_music_play_or_pause);
        musicNameText = (TextView) findViewById(R.id.moment_record_music_name);
        selectMusicText = (TextView) findViewById(R.id.moment_record_select_music);
        musicVolumeLayout = (ViewGroup) findViewById(R.id.moment_record_set_music_volume_layout);
        musicVolumeSeekBar = (SeekBar) findViewById(R.id.moment_record_music_volume_seekbar);
        musicVolumeText = (TextView) findViewById(R.id.moment_record_music_volume);
        waveView = (SoundWaveView) findViewById(R.id.moment_record_wave);
        startPauseButton = (Button) findViewById(R.id.moment_record_start_or_pause);
        resumeTipsText = (TextView) findViewById(R.id.moment_record_resume_tips);
        restartText = (TextView) findViewById(R.id.moment_record_restart);
        doneText = (TextView) findViewById(R.id.moment_record_done);
        timeText = (TextView) findViewById(R.id.moment_record_time);
        maxTimeText = (TextView) findViewById(R.id.moment_record_time_max);
        timeLayout = (LinearLayout) findViewById(R.id.ll_record_time);
        chooseImageText = (TextView) findViewById(R.id.tv_choose_record_image);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_record_image);

        findViewById(R.id.moment_record_cancel).setOnClickListener(this);
            restartText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        musicPlayButton.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        //音量调节
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RecordManager.setVolume(progress);
                musicVolumeText.setText(progress + "%");
            }
        });
        //开始录音或者暂停录音
        startPauseButton.setOnClickListener(new OnSingleClickListener(500) {

            @Override
            public void onSingleClick(View v) {
                // Granted starts recording, a needed rationale closes the screen, and a denial
                // shows a dialog whose callback closes the screen whichever choice is made.
                PermissionHelper.getInstance().requestEachPermissions(MomentRecordUI.this, permissions, new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        RecordManager.startRecord();
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                        finish();
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(MomentRecordUI.this, R.string.permission_denied_dialog_record,
                                (view, allow) -> finish());
                    }
                });
            }
        });
        // Registered after every view is looked up, so handleMessage never draws into a null view.
        registerMessages(messageIds);
    }

    /**
     * Draws the initial state from RecordManager instead of assuming a fresh session, then sets
     * the default volume.
     */
    @Override
    protected void onInitData() {
        updateRecordState();
        updateTimeText();
        loadImages();
        updateMusicState();
        musicVolumeSeekBar.setProgress(50);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Paired with enableSpeaker in onPreInitView.
        RecordManager.disableSpeaker();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //退出录音
            case R.id.moment_record_cancel:
                confirmExit();
                break;

            //重新录音
            case R.id.moment_record_restart:
                showRestartDialog();
                break;

            //完成录音
            case R.id.moment_record_done:
                finishRecording();
                break;

            //选择背景音乐
            case R.id.moment_record_music_layout:
                StatsHelper.onEvent(this, "event_moment_record", "录音背景音乐入口点击次数");
                MomentApi.insertRecordingLog(3);
                startActivity(new Intent(this, MomentMusicListUI.class));
                break;

            //音乐播放或暂停
            case R.id.moment_record_music_play_or_pause:
                togglePlayPause();
                break;

            //更换背景
            case R.id.rl_record_image:
                changeBackground();
                break;
        }
    }

    /**
     * Back goes through confirmExit so a started recording is not dropped without a prompt;
     * returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确定退出
     */
    private void confirmExit() {
        //未开始录音，直接退出
        if (TextUtils.isEmpty(RecordManager.getRecordPath())) {
            finish();
            return;
        }

        //已开始录音，退出前需要提示
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.moment_restart_tips);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        AlertDialog dialog = builder.create();
        // Neither back nor an outside touch closes the prompt, so only the two buttons decide.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 重新录音确认框
     */
    private void showRestartDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.moment_restart_tips);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before restarting so that a zero-time report from the old take no longer
                // blocks finishRecording.
                isTimeZero = false;
                RecordManager.restartRecord();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 完成动态录制，准备进入下一步
     */
    private void finishRecording() {
        //录音时间不足
        if (RecordManager.getElapsedSeconds() < 10) {
            showToast(R.string.moment_record_time_not_enough);
            return;
        }

        //录音时间为0
        if (isTimeZero) {
            showToast(R.string.moment_record_error_time_zero);
            return;
        }

        //录音文件无效
        boolean isValidFile = MomentUtils.isValidRecordFile(RecordManager.getRecordPath());
        if (!isValidFile) {
            return;
        }

        // With the avatar background hasJumpImage is false, so an empty image path goes with the
        // record path.
        MessageProxy.sendMessage(40200028, new MomentMessageBody(RecordManager.getRecordPath(),hasJumpImage ? imagePath : ""));
        finish();
    }

    private void loadImages() {
        //没有跳转图片，显示头像，否则显示跳转图片
        if (TextUtils.isEmpty(imagePath)) {
            AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), recordImage, roundedImageOptions);
            AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), blurImage, blurImageOptions);
        } else {
            hasJumpImage = true;
            showImage();
        }
    }

    private void updateTimeText() {
        // Writes elapsed time and the limit as two texts, the limit prefixed with "/", both
        // formatted by TimeFormatter.
        int seconds = RecordManager.getElapsedSeconds();
        int maxSeconds = RecordManager.getMaxDuration();

        timeText.setText(TimeFormatter.formatDuration(seconds));
        maxTimeText.setText("/" + TimeFormatter.formatDuration(maxSeconds));
    }

    /**
     * State 0 shows the start drawable and hides restart and done, 1 shows pause and animates the
     * wave, 2 shows resume with tips, restart and done, and 3 shows the disabled drawable with
     * restart and done; other values change nothing.
     */
    private void updateRecordState() {
        switch (RecordManager.getState()) {
            case 0:
                startPauseButton.setBackgroundResource(R.drawable.moment_record_start_normal);
                resumeTipsText.setVisibility(View.GONE);
                restartText.setVisibility(View.INVISIBLE);
                doneText.setVisibility(View.INVISIBLE);
                waveView.stop();
                waveView.setVisibility(View.GONE);
                break;

            case 1:
                startPauseButton.setBackgroundResource(R.drawable.moment_record_pause_normal);
                resumeTipsText.setVisibility(View.GONE);
                restartText.setVisibility(View.INVISIBLE);
                doneText.setVisibility(View.INVISIBLE);
                waveView.setVisibility(View.VISIBLE);
                waveView.start();
                break;

            case 2:
                startPauseButton.setBackgroundResource(R.drawable.moment_record_resume);
                resumeTipsText.setVisibility(View.VISIBLE);
                restartText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);
                waveView.stop();
                waveView.setVisibility(View.GONE);
                break;

            case 3:
                startPauseButton.setBackgroundResource(R.drawable.moment_record_disabled);
                resumeTipsText.setVisibility(View.GONE);
                restartText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);
                waveView.stop();
                waveView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * State 0 shows the select prompt when no music is set, or else the title, play icon and
     * volume row. State 1 scrolls the title endlessly (-1 repeat limit), and state 2 only swaps
     * the icon and ellipsis, keeping the other views as an earlier state left them.
     */
    private void updateMusicState() {
        switch (RecordManager.getPlayState()) {
            case 0:
                MusicItem music = RecordManager.getCurrentMusic();
                if (music == null) {
                    musicLayout.setBackgroundResource(R.drawable.moment_record_add_music_bg);
                    musicPlayButton.setVisibility(View.GONE);
                    selectMusicText.setVisibility(View.VISIBLE);
                    musicNameText.setVisibility(View.GONE);
                    musicVolumeLayout.setVisibility(View.GONE);
                } else {
                    musicLayout.setBackgroundResource(R.drawable.moment_record_add_music_bg);
                    musicPlayButton.setVisibility(View.VISIBLE);
                    musicPlayButton.setBackgroundResource(R.drawable.icon_moment_record_music_play);
                    selectMusicText.setVisibility(View.GONE);
                    musicNameText.setVisibility(View.VISIBLE);
                    musicVolumeLayout.setVisibility(View.VISIBLE);
                    musicNameText.setText(music.getTitle());
                    musicNameText.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;

            case 1:
                musicLayout.setBackgroundResource(R.drawable.moment_record_add_music_bg);
                musicPlayButton.setVisibility(View.VISIBLE);
                musicPlayButton.setBackgroundResource(R.drawable.icon_moment_record_music_pause_normal);
                selectMusicText.setVisibility(View.GONE);
                musicNameText.setVisibility(View.VISIBLE);
                musicVolumeLayout.setVisibility(View.VISIBLE);
                musicNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                musicNameText.setMarqueeRepeatLimit(-1);
                break;

            case 2:
                musicPlayButton.setBackgroundResource(R.drawable.icon_moment_record_music_play);
                musicNameText.setEllipsize(TextUtils.TruncateAt.END);
                break;

        }
    }

    /**
     * Only sends the command; the button is redrawn when message 40200012 arrives, not here.
     */
    private void togglePlayPause() {
        switch (RecordManager.getPlayState()) {
            case 0:
                RecordManager.startPlayback();
                break;

            case 1:
                RecordManager.pausePlayback();
                break;

            case 2:
                RecordManager.resumePlayback();
                break;
        }
    }

    /**
     * Blocks entry while single matching is running, or when a provider is available or a call is
     * active; && binds before ||, so the second test is (provider non-null and available) or in
     * call. Only the image path extra is set, and the result comes back under request code 110.
     */
    public static void start(Activity context, String imagePath) {
        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();

        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
        } else if (provider != null && provider.isAvailable() || CallManager.isInCall()) {
            AppUtils.showToastInCenter(R.string.profile_call_talking_no_operation);
        } else {
            Intent intent = new Intent(context, MomentRecordUI.class);
            intent.putExtra("jump_image_path", imagePath);
            context.startActivityForResult(intent, 110);
        }
    }

    @Override
    public void finish() {
        super.finish();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Front image: rounded corners of 6 dp with the failed-avatar drawable while loading and on
     * failure.
     */
    private ImageOptions buildRoundedOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 6.0F));
        return builder.build();
    }

    /**
     * Backdrop image: blur radius 8 with the same placeholder drawables.
     */
    private ImageOptions buildBlurOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isBlur(true);
        builder.blurRadius(8);
        return builder.build();
    }


    private void changeBackground() {
        StatsHelper.onEvent(getContext(), "event_moment_record", "更换背景入口点击次数");
        MomentUtils.openCameraPicker(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 20088 is handled; a reply without extras is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 20088) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            ArrayList<String> pathList = bundle.getStringArrayList("PhotoPickerUI_Path_List");
            // When no path list is returned, the image is read from the moment upload path.
            if (pathList == null) {
                hasJumpImage = true;
                imagePath = StoragePaths.getMomentImageUploadPath();
                showImage();
            }
        }
    }

    /**
     * The file URI is evicted from Fresco's cache first because the upload path can be rewritten
     * with new content under the same name, and the cache would otherwise show the old image.
     */
    private void showImage() {
        String mImagePath = getDisplayImagePath();
        Fresco.getImagePipeline().evictFromCache(MomentImageLoader.fileUri(mImagePath));
        MomentImageLoader.loadUri(mImagePath, recordImage, roundedImageOptions);
        MomentImageLoader.loadUri(mImagePath, blurImage, blurImageOptions);
    }

    /**
     * The fallback order is imagePath, then the avatar file if it exists on disk, then the default
     * avatar path.
     */
    private String getDisplayImagePath() {
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }

        String path = AvatarOrnamentHelper.getAvatarFilePath();
        if (!StorageUtil.isExists(path)){
            return StoragePaths.getDefaultAvatarPath();
        }
        return path;
    }
}
