/*
 * Keeps an in-memory cache of RoomInfo keyed by owner id, seeded from RoomInfoTable and kept
 * current by server replies. Lookups never return null: a missing owner gets a placeholder marked
 * dirty, and code here treats dirty entries as having no real data yet. fetchRoomInfo hands a
 * clean entry to its callback at once, and asks the server when forced or when the entry is over
 * three days old, through a transaction keyed "<ownerId>_getChatRoomInfo". ChatRoomEventHandler
 * closes that transaction when the reply arrives, which delivers the fresh RoomInfo to the
 * callback. Every access to the SparseArray is made under a lock on it, but fields of returned
 * entries are changed outside that lock.
 */
package chatroom.core.manager;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import chatroom.core.model.RoomInfo;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;
import chatroom.roomlist.manage.RoomListManager;

import chatroom.core.avatar.RoomAvatarLoader;

import common.util.UserCardManager;

import database.FunctionDb;
import database.group.RoomInfoTable;

import java.util.List;

/**
 * 房间信息管理器
 */
public class RoomInfoManager {

    public static final String TAG = "o";

    /**
     * Keys are owner ids, not room ids.
     */
    private static final SparseArray<RoomInfo> roomInfoCache = new SparseArray<>(0);

    private RoomInfoManager() {
    }

    /**
     * 初始化本地房间信息列表
     */
    public static void loadRoomInfoCache() {
        AppLogger.d("========= RoomInfoManager, init: =========");
        List<RoomInfo> list = DatabaseManager.getDataTable(FunctionDb.class, RoomInfoTable.class).getRoomInfos();
        // Entries already in the cache win over database rows, so a later call does not overwrite
        // live updates. If the table has several rows for one owner, the first one is kept.
        synchronized (roomInfoCache) {
            for (RoomInfo info : list) {
                if (roomInfoCache.get(info.getOwnerId()) == null) {
                    roomInfoCache.put(info.getOwnerId(), info);
                }
            }
        }
    }

    /**
     * 清空本地房间信息列表
     */
    public static void clearRoomInfoCache() {
        synchronized (roomInfoCache) {
            roomInfoCache.clear();
        }
    }

