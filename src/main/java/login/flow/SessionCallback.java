/*
 * Implements the login-flow callbacks of the long-lived pes connection: each callback turns a
 * server result into local state changes and an app-wide message posted through MessageProxy. Most
 * callbacks just forward the result code, while the login, registration and address callbacks also
 * update the shared Master from MasterManager and release or re-acquire the LoginManager login
 * lock. The successful login path runs onPesSessionConnected (sends the login request), then
 * onLogin, which stores the session id, applies version data and bind flags, and finishes in
 * queryUserInfo. Registration fills the Master and opens the per-user databases through
 * saveMasterInfo.
 */
package login.flow;

import android.os.Message;
import android.text.TextUtils;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomReconnector;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import api.cpp.client.AccountRequests;
import api.cpp.client.ClientRequests;
import booter.AppBootstrap;
import booter.AppStartupHandler;
import booter.BaseApplication;
import booter.config.NetworkTypeUtils;
import call.callcontrol.CallLogHelper;
import call.callcontrol.CallTonePlayer;
import common.debug.bubblemgr.DebugLogger;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.util.LogTraceHelper;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.model.ContactInfo;
import common.model.VersionInfo;

import database.DbConfig;
import database.config.AccountTable;
import database.interaction.CallLogTable;
import database.interaction.FriendApplyTable;
import database.interaction.InteractionNotifyTable;

import friend.manager.FriendManager2;

import invitation.listener.CodeValidator;

import share.ShareExpiryHelper;

import com.torvedor.pushlib.PushHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 登录流程中, pes长连接的回调实现
 */
public class SessionCallback implements LoginProtocol {

    /**
     * Wraps the account, account type and phone in a ContactInfo and posts it with arg2 fixed at
     * 6, so one message code serves several verify-code replies.
     */
    @Override
    public void onRequestThirdAccountVerifyCode(int result, String account, int accountType, String phoneNum) {
        MessageProxy.sendMessage(40010001, result, 6, new ContactInfo(0, "", account, accountType, "", phoneNum));
    }

    @Override
    public void onCheckVerifyCode(int result, String phoneNum, String verifyCode, int requestType) {
        MessageProxy.sendMessage(40010002, result, requestType, verifyCode);
    }

    /**
     * Shares message code 40010001 with the verify-code replies, with arg2 7, the user id as the
     * account string and account type 5.
     */
    @Override
    public void onBindPhone(int result, int userId, String bindPhone) {
        MessageProxy.sendMessage(40010001, result, 7, new ContactInfo(0, "", String.valueOf(userId), 5, "", bindPhone));
    }

    @Override
    public void onCheckPwd(int result, String account, int accountType, String pwd) {
        MessageProxy.sendMessage(40010009, result);
    }

    /**
     * On success the payload is the isLogin flag under 40020010; on any failure the result code
     * goes out under 40020003 instead.
     */
    @Override
    public void onCheckAccountID(int result, String account, int accountType, boolean isLogin) {
        if (result == 0) {
            MessageProxy.sendMessage(40020010, isLogin);
        } else {
            MessageProxy.sendMessage(40020003, result);
        }
    }

    @Override
    public void onRequestVerifyCode(int result, String account, int requestType, String phoneNum) {
        MessageProxy.sendMessage(40010001, result, requestType, new ContactInfo(0, "", "", 0, "", phoneNum));
    }

    /**
     * Nothing is posted on failure, so listeners only ever see 40010010 with a stored password
     * state.
     */
    @Override
    public void onHasPasswd(int result, String userName, int gender, int hasPasswd) {
        if (result == 0) {
            UserSettings.setHasPassword(hasPasswd);
            MessageProxy.sendMessage(40010010, hasPasswd);
        }
    }

    @Override
    public void onQueryUserIDByAccount(int result, String account, int accountType, int userId) {
        MessageProxy.sendMessage(40160004, result, userId);
    }

    /**
     * Only the worker process keeps the session id on the Master and refreshes the sid; in other
     * processes the call does nothing.
     */
    private void setSessionId(String sessionId) {
        if (AppUtils.isOnWorkerProcess()) {
            MasterManager.getMaster().setSessionId(sessionId);
            MasterManager.updateSid();
        }
    }

