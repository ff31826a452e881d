/*
 * Pages the signed-in user's coin pay records for one record type, in the same pattern as the bean
 * loader but with a text cursor that holds seconds. onLoad requests a page through
 * ShopApi2.getCoinHistory with this object as the callback. onCompleted merges the page, derives
 * the next cursor by parsing the last record's message as a date, and reports through finishLoad.
 * doLoad only posts message 40100002 with the type, and the reload interval is 2000.
 */
package shop.wallet;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DateUtil;

import common.util.DataLoader;
import common.util.VersionManager;

import java.util.ArrayList;
import java.util.List;

public abstract class CoinHistoryLoader extends DataLoader implements CompletionCallback<List<shop.order.PayRecord>> {

    private List<shop.order.PayRecord> items = new ArrayList<>();
    /**
     * The text "0" marks a first page; onCompleted tests it with equals, so a first-page cursor
     * must be exactly "0".
     */
    private String cursor = "0";

    @Override
    protected void onLoad(boolean isFirstLoad) {
        int uid = MasterManager.getMasterId();
        int version = VersionManager.getMinVersionCode();

        if (isFirstLoad) cursor = "0";

        ShopApi2.getCoinHistory(uid, uid, cursor, version, 1, getLoaderType(), this);
    }

    @Override
    protected void doLoad(boolean loadMore, boolean refresh) {
        MessageProxy.sendMessage(40100002, getLoaderType());
    }

    @Override
    public String getTransactionKey() {
        return "CoinHistoryLoader_" + getLoaderType();
    }

    @Override
    public void onReset() {
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<shop.order.PayRecord>> result) {
        if (result.isSuccess() && result.getData() != null) {
            // Only a first-page reply clears the old records; later pages are appended.
            if (cursor.equals("0")) {
                items.clear();
            }
            items.addAll(result.getData());
        }

        if (items.size() > 0) {
            shop.order.PayRecord payRecord = items.get(items.size() - 1);

            // The message field is read as the record's time text and must match the pattern used
            // below.
            String startDate = payRecord.getMessage();

            // 以最后一条记录的时间（秒）作为下一页的起点
            long startTimeLong = DateUtil.parseDate(startDate, "yyyy-MM-dd HH:mm:ss").getTime();
            startTimeLong = Long.parseLong(String.valueOf(startTimeLong));
            // Integer division drops the milliseconds. Example: a parsed time of 1700000000123 ms
            // gives the cursor "1700000000".
            cursor = startTimeLong / 1000 + "";
        } else {
            // With no records the cursor resets to "0", so the next request is a first page.
            cursor = "0";
        }

        finishLoad(result.isSuccess(), result.isComplete());
    }

    public List<shop.order.PayRecord> getItems() {
        //请返回列表中数据的副本。
        return new ArrayList<>(items);
    }

    @Override
    public int getReloadInterval() {
        // Handed to DataLoader as the reload interval; DataLoader decides the unit.
        return 2000;
    }

    public static class CoinHistoryLoaderFactory {

        public static CoinHistoryLoader create(int type) {
            switch (type) {
                case 1:
                    // Each case returns a shared singleton, not a new loader; unknown types fall
                    // back to the income loader.
                    return CoinIncomeHistoryLoader.getInstance();
                case 2:
                    return CoinExpenseHistoryLoader.getInstance();
                case 3:
                    return HeaderItem.getInstance();
                default:
                    return CoinIncomeHistoryLoader.getInstance();
            }

        }

    }
}
