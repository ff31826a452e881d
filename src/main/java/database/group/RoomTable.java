/*
 * Caches voice room lists in a local SQLite table and keeps three lists side by side by tagging
 * each row with a room_type of 0, 1 or 2. The public save, get and clear methods each forward to
 * one private helper with a fixed type, so each list is written, read and cleared on its own. The
 * composite primary key of _id and room_type lets the same room sit in more than one list. All
 * database work runs through the inherited submit on mSQLiteDatabase, and queries map each row
 * back to a RoomInfo2. The upgrade hooks create the table or add columns introduced later.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.manage.RoomListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 语音房间数据表
 */

public class RoomTable extends DataTable {

    private static final String TABLE_NAME = "t_room";

    /**
     * Stored as bigint and read with getLong, matching the long room id passed to
     * RoomInfo2.setRoomId.
     */
    public static final String FIELD_ROOM_ID = "_id";
    public static final String FIELD_OWNER_ID = "owner_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_MAX_USER_NUM = "max_user_num";
    public static final String FIELD_MAX_SPEAKER_NUM = "max_speaker_num";
    public static final String FIELD_CURRENT_USER_NUM = "current_user_num";
    public static final String FIELD_CREATE_DT = "create_dt";
    public static final String FIELD_PCMS_ADDRESS = "pcms_address";
    public static final String FIELD_PCMS_PORT = "pcms_port";
    public static final String FIELD_DISCUSS_TOPIC = "discuss_topic";
    public static final String FIELD_INTRO = "intro";
    public static final String FIELD_LIMIT_TYPE = "limit_type";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_CHARGE = "charge";
    public static final String FIELD_CURRENT_ORDER = "current_order";
    public static final String FIELD_LIKE_NUM = "like_num";
    public static final String FIELD_HEAT_NUM = "heat_num";
    public static final String FIELD_POPULARITY_NUM = "popularity_num";
    public static final String FIELD_FAVORITE_NUM = "favorite_num";
    public static final String FIELD_ORDER_ID = "order_id";
    public static final String FIELD_CREATE_SECONDS = "create_seconds";
    public static final String FIELD_AREA = "area";
    public static final String FIELD_ROOM_ICON = "room_icon";
    /**
     * Marks which list a row belongs to, using the 0, 1 or 2 passed in by the wrappers. It is also
     * part of the primary key.
     */
    public static final String FIELD_ROOM_TYPE = "room_type";
    public static final String FIELD_TOPIC_TYPE = "topic_type";

    @Override
    public void createTable(SQLiteDatabase db) {
        // Column names map to SQL type names. The primary key on _id plus room_type allows one row
        // per room per list.
        ContentValues values = new ContentValues();
        values.put(FIELD_ROOM_ID, "bigint");
        values.put(FIELD_OWNER_ID, "integer");
        values.put(FIELD_NAME, "text");
        values.put(FIELD_MAX_USER_NUM, "integer");
        values.put(FIELD_MAX_SPEAKER_NUM, "integer");
        values.put(FIELD_CURRENT_USER_NUM, "integer");
        values.put(FIELD_CREATE_DT, "bigint");
        values.put(FIELD_PCMS_ADDRESS, "bigint");
        values.put(FIELD_PCMS_PORT, "integer");
        values.put(FIELD_DISCUSS_TOPIC, "text");
        values.put(FIELD_INTRO, "text");
        values.put(FIELD_LIMIT_TYPE, "integer");
        values.put(FIELD_CATEGORY, "integer");
        values.put(FIELD_CHARGE, "integer");
        values.put(FIELD_CURRENT_ORDER, "integer");
        values.put(FIELD_LIKE_NUM, "integer");
        values.put(FIELD_HEAT_NUM, "integer");
        values.put(FIELD_POPULARITY_NUM, "integer");
        values.put(FIELD_FAVORITE_NUM, "integer");
        values.put(FIELD_ORDER_ID, "integer");
        values.put(FIELD_CREATE_SECONDS, "integer");
        values.put(FIELD_AREA, "text");
        values.put(FIELD_ROOM_ICON, "integer");
        values.put(FIELD_ROOM_TYPE, "integer");
        values.put(FIELD_TOPIC_TYPE, "integer");
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(_id,room_type)");
    }

