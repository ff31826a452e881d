/*
 * Keeps call logs in a static SparseArray keyed by log type, with one entry per key, and mirrors
 * them to CallLogTable through DatabaseManager. saveCallLog builds a CallLog from the engine's
 * member list and then either stores it at once or waits for a user card to fill in the name.
 * persistCallLog updates the cache, the listeners, the database and the session list, in that
 * order. Reloads, deletes and saves end in notifyLogChanged. Every access to logCache synchronizes
 * on it.
 */
package call.callcontrol;

import android.os.Message;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.obdefen.manger.CallUnit;

import call.model.CallLog;
import common.util.UserCardManager;
import database.interaction.CallLogTable;
import message.list.SessionManager;
import message.manager.MessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLogHelper {

    private static final String tag = "c";

    /**
     * Keyed by log type, which is set from the first member's user id, so a newer log with the
     * same key replaces the older one.
     */
    private static final SparseArray<CallLog> logCache = new SparseArray<>();
    /**
     * The last log built by saveCallLog. clearCache resets it.
     */
    private static CallLog currentLog;

    private CallLogHelper() {
    }


    /**
     * Clears the cache and then refills it from the whole table. When rows share a log type, the
     * last one read is kept. Notifies with null because no single log changed.
     */
    public static void reloadCache() {
        clearCache();

        List<CallLog> result = DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class)
                .getCallLogs();

        // 缓存读取到的通话记录
        synchronized (logCache) {
            for (CallLog log : result) {
                logCache.put(log.getLogType(), log);
            }
        }

        notifyLogChanged(null);
    }

    public static void clearCache() {
        synchronized (logCache) {
            currentLog = null;
            logCache.clear();
        }
    }

    /**
     * Wraps each entry in a new CallLog and skips key 0. The result is sorted outside the lock in
     * reverse of CallLog's natural order, so the ordering depends on CallLog's compareTo.
     */
    public static List<CallLog> getCachedLogs() {
        List<CallLog> result = new ArrayList<>(0);

        // 将通话记录缓存转换为List对象
        synchronized (logCache) {
            for (int i = 0; i < logCache.size(); i++) {
                int key = logCache.keyAt(i);

                if (key != 0) {
                    result.add(new CallLog(logCache.get(key)));
                }
            }
        }

        // 对List进行降序排序
        Collections.sort(result, Collections.reverseOrder());

        return result;
    }

    public static List<CallLog> queryLogsByType(int logType) {
        return DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class)
                .getCallLogsByUser(logType);
    }

    public static CallLog queryLatestLog() {
        return DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class)
                .getLatestCallLog();
    }

    /**
     * Returns at once, and the work runs on the common thread. It deletes that user's rows and
     * removes the cache key, and if the cache is then empty it also clears the call sessions.
     */
    public static void deleteLog(final int logType) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).deleteCallLogsByUser(logType);

                synchronized (logCache) {
                    logCache.remove(logType);

                    // 如果删除后无通话会话，清空通话消息界面
                    if (logCache.size() == 0) {
                        SessionManager.clearCalls();
                    }
                }

                notifyLogChanged(null);
            }
        });

    }

    /**
     * Same as deleteLog but for all logs. Unlike deleteLog, it leaves the session calls untouched.
     */
    public static void deleteAllLogs() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).clearCallLogs();
                synchronized (logCache) {
                    logCache.clear();
                }
                notifyLogChanged(null);
            }
        });

    }

    /**
     * Runs on the caller's thread and only calls markAllRead. The cache is not touched.
     */
    public static void compactTable() {
        DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).markAllRead();
    }

    /**
     * 保存呼叫记录
     *
     * @param members      成员列表，不允许为空
     * @param callDirection 呼叫方向（呼出/呼入）
     * @param dateTime      通话时间
     * @param duration      通话时长
     */
    public static void saveCallLog(List<CallUnit> members,
                                   int callDirection,
                                   int dateTime,
                                   int duration) {

        // Drops logs with a dateTime of 0 or less, or a negative duration. Duration 0 is kept, and
        // with direction 1 it becomes direction 3 in buildCallLog.
        if (dateTime <= 0 || duration < 0) {
            return;
        }

        currentLog = buildCallLog(members, callDirection, dateTime, duration);

        if (currentLog != null) {
            // Direction 2 is sent as a call message and stored at once with the cached user name.
            // Other directions fetch the user card first and store the log from UserCardCallback,
            // so they save asynchronously.
            if (currentLog.getDirection() == 2) {
                MessageManager.sendCallMessage(currentLog);
                currentLog.setNumber(UserCardManager.getUserName(currentLog.getLogType()));
                // 呼叫日志写入数据库
                persistCallLog(currentLog);
            } else {
                UserCardManager.requestCardWithOptions(currentLog.getLogType(), new UserCardCallback(currentLog),
                        true, false);
            }
        }
    }

    /**
     * dateTime goes to rank and duration goes to status. The log type and read state come from the
     * first member, so members must be non-empty. Duration 0 with callDirection 1 gives direction
     * 3 and flag 0. Otherwise callDirection 1 gives direction 1 and flag 1, and callDirection 2
     * gives direction 2 and flag 1. Any other value leaves CallLog's defaults. The time is the
     * current time in seconds.
     */
    private static CallLog buildCallLog(List<CallUnit> members,
                                        int callDirection, int dateTime, int duration) {
        AppLogger.d("CallLogHelper", "callDirection::" + callDirection + "----dateTime::" + dateTime + "----duration::" + duration);

        CallLog result = new CallLog();
        result.setRank(dateTime);
        result.setStatus(duration);
        result.setTimeMillis(System.currentTimeMillis() / 1000L);
        result.setLogType(members.get(0).getUserID());
        result.setReadState(members.get(0).getState());

        // 判断呼叫方向
        if (duration == 0 && callDirection == 1) {
            result.setDirection(3);
            result.setFlag(0);
        } else if (callDirection == 1) {
            result.setDirection(1);
            result.setFlag(1);
        } else if (callDirection == 2) {
            result.setDirection(2);
            result.setFlag(1);
        }
        CallManager.log("CallLogHelper.getCallLog(), CallLog:" + result.toString());
        return result;
    }

    /**
     * Replaces the cached entry for this log type, notifies, writes the database and finally
     * informs SessionManager. Listeners see the cache change before the row is written.
     */
    private static void persistCallLog(CallLog callLog) {
        if (callLog == null) {
            return;
        }

        synchronized (logCache) {
            // CallLog应该只保存一条记录 如果存在则删除
            logCache.remove(callLog.getLogType());
            logCache.put(callLog.getLogType(), callLog);
        }

        notifyLogChanged(callLog);

        DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).saveCallLog(callLog);

        SessionManager.onCallEvent(callLog);
    }

    /**
     * The Message only holds values: what 1, arg1 0, arg2 left at its default 0, and obj. They are
     * passed to MessageProxy as separate arguments.
     */
    private static void notifyLogChanged(CallLog newLog) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        msg.obj = newLog;

        MessageProxy.sendMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
    }

    /**
     * On timeout it saves the log without a name. On a non-zero result it saves nothing. It keeps
     * the log it was created for, so a newer saveCallLog before the answer does not change it.
     */
    private static class UserCardCallback implements Callback {
        private final CallLog log;

        UserCardCallback(CallLog log) {
            this.log = log;
        }

        @Override
        public void onCallback(int requestId, int result, Object data) {
            UserCard userCard = (UserCard) data;
            onUserCardLoaded(requestId, result, userCard);
        }

        @Override
        public void onTimeout(int requestId) {
            AppLogger.d(tag, "get userCard fail!");
            persistCallLog(log);
        }

        public void onUserCardLoaded(int requestId, int result, UserCard data) {
            if (result == 0) {
                log.setNumber(data.getUserName());
                // 呼叫日志写入数据库
                persistCallLog(log);
            }
        }
    }
}
