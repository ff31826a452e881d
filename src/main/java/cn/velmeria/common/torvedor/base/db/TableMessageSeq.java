/*
 * Keeps one integer, the largest seq id cached locally, in t_message_seq. insertIfneed seeds a row
 * holding 0 when the table is empty, updateMaxSeqId overwrites that value, and getMaxSeqId reads
 * it back through submit. The update has no where clause and only changes rows that already exist,
 * so it has no effect until insertIfneed has added the row.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

public class TableMessageSeq extends DataTable {

    public static final String TABLE_MESSAGE_SEQ = "t_message_seq";

    public static final String FIELD_MAX_SEQ_ID = "max_seq_id";

    @Override
    public String getTableName() {
        return TABLE_MESSAGE_SEQ;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(FIELD_MAX_SEQ_ID, "integer");

        // No primary key is given, and none of the methods below filter by row.
        DatabaseUtil.createTable(db, TABLE_MESSAGE_SEQ, values, null);
    }

    @Override
    public void upgradeTableToV34(SQLiteDatabase db) {
        // The table first appears at the v34 step.
        createTable(db);
    }

    /**
     * 获取本地缓存的最大的seqId
     */
    public int getMaxSeqId() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String selectCountSql = "select max( + " + FIELD_MAX_SEQ_ID + ") from " + getTableName();
                Cursor cursor = mSQLiteDatabase.rawQuery(selectCountSql, null);
                // Stays 0 when the query yields no row.
                int maxSeqId = 0;
                if (cursor.moveToNext()) {
                    maxSeqId = cursor.getInt(0);
                }
                cursor.close();
                return maxSeqId;
            }
        });
    }

    public void insertIfneed() {
        submit(new Runnable() {
            @Override
            public void run() {
                String selectCountSql = "select count(1) from " + getTableName();
                Cursor cursor = mSQLiteDatabase.rawQuery(selectCountSql, null);
                int rowCount = 0;
                if (cursor.moveToNext()) {
                    rowCount = cursor.getInt(0);
                }
                cursor.close();
                // Only an empty table gets the seed row, so repeated calls do not add a second
                // one.
                if (rowCount <= 0) {
                    ContentValues values = new ContentValues();
                    values.put(FIELD_MAX_SEQ_ID, 0);
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
            }
        });
    }

    public void updateMaxSeqId(final int maxSeqId) {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(FIELD_MAX_SEQ_ID, maxSeqId);
                // A null where clause updates every row, so writing 120 after seeding makes the
                // stored value 120.
                mSQLiteDatabase.update(getTableName(), values, null, null);
            }
        });
    }
}
