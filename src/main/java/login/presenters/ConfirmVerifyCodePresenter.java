/*
 * Drives the verification-code screen. A hidden EditText feeds four display boxes and submits
 * automatically once exactly four characters are present, and requestType decides which server
 * check is called. Results arrive as messages 40010002 and 40010007. On success, types 0, 1 and 6
 * open the password screen, and type 4 hands the code to SmsLoginPresenter. A Timer counts down
 * from the seconds left on the session recorded by the request screen; at zero, the resend text
 * becomes clickable. readIntentArgs has to run before showBindTips and before any submission,
 * because both read requestType and phoneNumber.
 */
package login.presenters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.client.AccountRequests;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import login.ConfirmVerifyCodeUI;
import login.PasswordSetUI;
import login.RequestVerifyCodeUI;
import login.account.AccountRecord;
import login.flow.LoginManager;

/**
 * 确认验证码界面的控制器
 */
public class ConfirmVerifyCodePresenter extends Presenter<ConfirmVerifyCodeUI> implements View.OnClickListener {
    // 倒计时间
    private int countdownSeconds = 60;

    /**
     * Filled only by readIntentArgs. requestType selects the check, resend and navigation
     * branches. account and accountType are only sent in the type 6 resend and passed on to
     * PasswordSetUI.
     */
    private int requestType;
    private String account;
    private int accountType;
    private String phoneNumber;

    /**
     * Null while no countdown is running. Each startCountdown replaces it.
     */
    private Timer countdownTimer;

    /**
     * Each box shows one character of codeInput. The boxes take clicks only to raise the keyboard
     * for the hidden input.
     */
    private TextView verifyCodeView1, verifyCodeView2, verifyCodeView3, verifyCodeView4;
    private EditText codeInput;
    private TextView bindMobileTipsView;
    private TextView resendCodeView;

