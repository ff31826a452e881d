/*
 * Tracks recently used emojis in SQLite, one row per emoji id, name and package id together with
 * the time it was last used. Saving an emoji either refreshes the time on its matching row or
 * inserts a new one, and loading returns the most recent rows newest first. The upgrade hooks
 * create the table, later add pkg_id, and later drop and recreate it; the public methods pass
 * their database work to submit.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.widget.emoji.bean.EmojiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecentEmojiTable extends DataTable {


    private static final String TABLE_NAME = "t_recent_emoji";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("emoji_id", "integer");
        values.put("emoji_name", "text");
        values.put("emoji_inserttime", "bigint");
        values.put("pkg_id","integer");
        // An empty constraint gives no primary key, so uniqueness of the (emoji_id, emoji_name,
        // pkg_id) triple rests on the count check in writeRecentEmoji.
        DatabaseUtil.createTable(database, getTableName(), values, "");
    }

    @Override
    public void upgradeTableToV12(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV25(SQLiteDatabase db) {
        try {
            // Adding the column fails if it already exists; the error is printed and the upgrade
            // goes on.
            db.execSQL("alter table t_recent_emoji add column pkg_id integer");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void upgradeTableToV26(SQLiteDatabase db) {
        // Dropping and recreating discards every stored recent emoji.
        String sql = "drop table " + TABLE_NAME;
        db.execSQL(sql);

        createTable(db);
    }

    public boolean saveRecentEmoji(final EmojiInfo emoji) {
        if (emoji == null) {
            return false;
        }
        // The true result only means a non-null emoji was handed to submit, not that the row was
        // written.
        submit(() -> writeRecentEmoji(emoji));
        return true;
    }

    private void writeRecentEmoji(EmojiInfo emoji) {

        // The argument order must line up with the placeholders below: id, then getName for
        // emoji_name, then getPack for pkg_id.
        String[] args = new String[]{String.valueOf(emoji.getEmojiId()),String.valueOf(emoji.getName()),String.valueOf(emoji.getPack())};
        String sqlQuery = "select count(1) from " + getTableName() + " where emoji_id = ? AND emoji_name = ? and pkg_id=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sqlQuery,args);
        // Number of rows matching all three fields; 0 means this emoji has no row yet.
        int countRet = 0;
        if (cursor.moveToNext()) {
            countRet = cursor.getInt(0);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("emoji_id", emoji.getEmojiId());
        values.put("emoji_name", emoji.getName());
        values.put("emoji_inserttime", System.currentTimeMillis());
        values.put("pkg_id",emoji.getPack());

        if (countRet > 0) {// 已经存在了，更新时间即可
            // Rewriting all four columns with the same id, name and pkg only changes
            // emoji_inserttime, which moves the emoji to the front of loadRecentEmojis.
            mSQLiteDatabase.update(getTableName(), values, "emoji_id = ? AND emoji_name = ? and pkg_id=?", args);
        } else {
            mSQLiteDatabase.insert(getTableName(), null, values);
        }
    }

    public boolean deleteRecentEmoji(final int emojiId) {
        submit(() -> removeEmojiRows(emojiId));
        return true;
    }

    private void removeEmojiRows(final int emojiId) {

        String[] args = new String[]{String.valueOf(emojiId)};
        // Matches on emoji_id only, so every row with that id is removed whatever its name or
        // package.
        mSQLiteDatabase.delete(getTableName(), "emoji_id = ? ", args);
    }

    public List<EmojiInfo> loadRecentEmojis() {

        return submit(new Callable<List<EmojiInfo>>() {
            @Override
            public List<EmojiInfo> call() throws Exception {

                List<EmojiInfo> emojiList = new ArrayList<>();
                // The limit rides along in the orderBy string; with 30 stored rows, the 24 with
                // the largest insert times come back, newest first.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null,
                        null, null, null,null,"emoji_inserttime desc limit 24");//最近表情只能显示24个
                while (cursor.moveToNext()) {
                    int emojiId = cursor.getInt(cursor.getColumnIndex("emoji_id"));
                    String emojiName = cursor.getString(cursor.getColumnIndex("emoji_name"));
                    int pkgId = cursor.getInt(cursor.getColumnIndex("pkg_id"));

                    EmojiInfo emojiInfo = new EmojiInfo(pkgId,emojiId, emojiName);
                    emojiList.add(emojiInfo);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return emojiList;
            }
        });
    }
}
