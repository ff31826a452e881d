/*
 * Loads a room's praise ranking page by page with an integer offset, following the same flow as
 * the contribution loader. onLoad requests a page from RoomWebApi, onCompleted stores the next
 * offset and appends the page, and doLoad gives the listener the accumulated list. A reset
 * restarts the offset at 0, and a reload clears the previous pages once the new page arrives.
 */
package chatroom.roomrank.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.roomrank.model.RoomContributionInfo;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomLikeRankLoader extends DataLoader implements CompletionCallback<List<RoomContributionInfo>> {

    public interface LikeRankLoadListener {
        void onRankLoaded(boolean success, boolean changed, List<RoomContributionInfo> items);
    }

    /**
     * Shared with the listener as it is, and it grows with each successful page.
     */
    private List<RoomContributionInfo> items = new ArrayList<>();
    private int roomId;
    private int nextOffset;
    private LikeRankLoadListener listener;

    public RoomLikeRankLoader(int roomId, LikeRankLoadListener listener) {
        this.roomId = roomId;
        nextOffset = 0;
        this.listener = listener;
    }

    @Override
    protected void onLoad(boolean reset) {
        if (reset) {
            nextOffset = 0;
        }
        RoomWebApi.getRoomPraiseRank(roomId, nextOffset, this);
    }

    @Override
    protected void doLoad(boolean success, boolean changed) {
        if (listener != null) {
            listener.onRankLoaded(success, changed, items);
        }
    }

    /**
     * The prefix keeps this key apart from the contribution loader's key, which is the bare room
     * id.
     */
    @Override
    public String getTransactionKey() {
        return "roomlikerankloader" + String.valueOf(roomId);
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
    public void onCompleted(ApiResult2<List<RoomContributionInfo>> result) {
        if (result.isSuccess()) {
            // The next request starts at this offset, and the extra must be an Integer here.
            nextOffset = (int) result.getExtra();
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            finishLoad(result.isSuccess(), result.isComplete());
        } else {
            // A failure leaves items and offset unchanged.
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }
}
