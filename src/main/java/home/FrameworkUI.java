/*
 * Hosts the app's main screen: a bottom bar of up to five tabs, each swapping a fragment into one
 * content container, plus a floating entry widget that stands for whatever room, call, match or
 * game session is ongoing. Lifecycle callbacks pick the starting tab, register the ids in mMsgIds,
 * and refresh badges, the network hint and the widget on every resume. handleMessage routes
 * broadcast messages into the same refresh, dialog and room-joining helpers. The selected tab
 * lives in the static currentTab, which setCurrentTab keeps in step with the client type and an
 * image-cache purge. Dialogs for urgent messages and invitations are held in fields so they can be
 * chained or dismissed on destroy.
 */
package home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserRequest;
import api.request.AvatarApi;
import api.request.RoomWebApi;

import booter.ActivityBooter;
import booter.AppBootstrap;
import booter.AppStartupHandler;
import booter.config.ConnectionManager;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameCallManager;
import call.matchgame.controller.MatchGameManager;
import call.model.CallState;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;
import call.singlematch.widget.SingleMatchDialog;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomSwitchHelper;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.music.playback.PlaylistManager;
import chatroom.record.manager.RoomRecordManager;
import chatroom.roomlist.manage.RoomImageHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.FragmentTabManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import common.audio.AudioPlayerManager;
import common.config2.ConfigKey;
import common.header.NotificationUtils;
import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.image.SessionCleaner;
import common.location.LocationHelper;
import common.model.PurchaseRecord;
import common.music.scan.MusicCache;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.AppSettings;
import common.prefs.RedDotSettings;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.AnalyticsEventQueue;
import common.util.BadgeManager;
import common.util.LogTraceHelper;
import common.util.NotificationHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.EntryWidgetHelper;
import common.widget.EntryWidgetView;

import valbevo.controller.ValbeVoManager;
import friend.manager.FriendManager2;
import home.support.ImageSaver;
import home.widget.BottomTab;
import home.widget.BottomTabRoom;

import invitation.ui.CommonCustomDialog;

import java.util.ArrayList;
import java.util.List;

import login.FillInInfoUIV37;
import login.RequestVerifyCodeUI;
import login.auth.CurrentUser;
import login.auth.UserProfile;
import login.flow.LoginManager;

import message.data.AltData;
import message.data.Message2;
import message.manager.DraftBoxManager;
import message.manager.VoiceMessageCache;

import moment.feed.image.GifPlayer;
import moment.manager.MomentPlayRecordHelper;
import moment.ui.MomentNewFragment;

import profile.helper.PraiseListCache;
import setting.UrgentMessageDialog;
import shop.pay.HuaweiPayment;
import task.data.BindPhonePop;
import task.manager.TaskPopManager;
import vip.manager.VipManager;
import werewolf.event.WerewolfManager;

/**
 * Implements View.OnClickListener only for the bottom tabs; each tab is built with this activity
 * as its click listener in initBottomTabs.
 */
public class FrameworkUI extends BaseActivity implements View.OnClickListener {
    /**
     * Dispatches each registered message id. msg.arg1 is read up front as a result code, and ids
     * in mMsgIds that have no case here fall to default. Always returns false, whichever case ran.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        int msgResult = msg.arg1;
        switch (msg.what) {
            case 40000003: { // 网络状态变化
                // Refreshes the connecting hint on the tab chosen at build time, then asks the
                // connection manager to schedule a reconnect.
                updateNetworkTab();
                // 尝试重连
                ConnectionManager.scheduleReconnect();
                break;
            }
            case 40010012: {
                // Opens the verify-code screen for the current master.
                RequestVerifyCodeUI.startForCurrentMaster(this);
                break;
            }
            case 40020001: {
                // Runs the profile check only when the message carries result 0 and a master id is
                // set.
                if (msgResult == 0 && MasterManager.getMasterId() > 0) {
                    ensureUserProfile();
                }
                break;
            }
            case 40000024: {
                refreshTabBadges();
                break;
            }
            case 40030032: { // 切换到发现Tab
                // Forces tab 1 even if it is already current, then drops any launch state recorded
                // for this activity.
                selectTab(true, 1);
                // 移除该界面的启动状态
                ActivityBooter.SplashState splashState = ActivityBooter.findState(FrameworkUI.class);
                if (splashState != null && splashState.getActivity() != null) {
                    ActivityBooter.removeState(splashState.getActivity());
                }
                break;
            }
            case 40030016: {
                checkBindPhone();
                break;
            }
            case 40140044: {
                // Same pattern as the case above, for tab 4, followed by a further broadcast once
                // the switch and the state removal are done.
                selectTab(true, 4);
                // 移除该界面的启动状态
                ActivityBooter.SplashState frameworkState = ActivityBooter.findState(FrameworkUI.class);
                if (frameworkState != null && frameworkState.getActivity() != null) {
                    ActivityBooter.removeState(frameworkState.getActivity());
                }
                MessageProxy.sendEmptyMessage(40140049);
                break;
            }
            case 40000049: {
                // msg.obj must be a PurchaseRecord; the cast fails for any other type.
                PurchaseRecord purchaseRecord = (PurchaseRecord) msg.obj;
                showNoticeDialog(purchaseRecord);
                break;
            }
            case 40120345: {
                // Rebinds only when the widget is already shown; a hidden widget is left for
                // refreshEntryWidget to set up. The trace log is written only when the current
                // entry's attach id is the master's own id and a room is known.
                if(entryWidget.getVisibility()==View.VISIBLE){
                    entryWidget.bindEntry(EntryWidgetHelper.getCurrentEntry());
                    AltData.AltItem item = EntryWidgetHelper.getCurrentEntry();
                    if (item != null && MasterManager.isMaster(item.attachId)) {
                        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
                        if (roomInfo2 != null) {
                            LogTraceHelper.logChatRoomFriendMsg(2, roomInfo2.getRoomId());
                        }
                    }
                }

                break;
            }
            case 40123002:{
                // The confirm dialog is attached to whichever activity is in front, not
                // necessarily this one. If the settings screen cannot be opened, the caught
                // ActivityNotFoundException is turned into a toast.
                PermissionDialogUtil.getInstance().showConfirmDialog(AppUtils.getCurrentActivity(),
                        R.string.room_audio_record_error_tips, (view, which) -> {
                            try {
                                PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
                            } catch (ActivityNotFoundException e) {
                                AppUtils.showToast(R.string.chat_room_setting_activity_not_fund);
                            }
                        }, null);
                break;
            }
            case 40120003:
            case 40120004:
                // Both ids reset the master's stored send-gift type to 0.
                UserSettings.setSendGiftType(MasterManager.getMasterId(), 0);
                break;
            case 40000039: {
                // Shows msg.obj as toast text, so the sender must put a non-null object there.
                AppUtils.showToast(msg.obj.toString());
                break;
            }
            case 40070020: {
                checkUrgentMessage();
                break;
            }
            case 40110016:
            case 40120058: {
                // Both ids rebuild the entry widget from the current session flags.
                refreshEntryWidget();
                break;
            }
            case 40120264: {
                RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                RecyclingImageView entryWidgetImg = entryWidget.getEntryWidgetImg();
                // Redraws the widget image half a second later, only if a valid room and an image
                // view exist. roomInfo is captured now, so the delayed call uses this snapshot
                // even if the room changes meanwhile.
                if (roomInfo != null && roomInfo.isValid() && entryWidgetImg != null) {
                    getHandler().postDelayed(() -> showRoomEntryImage(entryWidgetImg, roomInfo), 500L);
                }
                break;
            }
            case 40120337: {
                PeerPairInfo pairInfo = (PeerPairInfo) msg.obj;
                // Either sends the exit request or broadcasts a message instead, depending on
                // RoomSwitchHelper; both paths run before the delayed join below.
                if (pairInfo != null) {
                    // 先退出当前房间再进入对方所在房间
                    if (RoomSwitchHelper.shouldExitCurrentRoom()) {
                        ChatRoomRequest.exitChatRoom();
                    } else {
                        MessageProxy.sendEmptyMessage(40120335);
                    }
                    // The target room is built from the pair's room id, with from-type 2 and join
                    // source 45.
                    RoomInfo2 roomInfo = new RoomInfo2(pairInfo.getRoomId());
                    roomInfo.setFromType(2);
                    JoinRoom joinRoom = new JoinRoom(roomInfo, 45);
                    // The related id is whichever peer is not the master: with master 100 and
                    // peers 100 and 200, peerId1 matches, so relatedId becomes 200; in every other
                    // case peerId1 is used.
                    joinRoom.setRelatedId(pairInfo.getPeerId1() == MasterManager.getMasterId()
                            ? pairInfo.getPeerId2() : pairInfo.getPeerId1());
                    // The join is posted 500 ms after the exit step was issued rather than run at
                    // once.
                    getHandler().postDelayed(() -> enterChatRoom(joinRoom), 500L);
                }
                break;
            }
            case 40120341: {
                // Here msg.arg1 is used as the room id, the same value read above as msgResult.
                RoomInfo2 roomInfo = new RoomInfo2(msg.arg1);
                RoomJoinManager.checkAndJoinRoom(this, new JoinRoom(roomInfo));
                break;
            }
            default:
                break;
        }
        return false;

    }


    /**
     * Wraps the join helper so it can be posted as a delayed lambda.
     */
    private void enterChatRoom(JoinRoom joinRoom) {
        RoomJoinManager.checkAndJoinRoom(this, joinRoom);
    }


