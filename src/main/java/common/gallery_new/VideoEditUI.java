/*
 * Lets the user trim a video and returns the path of the clipped file. A VideoEditorFragment
 * previews the srcPath extra and reports duration changes, which feed a seconds label. OK shows a
 * waiting dialog and runs exportVideo on a background thread. The outcome is posted back to the UI
 * thread: success returns dstPath and closes the screen, and failure keeps it open with a toast.
 */
package common.gallery_new;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.velmeria.videoeditor.clip.FileClipper;
import com.velmeria.videoeditor.preview.VideoEditorFragment;

import common.ui.BaseActivity;

import moment.data.MomentMediaUtils;

/**
 * 视频编辑界面
 */

public class VideoEditUI extends BaseActivity implements View.OnClickListener {

    private Button cancelButton, okButton;
    private TextView durationTextView;


    private VideoEditorFragment editorFragment;

    private String srcPath;
    private String dstPath;

    private long durationMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_layout);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        srcPath = getIntent().getStringExtra("srcPath");
        // The duration is in milliseconds and defaults to 0, which the label shows as 0s until the
        // fragment reports a value.
        durationMs = getIntent().getLongExtra("duration", 0);
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.video_edit_cancel);
        durationTextView = (TextView) findViewById(R.id.video_edit_duration);
        okButton = (Button) findViewById(R.id.video_edit_ok);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editorFragment = VideoEditorFragment.newInstance(srcPath);
        // Each duration change from the fragment stores the new value and redraws the label.
        editorFragment.setOnDurationChangedListener(this::setDuration);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.video_edit_fragment, editorFragment);
        fragmentTransaction.commit();
        // Draws the label from the launch duration before any fragment callback arrives.
        updateDurationText();
    }

    private void setDuration(long durationMs) {
        this.durationMs = durationMs;
        updateDurationText();
    }

    private void updateDurationText() {
        // Integer division truncates, and the label is capped at 60: 59999 ms shows 59s and 75400
        // ms shows 60s.
        int durationSec = (int) (durationMs / 1000);
        int showDuration = durationSec <= 60 ? durationSec : 60;
        durationTextView.setText(showDuration + "s");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_edit_cancel:
                finish();
                break;
            case R.id.video_edit_ok:
                showWaitingDialog(getString(R.string.moment_edit_video_isloading), 0);
                // Clipping runs off the UI thread, and the dialog stays up until one of the result
                // handlers dismisses it.
                Dispatcher.runOnCommonThread(this::exportVideo);
                break;
        }
    }

    private void exportVideo() {
        // Each attempt gets a new output path, so a retry after a failure writes to a different
        // file.
        dstPath = MomentMediaUtils.newVideoFilePath();
        long[] startOffset = new long[1];
        long[] endOffset = new long[1];
        // The fragment fills the one-element arrays as out-parameters with the chosen start and
        // end offsets.
        editorFragment.getClipRange(startOffset, endOffset);
        int result = new FileClipper().clipFile(srcPath, dstPath, startOffset[0], endOffset[0]);
        // A return of 0 counts as success and any other value as failure. Both handlers touch
        // views or finish the activity, so they are posted to the UI thread.
        if (result == 0) {
            Dispatcher.runOnUiThread(this::onExportSucceeded);
        } else {
            Dispatcher.runOnUiThread(this::onExportFailed);
        }
    }

    private void onExportSucceeded() {
        dismissWaitingDialog();
        Intent data = new Intent();
        data.putExtra("dstPath", dstPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onExportFailed() {
        dismissWaitingDialog();
        // The screen stays open so the user can change the range and press OK again.
        AppUtils.showToast(getString(R.string.moment_edit_video_error));
    }

    @Override
    protected boolean handleMessage(android.os.Message msg) {
        return false;
    }
}