    /**
     * 更新房间信息
     */
    public void updateRoom(final RoomInfo2 room){
        // The clause matches on _id alone, so a room stored in several lists is rewritten in all
        // of them; room 88 kept in lists 0 and 2 has both rows updated. room_type, topic_type and
        // discuss_topic are not put into values, so those columns keep their stored contents. If
        // no row has this id, nothing is inserted.
        submit(new Runnable() {
            @Override
            public void run() {
            String whereClause = FIELD_ROOM_ID + " = " + room.getRoomId();
            ContentValues values = new ContentValues();
            values.put(FIELD_OWNER_ID, room.getOwnerId());
            values.put(FIELD_NAME, room.getName());
            values.put(FIELD_MAX_USER_NUM, room.getMaxUserNum());
            values.put(FIELD_MAX_SPEAKER_NUM, room.getMaxSpeakerNum());
            values.put(FIELD_CURRENT_USER_NUM, room.getOnlineNum());
            values.put(FIELD_CREATE_DT, room.getCreateTime());
            values.put(FIELD_PCMS_ADDRESS, room.getPcmsAddress());
            values.put(FIELD_PCMS_PORT, room.getPcmsPort());
            values.put(FIELD_INTRO, room.getIntro());
            values.put(FIELD_LIMIT_TYPE, room.getLimitType());
            values.put(FIELD_CATEGORY, room.getCategory());
            values.put(FIELD_CHARGE, room.getCharge());
            values.put(FIELD_CURRENT_ORDER, room.getCurrentOrder());
            values.put(FIELD_LIKE_NUM, room.getLikeNum());
            values.put(FIELD_HEAT_NUM, room.getHeatNum());
            values.put(FIELD_POPULARITY_NUM, room.getPopularityNum());
            values.put(FIELD_FAVORITE_NUM, room.getFavoriteNum());
            values.put(FIELD_ORDER_ID, room.getOrderId());
            values.put(FIELD_CREATE_SECONDS, room.getCreateSeconds());
            values.put(FIELD_AREA, room.getArea());
            values.put(FIELD_ROOM_ICON, room.getRoomIcon());
            mSQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
            }
        });

    }

    /**
     * Each wrapper fixes the list type: saveRooms uses 0, and the TypeOne and TypeTwo variants use
     * 1 and 2.
     */
    public void saveRooms(List<RoomInfo2> rooms) {
        insertRooms(rooms,0);
    }

    public void saveRoomsTypeOne(List<RoomInfo2> rooms) {
        insertRooms(rooms,1);
    }

    public void saveRoomsTypeTwo(List<RoomInfo2> rooms) {
        insertRooms(rooms,2);
    }

