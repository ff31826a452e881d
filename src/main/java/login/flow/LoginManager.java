/*
 * Runs account login and saved-account handling from static state. Public entry points hand work
 * to the common thread, where each perform method takes the shared login lock, records the account
 * and its type in static fields, gathers device details and sends a register or activate request
 * through AccountRequests. The lock is cleared by releaseLoginLock or by a 10-second timer, so an
 * attempt that returns without releasing it blocks later attempts until the timer fires. Saved
 * accounts live in AccountTable and are mirrored into savedAccounts by reloadSavedAccounts, which
 * every table write calls afterward. autoLogin, showKickOffDialog and jumpToLogin either send the
 * user back to the login screen or restart activation with the current account.
 */
package login.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomReconnector;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.UnidUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.access.ChannelInfo;
import common.model.ContactInfo;
import common.prefs.UserSettings;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import api.cpp.client.AccountRequests;
import api.cpp.client.ClientRequests;

import booter.AppBootstrap;
import booter.AppStartupHandler;
import booter.config.ConnectionManager;

import call.callcontrol.CallManager;

import database.DbConfig;
import database.config.AccountTable;

import home.FrameworkUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import login.LoginUI;
import login.account.AccountRecord;

public class LoginManager {
    /**
     * Last account passed to a login or activation attempt, written before the request is sent and
     * whether or not it later succeeds.
     */
    private static String account;
    /**
     * Updated only when the account type is 4, so it keeps the last type-4 name across attempts
     * made with other types.
     */
    private static String typedAccount;
    private static int accountType;
    /**
     * Read and written only inside the synchronized lock methods, which all hold the class
     * monitor.
     */
    private static boolean loginLocked = false;
    /**
     * Non-null only while the lock is held and its timeout is still pending.
     */
    private static Timer loginTimer;
    /**
     * Keyed by record.type, so a second record of the same type replaces the first.
     */
    private static final SparseArray<AccountRecord> sessions = new SparseArray<>();
    /**
     * jumpToLogin uses this to choose between opening LoginUI and re-activating the account it
     * holds.
     */
    private static ContactInfo currentAccount;
    /**
     * In-memory copy of AccountTable in the order getAccounts returns; getLatestAccount treats
     * index 0 as the most recent.
     */
    private static final List<ContactInfo> savedAccounts = new ArrayList<>();
    private static boolean sendingEnabled = false;
    /**
     * Credential built during a login attempt; read through getPendingAccount and cleared by
     * clearPendingAccount.
     */
    private static ContactInfo pendingAccount;
    /**
     * handleLoginSuccess sends the startup action only when this is 1.
     */
    private static int sendActionState = 0;
    private static boolean autoLoginAllowed = false;
    /**
     * Set by showKickOffDialog so that autoLogin jumps to login even when the current activity is
     * not a running FrameworkUI; autoLogin clears it after one jump.
     */
    private static boolean jumpPending = false;

    public static int getSendActionState() {
        return sendActionState;
    }

    public static void setSendActionState(int state) {
        AppLogger.e("setSendActionState " + state);
        sendActionState = state;
    }

    public static boolean isSendingEnabled() {
        return sendingEnabled;
    }

    public static void setSendingEnabled(boolean enabled) {
        sendingEnabled = enabled;
    }

    public static int getAccountType() { return accountType; }
    public static String getAccount() { return account; }
    public static String getTypedAccount() { return typedAccount; }

    public static void addSession(AccountRecord record) { sessions.put(record.type, record); }
    public static void removeSession(int type) { sessions.remove(type); }
    public static AccountRecord getSession(int type) { return sessions.get(type); }

