/*
 * Runs the app's business setup at each lifecycle stage reported through
 * AppBootstrap.StateListener, and tears it down on logout. initStartup loads local caches and
 * starts the server-config fetch. onAppReady preloads resources and sends one-time device
 * statistics. onMasterLogin, reached directly or through initDatabases once the per-user databases
 * exist, reloads per-account caches and issues the server pulls, and onMasterLogout undoes this
 * through clearMasterData. Static helpers keep two pieces of shared state: a per-user, per-action
 * timestamp map that throttles action statistics, and a single overlay view for floating video
 * that showFloatVideo creates and removeFloatVideo or a failed add drops.
 */
package booter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import api.cpp.client.ClientRequests;
import api.cpp.request.GroupRequest;
import api.cpp.request.MessageRequest;
import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;

import booter.config.ConnectionManager;
import booter.config.NetworkTypeUtils;

import call.callcontrol.CallLogHelper;
import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import zalvira.hall.ZalviRaManager;

import chatroom.common.service.RoomForegroundService;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo2;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.text.HanziToPinyinEx;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.IpUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.UnidUtils;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.withu.manager.WithuManager;

import common.access.ChannelInfo;
import common.access.ProviderRegistry;
import common.config.table.ConfigTableManager;
import common.config2.ConfigKey;
import common.config2.ServerConfig;
import common.country.CountryRulesManager;
import common.country.RegionManager;
import common.debug.bubblemgr.DebugLogger;
import common.location.LocationHelper;
import common.model.PurchaseRecord;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.util.CacheCleaner;
import common.util.NotificationHelper;
import common.util.SplashManager;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.dialog.YWAlertDialog;
import common.widget.emoji.download.EmojiTypeManager;

import couple.relation.CoupleListManager;
import couple.relation.CoupleState;

import valbevo.controller.ValbeVoManager;

import friend.manager.FriendManager;
import friend.manager.FriendManager2;
import friend.manager.FriendRecordHelper;

import gift.manager.GiftCache;
import gift.manager.GiftManager;

import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;

import login.flow.LoginManager;

import message.list.SessionManager;
import message.manager.MessageInitializer;
import message.manager.MessageManager;

import moment.data.MomentManager;
import moment.data.MomentMusicManager;
import moment.data.MomentTypeManager;

import ornament.manager.OrnamentManager;

import pet.manager.PetResManager;

import privilege.event.PrivilegeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import setting.manager.SettingsStore;

import shop.wallet.CoinManager;
import shop.wallet.ShopGoodsManager;
import shop.wallet.UnfinishedOrderManager;

import task.manager.TaskListManager;
import task.manager.TaskManager;
import task.manager.TaskPopManager;
import task.manager.TaskRelationHelper;

import vip.manager.VipManager;

import renlalia.manager.RenlaliaManager;

import werewolf.event.WerewolfManager;

/**
 * 应用启动时的业务初始化和登出
 */
public class AppStartupHandler implements AppBootstrap.StateListener {

    /**
     * In-memory map from "userId_actionType" to the last send time in milliseconds. sendAction
     * reads it, shouldSendAction seeds it for a key it has not seen, and recordActionTime
     * overwrites it. Because it is static, it lasts for the whole process and clearMasterData does
     * not clear it.
     */
    private static Map<String, Long> lastActionTimes = new HashMap<>();
    /**
     * The one overlay container for floating video. It is null when none has been created, after
     * removal, or after a failed add to the window, and showFloatVideo only builds a new one in
     * that null state.
     */
    private static RelativeLayout floatVideoView = null;

