/*
 * Keeps one chat background per user id in a table created at schema version 27. Writes go through
 * replaceBackground, which saveBackground wraps for a BackgroundColor. queryAllBackgrounds reads
 * the whole table into a SparseArray keyed by user id. When global init finishes after an upgrade
 * that crosses version 27, migrateBackgrounds copies the backgrounds that TableFriend returns into
 * this table.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.utils.Combo3;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

import message.data.BackgroundColor;

/**
 * {@link ChatBackgroundTable} 表示聊天背景表
 */
public class ChatBackgroundTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_chat_background";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues args = new ContentValues();
        args.put("user_id", "integer");
        args.put("bg_style", "tinyint");
        args.put("bg_data", "text");
        // With user_id as the sole key, a user holds at most one background, and a second save
        // replaces the first.
        DatabaseUtil.createTable(database, getTableName(), args, "primary key(user_id)");
    }

    @Override
    public void upgradeTableToV27(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onGlobalInitComplete(int previousVersion, int currentVersion) {
        // 1、将旧的聊天背景迁移到新表
        if (previousVersion < 27 && currentVersion >= 27) {
            // Reached only when the upgrade crosses version 27: going from 20 to 30 migrates,
            // while going from 27 to 30 skips it.
            migrateBackgrounds();
        }
    }

    /**
     * 保存聊天背景
     *
     * @param cid   用户ID
     * @param color 背景内容
     */
    public void saveBackground(int cid, BackgroundColor color) {
        // A null color is ignored; otherwise its kind and color string become bg_style and
        // bg_data.
        if (color != null) {
            replaceBackground(cid, color.getKind(), color.getColor());
        }
    }

    /**
     * 保存聊天背景
     *
     * @param cid  用户ID
     * @param kind 背景类型
     * @param data 背景内容
     */
    public void replaceBackground(int cid, int kind, String data) {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues args = new ContentValues(2);
                args.put("user_id", cid);
                args.put("bg_style", kind);
                args.put("bg_data", data);
                // replace removes any existing row for this user_id before inserting, so the
                // latest call wins.
                mSQLiteDatabase.replace(getTableName(), null, args);
            }
        });
    }

    /**
     * 查询聊天背景列表
     *
     * @return 背景列表
     */
    public SparseArray<BackgroundColor> queryAllBackgrounds() {
        return submit(new Callable<SparseArray<BackgroundColor>>() {
            @Override
            public SparseArray<BackgroundColor> call() throws Exception {
                SparseArray<BackgroundColor> backgrounds = new SparseArray<>();
                // With no selection and no order, every row is read in SQLite's own scan order.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int cid = cursor.getInt(cursor.getColumnIndex("user_id"));
                    int style = cursor.getInt(cursor.getColumnIndex("bg_style"));
                    String data = cursor.getString(cursor.getColumnIndex("bg_data"));
                    // user_id is the primary key, so each key is put once and no entry overwrites
                    // another.
                    backgrounds.put(cid, new BackgroundColor(style, data));
                }
                cursor.close();
                return backgrounds;
            }
        });
    }

    /**
     * 迁移背景表
     */
    private void migrateBackgrounds() {
        submit(new Runnable() {
            @Override
            public void run() {
                // The source rows come from TableFriend in the DbCommon database, used here as
                // (user id, style, data) triples.
                TableFriend tableFriend = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class);
                for (Combo3<Integer, Integer, String> background : tableFriend.getChatBackground()) {
                    // Each call queues its own replace through submit instead of writing inside
                    // this runnable.
                    replaceBackground(background.getV1(), background.getV2(), background.getV3());
                }
            }
        });
    }
}
