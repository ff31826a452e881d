/*
 * Singleton loader for one ranking room list. Paging comes from PagedRoomListLoader, and this
 * subclass supplies the list it fills, the transaction key, the loader id and the source type the
 * base class asks for.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class AllRankingRoomListLoader extends PagedRoomListLoader {
    public static final String ALL_RANKING_KEY = MasterManager.getMasterId() + "_getAllRankingRoomList";

    private static AllRankingRoomListLoader instance = null;

    private RoomList roomList;

    /**
     * Double-checked lazy creation; the same instance is returned on every later call.
     */
    public static AllRankingRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (WeekRankingRoomListLoader.class) {
                if (instance == null) {
                    instance = new AllRankingRoomListLoader();
                }
            }
        }
        return instance;
    }

    private AllRankingRoomListLoader() {
    }

    @Override
    public RoomList getRoomList() {
        // The list is created on first access, so callers of getRoomList never receive null.
        if (roomList == null) {
            roomList = new RoomList();
        }
        return roomList;
    }

    @Override
    public String getTransactionKey() {
        return ALL_RANKING_KEY;
    }

    @Override
    public void onReset() {
        // Before any call to getRoomList the list does not exist yet, so a reset has nothing to
        // clear.
        if (roomList != null) {
            roomList.clear();
        }
    }

    @Override
    public int getLoaderId() {
        return 8;
    }

    @Override
    protected int getSourceType() {
        return 3;
    }
}
