/*
 * Stores group chat messages in one SQLite table. toContentValues turns each TeamRankData into a
 * row, with the message body kept as JSON in the data column, and readMessage turns a row back
 * into an object. Writes hand Runnables to the inherited submit, while reads hand it Callables
 * whose result submit returns to the caller. Rows are keyed by vice_sms_id, and sms_id can repeat.
 * The private queryViceSmsId lookup gives the lowest vice_sms_id for a group and sms_id, or 0 when
 * there is none; it drives the duplicate checks and narrows deletes and state updates to one row.
 */
package database.group;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import message.data.Message2;
import message.data.TeamRankData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GroupMessageTable extends DataTable {

    /**
     * Column names shared by the schema map, the ContentValues mapping, the cursor reads and the
     * SQL strings built by hand below.
     */
    private final static String COLUMN_GROUP_ID = "group_id";
    private final static String COLUMN_SMS_ID = "sms_id";
    private final static String COLUMN_VICE_SMS_ID = "vice_sms_id";
    private final static String COLUMN_SEQ_ID = "seq_id";
    private final static String COLUMN_USER_ID = "user_id";
    private final static String COLUMN_USER_NAME = "user_name";
    private final static String COLUMN_SMS_TYPE = "sms_type";
    private final static String COLUMN_MEDIA_TYPE = "media_type";
    private final static String COLUMN_IO_TYPE = "io_type";
    private final static String COLUMN_STATE = "state";
    private final static String COLUMN_LEAVE_TIME = "leave_dt";
    private final static String COLUMN_REACH_TIME = "reach_dt";
    private final static String COLUMN_DESCRIPTION = "description";
    private final static String COLUMN_DATA = "data";

    @Override
    public void createTable(SQLiteDatabase db) {
        // Delegates to the shared builder, so the live table and the temporary copy in
        // upgradeTableToV24 get the same columns.
        createGroupMessageTable(db, getTableName());

    }

    /**
     * Builds a map from column name to SQL type and hands it to DatabaseUtil with vice_sms_id as
     * the primary key. The tableName parameter lets the same schema serve the temporary table
     * during the v24 rebuild.
     */
    private void createGroupMessageTable(SQLiteDatabase db, String tableName) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_GROUP_ID, "integer");
        cv.put(COLUMN_SMS_ID, "bigint");
        cv.put(COLUMN_VICE_SMS_ID, "integer");
        cv.put(COLUMN_SEQ_ID, "integer");
        cv.put(COLUMN_USER_ID, "integer");
        cv.put(COLUMN_USER_NAME, "text");
        cv.put(COLUMN_SMS_TYPE, "integer");
        cv.put(COLUMN_MEDIA_TYPE, "integer");
        cv.put(COLUMN_IO_TYPE, "tinyint");
        cv.put(COLUMN_STATE, "integer");
        cv.put(COLUMN_LEAVE_TIME, "integer");
        cv.put(COLUMN_REACH_TIME, "integer");
        cv.put(COLUMN_DESCRIPTION, "text");
        cv.put(COLUMN_DATA, "text");
        DatabaseUtil.createTable(db, tableName, cv, "primary key(" + COLUMN_VICE_SMS_ID + ")");
        // Composite index on vice_sms_id and then sms_id. upgradeTableToV33 creates the same named
        // index on existing databases.
        DatabaseUtil.createIndex(db, getTableName(), "index_vice_sms_id", new String[]{COLUMN_VICE_SMS_ID, COLUMN_SMS_ID});
    }

    @Override
    public String getTableName() {
        // Every statement in this class uses this name, and the v24 rebuild derives its temporary
        // table name from it.
        return "t_" + "group_message" + "_" + "6160";
    }

    /**
     * Upsert: overwrites the row already held for this group and sms_id if one exists, otherwise
     * adds a new row.
     */
    public void saveMessage(final TeamRankData message) {
        if (message == null) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = toContentValues(message);
                int viceSmsId = queryViceSmsId(message.getSmsId(), message.getGroupId());
                // 0 is the not-found result of queryViceSmsId. A found key is put into the values
                // so that replace targets that row instead of adding one. For example, if group 7
                // already has sms 500 at vice 40, the new content replaces row 40.
                if (viceSmsId != 0) {
                    AppLogger.fatal("save Group Message repeat vice=" + viceSmsId + " seqId=" + message.getSeqId() + ", smsId=" + message.getSmsId());
                    cv.put(COLUMN_VICE_SMS_ID, viceSmsId);
                    mSQLiteDatabase.replace(getTableName(), null, cv);
                } else {
                    AppLogger.fatal("save Group Message normally seqId=" + message.getSeqId() + ", smsId=" + message.getSmsId());
                    mSQLiteDatabase.insert(getTableName(), null, cv);
                }
            }
        });
    }

    public void insertMessage(final TeamRankData message) {
        // Unlike saveMessage, this never overwrites. The duplicate check runs in the caller before
        // submit, so a skipped message queues no work at all.
        AppLogger.v("save Group Message insertMessage");
        if (message == null) {
            return;
        }
        //除媒体类型13外，io_type为1且已保存过的消息不再插入.
        if (message.getMediaType() != 13
                && message.getIoType() == 1
                && queryViceSmsId(message.getSmsId(), message.getGroupId()) != 0) {
            return;
        }
        // Messages that reach here are always inserted, so a media type 13 message, or one whose
        // io_type is not 1, can add a second row with an sms_id already present.
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = toContentValues(message);
                mSQLiteDatabase.insert(getTableName(), null, cv);
            }
        });
    }


    /**
     * 更新消息
     */
    public void updateMessage(final TeamRankData message, final int seqId) {
        // Matches by group_id and seq_id rather than sms_id, and rewrites every column that
        // toContentValues fills. vice_sms_id is not among those columns, so the row keeps its key.
        AppLogger.v("save Group Message updateMessage");
        if (message == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {

                final String where = COLUMN_GROUP_ID + " = " + message.getGroupId() + " and " + COLUMN_SEQ_ID + " = " + seqId;
                final ContentValues cv = toContentValues(message);
                mSQLiteDatabase.update(getTableName(), cv, where, null);
            }
        });
    }

    public void insertMessages(final List<TeamRankData> messages) {
        AppLogger.v("save Group Message insertMessages");
        if (messages == null || messages.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // Messages are handled one at a time. A skipped or failed message is only logged,
                // and the loop goes on with the rest of the list.
                for (TeamRankData message : messages) {
                    //媒体类型13的消息不检查是否已保存
                    if (message.getMediaType() != 13) {
                        int viceSmsId = queryViceSmsId(message.getSmsId(), message.getGroupId());
                        //已保存过的消息跳过.
                        if (viceSmsId != 0) {
                            AppLogger.e("message sms_id=" + message.getSmsId() + " already saved vice_sms_id=" + viceSmsId);
                            continue;
                        }
                    }
                    ContentValues cv = toContentValues(message);
                    long result = mSQLiteDatabase.insert(getTableName(), null, cv);
                    // SQLiteDatabase.insert returns -1 on error instead of throwing, so failures
                    // are caught by the sign check.
                    if (result < 0) {
                        AppLogger.e("insert group message sms_id = " + message.getSmsId() + " failed: " + result);
                    }
                }
            }
        });
    }

    public void updateMessageBySeqId(final int seqId, final ContentValues cv) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Filters by seq_id alone, so matching rows in every group receive the caller's
                // values.
                String where = COLUMN_SEQ_ID + " = " + seqId;
                AppLogger.d("save Group Message updateMessageWithSeqId seqId =" + seqId + ", values =" + cv);
                mSQLiteDatabase.update(getTableName(), cv, where, null);
            }
        });
    }

    public void deleteMessage(final int groupId, final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The vice_sms_id term, looked up as the lowest one for this group and sms_id,
                // narrows the delete to that single row even when several rows share the sms_id.
                // When nothing matches, the lookup gives 0.
                String where = COLUMN_GROUP_ID + " = " + groupId + " and " + COLUMN_SMS_ID + " = " + smsId
                        + " and " + COLUMN_VICE_SMS_ID + " = " + queryViceSmsId(smsId, groupId);
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    public void deleteMessagesExceptGroup(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Keeps only the given group: every row with any other group_id is deleted.
                String where = COLUMN_GROUP_ID + " <> " + groupId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    public void updateMessageState(final int groupId, final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Targets the same single row that deleteMessage would remove, and changes only
                // its state column.
                String where = COLUMN_GROUP_ID + " = " + groupId + " and " + COLUMN_SMS_ID + " = " + smsId
                        + " and " + COLUMN_VICE_SMS_ID + " = " + queryViceSmsId(smsId, groupId);
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_STATE, 4);
                mSQLiteDatabase.update(getTableName(), cv, where, null);
            }
        });
    }

    public void deleteGroupMessages(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes all of the group's rows, whatever their sms_id or vice_sms_id.
                String where = COLUMN_GROUP_ID + " = " + groupId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    public List<TeamRankData> queryMessagesBefore(final int groupId, final long smsId, final int viceSmsId, final int limit) {
        return submit(new Callable<List<TeamRankData>>() {
            @Override
            public List<TeamRankData> call() throws Exception {
                List<TeamRankData> messages = new ArrayList<>();
                // Pages backwards from an anchor, newest first by sms_id and then vice_sms_id. The
                // anchor row is left out because, at the same sms_id, vice_sms_id must be strictly
                // below it. For example, an anchor of (smsId 500, vice 40) with limit 20 returns up
                // to 20 rows having sms_id < 500, or sms_id = 500 and vice < 40.
                String query = "select * from " + getTableName() + " where " + COLUMN_GROUP_ID + " = ? and ("
                        + COLUMN_SMS_ID + " < ? or (" + COLUMN_SMS_ID + " = ? and "
                        + COLUMN_VICE_SMS_ID + " < ?)) order by " + COLUMN_SMS_ID + " desc, " + COLUMN_VICE_SMS_ID + " desc limit " + limit;
                // smsId is bound twice, once for each placeholder in the comparison. limit is
                // joined into the SQL text rather than bound.
                Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(groupId),
                        String.valueOf(smsId), String.valueOf(smsId), String.valueOf(viceSmsId)});
                while (cursor.moveToNext()) {
                    messages.add(readMessage(cursor));
                }
                cursor.close();
                return messages;
            }
        });
    }

    public List<Message2> queryMediaMessages(final int groupId) {
        return submit(new Callable<List<Message2>>() {
            @Override
            public List<Message2> call() throws Exception {
                List<Message2> messages = new ArrayList<>();
                // Selects media types 2 and 27 for one group, in ascending sms_id order. group by
                // sms_id gives one row per sms_id, so repeated rows for the same message come back
                // once.
                String query = String.format(Locale.getDefault(), "select * from %s where %s = %d and (%s = %d or %s = %d) group by %s order by %s, %s", getTableName(),
                        COLUMN_GROUP_ID, groupId,
                        COLUMN_MEDIA_TYPE, 2,
                        COLUMN_MEDIA_TYPE, 27,
                        COLUMN_SMS_ID,
                        COLUMN_SMS_ID, COLUMN_VICE_SMS_ID);
                Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
                while (cursor.moveToNext()) {
                    // readMessage builds TeamRankData, which this list accepts as Message2.
                    messages.add(readMessage(cursor));
                }
                cursor.close();
                return messages;
            }
        });
    }

    public Message2 queryMediaMessage(final long smsId, final int groupId) {
        return submit(new Callable<Message2>() {
            @Override
            public Message2 call() throws Exception {
                // sms_id is written into the SQL as a quoted literal, and the group and media
                // types as numbers.
                String query = String.format(Locale.getDefault(), "select * from %s where %s = '%s' and %s = %d and (%s = %d or %s = %d)",
                        getTableName(),
                        GroupMessageTable.COLUMN_SMS_ID, String.valueOf(smsId),
                        GroupMessageTable.COLUMN_GROUP_ID, groupId,
                        GroupMessageTable.COLUMN_MEDIA_TYPE, 2,
                        GroupMessageTable.COLUMN_MEDIA_TYPE, 27);
                Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
                TeamRankData message = null;
                // Returns null when the group has no row of media type 2 or 27 for this sms_id.
                // When there are several, the first row the cursor yields is returned.
                if (cursor.moveToFirst()) {
                    message = readMessage(cursor);
                }
                cursor.close();
                return message;
            }
        });
    }

    public List<TeamRankData> queryLastMessagePerGroup() {
        return submit(new Callable<List<TeamRankData>>() {
            @Override
            public List<TeamRankData> call() throws Exception {
                List<TeamRankData> messages = new ArrayList<>();
                // The inner query drops media type 14 and sorts by sms_id and then vice_sms_id
                // ascending. The outer group by then gives one row per group_id.
                String query = String.format(Locale.getDefault(), "select * from (select * from %s where %s <> %d order by %s asc, %s asc) group by %s;",
                        getTableName(),
                        GroupMessageTable.COLUMN_MEDIA_TYPE, 14,
                        GroupMessageTable.COLUMN_SMS_ID, GroupMessageTable.COLUMN_VICE_SMS_ID,
                        GroupMessageTable.COLUMN_GROUP_ID);
                Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
                while (cursor.moveToNext()) {
                    messages.add(readMessage(cursor));
                }
                cursor.close();
                return messages;
            }
        });
    }


    public Integer queryMaxSeqId() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The highest seq_id over the whole table, across all groups. It stays 0 unless
                // the cursor yields a row.
                int maxSeqId = 0;
                String sql = "select max(seq_id) from " + getTableName();
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    maxSeqId = cursor.getInt(0);
                }
                cursor.close();
                return maxSeqId;
            }
        });
    }

    public TeamRankData queryMessageBySmsId(final int smsId) {
        return submit(new Callable<TeamRankData>() {
            @Override
            public TeamRankData call() throws Exception {
                // Looks up by sms_id alone, with no group filter. If several rows share it, the
                // first row the cursor gives is returned; the result is null when none match.
                TeamRankData message = null;
                final String[] selectionArgs = new String[]{String.valueOf(smsId)};
                final String selection = COLUMN_SMS_ID + "=?";
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    message = readMessage(cursor);
                }
                cursor.close();
                return message;
            }
        });
    }

    public long queryMaxSmsId(final int groupId) {
        return submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The highest sms_id within one group. It stays 0 unless the cursor yields a row.
                long smsId = 0;
                String sql = String.format("select max(%s) from %s where %s = %d", COLUMN_SMS_ID, getTableName(), COLUMN_GROUP_ID, groupId);
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    smsId = cursor.getLong(0);
                }
                cursor.close();
                return smsId;
            }
        });
    }

    /**
     * Returns the lowest vice_sms_id stored for a group and sms_id, or 0 when there is no such
     * row. Callers treat 0 as not saved yet. Both numbers are formatted straight into the SQL
     * text.
     */
    @SuppressLint("DefaultLocale")
    private int queryViceSmsId(final long smsId, final int groupId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String sql = String.format("select %s from %s where %s = %d and %s = %d order by %s asc limit 1", COLUMN_VICE_SMS_ID, getTableName(), COLUMN_GROUP_ID, groupId, COLUMN_SMS_ID,
                        smsId, COLUMN_VICE_SMS_ID);
                int viceSmsId = 0;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    viceSmsId = cursor.getInt(cursor.getColumnIndex(COLUMN_VICE_SMS_ID));
                }
                cursor.close();
                return viceSmsId;
            }
        });
    }

    private ContentValues toContentValues(TeamRankData message) {
        // Maps every column except vice_sms_id, so plain inserts never set the primary key
        // themselves. Only saveMessage adds it, to make replace hit an existing row. The payload
        // goes into data through toJsonData, and readMessage reverses it with parseDataList.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_GROUP_ID, message.getGroupId());
        cv.put(COLUMN_SMS_ID, message.getSmsId());
        cv.put(COLUMN_SEQ_ID, message.getSeqId());
        cv.put(COLUMN_USER_ID, message.getUserId());
        cv.put(COLUMN_USER_NAME, message.getUserName());
        cv.put(COLUMN_SMS_TYPE, message.getMsgType());
        cv.put(COLUMN_MEDIA_TYPE, message.getMediaType());
        cv.put(COLUMN_IO_TYPE, message.getIoType());
        cv.put(COLUMN_STATE, message.getState());
        cv.put(COLUMN_LEAVE_TIME, message.getLeaveTime());
        cv.put(COLUMN_REACH_TIME, message.getReachTime());
        cv.put(COLUMN_DESCRIPTION, message.getDescription());
        cv.put(COLUMN_DATA, message.toJsonData());
        return cv;
    }

    private TeamRankData readMessage(Cursor cursor) {
        // Reads by column name, so this works for any select-all cursor over this table or its
        // temporary copy. It also sets vice_sms_id, which toContentValues never writes back.
        int groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_ID));
        long smsId = cursor.getLong(cursor.getColumnIndex(COLUMN_SMS_ID));
        int viceId = cursor.getInt(cursor.getColumnIndex(COLUMN_VICE_SMS_ID));
        int seqId = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQ_ID));
        int userId = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID));
        String userName = cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
        int msgType = cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_TYPE));
        int mediaType = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_TYPE));
        int ioType = cursor.getInt(cursor.getColumnIndex(COLUMN_IO_TYPE));
        int state = cursor.getInt(cursor.getColumnIndex(COLUMN_STATE));
        int leaveTime = cursor.getInt(cursor.getColumnIndex(COLUMN_LEAVE_TIME));
        int reachTime = cursor.getInt(cursor.getColumnIndex(COLUMN_REACH_TIME));
        String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
        String data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));

        TeamRankData message = new TeamRankData();
        message.setGroupId(groupId);
        message.setSmsId(smsId);
        message.setViceSmsId(viceId);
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
        message.parseDataList(data);
        return message;
    }

    @Override
    public void upgradeTableToV23(SQLiteDatabase db) {
        // Version 23 only creates the table.
        createTable(db);
    }

    @Override
    public void upgradeTableToV24(SQLiteDatabase db) {
        // Rebuilds the table inside one transaction. Rows are copied into a temporary table, the
        // original is dropped and recreated with the current schema, and then the rows are copied
        // back and the temporary table is dropped.
        Cursor cursor = null;
        db.beginTransaction();
        try {
            String tempTable = getTableName() + "_tmp";
            createGroupMessageTable(db, tempTable);

            cursor = db.query(getTableName(), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                TeamRankData message = readMessage(cursor);
                // Copying goes through readMessage and toContentValues, so vice_sms_id is not
                // among the values written to either table.
                db.insert(tempTable, null, toContentValues(message));
            }
            cursor.close();

            db.execSQL("drop table " + getTableName());
            createTable(db);


            cursor = db.query(tempTable, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                TeamRankData message = readMessage(cursor);
                db.insert(getTableName(), null, toContentValues(message));
            }
            cursor.close();

            db.execSQL("drop table " + tempTable);

            // Reached only when every step has succeeded. Otherwise endTransaction in the finally
            // block rolls all the steps back, and the rethrown exception makes the upgrade fail
            // instead of leaving a half-copied table.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the cursor that is still open if an exception interrupts a copy loop.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        AppLogger.d(TAG, getTableName() + " upgrade from v8 to v9.");
    }

    @Override
    public void upgradeTableToV33(SQLiteDatabase db) {
        // Adds the same composite index that createGroupMessageTable builds, for databases whose
        // table lacks it.
        DatabaseUtil.createIndex(db, getTableName(), "index_vice_sms_id", new String[]{COLUMN_VICE_SMS_ID, COLUMN_SMS_ID});
    }
}
