/*
 * Keeps a local list of music items in the t_moment_music_list table, with name, artist and path
 * columns. The table has no key, so saveMusicList looks up each item by music_path and then either
 * updates the matching rows or inserts a new one; while only this method writes, that keeps one
 * row per path. Reads, writes and deletes all run through submit. getMusicList returns every row,
 * and deleteMusicByPaths and deleteAll remove rows by path or all at once.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class MusicListTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_moment_music_list";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("music_name", "text");
        values.put("music_artist", "text");
        values.put("music_path", "text");
        // Passing null as the constraint leaves the table without a primary key, so uniqueness of
        // music_path depends on saveMusicList.
        DatabaseUtil.createTable(database, getTableName(), values, null);
    }

    /**
     * Version 16 is where this table first appears, so this upgrade just creates it.
     */
    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        createTable(db);
    }

    public List<MusicItem> getMusicList() {
        return submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                List<MusicItem> cachedMusics = new ArrayList<>();
                // No selection or ordering is given, so every row comes back in whatever order
                // SQLite returns them.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    MusicItem musicItem = new MusicItem();
                    musicItem.setTitle(cursor.getString(cursor.getColumnIndex("music_name")));
                    musicItem.setArtist(cursor.getString(cursor.getColumnIndex("music_artist")));
                    musicItem.setUrl(cursor.getString(cursor.getColumnIndex("music_path")));
                    cachedMusics.add(musicItem);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return cachedMusics;
            }
        });
    }

    public void saveMusicList(final List<MusicItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (MusicItem musicItem : list) {
                    if (musicItem == null) {
                        continue;
                    }
                    // The count query decides between update and insert: a count above 0 updates
                    // every row with this path, otherwise a new row is inserted.
                    String[] urlSelectionArgs = new String[]{musicItem.getUrl()};
                    String sql = "select count(*) from " + getTableName() + " where music_path= ?";
                    boolean replace = false;
                    Cursor cursor = mSQLiteDatabase.rawQuery(sql, urlSelectionArgs);
                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            replace = true;
                        }
                    }
                    cursor.close();

                    ContentValues values = buildContentValues(musicItem);
                    if (replace) {
                        mSQLiteDatabase.update(getTableName(), values, "music_path= ?", urlSelectionArgs);
                    } else {
                        mSQLiteDatabase.insert(getTableName(), null, values);
                    }
                }
            }
        });
    }

    public void deleteMusicByPaths(final Set<String> set) {
        if (set == null || set.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (String path : set) {
                    // Null entries are skipped, and each remaining path removes all rows with that
                    // music_path.
                    if (path == null) {
                        continue;
                    }
                    String[] urlSelectionArgs = new String[]{path};
                    mSQLiteDatabase.delete(getTableName(), "music_path= ?", urlSelectionArgs);
                }
            }
        });
    }

    @Override
    public void deleteAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    private ContentValues buildContentValues(MusicItem item) {
        ContentValues values = new ContentValues();
        values.put("music_name", item.getTitle());
        values.put("music_artist", item.getArtist());
        values.put("music_path", item.getUrl());
        return values;
    }
}