    /**
     * 参考{@link AppBootstrap.StateListener#initStartup()}
     */
    @Override
    public void initStartup() {
        // Initialize pinyin particle library.
        HanziToPinyinEx.init(AppUtils.getContext());
        Log.e("start_init","Init Hanzi Library\n");
        // Initialize execution for mobile number regulations.
        CountryRulesManager.checkUpdate(0);
        Log.e("start_init","Load country rules\n");
        // Load regional configuration.
        RegionManager.checkUpdate(0);
        Log.e("start_init","Load regions\n");
        // The country-rules and region checks above pass token 0. The callback of this config load
        // reruns them with tokens read from the refreshed server config.
        loadRemoteConfig();
        Log.e("start_init","Load all server config asynchronously\n");
        // Per-user caches are read only when a positive master id is stored. With id 0 or less
        // they are skipped, and onMasterLogin loads the same caches later.
        if (MasterManager.getMasterId() > 0) {
            // Initialize user cards from the storage.
            UserCardManager.loadAllCards();
            Log.e("start_init","Init UserCardManager\n");
            // Initialize room basic info from the storage.
            RoomInfoManager.loadRoomInfoCache();
            Log.e("start_init","Init RoomInfoManager\n");
            // Initialize room list from the storage.
            RoomListManager.reloadRoomLists();
            Log.e("start_init","Init RoomsListManager\n");
            Log.e("start_init","Load plugin disabled\n");
        }
        // Load signed in accounts from storage.
        LoginManager.reloadSavedAccounts();
        Log.e("start_init","Load account list\n");
        ConnectionManager.updateLoginState(true);
    }

    /**
     * 参考{@link AppBootstrap.StateListener#onAppReady()}
     */
    @Override
    public void onAppReady() {
        // Load std-emoji mapping resources.
        ParseIOSEmoji.getInstance(AppUtils.getContext());
        // Same gate as initStartup: local friend, group, session and moment data load only for a
        // stored master id.
        if (MasterManager.getMasterId() > 0) {
            // Load local friend list.
            FriendManager2.init(true);
            // Initialize group information with all the data from local storage.
            GroupInfoManager.initGroupInfos();
            // Initialize group information.
            GroupManager.init();
            // Initialize renlalia manager.
            RenlaliaManager.initManagers();
            // Initialize all messages with all the data from local storage.
            SessionManager.reloadAll();
            // Initialize moment manager.
            MomentManager.init();
            MomentTypeManager.initTypes();
        }
        // Initialize service providers.
        ProviderRegistry.initProviders();
        // Send active statistics.
        if (!AppSettings.isAppStartSent() && NetworkHelper.isConnected(AppUtils.getContext())) {
            // Reached only while the start flag is unset and a network is connected. The flag is
            // set right after sending, so later launches skip this block, while a launch without a
            // network leaves the flag unset and a later launch tries again.
            int channelId = ChannelInfo.getChannelId();
            String macAddress = PhoneHelper.getMacAddress(AppUtils.getContext());
            String cidfa = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
            String imei = PhoneHelper.getIMEI(AppUtils.getContext());
            int versionCode = VersionManager.getMinVersionCode();
            String deviceModel = Build.MODEL;
            int networkType = NetworkTypeUtils.getNetworkType();
            String systemVersion = Build.VERSION.RELEASE;
            ClientRequests.addActiveStatistics(channelId, versionCode, deviceModel, imei, macAddress, cidfa, networkType, systemVersion);
            AppSettings.markAppStartSent();
        }
        // 获取推广人新版本通知
        ClientRequests.getLatestVersionBeforeReg(1);
        // Load coldboot advertisement image from server.
        SplashManager.updateSplashImageIfNeeded();
        // The preloads and cache refreshes from here on run on every launch, whether or not a
        // master id is stored.
        MomentMusicManager.initPresetMusic();
        WerewolfManager.loadMusicClips();
        ValbeVoManager.loadSoundEffects();
        SingleMatchManager.prepareMatchingSounds();
        TaskRelationHelper.refresh();
        GiftCache.refreshAll();
        // Load privilege data.
        privilege.list.PrivilegeManager.registerLists();
        CacheCleaner.clearUserCache();
        //上传崩溃日志
        uploadDumpFiles();
        PetResManager.preload();
        // 檢查Idfa
        reportDeviceInfo();
    }

