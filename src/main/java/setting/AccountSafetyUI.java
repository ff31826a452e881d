/*
 * Shows the account security screen: the user id, a login-type icon, the masked bound phone and a
 * set-or-modify password row. Messages keep it current; bind and profile updates refresh the phone
 * and account rows, while password messages update passwordState. Changing a password without a
 * bound phone asks the user to bind first. With a known password it requests a verify code,
 * registering 40010001 only for that request, and opens ConfirmVerifyCodeUI when the reply
 * succeeds.
 */
package setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.client.AccountRequests;
import booter.AppBootstrap;
import common.model.ContactInfo;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import login.ConfirmVerifyCodeUI;
import login.RequestVerifyCodeUI;
import login.flow.LoginManager;

import profile.ModifyAccountInfoUI;
import profile.SetPasswordUI;

public class AccountSafetyUI extends BaseActivity implements View.OnClickListener{
    /**
     * Registered in onInitView. 40010001 is not listed here; requestPasswordVerify registers it
     * for each code request.
     */
    private int[] messageIds = { 40010007, 40030016, 40010010, 40010008 };

    private ImageView accountTypeIcon;
    private TextView userIdText;
    private TextView titleText;
    private TextView accountText;
    private TextView passwordText;
    /**
     * Zero means no password is set. Any other value, including -1 while the state is still
     * unknown, is treated as having one.
     */
    private int passwordState;

