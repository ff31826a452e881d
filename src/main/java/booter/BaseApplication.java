/*
 * Boots each app process: onCreate picks a setup path for the running process, and the other
 * callbacks react to memory pressure and crashes. Startup first sets up utilities and logging.
 * Only a package that passes isOfficialPackage and runs outside an emulator goes further; any
 * other process kills itself. That path registers the dispatcher pools and DNS cache timings, then
 * branches: the worker process gets channel info, stats, crash reporting, Fresco, async bootstrap,
 * the Weibo SDK, a scheduled transaction loop, the core service and audio sessions, while the
 * tools process gets channel info, a threaded transaction loop and Fresco.
 */
package booter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import api.request.CommonWebApi;
import api.request.ReportApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.debug.TimeLineLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.graphics.fresco.BitmapMemoryCacheParamsSupplier;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import common.access.AppEnvironment;
import common.access.ChannelInfo;
import common.ApiUrls;
import common.audio.interrupt.AudioSessionManager;
import common.debug.CompatNoop;
import common.devtools.DevTools;
import common.gallery.cache.GalleryCacheHelper;
import common.model.ProfileRecord;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.thread.AvatarThreadPool;
import common.thread.GiftSingleThreadPool;
import common.thread.LocalSingleThreadPool;
import common.thread.MessageAttachThreadPool;
import common.thread.MomentThreadPool;
import common.thread.UserCardThreadPool;
import common.util.StoragePaths;
import common.widget.AutoScrollTextView;

import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.PushHelper;
import com.torvedor.pushlib.PushKeys;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.BrandDetector;

import message.cache.MessageCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply only the leak watcher through createRefWatcher; everything else is shared
 * setup driven from onCreate and the platform callbacks.
 */
public abstract class BaseApplication extends android.support.multidex.MultiDexApplication {
    /**
     * Set at the start of onCreate and read back by getRefWatcher through the application context;
     * it holds null until then.
     */
    private RefWatcher refWatcher;

    /**
     * Captured once in onCreate and written into every crash report's launch time, so a report
     * carries both launch and crash times.
     */
    private GregorianCalendar launchTime;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first so getRefWatcher can hand it out to any component started during the rest
        // of setup.
        refWatcher = createRefWatcher();

        launchTime = new GregorianCalendar();

        // Comes before every AppUtils process check below, which all depend on AppUtils knowing
        // this application.
        AppUtils.init(this, 3);
        AppUtils.setServerEnv(ApiUrls.getMode());

        // Logging is configured before the first log line so the start marker reaches whichever
        // printers get enabled.
        initDebugLogging();

        AppLogger.fatal("========== App.onCreate() start ===========");

        CompatNoop.noOp();

