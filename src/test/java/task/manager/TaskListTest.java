/*
 * Sets up the dispatcher, transaction manager, databases, config tables and app version, then
 * passes a task-list answer straight to TaskResponse and checks what TaskListManager lists. The
 * setup calls run in order before the response handler. The answer carries two tasks, and only the
 * one that is also in the task table is expected back. That task keeps the status the answer gives
 * it, and the pending-reward flag is expected to be raised.
 */
package task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import api.cpp.response.TaskResponse;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.PackageHelper;

import common.config.table.ConfigTableManager;
import common.country.RuleListFactory;
import common.util.VersionManager;

import database.DbConfig;
import database.FunctionDb;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.data.TaskContentInfo;

/** The task list: the tasks the server gives a state for are listed, and a pending reward is flagged. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    @Test
    public void theApprenticeTaskIsListedWithTheStateTheServerGives() {
        Context app = RuntimeEnvironment.getApplication();
        // Dispatcher is given the main looper's thread. Under Robolectric, the test body runs on
        // that same thread.
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        // Each test in this suite that initializes TransactionManager passes the same capacity of
        // 100 sessions.
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        // DatabaseManager.init is called twice, in this order: first with the DbConfig, then with
        // the list holding DbCommon and FunctionDb.
        DatabaseManager.init(new DbConfig(app));
        DatabaseManager.init(Arrays.<Database>asList(new DbCommon(app, 1000, null), new FunctionDb(app, 1000)));
        ConfigTableManager.init(RuleListFactory.createRuleList());
        // The app's version, as booter.AppBootstrap sets it: the apprentice task is for versions from 30000 on.
        VersionManager.setMinVersionCode(VersionManager.parseVersion(PackageHelper.getVersionName(app)));

        // Result code 0 with two entries: task 21 (type 111, status 2) and task 99 (type 7, status
        // 1), both with left_time 0.
        TaskResponse.onQueryUserTaskList(0, "{\"_list\":[{\"task_id\":21,\"task_type\":111,\"task_status\":2,\"left_time\":0},"
                + "{\"task_id\":99,\"task_type\":7,\"task_status\":1,\"left_time\":0}]}");

        // Task 99 is not in the task table, so it is not listed.
        List<TaskContentInfo> tasks = TaskListManager.getTaskItems();
        // Tracing the answer above: task 99 drops out, leaving one item, which is task 21 with the
        // status 2 taken unchanged from the answer.
        assertEquals(1, tasks.size());
        assertEquals(21, tasks.get(0).getTaskDetail().getId());
        assertEquals(2, tasks.get(0).getTaskStatusInfo().getStatus());
        assertTrue(TaskListManager.hasBonusOrPending());
    }
}