    /**
     * 上报idfa
     */
    public static void reportDeviceInfo() {
        // Sends the Android ID and the IMEI together. It runs both when the app becomes ready and
        // on each login.
        CommonWebApi.uploadIdfa(UnidUtils.getAndroidID(AppUtils.getContext()), PhoneHelper.getIMEI(AppUtils.getContext()));
    }

    /**
     * Uploads crash dumps from the cache "dump" directory with one request per file. Each local
     * file is deleted only after its own upload reports success, so a failed upload stays on disk
     * for the next call from onAppReady or onMasterLogin.
     */
    private void uploadDumpFiles() {//上傳崩溃日志
        String crashPath = StoragePaths.getCacheSubPath("dump");
        File crashFile = new File(crashPath);
        File[] crashFiles = crashFile.listFiles();
        // 目录不存在或无法读取时没有可上传的文件
        if (crashFiles == null) {
            return;
        }
        List<String> pathList = new ArrayList<>();
        for (File file : crashFiles) {
            if (!file.isFile()) {
                continue;
            }
            // Keeps only paths whose last four characters are ".dmp": ".../dump/123.dmp" matches,
            // while ".../dump/123.log" is skipped.
            if (file.getPath().substring(file.getPath().length() - 4).equals(".dmp")) {
                pathList.add(file.getPath());
            }
        }
        if (pathList.size() > 0) {
            for (String path : pathList) {
                // The callback captures path, so each result deletes exactly the file it uploaded.
                // The uploads are independent and their results may arrive in any order.
                CommonWebApi.uploadAvatar(path, new CommonWebApi.UploadCallback() {
                    @Override
                    public void onUploadResult(boolean isSuccess, String fileName) {
                        if (isSuccess) {
                            AppLogger.e("成功上传dump文件 filename=" + fileName);
                            File file = new File(path);
                            // Checks again that the file exists, because it may have gone between
                            // the listing and the callback.
                            if (file.isFile() && file.exists()) {
                                file.delete();
                            }

                        }
                    }
                });
            }
        }
    }

    @Override
    public void initDatabases(int userId) {
        // The per-user databases are set up before onMasterLogin reloads its local stores. The
        // userId is handed on as onMasterLogin's loginType argument, which later reaches
        // queryPrivacy.
        AppBootstrap.initDatabases(userId);
        onMasterLogin(userId);
    }

