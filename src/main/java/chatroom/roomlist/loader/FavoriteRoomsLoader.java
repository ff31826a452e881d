/*
 * Builds the "my rooms" list by merging several local sources instead of using the base class's
 * network call. refreshRoomList reloads the friend, follow and has-friend caches from the local
 * database. On a refresh only, onLoad asks the server for three lists through ChatRoomRequest;
 * each request is throttled to once per two minutes unless forced. applyRoomList then rebuilds
 * favoriteRooms in a fixed order: own room, friends, follows, recent. The first group holding a
 * room id decides that room's place, and later copies only update seats. getLoading stops
 * reporting a refresh as loading after ten seconds.
 */
package chatroom.roomlist.loader;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.util.DataLoader;
import common.util.UserHonorCache;

import database.FunctionDb;
import database.group.FavoriteRoomTable;
import database.group.FriendRoomTable;

import java.util.Comparator;
import java.util.List;

/**
 * 收藏房间列表数据加载器
 */
public class FavoriteRoomsLoader extends BaseRoomListLoader {

    public final static String favoriteRoomListKey = MasterManager.getMasterId() + "_getFavoriteRoomList"; // 收藏房间事务key
    public final static String myFriendsRoomListKey = MasterManager.getMasterId() + "getMyRoomList_friends"; //好友房间列表
    public final static String myFavoriteRoomListKey = MasterManager.getMasterId() + "getMyRoomList_favorite"; //关注房间列表
    public final static String myHasFriendsRoomListKey = MasterManager.getMasterId() + "getMyRoomList_has_friends";//好友房间列表

