/*
 * Keeps lists of music file paths in a SQLite table, one list per integer user power, and the
 * composite primary key stores each (power, path) pair at most once. Every read and write is
 * wrapped in a Callable or Runnable and handed to the inherited submit, which runs it against
 * mSQLiteDatabase. Several entry points take no power and fill it in from
 * PlaylistManager.getNextPlayMode(), so they act on whichever list that call selects when they
 * run. Reads return either raw paths or MusicItem objects whose title is built from the file name.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import chatroom.music.MusicUtils;
import chatroom.music.playback.PlaylistManager;
import common.music.model.MusicItem;

public class HiddenMusicTable extends DataTable {
    @Override
    public String getTableName() {
        return "table_hide_music_collect";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        // Each entry maps a column name to its SQL type. The extra clause makes (music_user_power,
        // music_path) the primary key, so a path may appear once per power but under many powers.
        columns.put("music_user_power", "integer");
        columns.put("music_path", "text");
        columns.put("music_drag_sort_id", "integer");

        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(music_user_power , music_path)");
    }

    @Override
    public void upgradeTableToV31(SQLiteDatabase db) {
        // Upgrading to version 31 builds the table with the same definition createTable uses.
        createTable(db);
    }

    public List<String> getHiddenPaths(final int userPower) {
        return submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> paths = new ArrayList<>();
                try {
                    // The int power is concatenated straight into the WHERE clause. No ORDER BY is
                    // given, so paths come back in whatever order SQLite returns, not in
                    // music_drag_sort_id order.
                    String condition = "music_user_power = " + userPower;
                    Cursor cursor = mSQLiteDatabase.query(getTableName(), null, condition, null, null, null, null);
                    while (cursor.moveToNext()) {
                        paths.add(cursor.getString(cursor.getColumnIndex("music_path")));
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return paths;
            }
        });
    }

    public List<MusicItem> getHiddenMusic() {
        return submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                // The power is read inside the task when it runs, not at the moment getHiddenMusic
                // is called.
                int userPower = PlaylistManager.getNextPlayMode();
                List<MusicItem> musics = new ArrayList<>();
                try {
                    String condition = "music_user_power = " + userPower;
                    Cursor cursor = mSQLiteDatabase.query(getTableName(), null, condition, null, null, null, null);
                    while (cursor.moveToNext()) {
                        MusicItem music = new MusicItem();
                        music.setUrl(cursor.getString(cursor.getColumnIndex("music_path")));
                        // Only url and title are filled. The title is the path's file name passed
                        // through MusicUtils.removeMqmsTag, and artist and the other fields keep
                        // their defaults.
                        music.setTitle(MusicUtils.removeMqmsTag(StorageUtil.getFileName(music.getUrl())));
                        musics.add(music);
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return musics;
            }
        });
    }

    public void saveHiddenPaths(final int userPower, final List<String> paths) {
        // A null or empty list returns before anything is submitted.
        if (null == paths || paths.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a plain INSERT, not a replace, so a path already stored under this
                    // power breaks the primary key and throws.
                    SQLiteStatement statement = mSQLiteDatabase.compileStatement("INSERT INTO " + getTableName() + " (" +
                            "music_user_power, " +
                            "music_path, " +
                            "music_drag_sort_id) " +
                            "VALUES (?, ?, ?);");
                    // Sort ids follow list position starting at 1, so paths [a, b, c] get 1, 2, 3.
                    // They restart at 1 on every call, so a second batch repeats ids already used
                    // by the first.
                    int dragSortId = 0;
                    for (String path : paths) {
                        dragSortId++;
                        statement.clearBindings();
                        statement.bindLong(1, userPower);
                        statement.bindString(2, path);
                        statement.bindLong(3, dragSortId);
                        // Each row's failure is swallowed on its own, so a duplicate path is
                        // skipped and the rest of the list is still inserted.
                        try {
                            statement.executeInsert();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveHiddenMusic(List<MusicItem> musics) {
        // Items are reduced to their URLs, which are the values stored as music_path.
        List<String> paths = DataUtils.convertListByItemValue(musics, new DataUtils.IListConvertor<MusicItem, String>() {
            @Override
            public String onItemConvert(MusicItem musicItem) {
                return musicItem.getUrl();
            }
        });
        // The power is read here, on the calling thread, before the insert task is submitted.
        saveHiddenPaths(PlaylistManager.getNextPlayMode(), paths);
    }

    public void deleteHiddenPath(final int userPower, final String path) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The path is bound as an argument, so its characters are matched literally.
                String condition = "music_user_power = " + userPower + " and music_path = ?";
                String[] args = {path};
                mSQLiteDatabase.delete(getTableName(), condition, args);
            }
        });
    }

    /* The names the room's music screens use. */
    public void removeMusic(int userPower, String path) { deleteHiddenPath(userPower, path); }

    /**
     * Deletes the path from the list selected by PlaylistManager.getNextPlayMode().
     */
    public void removeRecord(String path) { deleteCurrentUserHiddenPath(path); }

    public void clearMusic(int userPower) { deleteHiddenByPower(userPower); }

    public void deleteCurrentUserHiddenPath(String path) {
        deleteHiddenPath(PlaylistManager.getNextPlayMode(), path);
    }

    public void deleteHiddenByPower(final int userPower) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes every row stored under this power and leaves other powers untouched.
                String condition = "music_user_power = " + userPower;
                mSQLiteDatabase.delete(getTableName(), condition, null);
            }
        });
    }

    @Override
    public void deleteAll() {
        // Overrides the inherited deleteAll to clear only the list for the current power, not the
        // whole table.
        deleteHiddenByPower(PlaylistManager.getNextPlayMode());
    }

    public void deleteHiddenPaths(final int playMode, final HashSet<String> paths) {
        // Null or empty sets return without submitting anything.
        if (null == paths || paths.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    for (String path : paths) {
                        // Each path is passed to deleteHiddenPath, which wraps its delete in a
                        // separately submitted task rather than running it directly here.
                        deleteHiddenPath(playMode, path);
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }
}
