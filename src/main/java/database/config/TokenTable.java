/*
 * Keeps one integer token per text tag in a small SQLite table. saveToken and getToken both run
 * their database work through submit, with the read returning its Callable result as an int.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

public class TokenTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_cfg_token";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("tag", "text");
        values.put("token", "integer");
        // The tag is the key, giving at most one row per tag.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(tag)");
    }

    @Override
    public void upgradeTableToV13(SQLiteDatabase db) {
        createTable(db);
    }

    public void saveToken(final String tag, final int token) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Deleting the tag's row before inserting acts as an overwrite, so saving tag "a"
                // with 5 and then with 7 leaves one row holding 7.
                mSQLiteDatabase.delete(getTableName(), "tag = ?", new String[]{tag});
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                values.put("token", token);
                mSQLiteDatabase.insert(getTableName(), null, values);
            }
        });
    }

    public int getToken(final String tag) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Stays 0 when no row matches the tag, so a missing tag and a stored token of 0
                // read the same.
                int token = 0;
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, "tag = ?", new String[]{tag}, null, null, null);
                if (cursor.moveToNext()) {
                    token = cursor.getInt(cursor.getColumnIndex("token"));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return token;
            }
        }).intValue();
    }
}
