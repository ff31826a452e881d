package chatroom.roomlist.loader;

import api.request.ApiResult2;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * Singleton loader of the newly opened rooms (新房间); paging continues from the last room held, and a refresh replaces the list.
 */
public class RookieRoomListLoader extends BaseRoomListLoader {
    private static RookieRoomListLoader instance = null;
    private RoomList roomList = new RoomList();
    public static final String ROOKIE_KEY = MasterManager.getMasterId() + "_getRookieRoomList";

    public static RookieRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (RookieRoomListLoader.class) {
                if (instance == null) {
                    instance = new RookieRoomListLoader();
                }
            }
        }
        return instance;
    }

    private RookieRoomListLoader() {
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
        filter.roomType = 0;
        filter.topicType = "";
        filter.condGender = 0;
    }

    @Override
    protected void handleResponse(boolean refresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (refresh) {
                roomList.clear();
            }
            roomList.addRooms(result.getData().topRooms);
        }
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public String getTransactionKey() {
        return ROOKIE_KEY;
    }

    @Override
    public void onReset() {
        roomList.clear();
    }

    @Override
    public int getLoaderId() {
        return 4;
    }
}