    // Returns true if a login is already in progress; otherwise takes the lock, which is released after 10 s at the latest.
    public static synchronized boolean acquireLoginLock() {
        // A true result tells the caller to abort; the existing lock and its timer are left as
        // they are.
        if (loginLocked) { AppLogger.e("======== has login lock ========", false); return true; }
        AppLogger.e("======== acquire login lock ========", false);
        // A new Timer is made for each acquisition, because releaseLoginLock cancels the previous
        // one and a cancelled Timer cannot be reused.
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override public void run() {
                synchronized (this) {
                    AppLogger.e("======== login lock timeout ========", false);
                    // Runs on the timer thread; releaseLoginLock is synchronized on the class, so
                    // it waits for any acquire or release already in progress.
                    releaseLoginLock();
                }
            }
        }, 10000);
        loginLocked = true;
        return false;
    }

    public static synchronized void releaseLoginLock() {
        AppLogger.e("======== release login lock ========", false);
        // Cancelling the timer keeps a stale timeout from clearing a lock that a later attempt
        // acquired.
        if (null != loginTimer) { loginTimer.cancel(); loginTimer = null; }
        loginLocked = false;
    }

    public static void loginWithAccount(String username, String pwd, String name) {
        // Fixes type 4 with write true, so a non-empty password is hashed before sending and an
        // encrypted copy becomes the pending account.
        loginWithVerify(username, 4, pwd, true, name);
    }

    public static boolean isAccountSaved(String username) {
        // An empty or null name returns false without opening the table.
        if (TextUtils.isEmpty(username)) return false;
        return DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).hasAccount(username);
    }

    /**
     * Arguments are reordered for performLogin: ext arrives there as name and is logged and sent
     * as the verify code.
     */
    public static void loginAsync(final String username, final int type, final String token, final String pwd, final boolean write, final String ext) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() { performLogin(username, type, pwd, write, token, ext); }
        });
    }

    private static void performLogin(String username, int accountType, String pwd, boolean write, String token, String name) {
        // Returns without any callback or message when another attempt holds the lock.
        if (acquireLoginLock()) return;
        LoginManager.account = username;
        LoginManager.accountType = accountType;
        if (accountType == 4) typedAccount = username;
        String brand = Build.MODEL;
        String ver = Build.VERSION.RELEASE;
        String deviceId = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
        int platform = ChannelInfo.getUserFrom();
        String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
        String imei = PhoneHelper.getIMEI(AppUtils.getContext());
        int min = VersionManager.getMinVersionCode();
        // The password is sent unchanged unless write is true and it is non-empty; then its MD5 is
        // sent instead, e.g. write false sends pwd as given.
        String login = pwd;
        if (write && !TextUtils.isEmpty(pwd)) {
            login = MD5Util.getMD5(pwd);
            // Encrypts the raw password with the package signature hash as the key string;
            // decryptAccount reverses it with the same key.
            String secret = MD5Util.encryptByAES(pwd, String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext())));
            ContactInfo pending = new ContactInfo(username, accountType, secret);
            pendingAccount = pending;
        }
        // The password itself is masked, but account, token, MAC and IMEI are written to the log.
        AppLogger.i("account:" + username + " accountType:" + accountType + " phoneNum:" + token + " pwd:"
                + (TextUtils.isEmpty(pwd) ? "" : "******")
                + " deviceType:" + brand + " deviceOS:"+ "1" + " deviceOSVersion:" + ver + " deviceToken:"
                + deviceId + " userFrom:" + platform + " mac:" + mac + " imei:" + imei + " clientVersion:"
                + min + " verifyCode:" + name);
        // The lock stays held after sending; it is released elsewhere or by the 10-second timer.
        AccountRequests.regThirdAccount(username, accountType, token, login, brand, 1, ver, deviceId, platform, mac, imei, min, name);
    }

    public static void loginWithVerify(String username, final int accountType, String pwd, boolean write, String name) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() { performVerifyLogin(username, accountType, pwd, write, name); }
        });
    }

    /**
     * Same steps as performLogin, except the combined device ID is sent as the token and
     * regAccount is called instead of regThirdAccount.
     */
    private static void performVerifyLogin(String username, int accountType, String pwd, boolean write, String name) {
        if (acquireLoginLock()) return;
        LoginManager.account = username;
        LoginManager.accountType = accountType;
        if (accountType == 4) typedAccount = username;
        String brand = Build.MODEL;
        String ver = Build.VERSION.RELEASE;
        String token = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
        int platform = ChannelInfo.getUserFrom();
        String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
        String imei = PhoneHelper.getIMEI(AppUtils.getContext());
        int min = VersionManager.getMinVersionCode();
        String login = pwd;
        if (write && !TextUtils.isEmpty(pwd)) {
            login = MD5Util.getMD5(pwd);
            String secret = MD5Util.encryptByAES(pwd, String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext())));
            ContactInfo pending = new ContactInfo(username, accountType, secret);
            pendingAccount = pending;
        }
        AppLogger.d("account:" + username + " accountType:" + accountType + " pwd:"
                + (TextUtils.isEmpty(pwd) ? "" : "******") + " deviceType:" + brand
                + " deviceOS:"+ "1" + " deviceOSVersion:" + ver + " deviceToken:" + token
                + " userFrom:" + platform + " mac:" + mac + " imei:" + imei + " clientVersion:" + min
                + " verifyCode:" + name);
        AccountRequests.regAccount(username, accountType, login, brand, 1, ver, token, platform, mac, imei, min, name);
    }

    /**
     * An empty name logs a call stack and returns before the lock is taken, so nothing is left
     * locked.
     */
    public static void activeAccount(String username, final int accountType, final String pwd, final boolean write) {
        if (TextUtils.isEmpty(username)) {
            AppLogger.e("LoginManager call activeAccount bug account = " + username);
            AppLogger.printCallStatck("activeAccount", true);
            return;
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() { performActiveAccount(accountType, username, write, pwd); }
        });
    }

    private static void performActiveAccount(int type, String account, boolean write, String pwd) {
        // A held lock ends the call before any state changes, so account and accountType keep
        // their earlier values.
        if (acquireLoginLock()) return;
        String brand;
        String ver;
        // Already online with a saved account of this type: no new login is started.
        if (MasterManager.isNormal() && MasterManager.isUserOnline() && (type == 5 || type == 4) && isAccountSaved(account)) {
            Master master = MasterManager.getMaster();
            // Posts 40020009 when the online master already uses this account, otherwise 40020011;
            // the lock is released on both paths because no request is sent.
            if (master != null && master.getAccount().equals(account)) {
                releaseLoginLock();
                MessageProxy.sendEmptyMessage(40020009);
                return;
            }
            releaseLoginLock();
            MessageProxy.sendEmptyMessage(40020011);
            return;
        }
        brand = Build.MODEL;
        ver = Build.VERSION.RELEASE;
        String token = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
        int platform = ChannelInfo.getUserFrom();
        String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
        String imei = PhoneHelper.getIMEI(AppUtils.getContext());
        int min = VersionManager.getMinVersionCode();
        LoginManager.account = account;
        LoginManager.accountType = type;
        if(type == 4){
            typedAccount = account;
        }
        // Types 5 and 4 with write store the password encrypted; types 1, 2, 3 and 7 store pwd as
        // given; any other case sets null so no credential from an earlier attempt remains.
        if(write && (type == 5 || type == 4)){
            String secret = MD5Util.encryptByAES(pwd, String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext())));
            ContactInfo pending = new ContactInfo(account, type, secret);
            pendingAccount = pending;
        }else if(type == 2 || type == 3 || type == 1 || type == 7){
            pendingAccount = new ContactInfo(account, type, pwd);
        }else {
            pendingAccount = null;
        }
        // A null password becomes empty, so neither getMD5 nor the request receives null; with
        // write the hash is always taken, even when pwd is empty.
        String login = TextUtils.isEmpty(pwd) ? "" : pwd;
        if(write){
            login = MD5Util.getMD5(login);
        }
        AccountRequests.activeAccount(account, type, login, brand, 1, ver, token, platform, mac, imei, min);
    }

    /**
     * Without a valid master the user is sent to login if possible; with one, a positive PES
     * address leads to a reconnect through setPesInfo, and otherwise requestUserInfo is called.
     */
    public static void autoLogin() {
        Master master = MasterManager.getMaster();
        AppLogger.e("autoLogin", "master = " + master);
        if ((master == null || !master.isValid())) {
            AppLogger.e("jump login page.");
            Context context = AppUtils.getContext();
            FragmentActivity cur = AppUtils.getCurrentActivity();
            // Inside the parentheses && binds before ||, so the jump needs a context and either a
            // running FrameworkUI or a pending kick-off jump.
            if (context != null && (ActivityHelper.isActivityRunning(cur) && cur instanceof FrameworkUI || jumpPending)) {
                jumpPending = false;
                jumpToLogin(cur);
            } else {
                // Returns with jumpPending unchanged, so a later call can still make the jump.
                AppLogger.fatal("jump login page failed. " + cur);
                return;
            }
        } else {
            // IP and port must both be positive; either being 0 falls through to requestUserInfo.
            if (master.getPesIP() > 0L && master.getPesPort() > 0) {
                ConnectionManager.updateLoginState(false);
                MessageProxy.sendEmptyMessage(40000003);
                ConnectionManager.refreshServerInfo();
                // The lock is taken after the state update and messages, so a held lock still
                // leaves those applied but skips setPesInfo.
                boolean locked = acquireLoginLock();
                if (locked) return;
                ClientRequests.setPesInfo(master.getUserId(), master.getPesIP(), master.getPesPort());
            } else {
                requestUserInfo(master.getUserId());
            }
        }
    }

    public static void setCurrentAccount(ContactInfo accountInfo) { currentAccount = accountInfo; }
    public static ContactInfo getCurrentAccount() { return currentAccount; }

    public static void requestUserInfo(int user) { AccountRequests.logout(user); }

    /**
     * Shows the kick-off prompt 1000 ms later on the UI thread. Kind 1 labels the button OK, any
     * other kind uses the relogin label. When no activity is running nothing is shown, but
     * jumpPending stays set for autoLogin.
     */
    static void showKickOffDialog(final int kind, final String msg) {
        jumpPending = true;
        Dispatcher.delayRunOnUiThread(new Runnable() {
            @Override public void run() {
                FragmentActivity act = AppUtils.getCurrentActivity();
                if (ActivityHelper.isActivityRunning(act)) {
                    AppLogger.d("activity is running");
                    // The listener holds the activity only weakly and checks it is still running
                    // before jumping.
                    final WeakReference<Activity> ref = new WeakReference<Activity>(act);
                    AlertDialogEx.Builder b = new AlertDialogEx.Builder(act);
                    b.setTitle(R.string.common_prompt);
                    int label = kind == 1 ? R.string.common_ok : R.string.login_kick_off_relogin;
                    b.setMessage(msg);
                    b.setPositiveButton(label, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int which) {
                            Activity a = ref.get();
                            if (ActivityHelper.isActivityRunning(a)) jumpToLogin(a);
                        }
                    });
                    AlertDialog dialog = b.create();
                    // Not cancelable, so the positive button is the only way to close it.
                    dialog.setCancelable(false);
                    dialog.show();
                } else AppLogger.d("activity is not running");
            }
        }, 1000);
    }

    /**
     * Leaves the chat room, ends the call (hangup unless pre-cleanup is under way, then close) and
     * posts 40000013. It then opens LoginUI when there is no current account, or re-activates the
     * current account; with a null ctx and no current account nothing is opened.
     */
    public static void jumpToLogin(Context ctx) {
        ChatRoomManagers.onLeaveRoom();
        if (!CallManager.getInstance().isPreCleanup()) CallManager.getInstance().hangup();
        else CallManager.getInstance().close();
        MessageProxy.sendEmptyMessage(40000013);
        if (ctx != null && getCurrentAccount() == null) {
            LoginUI.start(ctx, false);
        } else if (getCurrentAccount() != null) {
            ContactInfo acc = getCurrentAccount();
            // The value read from getAvatarUrl is decrypted with the signature key and passed with
            // write true, so performActiveAccount hashes it and stores it encrypted again.
            String pwd = decryptAccount(acc.getAvatarUrl());
            activeAccount(acc.getName(), acc.getKind(), pwd, true);
        }
    }

    /**
     * A master with user ID 0 and a non-empty auth key is left untouched. Otherwise the master is
     * reset, saved on the common thread if it had an auth key, and the connection is closed and
     * reset.
     */
    public static void logout() {
        Master master = MasterManager.getMaster();
        if (master != null && master.getUserId() == 0 && !TextUtils.isEmpty(master.getAuthKey())) {
            AppLogger.e("current master is guest, not do other.");
        } else {
            // Read before resetMaster, which changes the master this depends on.
            boolean notify = master != null && !TextUtils.isEmpty(master.getAuthKey());
            MasterManager.resetMaster();
            if (notify) {
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override public void run() { MasterManager.saveMaster(); }
                });
            }
            ClientRequests.disconnect();
            MasterManager.setUserOnline(false);
            ConnectionManager.reset();
        }
    }

    /**
     * Keeps handleLoginSuccess off the UI thread: from the UI thread it is posted to the common
     * thread, from any other thread it runs inline.
     */
    static void onUserLoginSuccess() {
        final Runnable job = new Runnable() { @Override public void run() { handleLoginSuccess(); } };
        if (Dispatcher.isOnUiThread()) Dispatcher.runOnCommonThread(job);
        else job.run();
    }

    private static void handleLoginSuccess() {
        try {
            // Any exception logs once and skips the remaining steps, so a failed database init
            // also skips the room reconnect.
            if (getSendActionState() == 1) AppStartupHandler.sendAction(true, 1);
            AppBootstrap.getStateListener().initDatabases(MasterManager.getMasterId());
            RoomReconnector.reconnectIfNeed();
        } catch (Exception ex) { ex.printStackTrace(); AppLogger.e("onUserLoginSuccess err."); }
    }

    public static void ensureOnline() {
        // Sends the query only when getHasPassword returns -1; any other stored value is left
        // alone.
        if (UserSettings.getHasPassword() == -1) AccountRequests.hasPasswd();
    }

    public static String decryptAccount(String x) {
        return MD5Util.decryptByAES(x, String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext())));
    }

    public static void reloadSavedAccounts() {
        // Clears and refills the one final list, so callers holding a reference to it see the new
        // contents.
        savedAccounts.clear();
        List<ContactInfo> found = DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).getAccounts();
        savedAccounts.addAll(found);
    }

    /**
     * Returns at most 5 accounts in saved order, skipping user ID 0; e.g. six saved with one at ID
     * 0 gives the other five.
     */
    public static List<ContactInfo> getRecentAccounts() {
        List<ContactInfo> out = new ArrayList<>();
        for (ContactInfo acc : savedAccounts) {
            if (acc.getUserId() == 0) continue;
            out.add(acc);
            if (out.size() == 5) break;
        }
        return out;
    }

    public static List<ContactInfo> getRecentPasswordAccounts() {
        List<ContactInfo> out = new ArrayList<>();
        for (ContactInfo acc : savedAccounts) {
            if (acc.getUserId() == 0) continue;
            // Also skips kinds 1, 2, 3 and 7, the same types whose credential performActiveAccount
            // stores without encryption.
            if (acc.getKind() == 3 || acc.getKind() == 2
                    || acc.getKind() == 1 || acc.getKind() == 7) continue;
            out.add(acc);
            if (out.size() == 5) break;
        }
        return out;
    }

    /**
     * Looks only at index 0; if that entry is null or has user ID 0, the result is null even when
     * later entries are valid.
     */
    public static ContactInfo getLatestAccount() {
        if (!savedAccounts.isEmpty()) {
            ContactInfo acc = savedAccounts.get(0);
            return (acc == null || acc.getUserId() == 0) ? null : acc;
        }
        return null;
    }

    /**
     * name must be non-null because it is the receiver of equals; returns the first entry matching
     * both name and kind.
     */
    public static ContactInfo findSavedAccount(String name, int type) {
        List<ContactInfo> all = savedAccounts;
        if (all != null) {
            for (ContactInfo acc : all) {
                if (name.equals(acc.getName()) && acc.getKind() == type) {
                    return acc;
                }
            }
        }
        return null;
    }

    public static void clearPendingAccount() { pendingAccount = null; }
    public static ContactInfo getPendingAccount() { return pendingAccount; }

    /**
     * Delete and reload run on the common thread, so savedAccounts holds the old contents until
     * the reload finishes.
     */
    public static void deleteSavedAccount(final ContactInfo accountInfo) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() {
                DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).deleteAccount(accountInfo);
                LoginManager.reloadSavedAccounts();
            }
        });
    }

    /**
     * Clears only the stored password; the account entry stays in the table.
     */
    public static void updateSavedAccount(final ContactInfo accountInfo) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() {
                DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).clearPassword(accountInfo);
                LoginManager.reloadSavedAccounts();
            }
        });
    }

    /**
     * Clears the password, marks the account active and reloads, then reports true with null on
     * the common thread; a null callback throws after the table is already changed.
     */
    public static void replaceSavedAccount(final ContactInfo accountInfo, final CallbackCache.Callback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() {
                DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).clearPassword(accountInfo);
                DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).markActive(accountInfo);
                LoginManager.reloadSavedAccounts();
                callback.onCallback(true, null);
            }
        });
    }

    /**
     * Clears the active user, reloads and reports true with null on the common thread.
     */
    public static void clearSavedAccounts(final CallbackCache.Callback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override public void run() {
                DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).clearActiveUser();
                LoginManager.reloadSavedAccounts();
                callback.onCallback(true, null);
            }
        });
    }

    /**
     * Runs on the calling thread. Example: a seventh save gives a count of 7, more than 6, so the
     * oldest is deleted and 6 remain.
     */
    public static void saveAccount(ContactInfo accountInfo) {
        if (accountInfo == null) return;
        AccountTable table = DatabaseManager.getDataTable(DbConfig.class, AccountTable.class);
        table.saveAccount(accountInfo);
        // Keeps at most six saved accounts.
        if (table.countAccounts() > 6) table.deleteAccount(table.getOldestAccount());
        reloadSavedAccounts();
    }

    /**
     * Writes the key straight to the table without reloading savedAccounts, so the list keeps the
     * old value until the next reload.
     */
    public static void updateAccountKey(int type, String key) {
        DatabaseManager.getDataTable(DbConfig.class, AccountTable.class).updatePassword(type, key);
    }

    public static void setAutoLoginAllowed(boolean allowed) { autoLoginAllowed = allowed; }
    public static boolean isAutoLoginAllowed() { return autoLoginAllowed; }

    /**
     * The appeal button opens the help page in the browser for the given user; cancel only
     * dismisses. The dialog is not cancelable, so one of the two buttons must be pressed.
     */
    public static void showAppealDialog(final int user, String body, final Activity act) {
        AlertDialogEx.Builder b = new AlertDialogEx.Builder(act);
        b.setTitle(R.string.common_prompt);
        b.setMessage(body);
        b.setPositiveButton(R.string.common_appeal, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // The query string carries the user ID, the minimum version code and a fixed
                // client type of 1.
                String q = "ywuid=" + user + "&ywver=" + VersionManager.getMinVersionCode() + "&ywctype=" + "1";
                String url = ApiUrls.getClientUrl() + "/help/Appeal" + "?" + q;
                BrowserUI.startBrowser(act, url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
            }
        });
        b.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int which) { dismissDialog(d, which); }
        });
        b.setCancelable(false);
        b.create().show();
    }

    private static void dismissDialog(DialogInterface d, int which) { d.dismiss(); }
}
