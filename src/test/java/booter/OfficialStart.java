/*
 * Replays the application's post-check startup inside a test process. run grants the permissions,
 * executes the block at most once and then blocks until AppBootstrap reports the worker started.
 * The block follows onCreate's branches for the worker and tools processes, calling public setup
 * directly and private init methods through call. The static started flag, read under the class
 * lock, keeps a second test in the same JVM from initialising again while still letting it wait
 * for the worker.
 */
package booter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.DebugConfig;

import com.facebook.soloader.SoLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import common.access.ChannelInfo;
import common.audio.interrupt.AudioSessionManager;
import common.devtools.DevTools;
import common.stats.StatsHelper;

import java.lang.reflect.Method;

import login.TestDevice;

import org.robolectric.RuntimeEnvironment;

/**
 * The start behind the official-package check: the block that BaseApplication.onCreate runs once
 * AppEnvironment.isOfficialPackage passes, in onCreate's order, through the app's own methods
 * (its private init methods by reflection). The check itself stays in force; tests that need the
 * started worker are named *WorkerTest and run in a JVM of their own (pom.xml), since the worker's
 * state is process-wide.
 */
public class OfficialStart {
    private static boolean started;

    /**
     * Runs the block once in the process (with the storage and phone permissions the user grants
     * at the start), then waits for the worker.
     */
    public static synchronized void run() throws InterruptedException {
        // Granted before the once-only check, so the application seen by each call has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        if (!started) {
            // The flag is set before runBlock runs, so a block that throws is not retried by a
            // later test.
            started = true;
            runBlock();
        }
        // Returns only once the worker reports started, whether this call ran the block or a
        // previous one did.
        TestDevice.waitFor(AppBootstrap::isWorkerStarted);
    }

    private static void runBlock() {
        // The cast fails unless the manifest's application extends BaseApplication.
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The test host has no native library folder for Fresco's loader (TestDevice does the same).
        SoLoader.setInTestMode();
        call(app, "initDispatcher");
        call(app, "initDnsCache");
        // Only the worker process gets the full setup, and the tools process gets channel info,
        // transactions and images. Any other process only reaches initPush.
        if (AppUtils.isOnWorkerProcess()) {
            ChannelInfo.init(app);
            if (DebugConfig.isEnabled()) {
                DevTools.install(app);
            }
            app.registerActivityLifecycleCallbacks(new ActivityBooter());
            StatsHelper.init(app);
            call(app, "initCrashReport", app);
            call(app, "initFresco", app);
            AppBootstrap.initAsync();
            AppBootstrap.reloadHomeAccount();
            WbSdk.install(app, new AuthInfo(app, "", "http://app.example/weibo",
                    "email,direct_messages_read,direct_messages_write," +
                            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                            "follow_app_official_microblog," + "invitation_write"));
            // The worker process passes false here, while the tools branch passes true.
            call(app, "initTransactionManager", false);
            CoreService.start(app);
            AudioSessionManager.getInstance().init(app);
        } else if (AppUtils.isOnToolsProcess()) {
            ChannelInfo.init(app);
            call(app, "initTransactionManager", true);
            call(app, "initFresco", app);
        }
        call(app, "initPush");
    }

    private static void call(BaseApplication app, String name, Object... args) {
        try {
            // Each argument's parameter type is inferred: a Boolean maps to the primitive boolean
            // and anything else to Context. For example, call(app, "initTransactionManager",
            // false) looks up initTransactionManager(boolean), so only methods taking those
            // parameter types can be reached.
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i] instanceof Boolean ? boolean.class : Context.class;
            }
            // getDeclaredMethod finds BaseApplication's own methods, private ones included, but
            // not inherited ones.
            Method method = BaseApplication.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(app, args);
        } catch (ReflectiveOperationException e) {
            // An init method that was renamed or has a changed signature fails the test at once
            // instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
