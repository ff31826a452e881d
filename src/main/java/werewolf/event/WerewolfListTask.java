/*
 * Loads pages of ranking orders for one category and sub type pair and builds them up in items.
 * Loading is paged by the cursor that the server returns. onLoad chooses the API call, onCompleted
 * merges the page and reports it to DataLoader through finishLoad, and doLoad hands the list to
 * the single ResultListener.
 */
package werewolf.event;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.WerewolfApi;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

import werewolf.model.Order;

public class WerewolfListTask extends DataLoader implements CompletionCallback<List<Order>> {

    private int category;
    private int subType;
    /**
     * Taken from the extra field of the last successful result and sent with the next request that
     * is not a refresh.
     */
    private String cursor;
    private ResultListener listener;

    /**
     * The same list instance is passed to every callback, so listeners see it change as later
     * pages arrive.
     */
    List<Order> items = new ArrayList<>();

    public interface ResultListener {
        void onListResult(boolean refresh, boolean loaded, int category, int subType, List<Order> items);
    }

    public WerewolfListTask(int category, int subType, ResultListener listener) {
        this.category = category;
        this.subType = subType;
        this.listener = listener;
    }

    public List<Order> getItems() {
        return items;
    }

    @Override
    public void onCompleted(ApiResult2<List<Order>> result) {
        if(result.isSuccess()) {
            // A reload replaces the earlier pages, while a normal load adds the new page after
            // them.
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            finishLoad(result.isSuccess(), result.isComplete());
            cursor = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }

    @Override
    protected void onLoad(boolean refresh) {
        if (refresh) {
            // Category 4 uses the symbol-based ranking call, which takes no sub type. Refresh
            // requests start without the stored cursor.
            if (category == 4) {
                WerewolfApi.getWerewolfRankBySymbol("", this);
            } else {
                WerewolfApi.getWerewolfRank(category, subType, "", this);
            }
        } else {
            if (category == 4) {
                WerewolfApi.getWerewolfRankBySymbol(cursor, this);
            } else {
                WerewolfApi.getWerewolfRank(category, subType, cursor, this);
            }
        }
    }

    @Override
    protected void doLoad(boolean refresh, boolean loaded) {
        if (listener != null) {
            listener.onListResult(refresh, loaded, category, subType, items);
        }
    }

    @Override
    public String getTransactionKey() {
        // Joins the category, sub type and cursor as text; for example, category 1, sub type 2 and
        // cursor "abc" give "12abc".
        return "" + category + subType + cursor;
    }

    @Override
    public int getLoaderId() {
        // For example, category 3 with sub type 2 gives 32. The same value is returned as the
        // loader type.
        return category * 10 + subType;
    }

    @Override
    public int getLoaderType() {
        return category * 10 + subType;
    }

    @Override
    public void onReset() {
        items.clear();
    }

}
