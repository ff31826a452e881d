/*
 * Stores join applications for groups in t_member_apply_info. Each row holds the applicant
 * (apply_user_id), the target group, display data, a state code and a read flag. GroupRole carries
 * a row in memory, with rank holding apply_user_id and level holding group_id. saveApply inserts a
 * row or updates it by the (apply_user_id, group_id) pair, the query methods rebuild GroupRole
 * lists, and the bulk methods change states or read flags with direct SQL. Upgrades add read_state
 * at v12 and apply_user_id/group_id at v19, and the v19 step back-fills apply_user_id from
 * user_id.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.model.GroupRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 成员申请信息表
 */

public class MemberApplyTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("apply_user_id", "integer");//申请者ID
        values.put("group_id", "integer");//申请群ID
        values.put("user_name", "text");//申请者名字
        values.put("web_path", "text");
        values.put("file_name", "text");
        values.put("apply_state", "tinyint");//申请状态
        values.put("apply_time", "bigint");//申请时间
        values.put("read_state", "tinyint");//申请消息是否已读
        // user_id is the primary key, but saveApply and the delete and update methods select rows
        // by apply_user_id and group_id instead.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(user_id)");
    }

    @Override
    public void upgradeTableToV8(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV12(SQLiteDatabase db) {
        try {
            // Rows that existed before v12 get read_state 1, so older applications never count as
            // unread.
            db.execSQL("alter table " + getTableName() + " add column read_state tinyint default 1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(TAG, getTableName() + " upgrade from v11 " + "to v12.");
    }

    @Override
    public void upgradeTableToV19(SQLiteDatabase db) {
        try {
            // Existing rows get 0 in both new columns. A failure is printed and the upgrade
            // continues to the back-fill.
            db.execSQL("alter table " + getTableName() + " add column apply_user_id integer default 0");
            db.execSQL("alter table " + getTableName() + " add column group_id integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The back-fill copies each row's user_id into apply_user_id, and group_id keeps its
        // default 0. queryApplies reads through the db being upgraded rather than mSQLiteDatabase.
        for (GroupRole role : queryApplies(db)){
            ContentValues values = new ContentValues();
            values.put("apply_user_id", role.getUserId());
            db.update(getTableName(), values, "user_id = " + role.getUserId(), null);
        }

        AppLogger.d(TAG, getTableName() + " upgrade from v18 " + "to v19.");
    }

    /**
     * 保存新的申请，如申请已存在，则更新
     */
    public void saveApply(final GroupRole role){
        // A null role returns without queuing any work.
        if (role == null)
            return;
        submit(() -> upsertApply(role));
    }

    /**
     * Counts the rows with the same apply_user_id and group_id, then updates them if any exist or
     * inserts a new row. Both steps run in one submitted task.
     */
    private void upsertApply(final GroupRole role) {
        // The order matches the placeholders: rank binds to apply_user_id and level binds to
        // group_id. The same array is reused for the update's where clause.
        final String[] params = {
                String.valueOf(role.getRank()),
                String.valueOf(role.getLevel())
        };
        String sql = "select count(1) from " + getTableName() + " where apply_user_id = ? and group_id = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, params);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        // These columns are shared by the update and insert paths. Neither path sets user_id.
        ContentValues values = new ContentValues();
        values.put("apply_user_id", role.getRank());
        values.put("user_name", role.getUserName());
        values.put("group_id", role.getLevel());
        values.put("web_path", role.getWebPath());
        values.put("file_name", role.getFileName());
        values.put("apply_state", role.getApplyState());
        values.put("apply_time", role.getApplyTime());

        // Example: count 1 means the existing row has its name, paths, state and time overwritten
        // but keeps its read flag. Count 0 means a new row is inserted with the role's read state.
        if (count > 0) {
            //更新
            String where = "apply_user_id = ? and group_id = ?";
            // 注意：这里不要设置readState，这一项应该保持不变
            mSQLiteDatabase.update(getTableName(), values, where, params);
        } else {
            //插入
            values.put("read_state", role.getReadState());
            mSQLiteDatabase.insert(getTableName(), null, values);
        }
    }

    /**
     * 根据申请者id删除申请记录
     */
    public void deleteByApplyUserId(final int applyUserId){
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes this applicant's rows for every group; deleteByUserAndGroup narrows the
                // delete to one group.
                String where = "apply_user_id = " + applyUserId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    public void deleteByUserAndGroup(final int applyUserId, final int groupId){
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "apply_user_id = " + applyUserId + " and group_id = " + groupId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    /**
     * 根据申请者id更新信息
     */
    public void updateByApplyUserId(final int applyUserId, final ContentValues values) {
        // The caller's values are applied to every row of this applicant, across all groups.
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "apply_user_id = " + applyUserId;
                mSQLiteDatabase.update(getTableName(), values, where, null);
            }
        });
    }

    /**
     * 获得未读消息的数量
     */
    public int getUnreadCount() {
        // Only rows at 0 are counted. Rows from before v12 hold 1 and are never counted.
        String condition = "read_state = 0"; // 未读
        return getLineCount(condition);
    }

    /**
     * 查询是否存在申请
     */
    public boolean hasApply(int applyUserId, int groupId) {
        // Returns true when at least one row has this applicant and group pair.
        String condition = "apply_user_id = " + applyUserId + " and group_id = " + groupId;
        return getLineCount(condition) > 0;
    }

    /**
     * 得到当前用户申请状态为2的申请记录
     */
    public List<GroupRole> getPendingApplies() {
        // Returns the rows where the current user (MasterManager.getMasterId) is the applicant and
        // apply_state is 2. There is no ordering clause, so rows come back in whatever order
        // SQLite returns them.
        return submit(new Callable<List<GroupRole>>() {
            @Override
            public List<GroupRole> call() throws Exception {
                List<GroupRole> applies = new ArrayList<>();
                int wid = MasterManager.getMasterId();
                // Both values are bound as strings to the two placeholders.
                String[] params = {String.valueOf(wid), String.valueOf(2)};

                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, "apply_user_id = ? and apply_state = ?", params, null, null, null);
                while (cursor.moveToNext()) {
                    int applyUserId = cursor.getInt(cursor.getColumnIndex("apply_user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String webPath = cursor.getString(cursor.getColumnIndex("web_path"));
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    long applyTime = cursor.getLong(cursor.getColumnIndex("apply_time"));
                    int applyState = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));

                    // The columns map to the role as rank = apply_user_id and level = group_id.
                    // user_id is not read, so it is not set on these roles.
                    GroupRole role = new GroupRole();
                    role.setRank(applyUserId);
                    role.setLevel(groupId);
                    role.setUserName(userName);
                    role.setWebPath(webPath);
                    role.setFileName(fileName);
                    role.setApplyTime(applyTime);
                    role.setApplyState(applyState);
                    role.setReadState(readState);

                    applies.add(role);
                }

                if (cursor != null) {
                    cursor.close();
                }
                return applies;
            }
        });
    }

    /**
     * 按申请时间倒序查询所有申请
     */
    public List<GroupRole> getAllApplies() {
        return submit(new Callable<List<GroupRole>>() {
            @Override
            public List<GroupRole> call() throws Exception {
                List<GroupRole> applies = new ArrayList<>();

                // Sorts newest first by apply_time; for example, 2000 comes before 1000.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, "apply_time desc");
                while (cursor.moveToNext()) {
                    int applyUserId = cursor.getInt(cursor.getColumnIndex("apply_user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String webPath = cursor.getString(cursor.getColumnIndex("web_path"));
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    long applyTime = cursor.getLong(cursor.getColumnIndex("apply_time"));
                    int applyState = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));

                    GroupRole role = new GroupRole();
                    role.setRank(applyUserId);
                    role.setLevel(groupId);
                    role.setUserName(userName);
                    role.setWebPath(webPath);
                    role.setFileName(fileName);
                    role.setApplyTime(applyTime);
                    role.setApplyState(applyState);
                    role.setReadState(readState);

                    applies.add(role);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return applies;
            }
        });
    }

    /**
     * Reads through the db argument because upgradeTableToV19 calls it with the database being
     * upgraded. Unlike the public queries, it also copies user_id into each role.
     */
    private List<GroupRole> queryApplies(final SQLiteDatabase db) {
        return submit(new Callable<List<GroupRole>>() {
            @Override
            public List<GroupRole> call() throws Exception {
                List<GroupRole> applies = new ArrayList<>();

                Cursor cursor = db.query(getTableName(), null, null, null, null, null, "apply_time desc");
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    int applyUserId = cursor.getInt(cursor.getColumnIndex("apply_user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String webPath = cursor.getString(cursor.getColumnIndex("web_path"));
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    long applyTime = cursor.getLong(cursor.getColumnIndex("apply_time"));
                    int applyState = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));

                    GroupRole role = new GroupRole();
                    // This user_id is the value the v19 back-fill writes into apply_user_id.
                    role.setUserId(userId);
                    role.setRank(applyUserId);
                    role.setLevel(groupId);
                    role.setUserName(userName);
                    role.setWebPath(webPath);
                    role.setFileName(fileName);
                    role.setApplyTime(applyTime);
                    role.setApplyState(applyState);
                    role.setReadState(readState);

                    applies.add(role);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return applies;
            }
        });
    }

    /**
     * 清除所有申请记录
     */
    public void clearAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                // With no selection, every application row is deleted.
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    /**
     * 将某群所有申请的状态设为3
     */
    public void expireByGroupId(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Every application of the group becomes state 3 whatever its current state, so a
                // pending 2 becomes 3 as well.
                String sql = "update " + getTableName() + " set apply_state = " + 3 +
                        " where group_id = " + groupId;
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    /**
     * 将所有未读设为已读
     */
    public void markAllRead() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Only rows at 0 change. Rows already at 1 are left untouched.
                String sql = "update " + getTableName() + " set " + "read_state = 1 where read_state = 0";
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    @Override
    public String getTableName() {
        // The DDL, the upgrades and every query in this class use this name.
        return "t_member_apply_info";
    }
}
