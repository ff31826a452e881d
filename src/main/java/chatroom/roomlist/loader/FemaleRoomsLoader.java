/*
 * Keeps the list of rooms requested with condGender 2 and pages through it. fillRequest takes the
 * cursor from the last cached room (order, create time, heat number and room id), or zeros on a
 * refresh or an empty list. handleResponse appends the top rooms, clearing first on a successful
 * refresh, and ends the load with the result's flags.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class FemaleRoomsLoader extends BaseRoomListLoader {

    public final static String femaleRoomListKey = MasterManager.getMasterId() + "_getFemaleRoomList"; // tab页女生房间列表的事务key

    private static FemaleRoomsLoader instance = null; // 单例引用

    private RoomList cachedRooms = new RoomList();

    private FemaleRoomsLoader() {
    }

    public static FemaleRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (FemaleRoomsLoader.class) {
                if (instance == null) {
                    instance = new FemaleRoomsLoader();
                }
            }
        }
        return instance;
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
            // The room id is set only on a load-more. Each load gets a new filter, so on a refresh
            // it stays at its default of 0.
            info.roomId = lastRoom.getRoomId();
        }

        info.createTime = createTime;
        info.lastHotNum = heatNum;
        info.curOrder = order;

        // This loader does not call buildFilter, so category, gender and location fields keep
        // their defaults.
        info.topicType = "";
        info.condGender = 2; // 女生
    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (isRefresh) {
                cachedRooms.clear();
            }
            RoomListResult data = result.getData();
            // Only topRooms are stored; otherRooms are ignored by this loader.
            cachedRooms.addRooms(data.topRooms);
        }
        // Also called on failure; a failed refresh keeps the old list, because clear runs only on
        // success.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return femaleRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 2;
    }
}
