package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import group.model.GroupSettings;

public class GroupListTable extends DataTable {

    public static final String TABLE_NAME = "t_group_list";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LAST_CLEAR_SMS_ID = "last_clear_sms_id";
    public static final String COLUMN_NEW_SMS_CNT = "new_sms_cnt";
    public static final String COLUMN_ROOM_NAME = "room_name";
    public static final String COLUMN_ROOM_INTRO = "room_intro";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, "integer");
        values.put(COLUMN_LAST_CLEAR_SMS_ID, "bigint");
        values.put(COLUMN_NEW_SMS_CNT, "integer");
        values.put(COLUMN_ROOM_NAME, "text");
        values.put(COLUMN_ROOM_INTRO, "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(" + COLUMN_ID + ")");
    }

    @Override
    public void upgradeTableToV8(SQLiteDatabase db) {
        createTable(db);
    }

    public void saveGroupRooms(final List<GroupSettings> groupSettings, final Boolean isContainOldData) {
        if (groupSettings == null || groupSettings.isEmpty()) return;
        submit(() -> replaceGroupRooms(groupSettings, isContainOldData));
    }

    private void replaceGroupRooms(List<GroupSettings> groupSettings, Boolean isContainOldData) {
        for (GroupSettings groupSetting : groupSettings) {
            int sessionId;
            if (groupSetting == null) continue;
            sessionId = groupSetting.getSessionId();
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, sessionId);
            if (!isContainOldData) {
                values.put(COLUMN_ROOM_NAME, groupSetting.getSummary());
                values.put(COLUMN_ROOM_INTRO, groupSetting.getNotice());
            }
            mSQLiteDatabase.replace(TABLE_NAME, null, values);
        }
    }

    public List<GroupSettings> loadGroupRooms() {
        return submit(new Callable<List<GroupSettings>>() {
            @Override
            public List<GroupSettings> call() throws Exception {
                List<GroupSettings> settingList = new ArrayList<>(0);
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    int newSmsCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NEW_SMS_CNT));
                    String roomName = cursor.getString(cursor.getColumnIndex(COLUMN_ROOM_NAME));
                    String roomIntro = cursor.getString(cursor.getColumnIndex(COLUMN_ROOM_INTRO));

                    if (id == MasterManager.getMasterId()) continue;

                    GroupSettings groupSettings = new GroupSettings();
                    groupSettings.setSessionId(id);
                    groupSettings.setVersion(newSmsCount);
                    groupSettings.setSummary(roomName);
                    groupSettings.setNotice(roomIntro);

                    settingList.add(groupSettings);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return settingList;
            }
        });
    }

    public void deleteGroupRoom(final int id) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = COLUMN_ID + " = " + id;
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
            }
        });
    }

    public void removeRoomsExcept(final int id) {
        submit(() -> deleteRoomsExcept(id));
    }

    private void deleteRoomsExcept(int id) {
        String whereClause = COLUMN_ID + " <> " + id;
        mSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
    }

    public void saveGroupRoom(final int id, final ContentValues values) {
        if (id == 0) return;
        submit(() -> {
            replaceGroupRoom(values);
        });
    }

    private void replaceGroupRoom(ContentValues values) {
        mSQLiteDatabase.replace(TABLE_NAME, null, values);
    }

    public void setLastClearSmsId(int id, long smsId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_LAST_CLEAR_SMS_ID, smsId);
        saveGroupRoom(id, values);
    }

    public long getLastClearSmsId(final int id) {
        return submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                String sql = "select " + COLUMN_LAST_CLEAR_SMS_ID + " from " + TABLE_NAME + " where " + COLUMN_ID + " = " + id;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                long smsId = 0L;
                if (cursor.moveToNext()) {
                    smsId = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_CLEAR_SMS_ID));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return smsId;
            }
        });
    }

    public int getNewSmsCount(final int id) {
        if (id == 0) return 0;
        
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String whereClause = COLUMN_ID + " = " + id;
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);
                int newSmsCount = 0;
                if (cursor.moveToNext()) {
                    newSmsCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NEW_SMS_CNT));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return newSmsCount;
            }
        });
    }

    public void addNewSmsCount(final int id, final int count) {
        if (id == 0) return;
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = COLUMN_ID + " = " + id;
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);
                int newSmsCount = 0;
                if (cursor.moveToNext()) {
                    newSmsCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NEW_SMS_CNT));
                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, id);
                values.put(COLUMN_NEW_SMS_CNT, newSmsCount + count);
                mSQLiteDatabase.replace(TABLE_NAME, null, values);
            }
        });
    }

    public void resetNewSmsCount(int id) {
        if (id == 0) return;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NEW_SMS_CNT, 0);
        saveGroupRoom(id, values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
