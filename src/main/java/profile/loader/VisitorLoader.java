/*
 * Singleton loader for the logged-in user's own visitor list, paged by a cursor string the server
 * returns. onLoad sends an empty cursor for a reload or the last cursor for the next page.
 * onCompleted stores the entries, the new cursor and the today, yesterday and total counts, saves
 * today's count to UserSettings, then finishes the load. doLoad announces the change with a fixed
 * message code.
 */
package profile.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.VisitorApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.label2.VisitorInfo;

public class VisitorLoader extends BaseTransactionLoader implements CompletionCallback<List<VisitorInfo>> {
    private final List<VisitorInfo> items = new ArrayList<>();
    private int sum;
    private int yesterday;
    private int today;
    /**
     * Paging cursor from the last response; onReset and reloads start again from an empty cursor.
     */
    private String symbol = "";

    private VisitorLoader() {
    }

    public static VisitorLoader getInstance() {
        return Holder.instance;
    }

    @Override
    protected void onLoad(boolean reload) {
        VisitorApi.getVisitorListOfMaster(false, reload ? "" : symbol, this);
    }

    @Override
    protected void doLoad(boolean reload, boolean isSuccess) {
        MessageProxy.sendEmptyMessage(40000036);
    }

    @Override
    public void onReset() {
        symbol = "";
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<VisitorInfo>> result) {
        if (result.isSuccess()) {
            // A reload drops the old entries because its request started from the first page; a
            // next-page load appends.
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            // The extra map must hold symbol, today, yesterday and sum. Integer.parseInt throws if
            // a count is missing or not numeric.
            HashMap<String, String> extra = (HashMap<String, String>) result.getExtra();

            symbol = extra.get("symbol");
            today = Integer.parseInt(extra.get("today"));
            yesterday = Integer.parseInt(extra.get("yesterday"));
            sum = Integer.parseInt(extra.get("sum"));

            // Today's count is also persisted in UserSettings, so it is available outside this
            // loader.
            UserSettings.setVisitorNum(today);
        }

        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public List<VisitorInfo> getItems() {
        return items;
    }

    @Override
    public int getSum() {
        return sum;
    }

    @Override
    public int getYesterday() {
        return yesterday;
    }

    @Override
    public int getToday() {
        return today;
    }

    @Override
    public String getTransactionKey() {
        return "visitor_transaction_key";
    }

    @Override
    public int getLoaderType() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 0;
    }

    private static class Holder {
        private static final VisitorLoader instance = new VisitorLoader();
    }
}
