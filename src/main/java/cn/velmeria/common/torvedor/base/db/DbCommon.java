/*
 * Per-user SQLite database whose file name starts with the user id, so user 1024 opens a file
 * beginning "1024_"; getTables supplies the master, user card and friend tables.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.Context;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据通用数据库
 */
public class DbCommon extends Database {

    public DbCommon(Context context, int userId, List<DataTable> tables) {
        super(context, userId + "_pengpeng_common.sqlite", 49, tables);
    }

    @Override
    public List<DataTable> getTables() {
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new TableMaster());
        tables.add(new TableUserCard());
        tables.add(new TableFriend());
        return tables;
    }
}