    /**
     * Ignores results for any user other than the valid current master. A resolvable pesAddr
     * replaces the given ip, and an unchanged address, ip and port returns early so nothing is
     * saved and the lock is left alone. Otherwise the new values are saved and the login lock is
     * released and taken again; if it cannot be taken, the new pes info is pushed to the client
     * layer directly.
     */
    @Override
    public void onQueryPesAddr(int result, int userId, String pesAddr, long ip, int port) {
        Master master = MasterManager.getMaster();
        if (result == 0 && master != null && master.isValid() && master.getUserId() == userId) {
            long addr = NetworkHelper.host2iplong(pesAddr);
            if (addr > 0) {        // ip may be invalid
                ip = addr;
            }
            if (master.getPesAddr().equals(pesAddr)
                && master.getPesIP() == ip
                && master.getPesPort() == port) {
                return;        // ignore
            }
            master.setPesIP(ip);
            master.setPesPort(port);
            master.setPesAddr(pesAddr);
            MasterManager.saveMaster();
            LoginManager.releaseLoginLock();
            // acquireLoginLock returning false is the case where the new address is handed
            // straight to ClientRequests.
            if (!LoginManager.acquireLoginLock()) {
                ClientRequests.setPesInfo(userId, ip, master.getPesPort());
            }
        }
    }

    /**
     * Needs a stored user id and auth key; without them the lock is released so a later login
     * attempt is not blocked.
     */
    @Override
    public void onPesSessionConnected() {
        int userId;
        Master master = MasterManager.getMaster();
        userId = master.getUserId();
        String authKey = master.getAuthKey();
        if (userId == 0 || TextUtils.isEmpty(authKey)) {
            AppLogger.e("onPesSessionConnected but userId = " + userId + " authKey empty = " + TextUtils.isEmpty(authKey));
            LoginManager.releaseLoginLock();
            return;
        }
        NetworkTypeUtils.refreshNetworkStatus();
        int netType;

        // Network type 2 is sent as 1, and every other type is sent as 2. For example, a type of 1
        // becomes netType 2.
        if (NetworkTypeUtils.getNetworkType() == 2) {
            netType = 1;
        } else {
            netType = 2;
        }
        // Check requests carry the minimum version code, so the server can answer with an upgrade
        // result (see onLogin).
        AccountRequests.login(userId, authKey, VersionManager.getMinVersionCode(), netType);
    }

    @Override
    public void onQueryAccountEx(int result) {
        MessageProxy.sendMessage(40010004, result);
    }

    /**
     * Marks the user offline first. Reason 0 starts an automatic login, reasons 1 and 2 start a
     * network ping, and any other reason only sets the offline state.
     */
    @Override
    public void sendLogout(int reason) {
        MasterManager.setUserOnline(false);
        if (reason == 0) {
            LoginManager.autoLogin();
        } else if (reason == 1 || reason == 2) {
            DebugLogger.startNetworkPing();
        }
    }

    @Override
    public void onSendAction(int result, int actionType) {
        if (result == 0) {
            if (actionType == 1) {
                // Send action state 2 is set only for action type 1. The state listener is
                // notified for every action type on success.
                LoginManager.setSendActionState(2);
            }
            AppBootstrap.getStateListener().onStateChanged(actionType);
        }
    }

    /**
     * The version values are stored before the VIP-channel check, so VIP builds keep them but
     * never post the 40080002 upgrade message.
     */
    @Override
    public void onGetLatestVersion(int result,
                              int versionLimit,
                              int lastestClientVersion,
                              int needWizard) {
        AppLogger.d("onGetLatestVersion: result:" + result + ", versionLimit:" + versionLimit + ", lastestClientVersion:"
                + lastestClientVersion + ", needWizard:" + needWizard, false);

        // 保存服务器端版本号
        VersionManager.setTargetVersionCode(versionLimit);

        VersionManager.setLocalVersionCode(lastestClientVersion);
        VersionManager.setPendingVersion(needWizard);

        if (VersionManager.isVipChannel()) {
            return;
        }

        // The Message is only a holder for what, arg1 and obj; its fields are passed to
        // MessageProxy one by one.
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(lastestClientVersion);
        versionInfo.setUpgradeType(versionLimit);
        Message message = new Message();
        message.what = 40080002;
        message.obj = versionInfo;
        message.arg1 = result;
        MessageProxy.sendMessage(message.what, message.arg1, message.obj);
    }

    @Override
    public void disconnect() {
    }

    /**
     * Both message codes are posted whatever the result, so the listeners for either one always
     * hear back.
     */
    @Override
    public void onSetPasswd(int result, int userID) {

        // 修改密码成功，更新是否有密码变量
        if (result == 0) {
            UserSettings.setHasPassword(1);
        }
        MessageProxy.sendMessage(40010008, result);
        MessageProxy.sendMessage(40010006, result);
    }

