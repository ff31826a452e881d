/*
 * Caches group records in a local SQLite table and maps them to and from GroupInfo objects.
 * createTable builds the full current schema, and the upgradeTableToV* steps add columns to tables
 * made by older schema versions. saveGroupInfo flattens a GroupInfo into one row keyed by group
 * id, with the manager list encoded as JSON text. loadGroupInfos reads every row back through
 * readGroupInfo. Both reads and writes go through DataTable's submit and use the inherited
 * mSQLiteDatabase.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import group.model.GroupInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工会信息本地缓存
 */

public class GroupInfoTable extends DataTable {

    /**
     * Used by every statement here and returned from getTableName.
     */
    public static final String TABLE_NAME = "t_group_info";

    /**
     * Primary key of the table, so a save replaces any earlier row for the same group id.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_MAX_MEMBER_COUNT = "max_member_count";
    private static final String COLUMN_CURRENT_MEMBER_COUNT = "current_member_count";
    private static final String COLUMN_IS_MEMBER = "is_member";
    private static final String COLUMN_IS_CREATE = "is_create";
    private static final String COLUMN_IS_DISTRUB_SET = "is_distrub_set";
    private static final String COLUMN_CREATE_TIME = "create_time";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_AREA = "area";
    private static final String COLUMN_INTRODUCE = "introduce";
    private static final String COLUMN_MALE_COUNT = "male_count";
    private static final String COLUMN_FEMALE_COUNT = "female_count";
    private static final String COLUMN_AVATAR_TOKEN = "group_avatar";
    private static final String COLUMN_NICK_NAME = "nick_name";
    private static final String COLUMN_USRE_ID = "user_id";
    /**
     * Holds a JSON array of objects, each with a single user_id key, for example
     * [{"user_id":5},{"user_id":9}].
     */
    private static final String COLUMN_MANAGER_LIST = "manager_list"; // 工会管理员列表

