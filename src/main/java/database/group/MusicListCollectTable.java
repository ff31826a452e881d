/*
 * Stores user-created music lists in a SQLite table of id, name and power, and maps each row onto
 * a RankItem, putting the id in score, the name in name and the power in votes. Loading, creating,
 * updating and deleting each wrap their database work and pass it to the inherited submit method,
 * whose return value carries the Callable's result back for loads and creation. Loading also
 * counts each list's rows in table_music_collect_mapping_music and stores that count in position.
 * Creation inserts a row and reads it back, so the caller receives the generated id.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.music.model.RankItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MusicListCollectTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("music_list_collect_id", "integer");
        values.put("music_list_collect_name", "text");
        values.put("music_list_collect_power", "integer");
        // music_list_collect_id is the primary key; createMusicList never sets it and finds the
        // new row by the row id that insert returns.
        DatabaseUtil.createTable(db, getTableName(), values, "primary key(music_list_collect_id)");
    }

    @Override
    public void upgradeTableToV30(SQLiteDatabase db) {
        // Upgrading to version 30 only runs createTable, so no earlier rows are migrated here.
        createTable(db);
    }


    public List<RankItem> loadAllMusicLists() {
        return submit(this::queryAllMusicLists);
    }

    private List queryAllMusicLists() throws Exception{
        // The list rows and their per-list counts are read inside one transaction, which is marked
        // successful and ended only after every cursor has been closed.
        mSQLiteDatabase.beginTransaction();
        List<RankItem> musicLists = new ArrayList<>();
        Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);

        // Each row becomes a RankItem with id in score, name in name and power in votes; position
        // is filled in by the loop below.
        while (cursor.moveToNext()) {
            RankItem musicListCollect = new RankItem();
            musicListCollect.setScore(cursor.getInt(cursor.getColumnIndex("music_list_collect_id")));
            musicListCollect.setName(cursor.getString(cursor.getColumnIndex("music_list_collect_name")));
            musicListCollect.setVotes(cursor.getInt(cursor.getColumnIndex("music_list_collect_power")));
            musicLists.add(musicListCollect);
        }
        cursor.close();

        //分别查询各歌单下的音乐数量
        for (RankItem item : musicLists) {
            // For a list with id 5 this counts rows where music_collect_id = 5; count(*) always
            // returns one row, so a list with no entries gets position 0.
            cursor = mSQLiteDatabase.query("table_music_collect_mapping_music", new String[]{"count(*)"},"music_collect_id = " + item.getScore(),null , null, null, null);
            if (cursor.moveToFirst()) {
                item.setPosition(cursor.getInt(0));
            }
            cursor.close();
        }
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
        return musicLists;
    }


    public RankItem createMusicList(String name, int power) {
        // An empty name returns a fresh RankItem without touching the database, the same result a
        // failed insert gives below.
        if (name.isEmpty()) {
            return new RankItem();
        }
        return submit(new Callable<RankItem>() {
            @Override
            public RankItem call() throws Exception {
               return insertAndQuery();
            }

            public RankItem insertAndQuery() throws Exception {
                ContentValues values = new ContentValues();
                values.put("music_list_collect_name", name);
                values.put("music_list_collect_power", power);
                // insert returns the new row id, or -1 when the insert fails.
                long lines = mSQLiteDatabase.insert(getTableName(), null, values);

                if (lines != -1) {
                    // The row is read back by that id so the caller gets the stored values,
                    // including the generated id in score.
                    Cursor cursor = mSQLiteDatabase.query(getTableName(), null, "music_list_collect_id = " + lines, null, null, null, null);
                    if (cursor.moveToNext()) {
                        RankItem musicListCollect = new RankItem();
                        musicListCollect.setScore(cursor.getInt(cursor.getColumnIndex("music_list_collect_id")));
                        musicListCollect.setName(cursor.getString(cursor.getColumnIndex("music_list_collect_name")));
                        musicListCollect.setVotes(cursor.getInt(cursor.getColumnIndex("music_list_collect_power")));
                        cursor.close();
                        return musicListCollect;
                    } else {
                        cursor.close();
                    }
                }
                // Reached when the insert failed or the row could not be read back; the caller
                // gets a RankItem with default fields.
                return new RankItem();
            }
        });

    }

    public void updateMusicList(RankItem bean, String name) {
        // A null item is ignored; the new name is not checked.
        if (bean == null) {
            return;
        }

        submit(() -> updateMusicListIfExists(bean, name));
    }

    private void updateMusicListIfExists(RankItem bean, String name) {
        // The item's score is used as the row id, the same way loading and creation fill it.
        String where = "music_list_collect_id = " + bean.getScore();
        String sql = "select count(1) from " + getTableName() + " where " + where;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        // The id is written back unchanged along with the new name, and power keeps its stored
        // value.
        ContentValues values = new ContentValues();
        values.put("music_list_collect_id", bean.getScore());
        values.put("music_list_collect_name", name);


            // Only an existing row is updated; for an unknown id nothing is written and no row is
            // created.
            if (count > 0) {
                mSQLiteDatabase.update(getTableName(), values, where, null);
            }
    }

    public void deleteMusicList(int id) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Only this table changes; rows in table_music_collect_mapping_music are left as
                // they are.
                String where = "music_list_collect_id = " + id;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return "table_music_collect_power_list";
    }
}
