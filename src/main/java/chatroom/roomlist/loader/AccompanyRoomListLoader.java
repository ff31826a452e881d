/*
 * Keeps one shared list of rooms for this loader and builds paging requests from the last room it
 * holds. The base loader calls fillRequest before each request and handleResponse after it. On
 * success the response's top rooms are added to the list, after clearing it first on a refresh,
 * and finishLoad reports success and completeness either way.
 */
package chatroom.roomlist.loader;

import api.request.ApiResult2;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class AccompanyRoomListLoader extends BaseRoomListLoader {
    private static AccompanyRoomListLoader instance = null;
    private RoomList roomList = new RoomList();
    /**
     * Computed once when the class initialises, so it keeps the master id current at that moment,
     * even if the master later changes.
     */
    public static final String ACCOMPANY_KEY = MasterManager.getMasterId() + "_getAccompanyRoomList";

    /**
     * Double-checked lazy creation: the first caller builds the instance under the class lock, and
     * every later call returns that same object.
     */
    public static AccompanyRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (AccompanyRoomListLoader.class) {
                if (instance == null) {
                    instance = new AccompanyRoomListLoader();
                }
            }
        }
        return instance;
    }

    private AccompanyRoomListLoader() {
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
        // A refresh or an empty list leaves the cursor at zero, which asks for the first page.
        // Otherwise the last room's order, creation time, heat number and id become the cursor for
        // the next page.
        if (!refresh && roomList.size() > 0) {
            RoomInfo2 info2 = roomList.getRoom(roomList.size() - 1);
            curOrder = info2.getCurrentOrder();
            createTime = info2.getCreateTime();
            lastHotNum = info2.getHeatNum();
            filter.roomId = info2.getRoomId();
        }
        filter.createTime = createTime;
        filter.lastHotNum = lastHotNum;
        filter.curOrder = curOrder;
        filter.roomType = 2;
        filter.topicType = "";
        filter.condGender = 0;
    }

    @Override
    protected void handleResponse(boolean refresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            // The list is cleared only after a successful result, so a failed refresh keeps the
            // rooms already shown.
            if (refresh) {
                roomList.clear();
            }

            roomList.addRooms(result.getData().topRooms);
        }

        // Runs on failure too, so the base loader always learns that the load ended.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public String getTransactionKey() {
        return ACCOMPANY_KEY;
    }

    @Override
    public void onReset() {
        roomList.clear();
    }

    @Override
    public int getLoaderId() {
        return 15;
    }
}