    private static FavoriteRoomsLoader instance = null; // 单例引用
    /**
     * Orders rooms by ascending room id; for example, ids 30, 7 and 12 sort to 7, 12, 30. Used to
     * sort the own, friend and follow groups before they are merged.
     */
    private static Comparator<RoomInfo2> roomOrderComparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            return compareRooms((RoomInfo2) object1, (RoomInfo2) object2);
        }

        public int compareRooms(RoomInfo2 room1, RoomInfo2 room2) {
            //根据roomId从小到大排序
            if (room1.getRoomId() > room2.getRoomId()) {
                return 1;
            } else if (room1.getRoomId() < room2.getRoomId()) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Passed to finishLoad as its second flag; reset sets it back to true.
     */
    private boolean initialLoad = true;
    private long lastFavoriteLoadTime = 0;
    private long lastFriendsLoadTime = 0;
    private long lastHasFriendsLoadTime = 0;
    /**
     * Time of the last forced refresh in milliseconds, or 0 once applyRoomList has run; getLoading
     * uses it to limit how long a refresh counts as loading.
     */
    private long lastRefreshTime = 0;
    private final RoomList favoriteRooms = new RoomList(); // 最终使用的房间列表
    private final RoomList historyRooms = new RoomList(); // 历史房间列表
    private final RoomList cachedFollowRooms = new RoomList(); // 缓存的关注房间列表
    /**
     * Friend rooms loaded from FriendRoomTable; they get icon 4 when the friend group is built.
     */
    private final RoomList cachedFriendRooms = new RoomList();
    /**
     * Filled from FavoriteRoomTable with argument 2 in refreshRoomList.
     */
    private final RoomList cachedHasFriendRooms = new RoomList();
    /**
     * Recent rooms; buildRecentRoomList gives them the friend and follow icons where the ids
     * match.
     */
    private final RoomList recentRooms = new RoomList();

    private FavoriteRoomsLoader() {
    }

    public static FavoriteRoomsLoader getInstance() {
        if (instance == null) {
            synchronized (FavoriteRoomsLoader.class) {
                if (instance == null) {
                    instance = new FavoriteRoomsLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void refreshRoomList() {
        // Each cache is cleared before it is reloaded, so a room gone from its table also leaves
        // the cache. Follow and has-friend rooms both come from FavoriteRoomTable, with arguments
        // 1 and 2.
        cachedFriendRooms.clear();
        List<RoomInfo2> friendsRoom = DatabaseManager.getDataTable(FunctionDb.class, FriendRoomTable.class)
                .loadRooms();
        cachedFriendRooms.addRooms(friendsRoom);
        cachedFollowRooms.clear();
        List<RoomInfo2> followsRooms = DatabaseManager.getDataTable(FunctionDb.class, FavoriteRoomTable.class)
                .loadRooms(1);
        cachedFollowRooms.addRooms(followsRooms);

        cachedHasFriendRooms.clear();
        List<RoomInfo2> hasFriendsRooms = DatabaseManager.getDataTable(FunctionDb.class, FavoriteRoomTable.class)
                .loadRooms(2);
        cachedHasFriendRooms.addRooms(hasFriendsRooms);
    }

    @Override
    public RoomList getRoomList() {
        return favoriteRooms;
    }

    @Override
    public String getTransactionKey() {
        return favoriteRoomListKey;
    }

    @Override
    public void onReset() {
        // favoriteRooms is not cleared here; applyRoomList clears it on a refresh.
        historyRooms.clear();
        historyRooms.clear();
        cachedFollowRooms.clear();
        cachedFriendRooms.clear();
        cachedHasFriendRooms.clear();
        recentRooms.clear();
    }

    @Override
    public void reset() {
        // Besides super.reset, zeroes the throttle stamps so the next refresh requests are not
        // held back, and turns off the ten-second loading cap until a refresh sets it again.
        super.reset();
        initialLoad = true;
        lastFavoriteLoadTime = 0;
        lastFriendsLoadTime = 0;
        lastHasFriendsLoadTime = 0;
        lastRefreshTime = 0;
    }

    @Override
    protected void onLoad(boolean isRefresh) {
        DataLoader.log("FavoriteRoomsLoader onLoadData: isRefresh = " + isRefresh);
        // 刷新时强制重新请求各房间列表
        if (isRefresh) {
            lastRefreshTime = System.currentTimeMillis();
            refreshFriendRooms(true);
            refreshHasFriendRooms(true);
            refreshMyRooms(true);
        }
    }

    @Override
    public boolean getLoading() {
        boolean isLoading = super.getLoading();
        long curTime = System.currentTimeMillis();
        // Example: a refresh started at time 0 and still marked loading at 12 000 ms reports
        // false, since 12 000 > 10 000. While lastRefreshTime is 0, the flag passes through
        // unchanged.
        if (isLoading && lastRefreshTime > 0 && curTime - lastRefreshTime > 10 * 1000) {
            return false;
        }
        DataLoader.log("FavoriteRoomsLoader isLoading = " + isLoading);
        return isLoading;
    }

    public boolean isRoomListEmpty() {
        return favoriteRooms.isEmpty();
    }

    @Override
    protected void fillRequest(boolean isRefresh, RoomFilter params) {
        // buildFilter fills category, gender and location and returns params itself, so every
        // write to info lands in the caller's filter.
        RoomFilter info = buildFilter(params);
        long createTime;
        int order;
        int heatNum;

        // The cursor comes from historyRooms and includes the last room's heat number.
        if (isRefresh || historyRooms.size() <= 0) {
            // 刷新或者本地的历史列表没有数据的情况下
            createTime = 0;
            order = 0;
            heatNum = 0;
        } else {
            // 加载更多
            RoomInfo2 lastRoom = historyRooms.getRoom(historyRooms.size() - 1);
            order = lastRoom.getCurrentOrder();
            createTime = lastRoom.getCreateTime();
            heatNum = lastRoom.getHeatNum();
            info.roomId = lastRoom.getRoomId();
        }
        // The master's honor values feed the charm, online and wealth levels below.
        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());

        info.provideFunction = 3;
        info.createTime = createTime;
        info.lastHotNum = heatNum;
        info.curOrder = order;

        info.condGender = 0;

        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);

        // Each level falls back to 0 when its config table is missing. Charm is looked up by
        // coins, online level by online minutes used as experience, and wealth by the wealth
        // value.
        info.charmLevel = charmLevelConfig != null ? charmLevelConfig.findLevelByCoins(userHonor.getCharm()).getLevelNumber() : 0;
        info.onlineLevel = levelConfig != null ? levelConfig.getLevelForExp(userHonor.getOnlineMinutes()) : 0;
        info.wealthLevel = wealthLevelConfig != null ? wealthLevelConfig.getLevelNumber(userHonor.getWealth()) : 0;
        // Repeats the coordinate copy already done in buildFilter.
        LocationInfo locationInfo = LocationHelper.getInstance().getLocationInfo();
        if (locationInfo != null) {
            info.longitude = locationInfo.getLongitude();
            info.latitude = locationInfo.getLatitude();
        }

    }

    @Override
    protected void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result) {
        // 数据加载完成
        applyRoomList(isLoadingPending(), isRefresh, result.isSuccess());
    }

    public void refreshMyRooms(boolean isForceRefresh) {
        long curTime = System.currentTimeMillis();
        // A call within two minutes (120 000 ms) of the last send is skipped unless forced. Sent
        // at 0, an unforced call at 90 000 ms does nothing, and one at 130 000 ms sends. The stamp
        // used here is lastHasFriendsLoadTime.
        if (isForceRefresh || curTime - lastHasFriendsLoadTime > 2 * 60 * 1000) {
            lastHasFriendsLoadTime = curTime;
            ChatRoomRequest.getSpecialFocusFriendRoomList(1);
        }
    }

    public void refreshFriendRooms(boolean isForceRefresh) {
        long curTime = System.currentTimeMillis();
        // Same two-minute throttle with its own stamp, for the request with arguments 0, 1.
        if (isForceRefresh || curTime - lastFriendsLoadTime > 2 * 60 * 1000) {
            lastFriendsLoadTime = curTime;
            ChatRoomRequest.getMyRoomList(0, 1); // 获取好友房间列表
        }
    }

    public void refreshHasFriendRooms(boolean isForceRefresh) {
        long curTime = System.currentTimeMillis();
        // Same throttle for the request with arguments 0, 2, stamped in lastFavoriteLoadTime.
        if (isForceRefresh || curTime - lastFavoriteLoadTime > 2 * 60 * 1000) {
            lastFavoriteLoadTime = curTime;
            ChatRoomRequest.getMyRoomList(0, 2);
        }
    }

    private boolean isLoadingPending() {
        // Fixed at false, so when applyRoomList is called from handleResponse it does not skip the
        // merge.
        return false;
    }

    /**
     * 合并各缓存列表到最终使用的房间列表，并结束加载
     *
     * @param isPending 为 true 时不合并缓存列表<br/>
     * @param isRefresh 是否为刷新操作<br/>
     * @param isSuccess 是否成功获取到数据
     */
    public void applyRoomList(boolean isPending, boolean isRefresh, boolean isSuccess) {
        // Outside a refresh, favoriteRooms is kept and only the history rooms are added.
        if (isRefresh) {
            favoriteRooms.clear();
            if (!isPending) {
                RoomList myRoomList = buildMyRoomList();
                // Each group is sorted by room id before merging, which fixes the order within
                // that group; recent rooms keep their cached order.
                myRoomList.sort(roomOrderComparator);
                mergeRoomList(favoriteRooms, myRoomList);
                RoomList friendRoomList = buildFriendRoomList();
                friendRoomList.sort(roomOrderComparator);
                mergeRoomList(favoriteRooms, friendRoomList);
                RoomList followRoomList = buildFollowRoomList();
                followRoomList.sort(roomOrderComparator);
                mergeRoomList(favoriteRooms, followRoomList);
                RoomList recentRoomList = buildRecentRoomList();
                mergeRoomList(favoriteRooms, recentRoomList);
            }
        }
        // 将历史列表中未包含的房间加入最终列表
        addMissingRooms(favoriteRooms, historyRooms);
        // Clearing lastRefreshTime after finishLoad ends the ten-second cap in getLoading.
        finishLoad(isSuccess, initialLoad);
        lastRefreshTime = 0;
    }

    /**
     * 刷新集合1进行合并
     *
     * @param dest   最终使用的列表
     * @param source 刷新的列表
     */
    public void mergeRoomList(RoomList dest, RoomList source) {
        // A room already in dest is not re-added, so the first merged source decides its position.
        // A later source only replaces seats, and only when it has some and the room id differs
        // from the master id. The containsRoom check inside that branch repeats the outer test.
        for (RoomInfo2 room : source.getRooms()) {
            if (!dest.containsRoom(room.getRoomId())) {
                // 没有房间
                if (room.getLimitType() != 0) {
                    room.setVideoType(0);
                }
                dest.addRoom(room);
            } else {
                // 有数据更新座位信息
                if (!room.getSeats().isEmpty() && dest.containsRoom(room.getRoomId())
                        && room.getRoomId() != MasterManager.getMasterId()) {
                    dest.getRoomById(room.getRoomId()).setSeats(room.getSeats());
                }
            }
        }
    }

    public void addMissingRooms(RoomList dest, RoomList src) {
        for (RoomInfo2 room : src.getRooms()) {
            // Adds only ids not yet in dest; rooms already present stay as they are, seats
            // included.
            if (!dest.containsRoom(room.getRoomId())) {
                if (room.getLimitType() != 0) {
                    room.setVideoType(0);
                }
                dest.addRoom(room);
            }
        }
    }

    /**
     * 从缓存构建关注房间列表
     */
    private RoomList buildFollowRoomList() {
        RoomList followRooms = new RoomList();
        List<RoomInfo2> cachedFollowDatas = cachedFollowRooms.getRooms();
        // Null entries are skipped, and every kept room gets icon 6, the follow mark.
        synchronized (cachedFollowRooms) {
            for (RoomInfo2 room : cachedFollowDatas) {
                if (room != null) {
                    room.setRoomIcon(6);
                    followRooms.addRoom(room);
                }
            }
            return followRooms;
        }
    }

    private RoomList buildRecentRoomList() {
        RoomList followRooms = new RoomList();
        List<RoomInfo2> cachedRecentDatas = recentRooms.getRooms();
        // Copies the non-null recent rooms, then marks those also found in the friend or follow
        // cache. Follow marking runs second, so a room in both caches ends with icon 6.
        synchronized (recentRooms) {
            for (RoomInfo2 room : cachedRecentDatas) {
                if (room != null) {
                    followRooms.addRoom(room);
                }
            }
        }
        markFriendRooms(followRooms.getRooms());
        markFollowRooms(followRooms.getRooms());
        return followRooms;
    }

    private RoomList buildMyRoomList() {
        RoomList myRooms = new RoomList();
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // 确保自己的房间只有一个而且只有房主观察到
        if (roomInfo != null && roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            myRooms.addRoom(roomInfo);
        }
        return myRooms;
    }

    private RoomList buildFriendRoomList() {
        RoomList friendRooms = new RoomList();
        List<RoomInfo2> cachedfriendData = cachedFriendRooms.getRooms();
        synchronized (cachedFriendRooms) {
            for (RoomInfo2 room : cachedfriendData) {
                if (room != null) {
                    // Icon 4 is the friend mark, also used by markFriendRooms.
                    room.setRoomIcon(4);
                    friendRooms.addRoom(room);
                }
            }
            return friendRooms;
        }
    }

    /**
     * For each cached friend room, the first room in the list with the same id gets icon 4. The
     * inner break leaves any later duplicate of that id unmarked, and the work grows with cache
     * size times list size.
     */
    public void markFriendRooms(List<RoomInfo2> roomInfo2List) {
        List<RoomInfo2> cachedFriendData = cachedFriendRooms.getRooms();
        synchronized (cachedFriendRooms) {
            for (RoomInfo2 friendRoom : cachedFriendData) {
                for (RoomInfo2 room : roomInfo2List) {
                    if (room.getRoomId() == friendRoom.getRoomId()) {
                        room.setRoomIcon(4);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same matching as markFriendRooms, but against the follow cache and setting icon 6.
     */
    public void markFollowRooms(List<RoomInfo2> roomInfo2List) {
        List<RoomInfo2> cachedFriendData = cachedFollowRooms.getRooms();
        synchronized (cachedFollowRooms) {
            for (RoomInfo2 friendRoom : cachedFriendData) {
                for (RoomInfo2 room : roomInfo2List) {
                    if (room.getRoomId() == friendRoom.getRoomId()) {
                        room.setRoomIcon(6);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getLoaderId() {
        return 18;
    }
}
