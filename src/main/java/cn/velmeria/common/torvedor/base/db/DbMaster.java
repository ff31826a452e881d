/*
 * Shared database opened under one fixed file name with no user id in it; getTables gives it a
 * single user-id-keyed master table.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.Context;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用类型的数据库
 */
public class DbMaster extends Database {

    public DbMaster(Context context) {
        super(context, "_pengpeng_master.sqlite", 49);
    }

    @Override
    public List<DataTable> getTables() {
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new TableMasterEx());
        return tables;
    }
}
