/*
 * Shows the about screen: the installed version, whether a newer one is known, and rows that open
 * the store listing, web pages, the official chat and the update check. A tap on the update row
 * starts one of two checks, chosen by channel. One is a server request whose reply comes back as
 * message 40080002, guarded by a 30 second 40080001 timeout. The other is a direct
 * VersionManager.checkUpdate whose result arrives in UpdateChecker. Both paths end in
 * refreshVersionUi or the 40080004 message, which show the result and make the row clickable
 * again, with cached version codes in VersionManager shared between the steps.
 */
package setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.IntentHelper;
import cn.velmeria.lmkit.device.PackageHelper;

import api.cpp.client.ClientRequests;
import common.access.ChannelInfo;
import common.model.VersionInfo;
import common.prefs.AppSettings;
import common.prefs.RedDotSettings;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.util.VersionManager;

import java.util.List;

import message.OfficialChatUI;

/**
 * 关于页面
 */
public class AboutUI extends BaseActivity implements View.OnClickListener {

    private ImageView redDotView;
    private TextView currentVersionView;
    private TextView betaTextView;
    private TextView latestVersionView;
    private View waitingTipsView;
    private View updateRow;
    /**
     * True unless the channel id is 80001; when true, the server-request check is used instead of
     * calling VersionManager.checkUpdate directly.
     */
    private boolean autoUpdateEnabled;
    private String latestVersionName = "";
    /**
     * Set by UpdateChecker just before it posts 40080004, whose handler passes it to the update
     * dialog.
     */
    private VersionInfo latestVersionInfo;

