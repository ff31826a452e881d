/*
 * Receives server replies to chat-room requests through the RoomCallback methods and turns each
 * one into local state changes plus a MessageProxy broadcast. Room-info replies update
 * RoomInfoManager's cache and the RoomInfoTable. They then close the transaction keyed
 * "<ownerId>_getChatRoomInfo" that RoomInfoManager opened before asking the server, which hands
 * the RoomInfo to the waiting callback. Room-list and property replies go to RoomListManager and
 * OnlineRoomListLoader. Most handlers change state only when result is 0, but several still
 * broadcast a failing result code so listeners hear of failures too.
 */
package chatroom.core.manager;

import chatroom.core.model.BeckonInfo;
import chatroom.core.model.RoomCategoryItem;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomSettingsInfo;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.DebugConfig;

import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomlist.loader.OnlineRoomListLoader;

import common.model2.Label;

import database.FunctionDb;
import database.group.RoomInfoTable;
import database.group.RoomTable;

import java.util.List;

public class ChatRoomEventHandler implements RoomCallback {

    @Override
    public void onSaveChatRoomSetting(int result, int ownerId, RoomInfo roomInfo) {
        // The log line calls roomInfo.toString() before any check, so this handler requires a
        // non-null roomInfo even when the result is a failure.
        ChatRoomManager.logRoom("----------onSaveChatRoomSetting(), result:" + result +
                ", uid:" + ownerId + ", info:" + roomInfo.toString());

        if (result == 0) {
            // Only a successful save reaches the cache and the local table, while the broadcast
            // below carries the result code either way.
            RoomInfoManager.saveRoomInfo(ownerId, roomInfo);
        }
        MessageProxy.sendMessage(40120035, result);
    }

    @Override
    public void onGetChatRoomInfo(int result, RoomInfo roomInfo) {
        ChatRoomManager.logRoom("----------onGetChatRoomInfo(), result:" + result + ", info:" + roomInfo.toString());
        if (result == 0) {
            // Stamping the refresh time restarts the three-day window after which fetchRoomInfo
            // asks the server again.
            roomInfo.setLastRefreshDT(System.currentTimeMillis());
            // The online count is read from the entry already cached for this owner and copied
            // onto the reply, so the count gathered by refreshRoomOnlineCount survives
            // updateRoomInfo below. An owner missing from the cache gets a dirty placeholder here,
            // and a request to the server may start if that entry is stale.
            int onlineCount = RoomInfoManager.fetchRoomInfo(roomInfo.getOwnerId(), null, false).getOnlineCount();
            roomInfo.setOnlineCount(onlineCount);
            RoomInfoManager.updateRoomInfo(roomInfo);
            // This runs after the cache update so that a fresh reply for the master's own room can
            // trigger filling an empty room name.
            RoomInfoManager.fillMasterRoomName();

            // 999 is the custom background id
            if (roomInfo.getOwnerId() == ChatRoomManager.getRoomInfo().getOwnerId() && ChatRoomManager.getRoomBgId() != 999) {
                ChatRoomManager.setRoomBgId(roomInfo.getRoomBgId());
            }

            // The table receives a new RoomInfo built from the reply, not the instance that
            // updateRoomInfo just put into the cache.
            RoomInfo dbCopy = new RoomInfo(roomInfo);
            DatabaseManager.getDataTable(FunctionDb.class, RoomInfoTable.class).saveRoomInfo(dbCopy);
        } else {
            // On failure only the refresh time moves, which holds off the next automatic fetch for
            // three days.
            RoomInfoManager.refreshRoomInfoTime(roomInfo.getRoomId());
        }

        // This runs on both outcomes. The key must match the format used in
        // RoomInfoManager.requestRoomInfoFromServer, or the waiting transaction only ends by its
        // 3000 ms timeout.
        TransactionManager.endTransaction(String.format("%s_getChatRoomInfo", roomInfo.getOwnerId()), roomInfo);
        MessageProxy.sendMessage(40120037, result, roomInfo.getOwnerId());
    }

