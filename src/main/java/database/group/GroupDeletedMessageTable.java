/*
 * Records which messages were deleted in each group, stored as (group_id, sms_id) pairs in
 * t_group_deleted_message. The table has no key, so saveDeletedMessage checks for an existing pair
 * before it inserts. getDeletedMessageIds reads one group's ids into a set, and deleteByGroupId
 * drops them all. All data work runs through submit on mSQLiteDatabase.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 已删除群消息表
 * t_group_deleted_message
 */

public class GroupDeletedMessageTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("group_id", "integer");
        values.put("sms_id", "bigint");
        // The empty constraint leaves the table without a primary key, so a pair stays unique only
        // through the check in insertDeletedMessage.
        DatabaseUtil.createTable(db, getTableName(), values, "");
    }

    @Override
    public void upgradeTableToV8(SQLiteDatabase db) {
        createTable(db);
    }

    public Set<Long> getDeletedMessageIds(final int groupId) {
        return submit(new Callable<Set<Long>>() {
            @Override
            public Set<Long> call() throws Exception {
                Set<Long> ids = new HashSet<>();
                // The int group id is concatenated straight into the SQL text.
                String sql = "select * from " + getTableName() + " where group_id = " + groupId;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // The set collapses repeated sms_id rows into one id.
                    ids.add(cursor.getLong(cursor.getColumnIndex("sms_id")));
                }

                if (cursor != null) {
                    cursor.close();
                }
                return ids;
            }
        });
    }

    public void saveDeletedMessage(final int groupId, final long smsId) {
        // The count check and the insert run together inside one submitted task.
        submit(() -> {
            insertDeletedMessage(groupId, smsId);
        });
    }

    // 记录不存在时才插入
    private void insertDeletedMessage(final int groupId, final long smsId) {
        final String where = "group_id = " + groupId + " and sms_id = " + smsId;

        String sql = "select count(1) from " + getTableName() + " where " + where;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int count = 0;
        // count(1) yields exactly one row, so the loop leaves that value in count. For example,
        // count is 0 when the pair is new, and only then does the insert run.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        if (count == 0) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("sms_id", smsId);
            mSQLiteDatabase.insert(getTableName(), null, values);
        }
    }

    /**
     * 删除某群的已删除消息记录
     */
    public void deleteByGroupId(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "group_id = " + groupId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_group_deleted_message";
    }
}
