/*
 * Caches coin discount entries in t_cfg_coins_discount, keyed by coins_price, and converts them to
 * and from CoinsDiscount. saveCoinsDiscounts inserts each entry, getCoinsDiscounts reads back
 * every row with no ordering, and clearCoinsDiscounts empties the table. All three run their SQL
 * inside a task passed to the inherited submit. Saving does not delete old rows, so replacing the
 * stored set takes clearCoinsDiscounts followed by saveCoinsDiscounts.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.model2.CoinsDiscount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 金钱优惠信息表
 */
public class CoinsDiscountTable extends DataTable {
    private static final String TABLE_NAME = "t_cfg_coins_discount";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("coins_price", "integer");
        values.put("coins_count", "integer");
        values.put("is_first", "integer");
        values.put("begin_dt", "integer");
        values.put("end_dt", "integer");
        // With coins_price as the primary key, the table keeps at most one entry per price.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(coins_price)");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Upgrading to version 17 builds the same table as a fresh install.
     */
    @Override
    public void upgradeTableToV17(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 保存金钱优惠信息
     *
     * @param discounts 金钱优惠集合
     */
    public void saveCoinsDiscounts(final List<CoinsDiscount> discounts) {
        // A null or empty list submits nothing, so the table stays as it is.
        if (discounts == null || discounts.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (CoinsDiscount discount : discounts) {
                    ContentValues values = new ContentValues();
                    values.put(Columns.COINS_PRICE, discount.getCoinsPrice());
                    values.put(Columns.COINS_COUNT, discount.getCoinsCount());
                    values.put(Columns.FIRST_FLAG, discount.getFirstFlag());
                    values.put(Columns.BEGIN_DT, discount.getBeginDt());
                    values.put(Columns.END_DT, discount.getEndDt());
                    // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks the
                    // primary key. A second entry with the same price is therefore skipped, the
                    // earlier row stays, and the loop goes on.
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }

    /**
     * 获取金钱优惠
     *
     * @return 金钱优惠集合
     */
    public List<CoinsDiscount> getCoinsDiscounts() {
        return submit(new Callable<List<CoinsDiscount>>() {
            @Override
            public List<CoinsDiscount> call() throws Exception {
                // The capacity of 5 only sets the starting size of the list.
                List<CoinsDiscount> discounts = new ArrayList<>(5);
                // With no selection and no order, every row comes back in SQLite's own order.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int coinsPrice = cursor.getInt(cursor.getColumnIndex(Columns.COINS_PRICE));
                    int coinsCount = cursor.getInt(cursor.getColumnIndex(Columns.COINS_COUNT));
                    int firstFlag = cursor.getInt(cursor.getColumnIndex(Columns.FIRST_FLAG));
                    int beginDt = cursor.getInt(cursor.getColumnIndex(Columns.BEGIN_DT));
                    int endDt = cursor.getInt(cursor.getColumnIndex(Columns.END_DT));
                    discounts.add(new CoinsDiscount(coinsPrice, coinsCount, firstFlag, beginDt, endDt));
                }
                if (cursor != null)
                    cursor.close();
                return discounts;
            }
        });
    }

    /**
     * 清除金钱优惠信息
     */
    public void clearCoinsDiscounts() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause deletes every row in the table.
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }

    /**
     * 表字段
     */
    public interface Columns {
        /**
         * 价格
         */
        String COINS_PRICE = "coins_price";

        /**
         * 金钱数量
         */
        String COINS_COUNT = "coins_count";

        /**
         * 首冲标识
         */
        String FIRST_FLAG = "is_first";

        /**
         * 开始优惠日期
         */
        String BEGIN_DT = "begin_dt";

        /**
         * 结束优惠日期
         */
        String END_DT = "end_dt";
    }
}
