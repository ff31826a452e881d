/*
 * Shared week-ranking loader that supplies only its room list, transaction key, loader id and
 * source type. Requests and paging are left to PagedRoomListLoader.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * Singleton week ranking loader; paging comes from the paged base class.
 */
public class WeekRankingRoomListLoader extends PagedRoomListLoader {

    /**
     * Built once at class initialisation from the master id of that moment.
     */
    public static final String WEEK_RANKING_KEY = MasterManager.getMasterId() + "_getWeekRankingRoomList";

    private static WeekRankingRoomListLoader instance = null;

    private RoomList roomList;

    public static WeekRankingRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (WeekRankingRoomListLoader.class) {
                if (instance == null) {
                    instance = new WeekRankingRoomListLoader();
                }
            }
        }
        return instance;
    }

    private WeekRankingRoomListLoader() {
    }

    @Override
    public RoomList getRoomList() {
        // Created on first use rather than with the object, which is why onReset must check for
        // null.
        if (roomList == null) {
            roomList = new RoomList();
        }
        return roomList;
    }

    @Override
    public String getTransactionKey() {
        return WEEK_RANKING_KEY;
    }

    @Override
    public void onReset() {
        if (roomList != null) {
            roomList.clear();
        }
    }

    @Override
    public int getLoaderId() {
        return 6;
    }

    @Override
    protected int getSourceType() {
        return 2;
    }
}