    /**
     * Set by requestPasswordVerify so the 40010001 handler opens the confirm screen with the same
     * code type that was requested.
     */
    private int bindCodeType;

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSafetyUI.class);
        context.startActivity(intent);
    }
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010007:
                refreshBindPhone();
                break;
            case 40030016:
                refreshAccountInfo();
                refreshBindPhone();
                break;
            // Unregistered first, so each request handles only a single reply.
            case 40010001:
                unregisterMessages(40010001);
                int reqResult = msg.arg1;
                // Success needs result 0 or 1020023 together with a ContactInfo payload. Any other
                // result or payload shows a toast chosen by the error code.
                if ((reqResult != 0 && reqResult != 1020023) || !(msg.obj instanceof ContactInfo)) {
                    if (reqResult == 1020040) {
                        AppUtils.showToast(R.string.mobile_phone_already_bound);
                    } else if (reqResult == 1020009) {
                        AppUtils.showToast(R.string.reg_phone_exist);
                    } else {
                        AppUtils.showToast(R.string.common_submit_failed);
                    }
                } else {
                    ContactInfo info = (ContactInfo) msg.obj;
                    String userId = String.valueOf(MasterManager.getMasterId());
                    // The phone value passed on comes from the reply's extra field, not from the
                    // master record.
                    ConfirmVerifyCodeUI.start(getContext(), userId, 5, info.getExtra(), bindCodeType);
                }
                break;
            case 40010008:
                // Rereads the stored password state rather than taking it from the message.
                passwordState = UserSettings.getHasPassword();
                refreshPasswordText();
                break;
            case 40010010:
                // The reply to AccountRequests.hasPasswd carries the password state in arg1.
                passwordState = msg.arg1;
                refreshPasswordText();
                break;
        }
        return false;
    }

    private void refreshPasswordText() {
        if (passwordState == 0) {
            passwordText.setText(R.string.profile_set_password);
        } else {
            passwordText.setText(R.string.profile_modify_password);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_account_safety);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_accompany_safety);
        accountTypeIcon = (ImageView) findViewById(R.id.user_login_accountType_icon);
        userIdText = (TextView) findViewById(R.id.user_id);
        titleText = (TextView)findViewById(R.id.text_account_title);
        accountText = (TextView) findViewById(R.id.text_account);
        findViewById(R.id.layout_bind_account).setOnClickListener(this);
        passwordText = (TextView) findViewById(R.id.text_modify_password);
        findViewById(R.id.layout_modify_password).setOnClickListener(this);

        titleText.setText(getString(R.string.profile_bind_account));
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        refreshAccountInfo();
        refreshBindPhone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordState = UserSettings.getHasPassword();
        // -1 means the stored state is unknown; the server is asked, and its reply arrives as
        // 40010010. The label meanwhile shows the modify text.
        if(passwordState == -1){
            AccountRequests.hasPasswd();
        }
        refreshPasswordText();
    }
    private void refreshAccountInfo() {
        final Master master = MasterManager.getMaster();
        userIdText.setText(String.valueOf(master.getUserId()));
        // Types 1 to 3 each have their own login-type icon; any other type clears the icon with
        // resource 0.
        switch (master.getAccountType()) {
            case 1:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_wechat);
                break;
            case 2:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_qq);
                break;
            case 3:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_weibo);
                break;
            default:
                accountTypeIcon.setImageResource(0);
                break;
        }
    }
    private void refreshBindPhone() {
        final Master master = MasterManager.getMaster();
        // Null or empty bound phone falls through to the unbound text.
        if (master != null && master.getBindPhone() != null && master.getBindPhone().length() > 0) {
            AppLogger.d("master.getBindPhone()================" + master.getBindPhone());
            accountText.setText(maskPhone(master.getBindPhone()));
        } else {
            // 用户没有绑定手机
            accountText.setText(getString(R.string.profile_unbind_account));
        }
    }
    /**
     * Keeps the prefix and replaces the middle with six stars. For example, "+8613812345678"
     * becomes "+86138******78", and "13812345678" becomes "138******678". Expects at least 12
     * characters with the +86 prefix and 8 without.
     */
    public static String maskPhone(String number) {
        if(number.startsWith("+86")){
            return number.substring(0, 6) + "******" + number.substring(12);
        }else {
            return number.substring(0, 3) + "******" + number.substring(8);
        }

    }

    @Override
    public void onClick(View v) {
        final Master master = MasterManager.getMaster();
        int id = v.getId();
        if (id == R.id.layout_bind_account) {
            if (!TextUtils.isEmpty(master.getBindPhone())) {
                // 已经绑定，进入编辑页
                ModifyAccountInfoUI.start(this);
            } else {
                // 绑定页
                RequestVerifyCodeUI.startForCurrentMaster(this);
            }
        } else if (id == R.id.layout_modify_password) {
            // Password actions need the background worker running and a network connection;
            // otherwise only the network error toast is shown.
            if (AppBootstrap.isWorkerStarted() && NetworkHelper.isConnected(this)) {
                if (TextUtils.isEmpty(master.getBindPhone())) {
                    showBindPhoneDialog();
                } else {
                    // Only a known state of 0 opens the set-password screen; -1 and other values
                    // go through verify-code confirmation.
                    if (passwordState == 0) {
                        SetPasswordUI.start(getContext(), getString(R.string.profile_set_password), R.string.reg_find_pwd_failed);
                    } else {
                        requestPasswordVerify();
                    }
                }
            } else {
                showToast(R.string.common_network_error);
            }
        }
    }

    private void showBindPhoneDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setMessage(R.string.pre_bind_phone);
        // Negative only closes the dialog; positive closes it and opens the bind flow. A touch
        // outside also cancels.
        builder.setNegativeButton(R.string.common_cancel, AccountSafetyUI::onCancelBind);
        builder.setPositiveButton(R.string.bind_phone, this::onConfirmBind);
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    private static void onCancelBind(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onConfirmBind(DialogInterface dialog, int which) {
        dialog.cancel();
        RequestVerifyCodeUI.startForCurrentMaster(this);
    }
    private void requestPasswordVerify() {
        bindCodeType = 1;
        login.account.AccountRecord loginRecord = LoginManager.getSession(bindCodeType);
        final String bindPhone = MasterManager.getMaster().getBindPhone();
        // 60 秒内已请求过验证码时直接进入验证页
        if (loginRecord != null && System.currentTimeMillis() - loginRecord.expiryTime < 60000L) {
            String userId = String.valueOf(MasterManager.getMasterId());
            ConfirmVerifyCodeUI.start(getContext(), userId, 5, bindPhone, bindCodeType);
        } else {
            // Registered just before the request so its reply reaches handleMessage.
            registerMessages(40010001);
            AccountRequests.requestVerifyCode(bindPhone, bindCodeType);
        }
    }

}
