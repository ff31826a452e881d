package database.interaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import call.model.CallLog;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 语音记录列表
 */

public class CallLogTable extends DataTable {

    /**
     * The key (user_id, call_time) allows one row per user per call time. Saving again with the
     * same pair updates that row.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("user_name", "text");
        values.put("call_direction", "integer");
        values.put("call_time", "integer");
        values.put("call_state", "integer");
        values.put("talk_time", "integer");
        values.put("reach_time", "bigint");
        DatabaseUtil.createTable(db, "t_calllog_info", values, "primary key(user_id,call_time)");
    }

    public List<CallLog> getCallLogs() {
        return submit(new Callable<List<CallLog>>() {
            @Override
            public List<CallLog> call() throws Exception {
                List<CallLog> logList = new ArrayList<>(0);
                // 每个用户取一条记录，按通话时间倒序
                String sql = "select * from (select * from (select * from t_calllog_info order by call_time asc) group by user_id ) order by call_time desc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int callDir = cursor.getInt(cursor.getColumnIndex("call_direction"));
                    int callTime = cursor.getInt(cursor.getColumnIndex("call_time"));
                    int talkTime = cursor.getInt(cursor.getColumnIndex("talk_time"));
                    long reachTime = cursor.getLong(cursor.getColumnIndex("reach_time"));
                    CallLog callLog = new CallLog();
                    // The columns are mapped onto CallLog fields as follows: user_id to logType,
                    // user_name to number, talk_time to status, call_time to rank and reach_time
                    // to timeMillis. Keep this mapping in step with upsertCallLog.
                    callLog.setLogType(userId);
                    callLog.setNumber(userName);
                    callLog.setDirection(callDir);
                    callLog.setStatus(talkTime);
                    callLog.setRank(callTime);
                    callLog.setTimeMillis(reachTime);
                    logList.add(callLog);
                }
                if (cursor != null){
                    cursor.close();
                }
                return logList;
            }
        });
    }

    public List<CallLog> getCallLogsByUser(final int userId) {
        return submit(new Callable<List<CallLog>>() {
            @Override
            public List<CallLog> call() throws Exception {
                List<CallLog> logList = new ArrayList<>(0);
                // The user id is an int concatenated into the SQL, so no quoting is needed.
                String sql = "select * from t_calllog_info where user_id = " + userId + " order by call_time desc";

                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int callDir = cursor.getInt(cursor.getColumnIndex("call_direction"));
                    int callTime = cursor.getInt(cursor.getColumnIndex("call_time"));
                    int talkTime = cursor.getInt(cursor.getColumnIndex("talk_time"));
                    long reachTime = cursor.getLong(cursor.getColumnIndex("reach_time"));
                    CallLog callLog = new CallLog();
                    callLog.setLogType(userId);
                    callLog.setNumber(userName);
                    callLog.setDirection(callDir);
                    callLog.setStatus(talkTime);
                    callLog.setRank(callTime);
                    callLog.setTimeMillis(reachTime);
                    logList.add(callLog);
                }
                if (cursor != null){
                    cursor.close();
                }
                return logList;
            }
        });
    }

    /**
     * 保存voicecall到数据库
     */
    public boolean saveCallLog(final CallLog callLog) {
        if (callLog == null) {
            AppLogger.d(TAG, "saveCallLogInfo failed, callLog is null");
            return false;
        }
        // Runs on the table executor. The result is true only when a new row was inserted; an
        // update of an existing row returns false.
        return submit(() -> upsertCallLog(callLog));
    }

    private Boolean upsertCallLog(CallLog callLog) throws Exception{
        int rows = 0;

        String whereClause = "user_id = ? and call_time = ?";
        // The match uses the primary-key pair (user_id, call_time), which is taken from logType
        // and rank.
        String[] whereArgs = new String[]{String.valueOf(callLog.getLogType()), String.valueOf(callLog.getRank())};

        String sql = "select count(1) from " + getTableName() + " where " + whereClause;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, whereArgs);

        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("user_id", callLog.getLogType());
        values.put("user_name", callLog.getNumber());
        values.put("call_direction", callLog.getDirection());
        values.put("call_time", callLog.getRank());
        // call_state comes from getFlag(). It is the unread marker that getUnreadCount and
        // markAllRead use, and 0 means unread.
        values.put("call_state", callLog.getFlag());

        values.put("talk_time", callLog.getStatus());
        values.put("reach_time", callLog.getTimeMillis());

        if (count > 0) {
            mSQLiteDatabase.update("t_calllog_info", values, "user_id = ? and call_time = ?", whereArgs);
        } else {
            // The count is redone for this user alone, so it can trigger the size cap before the
            // insert.
            sql = "select count(1) from t_calllog_info where user_id = " + callLog.getLogType();
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            cursor.close();
            // 记录达到300条时删除最早的记录
            if (count >= 300) {
                // The subquery orders the whole table by call_time. For example, a count of 305
                // deletes the rows whose call_time is among the 5 oldest. A count of exactly 300
                // gives limit 0,0, which deletes nothing.
                sql = "delete from t_calllog_info where call_time in (select call_time from t_calllog_info order by call_time asc limit 0," + (count - 300) + ")";
                mSQLiteDatabase.execSQL(sql);
            }
            mSQLiteDatabase.insert("t_calllog_info", null, values);
            rows = 1;
        }

        boolean ret = (rows != 0);
        return ret;
    }

    public CallLog getLatestCallLog() {
        return submit(new Callable<CallLog>() {
            @Override
            public CallLog call() throws Exception {
                CallLog log = null;
                // Several users can share the maximum call_time. The loop stops at the first such
                // row, and an empty table returns null.
                String sql = "select * from t_calllog_info t where t.call_time = (select max(call_time) from t_calllog_info)";

                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int callDir = cursor.getInt(cursor.getColumnIndex("call_direction"));
                    int callTime = cursor.getInt(cursor.getColumnIndex("call_time"));
                    int talkTime = cursor.getInt(cursor.getColumnIndex("talk_time"));
                    long reachTime = cursor.getLong(cursor.getColumnIndex("reach_time"));
                    CallLog callLog = new CallLog();
                    callLog.setLogType(userId);
                    callLog.setNumber(userName);
                    callLog.setDirection(callDir);
                    callLog.setStatus(talkTime);
                    callLog.setRank(callTime);
                    callLog.setTimeMillis(reachTime);
                    log = callLog;
                    break;
                }
                if (cursor != null){
                    cursor.close();
                }
                return log;
            }
        });

    }

    public void clearCallLogs() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete("t_calllog_info", null, null);
            }
        });
    }

    /**
     * Unread means call_state 0, which saveCallLog sets from the log's flag.
     */
    public int getUnreadCount() {
        return getLineCount("call_state = 0");
    }

    public void markAllRead(){
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.execSQL("update t_calllog_info set call_state = 1 where call_state = 0");
            }
        });
    }

    public void deleteCallLogsByUser(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from t_calllog_info where user_id = " + userId;
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    @Override
    public void upgradeTableToV4(SQLiteDatabase db) {
        // The error is caught so that re-adding an existing column does not abort the upgrade.
        // Older rows get a reach_time of 0.
        try {
            db.execSQL("alter table t_calllog_info add column reach_time bigint default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_calllog_info upgrade from v3 to v4.");
    }

    @Override
    public String getTableName() {
        return "t_calllog_info";
    }
}