    /**
     * Runs the kick-off sequence: clears the last login id, call logs, the call tone and share
     * data, logs out, then shows the kick-off dialog with the given context and phone, and finally
     * stops chat room reconnects and tells the state listener.
     */
    @Override
    public void sendVerifyCode(int context, String phoneNumber) {
        AppSettings.setLastLoginId(0);

        // 清除所有通话记录
        CallLogHelper.deleteAllLogs();

        // 停止通话音效
        CallTonePlayer.getInstance().stopTone();

        ShareExpiryHelper.clearAll();

        LoginManager.logout();
        LoginManager.showKickOffDialog(context, phoneNumber);

        RoomReconnector.suspendReconnect();

        AppBootstrap.getStateListener().onMasterLogout(0);
    }

    /**
     * showDialog is read before the new phone is set, so it is true only when the master had no
     * bound phone before. For account type 4 the bound phone also becomes the account.
     */
    @Override
    public void onConfirmBindPhone(int result, int userId, String bindPhone) {

        boolean showDialog = TextUtils.isEmpty(MasterManager.getMaster().getBindPhone());
        if (MasterManager.getMaster().getAccountType() == 4) {
            MasterManager.getMaster().setAccount(bindPhone);
        }
        MasterManager.getMaster().setBindPhone(bindPhone);
        // The Master is saved on the common thread, so the 40010007 message can be posted before
        // the save is done.
        Dispatcher.runOnCommonThread(SessionCallback::saveMasterSync);

        MessageProxy.sendMessage(40010007, result, showDialog ? 1 : 0);
    }

    @Override
    public void onLogout(int result) {
        // Only results 0 and 1020003 log out. Every other result is ignored.
        if (result == 0 || result == 1020003) {
            //登出
            AppSettings.setLastLoginId(0);
            ShareExpiryHelper.clearAll();
            LoginManager.logout();
            AppBootstrap.getStateListener().onMasterLogout(0);
            // Saved accounts are reloaded before the jump so the login screen lists the current
            // set.
            LoginManager.reloadSavedAccounts();
            LoginManager.jumpToLogin(AppUtils.getCurrentActivity());
        }
    }

    @Override
    public void onForgetPasswd(int result, String phoneNum, String verifyCode, String newPasswd) {
        MessageProxy.sendMessage(40010005, result);
    }

