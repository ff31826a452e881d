/*
 * Builds the combined room list for the master user from several sources. These are the server's
 * top rooms and other rooms, subscribed, secondary and favorite lists read from local tables or
 * pushed in by callbacks, and merged entries built from category items. Server results are kept in
 * memory and written to RoomTable, and every change ends in rebuildList. On a refresh, rebuildList
 * clears allRooms and appends the sources in a fixed order, skipping ids already present, then
 * calls finishLoad. RoomInfo2 objects are shared between these lists and changed in place (room
 * icon, video type, live counts), so a change made through one list shows in every list holding
 * that object.
 */
package chatroom.roomlist.loader;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;

import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomCategoryItem;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.prefs.UserSettings;
import common.util.UserHonorCache;

import database.FunctionDb;
import database.group.FavoriteRoomTable;
import database.group.FriendRoomTable;
import database.group.RoomTable;

import group.chat.GroupManager;
import group.model.GroupSettings;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineRoomListLoader extends BaseRoomListLoader {
    private static OnlineRoomListLoader instance = null;
    public static final String ALL_ONLINE_KEY = MasterManager.getMasterId() + "_getAllOnlineRoomList";
    public static final String SUBSCRIBE_KEY = MasterManager.getMasterId() + "getMyRoomList_subscribe";
    public static final String FAVORITE_KEY = MasterManager.getMasterId() + "getMyRoomList_favorite";

    /**
     * Orders rooms by ascending id. It compares rather than subtracting, so long ids cannot
     * overflow an int result.
     */
    private static Comparator<RoomInfo2> ID_COMPARATOR = new Comparator<RoomInfo2>() {
        @Override
        public int compare(RoomInfo2 lhs, RoomInfo2 rhs) {
            if (lhs.getRoomId() > rhs.getRoomId()) {
                return 1;
            } else if (lhs.getRoomId() < rhs.getRoomId()) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Taken from result.isComplete() on each successful response and passed back to finishLoad by
     * every rebuild and update.
     */
    private boolean hasMore = false;

    // 最后一次请求关注列表的时间
    private long subscribeRefreshTime;
    /**
     * A value of zero makes the next refreshFavorite call pass the 120-second check even when it
     * is not forced.
     */
    private long favoriteRefreshTime = 0;
    private long lastRefreshTime = 0;

    /**
     * The list handed out by getRoomList; only rebuildList fills it.
     */
    private RoomList allRooms = new RoomList();
    /**
     * Holds the server's otherRooms. It is marked with favorite and subscribed icons on each
     * rebuild but never merged into allRooms.
     */
    private RoomList dbRooms = new RoomList();
    /**
     * Holds the server's top rooms in page order. Its last entry is the paging cursor, and the
     * build helpers select their groups from it.
     */
    private RoomList onlineRooms = new RoomList();
    private RoomList subscribeRooms = new RoomList();
    private RoomList favoriteRooms = new RoomList();
    private RoomList secondaryRooms = new RoomList();
    /**
     * Filled only by setOnline. Ids present here are kept out of the icon-1 and icon-3 groups.
     */
    private RoomList mergedRooms = new RoomList();

    private OnlineRoomListLoader() {

    }

    public static OnlineRoomListLoader getInstance() {
        if (instance == null) {
            synchronized (OnlineRoomListLoader.class) {
                if (instance == null) {
                    instance = new OnlineRoomListLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void refreshRoomList() {
        favoriteRooms.clear();
        favoriteRooms.addRooms(DatabaseManager.getDataTable(FunctionDb.class, FriendRoomTable.class).loadRooms());

        subscribeRooms.clear();
        subscribeRooms.addRooms(DatabaseManager.getDataTable(FunctionDb.class, FavoriteRoomTable.class).loadRooms(1));

        secondaryRooms.clear();
        secondaryRooms.addRooms(DatabaseManager.getDataTable(FunctionDb.class, FavoriteRoomTable.class).loadRooms(2));

        List<RoomInfo2> roomsTypeOne = DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).getRooms();
        onlineRooms.clear();
        onlineRooms.addRooms(roomsTypeOne);

        List<RoomInfo2> roomsTypeTwo = DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).getRoomsTypeTwo();
        dbRooms.clear();
        dbRooms.addRooms(roomsTypeTwo);
    }

    @Override
    public RoomList getRoomList() {
        return allRooms;
    }

    public RoomList getSecondaryRooms() {
        return secondaryRooms;
    }

    @Override
    public String getTransactionKey() {
        return ALL_ONLINE_KEY;
    }

    @Override
    public void onReset() {
        onlineRooms.clear();
        dbRooms.clear();
        onlineRooms.clear();
        subscribeRooms.clear();
        favoriteRooms.clear();
        secondaryRooms.clear();
        mergedRooms.clear();
    }

    @Override
    public void reset() {
        // After the base reset, this clears the completeness flag and sets the throttle times to
        // zero, so the next non-forced favorite refresh is not skipped.
        super.reset();
        hasMore = false;
        favoriteRefreshTime = 0;
        lastRefreshTime = 0;
    }

    private boolean isLoggedOut() {
        // Returns false only for category 0 with exactly one type id, which is 0. Example:
        // category 0 with ids [0] gives false, ids [0, 3] gives true, and an empty list gives true
        // because the size check short-circuits before get(0).
        int category = RoomSettingManager.getCategory();
        List<Integer> typeIds = RoomSettingManager.getTypeIds();
        return category != 0 ||
                typeIds.size() != 1 ||
                typeIds.get(0) != 0;
    }

    @Override
    protected void onLoad(boolean fromHead) {
        // Only a load from the head under the default settings forces both remote list requests,
        // and it does so before the base load starts.
        if(!isLoggedOut() && fromHead){
            refreshSubscribed(true);
            refreshFavorite(true);
        }
        super.onLoad(fromHead);
    }

    public void refreshSubscribed(boolean force){
        // Throttled to one request per 120,000 ms unless forced. Example: after a request at
        // t=1,000,000, a call at 1,100,000 is skipped and one at 1,120,001 is sent. The time is
        // stored before the request goes out.
        long curRequestTime = System.currentTimeMillis();
        if (force || curRequestTime - subscribeRefreshTime > 120 * 1000) {
            subscribeRefreshTime = curRequestTime;
            ChatRoomRequest.getMyRoomList(0, 1);
        }
    }

    public void refreshFavorite(boolean force){
        // Same throttle as refreshSubscribed but with its own timestamp, so the two lists are
        // limited independently.
        long curRequestTime = System.currentTimeMillis();
        if (force || curRequestTime - favoriteRefreshTime > 120 * 1000) {
            favoriteRefreshTime = curRequestTime;
            ChatRoomRequest.getMyRoomList(0, 2);
        }
    }

    @Override
    protected void fillRequest(boolean refresh, RoomFilter filter) {
        // All fields below are written to the object buildFilter returns.
        filter = buildFilter(filter);

        int curOrder = 0;
        long createTime = 0;
        int lastHotNum = 0;
        // The cursor comes from the last online room, not from allRooms, because allRooms mixes in
        // the other sources and their order.
        if (!refresh && onlineRooms.size() > 0) {
            RoomInfo2 info2 = onlineRooms.getRoom(onlineRooms.size() - 1);
            curOrder = info2.getCurrentOrder();
            createTime = info2.getCreateTime();
            lastHotNum = info2.getHeatNum();
            filter.roomId = info2.getRoomId();
        }

        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());

        filter.provideFunction = 3;
        filter.createTime = createTime;
        filter.lastHotNum = lastHotNum;
        filter.curOrder = curOrder;
        filter.condGender = 0;

        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);

        // If a config table is missing, that level is sent as 0. This applies to the charm, online
        // and wealth levels alike.
        int charmLevel = 0;
        if (charmLevelConfig != null) {
            charmLevel = charmLevelConfig.findLevelByCoins((long) userHonor.getCharm()).getLevel();
        }

        filter.charmLevel = charmLevel;
        filter.onlineLevel = levelConfig != null ? levelConfig.getLevelForExp(userHonor.getOnlineMinutes()) : 0;
        filter.wealthLevel = wealthLevelConfig != null ? wealthLevelConfig.getLevelNumber(userHonor.getWealth()) : 0;

        // Without a location the coordinate fields are left as buildFilter produced them.
        LocationInfo info = LocationHelper.getInstance().getLocationInfo();
        if (info != null) {
            filter.longitude = info.getLongitude();
            filter.latitude = info.getLatitude();
        }
    }

    @Override
    protected void handleResponse(boolean refresh, ApiResult2<RoomListResult> result) {
        if (result.isSuccess()) {
            // A successful refresh replaces both in-memory lists and the RoomTable rows. Top rooms
            // are not persisted when the category is -2, while other rooms are always saved again.
            if (refresh) {
                onlineRooms.clear();
                dbRooms.clear();

                DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).clearRooms();

                if (RoomSettingManager.getCategory() != -2) {
                    DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).saveRooms(result.getData().topRooms);
                }

                DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).clearRoomsTypeTwo();
                DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).saveRoomsTypeTwo(result.getData().otherRooms);
            }
            // Appending after the clear means a refresh holds exactly the new page, and later
            // pages extend the list.
            onlineRooms.addRooms(result.getData().topRooms);
            dbRooms.addRooms(result.getData().otherRooms);

            // Updated only on success; after a failure the previous value is reported again.
            hasMore = result.isComplete();
        }

        // Also runs when the request failed, so finishLoad is still called. A failed refresh still
        // clears allRooms and refills it from the lists already in memory.
        rebuildList(isLoggedOut(), refresh, result.isSuccess());
    }

    public void rebuildList(boolean isLoggedOut, boolean refresh, boolean isSuccess) {
        // Order decides priority because mergeMissing skips ids already present. The order is
        // icon-1 rooms, icon-3 rooms, merged entries, favorites, subscribed rooms, non-friend
        // group rooms, then icon-2 rooms. A room found in two groups keeps the place of the
        // earlier one.
        if (refresh) {
            allRooms.clear();
            // When isLoggedOut is true, a refresh leaves allRooms with only the online rooms added
            // below.
            if(!isLoggedOut){
                // 一等级房间
                RoomList levelOneRooms = buildNotLevelRooms();
                levelOneRooms.sort(roomComparator);
                mergeMissing(allRooms, levelOneRooms);

                // 三等级房间
                RoomList levelThreeRooms = buildLevelThreeRooms();
                levelThreeRooms.sort(roomComparator);
                mergeMissing(allRooms,levelThreeRooms);

                // 合并房间
                RoomList mergedRooms = buildMergedRooms();
                mergeMissing(allRooms, mergedRooms);

                // 收藏房间
                RoomList favoriteRooms = buildFavoriteRooms();
                favoriteRooms.sort(ID_COMPARATOR);
                mergeMissing(allRooms, favoriteRooms);

                // 插入副室房间
                RoomList instanceRooms = buildInstanceRooms();
                instanceRooms.sort(ID_COMPARATOR);
                mergeMissing(allRooms, instanceRooms);

                // 非好友房间
                RoomList nonFriendRooms = buildGroupRooms(GroupManager.getNonFriendGroups());
                nonFriendRooms.sort(roomComparator);
                mergeMissing(allRooms, nonFriendRooms);


                // 关注房间
                RoomList subscribedRooms = buildSubscribedRooms();
                subscribedRooms.sort(roomComparator);
                mergeMissing(allRooms, subscribedRooms);
            }
        }

        // Runs on every rebuild, including page loads, so newly loaded online rooms are appended
        // at the end. Unlike mergeMissing, it does not exclude the master's own room id.
        mergeMissingNoSelf(allRooms, onlineRooms);

        // 检查收藏 标记 合并列表里含有的房间
        markFavorite(dbRooms.getRooms());
        markSubscribed(dbRooms.getRooms());

        finishLoad(isSuccess, hasMore);
    }

    public void mergeMissing(RoomList allRooms, RoomList missingRooms) {
        // Appends each room whose id is neither already in allRooms nor the master's id. A room
        // with a nonzero limit type first has its video type set to 0, and this changes the shared
        // object.
        for (RoomInfo2 info : missingRooms.getRooms()) {
            if (!allRooms.containsRoom(info.getRoomId()) && info.getRoomId() != MasterManager.getMasterId()) {
                if(info.getLimitType() != 0){
                    info.setVideoType(0);
                }
                allRooms.addRoom(info);
            }
        }
    }

    public void mergeMissingNoSelf(RoomList allRooms, RoomList missingRooms) {
        // Same as mergeMissing except the master's own room id is allowed in.
        for (RoomInfo2 info : missingRooms.getRooms()) {
            if (!allRooms.containsRoom(info.getRoomId())){
                if(info.getLimitType() != 0){
                    info.setVideoType(0);
                }
                allRooms.addRoom(info);
            }
        }
    }

    /**
     * 从在线房间构建普通房间
     */
    private RoomList buildNotLevelRooms() {
        // Selects online rooms with icon 1 and at least one user, leaving out the master's room
        // and any id held in mergedRooms, since merged entries are placed later in the rebuild
        // order.
        RoomList roomList = new RoomList();
        List<RoomInfo2> rooms = onlineRooms.getRooms();
        synchronized (onlineRooms) {
            for (RoomInfo2 room : rooms) {
                if (room.getOnlineNum() > 0 && room.getRoomIcon() == 1 && room.getRoomId() != MasterManager.getMasterId() && !mergedRooms.containsRoom(room.getRoomId())) {
                    roomList.addRoom(room);
                }
            }
        }

        return roomList;
    }

    /**
     * 从在线房间构建群聊房间: the online rooms whose id is one of the given groups' session ids.
     */
    private RoomList buildGroupRooms(List<GroupSettings> groups) {
        RoomList roomList = new RoomList();
        // Session ids are cast to long so the lookup matches: a Set<Long> never contains a boxed
        // room id when an Integer was stored.
        Set<Long> groupIds = new HashSet<>();
        for (GroupSettings group : groups) {
            groupIds.add((long) group.getSessionId());
        }
        List<RoomInfo2> rooms = onlineRooms.getRooms();
        synchronized (onlineRooms) {
            for (RoomInfo2 room : rooms) {
                if (room.getOnlineNum() > 0 && groupIds.contains(room.getRoomId()) && room.getRoomId() != MasterManager.getMasterId()) {
                    roomList.addRoom(room);
                }
            }
        }

        return roomList;
    }

    /**
     * 从在线房间构建三等级房间
     */
    private RoomList buildLevelThreeRooms() {
        // Same filter as buildNotLevelRooms, but for icon 3.
        RoomList roomList = new RoomList();
        List<RoomInfo2> rooms = onlineRooms.getRooms();
        synchronized (onlineRooms) {
            for (RoomInfo2 room : rooms) {
                if (room.getOnlineNum() > 0 && room.getRoomIcon() == 3 && room.getRoomId() != MasterManager.getMasterId()&& !mergedRooms.containsRoom(room.getRoomId())) {
                    roomList.addRoom(room);
                }
            }
        }

        return roomList;
    }


    /**
     * 构建副室房间
     */
    private RoomList buildInstanceRooms() {
        // Sets icon 6 on each non-null subscribed room in place before copying it, so the shared
        // objects keep that icon afterwards.
        RoomList roomList = new RoomList();
        List<RoomInfo2> rooms = subscribeRooms.getRooms();
        synchronized (subscribeRooms) {
            for (RoomInfo2 room : rooms) {
                if (room != null) {
                    room.setRoomIcon(6);
                    roomList.addRoom(room);
                }
            }
        }

        return roomList;
    }

    public void updateSubscribed(RoomInfo2 info) {
        // Copies the live fields into the first subscribed room with the same id and reports a
        // finished load. With no match nothing changes and finishLoad is not called. allRooms is
        // not rebuilt; the change shows there only because the same object may already be held in
        // it.
        List<RoomInfo2> list = null;
        synchronized (subscribeRooms) {
            list = subscribeRooms.getRooms();
        }
        for (RoomInfo2 tmp : list) {
            if (tmp.getRoomId() == info.getRoomId()) {
                tmp.setMusicName(info.getMusicName());
                tmp.setRoomType(info.getRoomType());
                tmp.setOnlineNum(info.getOnlineNum());
                tmp.setNumFemale(info.getNumFemale());
                tmp.setNumMale(info.getNumMale());
                tmp.setGraffiti(info.isGraffiti());
                tmp.setFlowerRoom(info.isFlowerRoom());
                tmp.setPraiseGiftCount(info.getPraiseGiftCount());
                tmp.setGiftId(info.getGiftId());

                finishLoad(true, hasMore);
                break;
            }
        }
    }

    public void updateFavorite(RoomInfo2 info) {
        List<RoomInfo2> list = null;
        synchronized (favoriteRooms) {
            list = favoriteRooms.getRooms();
        }
        // A room reported with zero users is removed from the favorite list; any other count
        // updates the matching entry. The loop breaks right after the removal, so the iteration
        // stops before the changed list is read again.
        if(info.getOnlineNum() > 0){
            for (RoomInfo2 tmp : list) {
                if (tmp.getRoomId() == info.getRoomId()) {
                    tmp.setMusicName(info.getMusicName());
                    tmp.setRoomType(info.getRoomType());
                    tmp.setOnlineNum(info.getOnlineNum());
                    tmp.setNumFemale(info.getNumFemale());
                    tmp.setNumMale(info.getNumMale());
                    tmp.setGraffiti(info.isGraffiti());
                    tmp.setFlowerRoom(info.isFlowerRoom());
                    tmp.setPraiseGiftCount(info.getPraiseGiftCount());
                    tmp.setGiftId(info.getGiftId());

                    finishLoad(true, hasMore);
                    break;
                }
            }
        }else{
            for (RoomInfo2 tmp : list) {
                if (tmp.getRoomId() == info.getRoomId()) {
                    list.remove(tmp);

                    finishLoad(true, hasMore);
                    break;
                }
            }
        }
    }

    /**
     * 复制合并房间并标记收藏与关注
     */
    private RoomList buildMergedRooms(){
        // Copies the non-null merged entries into a new list and then marks them. The marks change
        // the shared objects, so they are also visible in mergedRooms.
        RoomList roomList = new RoomList();
        List<RoomInfo2> rooms = mergedRooms.getRooms();
        synchronized (mergedRooms) {
            for (RoomInfo2 room : rooms) {
                if (room != null) {
                    roomList.addRoom(room);
                }
            }
        }
        markFavorite(roomList.getRooms());
        markSubscribed(roomList.getRooms());

        return roomList;
    }

    /**
     * 构建收藏房间
     */
    private RoomList buildFavoriteRooms() {
        // Every non-null favorite gets icon 4 in place before being copied.
        RoomList roomList = new RoomList();
        List<RoomInfo2> rooms = favoriteRooms.getRooms();
        synchronized (favoriteRooms) {
            for (RoomInfo2 room : rooms) {
                if (room != null) {
                    room.setRoomIcon(4);
                    roomList.addRoom(room);
                }
            }
        }

        return roomList;
    }

    /**
     * 从在线房间构建关注房间
     */
    public RoomList buildSubscribedRooms() {
        // Selects online rooms with icon 2 and at least one user, leaving out the master's own
        // room.
        RoomList roomList = new RoomList();
        if(onlineRooms != null){
            List<RoomInfo2> rooms = onlineRooms.getRooms();
            synchronized (onlineRooms) {
                for (RoomInfo2 room : rooms) {
                    if (room.getOnlineNum() > 0 && room.getRoomIcon() == 2 && room.getRoomId() != MasterManager.getMasterId()) {
                        roomList.addRoom(room);
                    }
                }
            }
        }
        return roomList;
    }

    /**
     * 检查收藏 标记 合并列表里含有的房间
     */
    public void markFavorite(List<RoomInfo2> items) {
        // For each favorite, only the first item with the same id gets icon 4; a later duplicate
        // in items stays unmarked.
        List<RoomInfo2> favoriteRooms = this.favoriteRooms.getRooms();
        synchronized (this.favoriteRooms) {
            for (RoomInfo2 room : favoriteRooms) {
                for (RoomInfo2 info : items) {
                    if (info.getRoomId() == room.getRoomId()) {
                        info.setRoomIcon(4);
                        break;
                    }
                }
            }
        }
    }

    public boolean isSubscribed(long roomId) {
        // Checks only the in-memory subscribed list, which refreshRoomList and setSubscribed fill.
        return subscribeRooms.containsRoom(roomId);
    }

    /**
     * 检查关注 标记 合并列表里含有的房间
     */
    public void markSubscribed(List<RoomInfo2> items) {
        // Works like markFavorite but with the subscribed list and icon 6.
        List<RoomInfo2> favoriteRooms = this.subscribeRooms.getRooms();
        synchronized (this.subscribeRooms) {
            for (RoomInfo2 room : favoriteRooms) {
                for (RoomInfo2 info : items) {
                    if (info.getRoomId() == room.getRoomId()) {
                        info.setRoomIcon(6);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 保存副室房间列表
     */
    public void setSubscribed(List<RoomInfo2> items, int maxCount) {
        // Replaces the subscribed list, stores maxCount through UserSettings, saves the rooms with
        // type 1, then rebuilds as a successful refresh.
        subscribeRooms.clear();
        subscribeRooms.addRooms(items);

        UserSettings.setFavoriteMaxCount(maxCount);

        DatabaseManager.getDataTable(FunctionDb.class, FavoriteRoomTable.class).saveRooms(items, 1);

        rebuildList(isLoggedOut(),true, true);
    }

    /**
     * 保存关注房间列表
     */
    public void setFavorite(boolean save, List<RoomInfo2> items) {
        // With save false the stored lists stay as they are, but the list is still rebuilt as a
        // successful refresh.
        if (save) {
            favoriteRooms.clear();
            favoriteRooms.addRooms(items);

            DatabaseManager.getDataTable(FunctionDb.class, FriendRoomTable.class).saveRooms(items);
        }
        rebuildList(isLoggedOut(),true, true);
    }

    /**
     * 按房间归并条目并合成RoomInfo
     */
    public void setOnline(List<RoomCategoryItem> items) {
        // Groups items by room id, skipping any item whose room id equals its user id. The first
        // item for a room creates an entry that has only the id set, and each item is added to
        // that entry's seats. Example: (room 5, user 7), (room 5, user 8) and (room 9, user 9)
        // give one entry for room 5 with two seats; the third item is skipped.
        mergedRooms.clear();
        for (RoomCategoryItem item : items) {
            if (item.getRoomId() == item.getUserId()) {
                continue;
            }

            RoomInfo2 info = mergedRooms.getRoomById((long) item.getRoomId());
            if (info == null) {
                info = new RoomInfo2();
                info.setRoomId((long) item.getRoomId());
                mergedRooms.addRoom(info);
            }
            info.getSeats().add(item);

        }
        // A full rebuild follows so the new merged entries take their place in allRooms.
        rebuildList(isLoggedOut(),true, true);
    }

    @Override
    public int getLoaderId() {
        return 1;
    }
}
