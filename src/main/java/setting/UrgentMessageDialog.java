/*
 * Shows one Message2 as a full-width dialog anchored to the top, which the back key and outside
 * touches cannot cancel. setMessage has to be called before the dialog is created, because
 * onCreate reads the message once to fill the text and the button. The button either opens the
 * message's action address in BrowserUI or simply closes. Closing by the button, or by a timer of
 * about ten seconds, goes through the overridden dismiss, which stops the timer.
 */
package setting;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.R;

import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.YWBaseDialog;

import message.data.ActionData;
import message.data.Message2;
import message.data.TextData;
import message.manager.VoiceMessageCache;

/**
 * Description: 插屏
 */
public class UrgentMessageDialog extends YWBaseDialog {

    private TextView contentView;
    private TextView okButton;

    private CountDownTimer countDownTimer;

    /**
     * When null, the text and button are left unset, and the timer still closes the dialog.
     */
    private Message2 message;

    public void setMessage(Message2 message) {
        this.message = message;
    }

    public UrgentMessageDialog(Context context) {
        super(context, R.style.NoDimDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.jiubanapp.android.R.layout.ui_urgent_message);
        getWindow().setBackgroundDrawableResource(cn.jiubanapp.android.R.drawable.transparent);
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(cn.jiubanapp.android.R.style.TopInOutAnim);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Runs 10,200 ms with 1,000 ms ticks; onTick does nothing, so only onFinish matters. The
        // window check skips dismiss once the window is gone.
        CountDownTimer countDownTimer = new CountDownTimer(10 * 1000 + 200, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (UrgentMessageDialog.this.getWindow() == null) {
                    return;
                }
                UrgentMessageDialog.this.dismiss();
            }
        };

        this.countDownTimer = countDownTimer;

        contentView = (TextView) findViewById(torvedor.base.R.id.text);
        if (message != null) {
            // Text comes from findData(TextData.class, 2); without that data the content is empty.
            TextData textData = message.findData(TextData.class, 2);
            contentView.setText(textData != null ? textData.getText() : "");

            okButton = (TextView) findViewById(cn.jiubanapp.android.R.id.ok);
            ActionData actionData = message.getDataOf(ActionData.class);
            // The button label depends on whether an action address exists, and the click handler
            // checks the same condition again before opening the browser.
            if (actionData != null && !TextUtils.isEmpty(actionData.getAddr())) {
                okButton.setText(cn.jiubanapp.android.R.string.message_click_to_see);
            } else {
                okButton.setText(cn.jiubanapp.android.R.string.chat_room_i_see);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionData actionData = message.getDataOf(ActionData.class);
                    if (actionData != null && !TextUtils.isEmpty(actionData.getAddr())) {
                        BrowserUI.startBrowser(getContext(), actionData.getAddr(), false,
                                true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                    }

                    // Uses the captured local timer, which dismiss does not null, so this cancel
                    // may repeat the cancel in dismiss.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    UrgentMessageDialog.this.dismiss();
                }
            });

            VoiceMessageCache.setCachedMessage(message);
        }
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        // Cancels the timer and drops the field, so it cannot fire after closing and a second
        // dismiss skips this step. A null window returns without dismissing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (getWindow() == null) {
            return;
        }
        super.dismiss();
    }
}
