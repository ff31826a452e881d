/*
 * Keeps a per-type history of visited items in a SQLite table, each row stamped with the time it
 * was last added. Adding a track refreshes the stamp of a matching type and source id row or
 * inserts a new one, then, once the type holds more than 100 rows, deletes the rows carrying its
 * oldest stamp; importing copies old chat room view records in as type 0. Loading pages backwards
 * in time, 25 rows at a time, and for type 2 rebuilds FriendNotice objects from JSON in
 * track_info. Writes are wrapped in Runnables passed to the inherited submit method, and their
 * boolean results are returned as true without waiting on the write.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.prefs.UserSettings;

import friend.model.FriendNotice;
import friend.model.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrackTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("track_type", "integer");
        values.put("track_src_id", "text");
        values.put("track_info", "text");
        values.put("insert_time", "bigint");
        values.put("_id", "integer");
        // _id is the primary key; type and source id are not declared unique, so addTrack checks
        // for an existing row itself.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(_id)");
    }

    @Override
    public void upgradeTableToV15(SQLiteDatabase db) {
        // Upgrading to version 15 only creates the table.
        createTable(db);
    }

    /**
     * 注，最大保存100条记录，超过100条会自动删除最老的记录
     */
    public boolean addTrack(TrackInfo track) {
        if (track == null) {
            return false;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Counts existing rows for this type and source id; both values are bound as
                // strings.
                String sql = "select count(1) from " + getTableName()
                        + " where track_type = ? AND track_src_id = ? ";

                String selectArg[] = {
                        String.valueOf(track.getType()),
                        String.valueOf(track.getSrcId())
                };

                Cursor cursor = mSQLiteDatabase.rawQuery(sql, selectArg);

                int hasTrack = 0;
                if (cursor.moveToNext()) {
                    hasTrack = cursor.getInt(0);
                }

                cursor.close();

                ContentValues contentValues = new ContentValues();
                // The stamp is refreshed on both update and insert, so adding a track again moves
                // it to the front of the newest-first order used by loadTracks.
                contentValues.put("insert_time", System.currentTimeMillis());
                // Only FriendNotice tracks store JSON in track_info; for other tracks an update
                // leaves any earlier track_info in place and an insert leaves it null.
                if (track instanceof FriendNotice) {
                    contentValues.put("track_info", FriendNotice.toJson((FriendNotice) track));
                }
                // An existing row keeps its type and source id, so only the time and info change;
                // a new row also receives both keys.
                if (hasTrack > 0) {
                    mSQLiteDatabase.update(getTableName(), contentValues, "track_type = ? AND track_src_id = ? ", selectArg);
                } else {
                    contentValues.put("track_type", track.getType());
                    contentValues.put("track_src_id", track.getSrcId());
                    mSQLiteDatabase.insert(getTableName(), null, contentValues);
                }
                // The count runs after the write, so adding the 101st row of a type triggers
                // removal; removeOldTracks submits its own task, and each call removes only the
                // rows sharing the single oldest time.
                if (countTracks(track.getType()) > 100) {
                    removeOldTracks(track.getType());
                }
            }
        };
        submit(runnable);
        // Returns true for any non-null track, whatever the submitted write does.
        return true;
    }

    /**
     * 导入旧聊天室的房间浏览记录
     */
    public boolean importTracks(String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects an object whose list array holds entries with a numeric roomID and
                    // roomViewTime given as a string holding a long, e.g.
                    // {"list":[{"roomID":12,"roomViewTime":"1500"}]}.
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.getJSONArray("list");
                    for (int i = 0; i < array.length(); ++i) {
                        //旧聊天室的房间浏览记录，按照指定规则直接倒入
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("track_type", 0);
                        contentValues.put("track_src_id", array.getJSONObject(i).getInt("roomID"));
                        contentValues.put("insert_time", Long.parseLong(array.getJSONObject(i).getString("roomViewTime")));
                        // Imported rows are inserted without the duplicate check or the 100-row
                        // limit that addTrack applies.
                        mSQLiteDatabase.insert(getTableName(), null, contentValues);
                    }
                    // The old setting is cleared only when the whole array was read without a
                    // JSONException; on such an exception, rows inserted so far stay and the
                    // setting is kept.
                    UserSettings.setChatRoomRecentlyView("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        submit(runnable);
        return true;
    }

    public void removeOldTracks(int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ordering ascending with limit 1 returns the single oldest insert_time of this
                // type.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), new String[]{"insert_time"},
                        "track_type= ? ", new String[]{String.valueOf(type)}, null, null, "insert_time asc", "1");
                if (cursor.moveToNext()) {
                    long time = cursor.getLong(cursor.getColumnIndex("insert_time"));
                    String arg[] = {String.valueOf(time), String.valueOf(type)};
                    // Every row of this type with exactly that time is deleted, so with 102 rows
                    // whose two oldest share a stamp, both go in one call.
                    mSQLiteDatabase.delete(getTableName(), "insert_time = ? AND track_type = ? ", arg);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        submit(runnable);
    }

    public int countTracks(int type) {
        // getLineCount is inherited; the type is concatenated straight into the where clause.
        return getLineCount("track_type = " + type);
    }

    /**
     * 移除特定记录
     */
    public boolean removeTrack(int srcId, int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] arg = {String.valueOf(srcId), String.valueOf(type)};
                // Source id is bound first, matching the order of the where clause.
                mSQLiteDatabase.delete(getTableName(), "track_src_id = ? AND track_type = ? ", arg);
            }
        };
        submit(runnable);
        return true;
    }

    /**
     * 分页加载浏览记录
     */
    public List<TrackInfo> loadTracks(long timeStamp, int type) {
        return submit(new Callable<List<TrackInfo>>() {
            @Override
            public List<TrackInfo> call() throws Exception {
                return queryTracks();
            }

            public List<TrackInfo> queryTracks() {
                // Only rows strictly older than timeStamp are returned, newest first, so passing
                // the time of the last row shown fetches the next older page without repeating it.
                List<TrackInfo> tracks = new ArrayList<>(0);
                //最多查询25条记录
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, "track_type = ? AND insert_time < ?  ",
                        new String[]{String.valueOf(type), String.valueOf(timeStamp)}, null, null, "insert_time desc limit 25");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    TrackInfo trackInfo = new TrackInfo();
                    // 类型2的记录附带通知信息
                    if (type == 2) {
                        // The row becomes a FriendNotice built from the track_info JSON, and the
                        // common fields set below go onto that object.
                        String noticeInfo = cursor.getString(cursor.getColumnIndex("track_info"));
                        FriendNotice friendNotice = new FriendNotice();
                        friendNotice.fromJson(noticeInfo);
                        trackInfo = friendNotice;
                    }
                    trackInfo.setId(id);
                    // track_src_id is stored as text but read back with getInt.
                    trackInfo.setSrcId(cursor.getInt(cursor.getColumnIndex("track_src_id")));
                    trackInfo.setType(cursor.getInt(cursor.getColumnIndex("track_type")));
                    trackInfo.setTime(cursor.getLong(cursor.getColumnIndex("insert_time")));
                    tracks.add(trackInfo);
                }
                cursor.close();
                return tracks;
            }
        });
    }


    public boolean clearTracks(int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] arg = {String.valueOf(type)};
                // Removes every row of the given type, whatever its age or source.
                mSQLiteDatabase.delete(getTableName(), "track_type = ? ", arg);
            }
        };
        submit(runnable);
        return true;
    }

    @Override
    public String getTableName() {
        return "t_my_track";
    }
}