    /**
     * Static, so the delayed post holds only the view and the room info; style 3 is the same one
     * refreshEntryWidget uses for the widget image.
     */
    private static void showRoomEntryImage(RecyclingImageView totalRoom, RoomInfo2 totalRoomInfo) {
        RoomImageHelper.showRoomImage(3,totalRoom, totalRoomInfo);
    }

    /**
     * Builds a non-cancelable dialog showing the record's detail, with every literal backslash-n
     * pair turned into a real line break. Confirming dismisses it and opens the record's title,
     * parsed as a URI, in an ACTION_VIEW intent; cancel does nothing.
     */
    public void showNoticeDialog(PurchaseRecord record) {
        SingleMatchDialog mPaidDialog = new SingleMatchDialog.SingleMatchDialogBuilder(this, 3)
                .setContent(record.getDetail().replace("\\n", "\n"))
                .setCancelable(false)
                .create();
        mPaidDialog.setListener(new SingleMatchDialog.ActionListener() {
            @Override
            public void onConfirm() {
                mPaidDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(record.getTitle());
                intent.setData(content_url);
                FrameworkUI.this.startActivity(intent);
            }
            @Override
            public void onCancel() {
            }
        });
        mPaidDialog.show();
    }

    /**
     * Reads the static tab, which is shared by every instance of this activity.
     */
    public static int getCurrentTab() {
        return currentTab;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab under the key onCreate reads back, since the base onCreate is handed null
        // and receives no saved state of its own.
        outState.putInt("save_state_current_tab", getCurrentTab());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.d("cccccc","savedInstanceState");
        // Window features must be requested before any content is set, so this happens ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置允许使用transitions
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            // 设置允许shared element transitions
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        // Passes null, so the base activity starts fresh even on recreation; only the tab number
        // is carried over from savedInstanceState.
        super.onCreate(null);
        HuaweiPayment.init(this);
        AppLogger.e("onCreate  savedInstanceState != null? " + (savedInstanceState != null));
        if (savedInstanceState != null) {
            // Falls back to tab 4 when the saved key is missing.
            int defaultTab = savedInstanceState.getInt("save_state_current_tab",
                    4);
            setCurrentTab(defaultTab);
            AppLogger.e("onCreate  FrameworkUI.setCurrentTab " + defaultTab);
        } else {
            int home_account = AppBootstrap.getHomeAccount().getDefaultMode();
            // Only models 1 to 5 exist; any other configured default, for example 0 or 7, becomes
            // 4.
            if (home_account > 0 && home_account <= 5) {
                setCurrentTab(home_account);
            } else {
                setCurrentTab(4);
            }
        }

        // Content is set first. After that, when the minimum version code is below the target,
        // onCreate returns: no profile check, stats opt-out, timers, widget, audio-mix sync, tab
        // switch or notification work runs. lastLoadConfigTime then stays 0, so the first onResume
        // reloads config at once.
        setContentView(R.layout.ui_framework);

        // 清除草稿箱缓存
        DraftBoxManager.clearCache();
        //处理版本号改变
        if (!(VersionManager.getMinVersionCode() < VersionManager.getTargetVersionCode())) {
            ensureUserProfile();

            syncUserState();
        } else {
            return;
        }

        // 禁用统计
        setExcludeStat(true);

        // Both timers start at creation; onResume measures elapsed time against them.
        lastLoadConfigTime = System.currentTimeMillis();
        lastCheckTime = lastLoadConfigTime;

        refreshEntryWidget();

        // Toggles only when the saved audio-mix setting and the player's current state disagree;
        // when they already match, neither branch runs.
        if (UserSettings.isOpenAudioMix()&&!AudioPlayerManager.getInstance().isPlaying()) {
            ChatRoomHelper.toggleAudioMix(FrameworkUI.this);
        }
        else if(!UserSettings.isOpenAudioMix()&&AudioPlayerManager.getInstance().isPlaying())
        {
            ChatRoomHelper.toggleAudioMix(FrameworkUI.this);
        }

        // An explicit tab from the launching intent overrides the tab chosen above; the default of
        // -1 means none was given.
        int switch_channel = getIntent().getIntExtra("switch_tab_position", -1);
        if (switch_channel >= 0) {
            selectTab(true, switch_channel);
        }
        // Clears all posted notifications once the main screen is open.
        NotificationHelper.cancelAllNotifications();

        // 上报是否开启通知权限
        boolean isNotificationEnabled = NotificationUtils.isNotificationEnabled(this);
        // Logs trace event 44 when notifications are enabled and 45 when they are not.
        if (isNotificationEnabled) {
            LogTraceHelper.logTraceTemp(44);
        }else{
            LogTraceHelper.logTraceTemp(45);
        }

    }

