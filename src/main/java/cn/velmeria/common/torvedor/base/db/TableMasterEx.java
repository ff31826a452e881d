/*
 * Maps t_master_info in the shared database into a Master through loadMaster, keyed by user_id and
 * holding only the auth key, session id and pes ip, port and address. It shares its table name
 * with TableMaster, but the DbMaster file holds it, and its key gives each user a separate row.
 * The table is created in the v11 upgrade step and gains its session column at v16.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

/**
 * 用户信息数据表
 */
public class TableMasterEx extends DataTable {

    public static final String TABLE_MASTER_INFO = "t_master_info";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_AUTH_KEY = "auth_key";
    public static final String FIELD_SESSION_ID = "session_id";
    public static final String FIELD_PES_IP = "pes_ip";
    public static final String FIELD_PES_PORT = "pes_port";
    public static final String FIELD_PES_ADDR = "pes_addr";

    @Override
    public String getTableName() {
        return TABLE_MASTER_INFO;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(FIELD_USER_ID, "integer");
        values.put(FIELD_AUTH_KEY, "text");
        values.put(FIELD_SESSION_ID, "text");
        values.put(FIELD_PES_IP, "bigint");
        values.put(FIELD_PES_PORT, "integer");
        values.put(FIELD_PES_ADDR, "text");
        // With user_id as the primary key there is one row per user, unlike the single fixed
        // record in the per-user database.
        DatabaseUtil.createTable(db, TABLE_MASTER_INFO, values, "primary key(" + FIELD_USER_ID + ")");
    }

    /**
     * The caller has to set the user id on master first, because it forms the where clause, e.g.
     * user_id = 1024; with no match the master is not changed.
     */
    public void loadMaster(final Master master) {
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = FIELD_USER_ID + " = " + master.getUserId();
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO, null, selection, null, null, null, null);
                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    String authKey = cursor.getString(cursor.getColumnIndex(FIELD_AUTH_KEY));
                    String sessionId = cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID));
                    long pesIp = cursor.getLong(cursor.getColumnIndex(FIELD_PES_IP));
                    int pesPort = cursor.getInt(cursor.getColumnIndex(FIELD_PES_PORT));
                    String pesAddr = cursor.getString(cursor.getColumnIndex(FIELD_PES_ADDR));

                    // Only the six stored fields are set; account, location and the other Master
                    // fields keep whatever they held.
                    master.setUserId(userId);
                    master.setAuthKey(authKey);
                    master.setSessionId(sessionId);
                    master.setPesIP(pesIp);
                    master.setPesPort(pesPort);
                    master.setPesAddr(pesAddr);
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public void upgradeTableToV11(SQLiteDatabase db) {
        try {
            // The v11 step creates the whole table; any error is printed rather than thrown, and
            // the log line still runs.
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_master_info upgrade from v10 to v11.");
    }

    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        try {
            // Rows created before v16 read '' as their session id.
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_SESSION_ID + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_master_info upgrade from v15 to v16.");
    }
}
