package chatroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import booter.AppBootstrap;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.audio.mode.AudioModeConfig;
import common.thread.AvatarThreadPool;
import common.thread.GiftSingleThreadPool;
import common.thread.LocalSingleThreadPool;
import common.thread.MessageAttachThreadPool;
import common.thread.MomentThreadPool;
import common.thread.UserCardThreadPool;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import database.DbConfig;
import database.FunctionDb;

import login.RecordingServerLink;

import java.util.Arrays;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/**
 * What the room jobs need of the device (Fresco for the image views, a running task with a top
 * activity) and of the worker that BaseApplication sets up only in an official package, set up
 * through the app's own code as BaseApplication and AppBootstrap do: the dispatcher's pools, the
 * transaction manager, the user's databases and the audio settings; and the server link stand-in,
 * put where AppBootstrap keeps its client (initJni would open it), keeping the requests that reach
 * it.
 */
public class RoomTestWorker {
    public static final int USER_ID = 7300;

    public static void prepare(Class<? extends Activity> topActivity) {
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        // The running task that AppUtils reads before each toast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), topActivity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Dispatcher.init(Looper.getMainLooper().getThread());
        Dispatcher.registerThreadPool(new LocalSingleThreadPool());
        Dispatcher.registerThreadPool(new GiftSingleThreadPool());
        Dispatcher.registerThreadPool(new MessageAttachThreadPool());
        Dispatcher.registerThreadPool(new MomentThreadPool());
        Dispatcher.registerThreadPool(new AvatarThreadPool());
        Dispatcher.registerThreadPool(new UserCardThreadPool());

        TransactionManager.Config config = new TransactionManager.Config();
        config.UserLocalThread = false;
        config.DefaultRepeatedCheckMs = 5000L;
        config.DefaultTimeoutMs = 15000L;
        config.SessionPoolCapacity = 1000;
        TransactionManager.init(config);

        DatabaseManager.init(new DbConfig(RuntimeEnvironment.getApplication()));
        DatabaseManager.init(Arrays.<Database>asList(
                new DbCommon(RuntimeEnvironment.getApplication(), USER_ID, null),
                new FunctionDb(RuntimeEnvironment.getApplication(), USER_ID)));
        AudioModeConfig.createAdapter(-1);
    }

    /** Signs the test's user out again and takes the server link away, for the tests after. */
    public static void finish() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }
}
