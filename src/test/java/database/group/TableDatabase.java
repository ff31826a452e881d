/*
 * Lets a table test run without any DatabaseManager setup. An anonymous Database whose only table
 * is the one passed in is created under the given file name and version, and opened at once.
 */
package database.group;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

/** A database of the app's own kind that holds one table, opened for a table's test. */
final class TableDatabase {
    private TableDatabase() {
    }

    static void open(String name, int version, DataTable table) {
        new Database(RuntimeEnvironment.getApplication(), name, version) {
            @Override
            public List<DataTable> getTables() {
                // A new list is built on each call, holding only the captured table.
                List<DataTable> tables = new ArrayList<>();
                tables.add(table);
                return tables;
            }
        }.initAndOpen();
    }
}
