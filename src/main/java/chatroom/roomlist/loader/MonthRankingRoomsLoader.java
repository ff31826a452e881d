/*
 * Ranking loader that reports source type 4 and relies on PagedRoomListLoader's paging and
 * request. The list is created lazily on the first getRoomList call, which is the only route to
 * it, and onReset skips clearing while the list does not exist yet.
 */
package chatroom.roomlist.loader;

import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 月榜房间列表数据加载器
 */
public class MonthRankingRoomsLoader extends PagedRoomListLoader {

    public final static String monthRankingRoomListKey = MasterManager.getMasterId() + "_getMonthRankingRoomList"; // 月榜房间事务key
    private static MonthRankingRoomsLoader instance = null; // 单例引用
    /**
     * Stays null until getRoomList first runs.
     */
    private RoomList cachedRooms;

    public static MonthRankingRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (MonthRankingRoomsLoader.class) {
                if (instance == null) {
                    instance = new MonthRankingRoomsLoader();
                }
            }
        }
        return instance;
    }

    private MonthRankingRoomsLoader() {
    }

    @Override
    public RoomList getRoomList() {
        if(cachedRooms==null){
            cachedRooms=new RoomList();
        }
        return cachedRooms;
    }

    @Override
    public String getTransactionKey() {
        return monthRankingRoomListKey;
    }

    @Override
    public void onReset() {
        if (cachedRooms != null) {
            cachedRooms.clear();
        }
    }

    @Override
    public int getLoaderId() {
        return 7;
    }

    @Override
    protected int getSourceType() {
        // Not 5, so the base class neither reads nor writes the local database for this loader.
        return 4;
    }
}