    /**
     * 更新房间信息，在主动拉取到新的房间信息时调用
     */
    public static void updateRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }

        synchronized (roomInfoCache) {
            RoomInfo cacheInfo = roomInfoCache.get(roomInfo.getOwnerId());
            // For a new owner the reply instance itself becomes the cache entry, and the avatar is
            // evicted so no older cached picture for that room is shown.
            if (cacheInfo == null) {
                RoomInfo newRoomInfo = new RoomInfo(roomInfo);
                newRoomInfo.setDirty(false);

                roomInfoCache.put(roomInfo.getOwnerId(), roomInfo);
                RoomAvatarLoader.evictAvatar(roomInfo.getRoomId());
            } else {
                cacheInfo.setDirty(false);
                // The avatar is evicted only when the token changed, so an unchanged room keeps
                // its cached image.
                if (cacheInfo.getRoomAvatarToken() != roomInfo.getRoomAvatarToken()) {
                    RoomAvatarLoader.evictAvatar(roomInfo.getRoomId());
                }
                cacheInfo.ownerId(roomInfo.getOwnerId());
                cacheInfo.roomId(roomInfo.getRoomId());
                cacheInfo.roomName(roomInfo.getRoomName());
                cacheInfo.roomIntro(roomInfo.getRoomIntro());
                cacheInfo.topicType(roomInfo.getTopicType());
                cacheInfo.chargeSetting(roomInfo.getChargeSetting());
                cacheInfo.roomAvatarToken(roomInfo.getRoomAvatarToken());
                cacheInfo.expireDays(roomInfo.getExpireDays());
                cacheInfo.subscribeCount(roomInfo.getSubscribeCount());
                cacheInfo.likeCount(roomInfo.getLikeCount());
                cacheInfo.likeRank(roomInfo.getLikeRank());
                cacheInfo.favoriteRank(roomInfo.getFavoriteRank());
                cacheInfo.setLastOpenTime(roomInfo.getLastOpenTime());
                cacheInfo.setMaxOnline(roomInfo.getMaxOnline());
                cacheInfo.setMaxOnlineDate(roomInfo.getMaxOnlineDate());
                cacheInfo.setLastRefreshDT(roomInfo.getLastRefreshDT());
                cacheInfo.setMaxHeatValue(roomInfo.getMaxHeatValue());
                cacheInfo.setMaxHeatValueDate(roomInfo.getMaxHeatValueDate());
                cacheInfo.roomId(roomInfo.getRoomId());

                // After the field copy, the reply instance replaces cacheInfo in the map. A caller
                // still holding the previous entry keeps that object, which has received the
                // copied fields above.
                roomInfoCache.put(roomInfo.getOwnerId(), roomInfo);
            }
        }
    }

    public static void requestRoomList() {
        ChatRoomRequest.saveChatRoomSetting(1, "", 0);
    }

    /**
     * 更新房间信息刷新时间
     */
    public static void refreshRoomInfoTime(int uuid) {
        // getCachedRoomInfo creates a dirty placeholder if needed, so roomInfo is never null here.
        // Both branches move the in-memory time, but only a clean entry also writes
        // last_refresh_dt to the table.
        RoomInfo roomInfo = getCachedRoomInfo(uuid);
        if (!roomInfo.isDirty()) {
            roomInfo.setLastRefreshDT(System.currentTimeMillis());

            ContentValues cv = new ContentValues();
            cv.put("last_refresh_dt", roomInfo.getLastRefreshDT());
            DatabaseManager.getDataTable(FunctionDb.class, RoomInfoTable.class).updateRoomInfoByOwner(uuid, cv);
        } else {
            roomInfo.setLastRefreshDT(System.currentTimeMillis());
        }
    }

    /**
     * 保存修改后的房间信息
     */
    public static void saveRoomInfo(int uid, RoomInfo roomInfo) {
        // The entry comes from getCachedRoomInfo, so an owner not yet cached gets a dirty
        // placeholder that receives these fields.
        RoomInfo cacheInfo = getCachedRoomInfo(uid);

        if (cacheInfo.getRoomAvatarToken() != roomInfo.getRoomAvatarToken()) {
            RoomAvatarLoader.evictAvatar(uid);
        }

        cacheInfo.roomAvatarToken(roomInfo.getRoomAvatarToken());
        cacheInfo.roomIntro(roomInfo.getRoomIntro());
        cacheInfo.roomName(roomInfo.getRoomName());
        cacheInfo.topicType(roomInfo.getTopicType());
        cacheInfo.chargeSetting(roomInfo.getChargeSetting());
        // The background id is updated only in memory; the ContentValues below do not include it.
        cacheInfo.roomBgId(roomInfo.getRoomBgId());

        ContentValues cv = new ContentValues();
        cv.put("avatar_token", roomInfo.getRoomAvatarToken());
        cv.put("room_name", roomInfo.getRoomName());
        cv.put("room_intro", roomInfo.getRoomIntro());
        cv.put("topic_type", roomInfo.getTopicType());
        cv.put("charge_setting", roomInfo.getChargeSetting());

        DatabaseManager.getDataTable(FunctionDb.class, RoomInfoTable.class).updateRoomInfoByOwner(uid, cv);
    }

    /**
     * 获取用户房间信息
     */
    public static RoomInfo getMasterRoomInfo() {
        return getCachedRoomInfo(MasterManager.getMasterId());
    }

    /**
     * 获取房间信息
     *
     * @param uid 房主id
     */
    public static RoomInfo getRoomInfo(int uid, Callback<RoomInfo> callback) {
        return fetchRoomInfo(uid, callback, false);
    }

    /**
     * 获取房间信息
     *
     * @param uid 房主id
     */
    public static RoomInfo fetchRoomInfo(int uid, Callback<RoomInfo> callback, boolean isForce) {
        RoomInfo roomInfo = getCachedRoomInfo(uid);
        // A clean entry is reported at once with code -2. If a server request also starts, the
        // same callback may be called a second time with code 0, so callers must cope with two
        // calls. Dirty entries skip the immediate call.
        if (!roomInfo.isDirty()) {
            notifyRoomInfoCallback(roomInfo, -2, callback);
        }
        // 3 * 24 * 3600000 is 259,200,000 ms, which is three days and fits in an int. isForce
        // requests even when the entry is fresh.
        if (isForce || System.currentTimeMillis() - roomInfo.getLastRefreshDT() > 3 * 24 * 3600000) {
            requestRoomInfoFromServer(uid, callback);
        }
        return roomInfo;
    }

    /**
     * 获取房间信息
     *
     * @param uid 房主id
     */
    public static RoomInfo getCachedRoomInfo(int uid) {
        synchronized (roomInfoCache) {
            RoomInfo roomInfo = roomInfoCache.get(uid);
            if (roomInfo == null) {
                roomInfo = new RoomInfo();
                roomInfo.ownerId(uid);
                roomInfo.setDirty(true);

                // The placeholder is stored, so repeated lookups for the same owner return the
                // same object until a reply replaces it.
                roomInfoCache.put(uid, roomInfo);
            }
            return roomInfo;
        }
    }

    /**
     * 拉去服务器房间信息
     */
    private static void requestRoomInfoFromServer(final int uid, final Callback<RoomInfo> callback) {
        // The key format must match the one ChatRoomEventHandler passes to endTransaction, and the
        // transaction times out after 3000 ms.
        ClientTransaction clientTransaction = TransactionManager.newTransaction(String.format("%s_getChatRoomInfo",
                uid), null, 3000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object o, boolean b) {
                AppLogger.d(RoomInfoManager.TAG, String.format("Created.%s.%s", o, b));
            }

            @Override
            public void onTransactionCompleted(Object transKey, Object result) {
                // A null result is ignored, so the callback is not called.
                if (result != null) {
                    RoomInfo roomInfo = (RoomInfo) result;
                    AppLogger.d(transKey + "   onTransactionCompleted");
                    notifyRoomInfoCallback(roomInfo, 0, callback);
                }
            }

            @Override
            public void onTransactionTimeout(Object transKey) {
                AppLogger.d(RoomInfoManager.TAG, String.format("Timeout.%s", transKey));
                if (callback != null) {
                    callback.onTimeout(uid);
                }
            }
        });
        // If a transaction with this key is already pending, no second server request is sent.
        if(!clientTransaction.isRepeated()) {
            ChatRoomRequest.getChatRoomInfo(uid);
        }
    }

    /**
     * 回调房间信息
     */
    public static void notifyRoomInfoCallback(RoomInfo roomInfo,int errorCode, Callback<RoomInfo> callback) {
        if (callback != null) {
            callback.onCallback(roomInfo.getOwnerId(), errorCode, roomInfo);
        }
    }

    public static void fillMasterRoomName() {
        RoomInfo roomInfo = getMasterRoomInfo();
        // The name is filled only for a clean master entry whose room name is empty. The user's
        // card name becomes the room name locally and is also sent to the server.
        if (!roomInfo.isDirty() && TextUtils.isEmpty(roomInfo.getRoomName())) {
            String roomName = loadLocalRoomName();
            if (!TextUtils.isEmpty(roomName)) {
                roomInfo.roomName(roomName);
                ChatRoomRequest.saveChatRoomSetting(0, roomName, 0);
            }
        }
    }

    /**
     * Returns null rather than an empty string when the user card has no name.
     */
    public static String loadLocalRoomName() {
        String name = UserCardManager.getUserName(MasterManager.getMasterId());
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return null;
    }

    public static void refreshRoomOnlineCount(final int uuid) {
        RoomInfo roomInfo = fetchRoomInfo(uuid, null, false);
        // Within 15 seconds of the last online-count refresh, listeners are notified at once and
        // nothing is reloaded.
        if (System.currentTimeMillis() - roomInfo.getOnlineCountRefreshTime() < 15 * 1000) {
            MessageProxy.sendMessage(40120037, 0, uuid);
            return;
        }

        // The online member count comes with the room's online property, loaded fresh here.
        RoomListManager.loadRoomProperty(uuid, true, (loadOk, onlineInfo) -> {
                if (loadOk) {
                    RoomInfo latestInfo = fetchRoomInfo(uuid, null, false);
                    // The new count is applied only to a clean entry. Listeners are notified after
                    // any successful load, but a failed load sends nothing.
                    if (!latestInfo.isDirty()) {
                        latestInfo.setOnlineCount(onlineInfo.getMemberCount());
                    }

                    MessageProxy.sendMessage(40120037, 0, uuid);
                }
        });
    }
}
