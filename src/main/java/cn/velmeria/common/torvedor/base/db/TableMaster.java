/*
 * Keeps the user's account, auth and session data, lbs location fields and pes ip, port and
 * address in t_master_info as one row, and every write here uses record_id 1. saveMaster writes
 * every field except the session id, syncMasterSessionId writes only the session id, and
 * loadMaster copies the row back into a Master. Each of those does its database work inside
 * submit. The upgrade hooks add the lbs columns at v6, the session column at v16 and the pes
 * columns at v43, and they empty the table at v11.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class TableMaster extends DataTable {

    public static final String TABLE_MASTER_INFO = "t_master_info";
    public static final String FIELD_RECORD_ID = "record_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_ACCOUNT_TYPE = "account_type";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_AUTH_KEY = "auth_key";
    public static final String FIELD_SESSION_ID = "session_id";
    public static final String FIELD_LBS_LOCATION = "lbs_location";
    public static final String FIELD_LBS_LATITUDE = "lbs_latitude";
    public static final String FIELD_LBS_LONGITUDE = "lbs_longitude";
    public static final String FIELD_LBS_GEO_HASH = "lbs_geo_hash";
    public static final String FIELD_PES_IP = "pes_ip";
    public static final String FIELD_PES_PORT = "pes_port";
    public static final String FIELD_PES_ADDR = "pes_addr";

    /**
     * This is the only record_id any method here reads or writes, which keeps the table to a
     * single row.
     */
    public static final int DEFAULT_RECORDID = 1;

    public TableMaster() {

    }

    @Override
    public String getTableName() {
        return TABLE_MASTER_INFO;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // record_id is the primary key, so every replace keyed by DEFAULT_RECORDID targets the
        // same single row.
        values.put(FIELD_RECORD_ID, "text");
        values.put(FIELD_USER_ID, "integer");
        values.put(FIELD_ACCOUNT_TYPE, "integer");
        values.put(FIELD_ACCOUNT, "text");
        values.put(FIELD_AUTH_KEY, "text");
        values.put(FIELD_SESSION_ID, "text");
        values.put(FIELD_LBS_LOCATION, "text");
        values.put(FIELD_LBS_LATITUDE, "text");
        values.put(FIELD_LBS_LONGITUDE, "text");
        values.put(FIELD_LBS_GEO_HASH, "text");
        // pes_ip is a bigint read back with getLong, while latitude and longitude are kept as text
        // and parsed on load.
        values.put(FIELD_PES_IP, "bigint");
        values.put(FIELD_PES_PORT, "integer");
        values.put(FIELD_PES_ADDR, "text");
        DatabaseUtil.createTable(db, TABLE_MASTER_INFO, values, "primary key(" + FIELD_RECORD_ID + ")");
    }

    /**
     * Fills the given Master in place rather than returning one; when no row with record_id 1
     * exists, the master is left untouched.
     */
    public void loadMaster(final Master master) {
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = FIELD_RECORD_ID + " = " + DEFAULT_RECORDID;
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO, null, selection, null, null, null, null);
                // The primary key allows at most one match, so reading only the first row is
                // enough.
                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    int accountType = cursor.getInt(cursor.getColumnIndex(FIELD_ACCOUNT_TYPE));
                    String account = cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT));
                    String authKey = cursor.getString(cursor.getColumnIndex(FIELD_AUTH_KEY));
                    String sessionId = cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID));
                    String location = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LOCATION));
                    String latitude = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LONGITUDE));
                    String geoHash = cursor.getString(cursor.getColumnIndex(FIELD_LBS_GEO_HASH));
                    long pesIp = cursor.getLong(cursor.getColumnIndex(FIELD_PES_IP));
                    int pesPort = cursor.getInt(cursor.getColumnIndex(FIELD_PES_PORT));
                    String pesAddr = cursor.getString(cursor.getColumnIndex(FIELD_PES_ADDR));

                    master.setUserId(userId);
                    master.setAccountType(accountType);
                    master.setAccount(account);
                    master.setAuthKey(authKey);
                    master.setSessionId(sessionId);
                    master.setLocation(location);
                    master.setGeoHash(geoHash);
                    master.setPesIP(pesIp);
                    master.setPesPort(pesPort);
                    master.setPesAddr(pesAddr);
                    // Columns added at v6 default to '', and parseDouble throws on that, so an
                    // empty value leaves the master's current latitude; a value of "31.23" becomes
                    // 31.23.
                    if (!TextUtils.isEmpty(latitude)) {
                        master.setLatitude(Double.parseDouble(latitude));
                    }
                    if (!TextUtils.isEmpty(longitude)) {
                        master.setLongitude(Double.parseDouble(longitude));
                    }
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Replace deletes the old row and inserts a whole new one, and session_id is not among these
     * values, so a save drops the previously stored session id; syncMasterSessionId is what writes
     * that column.
     */
    public void saveMaster(final Master master) {
        if (null == master) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(FIELD_RECORD_ID, DEFAULT_RECORDID);
                values.put(FIELD_USER_ID, master.getUserId());
                values.put(FIELD_ACCOUNT_TYPE, master.getAccountType());
                values.put(FIELD_ACCOUNT, master.getAccount());
                values.put(FIELD_AUTH_KEY, master.getAuthKey());
                values.put(FIELD_LBS_LOCATION, master.getLocation());
                // Doubles are stored through String.valueOf, so 31.23 becomes "31.23", which
                // loadMaster parses back.
                values.put(FIELD_LBS_LATITUDE, String.valueOf(master.getLatitude()));
                values.put(FIELD_LBS_LONGITUDE, String.valueOf(master.getLongitude()));
                values.put(FIELD_LBS_GEO_HASH, master.getGeoHash());
                values.put(FIELD_PES_IP, master.getPesIP());
                values.put(FIELD_PES_PORT, master.getPesPort());
                values.put(FIELD_PES_ADDR, master.getPesAddr());
                mSQLiteDatabase.replace(TABLE_MASTER_INFO, null, values);
            }
        });
    }

    /**
     * 同步用户的sessionId信息
     */
    public void syncMasterSessionId(final Master master) {
        if (null == master) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // count(1) always returns one row, so count stays 0 only when no row with
                // record_id 1 exists.
                String selectCountSql = "select count(1) from " + getTableName() + " where " + FIELD_RECORD_ID + " = " + DEFAULT_RECORDID;
                Cursor cursor = mSQLiteDatabase.rawQuery(selectCountSql, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put(FIELD_SESSION_ID, master.getSessionId());
                // An existing row keeps all its other columns and gets only the new session id;
                // otherwise a row holding just record_id and session_id is inserted, and its other
                // columns stay unset until saveMaster runs.
                if (count > 0) {
                    String whereClause = FIELD_RECORD_ID + " = " + DEFAULT_RECORDID;
                    mSQLiteDatabase.update(TABLE_MASTER_INFO, values, whereClause, null);
                } else {
                    // The inserted row is given record_id 1 so that later loads find it.
                    values.put(FIELD_RECORD_ID, DEFAULT_RECORDID);
                    mSQLiteDatabase.insert(TABLE_MASTER_INFO, null, values);
                }
            }
        });
    }

    @Override
    public void upgradeTableToV6(SQLiteDatabase db) {
        try {
            // Older rows receive '' in each new column, which the isEmpty checks in loadMaster
            // handle; any error is printed, and the log line still runs.
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_LBS_LOCATION + " text default ''");
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_LBS_LATITUDE + " text default ''");
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_LBS_LONGITUDE + " text default ''");
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_LBS_GEO_HASH + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_master_info upgrade from v5 to v6.");

    }


    @Override
    public void upgradeTableToV11(SQLiteDatabase db) {
        try {
            // Removes the stored master row, so loadMaster finds nothing until the next save or
            // session sync.
            db.execSQL("delete from " + TABLE_MASTER_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        try {
            // Rows from before v16 get '' as their session id.
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_SESSION_ID + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_master_info upgrade from v15 to v16.");
    }

    @Override
    public void upgradeTableToV43(SQLiteDatabase db) {
        try {
            // Older rows get 0 for the pes ip and port and '' for the pes address.
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_PES_IP + " bigint default 0");
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_PES_PORT + " integer default 0");
            db.execSQL("alter table " + TABLE_MASTER_INFO + " add column " + FIELD_PES_ADDR + " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_master_info upgrade from v42 to v43.");
    }
}
