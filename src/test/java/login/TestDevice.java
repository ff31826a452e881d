/*
 * Sets up in the test process the app-wide pieces the screens use. prepare brings up Fresco, the
 * dispatcher's pools and the configuration database once per process. It re-initializes the
 * transaction manager on every call and sets the activity manager's task list. signIn sets the
 * master's user id and opens that user's databases. waitFor lets background results land by idling
 * the main looper, and serve and answer give tests a loopback HTTP server that returns fixed
 * bodies.
 */
package login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.sun.net.httpserver.HttpServer;

import common.thread.AvatarThreadPool;
import common.thread.GiftSingleThreadPool;
import common.thread.LocalSingleThreadPool;
import common.thread.MessageAttachThreadPool;
import common.thread.MomentThreadPool;
import common.thread.UserCardThreadPool;

import database.DbConfig;
import database.FunctionDb;
import database.interaction.CallLogTable;
import database.interaction.FriendApplyTable;
import database.interaction.InteractionNotifyTable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the app's screens need of the device that BaseApplication would otherwise set up or the
 * device gives: the dispatcher's thread pools, Fresco for the image views, the app's configuration
 * database, the transaction manager for data loads, and a running task with a top activity
 * (AppUtils reads it before each toast).
 */
public class TestDevice {
    public static void prepare(Class<? extends Activity> topActivity) {
        // Fresco stays initialized across tests, so a second initialize is skipped; SoLoader is
        // put in test mode before the first one.
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        // The UserCardThreadPool entry, registered last, stands for the whole set; Dispatcher.init
        // runs before any pool is registered.
        if (Dispatcher.getThreadPool(UserCardThreadPool.class) == null) {
            Dispatcher.init(Looper.getMainLooper().getThread());
            Dispatcher.registerThreadPool(new LocalSingleThreadPool());
            Dispatcher.registerThreadPool(new GiftSingleThreadPool());
            Dispatcher.registerThreadPool(new MessageAttachThreadPool());
            Dispatcher.registerThreadPool(new MomentThreadPool());
            Dispatcher.registerThreadPool(new AvatarThreadPool());
            Dispatcher.registerThreadPool(new UserCardThreadPool());
        }
        // The configuration database is opened only when none is registered for DbConfig.
        if (DatabaseManager.getDatabase(DbConfig.class) == null) {
            DatabaseManager.init(new DbConfig(RuntimeEnvironment.getApplication()));
        }
        // Unlike the parts above, the transaction manager is re-initialized on every call:
        // UserLocalThread off, a 5 s repeat check, a 15 s timeout and room for 1000 sessions.
        TransactionManager.Config config = new TransactionManager.Config();
        config.UserLocalThread = false;
        config.DefaultRepeatedCheckMs = 5000L;
        config.DefaultTimeoutMs = 15000L;
        config.SessionPoolCapacity = 1000;
        TransactionManager.init(config);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), topActivity);
        // The activity manager then reports this single task, whose top activity is the given
        // class.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The user's databases, opened as a sign-in opens them (AppBootstrap.initDatabases).
     */
    public static void signIn(int userId) {
        // The user id is set first; both databases are then built for the same userId.
        MasterManager.getMaster().setUserId(userId);
        List<DataTable> tables = new ArrayList<>();
        tables.add(new CallLogTable());
        tables.add(new InteractionNotifyTable());
        tables.add(new FriendApplyTable());
        // DbCommon holds the three tables listed above, and DatabaseManager.init receives both
        // databases in one call.
        DatabaseManager.init(Arrays.asList(new DbCommon(RuntimeEnvironment.getApplication(), userId, tables),
                new FunctionDb(RuntimeEnvironment.getApplication(), userId)));
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 s, giving the app's worker
     * and network threads time to post their results.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A private lock lets the loop sleep 50 ms between checks without holding any monitor the
        // app or RecordingServerLink uses.
        Object lock = new Object();
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition fails, so a condition that is true
            // on the first check returns at once, without idling the looper.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs whatever worker threads have posted to the main looper before the condition is
            // checked again.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (lock) {
                lock.wait(50);
            }
        }
    }

    /**
     * A server on this machine that answers every request to the path with the body, and keeps
     * the decoded query of each request.
     */
    public static HttpServer serve(String path, String body, List<String> queries) throws IOException {
        // Port 0 takes any free port on the loopback address, which callers read back through
        // getAddress; a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer(server, path, body, queries);
        server.start();
        return server;
    }

    /**
     * Has the server answer another path the same way.
     */
    public static void answer(HttpServer server, String path, String body, List<String> queries) {
        server.createContext(path, exchange -> {
            // The query is added from the server's own thread before the reply is sent, so tests
            // poll the list with waitFor; a request with no '?' adds null.
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body's byte length is sent up front as the content length, and the stream is
            // closed after writing to end the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
