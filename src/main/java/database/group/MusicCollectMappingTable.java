/*
 * Maps music files to numbered collections in a SQLite table keyed by collection id and path, with
 * a sort number on each row. Inserts ignore a pair that already exists, so a song keeps its first
 * sort number, and batch saves continue numbering from the table-wide maximum. Deletes work per
 * path inside a transaction or per whole collection, and getMusicDirectories lists the folders of
 * every stored path. All database work runs in tasks handed to the inherited submit.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import chatroom.music.MusicUtils;
import common.music.model.MusicItem;
import database.FunctionDb;

/**
 * 音乐专辑映射
 */
public class MusicCollectMappingTable extends DataTable {
    @Override
    public String getTableName() {
        return "table_music_collect_mapping_music";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("music_collect_id", "integer");  // 专辑id
        columns.put("music_name", "text");           // 音乐名称
        columns.put("music_artist", "text");         // 音乐作者
        columns.put("music_path", "text");           // 音乐路径
        columns.put("music_drag_sort_id", "integer");// 音乐顺序
        // The composite key makes a path unique within one collection but lets the same file sit
        // in several collections.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(music_collect_id , music_path)");
    }

    @Override
    public void upgradeTableToV23(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV24(SQLiteDatabase db) {
        try {
            // If the column already exists, as when createTable built the table at version 23, the
            // ALTER throws and the error is only printed. Otherwise existing rows get sort id 0.
            db.execSQL("alter table " + getTableName() + " add column " + "music_drag_sort_id integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, getTableName() + " upgrade from v23 to v24.");
    }

    /**
     * Runs once, after all tables are upgraded, when the database moved from below version 23 to
     * version 23 or later. It copies the hidden music into collection 1.
     */
    @Override
    public void onGlobalInitComplete(int oldVersion, int newVersion) {
        if (oldVersion < 23 && newVersion >= 23) {
            // 将原来隐藏音乐表中的音乐添加到专辑1中
            List<MusicItem> musics = DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).getHiddenMusic();
            saveMusicList(1, musics);
        }
    }

    public List<MusicItem> getMusicInCollection(final int collectId) {
        return submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                List<MusicItem> data = new ArrayList<>();
                // The collection id is concatenated into the clause. No ORDER BY is given, so the
                // sort id is returned in each item's count field rather than used to order the
                // rows.
                String condition = "music_collect_id = " + collectId;
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, condition, null, null, null, null);
                while (cursor.moveToNext()) {
                    MusicItem music = new MusicItem();
                    // The stored name passes through MusicUtils.removeMqmsTag on the way out. The
                    // value in the table is unchanged.
                    music.setTitle(MusicUtils.removeMqmsTag(cursor.getString(cursor.getColumnIndex("music_name"))));
                    music.setArtist(cursor.getString(cursor.getColumnIndex("music_artist")));
                    music.setUrl(cursor.getString(cursor.getColumnIndex("music_path")));
                    music.setCount(cursor.getInt(cursor.getColumnIndex("music_drag_sort_id")));
                    data.add(music);
                }

                if (null != cursor) {
                    cursor.close();
                }

                return data;
            }
        });
    }

    public void saveMusic(final int collectId, final MusicItem music, final int dragSortId) {
        if (null == music) {
            return;
        }
        // Null items are dropped, and each accepted item is inserted by its own submitted task.
        submit(() -> insertMusic(collectId, music, dragSortId));
    }

    private void insertMusic(int collectId, MusicItem music, int dragSortId) {
        ContentValues values = buildMusicValues(collectId, music, dragSortId);

        // CONFLICT_IGNORE keeps any existing row for the same (collection, path), so adding a song
        // again leaves its old name, artist and sort id in place.
        mSQLiteDatabase.insertWithOnConflict(getTableName(), null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void saveMusicList(final int collectId, final List<MusicItem> musics) {
        if (null == musics || musics.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {

                    // The maximum is taken over the whole table, not just this collection, so
                    // numbering continues after the highest id in any collection. With a maximum
                    // of 7 and three songs, they get 8, 9 and 10.
                    String sql = "SELECT MAX(music_drag_sort_id) as music_drag_sort_id FROM " + getTableName();
                    Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                    int index = 0;
                    // Items are saved only when the query produced a row to read the starting
                    // number from.
                    if (cursor.getCount() != 0 && cursor.moveToNext()) {
                        index = cursor.getInt(cursor.getColumnIndex("music_drag_sort_id"));
                        for (MusicItem music : musics) {
                            index++;
                            // Each item goes through saveMusic, which submits its own insert task
                            // and skips nulls and existing pairs.
                            saveMusic(collectId, music, index);
                        }
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                    if (null != cursor) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }

    public void deleteMusicList(final int collectId, final Collection<MusicItem> musics) {
        if (null == musics || musics.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    for (MusicItem musicItem : musics) {
                        // Each delete matches the collection id and the item's URL, the same value
                        // saveMusic stored as music_path. If any delete throws, endTransaction
                        // runs without the success mark and rolls back the deletes already done.
                        String condition = "music_collect_id = " + collectId + " and music_path = ?";
                        String[] args = {musicItem.getUrl()};
                        mSQLiteDatabase.delete(getTableName(), condition, args);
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

    public void deleteMusicPaths(final int collectId, final HashSet<String> paths) {
        if (null == paths || paths.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    for (String path : paths) {
                        // This is the same delete as deleteMusicList, but it takes the paths
                        // directly instead of reading them from items.
                        String condition = "music_collect_id = " + collectId + " and music_path = ?";
                        String[] args = {path};
                        mSQLiteDatabase.delete(getTableName(), condition, args);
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

    public void deleteCollection(final int collectId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String condition = "music_collect_id = " + collectId;
                // Removes every mapping row for this collection, and songs in other collections
                // stay.
                mSQLiteDatabase.delete(getTableName(), condition, null);
            }
        });
    }

    public Set<String> getMusicDirectories() {
        return submit(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                Set<String> result = new HashSet<>();
                // Only the path column is read, across every collection, and the HashSet drops
                // repeated folders.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), new String[]{"music_path"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("music_path"));
                    // Keeps everything before the last slash, so "/sdcard/Music/a.mp3" gives
                    // "/sdcard/Music".
                    String dir = path.substring(0, path.lastIndexOf("/"));
                    result.add(dir);
                }
                if (null != cursor) {
                    cursor.close();
                }
                return result;
            }
        });
    }

    private ContentValues buildMusicValues(int collectId, MusicItem music, int dragSortId) {
        ContentValues values = new ContentValues();
        values.put("music_collect_id", collectId);
        values.put("music_name", music.getTitle());
        values.put("music_artist", music.getArtist());
        values.put("music_path", music.getUrl());
        // The sort id is the one passed in by the caller, not a value taken from the item.
        values.put("music_drag_sort_id", dragSortId);
        return values;
    }
}
