/*
 * Keeps the list of rooms requested with condGender 1 and pages through it from the last cached
 * room. On a refresh or an empty list the cursor is zero; otherwise it takes the last room's
 * order, create time, heat number and id. handleResponse appends the top rooms on success,
 * clearing first on a refresh, and ends the load with finishLoad.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 男生房间列表数据加载器
 */
public class MaleRoomsLoader extends BaseRoomListLoader {

    public final static String maleRoomListKey = MasterManager.getMasterId() + "_getMaleRoomList";

    private static MaleRoomsLoader instance = null;

    private RoomList cachedRooms = new RoomList();

    public static MaleRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (MaleRoomsLoader.class) {
                if (instance == null) {
                    instance = new MaleRoomsLoader();
                }
            }
        }
        return instance;
    }

    private MaleRoomsLoader() {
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
            // Only a load-more sets the room id; a refresh sends the default of 0.
            info.roomId = lastRoom.getRoomId();
        }

        info.createTime = createTime;
        info.lastHotNum = heatNum;
        info.curOrder = order;

        info.topicType = "";
        info.condGender = 1; // 男生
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
        // Called on failure too; the list is cleared only after a successful refresh, so a failure
        // keeps it.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return maleRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 3;
    }
}
