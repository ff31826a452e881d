/*
 * Drives the phone-number entry screen. A valid number first goes through a 60-second session
 * check kept by LoginManager: if the same full number was requested within that window, the
 * confirm screen opens without a new request. Otherwise a request chosen by requestType is sent.
 * Message 40010001 records a new session and opens ConfirmVerifyCodeUI, and 40010004 re-requests a
 * code while switching requestType between 0 and 4. While ignoreMessages is set, all messages are
 * swallowed. The send button is enabled only for a plausible, all-digit number.
 */
package login.presenters;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.cpp.client.AccountRequests;
import booter.AppBootstrap;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.ClearableEditText;

import common.country.CountryRulesManager;
import common.model2.PinyinItem;
import common.model.ContactInfo;
import common.ui.BrowserUI;
import common.ui.CountryRulesDialog;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.util.UserCardManager;
import common.util.VersionManager;

import java.util.List;

import login.ConfirmVerifyCodeUI;
import login.RequestVerifyCodeUI;
import login.account.AccountRecord;
import login.flow.LoginManager;

/**
 * 请求验证码界面的控制器
 */
public class RequestVerifyCodePresenter extends Presenter<RequestVerifyCodeUI> implements View.OnClickListener {

    /**
     * requestType can change after start, because onSendCodeResult flips it between 0 and 4.
     */
    private int requestType;
    private TextView titleView;
    private String account;
    private int accountType;
    /**
     * Country code joined with the typed number, e.g. "+86" and "12345678901" give
     * "+8612345678901". It is set just before a request so onSendCodeResult can reuse it.
     */
    private String fullPhoneNumber;
    private ClearableEditText phoneInput;
    private Button sendCodeButton;
    private TextView countryCodeView;
    private CountryRulesDialog countryPickerDialog;
    /**
     * While true, handleMessage consumes every message without dispatching it to the bound
     * handlers.
     */
    private boolean ignoreMessages;

