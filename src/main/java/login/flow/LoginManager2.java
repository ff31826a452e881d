/*
 * Drives social-account and account/password login for one activity. Each start method records a
 * numeric login type, registers one Handler for five MessageProxy message ids, and starts an auth
 * helper whose AuthResultCallback checks the returned openId against saved accounts. The callback
 * then hands off to prepareLogin, which queries the account and shows a 15-second waiting dialog.
 * messageHandler reacts to the replies: it asks CommonWebApi whether the openId is registered,
 * then logs in directly, shows a VerificationCodeDialog or opens RequestVerifyCodeUI, and on a
 * successful login result opens FrameworkUI and releases itself. loginType, account, inputAccount
 * and the helper fields are shared by the start methods, the callback and the handler, and
 * resetLoginState unregisters the handler and clears most of them, so each attempt registers the
 * handlers again.
 */
package login.flow;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import api.cpp.client.AccountRequests;
import api.request.ApiResult2;
import api.request.CommonWebApi;

import chatroom.core.manager.ChatRoomManagers;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.model.ContactInfo;
import common.ui.BaseActivity;
import common.util.LogTraceHelper;
import common.widget.WaitingDialog;

import home.FrameworkUI;

import login.RequestVerifyCodeUI;
import login.auth.CurrentUser;
import login.auth.HuaweiLogin;
import login.auth.QqLogin;
import login.auth.WechatLogin;
import login.auth.WeiboAuthHelper;
import login.account.LoginState;
import login.widget.VerificationCodeDialog;

public class LoginManager2 {
    /**
     * Kind of login in progress, set by each start method and by prepareLogin. The handler
     * branches on it: 1 swaps in the profile token, 3 gates result 1010003, and 7 selects the
     * postCheckResult path. resetLoginState sets it to -1.
     */
    private int loginType;

    private BaseActivity activity;

    /**
     * openId stored by prepareLogin and used as the account name in the later query and login
     * calls; cleared on any non-zero 40020003 result.
     */
    private String account;
    /**
     * Helpers are kept so activity results can be forwarded to them; resetLoginState nulls qqAuth
     * and weiboAuth but leaves accountAuth.
     */
    private QqLogin qqAuth;
    private WeiboAuthHelper weiboAuth;
    private HuaweiLogin accountAuth;

    /**
     * registerMessageHandlers and resetLoginState walk this same array, so registration and
     * unregistration cover the same ids, each of which has a case in messageHandler.
     */
    private int[] messageIds = {
            40010004,
            40010003,
            40020003,
            40040001,
            40020001
    };

    /**
     * Read by parseCountryPhone when result 1020010 arrives under 40020003, and set to null after
     * any non-zero result there.
     */
    private String inputAccount; // 登录的时候输入的用户名或者手机号

