/*
 * Base for one SQLite table. Subclasses supply the table name and creation SQL, may override
 * per-version upgrade hooks, and run their work through the two submit helpers. Both helpers
 * refuse to run on the UI thread when debugging is enabled, time each operation with a counter
 * kept per table, and report any exception through CrashReport instead of throwing it. The
 * Runnable form also wraps its work in a transaction. The handle comes in later through
 * setSQLiteDatabase and must be set before any submit call.
 */
package cn.velmeria.common.torvedor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.support.perf.DbTransationCounter;
import cn.velmeria.common.support.perf.fx.PerformanceCounterFactory;
import cn.velmeria.common.support.perf.fx.Stopwatch;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.Callable;

/**
 * 数据表
 */
public abstract class DataTable {

    /**
     * Filled during field initialization through getClassName, which also caches mClassName;
     * getClass yields the subclass's simple name, not DataTable.
     */
    protected final String TAG = getClassName();
    private String mClassName;
    protected SQLiteDatabase mSQLiteDatabase;

    /**
     * getTableName runs here, inside the base constructor before subclass fields are assigned, so
     * it must return a value that does not depend on instance fields.
     */
    private DbTransationCounter mDbTransationCounter = PerformanceCounterFactory.getCounters(DbTransationCounter
            .class, getTableName());

    protected DataTable() {
        AppLogger.d("DatabaseManager", "create DataTable table-class: " + getClassName());
    }

    protected String getClassName() {
        if (TextUtils.isEmpty(mClassName)) {
            mClassName = getClass().getSimpleName();
        }
        return mClassName;
    }

    protected void setSQLiteDatabase(SQLiteDatabase database) {
        mSQLiteDatabase = database;
    }

