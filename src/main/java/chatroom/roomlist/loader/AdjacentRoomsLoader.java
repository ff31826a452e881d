/*
 * Keeps one shared list of nearby rooms and fills the paging fields of each room-list request from
 * it. fillRequest takes the cursor from the last cached room, or zeros on a refresh or an empty
 * list. handleResponse then appends the returned top rooms, clearing first on a successful
 * refresh, and reports the outcome through finishLoad.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 附近房间列表数据加载器
 */
public class AdjacentRoomsLoader extends BaseRoomListLoader {

    /**
     * The master id is read once, when the class is initialised, so the key stays tied to that id
     * for the life of the class.
     */
    public final static String adjacentRoomListKey = MasterManager.getMasterId() + "_getAdjacentRoomList"; // 附近房间事务key

    private static AdjacentRoomsLoader instance = null; // 单例引用

    private RoomList cachedRooms = new RoomList();

    private AdjacentRoomsLoader() {
    }

    public static AdjacentRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (AdjacentRoomsLoader.class) {
                if (instance == null) {
                    instance = new AdjacentRoomsLoader();
                }
            }
        }
        return instance;
    }

    @Override
    protected void fillRequest(boolean isRefresh, RoomFilter info) {
        long createTime;
        int order;
        // A load-more continues from the last cached room: its order, create time and room id
        // become the cursor.
        if (isRefresh || cachedRooms.size() <= 0) {
            // 刷新或者本地的历史列表没有数据的情况下
            createTime = 0;
            order = 0;
        } else {
            // 加载更多
            RoomInfo2 lastRoom = cachedRooms.getRoom(cachedRooms.size() - 1);
            order = lastRoom.getCurrentOrder();
            createTime = lastRoom.getCreateTime();
            info.roomId = lastRoom.getRoomId();
        }

        info.curOrder = order;
        // This loader does not call buildFilter, so every other filter field keeps its default
        // apart from those set here.
        info.provideFunction = 1;
        info.orderType = 4;
        info.createTime = createTime;
        info.topicType = "";
    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            // The list is cleared only inside the success branch, so a failed refresh leaves the
            // previous list in place.
            if (isRefresh) {
                cachedRooms.clear();
            }
            RoomListResult data = result.getData();
            if (data != null) {
                // Only topRooms are kept; a successful result without data leaves the list
                // unchanged.
                cachedRooms.addRooms(data.topRooms);
            }
        }
        // Runs on failure too, passing the result's success and completion flags.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return adjacentRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 14;
    }
}
