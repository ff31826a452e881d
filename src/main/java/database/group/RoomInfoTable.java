/*
 * Keeps one cached row of room details per room id in a local SQLite table and converts between
 * those rows and RoomInfo objects. createTable builds the current column set, and the upgrade
 * hooks bring older schemas forward by creating the table or by adding columns with default 0.
 * Reads and writes go through the inherited submit and mSQLiteDatabase. getRoomInfos passes a
 * Callable that maps every row to a RoomInfo, saveRoomInfo inserts or overwrites one room keyed by
 * room_id, and updateRoomInfoByOwner patches chosen columns on all rows of one owner.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import chatroom.core.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 房间信息表
 */
public class RoomInfoTable extends DataTable {

    private static final String TABLE_NAME = "t_room_info";

    /**
     * Column names are public so callers of updateRoomInfoByOwner can key their ContentValues by
     * them.
     */
    public static final String FIELD_ROOM_ID = "room_id";
    public static final String FIELD_OWNER_ID = "owner_id";
    public static final String FIELD_ROOM_NAME = "room_name";
    public static final String FIELD_ROOM_INTRO = "room_intro";
    public static final String FIELD_TOPIC_TYPE = "topic_type";
    public static final String FIELD_CHARGE_SETTING = "charge_setting";
    public static final String FIELD_AVATAR_TOKEN = "avatar_token";
    public static final String FIELD_EXPIRE_DAYS = "expire_days";
    public static final String FIELD_MAX_ONLINE = "max_online";
    public static final String FIELD_MAX_ONLINE_DATE = "max_online_date";
    public static final String FIELD_LAST_OPEN_TIME = "open_date";
    public static final String FIELD_LAST_REFRESH_DT = "last_refresh_dt";
    public static final String FIELD_MAX_HEAT = "field_max_hot_value";
    public static final String FIELD_MAX_HEAT_DATE = "field_max_hot_value_date";


    @Override
    public void createTable(SQLiteDatabase db) {
        // Each entry maps a column name to its SQL type name rather than to data.
        // DatabaseUtil.createTable receives this map together with the primary key clause on
        // room_id, so a room id can appear at most once.
        ContentValues values = new ContentValues();
        values.put(FIELD_ROOM_ID, "integer");
        values.put(FIELD_OWNER_ID, "integer");
        values.put(FIELD_ROOM_NAME, "text");
        values.put(FIELD_ROOM_INTRO, "text");
        values.put(FIELD_TOPIC_TYPE, "integer");
        values.put(FIELD_CHARGE_SETTING, "integer");
        values.put(FIELD_AVATAR_TOKEN, "integer");
        values.put(FIELD_EXPIRE_DAYS, "integer");
        values.put(FIELD_MAX_ONLINE, "integer");
        values.put(FIELD_MAX_ONLINE_DATE, "bigint");
        values.put(FIELD_MAX_HEAT, "integer");
        values.put(FIELD_MAX_HEAT_DATE, "bigint");
        values.put(FIELD_LAST_OPEN_TIME, "bigint");
        values.put(FIELD_LAST_REFRESH_DT, "bigint");

        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(room_id)");
    }

    /**
     * Adds the columns for this schema step, each with default 0, so existing rows read back as 0.
     * The statements run in order inside one try. An exception from any of them, for instance
     * because the column already exists, is printed, and the statements after it are not run.
     */
    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_LAST_OPEN_TIME + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_LAST_REFRESH_DT + " bigint default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_MAX_HEAT + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_MAX_HEAT_DATE + " bigint default 0");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns what the inherited submit yields for the Callable, which is the list built by
     * queryRoomInfos. An empty table gives an empty list.
     */
    public List<RoomInfo> getRoomInfos() {
        return submit(new Callable<List<RoomInfo>>() {
            @Override
            public List<RoomInfo> call() throws Exception {
                return queryRoomInfos();
            }
        });
    }

