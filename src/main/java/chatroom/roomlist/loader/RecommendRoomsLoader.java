/*
 * Loads recommended rooms, keeps only those with users online and icon 2, and sorts them by online
 * count. Paging uses placeholderRoom, the last room of the previous raw page, as its cursor; a
 * refresh or onReset starts it from an empty room. Unlike the other loaders here, it has no
 * getInstance and no private constructor.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendRoomsLoader extends BaseRoomListLoader {

    public final static String recommendRoomListKey = MasterManager.getMasterId() + "_getRecommendRoomList";

    private RoomList cachedRooms = new RoomList();
    private RoomInfo2 placeholderRoom = new RoomInfo2();

    @Override
    protected void fillRequest(boolean isRefresh, RoomFilter params) {
        // Topic, area, order type and gender get fixed values, with the topic sent as the string
        // "0".
        params.topicType = String.valueOf(0);
        params.area = "";
        params.orderType = 0;
        params.gender = 0;
        long createTime = 0;
        int order = 0;
        int heatNum = 0;

        // A refresh starts from an empty placeholder; later pages start from the last room of the
        // previous page. order stays 0.
        if (isRefresh) {
            placeholderRoom = new RoomInfo2();
        }
        if (placeholderRoom != null) {
            // 以占位房间的信息作为分页起点
            createTime = placeholderRoom.getCreateTime();
            heatNum = placeholderRoom.getHeatNum();
            params.roomId = placeholderRoom.getRoomId();
        }

        params.createTime = createTime;
        params.lastHotNum = heatNum;
        params.curOrder = order;

        params.condGender = 0;
    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            if (isRefresh) {
                cachedRooms.clear();
            }
            // Copies topRooms into a separate list before reading the cursor and filtering.
            List<RoomInfo2> copyTopRooms = new ArrayList<RoomInfo2>(result.getData().topRooms);
            if (!copyTopRooms.isEmpty()) {
                // The cursor is the last returned room even if the filter below drops it, so the
                // next page follows the server's order; an empty page keeps the previous cursor.
                placeholderRoom = copyTopRooms.get(copyTopRooms.size() - 1);
            }
            for (RoomInfo2 roomInfo2 : copyTopRooms) {
                // A room is kept only if it has at least one user online, has icon 2, has an id
                // other than the master id, and is not already in the list, which drops duplicates
                // across pages.
                if (roomInfo2.getOnlineNum() > 0
                        && roomInfo2.getRoomIcon() == 2
                        && roomInfo2.getRoomId() != MasterManager.getMasterId()
                        && !this.cachedRooms.containsRoom(roomInfo2.getRoomId())) {
                    if (roomInfo2.getLimitType() != 0) {
                        roomInfo2.setVideoType(0);
                    }
                    cachedRooms.addRoom(roomInfo2);
                }
            }
            // The whole list is re-sorted after each page, so a room from a later page can move
            // ahead of earlier ones. For example, a page-two room with 40 online goes before a
            // page-one room with 12.
            cachedRooms.sort(roomComparator);
        }
        // Runs on failure too; the list is cleared only after a successful refresh.
        finishLoad(result.isSuccess(), result.isComplete());
    }

    @Override
    public RoomList getRoomList() {
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return recommendRoomListKey;
    }

    @Override
    public void onReset() {
        cachedRooms.clear();
        // Resets the cursor together with the list, so the next load starts from the first page.
        placeholderRoom = new RoomInfo2();
    }

    @Override
    public int getLoaderId() {
        return 0;
    }
}
