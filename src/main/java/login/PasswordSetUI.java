/*
 * Lets the user choose and confirm a password, then sends it by one of three paths picked by the
 * request type given to start: a login with phone and verify code (0), an async login for a known
 * account (6), or a password reset (1). Two text watchers keep the done button enabled only while
 * both fields hold at least six characters. Results come back as handler messages; each one closes
 * the waiting dialog, then moves on or shows an error. A size listener slides the content above
 * the soft keyboard and back. The watchers write the password field, and submitPassword and
 * uploadEncryptedPassword read it.
 */
package login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.widget.ClearableEditText;
import cn.velmeria.lmkit.widget.InputMethodRelativeLayout;

import api.cpp.client.AccountRequests;

import common.prefs.AppSettings;
import common.ui.BaseActivity;

import login.flow.LoginManager;

public class PasswordSetUI extends BaseActivity implements InputMethodRelativeLayout.OnSizeSoftChangedListener {
    /**
     * password holds the trimmed text of the first field and is rewritten by both watchers on
     * every edit; submitPassword compares the confirm field against it.
     */
    private String account, phoneNumber, password;
    /**
     * requestType picks the submit path and what a success message does next; it is 0 when the
     * intent has no such extra.
     */
    private int accountType, requestType;
    private String verifyCode;
    ClearableEditText passwordEdit, confirmPasswordEdit;

    ViewGroup scrollRoot;
    Button doneButton;
    private ObjectAnimator translateAnimator;
    /**
     * These ids are registered in onInitData so that handleMessage receives them; each one has its
     * own case below.
     */
    private int[] messageIds = new int[]{
            40010003,
            40020001,
            40010005
    };

