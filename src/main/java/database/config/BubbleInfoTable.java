/*
 * Defines the schema of t_bubble_info, one row per bubble_id. The columns cover name, price, pay
 * type, picture, colours, type, limit and begin, end and insert times. The table is only created
 * here, on a fresh install or on the upgrade to version 23.
 */
package database.config;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

/**
 * 消息气泡信息表
 */
public class BubbleInfoTable extends DataTable {

    private static final String TABLE_NAME = "t_bubble_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Each entry maps a column name to its SQL type. The constraint passed below makes
        // bubble_id the primary key.
        ContentValues values = new ContentValues();
        values.put("bubble_id", "integer");
        values.put("bubble_name", "text");
        values.put("bubble_price", "integer");
        values.put("pay_type", "tinyint");
        values.put("bubble_available", "integer");
        values.put("bubble_picture", "text");
        values.put("bubble_color", "text");
        values.put("bubble_type", "tinyint");
        values.put("bubble_limit", "integer");
        values.put("begin_dt", "bigint");
        values.put("end_dt", "bigint");
        values.put("insert_dt", "bigint");
        values.put("border_color", "text");
        values.put("at_color" , "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(bubble_id)");
    }

    /**
     * Upgrading to version 23 builds the same table as a fresh install.
     */
    @Override
    public void upgradeTableToV23(SQLiteDatabase db) {
        createTable(db);
    }
}
