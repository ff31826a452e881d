/*
 * Starts the worker process and acts as its gateway to the native client. initApp runs once on a
 * single background thread and follows a fixed order. It opens the native client (initJni), loads
 * per-user databases and the master record, resolves the server domain, starts AlarmScheduler, and
 * loads config tables before applying quotas. request is the path for every Java call into the
 * native client: it logs the call (masked or skipped in release), defers a fixed set of methods
 * while the domain is not connected, and answers a few methods locally. Everything else goes to
 * ppcpInterface.Request. Native callbacks return through onCallback to serviceListener.onRecvData,
 * and the locally answered methods reply by the same route. The static block must have filled the
 * method-name fields before request or onCallback runs.
 */
package booter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import api.cpp.client.ClientRequests;
import api.cpp.response.booter.RemoteServiceProxyPpcpListener;
import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.EmojiWebApi;

import booter.config.NetworkTypeUtils;

import call.callcontrol.CallListener;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.manager.UserCardManager2;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.PpcpRequestProxy;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.obdefen.manger.CallbackInterface;
import com.obdefen.manger.PpcpInterface;
import com.obdefen.manger.PpcpListener;
import com.yw.canvas.YWCanvasManager;

import common.ApiUrls;
import common.ServerEntry;
import common.audio.mode.AudioModeConfig;
import common.country.RuleListFactory;
import common.config.SecurityQuotaParser;
import common.debug.bubblemgr.DebugLogger;
import common.prefs.AppSettings;
import common.prefs.SystemSettings;
import common.stats.StatsHelper;
import common.config2.ServerConfig;
import common.config.table.ConfigTableManager;
import common.util.NotificationHelper;
import common.util.StoragePaths;
import common.util.UserCardDelegateImpl;
import common.util.VersionManager;

import database.DbConfig;
import database.FunctionDb;
import database.interaction.CallLogTable;
import database.interaction.FriendApplyTable;
import database.interaction.InteractionNotifyTable;

import home.rank.RankConfig;

import login.flow.LoginManager;

