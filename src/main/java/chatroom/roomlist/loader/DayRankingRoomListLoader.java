/*
 * Singleton loader for one ranking room list that relies on PagedRoomListLoader for paging. It
 * only supplies a lazily created list, its transaction key, its loader id and the source type the
 * base class sends with requests.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class DayRankingRoomListLoader extends PagedRoomListLoader {

    public static final String DAY_RANKING_KEY = MasterManager.getMasterId() + "_getDayRankingRoomList";

    private static DayRankingRoomListLoader instance = null;

    private RoomList roomList;

    /**
     * Double-checked lazy creation under the class lock; every call after the first returns the
     * same instance.
     */
    public static DayRankingRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (DayRankingRoomListLoader.class) {
                if (instance == null) {
                    instance = new DayRankingRoomListLoader();
                }
            }
        }
        return instance;
    }

    private DayRankingRoomListLoader() {
    }

    @Override
    public RoomList getRoomList() {
        // Created on first access rather than at construction, so getRoomList never returns null.
        if (roomList == null) {
            roomList = new RoomList();
        }
        return roomList;
    }

    @Override
    public String getTransactionKey() {
        return DAY_RANKING_KEY;
    }

    @Override
    public void onReset() {
        // Guards the case where getRoomList has never been called and the list does not exist yet.
        if (roomList != null) {
            roomList.clear();
        }
    }

    @Override
    public int getLoaderId() {
        return 5;
    }

    @Override
    protected int getSourceType() {
        return 1;
    }
}