    /**
     * 参考{@link AppBootstrap.StateListener#onMasterLogin(int)}
     */
    @Override
    public void onMasterLogin(int loginType) {
        AppLogger.e("========= onMasterLogin ========= ");
        // Initialize max message key.
        MessageRequest.setMaxRecvMsgID(UserSettings.getMaxRecvMsgId());
        // Pull messages from server.
        MessageRequest.checkMsg();
        // Update latest country rules from server.
        CountryRulesManager.checkUpdate(0);
        // Update china provinces and cities from server.
        RegionManager.checkUpdate(0);
        // Initialize users' cards from cache.
        UserCardManager.loadAllCards();
        // Initialize friend manager.
        FriendManager2.init(false);
        // Initialize room information cache.
        RoomInfoManager.loadRoomInfoCache();
        // Initialize renlalia manager.
        RenlaliaManager.initManagers();
        // Reload offline wallet data.
        CoinManager.resetLoadState();
        // Clear messages cache.
        MessageManager.clearCache();
        //初始化通话log的cache
        CallLogHelper.reloadCache();
        // Reload messages cache.
        SessionManager.reloadAll();
        // Reload wallet info.
        CoinManager.requestCurrencyInfo();
        //单例模式，get一下即可创建群管理器
        GroupManager.init();
        GroupInfoManager.initGroupInfos();
        // 初始化万友管家
        WithuManager.init();
        // 上报称号
        CoupleState.reportHonor(MasterManager.getMasterId());
        GroupRequest.getGroupList();
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        // Requests the master's own group info. On both the callback path and the timeout path,
        // the group apply cache list is fetched only when the info says the user created a group;
        // on timeout the check uses getGroupInfoOrDefault.
        GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), new Callback<GroupInfo>() {
            @Override
            public void onCallback(int tag, int status, GroupInfo data) {
                onGroupInfoLoaded(tag, status, data);
            }

            @Override
            public void onTimeout(int tag) {
                if (GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()) {
                    GroupRequest.getGroupApplyCacheList();
                }
            }

            // Helper inside the anonymous callback. Null data, as from a failed lookup, skips the
            // apply-list request.
            public void onGroupInfoLoaded(int tag, int status, GroupInfo data) {
                if (data != null && data.isCreate()) {
                    GroupRequest.getGroupApplyCacheList();
                }
            }
        }, true);
        RoomListManager.reloadRoomLists();
        CoupleListManager.initLoaders();
        //商店物品清空
        ShopGoodsManager.clearAll();
        //刷新未完成的仙豆订单
        UnfinishedOrderManager.resumeUnfinishedOrders();
        //直接初始化当前用户的房间信息
        RoomInfoManager.fetchRoomInfo(MasterManager.getMasterId(), null, true);
        //刷新主界面的信息
        MessageProxy.sendEmptyMessage(40020006);
        // Send action statistics if connected.
        sendAction(true, 0);
        // Enabled only here, after the card cache was reloaded earlier in this method.
        UserCardManager.enabled = true;
        // 初始化朋友圈
        MomentManager.init();
        MomentTypeManager.initTypes();
        FriendRecordHelper.clearPendingRequest();
        SignInManager.init();
        TaskListManager.submitTaskResults();
        TaskListManager.cancelTaskRequest();
        ZalviRaManager.requestOnlineCount(1);
        GiftCache.fetchFromServer();
        GiftManager.requestUserGifts();
        TaskRelationHelper.syncFromServer();
        OrnamentManager.clearAll();
        EmojiTypeManager.getInstance().refreshFromServer();
        PrivilegeManager.refreshPrivileges();
        EmojiTypeManager.getInstance().reloadTypes(); // 登录后刷新这里的表情包数据接口
        LoginManager.ensureOnline();
        reportUserName();
        RoomBackgroundManager.loadBackgrounds();
        // 拉取消息设置
        api.cpp.request.UserSettings.getMsgSetting();
        api.cpp.request.UserSettings.queryInteractNotifySetting();
        // The login IP is reported only when LocationHelper already holds one, converted to a long
        // by IpUtil.ipToLong. setReady(true) runs in either case.
        if (LocationHelper.getInstance().getMasterIp() != null) {
            api.cpp.request.UserSettings.setLoginIp(IpUtil.ipToLong(LocationHelper.getInstance().getMasterIp()));
        }
        LocationHelper.getInstance().setReady(true);
        api.cpp.request.UserSettings.queryPrivacy(loginType);
        FriendManager.resetIdSet();
        MoviePlaylistManager.getInstance().loadLocalMovies();
        // 上报调试信息
        DebugLogger.logDeviceInfo();
        DebugLogger.logUserSettings();
        DebugLogger.logAppSettings();
        UserSettings.setUpdateMemberShipFlag(0);
        VipManager.init();
        //上传崩溃日志
        uploadDumpFiles();
        // 檢查Idfa
        reportDeviceInfo();
        checkPendingNotice();//通知有体验券未接
        SingleMatchManager.onLoginJudge();//登入判断是否禁止匹配，还是重新加载排队中的匹配状态
        SettingsStore.init();
        // The crash flag from a previous run is cleared before dispatching, so a second login in
        // the same run does not repeat this. MessageInitializer then starts on the common thread
        // if it has not started already.
        if (AppSettings.isAppCrashWasHappened()) {
            AppSettings.setAppCrashWasHappened(false);
            Dispatcher.runOnCommonThread(() -> initMessageManagerIfNeeded());
        }
    }

    /**
     * The isInitialized guard means repeated calls initialize only once.
     */
    private static void initMessageManagerIfNeeded() {
        if (!MessageInitializer.isInitialized()) {
            MessageInitializer.initialize(AppUtils.getContext());
        }
    }

    /**
     * Asks the server for experience-voucher updates. Only a successful result with a quantity of
     * exactly 1 posts message 40000049 with the record, delayed 5000 ms on the UI thread; a
     * quantity of 0 or 2 posts nothing.
     */
    public void checkPendingNotice() {
        CommonWebApi.getExperienceUpdate(new CompletionCallback<PurchaseRecord>() {
            @Override
            public void onCompleted(ApiResult2<PurchaseRecord> result) {
                if (result.isSuccess() && result.getData().getQuantity() == 1) {
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProxy.sendMessage(40000049, result.getData());
                        }
                    }, 5000);
                }
            }
        });
    }

    private void reportUserName() {
        // Sends the master's current user name for a sensitive-word check, with 1 as the type
        // argument.
        api.cpp.request.UserSettings.checkSensitiveWord(1, UserCardManager.getMasterCard().getUserName());
    }


    /**
     * 参考{@link AppBootstrap.StateListener#onMasterLogout(int)}
     */
    @Override
    public void onMasterLogout(int cause) {
        // Every logout clears the same data, whatever the cause.
        clearMasterData();
    }

    /**
     * Public and static, so it can also be called outside the logout callback. It leaves the voice
     * room and clears in-memory state: the Fresco memory caches, notifications, friends, groups,
     * rooms, tasks and moments. It does not touch lastActionTimes or the floating video view.
     */
    public static void clearMasterData() {//清空些账号信息
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();

        NotificationHelper.cancelAllTypedNotifications();
        //退出语音服务器
        ZalviRaManager.leaveRoom();
        RoomListManager.clearTabs();
        // 清除好友列表
        FriendManager2.clearCache();
        FriendManager2.getFriendIdSet().clear();
        // 清除群组信息
        GroupInfoManager.clearGroupInfos();
        GroupManager.reset();
        // 清除其他信息
        RoomInfoManager.clearRoomInfoCache();
        TaskListManager.resetTaskState();
        // 清除朋友圈数据
        MomentManager.reset();
        MomentTypeManager.clearAll();
        TaskManager.getInstance().reset();
        TaskPopManager.clearPops();
        FriendManager2.setPending(false);
    }

    /**
     * 参考{@link AppBootstrap.StateListener#onUpgrade(int, int)}
     */
    @Override
    public void onUpgrade(int oldVersion, int currentVersion) {
        // Each gate compares the previous version code. An upgrade from 38000 sets both guide
        // flags and, being above 20000, leaves RoomListManager alone; an upgrade from 15000 passes
        // all three gates.
        AppLogger.d("onUpgrade, oldVersion:" + oldVersion + ", newVersion:" + currentVersion, false);
        // 对各版本升级打补丁
        if (oldVersion < 39000) {
            UserSettings.setRoomListFirstGuide(true);
        }
        if (oldVersion < 45000) {
            UserSettings.setAllowShowChatMoreGuide(true);
        }
        // The market-grade counters are reset on every upgrade, whatever the old version, and the
        // app-start count is then incremented once for this launch.
        AppSettings.setMarketGradeAppStart(0);
        AppSettings.setMarketGradeRejectTimes(0);
        AppSettings.setMarketGradeState(0);
        AppSettings.incrementMarketGradeAppStart();
        if (oldVersion < 20000) {
            RoomListManager.setEnabled(true);
        }
    }

    /**
     * 请求服务器端配置
     */
    public static void loadRemoteConfig() {
        // The callback broadcasts 40000009 whether or not the config was refreshed. Only a
        // refreshed config reloads the config tables, country rules and regions, each with its
        // token read from the new config, or 0 when the key is absent.
        ServerConfig.loadConfig(true, refreshed -> {
            if (refreshed) {
                ConfigTableManager.loadTables(ConfigKey.getInt(ConfigKey.CONFIG_TABLES_XML_TOKEN, 0));
                CountryRulesManager.checkUpdate(ConfigKey.getInt(ConfigKey.COUNTRYRULES_XML_TOKEN, 0));
                RegionManager.checkUpdate(ConfigKey.getInt(ConfigKey.REGIONS_XML_TOKEN, 0));
            }
            MessageProxy.sendEmptyMessage(40000009);
        });
    }

    /**
     * 发送登陆和退出统计。
     */
    public static void sendAction(boolean isForce, int actionType) {
        AppLogger.i("sendAction called isForce = " + isForce + ", actionType = " + actionType);
        String key = MasterManager.getMaster().getUserId() + "_" + actionType;
        // A missing entry counts as time 0, so the first forced call for a key passes the one-hour
        // check, because now minus 0 exceeds 3,600,000 ms.
        long lastActionTime = lastActionTimes.get(key) != null ? lastActionTimes.get(key) : 0;
        long now = System.currentTimeMillis();
        //如果时间超过了一个小时，重新发统计
        if ((isForce && now - lastActionTime > 1 * 60 * 60 * 1000) || (NetworkHelper.isConnected(AppUtils.getContext()) && shouldSendAction(actionType))) {
            // Reached when the call is forced and over an hour has passed, or when the device is
            // connected and shouldSendAction agrees. The || short-circuits, so a forced send skips
            // shouldSendAction and does not seed the map. Neither path stores the send time;
            // recordActionTime does that.
            Master master = MasterManager.getMaster();
            String cidfa = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
            String macAddress = PhoneHelper.getMacAddress(AppUtils.getContext());
            // Action type 1 also sets LoginManager's send-action state before the request goes
            // out.
            if (actionType == 1) {
                LoginManager.setSendActionState(1);
            }
            ClientRequests.sendAction(master.getUserId(), actionType, macAddress, cidfa);
        }
    }

    /**
     * Decides whether an unforced send may go out. For an unseen key it stores now but keeps the
     * local value 0, so the first call either fails isSameDay against epoch 0 or falls through to
     * now minus 0 exceeding an hour, and returns true either way. With a stored time from earlier
     * the same day, it returns true only after more than 3,600,000 ms; with one from another day,
     * it returns true at once.
     */
    private static boolean shouldSendAction(int actionType) {
        String key = MasterManager.getMaster().getUserId() + "_" + actionType;
        long lastActionTime = lastActionTimes.get(key) != null ? lastActionTimes.get(key) : 0;
        if (lastActionTime == 0) {
            lastActionTimes.put(key, System.currentTimeMillis());
        }
        if (!DateUtil.isSameDay(lastActionTime, System.currentTimeMillis())) {
            return true;
        }
        return System.currentTimeMillis() - lastActionTime > 1 * 60 * 60 * 1000;
    }

    /**
     * Replaces any earlier time for this user and action with the current time. It also persists
     * that time in AppSettings under the user id alone, so the persisted value does not tell
     * action types apart.
     */
    public static void recordActionTime(int actionType) {
        String key = MasterManager.getMaster().getUserId() + "_" + actionType;
        lastActionTimes.remove(key);
        long now = System.currentTimeMillis();
        lastActionTimes.put(key, now);
        AppSettings.setStringByKey(String.valueOf(MasterManager.getMaster().getUserId()), String.valueOf(now));
    }

    /**
     * Returns null when no overlay exists, when it was removed, or when the last add failed.
     */
    public static RelativeLayout getFloatVideoView() {
        return floatVideoView;
    }

    /**
     * 显示浮在屏幕上的视频渲染视图，
     */
    public static void showFloatVideo(Context context) {
        // Does nothing while an overlay view exists. The window is 1x1 px unless the float-video
        // debug option is on, which makes it 220 dp square. It never takes focus, keeps the screen
        // on and sits at the top-left.
        if (floatVideoView == null) {
            WindowManager windowManager;
            // A null context falls back to the application context from AppUtils.
            Context appContext = context == null ? AppUtils.getContext() : context;
            int windowSize = 1;
            if (DebugConfig.isEnableFloatVideo()) {
                windowSize = ViewHelper.dp2px(appContext, 220);
            }
            if (floatVideoView == null) {
                floatVideoView = new RelativeLayout(appContext);
            }

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            layoutParams.width = windowSize;
            layoutParams.height = windowSize;
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while
            // older releases use TYPE_SYSTEM_ALERT. Either needs the overlay permission that
            // addFloatVideoViewSafety asks for after a BadTokenException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // removeFloatVideo acts only on a view that is attached to a window. The add below is
            // skipped when the view already has a window token.
            removeFloatVideo(appContext);
            if (floatVideoView.getWindowToken() == null) {
                addFloatVideoViewSafety(appContext, windowManager, layoutParams);
            }
        }
    }

    /**
     * 安全的将渲染视图添加到Window的容器上
     */
    private static void addFloatVideoViewSafety(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        // Any failure to add clears floatVideoView, so the next showFloatVideo builds a fresh
        // view. A BadTokenException on Android M or later without overlay permission shows a
        // dialog that an outside tap cannot dismiss, and its positive button opens the system
        // overlay settings.
        try {
            windowManager.addView(floatVideoView, layoutParams);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLogger.e("alu-video", e.toString());
            floatVideoView = null;
        } catch (WindowManager.BadTokenException e) {
            AppLogger.e("alu-video", e.toString());
            floatVideoView = null;
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                if (!Settings.canDrawOverlays(context)) {
                    YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
                    builder.setOutsideCancelable(false);
                    builder.setTitle(R.string.request_window_overlay_permission_tips);
                    builder.setPositiveButton(R.string.open_overlay_permission, (v, isChecked) -> openOverlayPermissionSettings(context, v, isChecked));
                    builder.setNegativeButton(R.string.common_cancel, null);
                    builder.build(true).showSafely(AppUtils.getCurrentActivity(), "ACTION_MANAGE_OVERLAY_PERMISSION");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e("alu-video", e.toString());
            floatVideoView = null;
        }
    }

    private static void openOverlayPermissionSettings(Context context, View v, boolean isChecked) {
        // Opens the overlay-permission screen for this package. FLAG_ACTIVITY_NEW_TASK is set
        // because the context may not be an Activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForegroundServiceIfNeeded() {
        // The service starts when any of the match, call, game or voice checks returns true. A
        // failed start, whether a SecurityException or the IllegalStateException the system throws
        // when a service may not start from the background, is only printed.
        boolean isInSingleMatch = ChatRoomManager.isSingleMatchBlocked() || CallManager.isCallActive() || SingleMatchManager.isMatching() || MatchGameManager.isSupported() || WerewolfManager.isJoining() || ValbeVoManager.isReady();//处于匹配，通话
        if (isInSingleMatch) {//匹配未成功，匹配成功，通话，通话中断都让service保持在后台
            try {
                AppUtils.getContext().startService(new Intent(AppUtils.getContext(), RoomForegroundService.class));
            } catch (SecurityException | IllegalStateException e) {
                e.printStackTrace();
            }
            // 如果app还是在前台运行，那就没必要显示通知啦
            if (!ActivityHelper.isAppRunOnForeground(AppUtils.getContext())) {
                // A notification for the current room appears only while the app is in the
                // background and the room info is non-null and valid.
                RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                if (roomInfo != null && roomInfo.isValid()) {
                    NotificationHelper.showChatRoomNotification(roomInfo, true);
                }
            }
        }
    }

    public static void stopForegroundService() {
        // Stops the service and cancels every notification, not only the room notification.
        AppUtils.getContext().stopService(new Intent(AppUtils.getContext(), RoomForegroundService.class));
        NotificationHelper.cancelAllNotifications();
    }

    public static void removeFloatVideo(Context context) {
        // Needs an attached view and a non-null context. removeViewImmediate detaches the view
        // synchronously, and the reference is cleared whether removal succeeds or throws.
        if (floatVideoView != null && floatVideoView.isAttachedToWindow() && context != null) {
            try {
                WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(floatVideoView);
                floatVideoView = null;
            } catch (Exception e) {
                e.printStackTrace();
                floatVideoView = null;
            }
        }
    }

    /**
     * Empty, so state changes have no effect here.
     */
    @Override
    public void onStateChanged(int state) {

    }

}