    /**
     * The extra keys must match the ones onInitData reads back; phoneNumber and verifyCode are
     * passed unchanged to the login or reset call.
     */
    public static void start(Context context, String account, int accountType, String phoneNumber, String verifyCode, int requestType) {
        Intent intent = new Intent(context, PasswordSetUI.class);
        intent.putExtra("extra_account", account);
        intent.putExtra("extra_account_type", accountType);
        intent.putExtra("extra_phone_number", phoneNumber);
        intent.putExtra("extra_verify_code", verifyCode);
        intent.putExtra("extra_request_type", requestType);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Only a non-zero arg1 leads to more than closing the dialog: three specific codes get
            // their own toast or prompt dialog, and any other non-zero code gets the generic
            // register-failed toast.
            case 40010003:
                int registerResult = msg.arg1;
                dismissWaitingDialog();
                if (registerResult != 0) {
                    if (registerResult == 1020009) {
                        showToast(R.string.reg_account_already_exist);
                    } else if (registerResult == 1020033) {
                        DialogUtil.showPromptDialog(this, getString(R.string.common_prompt),
                                getString(R.string.reg_account_times_limit), getString(R.string.common_got_it));
                    } else if (registerResult == 1020060) {
                        DialogUtil.showPromptDialog(this, getString(R.string.common_prompt),
                                getString(R.string.reg_account_device_limit), getString(R.string.common_got_it));
                    } else {
                        showToast(R.string.reg_register_failed);
                    }
                }
                break;
            // On success the encrypted-password upload is queued on the common thread before
            // finishAffinity closes the task's activities, so the upload runs after this screen
            // has started finishing.
            case 40010005:
                if (msg.arg1 == 0) {
                    dismissWaitingDialog();
                    showToast(R.string.reg_find_pwd_success);
                    Dispatcher.runOnCommonThread(this::uploadEncryptedPassword);
                    finishAffinity();
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.reg_find_pwd_failed);
                }
                break;
            // A success with requestType 0 marks the app as registering, sends an empty message
            // and opens the info fill-in screen; for other types the task is closed only when the
            // master already has a non-zero user id, so a zero id leaves this screen open.
            case 40020001:
                final int resultCode = msg.arg1;
                dismissWaitingDialog();
                if (resultCode == 0) {
                    if (requestType == 0) {
                        AppSettings.setInRegister(true);
                        MessageProxy.sendEmptyMessage(40000014);

                        FillInInfoUIV37.start(getContext());
                    } else {
                        if (MasterManager.getMaster().getUserId() != 0)
                            finishAffinity();
                    }
                } else {
                    showToast(R.string.reg_register_failed);
                }
                break;
        }
        return false;
    }

    /**
     * The AES key is the decimal string of the package signature hash code, and the encrypted
     * password is stored under the current master id.
     */
    private void uploadEncryptedPassword() {
        String packageHashcode = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
        String encodedPwd = MD5Util.encryptByAES(password, packageHashcode);
        LoginManager.updateAccountKey(MasterManager.getMasterId(), encodedPwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_password_set);
    }

    @Override
    protected void onInitView() {
        passwordEdit = (ClearableEditText) $(R.id.password_edit_text);
        confirmPasswordEdit = (ClearableEditText) $(R.id.confirm_password_edit_text);
        doneButton = (Button) $(R.id.btn_done);
        // The button starts disabled; only the watchers below turn it on.
        setDoneEnabled(false);
        scrollRoot = (ViewGroup) $(R.id.scroll_root);

        doneButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitPassword();
            }
        });
        // Each watcher first disables the button, then enables it only when both lengths are at
        // least 6; the edited field is measured raw and the other field trimmed, so spaces count
        // only in the field being typed in.
        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setDoneEnabled(false);
                password = passwordEdit.getText().toString().trim();
                if (s.length() >= 6 && password.length() >= 6) {
                    setDoneEnabled(true);
                }
            }
        });
        // For example, password "abcdef" with confirm "abc" leaves the button off until the
        // confirm field reaches six characters.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setDoneEnabled(false);
                password = s.toString().trim();
                String confirm = confirmPasswordEdit.getText().toString().trim();
                if (s.length() >= 6 && confirm.length() >= 6) {
                    setDoneEnabled(true);
                }
            }
        });

        $(R.id.back_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        InputMethodRelativeLayout imRootView = (InputMethodRelativeLayout) $(R.id.login_size_change_view);
        // Keyboard show and hide events reported by this layout go to onSizeChange.
        imRootView.setOnSizeChangedListener(this::onSizeChange);
    }

    @Override
    protected void onInitData() {
        // Registration lets the results of the requests sent in submitPassword reach
        // handleMessage.
        registerMessages(messageIds);
        account = getIntent().getStringExtra("extra_account");
        accountType = getIntent().getIntExtra("extra_account_type", 0);
        phoneNumber = getIntent().getStringExtra("extra_phone_number");
        verifyCode = getIntent().getStringExtra("extra_verify_code");
        requestType = getIntent().getIntExtra("extra_request_type", 0);
    }

    /**
     * An empty confirm value, or one that differs from the stored password, only shows a toast and
     * sends nothing.
     */
    private void submitPassword() {
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword) || !confirmPassword.equals(password)) {
            showToast(R.string.reg_pwd_not_match);
            return;
        }

        if (requestType == 0) {
            LoginManager.loginWithAccount(phoneNumber, password, verifyCode);
        } else if (requestType == 6) {
            LoginManager.loginAsync(account, accountType, phoneNumber, password, true, verifyCode);
        } else if (requestType == 1) {
            showWaitingDialog(R.string.reg_find_pwd_setting, 15000);
            // The reset request carries the MD5 of the password, not the password itself.
            AccountRequests.forgetPasswd(phoneNumber, verifyCode, MD5Util.getMD5(password));
        }
        // This dialog, with a 5000 ms timeout, is shown for every path that gets past the match
        // check; handleMessage dismisses it when a result arrives.
        showWaitingDialog(R.string.login_tips, 5000);
    }

    /**
     * Compares the visible window frame, which excludes the keyboard, with the scroll root's
     * bottom in window coordinates. For example, visible bottom 1200 with a root at y 300 and
     * height 1100 gives a bottom of 1400 and an offset of -200, so the content slides up 200 px.
     * When the root already fits, no animator is kept.
     */
    private void adjustForKeyboard() {
        //将内容区整体上移到软键盘上方
        View decorView = getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int[] scrollLoc = new int[2];
        scrollRoot.getLocationInWindow(scrollLoc);
        final int scrollBottom = scrollLoc[1] + scrollRoot.getHeight();

        if (scrollBottom > rect.bottom) {
            float offset = rect.bottom - scrollBottom;
            translateAnimator = ObjectAnimator.ofFloat(scrollRoot, View.TRANSLATION_Y, 0, offset);
            translateAnimator.start();
        }
    }

    @Override
    public void onSizeChange(boolean show, int w, int h) {
        if (show) {
            adjustForKeyboard();
        } else if (translateAnimator != null) {
            translateAnimator.reverse();
            translateAnimator = null;
        }
    }

    /**
     * Enabled buttons get white text and disabled ones grey.
     */
    private void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        if (enabled)
            doneButton.setTextColor(Color.WHITE);
        else
            doneButton.setTextColor(0xffaaaaaa);
    }
}