        // Both conditions must hold; otherwise the else branch kills this process and none of the
        // initialisation below runs.
        if (AppEnvironment.isOfficialPackage(this) && !AppEnvironment.isEmulatorEnvironment()) {
            // The dispatcher and its pools are registered before either branch, since
            // initTransactionManager and the crash upload both run work through Dispatcher.
            initDispatcher();
            initDnsCache();

            if (AppUtils.isOnWorkerProcess()) {
                ChannelInfo.init(this);
                if (DebugConfig.isEnabled()) {
                    DevTools.install(this);
                }

                registerActivityLifecycleCallbacks(new ActivityBooter());
                StatsHelper.init(this);

                // Reads ChannelInfo.getChannelId for the channel tag, so it must stay after
                // ChannelInfo.init above.
                initCrashReport(this);
                initFresco(this);

                AppBootstrap.initAsync();
                AppBootstrap.reloadHomeAccount();

                WbSdk.install(this, new AuthInfo(this, "", "http://app.example/weibo",
                        "email,direct_messages_read,direct_messages_write," +
                                "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                                "follow_app_official_microblog," + "invitation_write"));

                // false selects the one-second scheduled loop rather than a dedicated thread.
                initTransactionManager(false);
                CoreService.start(this);

                AudioSessionManager.getInstance().init(this);
            } else if (AppUtils.isOnToolsProcess()) {
                // The tools process gets a lighter setup with no crash reporting, stats or service
                // start, and its transaction loop runs on its own thread.
                ChannelInfo.init(this);
                initTransactionManager(true);
                initFresco(this);
            }

            // Push is set up in every official process, including ones that are neither worker nor
            // tools.
            initPush();
        } else {
            // kill self on non-official environment
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Runs before onCreate; on API 23 and below, when a vendor ROM version property is non-empty,
     * it reaches the runtime's finalizer watchdog daemon by reflection. Every reflective step is
     * wrapped in Throwable catches that only log, so a runtime lacking these members leaves
     * startup going.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // OPPO 系统上停掉 FinalizerWatchdogDaemon
        if(Build.VERSION.SDK_INT <= 23 && !TextUtils.isEmpty(BrandDetector.getSystemProperty("ro.build.version.opporom"))) {
            try {
                // The daemon is a singleton kept in a static INSTANCE field, which is why
                // field.get takes null as the target.
                Class daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Field field = daemonClass.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object daemonInstance = field.get(null);

                try {
                    // The thread field lives on the daemon's superclass; if it is missing or
                    // cannot be written, the catch falls back to that superclass's stop method.
                    Field thread = daemonClass.getSuperclass().getDeclaredField("thread");
                    thread.setAccessible(true);
                    thread.set(daemonInstance, null);
                }catch (Throwable throwable){
                    Log.e(AutoScrollTextView.TAG,"stopWatchDog, set null occur error:"+throwable);
                    throwable.printStackTrace();

                    // 置空失败时改为调用 stop()
                    try {
                        Method stop = daemonClass.getSuperclass().getDeclaredMethod("stop");
                        stop.setAccessible(true);
                        stop.invoke(daemonInstance);
                    }catch (Throwable stopThrowable){
                        Log.e(AutoScrollTextView.TAG,"stopWatchDog, stop occur error:"+stopThrowable);
                        stopThrowable.printStackTrace();
                    }
                }

            }catch (Throwable throwable){
                // Reached when the daemon class or its INSTANCE field cannot be found, so neither
                // clearing nor stopping is tried.
                Log.e(AutoScrollTextView.TAG,"stopWatchDog, get object occur error:"+throwable);
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Initialises JPush, stores one key pair per vendor channel, then registers a callback; of its
     * six methods only registration and notification clicks do any work.
     */
    private void initPush(){
        PushHelper.initJPush(this,false);
        PushKeys.setThirdVendorKeys("","");
        PushKeys.setFourthVendorKeys("","");
        PushKeys.setFirstVendorKeys("","");
        PushKeys.setSecondVendorKeys("","");
        PushKeys.setFifthVendorKeys("","");
        PushKeys.setSixthVendorKeys("","");
        PushKeys.setSeventhVendorKeys("","");
        PushKeys.setEighthVendorKeys("","");
        PushHelper.register(this, false,
                new PushCallback() {
                    @Override
                    public void onRegistered(Context context, String s) {
                        // Keeps the latest registration id in PushHelper's static regId,
                        // overwriting any earlier one.
                        PushHelper.regId = s;
                    }

                    @Override
                    public void onUnregistered(Context context) {

                    }

                    @Override
                    public void onMessageReceived(Context context, PushMessage pushMessage) {

                    }

                    @Override
                    public void onNotificationClicked(
                            Context context, PushMessage pushMessage) {
                        // A click is logged to the server with the notification type, its extra
                        // payload and the platform name mapped from the message's platform value.
                        CommonWebApi.logPushNotification(pushMessage.getNotifyType(), pushMessage.getExtra(),
                                BrandDetector.getPlatformName(pushMessage.getPlatform()));
                    }

                    @Override
                    public void onAliasSet(Context context, String s) {

                    }

                    @Override
                    public void onPassThroughMessage(Context context, PushMessage pushMessage) {

                    }
                });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppLogger.e("memory", "========== App.onTrimMemory(), level: " + level + " ==========");
        AppLogger.e("memory", "======= ProcessName: " + AppUtils.getCurrentProcessName() + " ========", false);

        // Only these four levels free caches; the RUNNING levels fall through to System.gc alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
                || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
                || level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Each process clears the caches it set up: the worker holds Fresco memory caches and
            // the message cache, the tools process the gallery cache.
            if (AppUtils.isOnWorkerProcess()) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
                MessageCache.trimMemory();
            }

            if (AppUtils.isOnToolsProcess()) {
                GalleryCacheHelper.release();
            }
        }
        // Runs at every level, even when nothing above was cleared.
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.e("memory", "========== App.onLowMemory() ==========");

        // Unlike onTrimMemory, there is no level filter and no System.gc; both processes just drop
        // the bitmap cache.
        if (AppUtils.isOnWorkerProcess() || AppUtils.isOnToolsProcess()) {
            FrescoHelper.clearBitmapCache();
        }
    }

    private void initDebugLogging() {
        DebugConfig.init(false);
        TimeLineLogger.init(false);

        if (DebugConfig.isEnabled()) {
            AppLogger.enableConsolePrinter(-1);
        }

        // The worker process also writes verbose-and-up logs to a memory-mapped file, whose
        // directory depends on whether debug is enabled.
        if (AppUtils.isOnWorkerProcess()) {
            DebugConfig.isEnabled();
            AppLogger.enableMMapPrinter(
                    Log.VERBOSE,
                    StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                    524288L
            );
        }
    }

    /**
     * Binds the dispatcher to the calling thread, which in onCreate is the main thread, then
     * registers six pool types; runOnNewThread, runOnScheduledThread and runOnHttpThread used in
     * this class all go through it.
     */
    private void initDispatcher() {
        Dispatcher.init(Thread.currentThread());

        Dispatcher.registerThreadPool(new LocalSingleThreadPool());
        Dispatcher.registerThreadPool(new GiftSingleThreadPool());
        Dispatcher.registerThreadPool(new MessageAttachThreadPool());
        Dispatcher.registerThreadPool(new MomentThreadPool());
        Dispatcher.registerThreadPool(new AvatarThreadPool());
        Dispatcher.registerThreadPool(new UserCardThreadPool());
    }

    /**
     * @param newThread run the transaction loop on its own thread instead of a scheduled one.
     */
    private void initTransactionManager(boolean newThread) {
        // The config is set and passed to init before the loop starts, so the loop runs with these
        // timings and pool size from its first pass.
        TransactionManager.Config config = new TransactionManager.Config();
        config.UserLocalThread = false;
        config.DefaultRepeatedCheckMs = 5000L;
        config.DefaultTimeoutMs = 15000L;
        config.SessionPoolCapacity = 1000;
        TransactionManager.init(config);

        // Captured once and passed unchanged to every doLoop tick, so each tick measures from the
        // same start.
        final long startTime = System.currentTimeMillis();

        if (newThread) {
            // Here TransactionManager itself is the Runnable on a fresh thread, so its run method
            // drives the loop instead of scheduled doLoop calls.
            Dispatcher.runOnNewThread(new TransactionManager());
        } else {
            // No initial delay, then one tick per second on the scheduled thread.
            Dispatcher.runOnScheduledThread(new Runnable() {
                @Override
                public void run() {
                    TransactionManager.doLoop(startTime);
                }
            }, 0L, 1L, TimeUnit.SECONDS);
        }
    }

    /**
     * Sets up Fresco with downsampling, progressive JPEG decoding, memory cache sizes from
     * ActivityManager and a 536870912-byte (512 MiB) disk cache under the app cache directory.
     */
    @SuppressLint("DefaultLocale")
    private void initFresco(Context context) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving decoded bitmap memory
        // at the cost of alpha.
        builder.setBitmapsConfig(Bitmap.Config.RGB_565);
        builder.setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)));
        builder.setMainDiskCacheConfig(com.facebook.cache.disk.DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(StoragePaths.getCacheDirFile()).setMaxCacheSize(536870912L).build());
        com.facebook.common.memory.NoOpMemoryTrimmableRegistry memoryTrimRegistry = com.facebook.common.memory.NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimRegistry.registerMemoryTrimmable(trimType -> onFrescoMemoryTrim(trimType));
        builder.setProgressiveJpegConfig(new com.facebook.imagepipeline.decoder.ProgressiveJpegConfig() {
            @Override
            public com.facebook.imagepipeline.image.QualityInfo getQualityInfo(int scanNumber) {
                // A scan counts as good quality from scan 5 onward; the final-quality flag is
                // never set here.
                return ImmutableQualityInfo.of(scanNumber, scanNumber >= 5, false);
            }

            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                // Decodes every second scan: after scan 1 comes 3, then 5, which is the first one
                // marked good quality.
                return scanNumber + 2;
            }
        });
        builder.setMemoryTrimmableRegistry(memoryTrimRegistry);
        builder.setDownsampleEnabled(true);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(context, builder.build());
    }

    /**
     * Clears the bitmap cache when the suggested ratio equals that of one of three trim types:
     * near the heap limit, or low system memory in background or foreground. Matching is by ratio
     * value, so any other trim type sharing one of those ratios clears too.
     */
    private static void onFrescoMemoryTrim(com.facebook.common.memory.MemoryTrimType trimType) {
        double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

        AppLogger.e("Fresco", String.format("Fresco onCreate suggestedTrimRatio : %.2f", suggestedTrimRatio));

        if (com.facebook.common.memory.MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio ||
                com.facebook.common.memory.MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio ||
                com.facebook.common.memory.MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
            FrescoHelper.clearBitmapCache();
        }
    }

    /**
     * Builds a Bugly strategy tagged with the channel id and a crash callback, sets the app
     * version, then starts crash reporting with it.
     */
    private void initCrashReport(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(String.valueOf(ChannelInfo.getChannelId()));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // Synchronized so concurrent crashes read and update the last-crash time one at a
            // time.
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                long currentTime = System.currentTimeMillis();
                // With a last crash at 100000 ms, a crash at 120000 ms (20 s later) sends nothing,
                // while one at 131000 ms (31 s later) sends a report.
                long lastCrashTime = AppSettings.getLastCrashTime();
                //30秒限制发送一次
                if (currentTime - lastCrashTime > 30 * 1000) {
                    // The time is stored before the report is built, so a second crash during the
                    // upload is already throttled.
                    AppSettings.setLastCrashTime(currentTime);
                    ProfileRecord profileRecord = new ProfileRecord();
                    profileRecord.setUserId(CrashReport.getUserId());
                    // Account and server address come from the user data that setCrashUserInfo
                    // stored.
                    profileRecord.setUserAccount(CrashReport.getUserData(context, "userAccount"));
                    profileRecord.setServerIp(CrashReport.getUserData(context, "serverIp"));
                    profileRecord.setReportId(UUID.randomUUID().toString());
                    profileRecord.setVersionName(PackageHelper.getVersionName(context));
                    profileRecord.setOsVersion(Build.VERSION.RELEASE);
                    profileRecord.setProduct(Build.PRODUCT);
                    profileRecord.setCrashTime(DateUtil.getTimeString(new GregorianCalendar()));
                    profileRecord.setCrashInfo(errorType + "\n" + errorMessage + "\n" + errorStack);
                    profileRecord.setModel(Build.MODEL);
                    profileRecord.setAppFilePath(AppUtils.getApplicationFilePath());
                    profileRecord.setPackageName(context.getPackageName());
                    profileRecord.setTotalMemory(Long.toString(StorageUtil.getTotalInternalMemorySize()));
                    profileRecord.setAvailableMemory(Long.toString(StorageUtil.getAvailableInternalMemorySize()));
                    profileRecord.setLaunchTime(DateUtil.getTimeString(launchTime));
                    profileRecord.setFeatures("Could not retrieve features data");
                    // Send report to server
                    Dispatcher.runOnHttpThread(() -> {
                        // The upload goes to the dispatcher's HTTP thread, so this callback does
                        // not wait on the network call.
                        sendCrashReport(profileRecord);
                    });
                }

                // Toast needs a Looper on its thread, so a new thread prepares one and loops to
                // show the crash message.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(context, R.string.app_crash, Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }
                }.start();
                AppLogger.e("app has crashed, " + errorMessage);
                // The crash line is logged before the mmap printer shuts down, so it still goes
                // through that printer.
                AppLogger.shutdownMMapPrinter();
                try {
                    //等待 Toast 显示后再结束本app
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    AppLogger.d("Interrupted while waiting for Toast to end.");
                }
                // Returns the library's default result only after the 2-second wait, giving the
                // toast time to show.
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }

            // The crash flag is set before uploading, so it stays set even when the upload fails;
            // failure is only logged.
            private void sendCrashReport(ProfileRecord profileRecord) {
                AppSettings.setAppCrashWasHappened(true);
                if (!ReportApi.uploadErrorReport(profileRecord)) {
                    AppLogger.e("crash report send failed.");
                }

            }
        });
        int versionCode = PackageHelper.getVersionCode(context);
        String versionName = PackageHelper.getVersionName(context);
        strategy.setAppVersion(String.format(Locale.getDefault(), "", versionName, versionCode));
        CrashReport.initCrashReport(this, "", false, strategy);
    }

    /**
     * Only the worker process tags reports with user id, account, server address and process name;
     * onCrashHandleStart reads the account and server address back by the same keys.
     */
    public static void setCrashUserInfo() {
        if (AppUtils.isOnWorkerProcess()) {
            CrashReport.setUserId(String.valueOf(MasterManager.getMasterId()));
            CrashReport.putUserData(AppUtils.getContext(), "userAccount", UserSettings.getPhoneNumber());
            CrashReport.putUserData(AppUtils.getContext(), "serverIp", ApiUrls.entryAddress);
            CrashReport.putUserData(AppUtils.getContext(), "process", ":worker");
        }
    }

    /**
     * Caches both successful and failed DNS lookups for 10 seconds, so address changes are picked
     * up quickly.
     */
    private void initDnsCache() {
        Security.setProperty("networkaddress.cache.ttl", String.valueOf(10));
        Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(10));
    }

    /**
     * Returns the disabled watcher for a null context; any other context's application is cast to
     * BaseApplication, which throws ClassCastException if it is not one.
     */
    public static RefWatcher getRefWatcher(Context context) {
        if (context == null) {
            return RefWatcher.DISABLED;
        }
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * Called once at the start of onCreate; its result is what getRefWatcher hands out.
     */
    protected abstract RefWatcher createRefWatcher();
}
