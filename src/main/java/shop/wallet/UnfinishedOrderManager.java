/*
 * Resumes pending orders saved in UnfinishedOrderTable. It reloads them into a static list and
 * asks the server for the state of each weixinpay order. When a query succeeds, the stored row is
 * deleted. Orders of other payment types are loaded and logged but never queried.
 */
package shop.wallet;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;

import database.FunctionDb;
import database.group.UnfinishedOrderTable;

import java.util.ArrayList;
import java.util.List;

import shop.order.OrderRequest;

public class UnfinishedOrderManager {
    //订单列表
    private static List<OrderRequest> unfinishedOrders = new ArrayList<>();

    /**
     * 从数据库中读取未完成的订单
     * 如果有，则开始查询
     */
    public static void resumeUnfinishedOrders() {
        // Clearing first and then replacing the list with the database load means each call starts
        // from what is stored.
        clearOrders();
        loadOrdersFromDb();
        if (unfinishedOrders != null && unfinishedOrders.size() > 0) {
            for (OrderRequest order : unfinishedOrders) {
                AppLogger.d("UnfinishedOrderManager", order.toString());
                checkOrderStatus(order);
            }
        }
    }

    private static void clearOrders() {
        synchronized (unfinishedOrders) {
            unfinishedOrders.clear();
        }
    }

    private static void loadOrdersFromDb() {
        // A null load is replaced by an empty list, so the lock below is never taken on null.
        List<OrderRequest> orders = DatabaseManager.getDataTable(FunctionDb.class, UnfinishedOrderTable.class).loadOrders();
        unfinishedOrders = orders != null ? orders : new ArrayList<OrderRequest>();
        synchronized (unfinishedOrders) {
            if (unfinishedOrders == null) {
                unfinishedOrders = new ArrayList<>();
            }
        }
    }

    /**
     * 查询微信订单的最终状态
     */
    public static void checkOrderStatus(final OrderRequest order) {
        // The payment type must not be null; the match ignores case.
        if (order.getPaymentType().equalsIgnoreCase("weixinpay")) {
            ShopApi2.queryOrderState(MasterManager.getMasterId(), order.getOrderId(), new CompletionCallback<Integer>() {
                @Override
                public void onCompleted(ApiResult2<Integer> result) {
                    AppLogger.d("UnfinishedOrderManager", "result.isSuccess()=" + result.isSuccess() + "result:" + String.valueOf(result.getData()));
                    // Any successful query deletes a row, whatever state value comes back. The row
                    // is chosen by the reply's extra cast to String and the weixinpay type, and a
                    // failed query leaves it for the next resume.
                    if (result.isSuccess()) {
                        //删除当前订单
                        DatabaseManager.getDataTable(FunctionDb.class, UnfinishedOrderTable.class).deleteOrder((String) result.getExtra(), "weixinpay");
                    }
                }
            });
        }
    }
}
