/*
 * Builds CREATE TABLE and CREATE INDEX statements by concatenating the given names and types, each
 * guarded with IF NOT EXISTS, and runs them on the database passed in.
 */
package cn.velmeria.lmkit.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Map;

/**
 * 建表与建索引.
 */
public class DatabaseUtil {

    /**
     * 表不存在时创建.
     *
     * @param columns    列名 -> 列类型
     * @param constraint 表约束, 如 "primary key(id)", 可为空
     */
    public static void createTable(SQLiteDatabase db, String tableName, ContentValues columns, String constraint) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName).append(" (");
        boolean first = true;
        // Columns are joined as name-type pairs in the order valueSet yields them. Example:
        // columns id=integer and name=text with constraint primary key(id) can give (id integer,
        // name text, primary key(id)).
        for (Map.Entry<String, Object> column : columns.valueSet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        // A null or empty constraint adds nothing, so no trailing comma is written.
        if (!TextUtils.isEmpty(constraint)) {
            sql.append(", ").append(constraint);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    /**
     * 索引不存在时创建.
     */
    public static void createIndex(SQLiteDatabase db, String tableName, String indexName, String[] columns) {
        // Columns {a, b} produce (a, b). Because of IF NOT EXISTS, repeating the call after the
        // index exists changes nothing.
        db.execSQL("create index if not exists " + indexName + " on " + tableName
                + " (" + TextUtils.join(", ", columns) + ")");
    }
}
