/*
 * Keeps the list of rooms requested with roomType 1 and condGender 0, and pages through it from
 * the last cached room. A refresh or an empty list sends a zero cursor; a load-more sends the last
 * room's order, create time, heat number and id. handleResponse appends the top rooms on success,
 * clearing first on a refresh, and ends the load with finishLoad.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class RookieRoomsLoader extends BaseRoomListLoader {

    public final static String rookieRoomListKey = MasterManager.getMasterId() + "_getRookieRoomList";

    private static RookieRoomsLoader instance = null;

    private RoomList cachedRooms = new RoomList();

    public static RookieRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (RookieRoomsLoader.class) {
                if (instance == null) {
                    instance = new RookieRoomsLoader();
                }
            }
        }
        return instance;
    }

    private RookieRoomsLoader() {
    }

    @Override
    protected void fillRequest(boolean isRefresh, RoomFilter info) {
        long createTime;
        int order;
        int heatNum;

        if (isRefresh || cachedRooms.size() <= 0) {
            // 刷新或者本地的历史列表没有数据的情况下
            createTime = 0;
            order = 0;
            heatNum = 0;
        } else {
            // 加载更多
            RoomInfo2 lastRoom = cachedRooms.getRoom(cachedRooms.size() - 1);
            order = lastRoom.getCurrentOrder();
            createTime = lastRoom.getCreateTime();
            heatNum = lastRoom.getHeatNum();
            // Only a load-more sets the room id; a refresh keeps the new filter's 0.
            info.roomId = lastRoom.getRoomId();
        }

        info.createTime = createTime;
        info.lastHotNum = heatNum;
        info.curOrder = order;

        // roomType is set only by this loader in these files; the others leave it at 0.
        info.roomType = 1;
        info.topicType = "";
        info.condGender = 0;
    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (isRefresh) {
                cachedRooms.clear();
            }
            // Only topRooms are kept, and a successful result is read as carrying data.
            cachedRooms.addRooms(result.getData().topRooms);
        }
        // Ends the load on failure as well, keeping the old list because clear runs only on
        // success.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return rookieRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 10;
    }
}
