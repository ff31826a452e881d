/*
 * Abstract base for one SQLite database file. A subclass supplies its tables through getTables(),
 * and a constructor may add reserved tables. init() must run first: it builds the open helper with
 * the name and version and indexes every table by its runtime class. open() then obtains the
 * writable database, which is when the helper calls createTable or upgradeTable. It then gives
 * that connection to each table. onGlobalInitComplete() passes the recorded old and new versions
 * to the tables, so it has to follow open().
 */
package cn.velmeria.common.torvedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要用来处理数据库的创建和加载
 */
public abstract class Database implements DbConst {
    /**
     * Holds the runtime subclass's simple name. mClassName has no initializer, so the value cached
     * by this call during construction is kept.
     */
    protected final String TAG = getClassName();

    private int mVersion;
    /**
     * Starts equal to mVersion and only upgradeTable changes it, so the two differ only after an
     * upgrade ran in this process.
     */
    private int mOldVersion;
    private String mName;
    private String mClassName;

    private Context mContext;

    /**
     * Key is each table's exact runtime class; a second table of the same class replaces the first
     * here but both stay in the list.
     */
    private Map<Class, DataTable> sTablessMap;
    private List<DataTable> mListBaseTables; //需要由数据库实现类提供所有的数据表。
    private List<DataTable> mReservedTables; //额外指定的数据表
    private PPSQLiteOpenHelper mSQLiteOpenHelper;

    public Database(Context context, String name, int version) {
        mContext = context;
        mName = name;
        mVersion = version;
        mOldVersion = version;
    }

    /**
     * Tables given here are appended after the subclass's own tables in init(), so they are
     * created and upgraded after them.
     */
    public Database(Context context, String name, int version, List<DataTable> localReserveTables) {
        this(context, name, version);
        mReservedTables = localReserveTables;
    }

    public abstract List<DataTable> getTables();

    /**
     * 初始化就是得到所需要用的数据表
     * */
    public void init() {
        // The version given here decides whether onCreate or onUpgrade runs later; nothing is
        // opened yet, that happens in open().
        mSQLiteOpenHelper = new PPSQLiteOpenHelper(mContext, mName, null, mVersion);
        // 启用预写日志, 允许并发读写
        mSQLiteOpenHelper.setWriteAheadLoggingEnabled(true);

        /*
         * 通过getTables()方法，生成所有的数据表
         * 通过传参设置的数据表都放在后面
         */
        mListBaseTables = getTables();
        // addAll changes the list returned by getTables(), so when reserved tables are given that
        // list must support adding, e.g. an unmodifiable list would throw
        // UnsupportedOperationException.
        if (mReservedTables != null) {
            mListBaseTables.addAll(mReservedTables);
        }

        // Rebuilt on every init(); lookups in getDataTable use exact class equality.
        sTablessMap = new HashMap<Class, DataTable>();
        for (DataTable table : mListBaseTables) {
            sTablessMap.put(table.getClass(), table);
        }
    }

    /**
     * 打开数据库
     */
    public boolean open() {
        // The first call runs the helper's onCreate or onUpgrade on this same connection, so
        // tables are created or migrated before any of them is handed the database below.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        if (mListBaseTables != null && !mListBaseTables.isEmpty()) {
            for (DataTable table : mListBaseTables) {
                if (table == null) {
                    continue;
                }
                table.setSQLiteDatabase(db);
            }
        }