    public RequestVerifyCodePresenter(RequestVerifyCodeUI ui) {
        super(ui);
        titleView = (TextView) findView(torvedor.base.R.id.title);
        phoneInput = (ClearableEditText) findView(R.id.et_input_phone);
        sendCodeButton = (Button) findView(R.id.btn_request_verify_code);
        countryCodeView = (TextView) findView(R.id.tv_countryrules);
        countryCodeView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The agreement checkbox must be ticked before a code is requested; otherwise a
                // centered toast asks for it.
                CheckBox toggle = (CheckBox) findView(R.id.check_read_and_agree_user_agreement);
                if (toggle.isChecked()) {
                    requestVerifyCode();
                } else {
                    getContainer().showToastInCenter(getContainer().getString(R.string.please_read_and_agree_user_agreement));
                }
            }
        });
        findView(R.id.back_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getContainer().finish();
            }
        });
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only edits to the phone number re-run the check. Picking a country does not, so
                // the button state catches up on the next edit.
                updateSendButtonState();
            }
        });

        findView(R.id.tv_user_agreement).setOnClickListener(this);
    }

    public void initView() {
        // Reads requestType, so it belongs after readIntentArgs. Types other than 4, 0 and 7 keep
        // the layout's default title.
        countryCodeView.setText("+86");
        if (4 == requestType) {
            titleView.setText(R.string.sms_login);
        } else if (requestType == 0) {
            titleView.setText(R.string.register);
        } else if (7 == requestType) {
            titleView.setText(R.string.bind_phone);
            findView(R.id.ll_user_agreement).setVisibility(View.GONE);
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder messages) {
        return messages.add(40010001, message -> onCheckPhoneResult(message))
                .add(40010004, message -> onSendCodeResult(message))
                .getMessages();
    }

    private void onCheckPhoneResult(Message message) {
        getContainer().dismissWaitingDialog();

        // Both 0 and 1020023 count as success. The ContactInfo extra becomes the session token and
        // the number passed on, and the current time is stored for the confirm screen's countdown.
        if ((message.arg1 == 0 || message.arg1 == 1020023) && message.obj instanceof ContactInfo) {
            ContactInfo info = (ContactInfo) message.obj;
            AccountRecord record = new AccountRecord(info.getExtra(), System.currentTimeMillis(), requestType);
            LoginManager.addSession(record);
            ConfirmVerifyCodeUI.start(getContext(), account, accountType, info.getExtra(), requestType);
        } else {
            //发送失败
            if (message.arg1 == 1020040) {
                AppUtils.showToast(R.string.mobile_phone_already_bound);
            } else if (message.arg1 == 1020009) {
                AppUtils.showToast(R.string.reg_phone_exist);
            } else {
                AppUtils.showToast(R.string.common_submit_failed);
            }
        }
    }

    private void onSendCodeResult(Message message) {
        getContainer().dismissWaitingDialog();

        // For 1020040, a type 0 request is retried as type 4. For 0, a type 4 request is retried
        // as type 0. The switched type stays for later taps. Any other arg1 only closes the
        // waiting dialog.
        if (message.arg1 == 1020040) {
            if (requestType == 0) {
                requestType = 4;
            }
            AccountRequests.requestVerifyCode(fullPhoneNumber, requestType);
        } else if (message.arg1 == 0) {
            if (requestType == 4) {
                requestType = 0;
            }
            AccountRequests.requestVerifyCode(fullPhoneNumber, requestType);
        }
    }

    @Override
    protected boolean handleMessage(Message message) {
        if (ignoreMessages)
            return true;
        return super.handleMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UIActivity calls this from the activity's onStop and onStop from its onStart, so
        // messages are ignored only while this screen is stopped (under the code screen).
        ignoreMessages = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ignoreMessages = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_countryrules:
                showCountryPicker();
                break;
            case R.id.tv_user_agreement:
                BrowserUI.startBrowser(getContext(), getContainer().getString(R.string.customer_service_agreement_url),
                        false, false, VersionManager.getMinVersionCode(),
                        MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                break;
            default:
                break;
        }
    }

    public void readIntentArgs(Intent intent) {
        if (intent == null) {
            return;
        }
        account = intent.getStringExtra("extra_account");
        accountType = intent.getIntExtra("extra_account_type", -1);
        // A missing extra falls back to account type -1 and request type 0.
        requestType = intent.getIntExtra("extra_request_type", 0);
    }

    /**
     * 发送手机验证码操作
     */
    private void requestVerifyCode() {
        String phoneNumber = phoneInput.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();

        // For +86 the number must pass TextHelper.isPhoneNumber. For other codes it must be
        // non-empty and normalize to a non-empty string.
        boolean isValid = countryCode.equals("+86")
                ? TextHelper.isPhoneNumber(phoneNumber)
                : isPhoneNumberValid(countryCode, phoneNumber);

        if (!isValid) {
            AppUtils.showToast(R.string.reg_phone_invalid);
            return;
        }
        AccountRecord session = LoginManager.getSession(requestType);
        String fullNumber = countryCode + phoneNumber;

        // Example: a session for the same full number recorded 30 s ago opens the confirm screen
        // with no request. At 61 s, or for a different number, the session is removed and a new
        // request is sent.
        if (session != null) {
            // 对应手机号已经有验证码请求，这里不再重新请求，而是进入验证界面
            if (!fullNumber.equals(session.token)) {
                LoginManager.removeSession(requestType);
            } else {
                if ((System.currentTimeMillis() - session.expiryTime) < 60 * 1000) {
                    fullPhoneNumber = fullNumber;
                    ConfirmVerifyCodeUI.start(getContext(), account, accountType, fullPhoneNumber, requestType);
                    return;
                } else {
                    LoginManager.removeSession(requestType);
                }
            }
        }

        getContainer().showWaitingDialog(R.string.common_submitting, 15000);
        fullPhoneNumber = countryCode + phoneNumber;
        // Type 6 requests with the third-party account, and type 7 goes straight to binding. All
        // other types query the account first with 4.
        if (AppBootstrap.isWorkerStarted()) {
            if (requestType == 6) {
                AccountRequests.requestThirdAccountVerifyCode(account, accountType, fullPhoneNumber);
            } else if (requestType == 7) {
                //绑定手机不进行注册验证
                AccountRequests.bindPhone(MasterManager.getMasterId(), fullPhoneNumber);
            } else {
                AccountRequests.queryAccountEx(fullPhoneNumber, 4);
            }
        } else {
            AppUtils.showToast(R.string.common_network_error);
        }
    }

    private boolean isPhoneNumberValid(String countryCode, String phoneNumber) {

        boolean result = false;
        // An empty normalized result means CountryRulesManager rejected the combined number.
        String newPhoneNumber = CountryRulesManager.normalizeNumber(countryCode + phoneNumber);

        if (phoneNumber.trim().length() > 0 && !newPhoneNumber.equals("")) {
            result = true;
        }

        return result;
    }

    private void showCountryPicker() {
        if (countryPickerDialog == null) {
            countryPickerDialog = new CountryRulesDialog(getContainer(), "",
                    new CountryRulesDialog.OnCountrySelectedListener() {
                        @Override
                        public void onCountrySelected(PinyinItem item) {
                            if (item != null) {
                                // The picked item's code is shown with a leading "+", which
                                // requestVerifyCode and updateSendButtonState later read back.
                                countryCodeView.setText("+" + item.getCode());
                            }
                        }
                    });
        }
        // The "+" is removed before the code is passed to the picker, e.g. "+44" becomes "44".
        String countryName = countryCodeView.getText().toString().trim().replace("+", "");
        countryPickerDialog.setCountryName(countryName);
        countryPickerDialog.show();
    }

    private void updateSendButtonState() {
        String phoneNumber = phoneInput.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();
        // Under +86 the number needs exactly 11 characters; under other codes it needs at least
        // one. In both cases it must be all digits, so 10 digits under +86 keeps the button
        // disabled.
        boolean enabled = countryCode.equals("+86") ? phoneNumber.length() == 11 : phoneNumber.length() >= 1;
        if (enabled && TextUtils.isDigitsOnly(phoneNumber)) {
            sendCodeButton.setTextColor(Color.WHITE);
            sendCodeButton.setEnabled(true);
        } else {
            // A disabled button gets grey text, and an enabled one gets white.
            sendCodeButton.setTextColor(0xFFAAAAAA);
            sendCodeButton.setEnabled(false);
        }
    }
}
