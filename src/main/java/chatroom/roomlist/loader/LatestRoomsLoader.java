/*
 * Keeps the latest-rooms list, requested with orderType 3, and pages through it from the last
 * cached room. A refresh or an empty list starts the cursor at zero; a load-more sends the last
 * room's order, create time, heat number and id. handleResponse appends the top rooms on success,
 * clearing first on a refresh, and ends the load through finishLoad.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 最新房间列表数据加载器
 */
public class LatestRoomsLoader extends BaseRoomListLoader {

    public final static String latestRoomListKey = MasterManager.getMasterId() + "_getLatestRoomList"; // 最新房间列表的事务key

    private static LatestRoomsLoader instance = null; // 单例引用

    private RoomList cachedRooms = new RoomList();

    private LatestRoomsLoader() {
    }

    public static LatestRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (LatestRoomsLoader.class) {
                if (instance == null) {
                    instance = new LatestRoomsLoader();
                }
            }
        }
        return instance;
    }

    @Override
    protected void fillRequest(boolean isRefresh, RoomFilter info) {
        // Nothing below changes orderType, so it can be set before the cursor is worked out.
        info.orderType = 3;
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
            // Set only on a load-more; on a refresh the new filter keeps room id 0.
            info.roomId = lastRoom.getRoomId();
        }

        info.topicType = "";
        info.createTime = createTime;
        info.lastHotNum = heatNum;
        info.curOrder = order;

    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (isRefresh) {
                cachedRooms.clear();
            }
            RoomListResult data = result.getData();
            // A successful result without data leaves the list as it was but still ends the load.
            if (data != null) {
                cachedRooms.addRooms(data.topRooms);
            }
        }
        // Also runs on failure, where a refresh leaves the old list untouched.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return latestRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 9;
    }
}