    public ConfirmVerifyCodePresenter(ConfirmVerifyCodeUI ui) {
        super(ui);

        verifyCodeView1 = (TextView) findView(R.id.verify_code_1);
        verifyCodeView2 = (TextView) findView(R.id.verify_code_2);
        verifyCodeView3 = (TextView) findView(R.id.verify_code_3);
        verifyCodeView4 = (TextView) findView(R.id.verify_code_4);
        codeInput = (EditText) findView(R.id.real_input_verify_code);
        bindMobileTipsView = (TextView) findView(R.id.bind_mobile_number);
        resendCodeView = (TextView) findView(R.id.resend_verify_code);
        // The view is clickable from the start, but it only gets a click listener once the
        // countdown reaches zero.
        resendCodeView.setClickable(true);

        verifyCodeView1.setOnClickListener(this);
        verifyCodeView2.setOnClickListener(this);
        verifyCodeView3.setOnClickListener(this);
        verifyCodeView4.setOnClickListener(this);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every length rewrites all four boxes, so deleting clears the trailing ones; for
                // example, "123" fills boxes one to three and empties the fourth. Lengths above
                // four hit the default branch and change nothing. Deleting and retyping the fourth
                // character submits again.
                switch (editable.length()) {
                    case 0:
                        verifyCodeView1.setText("");
                        verifyCodeView2.setText("");
                        verifyCodeView3.setText("");
                        verifyCodeView4.setText("");
                        break;
                    case 1:
                        verifyCodeView1.setText(String.valueOf(editable.charAt(0)));
                        verifyCodeView2.setText("");
                        verifyCodeView3.setText("");
                        verifyCodeView4.setText("");
                        break;
                    case 2:
                        verifyCodeView1.setText(String.valueOf(editable.charAt(0)));
                        verifyCodeView2.setText(String.valueOf(editable.charAt(1)));
                        verifyCodeView3.setText("");
                        verifyCodeView4.setText("");
                        break;
                    case 3:
                        verifyCodeView1.setText(String.valueOf(editable.charAt(0)));
                        verifyCodeView2.setText(String.valueOf(editable.charAt(1)));
                        verifyCodeView3.setText(String.valueOf(editable.charAt(2)));
                        verifyCodeView4.setText("");
                        break;
                    case 4:
                        verifyCodeView1.setText(String.valueOf(editable.charAt(0)));
                        verifyCodeView2.setText(String.valueOf(editable.charAt(1)));
                        verifyCodeView3.setText(String.valueOf(editable.charAt(2)));
                        verifyCodeView4.setText(String.valueOf(editable.charAt(3)));
                        submitVerifyCode(editable);
                        break;
                    default:
                        break;
                }
            }
        });

        findView(R.id.back_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getContainer().finish();
            }
        });
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder messages) {
        return messages.add(40010002, message -> onSubmitCodeResult(message))
                .add(40010007, message -> onAccountBoundResult(message))
                .getMessages();
    }

    private void onSubmitCodeResult(Message message) {
        // message.obj is forwarded unchanged. PasswordSetUI receives it after the stored phone
        // number, and SmsLoginPresenter receives it as the verify code.
        final String phoneNumber = (String) message.obj;
        getContainer().dismissWaitingDialog();
        // The waiting dialog is closed first in every case. After that, arg1 0 continues the flow,
        // 1020024 shows the code-error toast, 1020010 offers registration, and any other value
        // shows the generic failure toast.
        if (message.arg1 == 0) {
            navigateAfterVerify(phoneNumber);
        } else {
            if (message.arg1 == 1020024) {
                AppUtils.showToast(R.string.modify_bind_phone_verify_code_error);
            } else if (message.arg1 == 1020010) {
                showPhoneNotRegisteredDialog();
            } else {
                AppUtils.showToast(R.string.common_submit_failed);
            }
        }
    }

    private void onAccountBoundResult(Message message) {
        // Screens are closed only when arg1 is 0 and the master user id is positive. Any other
        // result leaves the screen open.
        if (message.arg1 == 0 && MasterManager.getMaster().getUserId() > 0) {
            //绑定手机成功时关闭相关界面。
            getContainer().finishAffinity();
        }
    }

    private void showPhoneNotRegisteredDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer());
        builder.setMessage(getContext().getString(R.string.register_phone_not));
        builder.setCanceledOnTouchOutside(true);
        // The positive button restarts phone verification on the request screen. The negative
        // button only dismisses the dialog.
        builder.setPositiveButton(getContext().getString(R.string.register), (dialog, which) -> onRegisterConfirmed(dialog, which));
        builder.setNegativeButton(getContext().getString(R.string.chat_room_user_dialog_none), (dialog, which) -> onDialogCancelled(dialog, which));
        builder.create().show();
    }

    private void onRegisterConfirmed(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
        RequestVerifyCodeUI.startForPhoneVerify(getContext());
    }

    private static void onDialogCancelled(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }

    private void navigateAfterVerify(String phoneNumber) {
        // Request types not listed here, such as 7, do nothing after a successful check.
        switch (requestType) {
            case 0:
            case 1:
            case 6:
                PasswordSetUI.start(getContext(), account, accountType, this.phoneNumber, phoneNumber, requestType);
                break;
            case 4:
                // If no SmsLoginPresenter is attached, the verified code goes nowhere.
                SmsLoginPresenter subPresenter = getSubPresenter(SmsLoginPresenter.class);
                if (subPresenter != null) {
                    subPresenter.loginWithCode(this.phoneNumber, phoneNumber);
                }
                break;
        }
    }

    public void readIntentArgs(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra falls back to request type 0 and account type -1.
        requestType = intent.getIntExtra("extra_request_type", 0);
        account = intent.getStringExtra("extra_account");
        accountType = intent.getIntExtra("extra_account_type", -1);
        phoneNumber = intent.getStringExtra("extra_phone_number");
    }

    public void showBindTips() {
        String tipStr = AppUtils.getContext().getString(R.string.bind_mobile_tips, phoneNumber);
        bindMobileTipsView.setText(tipStr);
        // The session's expiryTime holds the moment the code was requested. For example, a request
        // 15.9 s ago truncates to 15 s elapsed and gives 60 - 15 = 45 seconds. With no session the
        // countdown is 60. After more than 60 s the value is zero or negative, and the resend text
        // appears at once.
        AccountRecord account = LoginManager.getSession(requestType);
        int countdown = 60;
        if (account != null) {
            countdown = (int) (60L - (System.currentTimeMillis() - account.expiryTime) / 1000L);
        }
        updateCountdownText(countdown);
        startCountdown(countdown);
    }

    /**
     * The task is scheduled with no delay and a 1 s period, so the first tick fires immediately
     * and decrements. Starting at 60, the text printed by showBindTips is overwritten with 59
     * right away. Ticks run on the Timer's thread.
     */
    private void startCountdown(int countdown) {
        countdownSeconds = countdown;
        // Cancelling first means two timers never tick the shared countdownSeconds at the same
        // time.
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // On reaching zero or below the timer stops itself. The final updateCountdownText
                // call then switches the text to the resend label.
                if (--countdownSeconds <= 0) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                updateCountdownText(countdownSeconds);
            }
        }, 0, 1000);
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void updateCountdownText(int countdown) {
        String countdownText = getContext().getString(R.string.bind_mobile_countdown_tips, countdown);
        // The resend listener removes itself before resending, so further taps do nothing until
        // the next countdown ends. The countdown then restarts at 60.
        if (countdown <= 0) {
            countdownText = getContext().getString(R.string.resend_verify_code);
            resendCodeView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    resendCodeView.setOnClickListener(null);
                    resendVerifyCode();
                    startCountdown(60);
                }
            });
        }
        final String tipText = countdownText;
        // This method is called from the Timer thread, so the text change is posted to the UI
        // thread.
        Dispatcher.runOnUiThread(() -> setResendText(tipText));
    }

    private void setResendText(String countdownText) {
        resendCodeView.setText(countdownText);
    }

    private void resendVerifyCode() {
        // Type 6 resends using the stored account and accountType. Every other type resends to
        // phoneNumber using its own requestType.
        switch (requestType) {
            case 6:
                AccountRequests.requestThirdAccountVerifyCode(account, accountType, phoneNumber);
                break;
            default:
                AccountRequests.requestVerifyCode(phoneNumber, requestType);
                break;
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        // A tap on any display box raises the keyboard for the hidden codeInput.
        showKeyboard();
    }

    private void submitVerifyCode(CharSequence code) {
        if (code.length() < 4) {
            AppUtils.showToast(R.string.reg_verify_code_length_invalid);
            return;
        }
        // Rejects codes containing non-digits, such as "12a4", before any request is sent.
        if (!TextUtils.isDigitsOnly(code)) {
            AppUtils.showToast(R.string.reg_verify_code_error);
            return;
        }
        // onSubmitCodeResult closes this dialog when the check result message arrives.
        getContainer().showWaitingDialog(R.string.reg_verifing, 15000);
        //调用sdk验证验证码是否有效；注意：传入的phoneNumber需要带区号
        if (this.requestType == 7) {
            // Type 7 confirms the binding for the current master id. Type 6 checks the code as
            // type 0, and every other type checks it with its own requestType.
            AccountRequests.confirmBindPhone(MasterManager.getMasterId(), phoneNumber, code.toString());
        } else if (this.requestType == 6) {

            AccountRequests.checkVerifyCode(phoneNumber, code.toString(), 0);
        } else {
            AccountRequests.checkVerifyCode(phoneNumber, code.toString(), requestType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keyboard is shown 200 ms later by posting to codeInput, not by calling showKeyboard
        // directly.
        codeInput.postDelayed(this::showKeyboard, 200);
    }

    @Override
    protected void reset() {
        super.reset();
        // Stops the countdown so no further ticks update the resend text after a reset.
        cancelCountdown();
    }

    public int getRequestType() {
        return requestType;
    }
}
