/*
 * Keeps one shared room list and builds each paging request from it. A refresh, or an empty list,
 * starts from zeroed cursor values; a load-more sends the order, creation time, heat and id of the
 * last room held. A successful response clears the list first when it is a refresh and appends
 * otherwise. Every response, failed or not, ends with finishLoad.
 */
package chatroom.roomlist.loader;

import api.request.ApiResult2;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * Singleton loader of the rooms that have scrawling (涂鸦房); paging continues from the last room held, and a refresh replaces the list.
 */
public class ScrawlRoomListLoader extends BaseRoomListLoader {
    private static ScrawlRoomListLoader instance = null;
    private RoomList roomList = new RoomList();
    /**
     * Computed once when the class is initialised, so it keeps the master id of that moment for
     * the life of the process.
     */
    public static final String SCRAWL_KEY = MasterManager.getMasterId() + "_getScrawlRoomList";

    public static ScrawlRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (ScrawlRoomListLoader.class) {
                if (instance == null) {
                    instance = new ScrawlRoomListLoader();
                }
            }
        }
        return instance;
    }

    private ScrawlRoomListLoader() {
    }

    @Override
    public RoomList getRoomList() {
        return roomList;
    }

    @Override
    protected void fillRequest(boolean refresh, RoomFilter filter) {
        int curOrder = 0;
        long createTime = 0;
        int lastHotNum = 0;
        // On refresh, or with nothing held yet, the cursor fields stay at zero and filter.roomId
        // is not written, so it keeps whatever the caller's filter already held.
        if (!refresh && roomList.size() > 0) {
            RoomInfo2 last = roomList.getRoom(roomList.size() - 1);
            curOrder = last.getCurrentOrder();
            createTime = last.getCreateTime();
            lastHotNum = last.getHeatNum();
            filter.roomId = last.getRoomId();
        }
        filter.createTime = createTime;
        filter.lastHotNum = lastHotNum;
        filter.curOrder = curOrder;
        filter.roomType = 4;
        filter.topicType = "";
        filter.condGender = 0;
    }

    @Override
    protected void handleResponse(boolean refresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (refresh) {
                // Cleared only after a successful refresh, so a failed refresh leaves the old
                // rooms on show.
                roomList.clear();
            }
            roomList.addRooms(result.getData().topRooms);
        }
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public String getTransactionKey() {
        return SCRAWL_KEY;
    }

    @Override
    public void onReset() {
        roomList.clear();
    }

    @Override
    public int getLoaderId() {
        return 16;
    }
}
