/*
 * Dialog-style activity that re-checks the master user with a verification code sent to their
 * bound phone before opening RequestVerifyCodeUI. The send button requests a code for that number
 * with the constant 2 and starts a 60-second ResendTimer that locks the button. The OK button
 * submits the typed code, and handleMessage turns the server replies into either the next screen
 * or an error toast. The bound number is read in onInitData and used by both requests. The OK
 * button's enabled state follows the input through mTextWatcher, and touch-downs outside the
 * window are swallowed.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.client.AccountRequests;

import booter.AppBootstrap;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.BaseActivity;

import login.RequestVerifyCodeUI;

/**
 * 此界面为 验证绑定手机 类似验证密码，也用到了dialog 的方式
 */

public class VerifyBindPhoneDialogUI extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onResume. 40010001 is unregistered once it reports arg1 0 with arg2 2.
     */
    private int[] MESSAGE_IDS = new int[]{
            40010001,
            40010002,
    };

    private CountDownTimer mCountDownTimer;
    private String bindPhone;

    private EditText mCodeInput;

    private RelativeLayout okLayout;
    private TextView okText;
    private TextView mSend;
    private TextView mNumTip;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            // arg1 0 with arg2 2 only stops listening for this id; anything else shows a generic
            // failure. The countdown started on send keeps running in both cases.
            case 40010001: {
                int result = msg.arg1;
                dismissWaitingDialog();
                if (result == 0 && msg.arg2 == 2) {
                    unregisterMessages(40010001);
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            }
            case 40010002: {
                int result = msg.arg1;
                dismissWaitingDialog();
                // arg1 0 with arg2 2 opens RequestVerifyCodeUI for the master and closes this
                // dialog. 1020024 shows the wrong-code toast, and any other result shows the
                // generic failure.
                if (result == 0 && msg.arg2 == 2) {
                    RequestVerifyCodeUI.startForCurrentMaster(this);
                    finish();
                } else if (result == 1020024) {
                    showToast(R.string.modify_bind_phone_verify_code_error);
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bind_phone_verify);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mCodeInput = findViewById(R.id.input_verify_num);

        okLayout = findViewById(R.id.verify_bind_phone_ok);
        okText = findViewById(R.id.verify_bind_phone_ok_text);
        mSend = findViewById(R.id.verify_bind_phone_send);
        mNumTip = findViewById(R.id.verify_bind_phone_num_tip);

        okLayout.setOnClickListener(this);
        mSend.setOnClickListener(this);
        findViewById(R.id.verify_bind_phone_cancel).setOnClickListener(this);

        mCodeInput.addTextChangedListener(mTextWatcher);
        // Called after the watcher is attached, so OK starts disabled on the empty field.
        updateOkState();

        ActivityHelper.showSoftInput(this, mCodeInput);

        // Selected marks the send button as active until ResendTimer changes it.
        mSend.setSelected(true);
    }

    @Override
    protected void onInitData() {
        bindPhone = MasterManager.getMaster().getBindPhone();
        // If the bind phone is null, String.valueOf turns it into "null" rather than throwing.
        String str = String.format(getString(R.string.modify_bind_phone_num_tip), String.valueOf(bindPhone));
        mNumTip.setText(str);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(MESSAGE_IDS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_bind_phone_ok: {
                // An empty code just closes the dialog instead of reporting an error.
                if (TextUtils.isEmpty(mCodeInput.getText().toString().trim())) {
                    finish();
                    return;
                }
                submitVerifyCode();
                break;
            }
            case R.id.verify_bind_phone_cancel: {
                finish();
                break;
            }
            case R.id.verify_bind_phone_send: {
                // Sends only when the worker has started. Any running countdown is cancelled
                // first, so two timers never drive the button at once.
                if (AppBootstrap.isWorkerStarted()) {
                    AccountRequests.requestVerifyCode(bindPhone, 2);
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = new ResendTimer();
                    mCountDownTimer.start();

                } else {
                    showToast(R.string.common_network_error);
                }
                break;
            }
        }
    }

    /**
     * 启动对应界面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerifyBindPhoneDialogUI.class);
        context.startActivity(intent);
    }

    private void updateOkState() {
        // Both the layout and its label are toggled, so they look disabled together.
        if (TextUtils.isEmpty(mCodeInput.getText().toString().trim())) {//表示输入内容为空
            okLayout.setEnabled(false);
            okText.setEnabled(false);
        } else {
            okLayout.setEnabled(true);
            okText.setEnabled(true);

        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            updateOkState();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window returns true and is consumed before the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击位置在窗口外面时拦截该事件
            if (isTouchOutside(this, event)) return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window. For example, with a slop of 16 and a 600 px
     * wide decor view, x = 620 counts as outside and x = 610 does not.
     */
    private boolean isTouchOutside(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    /**
     * 60 s countdown with 1 s ticks. While it runs the send button is disabled and shows the
     * seconds left; onFinish turns it back into an active resend button.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer() {
            super(60000L, 1000L);
        }

        @Override
        public void onFinish() {
            mSend.setEnabled(true);
            mSend.setSelected(true);
            mSend.setText(R.string.common_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSend.setEnabled(false);
            mSend.setSelected(false);
            mSend.setText(formatCountdown(millisUntilFinished));
        }
    }

    private CharSequence formatCountdown(long millisUntilFinished) {

        // Whole seconds by integer division: 59 400 ms shows 59″. Html.fromHtml returns the result
        // as a Spanned.
        long couldown = millisUntilFinished / 1000;

        StringBuilder sb = new StringBuilder();
        sb.append(couldown);
        sb.append("″");

        return Html.fromHtml(sb.toString());
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode() {
        String verifyCode = mCodeInput.getText().toString().trim();
        // Codes shorter than 4 characters are rejected before the digit check. Only all-digit
        // codes are sent, with the bound phone and the same constant 2 used when requesting the
        // code, under a waiting dialog that lasts up to 15 s.
        if (verifyCode.length() < 4) {
            showToast(R.string.reg_verify_code_length_invalid);
            return;
        }

        if (TextUtils.isDigitsOnly(verifyCode)) {
            // 验证验证码...
            showWaitingDialog(R.string.reg_verifing, 15 * 1000);
            AccountRequests.checkVerifyCode(bindPhone, verifyCode, 2);
        } else {
            showToast(R.string.reg_verify_code_error);
        }
    }


}
