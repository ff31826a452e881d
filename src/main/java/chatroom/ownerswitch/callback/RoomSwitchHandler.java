/*
 * Drives the switch of a room's members to another room. It sends invitations under a cooldown the
 * server can set, reacts to the results and tears down room state once a switch is accepted. Both
 * acceptance callbacks set roomSwitching, take snapshots of the mic, camera and danmaku settings,
 * reset caches and live mode, then post message ids through MessageProxy. Later,
 * showSwitchRoomToast clears the flag, announces the new owner, applies settings and starts
 * recording for any pending pendingMasterId.
 */
package chatroom.ownerswitch.callback;

import api.cpp.request.ChatRoomRequest;
import chatroom.cache.StatusCache;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.ScrawlStartModel;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.UserCardManager;
import common.ui.BaseActivity;

/**
 * Handler for room-switching operations.
 *
 * <p>Implements {@link RoomEventCallback} and keeps the room settings saved
 * while a switch is in progress.
 */
public class RoomSwitchHandler implements RoomEventCallback {

    /**
     * Set only when an invite is actually sent. It starts at 0, so the first cooldown check
     * passes.
     */
    private long              lastInviteTime;
    /**
     * Cooldown in seconds. It is 20 until a successful invite reply supplies the server's value,
     * and it is set to 0 when a member result arrives, which lifts the cooldown.
     */
    private int               inviteIntervalSeconds = 20;
    /**
     * Holds a value from getSeatIndexOfUid, and 0 means nothing is pending. restoreMasterRoom
     * consumes it and clears it.
     */
    private int               pendingMasterId;
    private boolean           roomSwitching;
    /**
     * Snapshots taken at the moment a switch is accepted, read back through the getters below.
     */
    private boolean           micEnabled      = false;
    private boolean           cameraEnabled   = false;
    private boolean           danmakuEnabled;

    // ---- RoomEventCallback implementation ----

    @Override
    public void onSelfInviteChangeRoom(int result, int inviteInterval, int reserved1, int reserved2) {
        // Result 0 keeps the server's interval and leaves movie playback. Codes 24 and 27 get the
        // rejection toast, and any other code gets the generic failure toast.
        if (result == 0) {
            inviteIntervalSeconds = inviteInterval;
            MoviePlaylistManager.getInstance().exitPlayback(true);
        } else if (result == 24 || result == 27) {
            AppUtils.showToast(R.string.chat_room_owner_switch_rejected);
        } else {
            AppUtils.showToast(R.string.common_operate_fail);
        }
    }

    @Override
    public void onMemberInviteChangeRoom(int roomAction) {
        MessageProxy.sendMessage(40120284, roomAction);
    }

    @Override
    public void onSelfDealChangeRoom(int result, int status) {
        // Only result 0 with status 1 starts a switch; every other combination is ignored.
        if (result == 0 && status == 1) {
            roomSwitching = true;
            // Leaving live mode clears the flag and the scrawl model, sets accompany mode 1 and
            // posts message 40120279, the same teardown the member path performs.
            if (RoomUIManager.isLiveFlag()) {
                RoomUIManager.setLiveFlag(false);
                RoomUIManager.setRoomInfo((ScrawlStartModel) null);
                RoomUIManager.setAccompanyMode(1);
                MessageProxy.sendMessage(40120279, 1);
            }
            StatusCache.reset();
            RoomUIManager.clearPendingGift();
            ChatRoomHelper.stopRecordScreen(false);
            micEnabled = ChatRoomManager.isPrivateRoom();
            cameraEnabled = ChatRoomManager.isSoloMatch();
            danmakuEnabled = DanmakuPlugin.isDanmakuTempOpen();
            // Here message 40120285 carries 0 plus the current room id cast to int. The member
            // path sends the new room id as a single argument.
            MessageProxy.sendMessage(40120285, 0,
                    (int) ChatRoomManager.getRoomInfo().getRoomId());
            MessageProxy.sendMessage(40120033, 1);
            MessageProxy.sendEmptyMessage(40120343);
        }
    }

