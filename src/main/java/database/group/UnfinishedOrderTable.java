/*
 * Persists OrderRequest objects in an SQLite table keyed by order id so they can be read back
 * later, and removes them by order id plus payment type. writeOrder and loadOrders pair object
 * fields with columns by a fixed mapping, so the two methods must agree column by column.
 * saveOrder, loadOrders and deleteOrder pass their database work to submit; the upgrade hooks
 * create the table at v3 and add prepay_id at v14.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import shop.order.OrderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UnfinishedOrderTable extends DataTable {

    /**
     * Tag passed to AppLogger.d for this table's log lines.
     */
    private final String logTag = "TableOrder";

    @Override
    public String getTableName() {
        return "t_orderinfo_unfinished";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("order_id","text");
        values.put("product_id", "text");
        values.put("price", "integer");
        values.put("payment_type", "text");
        values.put("trade_id", "text");
        values.put("number", "integer");
        values.put("gold_number", "integer");
        values.put("pay_code", "text");
        values.put("vac_code", "text");
        values.put("ctc_pay_code", "text");
        values.put("phone_imsi", "text");
        values.put("prepay_id", "text");
        // order_id is the primary key, so each order id has at most one row.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(order_id)");
    }


    /**
     * A null order is logged and rejected with false; true only means the write was handed to
     * submit.
     */
    public boolean saveOrder(final OrderRequest order){
        if (order == null) {
            AppLogger.d(logTag,"save order failed, order is null");
            return false;
        }
        submit(()-> writeOrder(order));
        return true;
    }

    private void writeOrder(final OrderRequest order) {
        ContentValues values = new ContentValues();
        // Pairing shared with loadOrders: payer id to product_id, amount to price, goods name to
        // trade_id, trade status to number, quantity to gold_number, pay time to pay_code, buyer
        // name to vac_code, order time to ctc_pay_code, remark to phone_imsi and extra to
        // prepay_id.
        values.put("order_id",order.getOrderId());
        values.put("product_id",order.getPayerId());
        values.put("price",order.getAmount());
        values.put("payment_type",order.getPaymentType());
        values.put("trade_id",order.getGoodsName());
        values.put("number",order.getTradeStatus());
        values.put("gold_number",order.getQuantity());
        values.put("pay_code",order.getPayTime());
        values.put("vac_code",order.getBuyerName());
        values.put("ctc_pay_code",order.getOrderTime());
        values.put("phone_imsi",order.getRemark());
        values.put("prepay_id",order.getExtra());
        // replace removes any row with the same order_id before inserting this one, so saving an
        // order twice keeps only the latest values.
        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    public List<OrderRequest> loadOrders() {
        return submit(new Callable<List<OrderRequest>>() {
            @Override
            public List<OrderRequest> call() throws Exception {
                List<OrderRequest> orders = new ArrayList<>(0);
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from " + getTableName(), null);
                while (cursor.moveToNext()) {
                    String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                    String payerId = cursor.getString(cursor.getColumnIndex("product_id"));
                    // price is read with getDouble and boxed into a Double for the constructor.
                    Double amount = cursor.getDouble(cursor.getColumnIndex("price"));
                    String paymentType = cursor.getString(cursor.getColumnIndex("payment_type"));
                    String goodsName = cursor.getString(cursor.getColumnIndex("trade_id"));
                    String payTime = cursor.getString(cursor.getColumnIndex("pay_code"));
                    String vacCode = cursor.getString(cursor.getColumnIndex("vac_code"));
                    String orderTime = cursor.getString(cursor.getColumnIndex("ctc_pay_code"));
                    String remark = cursor.getString(cursor.getColumnIndex("phone_imsi"));
                    String extra = cursor.getString(cursor.getColumnIndex("prepay_id"));
                    int tradeStatus = cursor.getInt(cursor.getColumnIndex("number"));
                    int quantity = cursor.getInt(cursor.getColumnIndex("gold_number"));
                    // Argument order follows the OrderRequest constructor, not the column order
                    // above; extra is not a constructor argument and is set afterwards.
                    OrderRequest orderRequest = new OrderRequest(orderId, payerId, paymentType, amount, goodsName,
                            tradeStatus, payTime, quantity, vacCode, orderTime, remark);
                    orderRequest.setExtra(extra);

                    orders.add(orderRequest);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return orders;
            }
        });
    }

    public void deleteOrder(final String orderId, final String paymentType) {
        submit(new Runnable() {
            @Override
            public void run() {
                String[] args = new String[]{String.valueOf(orderId), String.valueOf(paymentType)};
                // Both order_id and payment_type must match, so an order saved under a different
                // payment type is not deleted.
                mSQLiteDatabase.delete(getTableName(), "order_id = ? and payment_type = ?", args);
            }
        });
    }

    @Override
    public void upgradeTableToV3(SQLiteDatabase db) {
        // Runs the base class step first, then creates this table as part of the v3 upgrade.
        super.upgradeTableToV3(db);
        createTable(db);
        AppLogger.d(logTag," upgrade from v2 to v3.");
    }

    @Override
    public void upgradeTableToV14(SQLiteDatabase db) {
        try {
            // Rows already present get an empty string for prepay_id; if the column already exists
            // the exception is printed and the log line below still runs.
            db.execSQL("alter table t_orderinfo_unfinished add column prepay_id text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(logTag,"t_orderinfo_unfinished upgrade from v3 to v14.");
    }
}
