/*
 * Defines a table keyed by sms_id that holds seq_id, master_id and sender_id for each row, built
 * from a column-to-type map and reported by name through getTableName.
 */
package database.group;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class MessageNotifyTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put("sms_id", "bigint");
        values.put("seq_id", "integer");
        values.put("master_id", "integer");
        values.put("sender_id", "integer");
        // The extra constraint makes sms_id the key, so at most one row exists per sms_id.
        DatabaseUtil.createTable(sqLiteDatabase, "table_message_notify", values, "primary key(sms_id)");
    }

    @Override
    public String getTableName() {
        return "table_message_notify";
    }
}
