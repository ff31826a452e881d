/*
 * Loads a ranking of rooms with a string cursor and chooses the endpoint by rankType: 1 requests
 * getRoomRank, and anything else requests getRoomConsumeRank. Each successful page is appended to
 * items, finishLoad reports the outcome, and only then is the cursor from the result stored for
 * the next request. doLoad passes the listener the shared list together with a type code built
 * from rankType and roomId.
 */
package chatroom.roomrank.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.roomrank.model.RoomRankInfo;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间 排行榜 的数据加载
 */

public class RoomRankPageLoader extends DataLoader implements CompletionCallback<List<RoomRankInfo>> {

    public interface RankPageLoadListener {
        void onLoadComplete(boolean success, boolean changed, int type, List<RoomRankInfo> items);
    }

    private List<RoomRankInfo> items = new ArrayList<>();
    private int roomId;
    private int rankType;
    /**
     * An empty cursor means the first page.
     */
    private String nextCursor;
    private RankPageLoadListener listener;

    public RoomRankPageLoader(int rankType, int roomId, RankPageLoadListener listener) {
        this.roomId = roomId;
        this.rankType = rankType;
        this.listener = listener;
        nextCursor = "";
    }

    public List<RoomRankInfo> getItems() {
        return items;
    }

    @Override
    protected void onLoad(boolean reset) {
        // A reset uses an empty cursor for this request only; the field keeps its old value until
        // a new page arrives.
        String nCursor = nextCursor;
        if (reset) {
            nCursor = "";
        }
        if (rankType == 1) {
            RoomWebApi.getRoomRank(roomId, nCursor, this);
        } else {
            RoomWebApi.getRoomConsumeRank(roomId, nCursor, this);
        }
    }

    @Override
    protected void doLoad(boolean success, boolean changed) {
        if (listener != null) {
            // The type code is rankType * 10 + roomId, so rankType 1 and roomId 3 give 13.
            listener.onLoadComplete(success, changed, rankType * 10 + roomId, items);
        }
    }

    @Override
    public String getTransactionKey() {
        // Includes the cursor, so each page gets its own key; type 1, room 3 and an empty cursor
        // give "13".
        return String.valueOf(rankType) + String.valueOf(roomId) + nextCursor;
    }

    @Override
    public int getLoaderId() {
        return roomId;

    }

    @Override
    public int getLoaderType() {
        return roomId;
    }

    @Override
    public void onReset() {
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<RoomRankInfo>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            finishLoad(result.isSuccess(), result.isComplete());
            // Saved after finishLoad, so anything that runs during finishLoad still sees the
            // previous cursor.
            nextCursor = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }
}
