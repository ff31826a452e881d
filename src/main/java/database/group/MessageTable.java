/*
 * Stores Message2 objects in t_message_6160, one column per message field, and reads them back.
 * Every read and write builds its SQL and hands it to the inherited submit as a Runnable or
 * Callable that uses the inherited mSQLiteDatabase; methods with a result return what submit
 * yields. toContentValues and readMessage are the two halves of the row mapping: the first feeds
 * replace for whole-row saves, and the second rebuilds a Message2 from any select * cursor.
 * Queries rely on every column declared in createTable existing, since readMessage looks each one
 * up by name.
 */
package database.group;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import message.data.Message2;

public class MessageTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        // Column names map to SQL type names; toContentValues, readMessage and every query below
        // use the same names, so renaming one means changing all of them.
        ContentValues values = new ContentValues();
        values.put("sms_id", "bigint");
        values.put("seq_id", "integer");
        values.put("user_id", "integer");
        values.put("user_name", "text");
        values.put("sms_type", "integer");
        values.put("media_type", "integer");
        values.put("io_type", "tinyint");
        values.put("state", "integer");
        values.put("leave_dt", "integer");
        values.put("reach_dt", "integer");
        values.put("description", "text");
        values.put("data", "text");
        // sms_id is the only key, so replace in replaceMessage overwrites an existing row with the
        // same sms_id, while seq_id carries no uniqueness constraint.
        DatabaseUtil.createTable(sqLiteDatabase, "t_message_6160", values,
                "primary key(sms_id)");
    }

    /**
     * Saves the whole message as one row; a null message is dropped before anything is submitted.
     */
    public void saveMessage(Message2 message) {
        saveMessageAsync(message, mSQLiteDatabase);
    }

    private void saveMessageAsync(final Message2 message, final SQLiteDatabase sqLiteDatabase) {
        if (message == null) return;
        // The lambda uses the database reference passed in here, which is the value of
        // mSQLiteDatabase at call time, not a later one.
        submit(() -> replaceMessage(message, sqLiteDatabase));
    }

    private void replaceMessage(Message2 message, SQLiteDatabase sqLiteDatabase) {
        ContentValues values = toContentValues(message);
        // replace inserts the row or, when a row with the same sms_id exists, deletes it and
        // inserts the new one, so every column is rewritten from the message.
        sqLiteDatabase.replace("t_message_6160", null, values);
    }

    /**
     * Applies caller-supplied values to the row with this sms_id; the keys in values must be
     * column names from createTable, and at most one row matches because sms_id is the key.
     */
    public void updateBySmsId(final long smsId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = "sms_id = " + smsId;
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);
            }
        });
    }

    /**
     * Same as updateBySmsId but matched on seq_id, which has no unique constraint, so every row
     * sharing that seq_id is updated.
     */
    public void updateBySeqId(final int seqId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = "seq_id = " + seqId;
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);
            }
        });
    }

    /**
     * Rewrites only the data column of rows with the message's seq_id, in the same toJsonData form
     * that readMessage later hands to parseDataList.
     */
    public void updateMessageData(Message2 message) {
        submit(() -> updateDataBySeqId(message));
    }

    private void updateDataBySeqId(Message2 message) {
        final String conditions = "seq_id = " + message.getSeqId();
        ContentValues values = new ContentValues();
        values.put("data", message.toJsonData());
        mSQLiteDatabase.update("t_message_6160", values, conditions, null);
    }

    /**
     * Sets just the state column of the row with this sms_id; all other columns keep their values.
     */
    public void updateStateBySmsId(final long smsId, final int state) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = "sms_id = " + smsId;
                ContentValues values = new ContentValues();
                values.put("state", state);
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);
            }
        });
    }

    /**
     * Pages backwards through one user's messages by seq_id and returns the page in ascending
     * order. Example: lastSeqId 50 and limit 20 select the 20 highest seq_ids below 50, say 49
     * down to 30, and after the reverse the list runs from 30 to 49.
     */
    public List<Message2> loadMessagesBefore(final int userId, final int lastSeqId, final long lastSmsId, final int limit) {
        AppLogger.d("loadMessage lastSeqId = " + lastSeqId, false);
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql;
                // A positive lastSeqId or lastSmsId selects only rows older than lastSeqId; when
                // both are zero or below, the newest page is loaded. The filter itself uses only
                // lastSeqId.
                if (lastSeqId > 0 || lastSmsId > 0) {
                    sql = "select * from t_message_6160 where user_id = " + userId + " and (seq_id < " + lastSeqId
                            + ") order by seq_id desc limit " + limit;
                } else {
                    sql = "select * from t_message_6160 where user_id = " + userId + " order by seq_id desc limit " + limit;
                }
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                Collections.reverse(list);
                return list;
            }
        });
    }

    /**
     * Returns the largest seq_id across all users by running queryMaxSeqId through submit.
     */
    public Integer getMaxSeqId() {
        return submit(this::queryMaxSeqId);
    }

    private Integer queryMaxSeqId() throws Exception {
        String sql = "select max(seq_id) from t_message_6160";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        // max() always yields one row, holding NULL when the table is empty, so the 0 default is
        // kept only if that single row cannot be read.
        int maxSeqId = 0;
        if (cursor.moveToNext()) {
            maxSeqId = cursor.getInt(0);
        }
        cursor.close();
        AppLogger.e("updateSeqId maxSeqId: " + maxSeqId);
        return maxSeqId;
    }

    public List<Message2> loadAllMessages() {
        return submit(this::queryAllMessages);
    }

    @SuppressWarnings("all")
    private List queryAllMessages() throws Exception {
        List<Message2> list = new ArrayList<>();

        // Returns all rows of all users, oldest leave_dt first; seq_id breaks ties between rows
        // with the same leave_dt.
        String sql = "select * from t_message_6160 order by leave_dt asc, seq_id asc";

        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(readMessage(cursor));
        }
        cursor.close();
        AppLogger.d("updateSeqId loadAllMessage count: " + list.size());
        return list;
    }

    /**
     * Returns every row with sms_type 9 for all users, in no stated order because the query has no
     * order by.
     */
    public List<Message2> loadSmsType9Messages() {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql = "select * from t_message_6160 where sms_type = 9";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Returns one user's rows with media_type 1200, unordered; the list is empty when none match.
     */
    public List<Message2> loadMediaType1200Messages(final int userId) {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql = "select * from t_message_6160 where user_id = " + userId + " and media_type = 1200";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Returns one user's rows with media_type 8, unordered; the list is empty when none match.
     */
    public List<Message2> loadMediaType8Messages(final int userId) {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql = "select * from t_message_6160 where user_id = " + userId + " and media_type = 8";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Returns one user's rows with media_type 2 or 27, ascending by sms_id. Because sms_id is the
     * table key, each group by sms_id group holds a single row, so the grouping removes nothing.
     */
    public List<Message2> loadMediaType2Or27Messages(final int userId) {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql = String.format(Locale.getDefault(), "select * from %s where %s = %d and (%s = %d or %s = %d) group by %s order by %s", "t_message_6160", "user_id", userId, "media_type", 2, "media_type", 27, "sms_id", "sms_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Returns null when the user has no media_type 1013 row.
     */
    public Message2 getLatestMediaType1013Message(final int userId) {
        return submit(new Callable<Message2>() {
            @Override
            public Message2 call() throws Exception {
                // Ordering is by sms_id descending with limit 1, so this returns the row with the
                // highest sms_id for that type. The while loop therefore sees at most one row.
                String sql = String.format(Locale.getDefault(), "select * from %s where %s = %d and %s = %d group by %s order by %s desc limit 1", "t_message_6160", "user_id", userId, "media_type", 1013, "sms_id", "sms_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                Message2 message = null;
                while (cursor.moveToNext()) {
                    message = readMessage(cursor);
                }
                cursor.close();
                return message;
            }
        });
    }

    /**
     * Returns one message per user_id across the whole table, leaving out media_type 8 rows whose
     * sms_id is zero or negative.
     */
    public List<Message2> loadLatestMessagePerUser() {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                // The subquery orders rows by leave_dt then seq_id, oldest first, and the outer
                // group by collapses them to one row per user_id. Its select * takes bare columns,
                // so which row of each group comes back depends on how SQLite fills bare columns
                // in a grouped query, not on an aggregate.
                String sql = String.format(Locale.getDefault(), "select * from (select * from %s where (%s <> 8 or %s > 0) order by %s asc, %s asc) group by %s;", "t_message_6160",
                        "media_type", "sms_id",
                        "leave_dt", "seq_id", "user_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Returns the user's row with the greatest leave_dt, or null if the user has no rows; rows
     * tied on leave_dt come back in no defined order.
     */
    public Message2 getLatestMessageByUser(final int userId) {
        return submit(new Callable<Message2>() {
            @Override
            public Message2 call() throws Exception {
                String sql = String.format(Locale.getDefault(), "select * from %s where %s = %d order by %s desc limit 1", "t_message_6160", "user_id", userId, "leave_dt");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                Message2 message = null;
                if (cursor.moveToFirst()) {
                    message = readMessage(cursor);
                }
                cursor.close();
                return message;
            }
        });
    }

    /**
     * Returns only the state column of one row, or -1 when no row has this sms_id.
     */
    public int getStateBySmsId(final long smsId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // sms_id is compared with a quoted text literal. The column's bigint type gives it
                // integer affinity, so SQLite converts the literal to a number before comparing:
                // smsId 123 yields where sms_id = '123' and matches the row storing 123.
                String sql = String.format(Locale.getDefault(), "select %s from %s where %s = '%s'", "state", "t_message_6160", "sms_id", String.valueOf(smsId));
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                int state = -1;
                if (cursor.moveToFirst()) {
                    // The query selects only state, so readMessage cannot be used here, and the
                    // column is looked up by name instead.
                    int columnIndex = cursor.getColumnIndex("state");
                    state = cursor.getInt(columnIndex);
                }
                cursor.close();
                return state;
            }
        });
    }

    /**
     * Loads a full message by sms_id, or returns null when absent; the quoted literal is matched
     * as in getStateBySmsId.
     */
    public Message2 getMessageBySmsId(long msgId) {
        return submit(() -> queryMessageBySmsId(msgId));
    }
    private Message2 queryMessageBySmsId(long msgId) throws Exception {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = '%s'", "t_message_6160", "sms_id", String.valueOf(msgId));
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        Message2 message = null;
        if (cursor.moveToFirst()) {
            message = readMessage(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Uses the same filter as loadPendingMessages (this user, io_type 1, state 0) and returns
     * whatever the inherited getLineCount yields for it.
     */
    public int countPendingMessages(final int userId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String selection = "user_id = " + userId + " and io_type = 1 and state = 0";
                return getLineCount(selection);
            }
        });
    }

    /**
     * Returns the user's rows with io_type 1 and state 0, unordered.
     */
    public List<Message2> loadPendingMessages(final int userId) {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> list = new ArrayList<>();
                String sql = "select * from t_message_6160 where user_id = " + userId + " and io_type = 1 and state = 0";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(readMessage(cursor));
                }
                cursor.close();
                return list;
            }
        });
    }

    /**
     * Moves one user's io_type 1 rows out of state 0 in two passes. Rows with media_type 1 or 31
     * go to state 6, and all other media types go to state 4. The filters are disjoint on
     * media_type, so running them in either order gives the same result: a state 0 row with
     * media_type 5 becomes 4, and one with media_type 31 becomes 6.
     */
    public void updateStatesByUser(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = String.format(Locale.getDefault(), "%s = %d and %s = %d and %s <> %d and %s <> %d and %s = %d", "user_id", userId, "io_type", 1, "media_type", 1, "media_type", 31, "state", 0);
                ContentValues values = new ContentValues();
                values.put("state", 4);
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);

                conditions = String.format(Locale.getDefault(), "%s = %d and %s = %d and (%s = %d or %s = %d) and %s = %d", "user_id", userId, "io_type", 1, "media_type", 1, "media_type", 31, "state", 0);
                values = new ContentValues();
                values.put("state", 6);
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);
            }
        });
    }

    public void updateStateForSmsId(final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Sets state 4 for this sms_id only when the row has io_type 1 and media_type 1 or
                // 31, whatever its current state; == is SQLite's alternative spelling of =.
                String conditions = String.format(Locale.getDefault(), "%s = %d and %s = %d and (%s == %d or %s == %d)", "sms_id", smsId, "io_type", 1, "media_type", 1, "media_type", 31);
                ContentValues values = new ContentValues();
                values.put("state", 4);
                mSQLiteDatabase.update("t_message_6160", values, conditions, null);
            }
        });
    }

    /**
     * Removes at most one row, since sms_id is the table key.
     */
    public void deleteBySmsId(long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = "sms_id = " + smsId;
                mSQLiteDatabase.delete("t_message_6160", conditions, null);
            }
        });
    }

    public void deleteByUserId(int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String conditions = "user_id = " + userId;
                mSQLiteDatabase.delete("t_message_6160", conditions, null);
            }
        });
    }

    /**
     * Builds a Message2 from the cursor's current row. Every column from createTable must be in
     * the result set, which holds for the select * queries here. The Range suppression covers
     * getColumnIndex returning -1 for a missing column.
     */
    private Message2 readMessage(Cursor cursor) {
        @SuppressLint("Range") long smsId = cursor.getLong(cursor.getColumnIndex("sms_id"));
        @SuppressLint("Range") int seqId = cursor.getInt(cursor.getColumnIndex("seq_id"));
        @SuppressLint("Range") int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        @SuppressLint("Range") String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        @SuppressLint("Range") int msgType = cursor.getInt(cursor.getColumnIndex("sms_type"));
        @SuppressLint("Range") int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
        @SuppressLint("Range") int ioType = cursor.getInt(cursor.getColumnIndex("io_type"));
        @SuppressLint("Range") int state = cursor.getInt(cursor.getColumnIndex("state"));
        // leave_dt and reach_dt are read with getInt, so a stored value outside the int range does
        // not come back unchanged.
        @SuppressLint("Range") int leaveTime = cursor.getInt(cursor.getColumnIndex("leave_dt"));
        @SuppressLint("Range") int reachTime = cursor.getInt(cursor.getColumnIndex("reach_dt"));
        @SuppressLint("Range") String description = cursor.getString(cursor.getColumnIndex("description"));
        @SuppressLint("Range") String data = cursor.getString(cursor.getColumnIndex("data"));
        Message2 message = new Message2();
        message.setSmsId(smsId);
        message.setSeqId(seqId);
        message.setUserId(userId);
        message.setUserName(userName);
        message.setMsgType(msgType);
        message.setMediaType(mediaType);
        message.setIoType(ioType);
        message.setState(state);
        message.setLeaveTime(leaveTime);
        message.setReachTime(reachTime);
        message.setDescription(description);
        // data holds the string written by toJsonData in toContentValues or updateDataBySeqId, and
        // parseDataList restores it onto the message.
        message.parseDataList(data);
        return message;
    }

    /**
     * Maps each field to the column that readMessage reads it from, so a saved message round-trips
     * through the table; adding a field means changing both methods and createTable.
     */
    private ContentValues toContentValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("sms_id", message.getSmsId());
        values.put("seq_id", message.getSeqId());
        values.put("user_id", message.getUserId());
        values.put("user_name", message.getUserName());
        values.put("sms_type", message.getMsgType());
        values.put("media_type", message.getMediaType());
        values.put("io_type", message.getIoType());
        values.put("state", message.getState());
        values.put("leave_dt", message.getLeaveTime());
        values.put("reach_dt", message.getReachTime());
        values.put("description", message.getDescription());
        values.put("data", message.toJsonData());
        return values;
    }

    /**
     * The V23 upgrade step simply runs createTable on the database being upgraded.
     */
    @Override
    public void upgradeTableToV23(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "t_message_6160";
    }

    /**
     * Returns the user's media_type 1203 row with state 0 and the highest seq_id, or null when
     * none exists.
     */
    public Message2 getLatestMediaType1203Message(int userId) {
        return submit(new Callable<Message2>() {
            @Override
            public Message2 call() throws Exception {
                String sql = String.format(Locale.getDefault(), "select * from %s where %s = %d and %s = %d and %s = 0 order by %s desc limit 1", "t_message_6160", "user_id", userId, "media_type", 1203, "state", "seq_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                Message2 result = null;
                if (cursor.moveToNext()) {
                    result = readMessage(cursor);
                }
                cursor.close();
                return result;
            }
        });
    }
}
