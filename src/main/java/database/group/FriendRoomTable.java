/*
 * Keeps a single local SQLite list of rooms that is replaced wholesale on every save. createTable
 * defines the columns with room id as the key. saveRooms empties the table and inserts the new
 * list, and loadRooms turns every row back into a RoomInfo2. Data work runs through the inherited
 * submit and mSQLiteDatabase, and the upgrade hooks create the table and later add the topic
 * column.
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

public class FriendRoomTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_friends_rooms_info";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ROOM_ID, "integer");
        values.put(ROOM_NAME, "text");
        values.put(ROOM_TOKEN, "integer");
        values.put(ROOM_INTRO, "text");
        values.put(ROOM_OPEN, "text");
        values.put(ROOM_LIMIT_TYPE, "integer");
        values.put(ROOM_CURRENT_USER_NAME, "integer");
        values.put(ROOM_AREA, "text");
        values.put(ROOM_TOPIC_TYPE, "integer");
        // Room id alone is the key, so a room listed twice in one save keeps only its first row;
        // the rejected insert returns -1, which is ignored.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(" + ROOM_ID + ")");
    }

    private static final String ROOM_ID = "room_id";
    private static final String ROOM_NAME = "room_name";
    private static final String ROOM_TOKEN = "room_token";
    private static final String ROOM_INTRO = "room_intro";
    private static final String ROOM_OPEN = "room_open";
    private static final String ROOM_LIMIT_TYPE = "room_limit_type";
    private static final String ROOM_CURRENT_USER_NAME = "room_current_user_name";
    private static final String ROOM_AREA = "room_area";
    /**
     * This column is named topic_type, not room_topic_type as in the favorites table.
     */
    private static final String ROOM_TOPIC_TYPE = "topic_type";

    /**
     * Returns false only for a null list; otherwise it returns true as soon as submit is called,
     * with no report from the inserts. An empty list leaves the table empty.
     */
    public boolean saveRooms(final List<RoomInfo2> rooms) {

        if (rooms == null) {
            AppLogger.d(TAG, "saveRooms failed, rooms is null");
            return false;
        }

        submit(new Runnable() {

            @Override
            public void run() {

                // A null where clause deletes every row, so the new list fully replaces the old
                // one and reinserted ids cannot collide with stale rows.
                mSQLiteDatabase.delete(getTableName(), null, null);

                for (RoomInfo2 roomInfo : rooms) {
                    ContentValues values = new ContentValues();
                    values.put(ROOM_ID, roomInfo.getRoomId());
                    values.put(ROOM_NAME, roomInfo.getName());
                    values.put(ROOM_TOKEN, roomInfo.getToken());
                    values.put(ROOM_INTRO, roomInfo.getIntro());
                    // The boolean lands in a text column, which is why loadRooms accepts both
                    // "true" and "1".
                    values.put(ROOM_OPEN, roomInfo.isOpen());
                    values.put(ROOM_LIMIT_TYPE, roomInfo.getLimitType());
                    values.put(ROOM_CURRENT_USER_NAME, roomInfo.getOnlineNum());
                    values.put(ROOM_AREA, roomInfo.getArea());
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
            }
        });
        return true;
    }

    /**
     * Returns every stored room, with no filter or ordering; an empty table yields an empty list.
     */
    public List<RoomInfo2> loadRooms() {

        return submit(new Callable<List<RoomInfo2>>() {

            @Override
            public List<RoomInfo2> call() throws Exception {

                List<RoomInfo2> rooms = new ArrayList<RoomInfo2>(0);
                String sql = "select * from " + getTableName();
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int roomId = cursor.getInt(cursor.getColumnIndex(ROOM_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ROOM_NAME));
                    int token = cursor.getInt(cursor.getColumnIndex(ROOM_TOKEN));
                    String intro = cursor.getString(cursor.getColumnIndex(ROOM_INTRO));
                    String open = cursor.getString(cursor.getColumnIndex(ROOM_OPEN));
                    int limitType = cursor.getInt(cursor.getColumnIndex(ROOM_LIMIT_TYPE));
                    int currentName = cursor.getInt(cursor.getColumnIndex(ROOM_CURRENT_USER_NAME));
                    String area = cursor.getString(cursor.getColumnIndex(ROOM_AREA));
                    int topicType = cursor.getInt(cursor.getColumnIndex(ROOM_TOPIC_TYPE));

                    RoomInfo2 roomInfo = new RoomInfo2();
                    roomInfo.setRoomId((long) roomId);
                    roomInfo.setName(name);
                    roomInfo.setToken(token);
                    roomInfo.setIntro(intro);
                    // Only "true" or "1", ignoring case, count as open; any other text means
                    // closed.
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
     * Adds the topic column with default 0. If the column already exists, for example after
     * createTable in the same upgrade run, the alter throws and the exception is only printed, so
     * the upgrade continues.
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
