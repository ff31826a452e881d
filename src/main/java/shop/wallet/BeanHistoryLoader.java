/*
 * Pages the signed-in user's bean pay records for one record type, which comes from each
 * subclass's getLoaderType. doLoad only posts message 40100003 with that type. onLoad sends the
 * history request with this object as the callback. onCompleted then merges the page, moves the
 * cursor to the last record's expire time and calls finishLoad. items and cursor are per-instance
 * state shared across these calls, and getItems hands out a copy.
 */
package shop.wallet;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;
import common.util.VersionManager;

import java.util.ArrayList;
import java.util.List;

import shop.order.PayRecord;

public abstract class BeanHistoryLoader extends DataLoader implements CompletionCallback<List<shop.order.PayRecord>> {

    private List<PayRecord> items = new ArrayList<>();
    /**
     * Zero marks a first page; onCompleted then replaces items instead of appending to them.
     */
    private long cursor = 0;

    @Override
    protected void onLoad(boolean isFirstLoad) {
        int uid = MasterManager.getMasterId();
        int version = VersionManager.getMinVersionCode();

        if (isFirstLoad) cursor = 0;

        ShopApi2.getBeanHistory(uid, uid, cursor, version, 1, getLoaderType(), this);
    }

    @Override
    protected void doLoad(boolean loadMore, boolean refresh) {
        MessageProxy.sendMessage(40100003, getLoaderType());
    }

    @Override
    public String getTransactionKey() {
        return "BeanHistoryLoader" + getLoaderType();
    }

    @Override
    public void onReset() {
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<PayRecord>> result) {
        if (result.isSuccess() && result.getData() != null) {
            // The cursor is still 0 only on a first page or after an empty list, so a fresh load
            // drops the old records before adding the new ones.
            if (cursor == 0) {
                items.clear();
            }
            items.addAll(result.getData());
        }

        // The cursor is recomputed even after a failed reply; with no records it falls back to 0,
        // so the next request starts over. Example: a last record with expire time 1700 makes 1700
        // the next cursor.
        if (items.size() > 0) {
            cursor = items.get(items.size() - 1).getExpireTime();
        } else {
            cursor = 0;
        }

        finishLoad(result.isSuccess(), result.isComplete());
    }

    public List<PayRecord> getItems() {
        //请返回列表中数据的副本。
        return new ArrayList<>(items);
    }


    public static class BeanHistoryLoaderFactory {

        /**
         * Each case returns the shared singleton, not a new loader; unknown types fall back to the
         * income loader.
         */
        public static BeanHistoryLoader create(int type) {
            switch (type) {
                case 1:
                    return BeanIncomeHistoryLoader.getInstance();
                case 2:
                    return BeanExpenseHistoryLoader.getInstance();
                case 3:
                    return BeanExchangeHistoryLoader.getInstance();
                default:
                    return BeanIncomeHistoryLoader.getInstance();
            }
        }

    }
}
