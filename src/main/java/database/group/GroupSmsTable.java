/*
 * Remembers one sms id per group id in SQLite, adding or overwriting through replace and reading
 * with -1 as the not-found value. saveGroupMessages filters a rank list and records the chosen
 * entries through saveSmsId, which submits its own write.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import message.data.TeamRankData;
import message.manager.MessageImageUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class GroupSmsTable extends DataTable {

    @Override
    public String getTableName() {
        return "table_alt_group";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("group_id", "integer");
        values.put("sms_id", "bigint");

        // group_id is the primary key, which is what lets replace in putSmsId overwrite a group's
        // earlier sms id instead of adding a second row.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(group_id)");
    }

    @Override
    public void upgradeTableToV29(SQLiteDatabase db) {
        createTable(db);
    }

    public void saveGroupMessages(final List<TeamRankData> rankList) {
        if (rankList == null || rankList.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (TeamRankData data : rankList) {
                    // Only entries for which MessageImageUtils.findMasterInList does not return -1
                    // are stored, with the entry's score used as the group id.
                    if (MessageImageUtils.findMasterInList(data) != -1) {
                        // saveSmsId calls submit again, so each matching entry is written by its
                        // own submitted task rather than inside this loop's task.
                        saveSmsId(data.getScore(), data.getSmsId());
                    }
                }
            }
        });
    }

    public void saveSmsId(final int groupId, final long smsId) {
        submit(()-> putSmsId(groupId,smsId));
    }

    private void putSmsId(int groupId, long smsId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("sms_id", smsId);

        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    public int getSmsId(final int groupId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, "group_id=?",
                        new String[]{String.valueOf(groupId)}, null, null, null);
                // Returned unchanged when the group has no row.
                int smsId = -1;
                if (cursor.moveToFirst()) {
                    smsId = cursor.getInt(cursor.getColumnIndex("sms_id"));
                }

                cursor.close();
                return smsId;
            }
        }).intValue();
    }

    public void deleteGroup(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), "group_id=?", new String[]{String.valueOf(groupId)});
            }
        });
    }
}