    /**
     * On success, a failure to set the push alias is caught so it cannot abort registration. If
     * the latest saved account is the current master, room and master data are cleared before the
     * new master info is stored.
     */
    @Override
    public void onRegAccount(int result, int userId, String authKey, String pesAddr, long ip, int port) {
        if (result == 0) {

            //绑定推送信息到服务器
            try {
                PushHelper.setAlias(AppUtils.getContext(), String.valueOf(userId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Result返回值:0-成功；1010008-master信息无效；1020028-mobile fs server session expired

            ContactInfo acc = LoginManager.getLatestAccount();
            if (acc != null && acc.getUserId() == MasterManager.getMasterId()) {
                ChatRoomManagers.onLeaveRoom();
                AppStartupHandler.clearMasterData();
                MessageProxy.sendEmptyMessage(40000013);
            }

            AppSettings.setCanQueryCountSayHello(userId, true);
            LogTraceHelper.logTraceTempIfRooted(65);
            FriendManager2.setPending(true);
            LoginManager.setSendingEnabled(true);
            ClientRequests.setPesInfo(userId, ip, port);
            if (!saveMasterInfo(userId, ip, port, pesAddr, authKey)) {
                result = 1010008;
            }
            CodeValidator.onLogin();

            UserSettings.setPlaySoundWhenEnterMatchGame(true);
        } else if (result == 1020028) {//session过期
            LoginManager.releaseLoginLock();
            MessageProxy.sendMessage(40010003, result, authKey);

            return;
        } else if (result == 1020005) {
            if (AppUtils.isOnWorkerProcess()) {
                AppUtils.showToast("版本太低，请升级");
            }
        } else {
            LoginManager.releaseLoginLock();
        }

        // Reached for success, the version result and every other failure, each with the result
        // code only.
        MessageProxy.sendMessage(40010003, result);
    }

    /**
     * Follows the same success steps as onRegAccount, but also removes session 0 and skips the
     * greeting, trace, friend and invitation setup.
     */
    @Override
    public void onRegThirdAccount(int result, int userId, String authKey, String pesAddr, long ip, int port, int forbidTime) {
        if (result == 0) {

            //绑定推送信息到服务器
            try {
                PushHelper.setAlias(AppUtils.getContext(), String.valueOf(userId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Result返回值:0-成功；1010008-master信息无效；1020028-mobile fs server session expired

            ContactInfo acc = LoginManager.getLatestAccount();
            if (acc != null && acc.getUserId() == MasterManager.getMasterId()) {
                ChatRoomManagers.onLeaveRoom();
                AppStartupHandler.clearMasterData();
                MessageProxy.sendEmptyMessage(40000013);
            }

            ClientRequests.setPesInfo(userId, ip, port);
            LoginManager.removeSession(0);
            boolean saveMaster = saveMasterInfo(userId, ip, port, pesAddr, authKey);
            if (!saveMaster) {
                result = 1010008;
            }
        } else if (result == 1020028) {//session过期
            LoginManager.releaseLoginLock();
            // This carries userId and forbidTime along with the result. The return skips the plain
            // message at the end.
            MessageProxy.sendMessage(40020003, result, userId, forbidTime);
            return;
        } else {
            LoginManager.releaseLoginLock();
        }

        MessageProxy.sendMessage(40020003, result);
    }


    /**
     * Every call sets the login-once flag and clears the current account before looking at the
     * result. Any failure releases the lock and returns after its switch. 1020001 sends the worker
     * process to the login screen and resets the session. 1020005 runs the upgrade handling only
     * when the minimum version code sent by onPesSessionConnected is below versionLimit; otherwise
     * it posts 40020001 like any other failure.
     */
    @Override
    public void onLogin(int result, int flag, int versionLimit, int lastestClientVersion, int needWizard, int reserved, String sessionId) {
        AppSettings.setLoginOnce(true);
        LoginManager.setCurrentAccount(null);

        Master master = MasterManager.getMaster();
        if (result != 0) {
            LoginManager.releaseLoginLock();
            switch (result) {
                case 1020001:
                    if (AppUtils.isOnWorkerProcess()) {
                        LoginManager.jumpToLogin(AppUtils.getCurrentActivity());
                    }
                    resetSession();
                    break;
                case 1020005:
                    if (VersionManager.getMinVersionCode() < versionLimit) {
                        handleUpgrade(versionLimit, lastestClientVersion, needWizard);
                    } else {
                        MessageProxy.sendMessage(40020001, result);
                    }
                    break;
                default:
                    MessageProxy.sendMessage(40020001, result);
                    break;
            }

            return;
        }
        // The session id is stored before the version and flag handling, so the remaining steps
        // see the new session.
        setSessionId(sessionId);
        LogTraceHelper.logTraceTempIfRooted(66);
        AppSettings.setLastLoginId(master.getUserId());
        MasterManager.setUserOnline(true);
        onGetLatestVersion(result, versionLimit, lastestClientVersion, needWizard);
        // applyBindFlags returns false on every path shown, so execution goes on to the master
        // check.
        if (applyBindFlags(flag)) {
            LoginManager.releaseLoginLock();
            return;
        }

        // A master that is not normal after login releases the lock and posts 40020001 with result
        // 0, the same code and value queryUserInfo posts on success.
        if (master.isNormal()) {
            queryUserInfo();
            LoginManager.releaseLoginLock();
        } else {
            AppLogger.e("!master.isNormal(): " + master);

            LoginManager.releaseLoginLock();
            MessageProxy.sendMessage(40020001, result);
        }
        BaseApplication.setCrashUserInfo();
    }

    /**
     * Copies the registration data and the LoginManager account into the shared Master, then opens
     * the per-user databases for userId: a DbCommon holding the call log, interaction notify and
     * friend apply tables, plus a FunctionDb. The Master is saved on the common thread, so the
     * save may finish after this method returns. Each path returns true.
     */
    private boolean saveMasterInfo(int userId, long ip, int port, String host, String authKey) {

        final Master master = MasterManager.getMaster();
        master.setUserId(userId);
        master.setPesIP(ip);
        master.setPesPort(port);
        master.setPesAddr(host);
        master.setAuthKey(authKey);
        master.setAccount(LoginManager.getAccount());
        master.setAccountType(LoginManager.getAccountType());

        List<Database> databaseList = new ArrayList<>();
        List<DataTable> tables = new ArrayList<>();
        tables.add(new CallLogTable());
        tables.add(new InteractionNotifyTable());
        tables.add(new FriendApplyTable());
        databaseList.add(new DbCommon(AppUtils.getContext(), userId, tables));
        databaseList.add(new database.FunctionDb(AppUtils.getContext(), userId));
        DatabaseManager.init(databaseList);


        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MasterManager.saveMaster();
            }
        });

        // Only a normal master with account type 4 has the typed account stored as its phone
        // number.
        if (master.isNormal() && master.getAccountType() == 4) {
            UserSettings.setPhoneNumber(LoginManager.getTypedAccount());
        }

        initPush(userId);
        return true;
    }

    /**
     * Tells the state listener about the login using the last login id from AppSettings, not the
     * argument; listener exceptions are caught and printed.
     */
    private static void initPush(int pesPort) {
        try {
            AppBootstrap.getStateListener().onMasterLogin(AppSettings.getLastLoginId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveMasterSync() {
        MasterManager.saveMaster();
    }

    /**
     * Loads the cached card from the database first, then moves any pending account into the saved
     * accounts under the master id before the card request is sent.
     */
    private void queryUserInfo() {
        AppLogger.e("queryBasicUserProperty called!");
        UserCardManager.loadCardFromDb(MasterManager.getMasterId());

        //保存帐号信息
        ContactInfo account = LoginManager.getPendingAccount();
        if (account != null) {
            AppLogger.d("Account", "queryBasicUserProperty() masterId=" + MasterManager.getMasterId());
            account.setUserId(MasterManager.getMasterId());
            LoginManager.saveAccount(account);
            LoginManager.clearPendingAccount();
        }

        UserCardManager.requestCardWithOptions(MasterManager.getMasterId(), new Callback() {
            @Override
            public void onCallback(int result, int reason, Object data) {
                onCardResult(result, reason, (UserCard) data);
            }

            // Acts only on reason 0 with a card: the saved user name is updated, with accounts
            // reloaded if the table changed, the gender flag is set true only for gender type 2,
            // and the last login name and push subscription are recorded.
            public void onCardResult(int result, int reason, UserCard card) {
                if (reason == 0 && card != null) {
                    if (DatabaseManager.getDataTable(DbConfig.class, AccountTable.class)
                        .updateUserName(card)) {
                        LoginManager.reloadSavedAccounts();
                    }

                    if (card.getGenderType() == 2) {
                        UserSettings.setMasterGender(true);
                    } else {
                        UserSettings.setMasterGender(false);
                    }

                    AppSettings.setLastLoginName(card.getUserName());

                    if (!AppSettings.isMipushSubscribed(card.getUserId())) {
                        AppSettings.setMipushSubscribed(card.getUserId());
                    }
                }
            }

            // A timeout changes nothing, so cached values stay in place.
            @Override
            public void onTimeout(int flag) {
            }
        }, true, true);

        // Runs right after the request call, without waiting for the card callback.
        LoginManager.onUserLoginSuccess();
        MessageProxy.sendMessage(40020001, 0);
    }


    /**
     * Logout runs only in the worker process, but the state listener hears about the logout in
     * every process.
     */
    private void resetSession() {

        if (AppUtils.isOnWorkerProcess()) {
            LoginManager.logout();
        }
        AppBootstrap.getStateListener().onMasterLogout(0);

    }

    /**
     * Works only in the worker process. The second argument (onLogin passes the latest client
     * version) is stored as the local version code only when the current activity is running.
     */
    private void handleUpgrade(int targetVersion, int upgradeType, int localVersion) {
        if (AppUtils.isOnWorkerProcess()) {
            LoginManager.logout();
            AppBootstrap.getStateListener().onMasterLogout(0);
            final boolean fromMainActivity = ActivityHelper.isActivityRunning(AppUtils.getCurrentActivity());
            if (fromMainActivity) {
                VersionManager.setLocalVersionCode(upgradeType);
            }
        }
    }

    /**
     * Bit 0x01 sends the push token as device info when a token exists. For example, a flag of
     * 0x19 sends the token, and then applyBindMobileFlags sees bits 0x10 and 0x08 and marks the
     * master as needing a bound mobile.
     */
    private static boolean applyBindFlags(int cachePush) {
        if (((cachePush & 0x01) == 1) && (PushHelper.getPushToken(AppUtils.getContext()) != null)) {
            ClientRequests.sendDeviceInfo(PushHelper.getPushToken(AppUtils.getContext()).getToken());
        }
        return applyBindMobileFlags(cachePush);
    }

    /**
     * A master that is not normal is left untouched. With bit 0x10 set, bit 0x08 decides whether
     * binding a mobile is needed, so 0x10 alone sets it false. Without 0x10 only the open flag is
     * set and the need-bind value is kept.
     */
    private static boolean applyBindMobileFlags(int mobileFlag) {

        Master master = MasterManager.getMaster();
        if (!master.isNormal()) {
            return false;
        }
        if ((mobileFlag & 0x10) == 16) {
            master.setNeedBindMobileOpen(true);
            if ((mobileFlag & 8) == 8) {
                master.setNeedBindMobile(true);
            } else {
                master.setNeedBindMobile(false);
            }
        } else {
            master.setNeedBindMobileOpen(true);

        }
        return false;
    }


}