    /**
     * Reads every row with no filter and no ordering, so the list order is whatever SQLite
     * returns. Each value is fetched by column name through getColumnIndex, so the column order in
     * the table does not matter.
     */
    private List<RoomInfo> queryRoomInfos() {
        List<RoomInfo> rooms = new ArrayList<>();
        Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int roomId = cursor.getInt(cursor.getColumnIndex(FIELD_ROOM_ID));
            int ownerId = cursor.getInt(cursor.getColumnIndex(FIELD_OWNER_ID));
            String roomName = cursor.getString(cursor.getColumnIndex(FIELD_ROOM_NAME));
            String roomIntro = cursor.getString(cursor.getColumnIndex(FIELD_ROOM_INTRO));
            String topicType = cursor.getString(cursor.getColumnIndex(FIELD_TOPIC_TYPE));
            int chargeSetting = cursor.getInt(cursor.getColumnIndex(FIELD_CHARGE_SETTING));
            int avatarToken = cursor.getInt(cursor.getColumnIndex(FIELD_AVATAR_TOKEN));
            int expireDays = cursor.getInt(cursor.getColumnIndex(FIELD_EXPIRE_DAYS));
            int maxOnline = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_ONLINE));
            long maxOnlineDate = cursor.getLong(cursor.getColumnIndex(FIELD_MAX_ONLINE_DATE));
            long openDate = cursor.getLong(cursor.getColumnIndex(FIELD_LAST_OPEN_TIME));
            long lastRefreshDt = cursor.getLong(cursor.getColumnIndex(FIELD_LAST_REFRESH_DT));
            int maxHotValue = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_HEAT));
            int maxHotValueDate = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_HEAT_DATE));
            RoomInfo roomInfo = new RoomInfo()
                    .roomId(roomId)
                    .ownerId(ownerId)
                    .roomName(roomName);
            roomInfo.roomIntro(roomIntro);
            roomInfo.topicType(topicType)
                    .chargeSetting(chargeSetting)
                    .roomAvatarToken(avatarToken)
                    .expireDays(expireDays)
                    .setMaxOnline(maxOnline)
                    .setMaxOnlineDate(maxOnlineDate)
                    .setLastOpenTime(openDate)
                    .setLastRefreshDT(lastRefreshDt)
                    .setMaxHeatValue(maxHotValue)
                    .setMaxHeatValueDate(maxHotValueDate);
            rooms.add(roomInfo);
        }
        if (cursor != null) {
            cursor.close();
        }
        return rooms;
    }

    public void saveRoomInfo(final RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        // SQLiteDatabase.replace removes any row that conflicts on room_id and then inserts the
        // new one. Saving room 1001 twice therefore leaves one row holding the second call's
        // values. The getters run inside the Runnable, so the row gets the values the RoomInfo has
        // when the work runs, not when saveRoomInfo was called.
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(FIELD_ROOM_ID, roomInfo.getRoomId());
                values.put(FIELD_OWNER_ID, roomInfo.getOwnerId());
                values.put(FIELD_ROOM_NAME, roomInfo.getRoomName());
                values.put(FIELD_ROOM_INTRO, roomInfo.getRoomIntro());
                values.put(FIELD_TOPIC_TYPE, roomInfo.getTopicType());
                values.put(FIELD_CHARGE_SETTING, roomInfo.getChargeSetting());
                values.put(FIELD_AVATAR_TOKEN, roomInfo.getRoomAvatarToken());
                values.put(FIELD_EXPIRE_DAYS, roomInfo.getExpireDays());
                values.put(FIELD_MAX_ONLINE, roomInfo.getMaxOnline());
                values.put(FIELD_MAX_ONLINE_DATE, roomInfo.getMaxOnlineDate());
                values.put(FIELD_LAST_OPEN_TIME, roomInfo.getLastOpenTime());
                values.put(FIELD_LAST_REFRESH_DT, roomInfo.getLastRefreshDT());
                values.put(FIELD_MAX_HEAT, roomInfo.getMaxHeatValue());
                values.put(FIELD_MAX_HEAT_DATE, roomInfo.getMaxHeatValueDate());
                mSQLiteDatabase.replace(TABLE_NAME, null, values);
            }
        });

    }

    /**
     * Writes only the columns present in values, on every row whose owner_id equals ownerId. For
     * example, ownerId 42 gives the clause owner_id = 42. If no row matches, nothing changes and
     * nothing is inserted.
     */
    public void updateRoomInfoByOwner(final int ownerId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = FIELD_OWNER_ID + " = " + ownerId;
                mSQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
            }
        });
    }

    /**
     * At this schema step the table is created with the full current column set.
     */
    @Override
    public void upgradeTableToV4(SQLiteDatabase db) {
        createTable(db);
        AppLogger.d(TAG, "t_room_info upgrade for v3.");
    }

    /**
     * Adds the max online columns with default 0. If the first statement throws, for instance
     * because the column is already present, the exception is printed rather than rethrown and the
     * second statement is skipped.
     */
    @Override
    public void upgradeTableToV13(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_MAX_ONLINE + " integer default 0");
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_MAX_ONLINE_DATE + " bigint default 0");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
