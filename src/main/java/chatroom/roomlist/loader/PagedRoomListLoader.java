/*
 * Base for ranking-style loaders that page by the orderId of the last room and fetch through
 * RoomWebApi.getRankingList. The subclass supplies getSourceType and the list. onLoad picks a
 * location string from the room-type setting, sends the request and, on success, replaces or
 * extends the list. Source type 5 also keeps a copy of its first page in the local RoomTable,
 * which refreshRoomList loads back.
 */
package chatroom.roomlist.loader;

import android.text.TextUtils;

import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomInfo2;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.location.LocationHelper;

import database.FunctionDb;
import database.group.RoomTable;

import java.util.List;

public abstract class PagedRoomListLoader extends BaseRoomListLoader2 {

    @Override
    public void refreshRoomList() {
        // Only source type 5 has a local copy; for any other type this does nothing.
        if (getSourceType() == 5) {
            List<RoomInfo2> rooms = DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).getRoomsTypeOne();
            getRoomList().clear();
            getRoomList().addRooms(rooms);
        }
    }

    @Override
    public int getLoaderType() {
        return 2;
    }

    @Override
    protected void onLoad(final boolean isRefresh) {
        int source = getSourceType();
        // 加载更多时以最后一个房间的排序值作为起点
        int order = isRefresh ? 0 : getRoomList().getRoom(getRoomList().size() - 1).getOrderId();

        String location = "";
        // Room type 2 sends the current location and type 1 sends the type name; any other type
        // leaves the string empty.
        if (RoomSettingManager.getRoomType() == 2) {
            location = LocationHelper.getInstance().getLocation();
        } else if (RoomSettingManager.getRoomType() == 1) {
            location = RoomSettingManager.getRoomTypeName();
        }
        // For a non-zero type with no location yet, the request goes out with an empty string
        // while a location refresh is started for later loads.
        if ((RoomSettingManager.getRoomType() != 0)) {
            if (TextUtils.isEmpty(location)) {
                location = "";
                LocationHelper.getInstance().refresh();
            }
        }

        RoomWebApi.getRankingList(source, order, location, new CompletionCallback<List<RoomInfo2>>() {
            @Override
            public void onCompleted(ApiResult2<List<RoomInfo2>> result) {
                if (result.isSuccess()) {
                    if (isRefresh) {
                        getRoomList().clear();
                        //缓存至本地
                        if ((getSourceType() == 5)
                                && (RoomSettingManager.getRoomType() == 0)) {
                            DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).clearRoomsTypeOne();
                            DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).saveRoomsTypeOne(result.getData());
                        }
                    }
                    getRoomList().addRooms(result.getData());
                }
                // Ends the load on failure as well, leaving the list unchanged.
                finishLoad(result.isSuccess(), result.isComplete());
            }
        });
    }

    @Override
    public int getReloadInterval() {
        // 600 000 ms, which is ten minutes.
        return 1000 * 60 * 10;
    }

    protected abstract int getSourceType();
}
