/*
 * Keeps one record per user_id in t_message_placed_top, holding a pinned flag, a pin time and a
 * pin message type. saveTopMessage writes a LoadResult through toContentValues and replace, and
 * loadTopMessages reads every row back through readTopMessage. Both hand their work to the
 * inherited submit and use the inherited mSQLiteDatabase.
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
import java.util.List;

import message.list.LoadResult;

/**
 * Describe:记录留言置顶时间
 */
public class PlacedTopTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("is_placed_top", "tinyint");
        values.put("placed_top_dt", "bigint");
        values.put("top_msg_type", "tinyint");
        // user_id is the key, so a later save for the same user replaces the earlier record.
        DatabaseUtil.createTable(sqLiteDatabase, "t_message_placed_top", values, "primary key(user_id)");
    }

    @Override
    public void upgradeTableToV36(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Adds top_msg_type to tables made before that column existed. On a table that already has the
     * column, such as one built by the current createTable, the alter fails; the exception is
     * logged and swallowed, and the completion line is logged either way.
     */
    @Override
    public void upgradeTableToV49(SQLiteDatabase db) {
        try {
            String sql = "alter table t_message_placed_top add column top_msg_type integer default 0";
            db.execSQL(sql);      // 执行SQL语句
        } catch (Exception e) {
            AppLogger.d(TAG, e.toString());
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_message_placed_top upgrade from v48 to v49.");
    }

    public void saveTopMessage(LoadResult loadResult) {
        if (loadResult == null) {
            return;
        }
        // A null result is ignored before any work is submitted.
        submit(() -> replaceTopMessage(loadResult));
    }

    private void replaceTopMessage(LoadResult loadResult) {
        ContentValues values = toContentValues(loadResult);
        mSQLiteDatabase.replace("t_message_placed_top", null, values);
    }

    public List<LoadResult> loadTopMessages() {
        return submit(this::queryTopMessages);
    }

    private List queryTopMessages() throws Exception {
        List<LoadResult> list = new ArrayList<>();
        // The null arguments select all columns and all rows with no ordering, so the order of the
        // list is not defined.
        Cursor cursor = mSQLiteDatabase.query("t_message_placed_top", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(readTopMessage(cursor));
        }
        cursor.close();
        return list;
    }


    private ContentValues toContentValues(LoadResult loadResult) {
        ContentValues values = new ContentValues();
        values.put("user_id", loadResult.getUserId());
        // The flag is stored as 1 or 0; readTopMessage treats only 1 as pinned, so any other
        // stored value reads back as not pinned.
        values.put("is_placed_top", loadResult.isPlacedTop() ? 1 : 0);
        values.put("placed_top_dt", loadResult.getPlacedTopDt());
        values.put("top_msg_type", loadResult.getTopMsgType());
        return values;
    }

    private LoadResult readTopMessage(Cursor cursor) {
        @SuppressLint("Range") int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        @SuppressLint("Range") int isPlacedTop = cursor.getInt(cursor.getColumnIndex("is_placed_top"));
        @SuppressLint("Range") long placedTopDt = cursor.getLong(cursor.getColumnIndex("placed_top_dt"));
        @SuppressLint("Range") int topMessageType = cursor.getInt(cursor.getColumnIndex("top_msg_type"));

        LoadResult loadResult = new LoadResult();
        loadResult.setUserId(userId);
        loadResult.setPlacedTop(isPlacedTop == 1);
        loadResult.setPlacedTopDt(placedTopDt);
        loadResult.setTopMsgType(topMessageType);
        return loadResult;
    }

    @Override
    public String getTableName() {
        return "t_message_placed_top";
    }
}
