/*
 * Keeps a static registry of room-list tab loaders and a per-room cache of online info.
 * reloadRoomLists fills the registry; until it runs, or after clearTabs, findTab and everything
 * built on it fall back to the online loader singleton. Online info goes through loadRoomProperty:
 * a cache younger than two minutes is returned at once, otherwise the callback is queued and only
 * the first waiter sends a request. onRoomPropertyLoaded, fed with the response, stamps the info,
 * caches it and fires all queued callbacks. requestRoomInfo instead joins callers through a
 * TransactionManager transaction keyed per master and room. loadRoomsWithDialog shows a waiting
 * dialog, fetches a recommended room and joins it.
 */
package chatroom.roomlist.manage;

import android.support.v4.util.LongSparseArray;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;
import api.request.RoomWebApi;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomCategoryItem;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.loader.AccompanyRoomListLoader;
import chatroom.roomlist.loader.AdjacentRoomListLoader;
import chatroom.roomlist.loader.AdjacentRoomsLoader;
import chatroom.roomlist.loader.AllRankingRoomListLoader;
import chatroom.roomlist.loader.BaseRoomListLoader2;
import chatroom.roomlist.loader.DayRankingRoomListLoader;
import chatroom.roomlist.loader.FemaleRoomsLoader;
import chatroom.roomlist.loader.LatestRoomsLoader;
import chatroom.roomlist.loader.MaleRoomsLoader;
import chatroom.roomlist.loader.MonthRankingRoomsLoader;
import chatroom.roomlist.loader.OnlineRoomListLoader;
import chatroom.roomlist.loader.RookieRoomListLoader;
import chatroom.roomlist.loader.RookieRoomsLoader;
import chatroom.roomlist.loader.ScrawlRoomListLoader;
import chatroom.roomlist.loader.VideoRoomListLoader;
import chatroom.roomlist.loader.WeekRankingRoomListLoader;
import chatroom.roomrank.manager.RoomRankManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.CallbackCache;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomListManager {

    /**
     * Built once when the class loads, using the master id at that moment. buildPropertyKey fills
     * %s with the room id, so master 42 and room 7 give "42_queryRoomPropertyInfo_7".
     */
    private static final String roomPropertyKeyFormat = MasterManager.getMasterId() + "_queryRoomPropertyInfo_%s";
    /**
     * Key: RoomId, value: OnlineInfo object.
     * Before using the given OnlineInfo, checking if it is out of date.
     */
    private static LongSparseArray<RoomOnlineInfo> propertyCache = new LongSparseArray<>();
    /**
     * Callbacks waiting for online info, keyed by room id. Whether a key is present tells
     * loadRoomProperty that a request for that room is already pending.
     */
    private static CallbackCache<Long, RoomOnlineInfo> propertyCallbacks = new CallbackCache<>(15000);

    /**
     * Copy-on-write, so the loops below iterate over a snapshot and don't throw if reloadRoomLists
     * or clearTabs modifies the list concurrently.
     */
    private static final List<BaseRoomListLoader2> roomListTabs = new CopyOnWriteArrayList<>();
    private static List<RoomInfo2> cachedRooms = new ArrayList<>();
    public static boolean enabled;

    public static void logDebug(String message) {
        AppLogger.d("RoomsListManager", message, false);
    }

    /**
     * The order of this list is the search order used by findTab and findRoom. When two loaders
     * share an id, the first one wins. Every tab is refreshed after the swap, then ranks 1 and 2
     * are initialised.
     */
    public static void reloadRoomLists() {
        List<BaseRoomListLoader2> newTabs = new ArrayList<>();
        newTabs.add(OnlineRoomListLoader.getInstance());
        newTabs.add(RookieRoomsLoader.getInstance());
        newTabs.add(AccompanyRoomListLoader.getInstance());
        newTabs.add(ScrawlRoomListLoader.getInstance());
        newTabs.add(FemaleRoomsLoader.getInstance());
        newTabs.add(MaleRoomsLoader.getInstance());
        newTabs.add(RookieRoomListLoader.getInstance());
        newTabs.add(LatestRoomsLoader.getInstance());
        newTabs.add(AdjacentRoomsLoader.getInstance());
        newTabs.add(AdjacentRoomListLoader.getInstance());
        newTabs.add(VideoRoomListLoader.getInstance());
        newTabs.add(DayRankingRoomListLoader.getInstance());
        newTabs.add(WeekRankingRoomListLoader.getInstance());
        newTabs.add(MonthRankingRoomsLoader.getInstance());
        newTabs.add(AllRankingRoomListLoader.getInstance());

        roomListTabs.clear();
        roomListTabs.addAll(newTabs);

        // Refresh all tabs.
        for (BaseRoomListLoader2 loader : roomListTabs) {
            loader.refreshRoomList();
        }

        RoomRankManager.initRanks(1);
        RoomRankManager.initRanks(2);
    }

    /**
     * Linear search that never returns null: an unregistered id gets the online loader.
     */
    public static BaseRoomListLoader2 findTab(int loaderId) {
        for (BaseRoomListLoader2 loader : roomListTabs) {
            if (loader.getLoaderId() == loaderId) {
                return loader;
            }
        }

        return OnlineRoomListLoader.getInstance();
    }

    public static RoomList getRoomDataSet(int loaderId) {
        return findTab(loaderId).getRoomList();
    }

    /**
     * Returns a new list with null entries dropped, so callers such as getRoomListWithAd can
     * insert into it without touching the loader's own list.
     */
    public static List<RoomInfo2> getRoomList(int loaderId) {
        return filterNonNull(getRoomDataSet(loaderId).getRooms());
    }

    /**
     * With 8 or more rooms, a random-room placeholder is inserted at index 7 so it becomes the
     * eighth item. For example, 10 rooms become 11, and the former eighth room moves to index 8.
     * Shorter lists are returned unchanged.
     */
    public static List<RoomInfo2> getRoomListWithAd(int loaderId) {
        List<RoomInfo2> roomList =  getRoomList(loaderId);
        if (roomList.size() >= 8) {
            RoomInfo2 roomInfo2 = new RoomInfo2();
            roomInfo2.setRoomId(2147000001L);
            roomInfo2.setRandomRoom(true);
            roomList.add(7,roomInfo2);
        }
        return roomList;
    }

    public static boolean hasMore(int loaderId) {
        return findTab(loaderId).hasMore();
    }

    public static boolean isTabRefreshing(int loaderId) {
        return findTab(loaderId).isLoading();
    }

    /**
     * Returns whatever boolean the matching loader's applyFlags reports.
     */
    public static boolean setTabFlags(int loaderId, boolean hasMore, boolean isRefreshing) {
        return findTab(loaderId).applyFlags(hasMore, isRefreshing);
    }

    /**
     * Reads the online singleton directly, whether or not it is registered.
     */
    public static RoomList getDefaultRoomDataSet() {
        OnlineRoomListLoader onlineTab = OnlineRoomListLoader.getInstance();
        return onlineTab.getSecondaryRooms();
    }

    /**
     * Passes the given rooms to the online tab.
     *
     * @param rooms Rooms to store.
     */
    public static void setRoomList(List<RoomInfo2> rooms, int tabId) {
        OnlineRoomListLoader onlineTab = OnlineRoomListLoader.getInstance();
        onlineTab.setSubscribed(rooms, tabId);
    }

    /**
     * Passes the favorite rooms to the online tab.
     *
     * @param favoriteRooms Favorite rooms.
     */
    public static void setRoomListAndRefresh(boolean refresh, List<RoomInfo2> favoriteRooms) {
        OnlineRoomListLoader onlineTab = OnlineRoomListLoader.getInstance();
        onlineTab.setFavorite(refresh, favoriteRooms);
    }

    /**
     * Passes room category items to the online tab.
     *
     * @param categoryItems Room category item list.
     */
    public static void updateRoomProperties(List<RoomCategoryItem> categoryItems) {
        OnlineRoomListLoader onlineTab = OnlineRoomListLoader.getInstance();
        onlineTab.setOnline(categoryItems);
    }

    /**
     * Only loaders whose room source is 1 have the room removed; other tabs keep it.
     */
    public static void removeRoom(long roomId) {
        for (BaseRoomListLoader2 loader : roomListTabs) {
            if (loader.getRoomSource() == 1) {
                RoomList roomList = loader.getRoomList();
                roomList.removeRoom(roomId);
            }
        }

    }

    /**
     * Returns the first match in registry order. With an empty registry the loop never runs and
     * the initial null is returned.
     */
    public static RoomInfo2 findRoom(long roomId) {
        RoomInfo2 roomInfo2 = null;
        for (BaseRoomListLoader2 loader : roomListTabs) {
            RoomList roomList = loader.getRoomList();
            roomInfo2 = roomList.getRoomById(roomId);
            if (roomInfo2 != null) {
                return roomInfo2;
            }
            //在所有的loader里都找不到，返回最后一个loader的结果，必定是null
        }

        return roomInfo2;
    }

    public static String buildPropertyKey(long roomId) {
        return String.format(roomPropertyKeyFormat, String.valueOf(roomId));
    }

    /**
     * Calls that build the same key join one transaction. The query is only sent when the
     * transaction is not reported as repeated. On timeout after 3000 the callback gets (false,
     * null). A completion with a null result never invokes the callback.
     */
    public static void requestRoomInfo(long roomId, CallbackCache.Callback<RoomInfo2> callback) {
        String key = buildPropertyKey(roomId);
        ClientTransaction transaction = TransactionManager.newTransaction(key, null, 3000L, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionTimeout(Object transactionTag) {
                callback.onCallback(false, null);
            }

            @Override
            public void onTransactionCompleted(Object transactionTag, Object result) {
                if (result != null) {
                    callback.onCallback(true, (RoomInfo2) result);
                }
            }
        });

        if (!transaction.isRepeated()) {
            ChatRoomRequest.queryRoomPropertyInfo(roomId);
        }
    }

    public static void loadRoomProperty(long roomId, boolean forceRefresh, CallbackCache.Callback<RoomOnlineInfo> callback) {
        // propertyCache is only filled by onRoomPropertyLoaded.
        RoomOnlineInfo cache = propertyCache.get(roomId);

        // Use the cached info while it is younger than two minutes
        if (!forceRefresh && cache != null && System.currentTimeMillis() - cache.getLastUpdateDT() < 120000L) {
            if (callback != null) {
                callback.onCallback(true, cache);
            }
            return;
        }

        // Check if already requesting
        boolean first = !propertyCallbacks.contains(roomId);
        // The callback is queued before the first caller sends the request. Later callers are only
        // queued, so one response serves them all.
        propertyCallbacks.add(roomId, callback);
        if (first) {
            ChatRoomRequest.getRoomOnlineInfo(roomId);
        }
    }

    /**
     * The timestamp is set on arrival, so the two-minute age in loadRoomProperty counts from the
     * response. Removing the callbacks clears the pending state, so the next stale load sends a
     * new request.
     */
    public static void onRoomPropertyLoaded(RoomOnlineInfo online) {
        online.setLastUpdateDT(System.currentTimeMillis());
        propertyCache.put(online.getRoomId(), online);

        List<CallbackCache.Callback<RoomOnlineInfo>> callbackList = propertyCallbacks.remove(online.getRoomId());
        if (callbackList != null) {
            for (CallbackCache.Callback<RoomOnlineInfo> callback : callbackList) {
                callback.onCallback(true, online);
            }
        }
    }

    /**
     * Clears the caches of loaders whose room source is 1. refreshSecondaryTabs does the same for
     * source 2.
     */
    public static void refreshPrimaryTabs() {
        for (BaseRoomListLoader2 loader : roomListTabs) {
            if (loader.getRoomSource() == 1) {
                loader.clearRoomCache();
            }
        }
    }

    public static void refreshSecondaryTabs() {
        for (BaseRoomListLoader2 loader : roomListTabs) {
            if (loader.getRoomSource() == 2) {
                loader.clearRoomCache();
            }
        }
    }

    /**
     * Each loader is reset before the registry is emptied. Afterwards findTab returns only the
     * online fallback until reloadRoomLists runs again.
     */
    public static void clearTabs() {
        for (BaseRoomListLoader2 loader : roomListTabs) {
            loader.reset();
        }

        roomListTabs.clear();
    }

    /**
     * If the dialog's 15000 limit runs out, the error toast is shown.
     */
    public static void loadRoomsWithDialog(final BaseActivity baseActivity) {
        baseActivity.showWaitingDialog(R.string.task_speak_in_room_load_data, 15000, () -> showLoadError(baseActivity));
        RoomWebApi.getShakeRecommendRoom(result -> handleLoadResult(baseActivity, result));
    }

    private static void showLoadError(final BaseActivity baseActivity) {
        baseActivity.showToast(R.string.task_speak_in_room_load_data_error);
    }

    /**
     * On success with null data, nothing happens except dismissing the dialog, which is done on
     * every path. Only the join is posted to the UI thread; the toast and dismiss run on the
     * callback's thread.
     */
    private static void handleLoadResult(final BaseActivity baseActivity, ApiResult2 result) {
        if (result.isSuccess()) {
            final RoomInfo2 roomInfo2 = (RoomInfo2) result.getData();
            if (roomInfo2 != null) {
                Dispatcher.runOnUiThread(() -> enterRoom(baseActivity, roomInfo2));
            }
        } else {
            baseActivity.showToast(R.string.task_speak_in_room_load_data_error);
        }

        baseActivity.dismissWaitingDialog();
    }

    private static void enterRoom(BaseActivity baseActivity, RoomInfo2 roomInfo2) {
        RoomJoinManager.requestJoinRoom(baseActivity, new JoinRoom(roomInfo2, 13));
    }

    /**
     * A null or empty source gives a new empty list, never null.
     */
    public static List<RoomInfo2> filterNonNull(List<RoomInfo2> sourceList) {
        List<RoomInfo2> resultList = new ArrayList<>();
        if (sourceList != null && !sourceList.isEmpty()) {
            for (RoomInfo2 roomInfo2 : sourceList) {
                if (roomInfo2 != null) {
                    resultList.add(roomInfo2);
                }
            }
        }
        return resultList;
    }

    /**
     * Always returns 1.
     */
    public static int getDefaultTabType() {
        return 1;
    }

    public static void setEnabled(boolean enabled) {
        RoomListManager.enabled = enabled;
    }
}
