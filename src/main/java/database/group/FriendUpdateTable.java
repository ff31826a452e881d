/*
 * Stores at most one pending update per friend in a local SQLite table keyed by user id.
 * saveUpdate writes or overwrites that friend's row, deleteUpdate removes it, and loadUpdates
 * returns all rows as FriendUpdateInfo objects. Each of them does its work through the inherited
 * submit and mSQLiteDatabase.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import friend.model.FriendUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FriendUpdateTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_friend_upd";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(FRIEND_USER_ID, "integer");
        values.put(UPD_TYPE, "integer");
        values.put(UPD_VALUE, "text");
        // The user id key is what lets replace in saveUpdate overwrite an existing row instead of
        // adding a second one.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(" + FRIEND_USER_ID + ")");
    }

    private static final String FRIEND_USER_ID = "user_id";
    private static final String UPD_TYPE = "upd_type";
    private static final String UPD_VALUE = "upd_value";

    /**
     * Creates the table when upgrading to v19.
     */
    @Override
    public void upgradeTableToV19(SQLiteDatabase db) {
        createTable(db);
        AppLogger.d(TAG, "t_friend_upd upgrade from v18 to v19.");
    }

    /**
     * A null info is ignored. replace removes any row with the same user id before inserting, so
     * saving twice for one friend keeps only the later type and value.
     */
    public void saveUpdate(final FriendUpdateInfo info) {

        if (info == null) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(FRIEND_USER_ID, info.getUserId());
                values.put(UPD_TYPE, info.getType());
                values.put(UPD_VALUE, info.getValue());
                mSQLiteDatabase.replace(getTableName(), null, values);
            }
        });
    }

    /**
     * User id 0 is ignored. Any other id removes that friend's row, and an id with no row changes
     * nothing.
     */
    public void deleteUpdate(final int userId) {

        if (userId == 0) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // userId is an int, so building the clause by concatenation only inserts a number.
                String where = FRIEND_USER_ID + " = " + userId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    /**
     * Returns every stored update in query order, at most one per user id; an empty table gives an
     * empty list.
     */
    public List<FriendUpdateInfo> loadUpdates() {

        return submit(new Callable<List<FriendUpdateInfo>>() {
            @Override
            public List<FriendUpdateInfo> call() throws Exception {

                List<FriendUpdateInfo> list = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(FRIEND_USER_ID));
                    int type = cursor.getInt(cursor.getColumnIndex(UPD_TYPE));
                    String value = cursor.getString(cursor.getColumnIndex(UPD_VALUE));
                    FriendUpdateInfo info = new FriendUpdateInfo(userId, type, value);
                    list.add(info);
                }

                if (cursor != null) {
                    cursor.close();
                }
                return list;
            }
        });
    }
}