    /**
     * Registered in onCreate and unregistered in onDestroy; the update check also registers and
     * unregisters 40080001 and 40080002 around each request.
     */
    private int[] messageIds = { 40000024, 40080003, 40080001, 40080002, 40080004 };

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_about);

        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_about);

        redDotView = (ImageView) findViewById(R.id.version_red_dot);
        currentVersionView = (TextView) findViewById(R.id.current_version);
        betaTextView = (TextView) findViewById(R.id.version_beta_text);
        latestVersionView = (TextView) findViewById(R.id.tv_latest_version_name);
        waitingTipsView = findViewById(R.id.layout_waiting_tips);
        updateRow = findViewById(R.id.layout_update);
        updateRow.setOnClickListener(this);
        findViewById(R.id.layout_mark).setOnClickListener(this);
        findViewById(R.id.layout_home_page).setOnClickListener(this);
        findViewById(R.id.protocol).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_user_protocol).setOnClickListener(this);

        // The update row is hidden on the VIP channel, so no check can be started from this screen
        // there.
        if (VersionManager.isVipChannel()) {
            updateRow.setVisibility(View.GONE);
        }
        latestVersionView.setVisibility(View.VISIBLE);
        waitingTipsView.setVisibility(View.GONE);
        // The beta label appears only when the channel id is 80002.
        betaTextView.setVisibility(ChannelInfo.getChannelId() == 80002 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onInitData() {
        currentVersionView.setText(VersionManager.formatVersion("v", VersionManager.getMinVersionCode()));
        updateRedDot();
        // Compares the installed version (getMinVersionCode, also shown as the current version)
        // with the cached latest code. Equal or newer shows the up-to-date text; older invites the
        // user to check.
        if (VersionManager.getMinVersionCode() >= VersionManager.getLocalVersionCode()) {
            latestVersionView.setText(R.string.setting_current_newest_version);
        } else {
            latestVersionView.setText(R.string.setting_click_check_update);
        }

        autoUpdateEnabled = ChannelInfo.getChannelId() != 80001;

        // Stores the cached latest code as the new-version code. onDestroy stores it again, so a
        // code learned during a check on this screen is kept too.
        AppSettings.setNewVersionCode(VersionManager.getLocalVersionCode());
        latestVersionName = VersionManager.formatVersion("", VersionManager.getLocalVersionCode());
        currentVersionView.setText(VersionManager.formatVersion("v", VersionManager.getMinVersionCode()));
        AppLogger.d("AboutUI", "缓存中最新版本::" + VersionManager.getLocalVersionCode() + "缓存中限制版本：：" + VersionManager.getTargetVersionCode() + "当前版本：" + VersionManager.getMinVersionCode());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending VersionManager check before the message ids are unregistered, so no
        // result arrives for a finished activity.
        VersionManager.cancelCheck();
        AppSettings.setNewVersionCode(VersionManager.getLocalVersionCode());
        unregisterMessages(messageIds);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_home_page:
                openPage((String) getText(R.string.customer_service_url_content));
                break;
            case R.id.layout_feedback:
                OfficialChatUI.start(this, true);
                break;
            case R.id.layout_mark:
                StatsHelper.onEvent(getContext(), "setting_software_sore", "点击设置页软件评分");
                IntentHelper.showMarket(this, getPackageName());
                break;
            case R.id.layout_update:
                // Returns true when there is no network; the check is then skipped and the row
                // stays clickable.
                if (showNetworkUnavailableIfNeed()) {
                    break;
                }
                // Disabled until refreshVersionUi or message 40080003 re-enables it, so repeated
                // taps cannot start overlapping checks.
                updateRow.setClickable(false);
                redDotView.setVisibility(View.GONE);
                // These flags are set before startUpdateCheck, so they are already in place when
                // the result is handled.
                VersionManager.setForceUpdate(true);
                AppSettings.setNewVersionDlgState(true);
                MessageProxy.sendEmptyMessage(40080006);
                startUpdateCheck();
                break;
            case R.id.protocol:
                BrowserUI.startBrowser(this, getString(R.string.customer_service_agreement_url), false, false, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),
                        UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                break;
            case R.id.layout_user_protocol:
                BrowserUI.startBrowser(this, getString(R.string.setting_user_protocol_url), false, false, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),
                        UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                break;
        }
    }

    private void updateRedDot() {
        if (redDotView != null) {
            redDotView.setVisibility(RedDotSettings.isUpdate() ? View.VISIBLE : View.GONE);
        }
    }

    public void openPage(String pageUrl) {
        BrowserUI.startBrowser(this, pageUrl, true, true, VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000024:
                updateRedDot();
                break;
            // Timeout path. Both ids are dropped first, so a late 40080002 reply is ignored, then
            // the screen is restored and a failure toast shown.
            case 40080001:
                unregisterMessages(40080002);
                unregisterMessages(40080001);
                refreshVersionUi();
                showToast(R.string.update_fail_check);
                break;
            // Reply path. The pending 40080001 timeout is unregistered and removed from this
            // activity's handler, so it cannot fire after a result.
            case 40080002:
                unregisterMessages(40080001);
                getHandler().removeMessages(40080001);
                VersionInfo info = (VersionInfo) msg.obj;
                AppLogger.d("CheckUpdateUI", info.toString());
                // The reply's version code becomes the cached latest code and its upgrade type the
                // cached target code. handleUpdateResult then compares both with the installed
                // version.
                VersionManager.setLocalVersionCode(info.getVersionCode());
                VersionManager.setTargetVersionCode(info.getUpgradeType());
                handleUpdateResult();
                break;
            // Restores the waiting area and the row, but leaves the message registrations
            // untouched.
            case 40080003:
                waitingTipsView.setVisibility(View.GONE);
                latestVersionView.setVisibility(View.VISIBLE);
                showToast(R.string.update_fail_check);
                updateRow.setClickable(true);
                break;
            case 40080004:
                refreshVersionUi();
                VersionManager.showUpdateDialog(this, latestVersionInfo);
                break;
        }
        return false;
    }

    // 没有可处理 mailto 的应用时给出提示
    @Override
    public void startActivity(Intent intent) {
        // Matches "mailto" anywhere in the intent's string form. queryIntentActivities lists the
        // activities that can handle it, and launching with none would throw
        // ActivityNotFoundException.
        if (intent.toString().indexOf("mailto") != -1) {
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (null != list && list.size() != 0) {
                super.startActivity(intent);
            } else {
                showToast(R.string.customer_service_mail_activity_not_found);
            }
        } else {
            super.startActivity(intent);
        }
    }

    private void startUpdateCheck() {
        waitingTipsView.setVisibility(View.VISIBLE);
        latestVersionView.setVisibility(View.GONE);
        // Hides the version text behind the waiting tips until one of the result paths calls
        // refreshVersionUi.
        if (autoUpdateEnabled) {
            scheduleUpdateCheck();
        } else {
            checkUpdateViaNetwork();
        }
    }

    private void scheduleUpdateCheck() {
        registerMessages(new int[] { 40080001, 40080002 });
        // The delayed 40080001 acts as a 30 second timeout; the 40080002 handler cancels it when a
        // reply arrives first.
        MessageProxy.sendEmptyMessageDelay(40080001, 30000L);

        // The request runs on the HTTP thread; its answer is expected back as message 40080002
        // with a VersionInfo in msg.obj.
        Dispatcher.runOnHttpThread(() -> runServerSync());
    }

    private static void runServerSync() {
        ClientRequests.getLatestVersion();
    }

    private void checkUpdateViaNetwork() {
        VersionManager.checkUpdate(this, new UpdateChecker());

    }

    /**
     * Receives checkUpdate results, possibly off the main thread, and moves all view and field
     * work onto the UI thread. A null result only restores the screen.
     */
    class UpdateChecker implements VersionManager.UpdateCallback {
        @Override
        public void onVersionChecked(final VersionInfo info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info != null) {
                        AppLogger.d("AboutUI", info.toString());
                        if (autoUpdateEnabled) {
                            latestVersionInfo = info;
                            MessageProxy.sendEmptyMessage(40080004);
                        } else {
                            latestVersionInfo = info;
                            // Without auto update, the dialog only shows when the installed code
                            // is below the force flag and the package size is known. For example,
                            // installed 100 with force flag 105 and size 2048 shows the dialog;
                            // force flag 100 shows the latest-version toast instead.
                            if (PackageHelper.getVersionCode(AboutUI.this) < info.getForceFlag()
                                    && info.getApkSize() != 0L) {
                                MessageProxy.sendEmptyMessage(40080004);
                            } else {
                                showToast(R.string.update_version_latest_version_toast);
                                refreshVersionUi();
                            }
                        }
                    } else {
                        refreshVersionUi();
                    }
                }
            });
        }
    }

    /**
     * Shared end point of the check paths. It hides the waiting tips, picks the text by the same
     * comparison as onInitData and re-enables the update row.
     */
    public void refreshVersionUi() {
        waitingTipsView.setVisibility(View.GONE);
        latestVersionView.setVisibility(View.VISIBLE);
        if (VersionManager.getMinVersionCode() >= VersionManager.getLocalVersionCode()) {
            latestVersionView.setText(R.string.setting_current_newest_version);
        } else {
            latestVersionView.setText(R.string.setting_click_check_update);
        }
        updateRow.setClickable(true);
    }

    /**
     * Worked cases, with installed version 100. Latest 100 means up to date, so a toast is shown.
     * Latest 110 with target 120 runs checkUpdate through the target branch. Latest 110 with
     * target 90 runs it through the last branch. Because the first test fails only when installed
     * is below latest, one branch always runs.
     */
    private void handleUpdateResult() {
        latestVersionName = VersionManager.formatVersion("", VersionManager.getLocalVersionCode());
        if (VersionManager.getMinVersionCode() >= VersionManager.getLocalVersionCode()) {
            showToast(R.string.update_version_latest_version_toast);
            refreshVersionUi();
        } else if (VersionManager.getMinVersionCode() < VersionManager.getTargetVersionCode()) {
            VersionManager.checkUpdate(this, new UpdateChecker());
        } else if (VersionManager.getMinVersionCode() < VersionManager.getLocalVersionCode()) {
            AppLogger.d("CheckUpdateUI", "当前版本：:" + VersionManager.getMinVersionCode() + "-----最新版本：：" + VersionManager.getLocalVersionCode());
            VersionManager.checkUpdate(this, new UpdateChecker());
        }

    }
}
