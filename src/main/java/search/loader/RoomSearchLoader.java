/*
 * Pages through room search results, filtered by a room type fixed at creation. search sets the
 * keyword and category (passed in as channel) and requests a reload; onLoad then calls
 * SearchApi.searchRooms with the cursor and room type. onCompleted unpacks the PagedList, appends
 * its items and records its finished state in the hasMore field. doLoad packs that field, the
 * list's emptiness, the success flag and the room type into a LoadState posted through
 * MessageProxy.
 */
package search.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.SearchApi;

import chatroom.core.model.RoomInfo2;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import search.model.PagedList;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchLoader extends DataLoader implements CompletionCallback<PagedList<RoomInfo2>> {

    private String cursor = "0";

    //关键词
    private String keyword = "";

    private String category = "";

    private int searchType;
    private int roomType;

    /**
     * Holds 1 or 0. It is set from the last successful page's PagedList.isFinished() and read by
     * doLoad in place of its own hasMore parameter.
     */
    private int hasMore = 0;
    private final List<RoomInfo2> results = new ArrayList<>();

    private RoomSearchLoader() {
        this.cursor = "0";
    }

    private RoomSearchLoader(int searchType, int roomType) {
        this.searchType = searchType;
        this.roomType = roomType;
        this.cursor = "0";
    }

    public static RoomSearchLoader create(int type, int roomType) {
        return new RoomSearchLoader(type, roomType);
    }


    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            cursor = "0";
        }
        SearchApi.searchRooms(searchType, keyword, category, cursor, roomType, this);
    }


    @Override
    protected void doLoad(boolean success, boolean hasMore) {
        LoadState state = new LoadState();
        // Emptiness is measured on the accumulated list, so it reflects every page loaded since
        // the last successful reload, not just the latest one.
        state.setEmpty(results.isEmpty());
        state.setHasMore(this.hasMore == 1);
        state.setSuccess(success);
        // The room type lets a receiver tell apart loaders that share a search type but were
        // created for different room types.
        state.setRoomType(roomType);
        MessageProxy.sendMessage(40330003, state);
    }

    @Override
    public String getTransactionKey() {
        return "GroupSearchLoader" + searchType + "_" + roomType;
    }

    @Override
    public int getLoaderId() {
        return searchType;
    }

    @Override
    public int getLoaderType() {
        return searchType;
    }

    @Override
    public void onReset() {
        results.clear();
    }

    @Override
    public void onCompleted(ApiResult2<PagedList<RoomInfo2>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                onReset();
            }
            cursor = (String) result.getExtra();
            PagedList<RoomInfo2> data = result.getData();
            if (data != null) {
                results.addAll(data.getItems());
                // A null page leaves hasMore at its previous value.
                hasMore = data.isFinished() ? 1 : 0;
            }
        }
        finishLoad(result.isSuccess(), result.isComplete());

    }

    /**
     * Changes the search type after creation. The transaction key, loader id and loader type all
     * read this field, so they change with it.
     */
    public void setSearchType(int type) {
        this.searchType = type;
    }

    public void search(String keyword, String channel) {
        this.keyword = keyword;
        this.category = channel;
        loadData(true, true);
    }

    public List<RoomInfo2> getResults() {
        return results;
    }

    public static class LoadState {
        private boolean hasMore;
        private boolean success;
        private int roomType;
        private boolean empty;

        public boolean getHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public boolean getSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public int getRoomType() {
            return roomType;
        }

        public void setRoomType(int roomType) {
            this.roomType = roomType;
        }

        public boolean getEmpty() {
            return empty;
        }

        public void setEmpty(boolean empty) {
            this.empty = empty;
        }
    }
}
