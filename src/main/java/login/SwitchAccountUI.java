/*
 * Lists recently used accounts and switches to one on tap. It starts a third-party or account
 * login by the account's kind, or requests the master's user info when no account is given. A
 * switch result opens the home frame or shows an error dialog; a login result refreshes moments,
 * reports a wrong password, or shows a forbidden dialog with an appeal link. The error and
 * appeal-cancel paths both end in loginSelectedAccount, which replaces the saved account and
 * returns to the login screen on timeout. selectedAccount, set on tap, links these paths, and
 * appealPending carries the appeal over the trip to the browser.
 */
package login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.request.ChatRoomRequest;

import common.ApiUrls;
import common.model.ContactInfo;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.util.VersionManager;

import home.FrameworkUI;

import java.util.ArrayList;

import login.adapter.AccountListAdapter;
import login.flow.LoginManager;
import login.flow.LoginManager2;

import moment.data.MomentManager;

/**
 * 记录登录过的用户列表，点击切换账号
 */
public class SwitchAccountUI extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView accountListView;
    private AccountListAdapter accountAdapter;
    private AlertDialog errorDialog;
    /**
     * currentAccount comes from the intent and may be null; a tap on a row equal to it does
     * nothing.
     */
    private ContactInfo currentAccount;

    private LoginManager2 accountSwitcher;
    /**
     * selectedAccount is the last tapped row and is what loginSelectedAccount saves; it stays null
     * until a row is tapped.
     */
    private ContactInfo selectedAccount;
    /**
     * appealPending is set when the appeal browser opens, and onResume consumes it once.
     */
    private boolean appealPending = false;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // notifySwitchCanceled also posts this id, with arg1 -1, so a cancelled switch takes
            // the error-dialog branch.
            case 40020001:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    showToast(R.string.login_account_switch_success);
                    startActivity(new Intent(this, FrameworkUI.class));
                    finish();
                } else {
                    showErrorDialog(getString(R.string.login_switch_failed));
                }
                break;
            case 40020003:
                dismissWaitingDialog();
                switch (msg.arg1) {
                    case 0:
                        Dispatcher.runOnCommonThread(MomentManager::refreshMomentCount);
                        break;
                    case 1020011:
                        showErrorDialog(getString(R.string.login_incorrect_pwd));
                        break;
                    // The hint starts as the forbid resource. A non-zero int in msg.obj replaces
                    // it with the DateUtil.time2DayAndHour text, falling back to the resource if
                    // that text is empty. The dialog appears only when arg2 is positive and the
                    // screen is visible.
                    case 1020028:
                        String kickOffHint = getContext().getString(R.string.login_kick_off_forbid);
                        int kickOffEndTime = msg.arg2;
                        if (msg.obj != null) {
                            int expire = (int) msg.obj;
                            if (expire != 0) {
                                kickOffHint = DateUtil.time2DayAndHour(expire);
                                if (TextUtils.isEmpty(kickOffHint)) {
                                    kickOffHint = getString(R.string.login_kick_off_forbid);
                                }
                            }
                        }
                        if (kickOffEndTime > 0 && isVisible()) {
                            showForbiddenDialog(kickOffEndTime, kickOffHint);
                        }
                        break;
                    default:
                        showErrorDialog(getString(R.string.login_switch_failed));
                        break;
                }
                break;
            case 40040007:
                dismissWaitingDialog();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate((savedInstanceState));
        setContentView(R.layout.ui_switch_account);
        registerMessages(
                40020001,
                40020003,
                40040007
        );
    }

    @Override
    protected void onPreInitView() {
        // The switcher is created before the views so that item taps and onActivityResult can use
        // it.
        accountSwitcher = new LoginManager2(this);
        currentAccount = (ContactInfo) getIntent().getSerializableExtra("extra_current_account");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.login_switch_account);

        // The adapter gets its own ArrayList copy of the recent accounts.
        accountAdapter = new AccountListAdapter(getContext(), new ArrayList<>(LoginManager.getRecentAccounts()), currentAccount);
        accountListView = (ListView) $(R.id.account_list_view);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(this);
        accountListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedAccount is updated before the checks, even when the tap is then ignored because
        // it matches the current account.
        selectedAccount = accountAdapter.getItem(position);
        if (currentAccount == null) {
            if (selectedAccount != null)
                switchToAccount(selectedAccount);
        } else {
            if (selectedAccount != null && !selectedAccount.equals(currentAccount))
                switchToAccount(selectedAccount);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final ContactInfo account = accountAdapter.getItem(position);
        String[] menuItems = {getContext().getString(R.string.common_delete)};
        AlertDialog alertDialog = new AlertDialogEx.Builder(getContext()).setItems(menuItems, (dialog, which) -> deleteAccount(position, account, dialog, which)).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return true;
    }

    /**
     * Removes the row by position from the adapter's list and from the saved accounts. If it was
     * the current account, all saved accounts are cleared too, and onLogoutCallback runs when that
     * finishes.
     */
    private void deleteAccount(int position, ContactInfo account, DialogInterface dialog, int which) {
        accountAdapter.getItems().remove(position);
        LoginManager.deleteSavedAccount(account);
        if (account.equals(currentAccount)) {
            LoginManager.clearSavedAccounts(this::onLogoutCallback);
        }
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * switchToAccount and finish are posted to the UI thread, while the message is sent straight
     * away from whatever thread runs the callback.
     */
    private void onLogoutCallback(boolean success, Object param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchToAccount(null);
                finish();
            }
        });
        MessageProxy.sendEmptyMessage(40020008);
    }

    /**
     * Leaves the chat room before any login starts. The waiting dialog has a 15000 ms timeout and
     * uses notifySwitchCanceled as its callback. Kinds 3, 2, 1 and 7 start Weibo, QQ, WeChat and
     * account login. A null account gives type 0 and falls to the master user-info request.
     */
    private void switchToAccount(final ContactInfo contactInfo) {
        showWaitingDialog(R.string.login_account_switching, 15000, this::notifySwitchCanceled);
        ChatRoomRequest.exitChatRoom();

        int type = 0;
        if (contactInfo != null)
            type = contactInfo.getKind();
        // The current account is set before the login starts, including to null.
        LoginManager.setCurrentAccount(contactInfo);
        switch (type) {
            case 3:
                accountSwitcher.startWeiboLogin();
                break;
            case 2:
                accountSwitcher.startQqLogin();
                break;
            case 1:
                accountSwitcher.startWechatLogin();
                break;
            case 7:
                accountSwitcher.startAccountLogin();
                break;
            default:
                LoginManager.requestUserInfo(MasterManager.getMasterId());
        }
    }

    /**
     * Posts a switch result of -1 through this screen's own handler, so the normal failure
     * handling runs.
     */
    private void notifySwitchCanceled() {
        Message message = Message.obtain();
        message.what = 40020001;
        message.arg1 = -1;
        getHandler().sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Weibo and the QQ handler, in that order.
        accountSwitcher.handleWeiboResult(requestCode, resultCode, data);
        accountSwitcher.handleQqResult(requestCode, resultCode, data);
    }

    private void showErrorDialog(String message) {
        // Nothing is shown while the screen is hidden, and a dialog that is already showing is not
        // stacked. The dialog cannot be dismissed except by OK, which runs loginSelectedAccount.
        if (!isVisible()) {
            return;
        }
        if (errorDialog == null || !errorDialog.isShowing()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.login_safe_tips);
            builder.setMessage(message);
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    loginSelectedAccount();
                }
            });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * Replaces the saved account with selectedAccount. Only when the callback reports a timeout
     * does it open the login screen and finish, on the UI thread; any other callback does nothing
     * here.
     */
    private void loginSelectedAccount() {
        LoginManager.replaceSavedAccount(selectedAccount, new CallbackCache.Callback() {
            @Override
            public void onCallback(boolean isOverTime, Object object) {
                if (isOverTime) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUI.start(SwitchAccountUI.this, false);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the login call so that a later resume does not repeat it.
        if (appealPending) {
            appealPending = false;
            loginSelectedAccount();
        }
    }

    public static void startQuickSwitch(Context context) {
        Intent intent = new Intent(context, SwitchAccountUI.class);
        ContactInfo latestAccount = LoginManager.getLatestAccount();
        // The latest account is passed as current only when it is null or belongs to the signed-in
        // master; otherwise null is passed, so no row is excluded from switching.
        if (latestAccount == null || latestAccount.getUserId() == MasterManager.getMasterId() ) {
            intent.putExtra("extra_current_account", latestAccount);
        } else {
            intent.putExtra("extra_current_account", (ContactInfo) null);
        }
        intent.putExtra("extra_quick_switch", true);
        context.startActivity(intent);
    }

    private void showForbiddenDialog(final int userId, String message) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_appeal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the browser opens so that returning to this screen
                // finishes the login in onResume.
                appealPending = true;
                dialog.dismiss();
                // 显示申诉页面
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("ywuid=").append(userId).append("&");
                urlBuilder.append("ywver=").append(VersionManager.getMinVersionCode()).append("&");
                urlBuilder.append("ywctype=").append(1);
                String url = ApiUrls.getClientUrl() + "/help/Appeal?" + urlBuilder.toString();
                BrowserUI.startBrowser(
                        SwitchAccountUI.this, url,
                        false,
                        true,
                        VersionManager.getMinVersionCode(),
                        MasterManager.getMasterId(),
                        UserCardManager.isGroupUserId(MasterManager.getMasterId())
                );
            }
        });
        builder.setNegativeButton(R.string.common_cancel, this::onAppealCancel);
        // The dialog cannot be cancelled, so the user must pick appeal or cancel; both paths lead
        // to loginSelectedAccount.
        builder.setCancelable(false);
        builder.create().show();

    }

    private void onAppealCancel(DialogInterface dialog, int whichBtn) {
        dialog.dismiss();
        loginSelectedAccount();
    }
}