    @Override
    public void onMemberInviteChangeRoomResult(int result, int newRoomId) {
        // Runs for every result: the cooldown is lifted and the transaction that sendInvite opened
        // under the same key is ended.
        inviteIntervalSeconds = 0;
        TransactionManager.endTransaction("inviteChangeRoom", null);
        // Only result 1 proceeds. For any other result the owner sees the rejection toast and
        // members see nothing.
        if (result == 1) {
            roomSwitching = true;
            // A member records its own seat index for restoreMasterRoom, and an owner in live mode
            // stops graffiti instead.
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                pendingMasterId = ChatRoomManagers.getMusicRoomManager()
                        .getSeatIndexOfUid(MasterManager.getMasterId());
            } else if (RoomUIManager.isLiveFlag()) {
                ChatRoomRequest.stopGraffiti();
            }
            micEnabled = ChatRoomManager.isPrivateRoom();
            cameraEnabled = ChatRoomManager.isSoloMatch();
            danmakuEnabled = DanmakuPlugin.isDanmakuTempOpen();
            if (RoomUIManager.isLiveFlag()) {
                RoomUIManager.setLiveFlag(false);
                RoomUIManager.setRoomInfo((ScrawlStartModel) null);
                RoomUIManager.setAccompanyMode(1);
                MessageProxy.sendMessage(40120279, 1);
            }
            // Seat order, caches, speaking state, recording, video and playlists are all reset
            // before the messages at the end are posted.
            SeatOrderManager.clearOrder();
            SeatOrderManager.setPreMySelfInOrder(false);
            StatusCache.reset();
            RoomUIManager.clearAccompanyNext();
            ChatRoomManager.resetSpeakState();
            updateRecording();
            // The user's own shared video is stopped first, then all displays, then the manager is
            // reset. showSwitchRoomToast calls VideoManager.init afterwards.
            if (VideoManager.isSelfSharing()) {
                LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
            }
            if (VideoManager.hasActiveVideo()) {
                VideoManager.stopAllVideoDisplays();
            }
            VideoManager.reset();
            PlaylistManager.resetAll();
            MessageProxy.sendEmptyMessage(40120116);
            MessageProxy.sendMessage(40120285, newRoomId);
            MessageProxy.sendMessage(40120033, 1);
        } else if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            AppUtils.showToast(R.string.chat_room_owner_switch_rejected);
        }
    }

    // ---- Public methods ----

    /**
     * Checks invitation frequency, then posts the invite request message.
     */
    public void sendInviteCheck(int roomId) {
        long currentTime = System.currentTimeMillis();
        // For example, with interval 20 and the last invite 5.5 s ago, 5500 < 20000, so the toast
        // shows (20000 - 5500) / 1000 = 14 seconds, truncated.
        if (currentTime - lastInviteTime < inviteIntervalSeconds * 1000) {
            AppUtils.showToast(AppUtils.getContext().getString(
                    R.string.chat_room_owner_switch_invite_frequently,
                    (inviteIntervalSeconds * 1000 - (currentTime - lastInviteTime)) / 1000L));
        } else {
            MessageProxy.sendMessage(40120283, roomId);
        }
    }

    /**
     * Sends an invite to the target user inside a transaction.
     */
    public void sendInvite(int targetMasterId) {
        // Opens a transaction keyed inviteChangeRoom with limits of 20000 and 120000 ms, and the
        // listener ignores all three events. A repeated transaction returns before any state
        // changes or request.
        ClientTransaction transaction = TransactionManager.newTransaction(
                "inviteChangeRoom", null, 20000L, 120000L,
                new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object key, boolean newCreated) {
                    }

                    @Override
                    public void onTransactionCompleted(Object key, Object message) {
                    }

                    @Override
                    public void onTransactionTimeout(Object key) {
                    }
                });
        if (transaction.isRepeated()) {
            return;
        }
        lastInviteTime = System.currentTimeMillis();
        pendingMasterId = ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(targetMasterId);
        ChatRoomRequest.inviteChangeRoom(targetMasterId);
    }

    /**
     * Cancels a room invite.
     */
    public void cancelInvite(int targetMasterId) {
        // Pending state is cleared before the request, so a later showSwitchRoomToast returns
        // early.
        pendingMasterId = 0;
        roomSwitching = false;
        ChatRoomRequest.dealChangeRoom(targetMasterId);
    }

    /**
     * Answers a received room invite: 1 accepts it, 0 refuses it.
     */
    public void confirmRequest(int opType) {
        ChatRoomRequest.dealChangeRoom(opType);
    }

    // ---- Public query methods ----

    public boolean isRoomSwitching() {
        return roomSwitching;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public boolean isDanmakuEnabled() {
        return danmakuEnabled;
    }

    /**
     * Finishes a pending room switch: shows the switch toast and restores
     * the saved room settings.
     */
    public void showSwitchRoomToast(BaseActivity activity) {
        // The early return makes the rest run once per accepted switch.
        if (!roomSwitching) {
            return;
        }
        roomSwitching = false;
        int newOwnerId = ChatRoomManager.getRoomInfo().getOwnerId();
        // A member who is not the owner gets the toast when an activity is given. The owner
        // instead sends notifyChangeRoom, with its own id in both arguments.
        if (newOwnerId != MasterManager.getMasterId() && activity != null) {
            showSwitchRoomToast(activity, newOwnerId);
        }
        if (newOwnerId == MasterManager.getMasterId()) {
            ChatRoomRequest.notifyChangeRoom(ChatRoomManager.getRoomInfo().getOwnerId(),
                    MasterManager.getMasterId());
        }
        ChatRoomManager.setPrivateRoomAndRefresh(ChatRoomManagers.getDecorManager().isMicEnabled());
        ChatRoomManager.setSoloMatch(ChatRoomManagers.getDecorManager().isCameraEnabled());
        DanmakuPlugin.setDanmakuTempOpen(ChatRoomManagers.getDecorManager().isDanmakuEnabled());
        restoreMasterRoom();
        VideoManager.init(AppUtils.getContext());
    }

    private void showSwitchRoomToast(BaseActivity activity, int ownerId) {
        String ownerName = UserCardManager.getUserName(ownerId);
        // Falls back to the numeric id when no name is known, so the toast has a name to
        // highlight.
        if (ownerName == null) {
            ownerName = "" + ownerId;
        }
        CharSequence toastText = ParseIOSEmoji.getColorString(
                activity.getString(R.string.chat_room_member_switch_to_new_room, ownerName),
                ownerName, -10973504);
        activity.showToast(toastText);
    }

    private void updateRecording() {
        // State 4 resets the manager and deletes the file at its path. Any other state clears the
        // path before stopping the recording.
        if (RoomRecordManager.getInstance().getState() == 4) {
            RoomRecordManager.getInstance().reset();
            StorageUtil.deleteFile(RoomRecordManager.getInstance().getFilePath());
        } else {
            RoomRecordManager.getInstance().clearFilePath();
            RoomRecordManager.getInstance().stopRecording();
        }
    }

    private void restoreMasterRoom() {
        // Cleared after use, so recording is started at most once per pending value.
        if (pendingMasterId != 0) {
            ChatRoomManager.startRecord(pendingMasterId, null);
            pendingMasterId = 0;
        }
    }
}