    @Override
    public void onInviteFriendJoinRoom(int result) {
        ChatRoomManager.logRoom("----------onInviteFriendJoinRoom(), result:" + result);
        MessageProxy.sendMessage(40120036, result);
    }

    @Override
    public void onGetMyRoomList(int result, int keyMode, int requestFlags, List<RoomInfo2> rooms, int roomCategory) {
        // rooms.size() in the log requires a non-null list for every keyMode.
        ChatRoomManager.logRoom("----------onGetMyRoomList(), result:" + result + ", type:" + keyMode + ", size:" + rooms.size());
        // keyMode 2 stores the list and broadcasts only on success. keyMode 1 refreshes with the
        // list whatever the result, and any other keyMode is ignored.
        if (keyMode == 2) {
            if (result == 0) {
                RoomListManager.setRoomList(rooms, requestFlags);
                MessageProxy.sendEmptyMessage(40120050);
            }
        } else if (keyMode == 1) {
            RoomListManager.setRoomListAndRefresh(true, rooms);
        }
    }

    @Override
    public void onGetRoomOnlineInfo(int result, RoomOnlineInfo onlineInfo) {
        if (DebugConfig.isEnabled()) {
            ChatRoomManager.logRoom("----------onGetRoomOnlineInfo(), result:" + result + ", info:" + onlineInfo.toString());
        }
        // Codes 0 and 1100000 both pass the online info on; any other code drops it without a
        // broadcast.
        if (result == 0 || result == 1100000) {
            RoomListManager.onRoomPropertyLoaded(onlineInfo);
        }
    }

    @Override
    public void onSelfChatroomPraise(int result) {
        if (result == 0) {
            // The like timer starts only after a successful praise, while listeners get the result
            // code in every case.
            RoomUIManager.startLikeTimer();
        }
        MessageProxy.sendMessage(40120056, result);
    }

    @Override
    public void onQueryRoomPropertyInfo(int result, RoomSettingsInfo settingsInfo) {
        ChatRoomManager.logRoom("----------onQueryRoomPropertyInfo(), result:" + result);

        if (result == 0) {
            // The room id is narrowed to int and then widened to long, so any value outside the
            // int range is truncated before the key is built. The key must equal the one used when
            // the property transaction was opened, or endTransaction finds nothing to close.
            String txnKey = RoomListManager.buildPropertyKey((long) (int) settingsInfo.getRoomId());
            TransactionManager.endTransaction(txnKey, settingsInfo);

            // The same settings object updates the room table and both the subscribed and favorite
            // lists, so each view holds the same values.
            DatabaseManager.getDataTable(FunctionDb.class, RoomTable.class).updateRoom(settingsInfo);
            OnlineRoomListLoader.getInstance().updateSubscribed(settingsInfo);
            OnlineRoomListLoader.getInstance().updateFavorite(settingsInfo);
        }
        MessageProxy.sendMessage(40120076, result, settingsInfo);
    }

    @Override
    public void onSelfChatroomReport(int result, int eventType, int extra, int userId) {
        MessageProxy.sendMessage(40120087, result, userId);
    }

    @Override
    public void onQueryBeckonCnt(int result, BeckonInfo beckonInfo) {
        // Beckon counts are broadcast only for the logged-in user's own entry; replies about other
        // users are dropped.
        if (result == 0 && beckonInfo.getUserId() == MasterManager.getMasterId()) {
            MessageProxy.sendMessage(40120291, beckonInfo);
        }
    }

    @Override
    public void onBeckonUser(int result, int status) {
        if (result == 0) {
            MessageProxy.sendMessage(40120292, status);
        }
    }

    @Override
    public void onQueryChatroomTagPower(int result, List<Label> tags) {
        if (result == 0) {
            MessageProxy.sendMessage(40120294, tags);
        }
    }
    @Override
    public void onGetSpecialFocusFriendRoomList(int result, List<RoomCategoryItem> categories) {
        if (result == 0) {
            // No broadcast is sent here, and a failed reply leaves the room properties unchanged.
            RoomListManager.updateRoomProperties(categories);
        }
    }
}
