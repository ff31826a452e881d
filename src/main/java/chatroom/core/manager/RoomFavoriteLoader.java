/*
 * Pages a VisitorInfo list from RoomWebApi.getRoomSubscriberList into the transactions list,
 * driven by the DataLoader base. onLoad sends the saved cursor and offset, or an empty cursor and
 * 0 on reload. The onCompleted callback appends the page (clearing first on reload), saves the
 * next cursor and offset from the result's extra, and calls finishLoad, while doLoad passes
 * loadMore and isFromCache on to the RefreshListener.
 */
package chatroom.core.manager;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.core.model.VisitorInfo;

import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.Combo2;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomFavoriteLoader extends DataLoader implements CompletionCallback<List<VisitorInfo>>{
    private List<VisitorInfo> transactions;
    private int type;
    private String cursor;
    private int offset;
    private RefreshListener listener;

    public RoomFavoriteLoader(int type, RefreshListener listener) {
        this.type = type;
        this.listener = listener;
        transactions = new ArrayList<>();
        cursor = "";
        offset = 0;
    }

    @Override
    protected void onLoad(boolean reload) {
        // A reload sends an empty cursor and offset 0 but leaves the saved fields alone; only a
        // successful response replaces them.
        RoomWebApi.getRoomSubscriberList(type, reload ? "" : cursor, reload ? 0 : offset, this);
    }

    @Override
    protected void doLoad(boolean loadMore, boolean isFromCache) {
        if (listener != null) {
            listener.onLoadFinished(loadMore, isFromCache);
        }
    }

    @Override
    public void onReset() {
        transactions.clear();
    }

    public List<VisitorInfo> getTransactions() {
        return transactions;
    }

    @Override
    public void onCompleted(ApiResult2<List<VisitorInfo>> result) {
        if (result.isSuccess()) {
            // The old items are cleared only after a reload has succeeded, so a failed reload
            // keeps the earlier list.
            if (getReload()) {
                transactions.clear();
            }
            transactions.addAll(result.getData());
            // The extra must be a Combo2 holding a String and then an int; any other types throw
            // ClassCastException here.
            Combo2 combo2 = (Combo2) result.getExtra();
            cursor = (String) combo2.getV1();
            offset = (int) combo2.getV2();
            DebugConfig.isEnabled();
        }
        // Runs whether or not the request succeeded.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public int getLoaderType() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 0;
    }

    @Override
    public String getTransactionKey() {
        return "room_favorite_transaction_key";
    }

    public interface RefreshListener {
        void onLoadFinished(boolean loadMore, boolean isFromCache);
    }
}
