/*
 * Holds the shared state for room rank pages: the current room id, the selected rank type, and two
 * lists of page loaders, one for level-one ranks and one for level-two ranks, with each list
 * indexed by rank type minus one. initRanks fills a list, and getPrimaryRank and getSecondaryRank
 * read from it. Every loader reports through one callback, which forwards the result to whichever
 * listener is registered under the reported rank type. All state is static, so every caller shares
 * it.
 */
package chatroom.roomrank.manager;

import android.util.SparseArray;

import chatroom.roomrank.loader.RoomRankPageLoader;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：房间榜单实体管理器
 */
public class RoomRankManager {
    private static String roomId;
    private static int rankType;
    /**
     * Listeners keyed by rank type; dispatchLoadComplete looks them up with the type the loader
     * reports.
     */
    private static final SparseArray<RoomRankPageLoader.RankPageLoadListener> listeners = new SparseArray<>();
    // 房间内的一级榜单列表
    private static final List<RoomRankPageLoader> mPrimaryRanks = new ArrayList<>();
    // 房间内的二级榜单列表
    private static final List<RoomRankPageLoader> mSecondaryRanks = new ArrayList<>();

    /**
     * Every loader built here gets this same callback, so all load results go through
     * dispatchLoadComplete.
     */
    private static RoomRankPageLoader.RankPageLoadListener mLoadCallback = RoomRankManager::dispatchLoadComplete;

    public static void log(String msg) {
        AppLogger.d("RoomRankManager", msg, false);
    }

    /**
     * Appends eleven entries for types 1 to 11. Level 1 fills the primary list and any other level
     * fills the secondary list. Only types 1, 2, 3, 4 and 8 get a real loader; the rest get null,
     * so type 5 maps to index 4 and returns null.
     */
    public static void initRanks(int level) {
        synchronized (RoomRankManager.class) {
            rankType = 0;
            for (int rankEnum = 1; rankEnum <= 11; rankEnum++) {
                switch (rankEnum) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                        break;
                    default:
                        // 未启用的榜单类型占位，保证按类型下标取值
                        if (level == 1) {
                            mPrimaryRanks.add(null);
                        } else {
                            mSecondaryRanks.add(null);
                        }
                        continue;
                }
                if (level == 1) {
                    mPrimaryRanks.add(new RoomRankPageLoader(level, rankEnum, mLoadCallback));
                } else {
                    mSecondaryRanks.add(new RoomRankPageLoader(level, rankEnum, mLoadCallback));
                }

            }
        }
    }

    /**
     * 注册榜单分页加载监听器
     *
     * @param listener 分页加载监听器
     * @param position 榜单类型
     */
    public static void registerListener(RoomRankPageLoader.RankPageLoadListener listener, int position) {
        listeners.append(position, listener);
    }

    /**
     * 移除榜单加载监听器
     *
     * @param position 榜单类型
     */
    public static void unregisterListener(int position) {
        listeners.remove(position);
    }

    public static String getRoomId() {
        return roomId;
    }

    /**
     * @param id 房间ID
     * @return 房间ID是否发生变化
     */
    public static boolean updateRoomId(String id) {
        // A null id returns false but still clears roomId.
        boolean hasChanged = id != null && !id.equals(roomId);
        roomId = id;
        return hasChanged;
    }

    public static int getRankType() {
        return rankType;
    }

    /**
     * @param type 榜单类型
     * @return 类型是否发生变化
     */
    public static boolean updateRankType(int type) {
        boolean change = !(rankType == type);
        rankType = type;
        return change;
    }

    /**
     * Returns element type - 1, which is null for placeholder types. Before initRanks has run, it
     * returns a new level-1, type-1 loader that is not stored.
     */
    public static RoomRankPageLoader getPrimaryRank(int type) {
        if (mPrimaryRanks != null && mPrimaryRanks.size() > 0) {
            return mPrimaryRanks.get(type - 1);
        }
        return new RoomRankPageLoader(1, 1, mLoadCallback);
    }

    public static RoomRankPageLoader getSecondaryRank(int type) {
        if (mSecondaryRanks != null && mSecondaryRanks.size() > 0) {
            return mSecondaryRanks.get(type - 1);
        }
        return new RoomRankPageLoader(2, 1, mLoadCallback);
    }

    private static void dispatchLoadComplete(boolean success, boolean isLastPage, int rankType, List itemList) {
        log("type = " + rankType);
        if (listeners.get(rankType) != null) {
            listeners.get(rankType).onLoadComplete(success, isLastPage, rankType, itemList);
        }
    }
}
