/*
 * Stores friend-application records in the table t_apply_friend_info, where most lookups match on
 * the pair user_id and apply_state. Each read and write is wrapped in a Runnable or Callable and
 * handed to the inherited submit, which runs it against mSQLiteDatabase. Methods with a Callable
 * return the FriendApply objects that the query rebuilds column by column. A read_state of 0 means
 * unread: getUnreadCount counts those rows and markAllRead sets them to 1. Two upgrade hooks add
 * the reach_time and read_state columns to tables built before those columns existed.
 */
package database.interaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import friend.model.FriendApply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FriendApplyTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        // Each entry maps a column name to its SQL type, and DatabaseUtil.createTable builds the
        // table from this map.
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("user_name", "text");
        values.put("user_remark", "text");
        values.put("user_apply_dt", "bigint");
        values.put("reach_time", "bigint");
        values.put("apply_state", "integer");
        values.put("read_state", "tinyint");

        DatabaseUtil.createTable(db, "t_apply_friend_info", values, "");
    }

    /**
     * A null apply returns at once and submits nothing.
     */
    public void saveApply(final FriendApply apply, final boolean update) {
        if (apply == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = ? and apply_state = ?";
                String[] whereArgs = new String[]{String.valueOf(apply.getUserId()), String.valueOf(apply.getApplyState())};
                // Counts the existing rows that match this apply's user_id and apply_state, which
                // decides whether to update or insert.
                String sql = "select count(1) from " + getTableName() + " where " + whereClause;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, whereArgs);

                int count = 0;
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("user_id", apply.getUserId());
                values.put("user_name", apply.getUserName());
                values.put("reach_time", apply.getReachTime());
                values.put("user_apply_dt", apply.getApplyDt());
                values.put("user_remark", apply.getUserRemark());
                values.put("apply_state", apply.getApplyState());
                values.put("read_state", apply.getReadState());
                // An update happens only when a matching row exists and update is true. With
                // update false, a new row is inserted even when one already matches: saving user 7
                // with state 1 twice leaves two rows. When update is true, every matching row is
                // overwritten with the same values.
                if (count > 0 && update) {
                    mSQLiteDatabase.update("t_apply_friend_info", values, "user_id = ? and apply_state = ?",
                            new String[]{String.valueOf(apply.getUserId()), String.valueOf(apply.getApplyState())});
                } else {
                    values.put("read_state", apply.getReadState());
                    mSQLiteDatabase.insert("t_apply_friend_info", null, values);
                }
            }
        });
    }

    /**
     * Removes only rows whose user_id and apply_state both match, so other states for the same
     * user remain.
     */
    public void deleteApply(final int userId, final int applyState) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = ? and apply_state = ?";
                String[] whereArgs = new String[]{String.valueOf(userId),String.valueOf(applyState)};

                mSQLiteDatabase.delete("t_apply_friend_info", whereClause, whereArgs);
            }
        });
    }

    /**
     * Matches on user_id alone, so the caller's values are written to every row for that user,
     * whatever its apply_state.
     */
    public void updateApply(final int userId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = '" + userId +"'";
                mSQLiteDatabase.update("t_apply_friend_info", values, whereClause, null);
            }
        });
    }

    /**
     * Removes every row for the user, whatever its apply_state.
     */
    public void deleteByUserId(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = " + userId;
                mSQLiteDatabase.delete("t_apply_friend_info", whereClause, null);
            }
        });
    }

    /**
     * The second argument is bound to the apply_state column, so this deletes the same rows as
     * deleteApply with those arguments.
     */
    public void removeApply(final int userId, final int read_state) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = ? and apply_state = ?";
                String[] whereArgs = new String[]{String.valueOf(userId),String.valueOf(read_state)};

                mSQLiteDatabase.delete("t_apply_friend_info", whereClause, whereArgs);
            }
        });
    }

    /**
     * Passes the condition read_state = 0 to the inherited getLineCount. Rows that existed before
     * the v12 upgrade received read_state 1, so they are not counted as unread.
     */
    public int getUnreadCount() {
        return getLineCount("read_state = 0");
    }

    public void markAllRead(){
        submit(new Runnable() {
            @Override
            public void run() {
                // Only rows that are currently 0 are changed, and rows already at 1 are left
                // alone.
                mSQLiteDatabase.execSQL("update t_apply_friend_info set read_state = 1 where read_state = 0");
            }
        });
    }

    /**
     * The second argument is matched against apply_state. Returns null when no row matches, and
     * when several rows match, only the first row the cursor returns is used.
     */
    public FriendApply getApply(final int userId, final int read_state) {
        return submit(new Callable<FriendApply>() {
            @Override
            public FriendApply call() throws Exception {
                FriendApply apply = null;

                String whereClause = "user_id = ? and apply_state = ?";
                String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(read_state)};

                Cursor cursor = mSQLiteDatabase.query("t_apply_friend_info", null, whereClause, whereArgs, null, null, null);
                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    String userRemark = cursor.getString(cursor.getColumnIndex("user_remark"));
                    long applyDt = cursor.getLong(cursor.getColumnIndex("user_apply_dt"));
                    long reachTime = cursor.getLong(cursor.getColumnIndex("reach_time"));
                    int state = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));
                    apply = new FriendApply();
                    apply.setUserId(userId);
                    apply.setUserName(userName);
                    apply.setUserRemark(userRemark);
                    apply.setApplyDt(applyDt);
                    apply.setReachTime(reachTime);
                    apply.setApplyState(state);
                    apply.setReadState(readState);
                }
                if (cursor != null){
                    cursor.close();
                }
                return apply;
            }
        });
    }

    public List<FriendApply> getAllApplies() {
        return submit(new Callable<List<FriendApply>>() {
            @Override
            public List<FriendApply> call() throws Exception {
                List<FriendApply> applies = new ArrayList<>();
                // Passing null columns and no filter returns every column of every row, sorted by
                // user_apply_dt newest first. The result is an empty list when the table is empty.
                Cursor cursor = mSQLiteDatabase.query("t_apply_friend_info", null, null, null, null, null, "user_apply_dt desc");
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    String userRemark = cursor.getString(cursor.getColumnIndex("user_remark"));
                    long applyDt = cursor.getLong(cursor.getColumnIndex("user_apply_dt"));
                    long reachTime = cursor.getLong(cursor.getColumnIndex("reach_time"));
                    int state = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));
                    FriendApply apply = new FriendApply();
                    apply.setUserId(userId);
                    apply.setUserName(userName);
                    apply.setUserRemark(userRemark);
                    apply.setApplyDt(applyDt);
                    apply.setReachTime(reachTime);
                    apply.setApplyState(state);
                    apply.setReadState(readState);
                    applies.add(apply);
                }
                if (cursor != null){
                    cursor.close();
                }
                return applies;
            }
        });
    }

    public void clearAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Null where-arguments delete every row in the table.
                mSQLiteDatabase.delete("t_apply_friend_info", null, null);
            }
        });
    }

    @Override
    public void upgradeTableToV4(SQLiteDatabase db) {
        // If the ALTER fails, for example because the column already exists, the exception is
        // printed and swallowed so the upgrade step still finishes and logs. Existing rows get
        // reach_time 0.
        try {
            db.execSQL("alter table t_apply_friend_info add column reach_time bigint default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_apply_friend_info upgrade from v3 to v4.");
    }

    @Override
    public void upgradeTableToV12(SQLiteDatabase db) {
        try {
            // Existing rows get read_state 1, so applications saved before this column existed
            // count as read. The exception is swallowed in the same way as in the v4 step.
            db.execSQL("alter table t_apply_friend_info add column read_state tinyint default 1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_apply_friend_info upgrade from v3 to v4.");
    }

    @Override
    public String getTableName() {
        // saveApply's count query builds its SQL from this name, while the other methods write the
        // same literal directly, so changing the name means changing every occurrence.
        return "t_apply_friend_info";
    }
}
