/*
 * Caches group records in the SQLite table t_group_cache, one row per group keyed by group_id.
 * createTable defines the columns, the v18 hook creates the table whole, and the v47 hook adds
 * user_id and manager_list to tables made earlier. saveGroups and updateGroup flatten each
 * GroupInfo into ContentValues and encode its manager list as a JSON array of {"user_id": id}
 * objects; loadGroups parses that array back into integer ids. Reads and writes go through submit
 * and mSQLiteDatabase, while the schema methods use the db handed to them.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.chat.GroupManager;
import group.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息缓存表
 */

public class GroupCacheTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase db) {
        // Each entry maps a column name to a SQL type string, not to a value.
        // DatabaseUtil.createTable builds the table from these pairs plus the trailing constraint,
        // which makes group_id the primary key.
        ContentValues values = new ContentValues();
        values.put("group_id", "integer");
        values.put("group_name", "text");
        values.put("category", "smallint");
        values.put("current_user_count", "integer");
        values.put("max_user_num", "integer");
        values.put("group_area", "text");
        values.put("create_dt", "bigint");
        values.put("group_introduce", "text");
        values.put("user_id", "integer");
        values.put("manager_list", "text");
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(group_id)");
    }

    @Override
    public void upgradeTableToV18(SQLiteDatabase db) {
        // At v18 the table is created with the current column set, which already includes user_id
        // and manager_list.
        createTable(db);
    }

    @Override
    public void upgradeTableToV47(SQLiteDatabase db) {
        // Both alter statements share one try. An exception from either is printed and swallowed,
        // so the upgrade still goes on. A failure in the first statement skips the second.
        try {
            db.execSQL("alter table " + getTableName() + " add column user_id integer default 0");
            db.execSQL("alter table " + getTableName() + " add column manager_list text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, getTableName() + " upgrade from v46 to v47.");
    }

    public void saveGroups(final List<GroupInfo> groups) {
        // Null or empty input returns before anything is submitted, so no work is queued.
        if (groups == null || groups.isEmpty()) return;
        GroupManager.logDebug("save group date, list size : " + groups.size());
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // There is one insert per group. Because group_id is the primary key,
                    // inserting a group that is already stored fails, and SQLiteDatabase.insert
                    // reports that by returning -1 rather than throwing. The loop moves on and the
                    // stored row stays unchanged; updateGroup is the path that rewrites an
                    // existing row.
                    for (GroupInfo group : groups) {
                        ContentValues valuess = new ContentValues();
                        valuess.put("group_id", group.getGroupId());
                        valuess.put("user_id", group.getUserId());
                        valuess.put("group_name", group.getName());
                        valuess.put("category", group.getCategoryId());
                        valuess.put("current_user_count", group.getCurrentMemberCount());
                        valuess.put("max_user_num", group.getMemberCount());
                        valuess.put("group_area", group.getArea());
                        valuess.put("create_dt", group.getCreateTime());
                        valuess.put("group_introduce", group.getIntroduce());
                        // Manager ids become single-key objects. For example, ids 7 and 9 give
                        // [{"user_id":7},{"user_id":9}], which is the shape loadGroups reads back.
                        JSONArray array = new JSONArray();
                        try {
                            for (int i = 0; i < group.getManagerList().size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", group.getManagerList().get(i));
                                array.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A group with no managers stores "[]".
                        valuess.put("manager_list", array.toString());
                        mSQLiteDatabase.insert(getTableName(), null, valuess);
                    }
                } catch (Exception e) {
                    // An exception ends the whole loop. Groups already inserted stay, and the
                    // groups after the failing one are not saved.
                    GroupManager.logDebug("save room data error : " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    public List<GroupInfo> loadGroups() {
        GroupManager.logDebug("get group data");
        // The list built by the Callable is returned to the caller through submit.
        return submit(new Callable<List<GroupInfo>>() {
            @Override
            public List<GroupInfo> call() throws Exception {
                List<GroupInfo> list = new ArrayList<>();
                try {
                    // With no selection or order, the query reads every row in the order SQLite
                    // returns them.
                    Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        GroupInfo info = new GroupInfo();
                        info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                        info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                        info.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                        info.setCategoryId(cursor.getInt(cursor.getColumnIndex("category")));
                        info.setCurrentMemberCount(cursor.getInt(cursor.getColumnIndex("current_user_count")));
                        info.setMaxMemberCount(cursor.getInt(cursor.getColumnIndex("max_user_num")));
                        info.setArea(cursor.getString(cursor.getColumnIndex("group_area")));
                        // create_dt is written as a long and read back with getLong.
                        info.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
                        info.setIntroduce(cursor.getString(cursor.getColumnIndex("group_introduce")));
                        // The object has just been built from stored data, so it is marked as not
                        // dirty.
                        info.setDirty(false);

                        // Rows that existed before v47 hold the default '' in manager_list.
                        // JSONArray rejects that with a JSONException, and the catch leaves
                        // integers empty.
                        String managerList = cursor.getString(cursor.getColumnIndex("manager_list"));
                        List<Integer> integers = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(managerList);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // optInt gives 0 for an entry that has no numeric user_id.
                                integers.add(object.optInt("user_id"));
                            }
                            info.setManagerList(integers);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs whether or not parsing succeeded, so a row whose manager_list
                        // can't be parsed still gets an empty list.
                        info.setManagerList(integers);
                        list.add(info);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    GroupManager.logDebug("get group data, list size : " + list.size());
                } catch (Exception e) {
                    // On any error the rows gathered so far are returned in place of an exception,
                    // so the caller can receive a partial list.
                    GroupManager.logDebug("get group data error " + e.toString());
                    e.printStackTrace();
                }
                return list;
            }
        });
    }

    /**
     * Rewrites every column of the row whose group_id matches. If no row matches, update changes
     * nothing and no row is inserted.
     */
    public void updateGroup(final GroupInfo group) {
        if (group == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // The id is bound as a string argument to the "group_id = ?" placeholder.
                String[] params = {String.valueOf(group.getGroupId())};
                ContentValues valuess = new ContentValues();
                valuess.put("group_id", group.getGroupId());
                valuess.put("user_id", group.getUserId());
                valuess.put("group_name", group.getName());
                valuess.put("category", group.getCategoryId());
                valuess.put("current_user_count", group.getCurrentMemberCount());
                valuess.put("max_user_num", group.getMemberCount());
                valuess.put("group_area", group.getArea());
                valuess.put("create_dt", group.getCreateTime());
                valuess.put("group_introduce", group.getIntroduce());
                JSONArray array = new JSONArray();
                try {
                    for (int i = 0; i < group.getManagerList().size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", group.getManagerList().get(i));
                        array.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This uses the same JSON shape as saveGroups, so loadGroups can parse rows
                // written by either method.
                valuess.put("manager_list", array.toString());
                mSQLiteDatabase.update(getTableName(), valuess, "group_id = ?", params);
            }
        });
    }

    /**
     * 清除群缓存
     */
    public void clearGroups() {
        // The task deletes every row and is queued through submit like the other writes.
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    @Override
    public String getTableName() {
        // The DDL, the upgrades and every statement in this class use this name.
        return "t_group_cache";
    }
}
