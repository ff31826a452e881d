/*
 * Caches trade reason codes and descriptions in SQLite and hands them back as IdNameEntry objects
 * sorted by code. saveReasons only inserts, so replacing the cached set takes clearReasons
 * followed by saveReasons; both, like loadReasons, pass their work to submit.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.model2.IdNameEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TradeReasonTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_cfg_trade_reason";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("reason_code", "integer");
        values.put("reason_description", "text");

        // reason_code is the primary key, so each code is stored at most once.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(reason_code)");
    }

    @Override
    public void upgradeTableToV13(SQLiteDatabase db) {
        createTable(db);
    }

    public void saveReasons(final List<IdNameEntry> reasons) {
        // A null list is ignored; an empty one submits a task that inserts nothing.
        if (reasons == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (IdNameEntry reason : reasons) {
                    ContentValues values = new ContentValues();
                    values.put("reason_code", reason.getId());
                    values.put("reason_description", reason.getName());
                    // Existing rows are not removed here; a code already in the table makes insert
                    // fail on the key and return -1, so the old description stays.
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
            }
        });
    }

    public List<IdNameEntry> loadReasons() {
        return submit(new Callable<List<IdNameEntry>>() {
            @Override
            public List<IdNameEntry> call() throws Exception {
                List<IdNameEntry> tradeReasons = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // The table name is written out here instead of taken from getTableName, so
                    // the two must stay equal; ordering by reason_code returns codes ascending,
                    // for example 3, 7, 12.
                    String selectSql = "select * from t_cfg_trade_reason order by reason_code";
                    cursor = mSQLiteDatabase.rawQuery(selectSql, null);
                } catch (Exception e) {
                    throw e;
                }
                while (cursor.moveToNext()) {
                    int code = cursor.getInt(cursor.getColumnIndex("reason_code"));
                    String description = cursor.getString(cursor.getColumnIndex("reason_description"));

                    IdNameEntry entry = new IdNameEntry(code,description);
                    tradeReasons.add(entry);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return tradeReasons;
            }
        });
    }

    public void clearReasons() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(),null,null);
            }
        });
    }
}