    /**
     * Each ContentValues entry maps a column name to its SQL type string, not to row data.
     * DatabaseUtil.createTable receives these with the primary key clause. The list covers every
     * column up to the latest upgrade, so a fresh install needs no alter steps.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, "integer");
        values.put(COLUMN_MAX_MEMBER_COUNT, "integer");
        values.put(COLUMN_CURRENT_MEMBER_COUNT, "integer");
        values.put(COLUMN_IS_MEMBER, "smallint");
        values.put(COLUMN_IS_CREATE, "smallint");
        values.put(COLUMN_IS_DISTRUB_SET, "smallint");
        values.put(COLUMN_CREATE_TIME, "bigint");
        values.put(COLUMN_CATEGORY, "smallint");
        values.put(COLUMN_NAME, "text");
        values.put(COLUMN_AREA, "text");
        values.put(COLUMN_INTRODUCE, "text");
        values.put(COLUMN_MALE_COUNT, "smallint");
        values.put(COLUMN_FEMALE_COUNT, "smallint");
        values.put(COLUMN_AVATAR_TOKEN, "smallint");
        values.put(COLUMN_NICK_NAME, "text");
        values.put(COLUMN_USRE_ID, "integer");
        values.put(COLUMN_MANAGER_LIST, "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(" + COLUMN_ID + ")");
    }

    /**
     * The table is created with the full current schema at this step. The later alter statements
     * may then meet columns that already exist, and their catch blocks absorb the resulting
     * exception.
     */
    @Override
    public void upgradeTableToV8(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV9(SQLiteDatabase db) {
        // The statements run in order inside one try. If the first one throws, the second is
        // skipped, the exception is printed, and the log line still runs.
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_IS_CREATE + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_IS_DISTRUB_SET + " integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(TAG, "t_group_info upgrade from v8 to v9.");
    }

    @Override
    public void upgradeTableToV18(SQLiteDatabase db) {
        // The columns are added one by one. An exception from any of them stops the rest of this
        // block.
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_CREATE_TIME + " bigint default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_CATEGORY + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_NAME + " text default ''");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_AREA + " text default ''");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_INTRODUCE + " text default ''");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_MALE_COUNT + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_FEMALE_COUNT + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_AVATAR_TOKEN + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_NICK_NAME + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(TAG, "t_group_info upgrade from v17 to v18.");
    }

    @Override
    public void upgradeTableToV47(SQLiteDatabase db) {
        try {
            // Defaults of 0 and '' give rows from before this step an empty manager list when they
            // are read.
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_USRE_ID + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_MANAGER_LIST + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(TAG, "t_group_info upgrade from v46 to v47.");
    }

    /**
     * 保存工会信息
     */
    public void saveGroupInfo(final GroupInfo groupInfo) {
        // A null argument is ignored and nothing is submitted.
        if (groupInfo == null) return;
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, groupInfo.getGroupId());
                values.put(COLUMN_USRE_ID, groupInfo.getUserId());
                // Each manager id becomes an object with a user_id key. An empty list encodes as
                // "[]".
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0; i < groupInfo.getManagerList().size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", groupInfo.getManagerList().get(i));
                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.put(COLUMN_MANAGER_LIST, jsonArray.toString());
                values.put(COLUMN_MAX_MEMBER_COUNT, groupInfo.getMaxMemberCount());
                values.put(COLUMN_CURRENT_MEMBER_COUNT, groupInfo.getCurrentMemberCount());
                // Booleans are stored as 1 or 0, and readGroupInfo turns them back with == 1.
                values.put(COLUMN_IS_MEMBER, groupInfo.isMember() ? 1 : 0);
                values.put(COLUMN_IS_CREATE, groupInfo.isCreate() ? 1 : 0);
                values.put(COLUMN_IS_DISTRUB_SET, groupInfo.getDisturbSet());
                values.put(COLUMN_CREATE_TIME, groupInfo.getCreateTime());
                values.put(COLUMN_CATEGORY, groupInfo.getCategoryId());
                values.put(COLUMN_NAME, groupInfo.getName());
                values.put(COLUMN_AREA, groupInfo.getArea());
                values.put(COLUMN_INTRODUCE, groupInfo.getIntroduce());
                values.put(COLUMN_MALE_COUNT, groupInfo.getMaleCount());
                values.put(COLUMN_FEMALE_COUNT, groupInfo.getFemaleCount());
                values.put(COLUMN_AVATAR_TOKEN, groupInfo.getAvatarToken());
                values.put(COLUMN_NICK_NAME, groupInfo.getNickName());
                // replace inserts, or overwrites the row with the same id. Saving group 42 twice
                // leaves one row holding the second set of values.
                mSQLiteDatabase.replace(TABLE_NAME, null, values);
            }
        });
    }

    public List<GroupInfo> loadGroupInfos() {
        // The Callable's list is what loadGroupInfos returns, via DataTable's submit.
        return submit(new Callable<List<GroupInfo>>() {
            @Override
            public List<GroupInfo> call() throws Exception {
                // An empty table gives an empty list, never null.
                List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>(0);
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                // Each row is mapped to a new GroupInfo in query order, with no sorting.
                while (cursor.moveToNext()) {
                    GroupInfo groupInfo = readGroupInfo(cursor);
                    groupInfoList.add(groupInfo);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return groupInfoList;
            }
        });
    }

    /**
     * Rebuilds one GroupInfo from the cursor's current row; the caller positions and closes the
     * cursor.
     */
    private GroupInfo readGroupInfo(Cursor cursor) {
        // Columns are found by name, so the order in which upgrades added them does not matter.
        int groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        int userId = cursor.getInt(cursor.getColumnIndex(COLUMN_USRE_ID));
        int maxMemberCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_MEMBER_COUNT));
        int currentMemberCount = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_MEMBER_COUNT));
        int isMember = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_MEMBER));
        int isCreate = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CREATE));
        int isDistrubSet = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DISTRUB_SET));
        // create_time is read as a long to match the bigint type and the long value stored by
        // saveGroupInfo.
        long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
        int categoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY));
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        String area = cursor.getString(cursor.getColumnIndex(COLUMN_AREA));
        String introduce = cursor.getString(cursor.getColumnIndex(COLUMN_INTRODUCE));
        int maleCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MALE_COUNT));
        int femaleCount = cursor.getInt(cursor.getColumnIndex(COLUMN_FEMALE_COUNT));
        int avatarToken = cursor.getInt(cursor.getColumnIndex(COLUMN_AVATAR_TOKEN));
        String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
        String managerListStr = cursor.getString(cursor.getColumnIndex(COLUMN_MANAGER_LIST));
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupId(groupId);
        groupInfo.setUserId(userId);
        groupInfo.setMaxMemberCount(maxMemberCount);
        groupInfo.setCurrentMemberCount(currentMemberCount);
        groupInfo.setMember(isMember == 1);
        groupInfo.setCreate(isCreate == 1);
        groupInfo.setDisturbSet(isDistrubSet);
        groupInfo.setCreateTime(createTime);
        groupInfo.setCategoryId(categoryId);
        groupInfo.setName(name);
        groupInfo.setArea(area);
        groupInfo.setIntroduce(introduce);
        groupInfo.setMaleCount(maleCount);
        groupInfo.setFemaleCount(femaleCount);
        groupInfo.setAvatarToken(avatarToken);
        groupInfo.setNickName(nickName);
        // Objects built from stored rows are marked not dirty.
        groupInfo.setDirty(false);
        List<Integer> managerList = new ArrayList<>();
        try {
            // A null or empty string, such as the '' default from the v47 step, gives an empty
            // manager list. For "[{"user_id":5},{"user_id":9}]" the list becomes [5, 9]. An object
            // without user_id adds 0, because optInt returns 0 for a missing key.
            if (!TextUtils.isEmpty(managerListStr)) {
                JSONArray jsonArray = new JSONArray(managerListStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    managerList.add(jsonArray.getJSONObject(i).optInt("user_id"));
                }
            }
            // This runs only if parsing succeeds. After a JSONException the manager list is never
            // set on groupInfo, and the object is still returned.
            groupInfo.setManagerList(managerList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