    /**
     * Counts rows with select count(1) as a single-value query, outside any transaction; a table
     * holding 3 rows returns 3.
     */
    public int getLineCount() {
        return submit(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                String sql = "select count(1) from " + getTableName();
                return (int) mSQLiteDatabase.compileStatement(sql).simpleQueryForLong();
            }
        });
    }

    /**
     * where is plain SQL without the keyword; e.g. "uid = 5" builds select count(1) from the table
     * where uid = 5.
     */
    public int getLineCount(final String where) {
        return submit(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                String sql = "select count(1) from " + getTableName() + " where " + where;
                return (int) mSQLiteDatabase.compileStatement(sql).simpleQueryForLong();
            }
        });
    }

    /**
     * Deletes every row inside a transaction, since a null where clause matches all rows; a
     * failure is logged and reported, not thrown.
     */
    public void deleteAll() {
        submit(new Runnable() {

            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    /**
     * Runs directly on the handle, outside submit, so it skips the UI-thread check, timing and
     * error reporting; the caller must close the returned cursor.
     */
    public Cursor rawQuery(String sql) {
        return mSQLiteDatabase.rawQuery(sql, null);
    }

    /** 创建表格 */
    public abstract void createTable(SQLiteDatabase db);

    /** 获取表名 */
    public abstract String getTableName();

    /** 升级到版本号2 */
    public void upgradeTableToV2(SQLiteDatabase db) {
    }

    /** 升级到版本号3 */
    public void upgradeTableToV3(SQLiteDatabase db) {
    }

    /** 升级到版本号4 */
    public void upgradeTableToV4(SQLiteDatabase db) {
    }

    /** 升级到版本号5 */
    public void upgradeTableToV5(SQLiteDatabase db) {
    }

    /**
     * Like the hooks above, this and every later version hook does nothing by default; a subclass
     * overrides only the versions that change its table.
     */
    public void upgradeTableToV6(SQLiteDatabase db) {
    }

    public void upgradeTableToV7(SQLiteDatabase db) {
    }

    public void upgradeTableToV8(SQLiteDatabase db) {
    }

    public void upgradeTableToV9(SQLiteDatabase db) {
    }

    public void upgradeTableToV10(SQLiteDatabase db) {
    }

    public void upgradeTableToV11(SQLiteDatabase db) {
    }

    public void upgradeTableToV12(SQLiteDatabase db) {
    }

    public void upgradeTableToV13(SQLiteDatabase db) {
    }

    public void upgradeTableToV14(SQLiteDatabase db) {
    }

    public void upgradeTableToV15(SQLiteDatabase db) {

    }

    public void upgradeTableToV16(SQLiteDatabase db) {

    }

    public void upgradeTableToV17(SQLiteDatabase db) {

    }

    public void upgradeTableToV18(SQLiteDatabase db) {
    }

    public void upgradeTableToV19(SQLiteDatabase db) {
    }

    public void upgradeTableToV20(SQLiteDatabase db) {
    }

    public void upgradeTableToV21(SQLiteDatabase db) {
    }

    public void upgradeTableToV22(SQLiteDatabase db) {
    }

    public void upgradeTableToV23(SQLiteDatabase db) {
    }

    public void upgradeTableToV24(SQLiteDatabase db) {
    }

    public void upgradeTableToV25(SQLiteDatabase db) {
    }

    public void upgradeTableToV26(SQLiteDatabase db) {
    }

    public void upgradeTableToV27(SQLiteDatabase db) {
    }

    public void upgradeTableToV28(SQLiteDatabase db) {
    }

    public void upgradeTableToV29(SQLiteDatabase db) {
    }

    public void upgradeTableToV30(SQLiteDatabase db) {
    }

    public void upgradeTableToV31(SQLiteDatabase db) {
    }

    public void upgradeTableToV32(SQLiteDatabase db) {
    }

    public void upgradeTableToV33(SQLiteDatabase db) {
    }

    public void upgradeTableToV34(SQLiteDatabase db) {
    }

    public void upgradeTableToV35(SQLiteDatabase db) {
    }

    public void upgradeTableToV36(SQLiteDatabase db) {
    }

    public void upgradeTableToV37(SQLiteDatabase db) {
    }

    public void upgradeTableToV38(SQLiteDatabase db) {
    }

    public void upgradeTableToV39(SQLiteDatabase db) {
    }

    public void upgradeTableToV40(SQLiteDatabase db) {
    }

    public void upgradeTableToV41(SQLiteDatabase db) {
    }

    public void upgradeTableToV42(SQLiteDatabase db) {
    }

    public void upgradeTableToV43(SQLiteDatabase db) {
    }

    public void upgradeTableToV44(SQLiteDatabase db) {
    }

    public void upgradeTableToV45(SQLiteDatabase db) {
    }
    public void upgradeTableToV46(SQLiteDatabase db) {
    }
    public void upgradeTableToV47(SQLiteDatabase db) {
    }

    public void upgradeTableToV48(SQLiteDatabase db) {
    }

    public void upgradeTableToV49(SQLiteDatabase db) {
    }

    /**
     * Hook given the database version before and after global init; empty by default.
     */
    public void onGlobalInitComplete(int beforeVersion, int version) {
        // do nothing
    }

    /**
     * Runs the callable without a transaction. On any throwable it records the failure, reports it
     * and returns null, so callers must handle a null result.
     */
    protected <T> T submit(Callable<T> callable) {
        checkOnUiThread();
        Stopwatch tracker = mDbTransationCounter.getDbTransation().begin();
        T result = null;
        try {
            result = callable.call();
            // end is reached only on success, so each begin is closed by exactly one of end or
            // fail.
            tracker.end();
        } catch (Throwable e) {
            tracker.fail(e);
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return result;
    }

    /**
     * Returns true when the runnable finished and the transaction was marked successful, and false
     * when anything threw.
     */
    protected boolean submit(Runnable runnable) {
        checkOnUiThread();
        boolean result = true;
        Stopwatch tracker = mDbTransationCounter.getDbTransation().begin();
        try {
            mSQLiteDatabase.beginTransaction();
            runnable.run();
            // Marking success before endTransaction makes it commit; if run throws first,
            // endTransaction rolls back every write the runnable made.
            mSQLiteDatabase.setTransactionSuccessful();
            tracker.end();
        } catch (Throwable e) {
            tracker.fail(e);
            result = false;
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } finally {
            // With no handle set, beginTransaction has already thrown inside the try, and this
            // check skips endTransaction.
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.endTransaction();
            }
        }
        return result;
    }

    private void checkOnUiThread() {
        // The check runs before the try in each submit, so this error reaches the caller uncaught;
        // with DebugConfig disabled, no thread check is made.
        if (DebugConfig.isEnabled() && Dispatcher.isOnUiThread()) {
            throw new DatabaseOnMainThreadError("Database Operation MUST NOT On UI Thread!!");
        }
    }

}
