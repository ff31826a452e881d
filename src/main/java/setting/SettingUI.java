/*
 * Main settings page: each row click goes through the shared onClick switch and opens the matching
 * sub-screen or dialog. handleMessage refreshes the about red dot on 40000024 and the audio mode
 * tips text on 40000015. A version label, shown from the start only when DebugConfig is enabled,
 * can also be revealed by quick click series on both the content area and the header. A click on
 * that label opens DebugUI. Logout and cache clearing each ask for confirmation in an
 * AlertDialogEx first.
 */
package setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.request.ChatRoomRequest;
import api.cpp.client.AccountRequests;

import common.audio.mode.AudioModeManager;
import common.debug.DebugUI;
import common.image.AvatarOrnamentHelper;
import common.prefs.RedDotSettings;
import common.prefs.SystemSettings;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.CacheCleaner;

import friend.BlackListUI;

import invitation.share.ShareParams;
import invitation.ui.InvitationMainUI;

import java.util.HashMap;

import login.SwitchAccountUI;
import login.flow.LoginManager;

/**
 * 设置主页
 */

public class SettingUI extends BaseActivity implements View.OnClickListener {
    private final String listKey = "applist";
    private final int quickClickCount = 10;
    /**
     * Passed together with quickClickCount to both OnQuickClickListener instances. The existing
     * note says taps must come no more than 500 ms apart.
     */
    private final int quickClickInterval = 500;//连续点击测试版开启按钮 点击速度不能超过500/毫秒
    private RecyclingImageView avatarView;
    private ImageOptions avatarOptions;
    private TextView debugInfoView;
    private View contentLayout;
    private ImageView aboutRedDotView;
    /**
     * Registered at the end of onInitData, after the views exist; only 40000024 and 40000015 have
     * cases in handleMessage.
     */
    private int[] messageCodes = {40000024, 40000015, 40030004};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingUI.class));
    }


    @Override
    protected boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 40000024:
                updateAboutRedDot();
                break;
            case 40000015:
                // Looked up on each message and null-checked, so the update is skipped when the
                // layout has no tips view.
                TextView tipsView = (TextView) findViewById(R.id.audio_mode_tips);
                if (tipsView != null) {
                    tipsView.setText(AudioModeManager.getInstance().getCaseName(this, SystemSettings.getLocalAudioMode()));
                }
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting);
    }

    @Override
    protected void onInitView() {
        // setting/remind
        findViewById(R.id.layout_remind).setOnClickListener(this);
        // setting/privacy
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        //账号切换管理
        findViewById(R.id.layout_account_manager).setOnClickListener(this);
        //账号安全
        findViewById(R.id.layout_account_safety).setOnClickListener(this);
        // friend/blacklist
        findViewById(R.id.layout_blacklist).setOnClickListener(this);
        // 功能选
        findViewById(R.id.layout_functions).setOnClickListener(this);
        // about
        findViewById(R.id.layout_about).setOnClickListener(this);
        //邀请好友
        findViewById(R.id.layout_share).setOnClickListener(this);
        // 退出登录
        findViewById(R.id.sign_out).setOnClickListener(this);
        // 清除
        findViewById(R.id.layout_clear_cache).setOnClickListener(this);


        avatarView = (RecyclingImageView) findViewById(R.id.setting_avatar);
        contentLayout = findViewById(R.id.layout_content);
        debugInfoView = (TextView) findViewById(R.id.basic_debug_info);
        aboutRedDotView = (ImageView) findViewById(R.id.about_red_dot);

        debugInfoView.setOnClickListener(this);
        // Both listeners share contentClicked and headerClicked. A series on a view first sets its
        // own flag, and the label appears only on a series that arrives once both flags are set.
        // For example, a content series sets contentClicked, a header series then sets
        // headerClicked, and a third series on either view shows the label.
        contentLayout.setOnClickListener(new OnQuickClickListener(quickClickInterval, quickClickCount) {
            @Override
            public void onQuickClick(View v) {
                if (contentClicked && headerClicked) {
                    debugInfoView.setVisibility(View.VISIBLE);
                } else {
                    contentClicked = true;
                }
            }
        });
        findViewById(R.id.v5_common_header).setOnClickListener(new OnQuickClickListener(quickClickInterval, quickClickCount) {
            @Override
            public void onQuickClick(View v) {
                if (contentClicked && headerClicked) {
                    debugInfoView.setVisibility(View.VISIBLE);
                } else {
                    headerClicked = true;
                }
            }
        });
    }

    /**
     * Set by the two quick-click listeners and never reset while the page is alive.
     */
    private boolean contentClicked = false;
    private boolean headerClicked = false;

    @Override
    protected void onInitData() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), avatarView, avatarOptions);

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting);

        updateAboutRedDot();
        // The label joins version name and code; for example, name 3.1 and code 310 give
        // 3.1-Build.310.
        debugInfoView.setVisibility(DebugConfig.isEnabled() ? View.VISIBLE : View.GONE);
        String value = String.format("%s-Build.%d", PackageHelper.getVersionName(this), PackageHelper.getVersionCode(this));
        debugInfoView.setText(value);

        registerMessages(messageCodes);
        initDefaults();
    }

    private void initDefaults() {
        // The password check request is sent only while the stored value is -1; any other stored
        // value skips it.
        if (UserSettings.getHasPassword() == -1) {
            AccountRequests.hasPasswd();
        }
    }

    private void updateAboutRedDot() {
        aboutRedDotView.setVisibility(RedDotSettings.isAbout() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each row id maps to one screen or dialog; ids that are not listed do nothing.
        switch (v.getId()) {
            case R.id.basic_debug_info:
                intent = new Intent(SettingUI.this, DebugUI.class);
                startActivity(intent);
                break;
            case R.id.layout_about:
                AboutUI.start(this);
                break;
            case R.id.layout_account_manager://账号切换管理
                SwitchAccountUI.startQuickSwitch(this);
                break;
            case R.id.layout_account_safety://我的账号
                startActivity(new Intent(getContext(), AccountSafetyUI.class));
                break;
            case R.id.layout_blacklist:
                BlackListUI.start(this);
                break;
            case R.id.layout_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.layout_functions:
                startActivity(new Intent(getContext(), PluginListUI.class));
                break;
            case R.id.layout_privacy:
                startActivity(new Intent(getContext(), PrivacySettingUI.class));
                break;
            case R.id.layout_remind:
                RemindSettingUI.start(this);
                break;
            case R.id.layout_share:
                // Share parameters from ShareParams.buildParams go to InvitationMainUI together
                // with a from extra of 1.
                HashMap<String, Object> params = ShareParams.buildParams(2, 4, 0, 1, "");
                intent = new Intent(this, InvitationMainUI.class);
                intent.putExtra("params", params);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.sign_out:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.setting_exit_message);
        // On confirm the chat room is left and LoginManager.requestUserInfo is called for the
        // master id; cancel only closes the dialog.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatRoomRequest.exitChatRoom();
                LoginManager.requestUserInfo(MasterManager.getMasterId());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    private void showClearCacheDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.setting_or_clear_cachee);
        builder.setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing runs on the common thread instead of the UI thread. The toast text
                // depends on whether clearAllCache returned true.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean complete = CacheCleaner.clearAllCache();
                        int msg;
                        if (complete) {
                            msg = R.string.common_clear_cachee;
                        } else {
                            msg = R.string.common_clear_cachee_exit;
                        }
                        showToast(msg);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }
}
