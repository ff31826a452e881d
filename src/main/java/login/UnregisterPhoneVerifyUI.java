/*
 * Verifies the bound phone with an SMS code and then submits the unregister application. The send
 * button calls requestVerifyCode with type 5 and starts a 60-second resend countdown. The entered
 * code goes to checkVerifyCode, whose reply arrives as message 40010002 and, on success, leads to
 * cancelUserAudit. A successful audit request shows UnregisterApplyCompleteUI over this page,
 * while a -101 reply sets applyRepeated, which keeps OK disabled for the rest of this fragment's
 * life.
 */
package login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.client.AccountRequests;
import api.request.ApiResult2;
import api.request.CommonWebApi;

import booter.BaseApplication;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 手机验证
 */

public class UnregisterPhoneVerifyUI extends BaseFragment {
    private TextView tipsView;
    private Button sendCodeButton;
    private EditText codeInput;
    private Button okButton;

    /**
     * Null until showMaskedPhone finds a master with a bound phone; onSendVerifyCode does nothing
     * while it is null or empty.
     */
    private String bindPhone;
    /**
     * Once true, the text watcher refuses to enable OK, even for a valid four-character code.
     */
    private boolean applyRepeated = false;

    /**
     * Runs 60 seconds with 1-second ticks; each tick disables the send button and shows the
     * remaining seconds, e.g. 42500 ms left shows 42 because the division truncates.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            int secs = (int) (millisUntilFinished / 1000);
            String text = getResources().getString(R.string.unregister_resend_verify_code, secs);
            sendCodeButton.setText(text);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            // Restores the original send label so a new code can be requested.
            sendCodeButton.setText(R.string.modify_bind_phone_get_verify);
        }
    };

    private View.OnClickListener buttonClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.unregister_send_verify_code:
                    onSendVerifyCode(v);
                    break;
                case R.id.unregister_phone_verify_ok_btn:
                    submitVerifyCode();
                    break;
            }
        }
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (msg.what == 40010002) {
            onRespVerifyCodeCheck(msg.arg1, msg.arg2);
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to message 40010002 so onHandleMessage receives the verify-code check reply.
        registerMessages(new int[]{40010002});
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_unregister_phone_verify, container, false);
        setupViews(view);
        // Runs after setupViews because it writes into tipsView, which setupViews looks up.
        showMaskedPhone();
        return view;
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick writes to the send button after the fragment is
        // destroyed.
        resendTimer.cancel();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null)
            ActivityHelper.showSoftInputNow(activity, codeInput);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null)
            ActivityHelper.hideSoftInput(activity, codeInput);
    }

    private void setupViews(View view) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_phone_verify_title);

        tipsView = view.findViewById(R.id.unregister_phone_verify_tips);
        sendCodeButton = view.findViewById(R.id.unregister_send_verify_code);
        codeInput = view.findViewById(R.id.unregister_input_verify_code);
        okButton = view.findViewById(R.id.unregister_phone_verify_ok_btn);

        sendCodeButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        okButton.setEnabled(false);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables OK only for exactly four characters; three or five characters, or a
                // repeated application, keep it disabled.
                if (applyRepeated || s.length() != 4) {
                    okButton.setEnabled(false);
                    return;
                }
                okButton.setEnabled(true);
            }
        });

        codeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard submits even while OK is disabled, so submitVerifyCode repeats the
        // length check itself; returning false leaves the default editor action handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitVerifyCode();
        }
        return false;
    }

    private void showMaskedPhone() {
        Master master = MasterManager.getMaster();
        if (master == null)
            return;

        bindPhone = master.getBindPhone();
        if (bindPhone == null)
            return;

        String tips = getString(R.string.unregister_phone_verify_tips, maskPhone(bindPhone));
        tipsView.setText(tips);
    }

    /**
     * 隐藏手机号中间四位，其他格式原样返回
     */
    public static String maskPhone(String phone) {
        // Expects a non-null phone. Since && binds tighter than ||, the branch takes a
        // 14-character "+86" number or any 11-character string, e.g. "+8612345678901" loses its
        // prefix to "12345678901" and becomes "123****8901".
        if (phone.startsWith("+86") && phone.length() == 14 || phone.length() == 11) {
            String number = phone.replace("+86", "");
            phone = number.substring(0, 3) + "****" + number.substring(7, 11);
        }
        return phone;
    }

    private void onSendVerifyCode(View view) {
        if (TextUtils.isEmpty(bindPhone))
            return;

        // Type 5 is the same value checkVerifyCode sends and onRespVerifyCodeCheck expects back.
        AccountRequests.requestVerifyCode(bindPhone, 5);
        // Cancelling first restarts a running countdown from the full 60 seconds.
        resendTimer.cancel();
        resendTimer.start();

        showToast(getString(R.string.unregister_verify_code_sent));
    }

    private void submitVerifyCode() {
        String code = codeInput.getText().toString().trim();
        // Codes shorter than four characters after trimming are ignored silently; longer ones
        // still reach the digit check.
        if (code.length() < 4)
            return;

        if (TextUtils.isDigitsOnly(code)) {
            // The waiting dialog has a 15-second limit and is dismissed when the check reply
            // arrives.
            showWaitingDialog(R.string.reg_verifing, 15 * 1000);
            AccountRequests.checkVerifyCode(bindPhone, code, 5);
        } else {
            showToast(R.string.reg_verify_code_error);
        }
    }

    private void onRespVerifyCodeCheck(int result, int type) {
        dismissWaitingDialog();
        // Success needs both result 0 and type 5 echoed back; any other pair falls through to the
        // error toasts.
        if (result == 0 && type == 5) {
            checkUnregisterStatus();
        } else if (result == 1020024) {//验证码无效
            showToast(R.string.login_verify_login_code_failed);
            // Clearing the input also makes the watcher disable OK until four new characters are
            // typed.
            codeInput.setText("");
        } else {
            showToast(R.string.common_submit_failed);
        }
    }

    private void checkUnregisterStatus() {
        CommonWebApi.cancelUserAudit(MasterManager.getMasterId(), result -> onCheckResult(result));
    }

    private void onCheckResult(ApiResult2 result) {
        // The web callback's result is handled through BaseFragment's runIfActive instead of
        // straight from the callback.
        runIfActive(() -> handleCheckResult(result));
    }

    private void handleCheckResult(ApiResult2 result) {
        if (result.isSuccess()) {
            showApplyComplete();
            return;
        }
        // The code stays -1 when the failure carries no data; otherwise the data is read as an
        // Integer, and -101 shows the repetition toast and locks OK through applyRepeated.
        int code = -1;
        if (result.getData() != null) {
            code = ((Integer) result.getData()).intValue();
        }
        if (code == -101) {
            applyRepeated = true;
            okButton.setEnabled(false);
            showToast(R.string.unregister_submit_apply_repetition);
        } else {
            showToast(R.string.unregister_submit_apply_error);
        }
    }

    private void showApplyComplete() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // The complete page is added over this one without hiding it and without a back stack
            // entry, so this step leaves the back stack count unchanged.
            ft.add(R.id.unregister_container, new UnregisterApplyCompleteUI(), UnregisterApplyCompleteUI.class.getSimpleName());
            ft.commit();
        }
    }
}
