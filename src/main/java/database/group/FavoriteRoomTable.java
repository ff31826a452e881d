/*
 * Caches lists of rooms in a local SQLite table, one list per integer type, so a whole list can be
 * replaced or read back by that type. createTable defines the columns and a key made of room id
 * plus type. saveRooms clears the rows of one type and inserts the new list, and loadRooms
 * rebuilds RoomInfo2 objects from the rows of one type. Both data methods do their database work
 * through the inherited submit and mSQLiteDatabase, and the upgrade hooks create the table and
 * later add the topic column.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chatroom.core.model.RoomInfo2;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FavoriteRoomTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_favorite_info";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Maps each column name to its SQL type; these pairs and the key clause are handed to
        // DatabaseUtil.createTable.
        ContentValues values = new ContentValues();
        values.put(ROOM_ID, "integer");
        values.put(ROOM_OWNER_ID, "integer");
        values.put(ROOM_NAME, "text");
        values.put(ROOM_TOKEN, "integer");
        values.put(ROOM_INTRO, "text");
        values.put(ROOM_OPEN, "text");
        values.put(ROOM_LIMIT_TYPE, "integer");
        values.put(ROOM_CURRENT_USER_NAME, "integer");
        values.put(ROOM_AREA, "text");
        values.put(ROOM_TYPE, "integer");
        values.put(ROOM_TOPIC_TYPE, "integer");
        // The key pairs room id with type, so one room can sit in several typed lists at once. A
        // room listed twice under one type keeps only its first row, because the second insert
        // conflicts and returns -1, which is ignored.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(" + ROOM_ID + "," + ROOM_TYPE + ")");
    }

    private static final String ROOM_ID = "room_id";
    private static final String ROOM_OWNER_ID = "room_owner_id";
    private static final String ROOM_NAME = "room_name";
    private static final String ROOM_TOKEN = "room_token";
    private static final String ROOM_INTRO = "room_intro";
    private static final String ROOM_OPEN = "room_open";
    private static final String ROOM_LIMIT_TYPE = "room_limit_type";
    private static final String ROOM_CURRENT_USER_NAME = "room_current_user_name";
    private static final String ROOM_AREA = "room_area";
    private static final String ROOM_TYPE = "room_type";
    private static final String ROOM_TOPIC_TYPE = "room_topic_type";

    /**
     * Replaces the stored list for one type and returns false only when rooms is null. True only
     * means the work was handed to submit, since nothing from the runnable feeds back into the
     * result. An empty list clears that type's rows and stores nothing.
     */
    public boolean saveRooms(final List<RoomInfo2> rooms, final int type) {

        if (rooms == null) {
            AppLogger.d(TAG, "saveRooms failed, rooms is null");
            return false;
        }

        submit(new Runnable() {

            @Override
            public void run() {

                // Deleting first makes the save a full replacement: rooms dropped from the new
                // list disappear, and reinserting the same room id and type does not collide with
                // an old row.
                mSQLiteDatabase.delete(getTableName(), ROOM_TYPE + " = ?", new String[] { String.valueOf(type) });

                for (RoomInfo2 roomInfo : rooms) {
                    ContentValues values = new ContentValues();
                    values.put(ROOM_ID, roomInfo.getRoomId());
                    values.put(ROOM_OWNER_ID, roomInfo.getOwnerId());
                    values.put(ROOM_NAME, roomInfo.getName());
                    values.put(ROOM_TOKEN, roomInfo.getToken());
                    values.put(ROOM_INTRO, roomInfo.getIntro());
                    // The boolean goes into a text column, and loadRooms reads it back as a
                    // string.
                    values.put(ROOM_OPEN, roomInfo.isOpen());
                    values.put(ROOM_LIMIT_TYPE, roomInfo.getLimitType());
                    values.put(ROOM_CURRENT_USER_NAME, roomInfo.getOnlineNum());
                    values.put(ROOM_AREA, roomInfo.getArea());
                    // The type comes from the argument, not from the room, so loadRooms(type)
                    // finds exactly these rows. The topic column is not written here.
                    values.put(ROOM_TYPE, type);
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
            }
        });
        AppLogger.d(TAG, "saveRooms success");
        return true;
    }

    /**
     * Returns the rooms saved under type, in the order the query yields them; a type with no rows
     * gives an empty list.
     */
    public List<RoomInfo2> loadRooms(final int type) {

        return submit(new Callable<List<RoomInfo2>>() {

            @Override
            public List<RoomInfo2> call() throws Exception {

                List<RoomInfo2> rooms = new ArrayList<RoomInfo2>(0);
                // type is an int, so concatenating it into the SQL only ever adds a number.
                String sql = "select * from " + getTableName() + " where " + ROOM_TYPE + " = " + type;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int roomId = cursor.getInt(cursor.getColumnIndex(ROOM_ID));
                    int ownerId = cursor.getInt(cursor.getColumnIndex(ROOM_OWNER_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ROOM_NAME));
                    int token = cursor.getInt(cursor.getColumnIndex(ROOM_TOKEN));
                    String intro = cursor.getString(cursor.getColumnIndex(ROOM_INTRO));
                    String open = cursor.getString(cursor.getColumnIndex(ROOM_OPEN));
                    int limitType = cursor.getInt(cursor.getColumnIndex(ROOM_LIMIT_TYPE));
                    int currentName = cursor.getInt(cursor.getColumnIndex(ROOM_CURRENT_USER_NAME));
                    String area = cursor.getString(cursor.getColumnIndex(ROOM_AREA));
                    int topicType = cursor.getInt(cursor.getColumnIndex(ROOM_TOPIC_TYPE));

                    RoomInfo2 roomInfo = new RoomInfo2();
                    // Room ids are read with getInt and widened to long for setRoomId.
                    roomInfo.setRoomId((long) roomId);
                    roomInfo.setOwnerId(ownerId);
                    roomInfo.setName(name);
                    roomInfo.setToken(token);
                    roomInfo.setIntro(intro);
                    // a stored boolean comes back from the text column as "1"
                    roomInfo.setOpen(open.equalsIgnoreCase("true") || open.equalsIgnoreCase("1"));
                    roomInfo.setLimitType(limitType);
                    roomInfo.setOnlineNum(currentName);
                    roomInfo.setArea(area);
                    rooms.add(roomInfo);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return rooms;
            }
        });
    }

    /**
     * Runs the base class's v9 step, then creates this table.
     */
    @Override
    public void upgradeTableToV9(SQLiteDatabase db) {
        super.upgradeTableToV9(db);
        createTable(db);
        AppLogger.d(TAG, " upgrade from v8 to v9.");
    }

    /**
     * Adds the topic column with default 0 to older tables. If the column already exists, for
     * example because createTable made it earlier in the same upgrade run, the alter throws and
     * the exception is only printed, so the upgrade goes on.
     */
    @Override
    public void upgradeTableToV14(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + getTableName() + " add column " + ROOM_TOPIC_TYPE + " integer default " + "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