        // Reports whether the connection is still open; initAndOpen and DatabaseManager ignore
        // this result.
        return db.isOpen();

    }

    /**
     * 数据库初始化完成。
     * 在整个App内部所有数据库打开完成时候的回调。
     */
    public void onGlobalInitComplete() {
        if (mListBaseTables != null && !mListBaseTables.isEmpty()) {
            for (DataTable table : mListBaseTables) {
                if (table == null) {
                    continue;
                }
                // For a fresh file or an unchanged version both arguments equal the constructor
                // version; after an upgrade from 47 to 49 each table receives (47, 49).
                table.onGlobalInitComplete(mOldVersion, mVersion);
            }
        }
    }

    public void initAndOpen() {
        init();
        open();
    }

    /**
     * 通过数据表的类名从缓存数据表集合中取出数据表，原则上只能取出数据库自身的数据表。
     *
     * @param tableClass 数据表类
     * @return 返回对应的数据表
     * @throws IllegalArgumentException tableClass必须extend DataTable
     */
    public <E> E getDataTable(Class<E> tableClass) {
        // Only the requested class is checked. An unregistered class, or a superclass of a
        // registered table, gives null from the map. Before init() the map is null, and the
        // resulting exception is caught, so null is returned.
        if (!DataTable.class.isAssignableFrom(tableClass)) {
            throw new IllegalArgumentException("only support class extends DataTable.");
        }
        try {
            return (E) sTablessMap.get(tableClass);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Requires init() to have created the helper.
        mSQLiteOpenHelper.close();
    }

    /**
     * Runs only from the helper's onCreate, i.e. when the file has no schema yet, creating tables
     * in list order.
     */
    protected void createTable(SQLiteDatabase db) {
        if (mListBaseTables == null || mListBaseTables.isEmpty()) {
            return;
        }
        for (DataTable table : mListBaseTables) {
            if (table == null) {
                continue;
            }
            AppLogger.d("table: " + table.getTableName() + " will create");
            table.createTable(db);
            AppLogger.d("table: " + table.getTableName() + " will create successful");
        }
    }

    /**
     * Each table runs every step above oldVersion in ascending order before the next table starts;
     * e.g. oldVersion 46 runs V47, V48 and V49. newVersion is only recorded, the chain depends on
     * oldVersion alone and ends at V49.
     */
    protected void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOldVersion = oldVersion;
        mVersion = newVersion;

        if (mListBaseTables == null || mListBaseTables.isEmpty()) {
            return;
        }

        for (DataTable table : mListBaseTables) {
            if (table == null) {
                continue;
            }
            AppLogger.d("table: " + table.getTableName() + " will upgrade");
            // New steps belong after the last one so that each table keeps applying migrations in
            // ascending order.
            if (oldVersion < 2) {
                table.upgradeTableToV2(db);
            }
            if (oldVersion < 3) {
                table.upgradeTableToV3(db);
            }
            if (oldVersion < 4) {
                table.upgradeTableToV4(db);
            }
            if (oldVersion < 5) {
                table.upgradeTableToV5(db);
            }
            if (oldVersion < 6) {
                table.upgradeTableToV6(db);
            }
            if (oldVersion < 7) {
                table.upgradeTableToV7(db);
            }
            if (oldVersion < 8) {
                table.upgradeTableToV8(db);
            }
            if (oldVersion < 9) {
                table.upgradeTableToV9(db);
            }
            if (oldVersion < 10) {
                table.upgradeTableToV10(db);
            }
            if (oldVersion < 11) {
                table.upgradeTableToV11(db);
            }
            if (oldVersion < 12) {
                table.upgradeTableToV12(db);
            }
            if (oldVersion < 13) {
                table.upgradeTableToV13(db);
            }
            if (oldVersion < 14) {
                table.upgradeTableToV14(db);
            }
            if (oldVersion < 15) {
                table.upgradeTableToV15(db);
            }
            if (oldVersion < 16) {
                table.upgradeTableToV16(db);
            }
            if (oldVersion < 17) {
                table.upgradeTableToV17(db);
            }
            if (oldVersion < 18) {
                table.upgradeTableToV18(db);
            }
            if (oldVersion < 19) {
                table.upgradeTableToV19(db);
            }
            if (oldVersion < 20) {
                table.upgradeTableToV20(db);
            }
            if (oldVersion < 21) {
                table.upgradeTableToV21(db);
            }
            if (oldVersion < 22) {
                table.upgradeTableToV22(db);
            }
            if (oldVersion < 23) {
                table.upgradeTableToV23(db);
            }
            if (oldVersion < 24) {
                table.upgradeTableToV24(db);
            }
            if (oldVersion < 25) {
                table.upgradeTableToV25(db);
            }
            if (oldVersion < 26) {
                table.upgradeTableToV26(db);
            }
            if (oldVersion < 27) {
                table.upgradeTableToV27(db);
            }
            if (oldVersion < 28) {
                table.upgradeTableToV28(db);
            }
            if (oldVersion < 29) {
                table.upgradeTableToV29(db);
            }
            if (oldVersion < 30) {
                table.upgradeTableToV30(db);
            }
            if (oldVersion < 31) {
                table.upgradeTableToV31(db);
            }
            if (oldVersion < 32) {
                table.upgradeTableToV32(db);
            }
            if (oldVersion < 33) {
                table.upgradeTableToV33(db);
            }
            if (oldVersion < 34) {
                table.upgradeTableToV34(db);
            }
            if (oldVersion < 35) {
                table.upgradeTableToV35(db);
            }
            if (oldVersion < 36) {
                table.upgradeTableToV36(db);
            }
            if (oldVersion < 37) {
                table.upgradeTableToV37(db);
            }
            if (oldVersion < 38) {
                table.upgradeTableToV38(db);
            }
            if (oldVersion < 39) {
                table.upgradeTableToV39(db);
            }
            if (oldVersion < 40) {
                table.upgradeTableToV40(db);
            }
            if (oldVersion < 41) {
                table.upgradeTableToV41(db);
            }
            if (oldVersion < 42) {
                table.upgradeTableToV42(db);
            }
            if (oldVersion < 43) {
                table.upgradeTableToV43(db);
            }
            if (oldVersion < 44) {
                table.upgradeTableToV44(db);
            }
            if (oldVersion < 45) {
                table.upgradeTableToV45(db);
            }
            if (oldVersion < 46) {
                table.upgradeTableToV46(db);
            }
            if (oldVersion < 47) {
                table.upgradeTableToV47(db);
            }
            if (oldVersion < 48) {
                table.upgradeTableToV48(db);
            }
            if (oldVersion < 49) {
                table.upgradeTableToV49(db);
            }
            AppLogger.d("table: " + table.getTableName() + " upgrade success");
        }
    }


    /**
     * Non-static inner class so the helper callbacks can reach this instance's table list and TAG.
     */
    private class PPSQLiteOpenHelper extends SQLiteOpenHelper {

        public PPSQLiteOpenHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLogger.d(TAG, "onCreate database.");
            createTable(db);
            AppLogger.d(TAG, "onCreate database complete.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.d(TAG, "onUpgrade database from " + oldVersion + " to " + newVersion + ".");
            upgradeTable(db, oldVersion,  newVersion);
            AppLogger.d(TAG, "onUpgrade database complete.");
        }

    }

    /**
     * @return 获取子类的名字
     */
    protected String getClassName() {
        // Lazily caches the subclass name; the first call happens while TAG is initialized.
        if(TextUtils.isEmpty(mClassName)) {
            mClassName = getClass().getSimpleName();
        }
        return mClassName;
    }

    /**
     * @return 数据库名字
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取所有的数据库表
     * @return 数据库表的集合
     */
    public List<DataTable> getAllTables() {
        // Returns the same list object used by open and the upgrade loop, or null before init();
        // changes made by callers affect those loops.
        return mListBaseTables;
    }

}
