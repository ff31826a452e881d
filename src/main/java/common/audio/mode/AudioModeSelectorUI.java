/*
 * Screen listing five presets plus feedback and restore buttons. Opening it resets the manager's
 * test state. Tapping a case records it as selected and starts its test. Destroying the screen
 * stops any running test and uploads collected results. Restore clears the local mode, reloads the
 * shared config and stops any test on a worker thread, then sends a message and shows a toast on
 * the UI thread.
 */
package common.audio.mode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import setting.FeedbackUI;

public class AudioModeSelectorUI extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_audio_mode_selector);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(getString(R.string.audio_mode_title));

        findViewById(R.id.layout_case1).setOnClickListener(this);
        findViewById(R.id.layout_case2).setOnClickListener(this);
        findViewById(R.id.layout_case3).setOnClickListener(this);
        findViewById(R.id.layout_case4).setOnClickListener(this);
        findViewById(R.id.layout_case5).setOnClickListener(this);
        findViewById(R.id.no_case).setOnClickListener(this);
        findViewById(R.id.restore_default_id).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // Each visit starts with a fresh test adapter and all cases marked untested.
        AudioModeManager.getInstance().resetCases(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running loop; the upload that follows happens only if some case got a result.
        AudioModeManager.getInstance().resetRoute(this);
        AudioModeManager.getInstance().uploadResults(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_case:
                FeedbackUI.launch(this);
                break;
            case R.id.layout_case1:
                // setSelectedCase must come before startTest, because startTest opens the preset
                // for the current selected case.
                AudioModeManager.getInstance().setSelectedCase(1);
                AudioModeManager.getInstance().startTest(this);
                break;
            case R.id.layout_case2:
                AudioModeManager.getInstance().setSelectedCase(2);
                AudioModeManager.getInstance().startTest(this);
                break;
            case R.id.layout_case3:
                AudioModeManager.getInstance().setSelectedCase(3);
                AudioModeManager.getInstance().startTest(this);
                break;
            case R.id.layout_case4:
                AudioModeManager.getInstance().setSelectedCase(4);
                AudioModeManager.getInstance().startTest(this);
                break;
            case R.id.layout_case5:
                AudioModeManager.getInstance().setSelectedCase(5);
                AudioModeManager.getInstance().startTest(this);
                break;
            case R.id.restore_default_id:
                final BaseActivity selector = this;
                // resetToDefault reads and may delete the config file. It runs on a new thread,
                // and the toast is posted back through runOnUiThread.
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioModeConfig.resetToDefault();
                        AudioModeManager.getInstance().resetRoute(selector);
                        // Same message code the test screen sends after saving a preset.
                        MessageProxy.sendEmptyMessage(40000015);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.audio_mode_restore_success);
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false for every message.
        return false;
    }

}
