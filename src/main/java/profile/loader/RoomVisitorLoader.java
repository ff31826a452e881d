/*
 * Singleton loader for the visitor list of the chat room currently open, paged by a cursor string
 * the server returns. onLoad sends the room id with either an empty cursor for a reload or the
 * last cursor for the next page. onCompleted stores the entries, the new cursor and the today,
 * yesterday and total counts, then finishes the load. doLoad announces the change with a fixed
 * message code.
 */
package profile.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.VisitorApi;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.label2.VisitorInfo;

public class RoomVisitorLoader extends BaseTransactionLoader implements CompletionCallback<List<VisitorInfo>> {
    private final List<VisitorInfo> items = new ArrayList<>();
    private int sum;
    private int yesterday;
    private int today;
    /**
     * Paging cursor from the last response's extra map; an empty cursor means starting from the
     * first page.
     */
    private String symbol = "";

    private RoomVisitorLoader() {
    }

    public static RoomVisitorLoader getInstance() {
        return Holder.instance;
    }

    @Override
    protected void onLoad(boolean reload) {
        VisitorApi.getRoomVisitorList(false, ChatRoomManager.getRoomInfo().getRoomId(), reload ? "" : symbol, this);
    }

    @Override
    protected void doLoad(boolean reload, boolean isSuccess) {
        MessageProxy.sendEmptyMessage(40000036);
    }

    @Override
    public void onReset() {
        // Only the cursor and list are cleared; the counts keep their last values until the next
        // successful load.
        symbol = "";
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<VisitorInfo>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                // A reload drops the old entries because its request started from the first page;
                // a next-page load appends.
                items.clear();
            }
            items.addAll(result.getData());
            // The extra map must hold symbol, today, yesterday and sum. The counts are parsed with
            // Integer.parseInt, which throws on a missing or non-numeric value.
            HashMap<String, String> extra = (HashMap<String, String>) result.getExtra();
            symbol = extra.get("symbol");
            today = Integer.parseInt(extra.get("today"));
            yesterday = Integer.parseInt(extra.get("yesterday"));
            sum = Integer.parseInt(extra.get("sum"));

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
        return "room_visitor_transaction_key";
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
        private static final RoomVisitorLoader instance = new RoomVisitorLoader();
    }
}