    @Override
    protected void setStatusBar() {
        // Uses dark status bar text on this screen.
        setStatusBarDarkFont(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A first_screen of 0 means none was given: the current static tab is reused, and if that
        // is also 0, the configured default mode. Example: no extra and currentTab 2 keeps tab 2;
        // no extra, currentTab 0 and default 9 ends at 4 after the range check.
        int home_account = intent.getIntExtra("first_screen", 0);
        AppLogger.e("onNewIntent firstScreen = " + home_account);
        if (home_account == 0) {
            home_account = currentTab;
            if (home_account == 0) {
                home_account = AppBootstrap.getHomeAccount().getDefaultMode();
            }
        }
        if (home_account > 0 && home_account <= 5) {
            setCurrentTab(home_account);
        } else {
            setCurrentTab(4);
        }
        // Re-runs data setup, which reselects currentTab with isReselect true, rebuilds the avatar
        // options, re-queries account info and asks for location again.
        onInitData();

        int roomLoader = intent.getIntExtra("room_loader", -1);
        // A room loader value of 0 or more is forwarded as the message argument; -1 means the
        // extra is absent.
        if (roomLoader >= 0) {
            MessageProxy.sendMessage(40120324, roomLoader);
        }
    }


    /**
     * Both location permissions are requested together; location starts only once both are
     * granted.
     */
    private String[] mLocationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onPreInitView() {
        // An intent forwarded in the extra_intent parcelable is started right away, before the
        // views are built.
        Parcelable track_p = getIntent().getParcelableExtra("extra_intent");
        if (track_p != null && track_p instanceof Intent) {
            Intent track_intent = (Intent) track_p;
            // Rebuilds the component from this context and the class name alone, so the forwarded
            // intent can only name a class in this app's package.
            ComponentName dstComponentName = new ComponentName(this, track_intent.getComponent().getClassName());
            track_intent.setComponent(dstComponentName);
            // Clears the read, write, persistable and prefix URI grant flags, so the relaunched
            // intent carries none of them.
            track_intent.setFlags(track_intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startActivity(track_intent);
        }
        // Start browser with advertising URL
        String adUrl = getIntent().getStringExtra("extra_ad_url");
        // Null or empty URLs are ignored; otherwise a from parameter of 1 is appended before the
        // browser opens.
        if (adUrl != null && (!adUrl.equals(""))) {
            BrowserUI.startBrowser(getContext(), ImageSaver.appendFromParam(adUrl, 1), false, true,
                        VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
        }
    }

    @Override
    protected void onInitView() {

        // Views are looked up first because the margin adjustment, the tab build and the message
        // handlers all read these fields.
        entryWidget = (EntryWidgetView) findViewById(R.id.entry_widget);
        entryWidgetContainer = findViewById(R.id.entry_widget_container);
        adjustEntryWidgetMargin();

        tabContainer = (LinearLayout) findViewById(R.id.framework_bottom_layout);

        initBottomTabs();

        // Registers every id in mMsgIds; handleMessage only receives these.
        registerMessages(mMsgIds);


        // 需要时显示邀请码弹窗
        showInvitationIfNeeded();
    }

    /**
     * Rebuilds the tab bar and the fragment manager from the home-account config: the order list
     * sets positions, the hide mode removes one model, and the default mode picks which built tab
     * becomes selectedTab.
     */
    private void initBottomTabs() {
        // Clearing first makes a repeated call start from an empty bar.
        tabContainer.removeAllViews();
        List<Integer> tabs = AppBootstrap.getHomeAccount().getOrder();
        int selectedTab = AppBootstrap.getHomeAccount().getDefaultMode();
        int hiddenTab = AppBootstrap.getHomeAccount().getHideMode();
        // Every tab gets weight 1, so the visible tabs share the bar width equally.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1F;
        // The loop cap counts list positions, not visible tabs, so a hidden model still uses one
        // of the five slots. Example: order [3,1,2,4,5,6] with hide mode 2 builds tabs 3, 1, 4 and
        // 5, and 6 is never reached.
        List<FragmentTabManager.FragmentTab> tabList = new ArrayList<>();
        // 最多取前5个Tab
        for (int i = 0; i < tabs.size() && i <= 4; i++) {
            int tabModel = tabs.get(i);
            if (hiddenTab == tabModel) {
                continue;//排除隐藏的
            }
            // Models outside 1 to 5 match no case and add neither a fragment nor a view, which
            // keeps tabList and the bar's children in the same order.
            switch (tabModel) {
                case 1: {
                    // This tag must equal getTabTag(1), since tabManager.setCurrent finds
                    // fragments by these tags.
                    tabList.add(new FragmentTabManager.FragmentTab(DiscoverUI35.class, null, "DiscoverUI"));
                    BottomTab discoverTab = new BottomTab.BottomTabBuilder(this)
                            .setTabModel(tabModel)
                            .setIconAndText(R.drawable.icon_framework_discover, R.string.home_discover)
                            .setOnClickListener(this)
                            .build();
                    if (selectedTab == tabModel) {
                        this.selectedTab = discoverTab;
                    }
                    tabContainer.addView(discoverTab, tabParams);
                    break;
                }
                case 2: {
                    tabList.add(new FragmentTabManager.FragmentTab(CircleMessageUI.class, null, CircleMessageUI.class.getName()));
                    BottomTab messageTab = new BottomTab.BottomTabBuilder(this)
                            .setTabModel(tabModel)
                            .setIconAndText(R.drawable.icon_framework_message, R.string.home_message)
                            .setOnClickListener(this)
                            .build();
                    if (selectedTab == tabModel) {
                        this.selectedTab = messageTab;
                    }
                    tabContainer.addView(messageTab, tabParams);
                    break;
                }
                case 3: {
                    tabList.add(new FragmentTabManager.FragmentTab(HomeUI.class, null, HomeUI.class.getName()));
                    // The room tab is also kept in roomTab, for room mode, stopping its rotation
                    // and the invitation dialog's click.
                    roomTab = new BottomTabRoom.RoomBottomTabBuilder(this)
                            .setTabModel(tabModel)
                            .setIconAndText(R.drawable.icon_framework_home, R.string.chat_room)
                            .setOnClickListener(this)
                            .build();
                    if (selectedTab == tabModel) {
                        this.selectedTab = roomTab;
                    }
                    tabContainer.addView(roomTab, tabParams);
                    break;
                }
                case 4: {
                    tabList.add(new FragmentTabManager.FragmentTab(MomentNewFragment.class, null, MomentNewFragment.class.getName()));

                    BottomTab momentTab = new BottomTab.BottomTabBuilder(this)
                            .setTabModel(tabModel)
                            .setIconAndText(R.drawable.icon_framework_moment, R.string.home_moment)
                            .setOnClickListener(this)
                            .build();
                    if (selectedTab == tabModel) {
                        this.selectedTab = momentTab;
                    }
                    tabContainer.addView(momentTab, tabParams);
                    break;
                }
                case 5: {
                    tabList.add(new FragmentTabManager.FragmentTab(MeUI.class, null, MeUI.class.getName()));

                    BottomTab meTab = new BottomTab.BottomTabBuilder(this)
                            .setTabModel(tabModel)
                            .setIconAndText(R.drawable.icon_framework_me, R.string.home_me)
                            .setOnClickListener(this)
                            .build();
                    if (selectedTab == tabModel) {
                        this.selectedTab = meTab;
                    }
                    tabContainer.addView(meTab, tabParams);
                    break;
                }
            }
        }

        // tabList follows the child order of tabContainer; fragments are placed into
        // framework_content_container.
        tabManager = new FragmentTabManager(this, getSupportFragmentManager(), tabList, R.id.framework_content_container);
        // Every tab change re-checks for a pending urgent message.
        tabManager.setOnTabChangedListener((current, currentPosition) -> {
            onTabChanged(current, currentPosition);
        });
    }

    @Override
    protected void onInitData() {
        // Fully rounded avatars with the same placeholder while loading and on failure; used for
        // the call partner's avatar in refreshEntryWidget.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        // isReselect true switches the fragment even when currentTab already names this tab, as it
        // does after onCreate or onNewIntent set it.
        selectTab(true, currentTab);
        BadgeManager.refreshIfVisible();
        ConnectionManager.scheduleReconnect();
        UserRequest.queryAccountInfo();

        // With auto-add on, the friend list is fetched; otherwise task pops are enabled straight
        // away.
        if (FriendManager2.isAutoAddEnabled()) {
            FriendManager2.fetchFriendList(this);
        }else {
            TaskPopManager.setPopEnabled(true);
        }
        // Location permission is asked on every data init, including each onNewIntent.
        requestLocationPermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The config TTL is in seconds with a default of 600, so the remote config reloads once
        // more than 600 * 1000 = 600000 ms (ten minutes) have passed; the timestamp is updated
        // before the load is queued on the common thread.
        if (System.currentTimeMillis() - lastLoadConfigTime >  ConfigKey.getInt(ConfigKey.TTL, 600) * 1000) {
            lastLoadConfigTime = System.currentTimeMillis();
            Dispatcher.runOnCommonThread(() -> refreshMasterInfo());
        }
        long currentTimeMillis = System.currentTimeMillis();
        // 216000000 ms is 60 hours since lastCheckTime; past that, the master's user name is sent
        // for a sensitive-word check. lastCheckTime is only set in onCreate.
        if (currentTimeMillis - lastCheckTime > 216000000L) {
            api.cpp.request.UserSettings.checkSensitiveWord(1, UserCardManager.getMasterCard().getUserName());
        }
        // Badges, the network hint and the entry widget are refreshed on every resume, since their
        // state can change while another screen is in front.
        refreshTabBadges();
        updateNetworkTab();
        refreshEntryWidget();

    }

    private long lastLoadConfigTime;
    private long lastCheckTime;


    /**
     * Being static, the lambda that calls it on the common thread does not capture the activity.
     */
    private static void refreshMasterInfo() {
        AppStartupHandler.loadRemoteConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.e("FrameworkUI onStart()");
        // An online user triggers the startup action and a VIP refresh; otherwise auto-login is
        // attempted on every start.
        if (MasterManager.isUserOnline()) {
            AppStartupHandler.sendAction(false, 1);
            VipManager.refresh();
        } else {
            AppBootstrap.autoLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the 4G video warning flag unless ChatRoomManager reports a single-match block.
        if (!ChatRoomManager.isSingleMatchBlocked()) {
            VideoManager.setHasWarn4GForVideo(false);
            AppLogger.i("video-lu", "setHasWarn4GForVideo false");
        }
    }

    private void requestLocationPermission() {
        // onGranted acts only when the string it receives contains both permission names; the
        // denial and rationale callbacks do nothing.
        PermissionHelper.getInstance().requestEachPermissions(this, mLocationPermissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permissions) {
                if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationHelper.getInstance().start(AppUtils.getContext());
                }
            }

            @Override
            public void onDenied(String permissions) {
            }

            @Override
            public void onRationaleNeeded(String permissions) {
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        if (!connected) {
            // 网络连接出错时显示提示信息
            showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * 检查紧急消息
     */
    private void checkUrgentMessage() {
        // At most one urgent dialog exists at a time: while one is showing, checks return early,
        // and its dismiss listener starts the next check.
        if (urgentDialog != null && urgentDialog.isShowing()) {
            return;
        }
        if (VoiceMessageCache.hasCachedMessage()) {
            // The cache is read off the UI thread, and the dialog is shown back on the UI thread.
            Dispatcher.runOnCommonThread(() -> loadUrgentMessage());
        }
    }

    private void loadUrgentMessage() {
        // A null message means the cache emptied between the check and the read, so nothing is
        // shown.
        Message2 message = VoiceMessageCache.getCachedMessage();
        if (message != null) {
            Dispatcher.runOnUiThread(() -> displayUrgentMessage(message));
        }
    }

    /**
     * Non-null only while a dialog created here exists; cleared on dismiss and on destroy.
     */
    private UrgentMessageDialog urgentDialog;

    /**
     * 显示消息弹窗.
     */
    private void displayUrgentMessage(Message2 message) {
        showUrgentMessageDialog(message);
    }

    private void showUrgentMessageDialog(Message2 message) {
        // The dialog is attached to the foreground activity; if that activity is not running, the
        // whole check is retried after 10000 ms instead of showing now.
        Activity activity = AppUtils.getCurrentActivity();
        if (!ActivityHelper.isActivityRunning(activity)) { // 当前Activity未运行，稍后重试
            getHandler().postDelayed(() -> retryUrgentMessage(), 10000);
            return;
        }

        urgentDialog = new UrgentMessageDialog(AppUtils.getCurrentActivity());
        urgentDialog.setMessage(message);
        urgentDialog.show();
        // The listener is set after show; dismissing clears the field and checks the cache again,
        // so several cached messages appear one after another.
        urgentDialog.setOnDismissListener(this::onUrgentDialogDismissed);
    }

    private void retryUrgentMessage() {
        checkUrgentMessage();
    }

    private void onUrgentDialogDismissed(DialogInterface dialog) {
        urgentDialog = null;
        checkUrgentMessage();
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses never close this activity. A second press within 2000 ms of the hint sends
        // the user to the home screen instead. Example: hint at 10000 ms, press at 11500 ms gives
        // 1500, so home opens; a press at 12500 ms gives 2500, so the hint shows again and
        // exitTime becomes 12500.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - exitTime > 2000) {
                    exitTime = currentTime;
                    showToast(R.string.common_double_click_back_home);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 用户登录后，检测其状态
     */
    private void syncUserState() {
        // Reloads the user settings only for a logged-in, online master; nothing else happens
        // otherwise.
        Master account = MasterManager.getMaster();
        if (account.getUserId() != 0 && MasterManager.isUserOnline()) {
            UserSettings.reload();
            return;
        }
    }

    private void ensureUserProfile() {
        // Clears the in-register flag before each check, so the callback below can act again.
        AppSettings.setInRegister(false);
        Master master = MasterManager.getMaster();
        if (master.getUserId() != 0 && MasterManager.isUserOnline()) {
            // Fetches the master's card; only the callback with seqId 0 is acted on, and all
            // others return at once.
            UserCardManager.requestCardWithOptions(master.getUserId(), new Callback<UserCard>() {
                @Override
                public void onCallback(int error, int seqId, UserCard card) {
                    if (seqId != 0) {
                        return;
                    }
                    // Incomplete profiles outside registration go two ways: account types 1, 2, 3
                    // and 7 are filled in automatically from the stored profile, and any other
                    // type opens the fill-in screen.
                    if (!UserCardManager.isCardCompleteById(master.getUserId())) {
                        // 资料未完善且不在注册流程中
                        if (!AppSettings.isInRegister()) {
                            if (master.getAccountType() == 2 || master.getAccountType() == 3 || master.getAccountType() == 1 || master.getAccountType() == 7) {
                                syncProfile();
                            }else {
                                FillInInfoUIV37.start(getContext());
                            }
                        }
                    }
                }

                @Override
                public void onTimeout(int seqId) {
                }

                // Fills the master card from the current user profile: an empty nickname falls
                // back to a string resource, gender 0 becomes 2, and a fixed birthday is set
                // before the card is sent. Setting in-register to true afterwards keeps a later
                // callback from repeating this until ensureUserProfile resets it.
                private void syncProfile() {
                    UserCard masterCard = UserCardManager.getMasterCard();
                    UserProfile masterAccount = CurrentUser.getProfile();
                    if (masterAccount != null) {
                        masterCard.setUserName(TextUtils.isEmpty(masterAccount.getNickname()) ? getResources().getString(R.string.renlalia_title) : masterAccount.getNickname());
                        masterCard.setGenderType(masterAccount.getGender() == 0 ? 2 : masterAccount.getGender());
                        masterCard.setBirthday(19950101);
                        UserRequest.setUserCardInfo(masterCard);
                        // The avatar gets the card's gender after the 0-to-2 mapping, which
                        // decides the default avatar when there is no URL.
                        setUserAvatar(masterAccount.getAvatarUrl(), masterCard.getGenderType());
                        AppSettings.setInRegister(true);
                    }
                }
            }, true, false);
        }
    }

    /**
     * 保存第三方平台头像，地址为空时使用默认头像
     */
    public void setUserAvatar(String avatarUrl, int sexFlag) {
        // An empty URL only requests a default avatar for the given sex flag and logs the result.
        // Otherwise the image is downloaded on the HTTP thread, saved as JPEG at quality 100 into
        // the upload-avatar path, and the session is cleared afterwards.
        final String path = avatarUrl;
        if (TextUtils.isEmpty(path)) {
            AvatarApi.getDefaultAvatar(sexFlag, data -> {
                AppLogger.e("use default avatar result: " + data.getData());
            });
            return;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                Bitmap src = Http.getBitmap(path);
                // 转存到头像上传目录
                StorageUtil.saveImage(src, StoragePaths.getUploadAvatarPath(), Bitmap.CompressFormat.JPEG, 100, true);
                SessionCleaner.clearSession();
            }
        });

    }

    /**
     * 刷新房间、通话、匹配及游戏的常驻入口
     */
    private void refreshEntryWidget() {
        // The six flags are read once and captured by the listeners below, so a click acts on the
        // state at refresh time, not at click time.
        boolean isInChatRoom = ChatRoomManager.isSingleMatchBlocked();

        boolean isCalling = CallManager.isCallActive();
        boolean isMatchMode = MatchGameManager.isSupported();
        boolean isInWerewolfRoom = WerewolfManager.isJoining();
        boolean isInValbeVoRoom = ValbeVoManager.isReady();
        boolean isInMatchQueue = SingleMatchManager.isMatching();

        AppLogger.e("showAudioUsedView" + "==" + "isInChatRoom:" + isInChatRoom + ",isCalling:" + isCalling + ",isMatchMode:" + isMatchMode + ",isInWerewolfRoom:" + isInWerewolfRoom + ","
                + "isInValbeVoRoom:" + isInValbeVoRoom + ",isInMatchQueue:" + isInMatchQueue);

        // With no session of any kind, the room tab leaves room mode, the selected tab shows the
        // connecting hint when the user is offline but the network is up, and the widget is
        // hidden.
        if (!isInChatRoom && !isCalling && !isMatchMode&& !isInWerewolfRoom && !isInValbeVoRoom && !isInMatchQueue) {

            if (roomTab != null) {
                roomTab.setRoomMode(false);
            }

            // 首页底部网络不可用
            if (selectedTab != null) {
                // 如果未登录、有网络连接，则显示提示
                boolean shouldWarning = !MasterManager.isUserOnline() && NetworkHelper.isConnected(this);
                selectedTab.setConnecting(shouldWarning);
            }

            // 不显示游戏、匹配常驻的提示视图
            if (entryWidget != null && entryWidget.getVisibility() == View.VISIBLE) {
                entryWidget.setVisibility(View.GONE);
            }
            return;
        }

        // Every step below needs the widget, so nothing is shown without it.
        if (entryWidget == null) {
            return;
        }

        // Switches to circle mode only if needed, then makes the widget visible and reattaches its
        // layout before content is bound.
        if (!entryWidget.isCircleMode()) {
            entryWidget.setCircleMode(true);
        }
        entryWidget.setVisibility(View.VISIBLE); // 显示游戏、匹配常驻的提示视图

        entryWidget.attachLayout(entryWidget.getEntryWidgetLay());
        final RecyclingImageView entryWidgetImg = entryWidget.getEntryWidgetImg();
        ImageView wonderfulClose = entryWidget.getEntryWidgetClose();
        final View entryWidgetLay = entryWidget.getEntryWidgetLay();
        // 常驻widget的点击结束操作（匹配、通话、房间、游戏）
        wonderfulClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The close button checks in this order: match mode, match queue, call, chat room,
                // werewolf, then ValbeVo. Only the first true flag is acted on; for example, a
                // call while in a chat room ends the call and leaves the room.
                if (isMatchMode) {
                    MatchGameManager.exitMatch();
                    entryWidget.setVisibility(View.GONE);
                } else if (isInMatchQueue) {
                    SingleMatchManager.stopMatch();
                    entryWidget.setVisibility(View.GONE);
                } else if (isCalling) {
                    // Call type 3 hangs up through SingleMatchManager, type 5 through
                    // MatchGameCallManager, and any other type through CallManager.
                    int callType = CallMgrInterfaceConvert.getInstance().getCallType();
                    if (callType == 3) {
                        SingleMatchManager.hangUp();
                    } else if (callType == 5) {
                        MatchGameCallManager.hangup();
                    } else {
                        CallManager.endCall();
                    }
                    entryWidget.setVisibility(View.GONE);
                } else if (isInChatRoom) {
                    // Leaving the chat room may need confirmation, so hiding the widget is left to
                    // onEntryWidgetClose.
                    onEntryWidgetClose();
                } else if (isInWerewolfRoom) {
                    WerewolfManager.leaveGame();
                    entryWidget.setVisibility(View.GONE);
                } else if (isInValbeVoRoom) {
                    // The widget hides only when quit reports Boolean true; any other result
                    // leaves it shown.
                    ValbeVoManager.quit(o -> onResult(o));
                }
            }

            private void onResult(Object o) {
                if (o instanceof Boolean) {
                    Boolean result = (Boolean) o;
                    if (result) {
                        entryWidget.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Content is chosen in a different order from the close button: match mode, chat room,
        // werewolf, ValbeVo, match queue, then call. Each branch sets the image, the text and a
        // tap handler with a 1000 ms single-click guard that also resets moment playback.
        if (isMatchMode) {

            entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_rule_match);
            entryWidget.setText(getResources().getString(R.string.discover_match_game));
            entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    MatchGameManager.openMatchGameUI();
                }
            });
        } else if (isInChatRoom) {
            RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
            // The room image and name are set only for a valid room, but the tap handler is
            // installed regardless.
            if (roomInfo2 != null && roomInfo2.isValid()) {
                RoomImageHelper.showRoomImage(3,entryWidgetImg, roomInfo2);
                entryWidget.setText(roomInfo2.getName());
            }
            entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    // When reporting is enabled, the tap is logged as action 6 together with the
                    // room's mode and limit type.
                    if (entryWidget.isReportEnabled()) {
                        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                        if (roomInfo != null) {
                            RoomWebApi.insertRoomActionLog(
                                    (int) roomInfo.getRoomId(),
                                    roomInfo.getRoomMode(),
                                    roomInfo.getLimitType(),
                                    6
                            );
                        }
                    }
                    MomentPlayRecordHelper.resetPlayback();
                    FragmentActivity mActivity = AppUtils.getCurrentActivity();
                    // Opens the room from the foreground activity, falling back to this one when
                    // none is known; the room info is read again at tap time.
                    RoomLauncher.openRoomUi(null == mActivity ? FrameworkUI.this : mActivity, ChatRoomManager.getRoomInfo());
                }
            });

            // Binds the current entry item to the widget after the room content is set.
            entryWidget.bindEntry(EntryWidgetHelper.getCurrentEntry());
        } else if (isInWerewolfRoom) {
            // The image and text are set only when a game exists; the tap handler is installed
            // either way.
            if (WerewolfManager.getGame() != null) {
                entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_werewolf);
                entryWidget.setText(getResources().getString(R.string.discover_werewolf));
            }
            entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    WerewolfManager.openGameUI();
                }
            });
        } else if (isInValbeVoRoom) {
            entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_guess);
            entryWidget.setText(getResources().getString(R.string.discover_draw_guess));
            entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    ValbeVoManager.showGameUi();
                }
            });
        } else if (isInMatchQueue) {
            entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_random_match);
            entryWidget.setText(getResources().getString(R.string.discover_secret_tree_hole));
            entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    // getContext is cast to Activity; entry mode 2 is used here, and mode 3 for a
                    // call of type 3 below.
                    SingleMatchNewUI.start((Activity) getContext(), 2);
                }
            });
        } else if (isCalling) {
            int callType = CallMgrInterfaceConvert.getInstance().getCallType();
            if (callType == 3) {
                entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_random_match);
                entryWidget.setText(getResources().getString(R.string.discover_secret_tree_hole));
                entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                    @Override
                    public void onSingleClick(View v) {
                        MomentPlayRecordHelper.resetPlayback();
                        SingleMatchNewUI.start((Activity) getContext(), 3);
                    }
                });
            } else if (callType == 5) {
                entryWidgetImg.setImageResource(R.drawable.icon_entry_widget_rule_match);
                entryWidget.setText(getResources().getString(R.string.discover_match_game));
                entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                    @Override
                    public void onSingleClick(View v) {
                        MomentPlayRecordHelper.resetPlayback();
                        MatchGameCallManager.startCallUI();
                    }
                });
            } else {
                // Shows the first remaining call member or, if there is none, the first removed
                // member. With both lists empty or null, no avatar or name is set, but a tap still
                // restores the call screen.
                boolean isUserNotExitCall = false;
                List<CallState> callStateList = CallManager.getInstance().getMembers();
                if (callStateList != null && callStateList.isEmpty() == false) {
                    isUserNotExitCall = true;
                }
                if (isUserNotExitCall == false) {
                    callStateList = CallManager.getInstance().getRemovedMembers();
                    if (callStateList != null && callStateList.isEmpty() == false) {
                        isUserNotExitCall = true;
                    }
                }
                if (isUserNotExitCall) {
                    CallState callState = callStateList.get(0);
                    int userId = callState.getUserId();
                    // 设置头像
                    AvatarOrnamentHelper.loadAvatar(userId, entryWidgetImg, avatarOptions);
                    // 设置用户名
                    String name = UserCardManager.getUserName(userId);
                    entryWidget.setText(name);
                }
                entryWidgetLay.setOnClickListener(new OnSingleClickListener(1000) {
                    @Override
                    public void onSingleClick(View v) {
                        MomentPlayRecordHelper.resetPlayback();
                        CallManager.getInstance().restoreActivity();
                    }
                });
            }
        }
    }

    /**
     * 退出聊天室
     */
    private void onEntryWidgetClose() {
        // Owners always get a confirm dialog, and recording states 2 and 3 switch it to the
        // during-recording message and button text. Non-owners confirm only when the current
        // track's music id has a cached name; otherwise the widget hides and the exit request is
        // sent at once.
        int state;
        boolean isRecording;
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // Ownership is judged by comparing the room's owner id with the master id; a null room
        // goes to the non-owner path.
        if (roomInfo != null && roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            state = RoomRecordManager.getInstance().getState();
            isRecording = state == 2 || state == 3;
            int msgTips = R.string.chat_room_owner_exit_tips;
            int btnText = R.string.common_ok;
            if (isRecording) {
                msgTips = R.string.chat_room_owner_exit_tips_during_recording;
                btnText = R.string.chat_room_owner_exit_duration_recording;
            }
            AlertDialogEx.Builder owner_builder = new AlertDialogEx.Builder(this);
            owner_builder.setTitle(R.string.common_prompt);
            owner_builder.setMessage(msgTips);
            owner_builder.setPositiveButton(btnText, (dialog, which) -> {
                ChatRoomRequest.exitChatRoom();
                entryWidget.setVisibility(View.GONE);
            });
            owner_builder.setNegativeButton(R.string.common_cancel, null);
            owner_builder.create().show();
        } else {
            if (MusicCache.getName(PlaylistManager.getCurrentMusic().getMusicId()) != null) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_music_play_clear);
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    entryWidget.setVisibility(View.GONE);
                    ChatRoomRequest.exitChatRoom();
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.create().show();
            } else {
                entryWidget.setVisibility(View.GONE);
                ChatRoomRequest.exitChatRoom();
            }
        }
    }

    /**
     * Dismisses the dialogs, stops the room tab's rotation, clears the praise cache and the GIF
     * player, and drops the tab manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (urgentDialog != null) {
            urgentDialog.dismiss();
            urgentDialog = null;
        }
        if (roomTab != null) {
            roomTab.stopRotate();
        }

        PraiseListCache.clearAll();
        GifPlayer.getInstance().reset();
        if (invitationDialog != null) {
            invitationDialog.dismiss();
        }
        // With tabManager null, a later selectTab switches nothing and only refreshes badges.
        tabManager = null;
    }

    /**
     * Fragments shown as tabs can implement this to react when their tab is clicked while it is
     * already current; selectTab calls it.
     */
    public interface TabReselectListener {
        void onTabReselected();
    }



    /**
     * Assigned only in initBottomTabs, to the tab whose model equals the configured default mode;
     * it stays null when that mode is hidden or absent, and then no network hint is shown.
     */
    private BottomTab selectedTab;
    /**
     * Null before initBottomTabs runs and after onDestroy.
     */
    private FragmentTabManager tabManager;

    /**
     * The tab model, 1 to 5, shared by all instances and read through getCurrentTab. Change it
     * only through setCurrentTab so the client type and the cache purge follow.
     */
    private static int currentTab;
    /**
     * Null when model 3 is not among the built tabs.
     */
    private BottomTabRoom roomTab;
    private EntryWidgetView entryWidget;
    private View entryWidgetContainer;
    private LinearLayout tabContainer;

    /**
     * 切换到某个Tab
     *
     * @param isReselect
     * @param tab
     */
    private void selectTab(boolean isReselect, int tab) {
        // Activates the matching tab and deactivates the rest; a model that is not present falls
        // back to the first tab.
        BottomTab bottomTab = findTabByModel(tab);
        if (bottomTab == null) {
            bottomTab = selectFirstTab();
        }
        // Nothing is switched while the bar is empty or the manager is null. Otherwise an
        // analytics event is queued on every call, reselection included. A forced reselect or a
        // different tab then switches the fragment and stores the model.
        if (bottomTab != null && tabManager != null) {
            // 底部点击事件处理
            applyTabTransition(bottomTab.getTabModel());

            // 控制底部Tab两次点击，刷新当前Fragment
            if (isReselect || bottomTab.getTabModel() != currentTab) {
                bottomTab.animateIcon();
                // 切换Fragment
                tabManager.setCurrent(getTabTag(bottomTab.getTabModel()));
                setCurrentTab(bottomTab.getTabModel());
            } else { // 第二次点击当前底部Tab，刷新当前Fragment
                // Reached only when a tab is clicked while current: on tab 4, a click on tab 4
                // passes isReselect false with equal models, so the current fragment's
                // onTabReselected runs if it implements the interface.
                Fragment currentFragment = tabManager.getCurrentFragment();
                if (currentFragment instanceof TabReselectListener) {
                    ((TabReselectListener) currentFragment).onTabReselected();
                }
            }
        }
        // All badges are refreshed even when no tab was found.
        BadgeManager.refreshAll();
    }

    /**
     * Maps each model to an event code: 1 to 0, 2 to 300, 3 to 200, 4 to 500, 5 to 400; other
     * models add nothing.
     */
    private void applyTabTransition(final int tabModel) {
        switch (tabModel) {
            case 1:
                AnalyticsEventQueue.addEvent(0);
                break;
            case 2:
                AnalyticsEventQueue.addEvent(300);
                break;
            case 3:
                AnalyticsEventQueue.addEvent(200);
                break;
            case 4:
                AnalyticsEventQueue.addEvent(500);
                break;
            case 5:
                AnalyticsEventQueue.addEvent(400);
                break;
            default:
                break;
        }
    }

    /**
     * 显示/隐藏底部网络异常图标
     */
    private void updateNetworkTab() {
        // 如果未登录、有网络连接，则显示提示
        boolean shouldWarning = !MasterManager.isUserOnline() && NetworkHelper.isConnected(this);
        // Only the tab stored in selectedTab gets the hint, which may not be the tab currently
        // shown.
        if (this.selectedTab != null) {
            selectedTab.setConnecting(shouldWarning);
        }
    }

    /**
     * 根据tab获取对应Fragment的标签
     */
    private String getTabTag(int which) {
        // Tags must equal the ones given to the FragmentTabs in initBottomTabs; unknown models map
        // to the HomeUI tag.
        switch (which) {
            case 1:
                return "DiscoverUI";
            case 2:
                return CircleMessageUI.class.getName();
            case 3:
                return HomeUI.class.getName();
            case 4:
                return MomentNewFragment.class.getName();
            case 5:
                return MeUI.class.getName();
            default:
                return HomeUI.class.getName();
        }
    }

    /**
     * 查找并激活指定Tab，未找到时返回null
     */
    private BottomTab findTabByModel(int which) {
        // Every child is cast to BottomTab, which BottomTabRoom also is, so the bar must hold only
        // tabs. If several children share a model, the last one is returned, though all of them
        // are activated.
        BottomTab selectedBottomTab = null;
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                BottomTab tab = (BottomTab) tabContainer.getChildAt(i);
                if (tab != null) {
                    if (tab.getTabModel() == which) {
                        selectedBottomTab = tab;
                        selectedBottomTab.setActivated(true);
                    } else {
                        tab.setActivated(false);
                    }
                }
            }
        }
        return selectedBottomTab;
    }

    /**
     * 选择第一个Tab
     */
    private BottomTab selectFirstTab() {
        // Used only as the fallback in selectTab, after findTabByModel has deactivated every child
        // on a miss; it activates the first child.
        if (tabContainer != null && tabContainer.getChildCount() > 0) {
            BottomTab tab = (BottomTab) tabContainer.getChildAt(0);
            if (tab != null) {
                tab.setActivated(true);
                return tab;
            }
        }
        return null;
    }

    private void adjustEntryWidgetMargin() {
        if (entryWidgetContainer != null) {
            // Posted, so the margin is applied on a later pass of the container's message queue,
            // after the current layout setup.
            entryWidgetContainer.post(() -> applyTopMargin());
        }
    }

    private void applyTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) entryWidgetContainer.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the top margin is the status bar offset plus 48 dp; on older versions
            // it is 48 dp.
            layoutParams.topMargin = ViewHelper.dp2px(getContext(), StatusBarUtils.statusBarOffset + 48);
        } else {
            layoutParams.topMargin = ViewHelper.dp2px(getContext(), 48.0F);
        }
        entryWidgetContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // A tab click never forces a reselect, so a click on the current tab reaches
        // TabReselectListener.
        selectTab(false, ((BottomTab) view).getTabModel());
    }

    private void onTabChanged(Fragment tabFragment, int currentPosition) {
        // Ignores the fragment and the position; each change only re-checks urgent messages.
        checkUrgentMessage();
    }

    /**
     * 刷新徽章
     */
    private void refreshTabBadges() {
        // Does nothing before the bar is built.
        if (tabContainer == null) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            BottomTab bottomTab = (BottomTab) tabContainer.getChildAt(i);
            if (bottomTab == null) {
                continue;
            }
            // Model 2 shows a count when there are circle messages, a zero count when there are
            // none but interaction notices are on, and no badge otherwise. Models 1, 4 and 5
            // toggle a plain badge from their red-dot flags, and model 3 is never touched.
            switch (bottomTab.getTabModel()) {
                case 2: {
                    int circleMessage = RedDotSettings.getCircleMessage();
                    if (circleMessage == 0) {
                        if (RedDotSettings.isInteractionNotify()) {
                            bottomTab.setCountOrDots(0);
                        } else {
                            bottomTab.setBadgeVisibility(View.GONE);
                        }
                    } else {
                        bottomTab.setCountOrDots(circleMessage);
                    }
                    break;
                }
                case 1: {
                    bottomTab.setBadgeVisibility(RedDotSettings.isDiscover() ? View.VISIBLE : View.GONE);
                    break;
                }
                case 4: {
                    bottomTab.setBadgeVisibility(RedDotSettings.isMoment() ? View.VISIBLE : View.GONE);
                    break;
                }
                case 5: {
                    bottomTab.setBadgeVisibility(RedDotSettings.isMe() ? View.VISIBLE : View.GONE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Stores the new tab and reports its mapped position as the client type. When leaving tab 4,
     * it purges decoded bitmaps 100 ms later. Example: going from 4 to 2 sets client type 3 and
     * runs the purge; going from 2 to 4, or from 4 to 4, runs no purge.
     */
    public static void setCurrentTab(int currentTab) {
        int lastTab = FrameworkUI.currentTab;
        FrameworkUI.currentTab = currentTab;
        AppBootstrap.setClientType(mapTabToPosition(currentTab));
        if (lastTab == 4 && lastTab != currentTab) {
            Dispatcher.delayRunOnUiThread(() -> clearImageCache(), 100);
        }
    }

    private static void clearImageCache() {
        // Clears only the image library's bitmap cache.
        FrescoHelper.clearBitmapCache();
    }

    /**
     * Ignores the view and only broadcasts an empty message.
     */
    public void removeHighLight(View view) {
        MessageProxy.sendEmptyMessage(40000045);
    }




    private ImageOptions avatarOptions;

    /**
     * The ids registered in onInitView; those without a case in handleMessage, such as 40080005,
     * fall to its default branch.
     */
    private int[] mMsgIds = {40020001, 40080005, 40000003, 40080002, 40000024, 40070020, 40000039, 40030032, 40120058,
            40140044, 40140049, 40030016, 40010012, 40120324, 40120337, 40120341, 40110016, 40120345, 40120003,
            40120004, 40120264, 40123002, 40000049};


    private CommonCustomDialog invitationDialog;

    /**
     * Queues the bind-phone pop only when sending is enabled and the master has no bound phone.
     * Sending is disabled first, so a repeated message does not queue the pop again.
     */
    public void checkBindPhone() {
        if (LoginManager.isSendingEnabled() && TextUtils.isEmpty(MasterManager.getMaster().getBindPhone())) {
            LoginManager.setSendingEnabled(false);
            TaskPopManager.enqueuePop(new BindPhonePop());
        }
    }

    /**
     * 判断是否需要首次显示邀请码
     */
    private void showInvitationIfNeeded() {
        // The flag in the invitationSp preferences is reset to false right after the dialog is
        // shown, so the dialog appears once each time the flag is set.
        SharedPreferences sharedPreferences = AppUtils.getContext()
                .getSharedPreferences("invitationSp", Context.MODE_PRIVATE);
        boolean show = sharedPreferences.getBoolean("showInvitationDialog", false);
        if (show) {
            showInvitationDialog(getContext());

            //关闭提醒
            sharedPreferences.edit().putBoolean("showInvitationDialog", false).apply();
        }
    }

    /**
     * Inflates the invitation layout, styles part of its text, wires the two buttons, and shows it
     * in a dialog kept in invitationDialog.
     */
    private void showInvitationDialog(Context context) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.dialog_invitation_login, null, false);

        TextView invitation = (TextView) view.findViewById(R.id.dialog_invitation_login_txt);
        String text = invitation.getText().toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        int txtColor = context.getResources().getColor(R.color.moment_likeed_text_color);
        // Colours and enlarges characters 13 to 16 of the layout's text (end index 17 is
        // exclusive). The text must have at least 17 characters, or setSpan throws
        // IndexOutOfBoundsException. The size is 20 dp converted to pixels.
        ssb.setSpan(new ForegroundColorSpan(txtColor), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int txtSize = ViewHelper.dp2px(context, 20.0F);
        ssb.setSpan(new AbsoluteSizeSpan(txtSize), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        invitation.setText(ssb);

        View sureTxt = view.findViewById(R.id.dialog_invitation_login_sure);
        View sureGo = view.findViewById(R.id.dialog_invitation_login_go);
        sureTxt.setOnClickListener(this::onInvitationSureClick);
        sureGo.setOnClickListener(this::onInvitationGoClick);

        // Back and outside touches cannot dismiss it, so only the two buttons close it; the field
        // lets onDestroy dismiss it too.
        invitationDialog = new CommonCustomDialog(getContext());
        invitationDialog.setCanceledOnTouchOutside(false);
        invitationDialog.setCancelable(false);
        invitationDialog.setContentView(view);
        invitationDialog.show();
    }

    private void onInvitationSureClick(View view) {
        invitationDialog.dismiss();
    }

    private void onInvitationGoClick(View view) {
        invitationDialog.dismiss();
        if (roomTab != null) {
            // Simulates a tap on the room tab, which goes through onClick and selectTab with model
            // 3; does nothing when that tab was not built.
            roomTab.performClick();
        }
    }

    /**
     * Converts a tab model into the position passed as the client type: 3 becomes 0, 4 becomes 1,
     * 1 becomes 2, 2 becomes 3, 5 becomes 4, and anything else -2.
     */
    private static int mapTabToPosition(int tab) {
        int position;
        switch (tab) {
            case 1:
                position = 2;
                break;
            case 2:
                position = 3;
                break;
            case 3:
                position = 0;
                break;
            case 4:
                position = 1;
                break;
            case 5:
                position = 4;
                break;
            default:
                // 未知值："-2"
                position = -2;
                break;
        }
        return position;
    }
}