    /**
     * The activity is held until release sets it to null, which is why most handler branches check
     * it first.
     */
    public LoginManager2(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * QQ登录
     */
    public void startQqLogin() {
        // canLogin returns true unconditionally, so this block always runs; handlers are
        // registered before the helper starts, so replies to the later account query are received.
        if (canLogin()) {
            loginType = 2;
            registerMessageHandlers();
            qqAuth = new QqLogin(activity);
            // The callback carries its own copy of the type, which onSuccess compares with the
            // saved account's kind.
            qqAuth.login(new AuthResultCallback(2));
            reportLoginType(2);
        }
    }

    /**
     * HUAWEI ID登录
     */
    public void startAccountLogin() {
        if (canLogin()) {
            loginType = 7;
            registerMessageHandlers();
            // Kept in accountAuth; resetLoginState does not clear this helper.
            accountAuth = new HuaweiLogin(activity);
            accountAuth.signIn(new AuthResultCallback(7));
            reportLoginType(6);
        }
    }

    /**
     * 微博登录
     */
    public void startWeiboLogin() {
        if (canLogin()) {
            loginType = 3;
            registerMessageHandlers();
            // When activity is null the handlers stay registered, but no helper is created and no
            // click is reported.
            if (activity != null) {
                weiboAuth = new WeiboAuthHelper(activity);
                weiboAuth.startLogin(new AuthResultCallback(3));
                reportLoginType(3);
            }
        }
    }

    /**
     * 微信登录
     */
    public void startWechatLogin() {
        if (canLogin()) {
            loginType = 1;
            registerMessageHandlers();
            // WechatLogin is reached through a shared instance rather than a field, so there is no
            // WeChat counterpart to handleQqResult or handleWeiboResult here.
            WechatLogin.getInstance().login(new AuthResultCallback(1));
            reportLoginType(1);
        }
    }

    /**
     * 处理微博登录返回
     */
    public void handleWeiboResult(int requestCode, int resultCode, Intent data) {
        // Does nothing unless startWeiboLogin created the helper and resetLoginState has not
        // nulled it since.
        if (weiboAuth != null) {
            weiboAuth.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理QQ登录返回
     */
    public void handleQqResult(int requestCode, int resultCode, Intent data) {
        // Same guard as the Weibo forwarder: a no-op when qqAuth is null.
        if (qqAuth != null) {
            qqAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上报点击登录类型
     */
    private void reportLoginType(int loginType) {
        LogTraceHelper.logTraceClick(loginType);
    }

    /**
     * 直接登录模式（手机号、账号、海外手机）
     *
     * @param nickname 登录名
     * @param password 密码
     * @param type     登录类型
     * @param isSafe   是否校验密码长度
     */
    public void loginWithAccount(String nickname, String password, int type, boolean isSafe) {
        // Recorded before the early returns and again before the request, so parseCountryPhone
        // always sees the name typed for the latest attempt.
        inputAccount = nickname;
        if (activity == null) {
            return;
        }

        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }

        // Checks run in order: both empty, name empty, password empty, then length; the first
        // failing check shows its toast and stops.
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(password)) {
            activity.showToast(R.string.login_please_input_account_or_pwd);
            return;
        } else if (TextUtils.isEmpty(nickname)) {
            activity.showToast(R.string.login_incorrect_pwd);
            return;
        } else if (TextUtils.isEmpty(password)) {
            activity.showToast(R.string.login_please_input_pwd);
            return;
        } else if (isSafe && (password.length() < 6 || password.length() > 20)) {
            activity.showToast(R.string.login_incorrect_pwd);
            MessageProxy.sendMessage(40020003, 1020011);
            return;
        }

        // Handlers are registered before the request is sent so its result message is not missed.
        registerMessageHandlers();
        // The timeout only shows a toast chosen by connectivity; it neither cancels the request
        // nor resets state.
        activity.showWaitingDialog(R.string.login_tips, 15000, new WaitingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                /* 15s检测到提示用户登录超时 */
                if (NetworkHelper.isConnected(activity)) {
                    activity.showToast(R.string.common_network_poor);
                } else {
                    activity.showToast(R.string.common_network_unavailable);
                }
            }
        });
        // The profile is cleared before the request; the handler later reads
        // CurrentUser.getProfile() for type-1 token substitution.
        CurrentUser.setProfile(null);
        inputAccount = nickname;
        // Only 4 is passed through; any other type, for example 6, is sent as 5.
        if (type == 4) {
            LoginManager.loginAsync(nickname, 4, "", password, isSafe, "");
        } else {
            LoginManager.loginAsync(nickname, 5, "", password, isSafe, "");
        }
    }

    /**
     * 注册消息
     */
    private void registerMessageHandlers() {
        for (int msgId : messageIds) {
            MessageProxy.register(msgId, messageHandler);
        }
    }

    /**
     * 重置登录状态
     */
    private void resetLoginState() {
        // 反注册消息监听器
        for (int msgId : messageIds) {
            MessageProxy.unregister(msgId, messageHandler);
        }
        qqAuth = null;
        weiboAuth = null;

        // -1 matches none of the types the handler checks.
        loginType = -1;
    }

    /**
     * 释放资源
     */
    private void release() {
        // Called only after a successful login result, once FrameworkUI has been started and the
        // activity finished.
        resetLoginState();
        activity = null;
    }

    /**
     * 处理登录结果回调
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 40010003: {
                    int result = msg.arg1;
                    if (result != 0) {
                        // The type is copied before resetLoginState sets loginType to -1, because
                        // the 1010003 check below needs the old value.
                        int type = loginType;
                        CurrentUser.setProfile(null);
                        if (activity != null) {
                            activity.dismissWaitingDialog();
                        }
                        resetLoginState();
                        if (result == 1020033) {
                            // The limit dialog appears only when this manager's activity is the
                            // current foreground activity.
                            if (AppUtils.getCurrentActivity() == activity) {
                                DialogUtil.showPromptDialog(activity, activity.getString(R.string.common_prompt), activity.getString(R.string.reg_account_times_limit), activity.getString(R.string.common_got_it));
                            }
                            break;
                        }
                        if (result == 1020028) {
                            String text = activity.getString(R.string.login_kick_off_forbid);
                            // msg.obj, when present, is taken as the message text; an empty string
                            // falls back to the default text.
                            if (msg.obj != null) {
                                text = (String) msg.obj;
                                if (TextUtils.isEmpty(text)) text = activity.getString(R.string.login_kick_off_forbid);
                            }
                            DialogUtil.showPromptDialog(activity, activity.getString(R.string.common_prompt), text, activity.getString(R.string.common_got_it));
                            break;
                        }
                        // Result 1010003 for login type 3 shows a toast only when
                        // AppUtils.isOnWorkerProcess is true. Codes not matched above fall through
                        // to the generic auth-failed toast.
                        if (result == 1010003 && type == 3) {
                            if (AppUtils.isOnWorkerProcess()) {
                                AppUtils.showToast(R.string.not_support_weibo_register);
                            }
                            break;
                        }
                        activity.showToast(R.string.login_auth_failed);
                    }
                }
                break;
                case 40010004: {
                    // Reply to queryAccountEx. For type 1 with a profile, the profile token
                    // replaces the openId as finalAccount, while LoginManager2.this.account (the
                    // openId) is still passed as the name.
                    int result = msg.arg1;
                    String account = LoginManager2.this.account;
                    if (loginType == 1 && CurrentUser.getProfile() != null) {
                        account = CurrentUser.getProfile().getToken();
                    }
                    String finalAccount = account;
                    if (result == 0) {
                        // Type 7 goes through postCheckResult and every other type through
                        // handleVerifyResult; both receive finalAccount captured in the lambda.
                        if (loginType == 7) {
                            // 从服务器查询用户openId是否注册过
                            CommonWebApi.verifyUserRegister(loginType, LoginManager2.this.account, apiResult -> postCheckResult(finalAccount, apiResult));
                        } else {
                            // 其它方式的登录
                            CommonWebApi.verifyUserRegister(loginType, LoginManager2.this.account, apiResult -> handleVerifyResult(finalAccount, apiResult));
                        }
                    } else if (result == 1020009 || result == 1020040) {
                        // For 1020009 or 1020040 login proceeds without the registration check,
                        // passing finalAccount in the argument that loginWithAccount uses for the
                        // password.
                        LoginManager.loginAsync(LoginManager2.this.account, loginType, "", finalAccount, false, "");
                    } else {
                        if (activity != null) {
                            activity.dismissWaitingDialog();
                            activity.showToast(R.string.login_auth_failed);
                        }
                        resetLoginState();
                    }
                }
                break;
                case 40020001: {
                    int result = msg.arg1;
                    AppLogger.d("recv LOGIN_RESULT, result:" + result);
                    if (activity != null) {
                        activity.dismissWaitingDialog();
                        if (result == 0) {
                            // Success counts only if the master has a non-zero user id; otherwise
                            // the dialog is dismissed and state is left as it is.
                            if (MasterManager.getMaster().getUserId() != 0) {
                                // 登录成功
                                activity.startActivity(new Intent(activity, FrameworkUI.class));
                                activity.finish();
                                // Run after finish so the handler is unregistered and the activity
                                // reference dropped.
                                release();
                            }
                        } else if (result == 1020010) { // 账号不存在
                            activity.showToast(R.string.login_account_not_exist);
                            resetLoginState();
                        } else if (result == 1020054) {
                            activity.showToast(R.string.login_user_has_no_power);
                            resetLoginState();
                        } else {
                            activity.showToast(R.string.login_failed);
                            CurrentUser.setProfile(null);
                            resetLoginState();
                        }
                    }
                }
                break;
                case 40040001: {
                    // Also reached when AuthResultCallback rejects a mismatched openId and posts
                    // 40040001.
                    if (activity != null) {
                        activity.dismissWaitingDialog();
                        activity.showToast(R.string.login_auth_failed);
                    }
                    resetLoginState();
                }
                break;
                case 40020003: {
                    int result = msg.arg1;
                    if (result != 0) {
                        // Codes 1020027 and 1020061 show a toast without dismissing the waiting
                        // dialog, and 1020058 only dismisses it; every non-zero code then reaches
                        // the common reset below.
                        switch (result) {
                            case 1020027:
                                if (activity != null) {
                                    activity.showToast(R.string.login_verify_timeout);
                                }
                                break;
                            case 1020011:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_incorrect_pwd);
                                }
                                // 密码错误更新账号
                                LoginManager.updateSavedAccount(LoginManager.getPendingAccount());
                                break;
                            case 1020061:
                                if (activity != null) {
                                    activity.showToast(R.string.login_verify_too_times);
                                }
                                break;
                            case 1020062: // ip frozen
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_ip_frozened);
                                }
                                break;
                            case 1020010: { // 帐号不存在
                                // 判断接口返回结果，手机号还是用户名
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                }
                                // A name starting with "+" counts as a phone number and leads to
                                // the registration dialog; the break inside the if leaves the
                                // switch, so no toast is shown.
                                Pair<Boolean, String> pair = parseCountryPhone();
                                if (pair.first) {
                                    showPhoneNotRegistered(pair.second);
                                    break;
                                }
                                if (activity != null) {
                                    activity.showToast(R.string.login_account_not_exist);
                                }
                                break;
                            }
                            case 1020059: // 账号没有设置密码
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_user_password_not_set);
                                }
                                break;
                            case 1020020:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_user_pwd_reset_timeout);
                                }
                                break;
                            case 1020028:
                                String text = AppUtils.getContext().getString(R.string.login_kick_off_forbid);
                                // arg2 holds the reason. A non-zero int in msg.obj is formatted by
                                // DateUtil.time2DayAndHour. The appeal dialog is shown only when
                                // the reason is positive and the activity is visible; otherwise
                                // the waiting dialog is just dismissed.
                                int reason = msg.arg2;
                                if (msg.obj != null) {
                                    int time = (int) msg.obj;
                                    if (time != 0) {
                                        text = DateUtil.time2DayAndHour(time);
                                        if (TextUtils.isEmpty(text)) text = activity.getString(R.string.login_kick_off_forbid);
                                    }
                                }
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    if (reason > 0 && activity.isVisible()) {
                                        LoginManager.showAppealDialog(reason, text, activity);
                                    }
                                }
                                break;
                            case 1020058:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                }
                                break;
                            default:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_failed);
                                }
                                break;
                        }

                        // Shared by every non-zero code, so each failure unregisters the handlers
                        // and clears both typed and authorized account names.
                        resetLoginState();
                        inputAccount = null;
                        account = null;
                    }
                }
                break;
                default:
                    break;
            }
        }

        // Called from the verifyUserRegister callback. A failed call or null data counts as
        // unregistered and leads to the code dialog, which is posted to the UI thread. Here
        // `account` resolves to the outer openId field, because the anonymous Handler declares
        // none.
        private void handleVerifyResult(String finalAccount, ApiResult2 apiResult) {
            boolean hasRegister = false;
            if (apiResult.isSuccess() && apiResult.getData() != null) {
                hasRegister = ((LoginState) apiResult.getData()).isLoggedIn();
            }
            if (hasRegister) {
                LoginManager.loginWithVerify(account, loginType, finalAccount, false, "");
            } else {
                // 显示验证码界面
                Dispatcher.runOnUiThread(() -> showCodeAfterDismiss(finalAccount));
            }
        }

        private void showCodeAfterDismiss(String account) {
            if (activity != null) {
                activity.dismissWaitingDialog();
            }
            showVerificationCode(account);
        }

        // Type 7 path: moves the result onto the UI thread before touching dialogs.
        private void postCheckResult(final String openId, final ApiResult2 result) {
            Dispatcher.runOnUiThread(() -> handleCheckResult(result, openId));
        }

        // The branches are the reverse of handleVerifyResult: a registered openId opens
        // RequestVerifyCodeUI, and an unregistered one, or a failed call, opens the code dialog.
        private void handleCheckResult(ApiResult2 result, String openId) {
            if (activity != null) {
                activity.dismissWaitingDialog();
            }
            boolean hasRegister = false;
            if (result.isSuccess() && result.getData() != null) {
                hasRegister = ((LoginState) result.getData()).isLoggedIn();
            }
            if (hasRegister) {
                // 跳转到填写界面
                if (activity != null) {
                    RequestVerifyCodeUI.start(activity, account, loginType);

                }
            } else {
                // 在这里获取验证码登录
                showVerificationCode(openId);
            }
        }
    };

    /**
     * Receives the auth helper's outcome for one login type and either rejects the openId, stops
     * because that user is already online, or continues to prepareLogin.
     */
    private class AuthResultCallback implements login.auth.LoginCallback {
        private int loginType;

        public AuthResultCallback(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(String openId) {
            ContactInfo currentLogin = LoginManager.getCurrentAccount();
            ContactInfo lastLogin = LoginManager.getLatestAccount();
            // The current account is consumed before comparing, so it is cleared even when a
            // mismatch returns early.
            LoginManager.setCurrentAccount(null);
            // 登录的账号的类型和上次保存的类型相同才需要比较
            if (currentLogin != null && currentLogin.getKind() == loginType) {
                if (!currentLogin.getName().equalsIgnoreCase(openId)) {
                    AppLogger.e("切换的账号不匹配 account: " + currentLogin.getName() + " vs openId: " + openId);
                    MessageProxy.sendEmptyMessage(40040001);
                    return;
                }
            } else if (lastLogin != null) {
                if (lastLogin.getName() != null && lastLogin.getName().equalsIgnoreCase(openId)) {
                    if (MasterManager.isUserOnline() && MasterManager.getMasterId() == lastLogin.getUserId()) {
                        AppUtils.showToast(R.string.now_you_have_login);
                        return;
                    }
                }
            }
            // If the last account is the online master, the chat room is left and 40000013 is
            // posted before the new login starts.
            if ((lastLogin != null && lastLogin.getUserId() == MasterManager.getMasterId()) && MasterManager.isUserOnline()) {
                ChatRoomManagers.onLeaveRoom();
                MessageProxy.sendEmptyMessage(40000013);
            }
            prepareLogin(openId, loginType);
        }

        @Override
        public void onCancel() {
            // Cancelling resets state and posts 40040007, which is not in messageIds, so this
            // handler does not receive it.
            resetLoginState();
            MessageProxy.sendEmptyMessage(40040007);
        }

        @Override
        public void onFailure() {
            // The reset runs on the callback's thread; only the dialog and toast are moved onto
            // the UI thread.
            resetLoginState();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();
                        activity.showToast(R.string.login_auth_failed);
                    }
                });
            }
        }
    }

    /**
     * 准备登录
     */
    private void prepareLogin(String account, int type) {
        this.account = account;
        this.loginType = type;

        // The reply arrives as message 40010004 and is handled in messageHandler.
        AccountRequests.queryAccountEx(this.account, type);
        // Posted through Dispatcher.runOnUiThread so the dialog is built on the UI thread whatever
        // thread the auth callback used.
        Dispatcher.runOnUiThread(() -> this.showLoginWaitingDialog());
    }

    /**
     * 显示登录框
     */
    private void showLoginWaitingDialog() {
        if (this.activity == null) return;

        activity.showWaitingDialog(R.string.login_tips, 15000, new WaitingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                /* 15s提示用户登录超时 */
                if (NetworkHelper.isConnected(activity)) {
                    activity.showToast(R.string.common_network_poor);
                } else {
                    activity.showToast(R.string.common_network_unavailable);
                }
                // Unlike the account/password timeout, this one also logs out when the master has
                // a non-zero user id but is not online.
                if (MasterManager.getMaster() != null && MasterManager.getMaster().getUserId() != 0 && !MasterManager.isUserOnline()) {
                    LoginManager.logout();
                }
            }
        });
    }

    /**
     * 让用户输入验证码
     */
    private void showVerificationCode(final String account) {
        VerificationCodeDialog dialog = new VerificationCodeDialog();
        // Not cancelable, so the dialog closes only through success or the exit button; success
        // submits with the openId captured here.
        dialog.setCancelable(false);
        dialog.setSuccessListener(() -> this.submitVerifyCode(account));
        dialog.setExitClickListener(view -> dismissDialog(dialog, view));
        dialog.showSafely(activity, "showVerificationCodeDialog");
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(String openid) {
        // The account field supplies the name and the openId argument supplies the credential.
        LoginManager.loginWithVerify(account, loginType, openid, false, "");
    }

    /**
     * 销毁对话框
     */
    private static void dismissDialog(VerificationCodeDialog dialog, View view) {
        // Only the dialog is used; the clicked view is ignored.
        dialog.dismiss();
    }

    /**
     * Any name starting with "+" yields true. For "+86" followed by 11 digits the digits are
     * returned; for "+86123", or another country code, the phone is ""; a name without "+" yields
     * (false, ""). String.replace removes every "+86", not just the prefix.
     */
    private Pair<Boolean, String> parseCountryPhone() {
        String phone = "";
        boolean success = false;
        if (inputAccount != null && inputAccount.startsWith("+")) {
            success = true;
            if (inputAccount.startsWith("+86")) {
                phone = inputAccount.replace("+86", "");// 这里已经去掉了86，但不确定是否是11位，要判断
                if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
                    phone = "";
                }
            }
        }
        return Pair.create(success, phone);
    }

    /**
     * 号码未注册，显示对话框提示注册
     */
    private void showPhoneNotRegistered(String phone) {
        // Built on the activity field, so this runs only after the caller's null-guarded branch;
        // dismissal by touching outside is allowed.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setMessage(activity.getString(R.string.register_phone_not));
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveButton(activity.getString(R.string.register), (dialog, which) -> onRegisterClicked(dialog, which));
        builder.setNegativeButton(activity.getString(R.string.chat_room_user_dialog_none), (dialog, which) -> onCancelClicked(dialog, which));
        builder.create().show();
    }

    /**
     * 点击注册按钮回调
     */
    private void onRegisterClicked(DialogInterface dialog, int which) {
        // Dismisses first, then opens RequestVerifyCodeUI in phone-verification mode on this
        // activity.
        dialog.dismiss();
        RequestVerifyCodeUI.startForPhoneVerify(activity);
    }

    /**
     * 点击取消按钮回调
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 是否允许登录
     */
    private boolean canLogin() {
        // Returns true unconditionally, so every start method proceeds.
        return true;
    }
}