import message.manager.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBootstrap {
    private static String logTag;
    /**
     * Set at the end of initApp (or at once in the tools process) and cleared by exitApp.
     * AlarmScheduler ignores alarms while it is false.
     */
    private static boolean workerStarted;
    /**
     * Becomes true only after openClient succeeds; a thrown exception leaves it false, so initJni
     * can run again.
     */
    private static boolean jniReady;
    /**
     * Result of the last setGkDomain call. While false, request defers the methods in
     * queuedMethods.
     */
    private static boolean gkConnected;
    /**
     * Time gkDomain was last applied; AlarmScheduler re-resolves when this is over 180 s old.
     */
    private static long lastDomainTime;
    /**
     * Last IP handed to setGkDomain. It is empty or null until the first successful lookup.
     */
    private static String gkDomain;
    private static int clientType;
    private static PpcpInterface ppcpInterface;
    private static CallbackInterface callbackInterface;
    private static RemoteServiceProxyPpcpListener serviceListener;
    private static RankConfig homeAccount;
    /**
     * Defaults to true in the static block and is later replaced by the account's isThreadEnabled
     * value.
     */
    public static boolean autoLoginEnabled;
    // Requests that are deferred until the GK address has been resolved
    private static String[] queuedMethods;
    // Requests whose parameters are masked in release logs
    private static Set<String> localOnlyMethods;
    /**
     * The method names below are assigned in the static block and matched exactly in request and
     * onCallback.
     */
    private static String queryInitDataMethod;
    private static String isUserOnlineMethod;
    private static String setQuotasMethod;
    private static String onQueryInitDataMethod;
    private static String logoutMethod;
    private static String onLogoutMethod;
    private static StateListener stateListener;

    /**
     * Lazily creates a default, so callers never see null, even while reloadHomeAccount has
     * cleared the field.
     */
    public static RankConfig getHomeAccount() {
        if (homeAccount == null) {
            homeAccount = RankConfig.createDefault();
        }
        return homeAccount;
    }

    public static void reloadHomeAccount() {
        homeAccount = null;
        CommonWebApi.getTabbarModules(result -> applyAccountResult(result));
    }

    /**
     * On failure it falls back to the stored tabbar module info. If that is empty too, homeAccount
     * stays null and autoLoginEnabled keeps its previous value.
     */
    private static void applyAccountResult(ApiResult2 result) {
        RankConfig account;
        if (result.isSuccess()) {
            homeAccount = (RankConfig) result.getData();
        } else {
            String moduleInfo = AppSettings.getTabbarModuleInfo();
            if (!TextUtils.isEmpty(moduleInfo)) {
                homeAccount = new RankConfig(moduleInfo);
            }
        }
        account = homeAccount;
        if (account != null) {
            autoLoginEnabled = account.isThreadEnabled();
        }
    }

    /**
     * Runs initApp on the single-thread dispatcher; initApp is also synchronized, and
     * workerStarted makes repeat calls return early.
     */
    public static void initAsync() {
        Dispatcher.runOnSingleThread(() -> initApp());
    }

    /**
     * A process that is neither tools nor worker does nothing here, and workerStarted stays false.
     */
    private static synchronized void initApp() {
        if (workerStarted) {
            return;
        }
        if (AppUtils.isOnToolsProcess()) {
            setWorkerStarted(true);
            return;
        }
        if (AppUtils.isOnWorkerProcess()) {
            // The native client is opened before the first ClientRequests calls below.
            initJni();
            Log.e("start_init", "App Initialization -- 4");
            RemoteServiceProxyPpcpListener.initResponses();
            Log.e("start_init", "App Initialization -- 0");
            // Server mode 3 selects config 1; every other mode selects 2.
            int gkCfg = ApiUrls.getMode() == 3 ? 1 : 2;
            ClientRequests.fetchGkCfg(gkCfg);
            int webCfg = ApiUrls.getMode() == 3 ? 1 : 2;
            ClientRequests.fetchWebCfg(webCfg);
            StatsHelper.onEventStart(AppUtils.getContext(), "sys_start_service", "Service\u542f\u52a8");
            Log.e("start_init", "App Initialization -- 1");
            NetworkTypeUtils.refreshNetworkStatus();

            Log.e("start_init", "App Initialization -- 2");
            MasterManager.setUserOnline(false);
            Log.e("start_init", "App Initialization -- 3");
            // Loads the per-user databases and the master record that ensureMasterReady checks
            // next.
            initDatabase();
            Log.e("start_init", "App Initialization -- 5");
            ensureMasterReady();
            Log.e("start_init", "App Initialization -- 7");
            autoLogin();
            Log.e("start_init", "App Initialization -- 8");
            NotificationHelper.cancelAllTypedNotifications();
            Log.e("start_init", "App Initialization -- 9");
            VersionManager.setMinVersionCode(VersionManager.parseVersion(PackageHelper.getVersionName(AppUtils.getContext())));
            Log.e("start_init", "App Initialization -- 10");
            // The audio adapter must exist before startAlarm, which reads the alarm interval and
            // type from its config.
            AudioModeConfig.createAdapter(-1);
            Log.e("start_init", "App Initialization -- 11");
            AlarmScheduler.startAlarm(-1);
            Log.e("start_init", "App Initialization -- 12");
            MessageUtils.initSeqId();
            Log.e("start_init", "App Initialization -- 13");
            // Loads the config tables that applyDataConfig reads later in this sequence.
            initPpcp();
            Log.e("start_init", "App Initialization -- 14");
            scheduleQuotaInit();
            Log.e("start_init", "App Initialization -- 15");
            stateListener.initStartup();
            Log.e("start_init", "App Initialization -- 16");
            applyDataConfig();
            Log.e("start_init", "App Initialization -- 17");
            // Set only after every step above, so alarms received during init are dropped.
            setWorkerStarted(true);
            Log.e("start_init", "App Initialization -- 18");
            StatsHelper.onEventEnd(AppUtils.getContext(), "sys_start_service", "Service\u542f\u52a8");
            AppSettings.incrementMarketGradeAppStart();
            AppSettings.setMarketGradeHasShown(false);
            MessageProxy.sendEmptyMessage(40000002);
            Dispatcher.runOnNewThread(() -> runLazyTasks());

            EmojiWebApi.loadExpressionKeywords();
        }
    }

    /**
     * Runs on its own thread; any exception is only logged, so a failed upgrade check does not
     * affect startup.
     */
    private static void runLazyTasks() {
        try {
            stateListener.onAppReady();
            checkTimeSync();
        } catch (Exception e) {
            AppLogger.d("LazyTask failed.");
        }
    }

    private static void initDatabase() {
        DatabaseManager.init(new DbConfig(AppUtils.getContext()));
        if (!hasNoUserId()) {
            initDatabases(AppSettings.getLastLoginId());
        }
    }

    /**
     * A userId of 0 or below does nothing. Otherwise it registers a common database with three
     * interaction tables plus a function database, then loads the master record.
     */
    static void initDatabases(int userId) {
        if (userId > 0) {
            List<Database> databases = new ArrayList<Database>();
            List<DataTable> tables = new ArrayList<DataTable>();
            tables.add(new CallLogTable());
            tables.add(new InteractionNotifyTable());
            tables.add(new FriendApplyTable());
            databases.add(new DbCommon(AppUtils.getContext(), userId, tables));
            databases.add(new FunctionDb(AppUtils.getContext(), userId));
            DatabaseManager.init(databases);
            MasterManager.loadMaster();
        }
    }

    private static boolean hasNoUserId() {
        return AppSettings.getLastLoginId() <= 0;
    }

    /**
     * Registers requestWithParams as the proxy delegate, so calls made through PpcpRequestProxy go
     * through request and its logging and routing.
     */
    private static void initPpcp() {
        ServerConfig.initProvider();
        ConfigTableManager.init(RuleListFactory.createRuleList());
        SecurityQuotaParser quotaTable = ConfigTableManager.getTable(SecurityQuotaParser.class);
        PpcpResponseMapper.initQuotas(quotaTable.getQuotas());
        PpcpRequestProxy.setDelegate(AppBootstrap::requestWithParams);
        UserCardManager2.setDelegate(new UserCardDelegateImpl());
    }

    /**
     * Only with a stored login id above 0; the listener hears that id on a common thread, and
     * exceptions there are printed and dropped.
     */
    private static void scheduleQuotaInit() {
        if (!hasNoUserId()) {
            Dispatcher.runOnCommonThread(() -> notifyUserReady());
        }
    }

    private static void notifyUserReady() {
        try {
            stateListener.onStateChanged(AppSettings.getLastLoginId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The native client calls back through callbackInterface into onCallback. Call-manager
     * requests are routed through request, like all other calls. The native library path gets a
     * trailing slash before being passed to both openClient and the canvas manager.
     */
    public static synchronized void initJni() {
        if (jniReady) {
            return;
        }
        serviceListener = new RemoteServiceProxyPpcpListener();
        try {
            PpcpListener listener = (code, method, data) -> onCallback(code, method, data);
            ppcpInterface = new PpcpInterface();
            callbackInterface = new CallbackInterface();

            CallMgrInterfaceConvert.getInstance().setCallDelegate(new PpcpInterface() {
                @Override
                public String Request(String method, String data) {
                    return request(method, data);
                }
            }, new CallListener());

            callbackInterface.setCallBackListener(listener);
            Context context = AppUtils.getContext();
            String nativePath = context.getApplicationInfo().nativeLibraryDir + "/";
            AppLogger.fatal("nativePath is " + nativePath);
            ppcpInterface.openClient(callbackInterface, nativePath, -1, context, StoragePaths.getCacheSubPath("dump"));
            YWCanvasManager.getInstance().initManager(nativePath, -1, StoragePaths.getCacheSubPath("dump"));
            AppLogger.d("initJniLocal success.");
            // Set last, so a failure in openClient or initManager leaves the client marked not
            // ready.
            jniReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("initJniLocal failed.");
        }
    }

    /**
     * A native onLogout callback is dropped and reported as not handled; the local onLogout from
     * sendLogout calls dispatchRecvData directly and skips this filter.
     */
    private static boolean onCallback(int code, String method, String data) {
        if (onLogoutMethod.equals(method)) {
            return false;
        }
        return dispatchRecvData(code, method, data);
    }

    /**
     * The current version is stored before comparing. A first run (stored 0) or an unchanged
     * version triggers nothing, while a stored 5 and a current 7 call onUpgrade(5, 7).
     */
    private static void checkTimeSync() {
        int currentVersion = VersionManager.getMinVersionCode();
        int lastVersion = AppSettings.getClientVersion();
        AppSettings.setClientVersion(currentVersion);
        if ((lastVersion > 0) && (lastVersion < currentVersion)) {
            stateListener.onUpgrade(lastVersion, currentVersion);
        }
    }

    /**
     * Returns false until initJni has created serviceListener.
     */
    private static boolean dispatchRecvData(int code, String method, String data) {
        return serviceListener != null && serviceListener.onRecvData(code, method, data);
    }

    /**
     * A master with a PES IP, a port and a non-empty auth key is enough. Otherwise the domain is
     * resolved, preferring the cached GK IP.
     */
    private static void ensureMasterReady() {
        Master master = MasterManager.getMaster();
        if (master != null && master.getPesIP() > 0
                && master.getPesPort() > 0
                && !TextUtils.isEmpty(master.getAuthKey())) {
            return;
        }
        refreshDomain(true);
    }

    public static void autoLogin() {
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            AppLogger.e("network is connected, ready auto login. (maybe guest or user)");
            LoginManager.autoLogin();
        } else {
            AppLogger.e("network is not connected");
        }
    }

    private static void setWorkerStarted(boolean started) {
        workerStarted = started;
    }

    public static boolean isWorkerStarted() {
        return workerStarted;
    }

    public static boolean isJniReady() {
        return jniReady;
    }

    public static boolean isJniInitialized() {
        return jniReady;
    }

    private static void applyDataConfig() {
        SecurityQuotaParser quotaTable = ConfigTableManager.getTable(SecurityQuotaParser.class);
        if (quotaTable != null) {
            ClientRequests.setQuotas(quotaTable.getQuotas());
        }
    }

    public static long getLastDomainTime() {
        return lastDomainTime;
    }

    /**
     * With useCached, the stored IP is used when present; otherwise a fresh lookup runs, and a
     * non-empty result is stored. The IP is applied only if it is non-empty and there is no domain
     * yet, it differs from gkDomain, or the last connect failed. For example, an IP equal to a
     * connected gkDomain is skipped. A successful connect then refetches the web config with 0.
     */
    public static void refreshDomain(boolean useCached) {
        String ip = SystemSettings.getLastGkIp();
        if (!useCached || TextUtils.isEmpty(ip)) {
            ip = ApiUrls.getHostConfig().lookup();
            AppLogger.e("GKDomain", "nslookup " + ApiUrls.entryAddress + " result: " + ip);
            if (!TextUtils.isEmpty(ip)) {
                SystemSettings.setLastGkIp(ip);
            }
        }
        if ((TextUtils.isEmpty(gkDomain) && !TextUtils.isEmpty(ip))
                || (!TextUtils.isEmpty(gkDomain) && !TextUtils.isEmpty(ip) && !gkDomain.equals(ip))
                || (!gkConnected && !TextUtils.isEmpty(ip))) {
            gkDomain = ip;
            lastDomainTime = System.currentTimeMillis();
            gkConnected = ClientRequests.setGkDomain(ip, 35002);
            if (gkConnected) {
                ClientRequests.fetchWebCfg(0);
            }
            AppLogger.e("GKDomain", "master = " + MasterManager.getMaster());
        }
    }

    /**
     * Captures the current domain and re-applies it on a common thread only if no other domain
     * replaced it in the meantime. gkConnected is not updated.
     */
    public static void reloadDomain() {
        if (!TextUtils.isEmpty(gkDomain)) {
            String domain = gkDomain;
            Dispatcher.runOnCommonThread(() -> pingDomain(domain));
        }
    }

    private static void pingDomain(String domain) {
        if (domain.equals(gkDomain)) {
            ClientRequests.setGkDomain(domain, 35002);
        }
    }

    /**
     * Null params send an empty string; a map that fails to convert to JSON also sends an empty
     * string.
     */
    public static String requestWithParams(String method, Map<String, ?> params) {
        String jsonParams = "";
        if (params != null) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                jsonParams = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return request(method, jsonParams);
    }

    /**
     * In release builds, methods in localOnlyMethods are either logged with their content field
     * masked or, like keepAlive or checkPwd, not logged at all; with debug on, that set is empty
     * and every call is logged in full. Routing then runs in this order: deferred methods, local
     * answers, logout, and finally the native client. It returns "" when that client is missing or
     * throws.
     */
    public static String request(String method, String data) {
        if (!localOnlyMethods.contains(method)) {
            AppLogger.fatal("name=" + method + ", para=" + data);
        } else if (method.equalsIgnoreCase("sendNotification")) {
            AppLogger.fatal("name=" + method + ", para="
                    + DebugLogger.maskSecret(data, "((\"_content\":\").*?(\"{1}))"));
        } else if (method.equalsIgnoreCase("sendMsg")) {
            AppLogger.fatal("name=" + method + ", para="
                    + DebugLogger.maskSecret(data, "((\"_smsContent\":\").*?(\"{1}))"));
        } else if (method.equalsIgnoreCase("sendGroupSms") || method.equalsIgnoreCase("sendDaoDaoSMS")) {
            AppLogger.fatal("name=" + method + ", para="
                    + DebugLogger.maskSecret(data, "((\"_smsContent\":\"\\{).*?((\\}\"){1}))"));
        }

        // The caller gets "false" at once; the real request runs later after refreshDomain(false),
        // and its native result is discarded.
        if (!gkConnected) {
            for (String queuedMethod : queuedMethods) {
                if (queuedMethod.equals(method)) {
                    Dispatcher.runOnSingleThread(() -> requestAsync(method, data));
                    return "false";
                }
            }
        }

        // Answered locally: the immediate return is the method name itself, and the data arrives
        // later as an onQueryInitData callback.
        if (queryInitDataMethod.equals(method)) {
            Dispatcher.runOnSingleThread(() -> sendInitData());
            return queryInitDataMethod;
        }

        if (isUserOnlineMethod.equals(method)) {
            return MasterManager.isUserOnline() ? "true" : "false";
        }

        // Expects data such as {"quotas":["q1","q2"]}; each string is parsed by Quota.fromStr.
        // Malformed JSON returns "false", and nothing is replaced.
        if (setQuotasMethod.equals(method)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("quotas");
                List<Quota> quotas = new ArrayList<Quota>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    quotas.add(Quota.fromStr(jsonArray.getString(i)));
                }
                PpcpResponseMapper.initQuotas(quotas);
                return "true";
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
        }

        // Forwards logout to the native client and also queues a local onLogout callback on the
        // single thread.
        if (logoutMethod.equals(method)) {
            Dispatcher.runOnSingleThread(() -> sendLogout());
            try {
                return ppcpInterface.Request(method, data);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        if (ppcpInterface != null) {
            try {
                return ppcpInterface.Request(method, data);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    private static void requestAsync(String method, String data) {
        refreshDomain(false);
        try {
            ppcpInterface.Request(method, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONException stops filling at the failing key, and the partial object is still sent.
     */
    private static void sendInitData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_configAlarmType", AlarmScheduler.getAlarmType());
            jsonObject.put("_alarmType", AlarmScheduler.getAlarmTypeFromConfig());
            jsonObject.put("_alarmInterval", AlarmScheduler.getAlarmInterval());
            jsonObject.put("_heartbeatInterval", AlarmScheduler.getLastAlarmTime());
            jsonObject.put("_alarmTypeTest", AlarmScheduler.isAlarmEnabled());
            jsonObject.put("_recordSourceType", AudioModeConfig.getAudioAdapter().getAudioConfig().getRecordSourceType());
            jsonObject.put("_streamType", AudioModeConfig.getAudioAdapter().getAudioConfig().getStreamType());
            jsonObject.put("_binderstate", isJniInitialized());
            jsonObject.put("_processid", android.os.Process.myPid());
            jsonObject.put("_ip", MasterManager.getMaster().getPesIP());
            jsonObject.put("_port", MasterManager.getMaster().getPesPort());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = jsonObject.toString();
        AppLogger.d(logTag, String.format("func:%s json:%s", onQueryInitDataMethod, result));
        dispatchRecvData(0, onQueryInitDataMethod, result);
    }

    private static void sendLogout() {
        AppLogger.d(logTag, String.format("func:%s", onLogoutMethod));
        dispatchRecvData(0, onLogoutMethod, "");
    }

    /**
     * Only the worker process acts. It clears notifications, broadcasts the destroy action and
     * clears Fresco's memory caches. It marks the worker stopped, then kills its own process from
     * a Timer thread 1500 ms later.
     */
    public static void exitApp() {
        AppLogger.d(logTag, "exiting app...");
        if (AppUtils.isOnWorkerProcess()) {
            NotificationHelper.cancelAllTypedNotifications();
            LocalBroadcastManager.getInstance(AppUtils.getContext())
                    .sendBroadcast(new Intent("ACTION_ON_DESTORY_SERVICE"));
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
            setWorkerStarted(false);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppLogger.d(logTag, "===== KILL WORKER PROCESS, PID:" + android.os.Process.myPid() + " =====");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1500);
        }
    }

    public static StateListener getStateListener() {
        return stateListener;
    }

    public static void setClientType(int type) {
        clientType = type;
        ClientRequests.setStayModule(clientType);
    }

    /**
     * An empty domain means the current gkDomain. Entries that match it become the entry address.
     * The first entry that differs becomes the host, gkDomain is cleared so refreshDomain must
     * apply a new IP, and the loop stops. With entries [A, B] and domain A, A is set as the entry,
     * then B becomes the host and is resolved.
     */
    public static void switchDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            domain = gkDomain;
        }
        for (ServerEntry entry : ApiUrls.getEntries()) {
            if (!entry.getAddress().equals(domain)) {
                ApiUrls.getHostConfig().setAddress(entry.getAddress());
                gkDomain = "";
                refreshDomain(false);
                break;
            } else {
                ApiUrls.setEntryAddress(entry);
            }
        }
    }

    /**
     * Re-resolves only when the reported domain differs from gkDomain; domain must not be null.
     */
    public static void onDomainChanged(String domain) {
        if (!domain.equals(gkDomain)) {
            refreshDomain(false);
        }
    }
    static {
        logTag = "d";
        // Account and setup calls that request defers until the GK domain is connected.
        queuedMethods = new String[]{"queryAccountEx", "regAccount", "activeAccount", "queryPesAddr", "checkPwd",
                "requestVerifyCode", "checkVerifyCode", "forgetPasswd", "getLatestVersionBeforeReg",
                "sendStartApp", "bindPhone", "confirmBindPhone", "queryUserIDByAccount", "checkAccountID",
                "getPayKey", "addActiveStatisticalInfo"};
        localOnlyMethods = new HashSet<>();
        // Filled only when debug is off, so debug builds log every call in full.
        if (!DebugConfig.isEnabled()) {
            localOnlyMethods.add("keepAlive");
            localOnlyMethods.add("sendMsg");
            localOnlyMethods.add("sendNotification");
            localOnlyMethods.add("sendGroupSms");
            localOnlyMethods.add("sendDaoDaoSMS");
            localOnlyMethods.add("checkPwd");
            localOnlyMethods.add("regAccount");
            localOnlyMethods.add("getPayKey");
            localOnlyMethods.add("activeAccount");
            localOnlyMethods.add("setPasswd");
            localOnlyMethods.add("forgetPasswd");
        }
        queryInitDataMethod = "queryInitData";
        isUserOnlineMethod = "isUserOnline";
        setQuotasMethod = "setQuotas";
        onQueryInitDataMethod = "onQueryInitData";
        logoutMethod = "logout";
        onLogoutMethod = "onLogout";
        autoLoginEnabled = true;
        stateListener = new AppStartupHandler();
    }

    /**
     * initApp and its helpers call initStartup, onStateChanged (with the last login id),
     * onAppReady and onUpgrade.
     */
    public interface StateListener {
        void initStartup();
        void onUpgrade(int oldVersion, int newVersion);
        void onStateChanged(int i);
        void onAppReady();
        void onMasterLogin(int loginId);
        void onMasterLogout(int loginId);
        /** After a login: opens the user's databases and runs the login hooks. */
        void initDatabases(int userId);
    }
}
