/*
 * Stores moment news rows in a SQLite table keyed by user id, moment id and root moment id, and
 * caps its size near a thousand rows on each save. Saves use REPLACE, so a row with an existing
 * key is overwritten. Deletes match the full key, the root id alone, or everything. Reads return
 * MomentNews objects either newest first or filtered by the state column, and resetPendingMoments
 * moves rows from state 1 back to state 0. The field-to-column pairing is shared by
 * toContentValues, cursorToMoment and buildDeleteArgs, which must stay in step.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import moment.data.MomentManager;
import moment.model.MomentNews;

/**
 * 朋友圈动态消息表
 */
public class MomentNewsTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_moment_news";
    }

    @Override
    public void upgradeTableToV14(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        try {
            // Both ALTERs share one try. If the first throws, for example because createTable
            // already made the column, the second is skipped and the error is only printed. The
            // upgrade log line is written either way.
            db.execSQL("alter table " + getTableName() + " add column " + "author_id integer default 0");
            db.execSQL("alter table " + getTableName() + " add column " + "uplink_moment_id text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, getTableName() + " upgrade from v15 to v16.");
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("user_id", "integer");  // 用户id
        columns.put("user_name", "text"); // 用户昵称
        columns.put("author_id", "integer");  // 动态作者id
        columns.put("type", "integer");     // 消息类型
        columns.put("content", "text");     // 消息内容
        columns.put("moment_id", "text"); // 动态id
        columns.put("root_moment_id", "text"); // 根动态id
        columns.put("uplink_moment_id", "text"); // 上级动态id
        columns.put("commit_dt", "bigint");     // 添加时间
        columns.put("state", "integer");    // 动态状态

        // With a three-column key, the same moment id can be stored once per user and root moment.
        // saveMoment relies on this key for its REPLACE.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(user_id,moment_id,root_moment_id)");
    }

    public void saveMoment(final MomentNews moment) {
        if (null == moment) {
            return;
        }

        // Null moments are dropped before anything is queued. The count, the trim and the write
        // all run together in one submitted task.
        submit(() -> upsertMoment(moment));
    }

    private void upsertMoment(MomentNews moment) {
        String sql = "select count(1) from " + getTableName();
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        // 当数据超过一千条时删除最早的一条
        if (count > 1000) {
            // The subquery picks the oldest commit_dt, and every row sharing that timestamp is
            // removed, so ties drop several rows at once. The check runs before the write. With
            // 1000 rows nothing is trimmed and the save makes 1001. The next save sees 1001, trims
            // the oldest and writes, leaving 1001 again, or 1000 if the REPLACE overwrote an
            // existing key.
            String deleteMomentNews = "delete from " + getTableName() + " where commit_dt in (select commit_dt from " + getTableName() + " order by commit_dt asc limit 0,1)";
            MomentManager.logDebug("delete moment news sql : " + deleteMomentNews);
            mSQLiteDatabase.execSQL(deleteMomentNews);
        }

        ContentValues values = toContentValues(moment);
        // REPLACE removes any row with the same (user_id, moment_id, root_moment_id) and inserts
        // the new values, so saving a moment again updates it instead of adding a row.
        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    public void deleteMoment(final MomentNews moment) {
        submit(new Runnable() {
            @Override
            public void run() {
                // This matches the full primary key, so at most one row is removed. The argument
                // order comes from buildDeleteArgs.
                mSQLiteDatabase.delete(
                        getTableName(),
                        "user_id = ? and moment_id = ? and root_moment_id = ?",
                        buildDeleteArgs(moment));
            }
        });
    }

    public void deleteByRootMomentId(final String rootMomentId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes every row with this root, across all users and moment ids.
                String[] whereArgs = {rootMomentId};
                mSQLiteDatabase.delete(
                        getTableName(),
                        "root_moment_id = ? ",
                        whereArgs);
            }
        });
    }

    public List<MomentNews> getAllMoments() {
        return submit(new Callable<List<MomentNews>>() {
            @Override
            public List<MomentNews> call() throws Exception {
                List<MomentNews> moments = new ArrayList<>();
                // Rows come back newest first by commit_dt.
                Cursor cursor = mSQLiteDatabase.rawQuery(
                        "select * from " + getTableName() + " order by commit_dt desc ",
                        null);
                while (cursor.moveToNext()) {
                    // A row that fails to parse comes back null and is skipped rather than ending
                    // the read.
                    MomentNews data = cursorToMoment(cursor);
                    if (null != data) {
                        moments.add(data);
                    }
                }
                if (null != cursor) {
                    cursor.close();
                }
                return moments;
            }
        });
    }

    public List<MomentNews> getPendingMoments() {
        return submit(new Callable<List<MomentNews>>() {
            @Override
            public List<MomentNews> call() throws Exception {
                List<MomentNews> moments = new ArrayList<>();
                // Selects only rows whose state column is 1. resetPendingMoments later moves
                // exactly these rows to 0.
                Cursor cursor = mSQLiteDatabase.rawQuery(
                        "select * from " + getTableName() + " where state = ? ",
                        new String[]{String.valueOf(1)});
                while (cursor.moveToNext()) {
                    MomentNews data = cursorToMoment(cursor);
                    if (null != data) {
                        moments.add(data);
                    }
                }
                if (null != cursor) {
                    cursor.close();
                }
                return moments;
            }
        });
    }

    public boolean hasUnsentMoments() {
        // Counts rows in state 0 through the inherited getLineCount, outside submit. Rows moved by
        // resetPendingMoments are included in this count.
        String where = "state = 0";
        return getLineCount(where) > 0;
    }

    public void resetPendingMoments() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Every row in state 1 is set to 0, so a following getPendingMoments returns none
                // of them.
                ContentValues values = new ContentValues();
                values.put("state", 0);
                String where = "state = ? ";
                String[] args = {String.valueOf(1)};
                mSQLiteDatabase.update(getTableName(), values, where, args);
            }
        });
    }

    public void clearAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause deletes all rows but keeps the table.
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    private ContentValues toContentValues(MomentNews moments) {
        if (null == moments) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", moments.getUserId());
        values.put("user_name", moments.getUserName());
        values.put("author_id", moments.getAuthorId());
        values.put("type", moments.getType());
        values.put("content", moments.getContent());
        // Column names and getters are crossed here: moment_id holds getContentId and
        // root_moment_id holds getMomentId. cursorToMoment and buildDeleteArgs use the same
        // pairing.
        values.put("moment_id", moments.getContentId());
        values.put("root_moment_id", moments.getMomentId());
        values.put("uplink_moment_id", moments.getUplinkContentId());
        values.put("commit_dt", moments.getCommitTime());
        values.put("state", moments.getState());
        return values;
    }

    private MomentNews cursorToMoment(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        MomentNews moments = null;
        // Any exception while reading a column is logged and turns the whole row into null, which
        // both list readers skip.
        try {
            moments = new MomentNews();
            moments.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            moments.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            moments.setAuthorId(cursor.getInt(cursor.getColumnIndex("author_id")));
            moments.setType(cursor.getInt(cursor.getColumnIndex("type")));
            moments.setContent(cursor.getString(cursor.getColumnIndex("content")));
            moments.setMomentId(cursor.getString(cursor.getColumnIndex("root_moment_id")));
            moments.setContentId(cursor.getString(cursor.getColumnIndex("moment_id")));
            moments.setUplinkContentId(cursor.getString(cursor.getColumnIndex("uplink_moment_id")));
            moments.setCommitTime(cursor.getLong(cursor.getColumnIndex("commit_dt")));
            moments.setState(cursor.getInt(cursor.getColumnIndex("state")));

        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse moment news data error." + e.toString());
            moments = null;
        }

        return moments;
    }

    private String[] buildDeleteArgs(MomentNews moment) {
        // The order must match the three placeholders in deleteMoment: user id first, then the
        // content id for moment_id, then the moment id for root_moment_id.
        String[] args = new String[3];
        args[0] = String.valueOf(moment.getUserId());
        args[1] = moment.getContentId();    // moment_id
        args[2] = moment.getMomentId();     // root_moment_id
        return args;
    }
}