    /**
     * A null or empty list returns before anything is logged or submitted. Otherwise each room
     * becomes one insert tagged with the given type.
     */
    private void insertRooms(List<RoomInfo2> rooms, int type) {
        if (rooms == null || rooms.isEmpty()){
            return;
        }
        RoomListManager.logDebug("save room date, list size : "+rooms.size()+"   room type : " + type);
        submit(new Runnable() {
            @Override
            public void run() {
                // One try wraps the whole loop. If one room throws, for instance because the list
                // holds a null element, the rooms after it are not inserted, while rows already
                // inserted stay.
                try {
                    for (RoomInfo2 room: rooms) {
                        ContentValues values = new ContentValues();
                        values.put(FIELD_ROOM_ID, room.getRoomId());
                        values.put(FIELD_OWNER_ID, room.getOwnerId());
                        values.put(FIELD_NAME, room.getName());
                        values.put(FIELD_MAX_USER_NUM, room.getMaxUserNum());
                        values.put(FIELD_MAX_SPEAKER_NUM, room.getMaxSpeakerNum());
                        values.put(FIELD_CURRENT_USER_NUM, room.getOnlineNum());
                        values.put(FIELD_CREATE_DT, room.getCreateTime());
                        values.put(FIELD_PCMS_ADDRESS, room.getPcmsAddress());
                        values.put(FIELD_PCMS_PORT, room.getPcmsPort());
                        values.put(FIELD_INTRO, room.getIntro());
                        values.put(FIELD_LIMIT_TYPE, room.getLimitType());
                        values.put(FIELD_CATEGORY, room.getCategory());
                        values.put(FIELD_CHARGE, room.getCharge());
                        values.put(FIELD_CURRENT_ORDER, room.getCurrentOrder());
                        values.put(FIELD_LIKE_NUM, room.getLikeNum());
                        values.put(FIELD_HEAT_NUM, room.getHeatNum());
                        values.put(FIELD_POPULARITY_NUM, room.getPopularityNum());
                        values.put(FIELD_FAVORITE_NUM, room.getFavoriteNum());
                        values.put(FIELD_ORDER_ID, room.getOrderId());
                        values.put(FIELD_CREATE_SECONDS, room.getCreateSeconds());
                        values.put(FIELD_AREA, room.getArea());
                        values.put(FIELD_ROOM_ICON, room.getRoomIcon());
                        values.put(FIELD_ROOM_TYPE, type);
                        // SQLiteDatabase.insert reports a constraint conflict by returning -1
                        // instead of throwing. When a row with the same _id and room_type exists,
                        // that row is kept unchanged and the new values are dropped. Calling the
                        // matching clear method first gives a full replacement of that list.
                        mSQLiteDatabase.insert(TABLE_NAME, null, values);
                    }
                } catch (Exception e) {
                    RoomListManager.logDebug("save room data error : "+e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each getter fixes the list type: 0 for getRooms, 1 and 2 for the TypeOne and TypeTwo
     * variants.
     */
    public List<RoomInfo2> getRooms(){
        return queryRooms(0);
    }

    public List<RoomInfo2> getRoomsTypeOne(){
        return queryRooms(1);
    }

    public List<RoomInfo2> getRoomsTypeTwo(){
        return queryRooms(2);
    }

    /**
     * Selects the rows of one list with room_type bound as a string argument; type 1 runs
     * room_type = ? with "1". No ordering is given, so rows come back in SQLite's order.
     */
    private List<RoomInfo2> queryRooms(final int type){
        RoomListManager.logDebug("get room data, type "+type);
        return submit(new Callable<List<RoomInfo2>>() {
            @Override
            public List<RoomInfo2> call() throws Exception {
                // Exceptions are caught inside the Callable. A failure therefore returns the rooms
                // mapped so far, possibly none, instead of raising the exception through submit.
                List<RoomInfo2> rooms = new ArrayList<>();
                try {
                    Cursor cursor = mSQLiteDatabase.query(TABLE_NAME,null,FIELD_ROOM_TYPE + " = ?",new String[]{String.valueOf(type)},null,null,null,null);
                    while (cursor.moveToNext()){
                        RoomInfo2 room = new RoomInfo2();
                        room.setRoomId(cursor.getLong(cursor.getColumnIndex(FIELD_ROOM_ID)));
                        room.setOwnerId(cursor.getInt(cursor.getColumnIndex(FIELD_OWNER_ID)));
                        room.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
                        room.setMaxUserNum(cursor.getInt(cursor.getColumnIndex(FIELD_MAX_USER_NUM)));
                        room.setMaxSpeakerNum(cursor.getInt(cursor.getColumnIndex(FIELD_MAX_SPEAKER_NUM)));
                        room.setOnlineNum(cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_USER_NUM)));
                        room.setCreateTime(cursor.getLong(cursor.getColumnIndex(FIELD_CREATE_DT)));
                        room.setPcmsAddress(cursor.getLong(cursor.getColumnIndex(FIELD_PCMS_ADDRESS)));
                        room.setPcmsPort(cursor.getInt(cursor.getColumnIndex(FIELD_PCMS_PORT)));
                        room.setIntro(cursor.getString(cursor.getColumnIndex(FIELD_INTRO)));
                        room.setLimitType(cursor.getInt(cursor.getColumnIndex(FIELD_LIMIT_TYPE)));
                        room.setCategory(cursor.getInt(cursor.getColumnIndex(FIELD_CATEGORY)));
                        room.setCharge(cursor.getInt(cursor.getColumnIndex(FIELD_CHARGE)));
                        room.setCurrentOrder(cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_ORDER)));
                        room.setLikeNum(cursor.getInt(cursor.getColumnIndex(FIELD_LIKE_NUM)));
                        room.setHeatNum(cursor.getInt(cursor.getColumnIndex(FIELD_HEAT_NUM)));
                        room.setPopularityNum(cursor.getInt(cursor.getColumnIndex(FIELD_POPULARITY_NUM)));
                        room.setFavoriteNum(cursor.getInt(cursor.getColumnIndex(FIELD_FAVORITE_NUM)));
                        room.setOrderId(cursor.getInt(cursor.getColumnIndex(FIELD_ORDER_ID)));
                        room.setCreateSeconds(cursor.getInt(cursor.getColumnIndex(FIELD_CREATE_SECONDS)));
                        room.setArea(cursor.getString(cursor.getColumnIndex(FIELD_AREA)));
                        room.setRoomIcon(cursor.getInt(cursor.getColumnIndex(FIELD_ROOM_ICON)));
                        // Every room loaded from this table is flagged open. The flag is not a
                        // stored column.
                        room.setOpen(true);
                        rooms.add(room);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    RoomListManager.logDebug("get room data, type "+type+"  list size : "+rooms.size());
                } catch (Exception e) {
                    RoomListManager.logDebug("get room data error "+e.toString());
                    e.printStackTrace();
                }
                return rooms;
            }
        });

    }

    /**
     * Clear wrappers use the same type numbers as the save and get wrappers.
     */
    public void clearRooms() {
        deleteRooms(0);
    }

    public void clearRoomsTypeOne() {
        deleteRooms(1);
    }

    public void clearRoomsTypeTwo() {
        deleteRooms(2);
    }

    /**
     * Deletes every row of one list and leaves the other types alone; clearRoomsTypeOne removes
     * only rows with room_type 1.
     */
    private void deleteRooms(final int type) {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, FIELD_ROOM_TYPE + " = ?",new String[]{String.valueOf(type)});
            }
        });
    }

    /**
     * At this schema step the table is created with the full current column set, including
     * topic_type and heat_num.
     */
    @Override
    public void upgradeTableToV12(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Adds topic_type with default 0. If the column already exists, SQLite raises an error, which
     * is caught and printed, so the upgrade carries on.
     */
    @Override
    public void upgradeTableToV14(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_TOPIC_TYPE + " integer default 0");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds heat_num with default 0, so existing rows read a heat of 0. An error, such as a column
     * that already exists, is caught and printed.
     */
    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column " + FIELD_HEAT_NUM + " integer default 0");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
