/*
 * Screen for recording a voice self-introduction, built on BaseRecordUI. It adjusts the base
 * layout and texts and saves to the voice-intro upload path. Once a recording is saved, it uploads
 * it while a waiting dialog shows. The outcome arrives as one of two registered messages, whose
 * handlers close the dialog, show a toast and, except on one failure case, finish the screen.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BaseRecordUI;
import common.util.ResourceCache;
import common.util.StoragePaths;
import common.prefs.UserSettings;

public class IntroRecordUI extends BaseRecordUI {
    public static void start(Context context) {
        context.startActivity(new Intent(context, IntroRecordUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030010:
                // arg1 0 clears the red-dot flag, shows the upload-success toast and closes the
                // screen. Any other value keeps the screen open with the poor-network toast.
                if (msg.arg1 == 0) {
                    dismissWaitingDialog();
                    UserSettings.setCanShowRedDot(false);
                    showToast(R.string.record_voice_intro_upload_success);
                    finish();
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.common_network_poor);
                }
                break;
            case 40090005:
                // arg1 0 marks the first voice intro as shown and formats arg2 into the toast. Any
                // other arg1 gets the plain upload-success toast, and both paths close the screen.
                if (msg.arg1 == 0) {
                    UserSettings.setFirstVoiceIntroShown();
                    showToast(String.format(getString(R.string.record_first_voice_intro), msg.arg2));
                } else {
                    showToast(R.string.record_voice_intro_upload_success);
                }
                dismissWaitingDialog();
                finish();
                break;
        }
        // The base class still receives every message after the local handling.
        return super.handleMessage(msg);
    }
    @Override
    protected void onInitView() {
        super.onInitView();
        setMessageResId(R.string.record_self_tip);
    }

    @Override
    protected void resetLayout() {
        super.resetLayout();
        tipView.setVisibility(View.GONE);
        introChangeView.setVisibility(View.GONE);
        startTextView.setVisibility(View.VISIBLE);
        startTextView.setText(R.string.record_start_record_self);
    }

    @Override
    protected void showIntroTip() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.record_introduce_tips_before));
        builder.append("\n");
        SpannableString string = new SpannableString(getString(R.string.record_introduce_tips_before2));
        // Colors the whole second tip line, from 0 to its length, with trade_text_red. The first
        // line keeps the default color.
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trade_text_red)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(string);
        introView.setText(builder);
    }

    @Override
    protected void onRecordingStarted() {
        super.onRecordingStarted();
        titleView.setText(R.string.record_recording_label);
    }

    @Override
    protected void startRecording() {
        super.startRecording();
        titleView.setVisibility(View.INVISIBLE);
        introChangeView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    @Override
    protected String getSendLabel() {
        return getString(R.string.record_send);
    }

    @Override
    protected void onPreInitView() {
        // Registered in the pre-init hook, ahead of onInitView, so both result ids are handled.
        registerMessages(new int[]{40030010, 40090005});
    }

    @Override
    protected String getFilePath() {
        return StoragePaths.getUploadVoiceIntroPath();
    }

    @Override
    protected void onRecordSaved(String filePath, int duration, int newSeq) {
        // Shows a waiting dialog with a 15 * 1000 = 15000 ms limit. The upload call is passed the
        // master id, the duration and newSeq, not filePath.
        showWaitingDialog(R.string.record_voice_intro_uploading, 15 * 1000);
        ResourceCache.uploadLocalFile(MasterManager.getMasterId(), duration, newSeq);
    }

}
