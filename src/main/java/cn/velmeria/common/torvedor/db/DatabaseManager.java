/*
 * Process-wide registry holding at most one Database per runtime class. init() builds and opens
 * each database and registers it, closing any instance it replaces. Only after that does it call
 * onGlobalInitComplete. Registration and lookups all take the same lock.
 */
package cn.velmeria.common.torvedor.db;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  数据库管理者
 *
 */
public class DatabaseManager {
    /**
     * Keyed by the database's exact runtime class.
     */
    private static final Map<Class, Database> sDbsMap = new HashMap<Class, Database>();
    private static final Object sSyncObj = new Object();


    private DatabaseManager() {
    }

    /**
     * @param databaseClass 数据库的实现类
     * @param dataTableClass 要返回的数据表类
     * @return 查找对应数据库对应的数据表
     */
    public static <E> E getDataTable(Class databaseClass, Class<E> dataTableClass) {
        synchronized (sSyncObj) {
            // Throws IllegalArgumentException for a class that does not extend Database; returns
            // null when that class was never registered. The nested lock is reentrant.
            if (getDatabase(databaseClass) == null) {
                AppLogger.e("Database not exists: " + databaseClass.getSimpleName());
                return null;
            }

            return getDatabase(databaseClass).getDataTable(dataTableClass);
        }
    }

    /**
     * 通过类名获取数据库
     *
     * @param databaseClass 数据库类
     * @return 返回对应的数据库
     */
    public static Database getDatabase(Class databaseClass) {
        // The type check runs outside the lock because it reads no shared state.
        if (!Database.class.isAssignableFrom(databaseClass)) {
            throw new IllegalArgumentException("only support class extends Database.");
        }

        synchronized (sSyncObj) {
            try {
                return sDbsMap.get(databaseClass);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 初始化多个数据库并注册到MAP
     */
    public static void init(List<Database> list) {
        // Two passes: when any table's onGlobalInitComplete runs, every database in this list is
        // already opened and registered.
        synchronized (sSyncObj) {
            for (Database db : list) {
                if (db == null) {
                    continue;
                }
                AppLogger.e("DatabaseManager", "DatabaseManager init dbs: " + db.getClassName() + " db_name: " + db.getName());

                db.init();
                db.open();

                // Registering a second instance of the same class closes the earlier one, e.g. two
                // init calls with separate instances leave only the newer one open.
                Database previousDb = sDbsMap.put(db.getClass(), db);
                if (previousDb != null) {
                    previousDb.close();
                    AppLogger.e("DatabaseManager", "close previous db: " + db.getClassName() + " db_name: " + db.getName());
                }
            }
            for (Database db : list) {
                if (db == null) {
                    continue;
                }
                db.onGlobalInitComplete();
            }
        }
    }

    /**
     * Single-database variant; the completion callback follows immediately because there are no
     * other databases to wait for.
     */
    public static void init(Database db) {
        synchronized (sSyncObj) {
            if (db == null) {
                return;
            }
            AppLogger.e("DatabaseManager", "DatabaseManager init db: " + db.getClassName());
            db.init();
            db.open();
            Database previousDb = sDbsMap.put(db.getClass(), db);
            if (previousDb != null) {
                previousDb.close();
            }
            db.onGlobalInitComplete();
        }
    }
}
