/*
 * Shows a recorded video from a path passed in the intent and lets the user retake it or accept
 * it; the choice reaches the calling activity as result code 3 or RESULT_OK. onPreInitView closes
 * the screen when the path is empty. onInitData checks that the file exists, sizes and starts the
 * player, and onDestroy releases it.
 */
package moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ui.BaseActivity;

import moment.data.MomentMediaUtils;
import moment.video.YwVideoPlayer;

/**
 *
 *录制后的视频预览界面，有重录按钮和确定按钮
 */

public class MomentVideoRecordPreviewUI extends BaseActivity implements View.OnClickListener {
    private YwVideoPlayer videoPlayer;
    private TextView repeatButton;
    private TextView okButton;
    private String videoPath;

    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, MomentVideoRecordPreviewUI.class);
        intent.putExtra("extra_video_path", videoPath);
        // Request code 2; the caller tells result 3 (retake, or file missing) apart from RESULT_OK
        // (accept).
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_video_record_preview);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        videoPath = getIntent().getStringExtra("extra_video_path");
        if (TextUtils.isEmpty(videoPath)) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        videoPlayer = findViewById(R.id.video_play_view);
        repeatButton = findViewById(R.id.repeat);
        okButton = findViewById(R.id.ok);

        repeatButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        if (StorageUtil.isExists(videoPath)) {
            float ratio = MomentMediaUtils.getVideoAspectRatio(videoPath);
            // Only when the ratio is above 1 is the player height set to screen width divided by
            // the ratio, e.g. a 1080 px wide screen and a ratio of 1.5 give 720 px; otherwise the
            // layout height is kept.
            if (ratio > 1) {
                ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                layoutParams.height = (int) (ScreenHelper.getWidth(this) / ratio);
                videoPlayer.setLayoutParams(layoutParams);
            }
            videoPlayer.setDataSource(videoPath, null, true);
            videoPlayer.setNeedCrop(true);
            videoPlayer.play();
        } else {
            // A missing file is reported with the same code 3 as a retake.
            setResult(3);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeat:
                setResult(3);
                finish();
                break;
            case R.id.ok:
                setResult(RESULT_OK);
                finish();
        }
    }

    @Override  //销毁的时候释放播放器资源
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources once the screen is destroyed.
        videoPlayer.release();
    }
}
