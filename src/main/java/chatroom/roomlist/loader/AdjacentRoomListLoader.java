/*
 * Loads a paged list of nearby rooms into one shared list and sends the device location when one
 * is known. fillRequest takes the next-page cursor from the last room held. handleResponse adds
 * the returned rooms, replacing the list on a refresh, and posts a message when the list is still
 * empty afterwards. finishLoad reports the outcome on both success and failure.
 */
package chatroom.roomlist.loader;

import api.request.ApiResult2;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.location.LocationInfo;

public class AdjacentRoomListLoader extends BaseRoomListLoader {

    private static AdjacentRoomListLoader instance = null;
    private RoomList roomList = new RoomList();
    public static final String ADJACENT_KEY = MasterManager.getMasterId() + "_getAdjacentRoomList";

    /**
     * Lazily creates the single shared instance under a class lock and returns it on every call.
     */
    public static AdjacentRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (MaleRoomsLoader.class) {
                if (instance == null) {
                    instance = new AdjacentRoomListLoader();
                }
            }
        }
        return instance;
    }

    private AdjacentRoomListLoader() {
    }

    @Override
    protected void fillRequest(boolean refresh, RoomFilter filter) {
        int curOrder = 0;
        long createTime = 0;
        // On a refresh or with no rooms held, order and creation time stay zero and roomId is not
        // written, so the request starts from the first page.
        if (!refresh && roomList.size() > 0) {
            RoomInfo2 info2 = roomList.getRoom(roomList.size() - 1);
            curOrder = info2.getCurrentOrder();
            createTime = info2.getCreateTime();
            filter.roomId = info2.getRoomId();
        }
        // With no location available, the filter's longitude and latitude are left as they came
        // in.
        LocationInfo info = LocationHelper.getInstance().getLocationInfo();
        if (info != null) {
            filter.longitude = info.getLongitude();
            filter.latitude = info.getLatitude();
        }
        // Every request from this loader is flagged as a nearby-room request.
        filter.isNearbyRoom = true;
        filter.createTime = createTime;
        filter.curOrder = curOrder;
        filter.topicType = "";
    }

    @Override
    protected void handleResponse(boolean refresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (refresh) {
                roomList.clear();
            }
            roomList.addRooms(result.getData().topRooms);
            // Checked after the merge, so the message fires only when the list ends up empty. Two
            // cases do this: a refresh that returns zero rooms, or a later page that returns none
            // onto an empty list.
            if (roomList.size() <= 0) {
                MessageProxy.sendEmptyMessage(40120320);
            }
        }

        // Also runs when the request failed, so the base loader always sees the load finish.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return roomList;
    }

    @Override
    public String getTransactionKey() {
        return ADJACENT_KEY;
    }

    @Override
    public void onReset() {
        roomList.clear();
    }

    @Override
    public int getLoaderId() {
        return 13;
    }
}
