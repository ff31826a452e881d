/*
 * Guides the user through testing the selected preset. It starts with the speaker off; the right
 * button toggles the speaker for two steps, then stops the loop and shows the success panel on the
 * third press. The left button opens a reason dialog that records a result for the selected case
 * and exits. Save makes the preset the stored local mode. Header back, the back key and a
 * submitted result all go through exitTest, which stops the loop and reloads the shared config.
 */
package common.audio.mode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import setting.FeedbackUI;

public class AudioModeTestUI extends BaseActivity implements View.OnClickListener{

    /**
     * Counts right-button presses: 1 and 2 are speaker steps and 3 is the final step.
     */
    private int stepIndex;
    /**
     * Starts false to match startTest, which leaves the speaker off.
     */
    private boolean speakerOn;
    private String[] reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_audio_mode_test);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        String caseName = AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getSelectedCase());
        String stepName = getString(R.string.audio_mode_test_step1);
        getHeader().getTitleTextView().setText(caseName + stepName);

        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(com.torvedor.pushlib.R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        speakerOn = false;
        stepIndex = 0;
        // The dialog's index i refers to this array, so reasons[i] is reason_1 to reason_6.
        reasons = new String[]{
                getString(R.string.audio_mode_reason_1),
                getString(R.string.audio_mode_reason_2),
                getString(R.string.audio_mode_reason_3),
                getString(R.string.audio_mode_reason_4),
                getString(R.string.audio_mode_reason_5),
                getString(R.string.audio_mode_reason_6),
        };
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        exitTest();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still reaches the superclass after exitTest.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    exitTest();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            // -1 opens the dialog with nothing preselected; the last argument labels its cancel
            // button.
            DialogUtil.showSelectDialog(this, getString(R.string.audio_mode_submit_result_please_select), reasons, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int resultCode = 0;
                    // resultCode stays 0 only when the chosen text equals reason_0; any other
                    // choice gives 1.
                    if (!getString(R.string.audio_mode_reason_0).equals(reasons[i])){
                        resultCode = 1;
                    }
                    // The header title holds case name plus step, so the stored feedback records
                    // which step the user was on.
                    String feedback = String.format(getString(R.string.audio_mode_feedback_fmt), getHeader().getTitleTextView().getText(), reasons[i]);
                    AudioModeManager.getInstance().setCaseResult(resultCode, feedback);
                    // Choosing reason_6 also opens the feedback screen prefilled with the same
                    // text.
                    if (getString(R.string.audio_mode_reason_6).equals(reasons[i])){
                        FeedbackUI.launchWithContent(AudioModeTestUI.this, feedback);
                    }
                    exitTest();
                    dialogInterface.dismiss();
                }
            }, getString(R.string.common_cancel));
        } else if (id == com.torvedor.pushlib.R.id.right_btn) {
            // Trace: press 1 sets stepIndex to 1 and turns the speaker on, showing step 2's title.
            // Press 2 sets it to 2 and turns the speaker off. Press 3 sets it to 3, stops the loop
            // and shows the success panel. Later presses keep counting, resetRoute does nothing
            // and showStep changes nothing.
            stepIndex++;
            if (stepIndex < 3){
                speakerOn = !speakerOn;
                AudioModeManager.getInstance().setSpeakerOn(speakerOn);
            } else {
                AudioModeManager.getInstance().resetRoute(this);
            }
            showStep(stepIndex);
        } else if (id == R.id.save_btn) {
            final BaseActivity testUi = this;
            // applyPreset stores the case as the local mode and loads it into the shared adapter,
            // so exitTest's loadConfig is not needed here. The test loop is then stopped and
            // result 0 recorded with the reason_0 text. The message, toast and finish run on the
            // UI thread.
            Dispatcher.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    AudioModeConfig.applyPreset(testUi, AudioModeManager.getInstance().getSelectedCase());
                    AudioModeManager.getInstance().resetRoute(testUi);
                    AudioModeManager.getInstance().setCaseResult(0, AudioModeTestUI.this.getString(R.string.audio_mode_reason_0));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProxy.sendEmptyMessage(40000015);
                            showToast(R.string.audio_mode_save_success);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only steps 1–3 change the view; step 3 hides the guide and swaps the bottom layouts.
     */
    private void showStep(int stepIndex) {
        if (stepIndex == 1){
            ((ImageView)findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_speakeron);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_speakeron_state);
            ((TextView) findViewById(R.id.center_guide)).setText(R.string.audio_mode_center_guide_2);

            String caseName = AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getSelectedCase());
            String stepName = getString(R.string.audio_mode_test_step2);
            getHeader().getTitleTextView().setText(caseName + stepName);
        } else if (stepIndex == 2){
            ((ImageView)findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_speakeroff);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_speakeroff_state);
            ((TextView) findViewById(R.id.center_guide)).setText(R.string.audio_mode_center_guide_1);

            String caseName = AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getSelectedCase());
            String stepName = getString(R.string.audio_mode_test_step3);
            getHeader().getTitleTextView().setText(caseName + stepName);
        } else if (stepIndex == 3){
            ((ImageView)findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_success);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_success_state);
            findViewById(R.id.center_guide).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_bottom_1).setVisibility(View.GONE);
            findViewById(R.id.layout_bottom_2).setVisibility(View.VISIBLE);

            String caseName = AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getSelectedCase());
            String stepName = getString(R.string.audio_mode_test_step4);
            getHeader().getTitleTextView().setText(caseName + stepName);
        }
    }

    /**
     * resetRoute stops the test loop. loadConfig then reloads the shared adapter from the stored
     * preset, the config file or the defaults, in that order.
     */
    private void exitTest(){
        AudioModeManager.getInstance().resetRoute(this);
        AudioModeConfig.loadConfig();
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

}
