/*
 * Turns room protocol callbacks into local state changes and UI notifications. The callbacks cover
 * joining and leaving, seats, the speak order, moderation, gifts, expressions, video, seat locks,
 * graffiti, peer transfers and reconnection. Most handlers first update shared static state:
 * ChatRoomManager's room info and flags, the music room and expression managers from
 * ChatRoomManagers, RoomUIManager, SeatOrderManager and the profile, status and state caches. They
 * then post a numeric message through MessageProxy so listeners read state that is already
 * updated. The connection phase is tracked by setRoomType together with message 40120354: 0 after
 * a join or a finished reconnect sync, 1 on disconnect, 3 while reconnecting, and 5 (with no
 * message) after a failed join.
 */
package chatroom.core.manager;

import android.content.ActivityNotFoundException;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import api.cpp.request.ChatRoomRequest;
import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.bulletin.GiftMessageDispatcher;
import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.cache.PendingQueue;
import chatroom.cache.ProfileCache;
import chatroom.cache.StateCache;
import chatroom.cache.StatusCache;
import chatroom.cache.model.MicController;
import chatroom.core.model.GiftMessage;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.JoinRoomResult;
import chatroom.core.model.SeatPosition;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberList;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.NewsFeed;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.PraiseGiftCntModel;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomOrnamentInfo;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.PowerInfo;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.lock.OpenLock;
import chatroom.core.model.lock.SeatLock;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.model2.ExpressionItem2;
import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.model2.StickerItem;
import chatroom.invite.selection.InviteSelection;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.video.manager.ScreenVideoManager;
import chatroom.video.manager.VideoManager;
import chatroom.video.info.VideoStateChangeInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.interrupt.AudioSessionManager;
import common.util.ScreenCapturer;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.operation.OperationActivityManager;
import common.permission.PermissionDialogUtil;
import common.prefs.UserSettings;
import database.FunctionDb;
import database.group.GiftNotifyTable;
import friend.manager.FriendRecordHelper;
import gift.manager.GiftCache;
import gift.model.GiftInfo;

import java.util.List;
import java.util.Set;

import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.ScoreData;
import message.list.SessionManager;
import moment.manager.MomentManager;
import pet.manager.PetManager;

/**
 * Stateless receiver for RoomUiCallback; every handler reads and writes static managers and
 * caches, so the order of steps inside a handler is what keeps listeners consistent.
 */
public class RoomResponseHandler implements RoomUiCallback {

    @Override
    public void onSelfJoinChatRoom(int result, JoinRoomResult info) {
        // The transaction key is built from the room id, e.g. "joinRoom_1234" for room 1234. It is
        // ended, and the pending join flag cleared, before the result is examined, so failures
        // release them too.
        TransactionManager.endTransaction("joinRoom_" + info.getRoomId(), null);
        RoomUIManager.clearJoinPending();

        // The full join result is written to the log only on success; failures log just the code.
        if (result == 0) {
            ChatRoomManager.logRoom("----------onSelfJoinChatRoom(), result:" + result + "  == " + info.toString());
        } else {
            ChatRoomManager.logRoom("----------onSelfJoinChatRoom(), result:" + result);
        }

        // Success path: the room becomes current and is rebuilt locally from the join result
        // before any listener is told through 40120354 at the end.
        if (result == 0) {
            ChatRoomManager.setRoomType(0);
            ChatRoomManager.setInRoom(true);
            MomentManager.onJoinRoom();
            // The movie playlist gets a pending start only when the current user owns the joined
            // room.
            MoviePlaylistManager.getInstance().setPendingStart(info.getOwnerId() == MasterManager.getMasterId());
            ScreenVideoManager.setSharing(false);
            // A fresh RoomInfo2 is filled from the join result, with the recently viewed time
            // stamped now. It is handed to onEnterRoom before the seats are loaded from the
            // result's member list.
            RoomInfo2 roomInfo = new RoomInfo2();
            roomInfo.setRoomId((long) info.getRoomId());
            roomInfo.setName(info.getName());
            roomInfo.setOwnerId(info.getOwnerId());
            roomInfo.setOnlineNum(info.getOnlineNum());
            roomInfo.setLikeNum(info.getLikeNum());
            roomInfo.setRoomType(info.getRoomType());
            roomInfo.setMaxSpeakerNum(info.getMaxSpeakerNum());
            roomInfo.setRecentlyViewTime(System.currentTimeMillis());
            ChatRoomManagers.onEnterRoom(roomInfo);
            ChatRoomManagers.getMusicRoomManager().setSeats(info.getMembers());

            // getSeat makes the member when the owner holds no seat, so it is never null.
            MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeat(info.getOwnerId());
            // Role 1 and status 1 are put on the owner's member object, which is the same object
            // the honor callback below fills in later.
            memberInfo.setRole(1);
            memberInfo.setStatus(1);

            // The honor reply arrives after addMember has run, so the owner's wealth info appears
            // on the already added member only when the reply comes. A timeout leaves it unset.
            UserHonorCache.requestHonor(info.getOwnerId(), new Callback() {
                @Override
                public void onTimeout(int seq) {
                }

                @Override
                public void onCallback(int code, int reason, Object data) {
                    onHonorResult(code, reason, (UserHonor) data);
                }

                public void onHonorResult(int code, int reason, UserHonor honor) {
                    // Wealth info is built only when the reason is 0 and an honor object came
                    // back; any other reply leaves the member unchanged.
                    if (reason == 0 && honor != null) {
                        memberInfo.setMemberWealthInfo(new MemberWealthInfo(honor.getCharm(), honor.getOnlineMinutes(), honor.getWealth()));
                    }
                }
            }, true, true);
            ChatRoomManagers.getMusicRoomManager().addMember(1, memberInfo);

            // The current user's seat entry gets wealth info from the cached honor at once, using
            // the four-argument MemberWealthInfo form with a trailing true rather than the
            // three-argument form used for the owner.
            MemberInfo memberMaster = ChatRoomManagers.getMusicRoomManager().getSeat(MasterManager.getMasterId());
            UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
            // Uses the cached honor of the current user right away.
            memberMaster.setMemberWealthInfo(new MemberWealthInfo(honor.getCharm(), honor.getOnlineMinutes(), honor.getWealth(), true));

            AppLogger.i("startDynamicMessage  response : " + memberMaster.toString());
            // In a room of type 2, a user who is not an admin is switched to the private room
            // state.
            if (info.getRoomType() == 2) {
                if (!ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                    ChatRoomManager.setPrivateRoomAndRefresh(true);
                }
            }

            // Sessions left from an earlier room are cleared before the expression list is loaded
            // for this one.
            ChatRoomManagers.getExpressionManager().clearSessions();
            ChatRoomManagers.getExpressionManager().loadExpressions();

            // A friend record is saved only for rooms owned by someone else; the long room id is
            // narrowed back to int for it.
            if (info.getOwnerId() != MasterManager.getMasterId()) {
                FriendRecordHelper.saveFriendRecord((int) roomInfo.getRoomId(), 0);
            }

            // The current user starts outside the speak order, and liking is disabled until
            // something enables it.
            SeatOrderManager.preMySelfInOrder = false;
            RoomUIManager.setLikeEnabled(false);

            // The last join time is stamped only for the owner. The idle flag is scheduled only
            // when the owner has not closed the guide.
            if (info.getOwnerId() == MasterManager.getMasterId()) {
                RoomUIManager.setLastJoinTime(System.currentTimeMillis());
            }
            if (!UserSettings.isGuideClosed() && (info.getOwnerId() == MasterManager.getMasterId())) {
                RoomUIManager.scheduleIdleFlag();
            }

            OperationActivityManager.refresh();

            // A positive seat index means the join put the user straight onto a seat. Recording
            // starts on that seat, and a type 2 room is made private here even for admins.
            if (info.getSeatIndex() > 0) {
                if (roomInfo.getRoomType() == 2) {
                    ChatRoomManager.setPrivateRoomAndRefresh(true);
                }

                ChatRoomManager.startRecord(info.getSeatIndex(), "");
            }
            // Phase 0 is announced only after all join state above is in place.
            MessageProxy.sendMessage(40120354, 0);
        } else {
            // Any failure marks the room type 5. Result 60 with no dialog open shows the blacklist
            // dialog on the UI thread and returns early, skipping the join record and messages
            // 40120003 and 40120267. Result 60 with a dialog already open falls through without
            // interrupting audio, while every other failure interrupts the audio session with
            // "reset".
            ChatRoomManager.setRoomType(5);
            if (result == 60) {
                if (!ChatRoomManager.isDialogShown()) {
                    Dispatcher.runOnUiThread(RoomResponseHandler::showCurrentActivity);
                    return;
                }
            } else {
                AudioSessionManager.getInstance().interrupt("reset");
            }
        }

        // Every outcome that reaches here is recorded. For result 29 the fourth message argument
        // is the forbid timeout instead of the room type, e.g. (29, roomId, forbidTimeout).
        JoinResultRecorder.recordJoinResult(info.getRoomId(), result, info.getRoomType());
        if (result == 29) {
            MessageProxy.sendMessage(40120003, result, info.getRoomId(), info.getForbidTimeout());
        } else {
            MessageProxy.sendMessage(40120003, result, info.getRoomId(), info.getRoomType());
        }
        MessageProxy.sendEmptyMessage(40120267);
    }

    /**
     * Runs on the UI thread via Dispatcher and shows the blacklist dialog over whatever activity
     * is current.
     */
    private static void showCurrentActivity() {
        ChatRoomManager.showBlacklistDialog(AppUtils.getCurrentActivity());
    }

    @Override
    public void onStartMedia() {
        ChatRoomManager.logRoom("----------onStartMedia()");
        // Room audio is paused when the media start callback arrives.
        RoomUIManager.pauseRoomAudio();
    }

    @Override
    public void onSelfGetMemberList(int result, List<MemberInfo> members, int memberType, int opType, boolean finished) {
        ChatRoomManager.logRoom("----------onSelfGetMemberList(), result:" + result + ", members:" + members.toString() + ", memberType:" + memberType + ", opType:" + opType + ", isFinished:" + finished);
        // The first parameter is stored as the total count, and opType as the page index; hasMore
        // is the inverse of finished, so finished=false gives hasMore=true. The log line calls
        // members.toString(), so members must be non-null.
        MemberList memberList = new MemberList();
        memberList.totalCount = result;
        memberList.members = members;
        memberList.pageIndex = opType;
        memberList.hasMore = !finished;
        MessageProxy.sendMessage(40120029, memberList);
    }

    @Override
    public void onSelfExitChatRoom(int exitReason) {
        // The pending video flag and the in-room flag are cleared before 40120004 is posted. Room
        // managers, the UI state and movie playback are torn down only after that.
        VideoManager.setPendingFlag(false);
        ChatRoomManager.setInRoom(false);
        ChatRoomManager.logRoom("----------onSelfExitChatRoom(), result:" + exitReason);
        MessageProxy.sendMessage(40120004, exitReason);
        ChatRoomManagers.onLeaveRoom();
        RoomUIManager.uninitialize();
        MoviePlaylistManager.getInstance().resetPlayback(true);
    }

    @Override
    public void onSelfChangeSeatState(int result, int seatIndex, int orderId, int orderCount) {
        ChatRoomManager.logRoom("----------onSelfChangeSeatState(), result:" + result + ", userSeat:" + seatIndex + ", orderId:" + orderId + ",  orderCount:" + orderCount);
        // On success a positive seat index means the user is now seated: they leave the speak
        // order, and movie play permission is true unless the room is private and not a solo
        // match. Off a seat, permission is granted only in a solo match.
        if (result == 0) {
            if (seatIndex > 0) {
                SeatOrderManager.removeSeat(MasterManager.getMasterId());
                MoviePlaylistManager.getInstance().applyPlayPermission(!ChatRoomManager.isPrivateRoom() || ChatRoomManager.isSoloMatch());
            } else {
                MoviePlaylistManager.getInstance().applyPlayPermission(ChatRoomManager.isSoloMatch());
            }
            ChatRoomManager.refreshSelfStatus();
        } else {

            // Code 1020052 shows a version-too-low toast. Code 1100051 drops the stored value of a
            // password lock on that seat.
            if (result == 1020052) {
                AppUtils.showToast(R.string.room_change_seat_version_low);
            }

            if (result == 1100051) {
                SeatLock seatLock = ChatRoomManagers.getMusicRoomManager().getSeatLock(seatIndex);
                if (seatLock != null && seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                    seatLock.setValue(null);
                }

            }

            // Every failed seat change clears the music room's busy state, whatever the code.
            ChatRoomManagers.getMusicRoomManager().resetBusy();

            // Only result 45 stores the returned order id into the room info.
            if (result == 45) {
                ChatRoomManager.getRoomInfo().setOrderId(orderId);
            }
            // Results 45 and 46 carry the speak order count, which the room's input box and tool
            // menu take as 40120013.
            if (result == 45 || result == 46) {
                MessageProxy.sendMessage(40120013, orderCount);
            }
            // 40120071 is also posted after speak order list queries and changes.
            MessageProxy.sendMessage(40120071, result);
        }
        // Runs for both success and failure, before 40120005 carries the result and seat index;
        // reconnection posts the same 40120005 as (0, 0).
        SeatOrderManager.leaveRoomNative();
        MessageProxy.sendMessage(40120005, result, seatIndex);
    }

    @Override
    public void onSelfKickOut(int result, int uid) {
        ChatRoomManager.logRoom("----------onSelfKickOut(), result:" + result + ", uid" + uid);
        // The kicked user is known only by id, so the message carries a MemberInfo with nothing
        // but the user id. On success the seat count becomes the room size minus one, e.g. 10 to
        // 9.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setUserId(uid);
        if (result == 0) {
            ChatRoomManager.setSeatCount(ChatRoomManager.getRoomSize() - 1);
        }
        MessageProxy.sendMessage(40120006, result, memberInfo);
    }

    @Override
    public void onSelfForbidSpeak(int result, int uid, int seatIndex, int isOnSeat) {
        // Only a successful result changes the member's seat state; the message is posted either
        // way so the caller sees failures too.
        if (result == 0) {
            ChatRoomManager.updateMemberSeat(result, uid, seatIndex, isOnSeat);
        }
        MessageProxy.sendMessage(40120021, result, uid);
    }

    @Override
    public void onSelfSetBlackList(int uid, int opType, int speakState) {
        // A speak state of 1 selects 40120023; every other value selects 40120024. Both carry the
        // uid and the operation type.
        if (speakState == 1) {
            MessageProxy.sendMessage(40120023, uid, opType);
        } else {
            MessageProxy.sendMessage(40120024, uid, opType);
        }
    }

    @Override
    public void onSelfApplyCancelForbid(int result) {
        MessageProxy.sendMessage(40120031, result);
    }

    @Override
    public void onSelfUnApplyCancelForbidSpeak(int result) {
        // Failures post nothing. On success the flag is cleared only if the current user holds a
        // seat, but the message is still sent.
        if (result == 0) {
            MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeatByUid(MasterManager.getMasterId());
            if (memberInfo != null) {
                memberInfo.setApplyCancelForbid(false);
            }
            MessageProxy.sendMessage(40120100, result);
        }
    }

    @Override
    public void onMemberJoinChatRoom(int userId, String name, int memberCount, int roomRole, int luckyId, String avatar, MemberWealthInfo wealthInfo, RoomOrnamentInfo ornamentInfo) {
        // The user's own join: with a non-zero ornament id and not owning the room, the ornament
        // packet is queued 500 ms later on the UI thread; otherwise the owner intro is sent.
        // ornamentInfo.getOrnament() is read without a null check.
        if (userId == MasterManager.getMasterId()) {
            if (ornamentInfo.getOrnament().getOrnamentId() != 0 && MasterManager.getMasterId() != ChatRoomManager.getRoomInfo().getOwnerId()) {
                Dispatcher.delayRunOnUiThread(() -> notifySeatInfo(ornamentInfo), 500);
            } else {
                RoomUIManager.sendOwnerIntro();
            }
        } else {
            // Another member joined: the member is built with status 0, its wealth info is marked
            // to show a dynamic message, and the seat count takes the reported member count.
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setUserId(userId);
            memberInfo.setUserName(name);
            memberInfo.setStatus(0);
            wealthInfo.setShowDynamicMessage(true);
            ChatRoomManager.setSeatCount(memberCount);
            // Admins are added to the music room member list and get an admin tip of feed type 12.
            // Other members get their ornament packet if they have one, or else a join feed of
            // type 1.
            if (ChatRoomManager.isAdmin(userId)) {
                ChatRoomManagers.getMusicRoomManager().addMember(1, memberInfo);

                NewsFeed newsFeed = new NewsFeed(userId, name, 12);
                newsFeed.setMemberWealthInfo(wealthInfo);
                RoomUIManager.enqueueAdminTip(newsFeed);
            } else {
                if (ornamentInfo.getOrnament().getOrnamentId() != 0) {
                    RoomUIManager.enqueuePacket(ornamentInfo);
                } else {
                    // In the type 1 feed, roomRole becomes the join type, luckyId the related user
                    // id and the avatar string the related user name.
                    NewsFeed newsFeed = new NewsFeed(userId, name, 1);
                    newsFeed.setJoinType(roomRole);
                    newsFeed.setRelatedUserId(luckyId);
                    newsFeed.setRelatedUserName(avatar);
                    newsFeed.setMemberWealthInfo(wealthInfo);
                    RoomUIManager.enqueueMemberNews(newsFeed);
                }
            }

            // The flower tip shows only when the guide is open, the room stats are not open, and
            // flowers opened under 30000 ms ago. For example, a join 20000 ms after opening shows
            // it and one at 31000 ms does not. Closing flowers sets the open time to 0, which puts
            // every later join outside the window.
            if (!UserSettings.isGuideClosed()) {
                if (!RoomUIManager.getRoomStats().isOpen()) {
                    if (System.currentTimeMillis() - RoomUIManager.getFlowerOpenTime() < 30000L) {
                        RoomUIManager.showFlowerTip();
                    }
                }
            }

            // Both messages are posted only for other members; the user's own join reaches
            // 40120339 only through notifySeatInfo.
            MessageProxy.sendMessage(40120339);
            MessageProxy.sendMessage(40120007, memberInfo);
        }
    }

    /**
     * Delayed half of the user's own join: queues the ornament packet and posts the same 40120339
     * that other members' joins post.
     */
    private static void notifySeatInfo(RoomOrnamentInfo ornamentInfo) {
        RoomUIManager.enqueuePacket(ornamentInfo);
        MessageProxy.sendMessage(40120339);
    }

    @Override
    public void onMemberExitChatRoom(int userId, String name, int memberCount) {
        ChatRoomManager.logRoom("----------onMemberExitChatRoom(), userId:" + userId + ", userName:" + name + ", memberNum:" + memberCount);

        // The seat is removed and the member taken out before the lookup. If the lookup then finds
        // nothing, a stub carrying just the id is made, so the exit message always has a member
        // with a name.
        ChatRoomManagers.getMusicRoomManager().removeSeat(userId);
        ChatRoomManager.takeMember(userId);
        MemberInfo memberInfo = ChatRoomManager.getMember(userId);
        if (memberInfo == null) {
            memberInfo = new MemberInfo();
            memberInfo.setUserId(userId);
        }
        memberInfo.setUserName(name);

        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // When the dice game is on and the room owner is the one leaving, every cached dice state
        // is cleared; a missing room info skips this check.
        if (roomInfo != null && ChatRoomManager.isDice() && roomInfo.getOwnerId() == memberInfo.getUserId()) {
            StateCache.removeAll();
        }

        ChatRoomManager.setSeatCount(memberCount);
        // If the leaving member is the current user, the shutdown handler runs inline. Its reason
        // is -1, which is non-zero, so -1 is stored as the shutdown reason.
        if (userId == MasterManager.getMasterId()) {
            onChatRoomShutDown(0, -1);
        }
        // The seat index that leaveSeat returns is what 40120008 reports; the member's profile and
        // status cache entries are dropped before posting.
        int seatIndex = ChatRoomManagers.getMusicRoomManager().leaveSeat(userId);
        ProfileCache.remove(userId);
        StatusCache.remove(userId);

        MessageProxy.sendMessage(40120008, seatIndex, memberInfo);
    }

    @Override
    public void onMemberSeatStateChanged(int uid, int isOnSeat, MemberWealthInfo wealthInfo) {
        // The index returned by leaveSeat is reused for updateSeatUser and for the message, so all
        // three agree on the seat.
        int seatIndex = ChatRoomManagers.getMusicRoomManager().leaveSeat(uid);
        ChatRoomManagers.getMusicRoomManager().updateSeatUser(uid, isOnSeat, seatIndex, wealthInfo);
        MessageProxy.sendMessage(40120009, isOnSeat, seatIndex, uid);
    }

    @Override
    public void onMemberSettingChange(int userId, String adminName, String notice) {
        // Passes the change straight to ChatRoomManager, which updates the room info; no message
        // is posted here.
        ChatRoomManager.updateRoomInfo(userId, adminName, notice);
    }

    @Override
    public void onMemberKickOut(int uid, String userName, int memberNum, int reason, int times, String path) {
        ChatRoomManager.logRoom("----------onMemberKickOut(), userId:" + uid + ", userName:" + userName + ", memberNum:" + memberNum + ", reason:" + reason);
        // The seat entry is removed for every kicked member before branching on who it was.
        ChatRoomManagers.getMusicRoomManager().removeSeat(uid);

        // The current user was kicked: room flags are cleared and a toast built from the kick
        // count is shown. Then 40120271 is posted when messages are enabled, 40120012 otherwise,
        // before the room managers are told the room was left.
        if (MasterManager.getMasterId() == uid) {
            VideoManager.setPendingFlag(false);
            ChatRoomManager.setInRoom(false);

            AppUtils.showToast(RoomUIManager.formatManagerNotice(times, R.string.chat_room_be_kicked));

            if (RoomUIManager.isMessagesEnabled()) {
                MessageProxy.sendEmptyMessage(40120271);
            } else {
                MessageProxy.sendEmptyMessage(40120012);
            }
            ChatRoomManagers.onLeaveRoom();
        } else {
            // For another member, the seat index comes from leaveSeat, and the member is fetched
            // or created so it always carries the reported name.
            int seatIndex = ChatRoomManagers.getMusicRoomManager().leaveSeat(uid);
            MemberInfo memberInfo = ChatRoomManager.getOrCreateMember(uid);
            memberInfo.setUserName(userName);

            ChatRoomManager.setSeatCount(memberNum);
            // Kick reasons 1, 2 and 3 map to moderation feed types 3, 4 and 6. Any other reason
            // queues no feed, but 40120010 is still posted.
            if (reason == 1) {
                RoomUIManager.enqueueModeration(new NewsFeed(uid, userName, times, 3));
            } else if (reason == 2) {
                RoomUIManager.enqueueModeration(new NewsFeed(uid, userName, times, 4));
            } else if (reason == 3) {
                RoomUIManager.enqueueModeration(new NewsFeed(uid, userName, times, 6));
            }
            MessageProxy.sendMessage(40120010, seatIndex, memberInfo);
        }
    }

    @Override
    public void onMemberSpeaking(Set<Integer> array) {
        // The set of speaking ids is forwarded unchanged to listeners.
        MessageProxy.sendMessage(40120011, array);
    }

    @Override
    public void onMemberRankParam(int userId, int roomState, int memberNum, int type) {
        // Room flags and the member count are stored before 40120062 carries the rank type.
        ChatRoomManager.setRoomFlags(userId, roomState);
        ChatRoomManager.setSeatCount(memberNum);
        MessageProxy.sendMessage(40120062, type);
    }

    @Override
    public void onChatRoomShutDown(int timeout, int reason) {
        ChatRoomManager.logRoom("----------onChatRoomShutDown(), timeout:" + timeout + ", reason:" + reason);
        // The pending video flag is cleared and the UI told about the shutdown before anything
        // else. If the current user is sharing the screen, the projection is released and 40122026
        // is posted.
        VideoManager.setPendingFlag(false);
        RoomUIManager.onShutdownEvent(timeout, reason);

        if (ScreenVideoManager.isSharing(MasterManager.getMasterId())) {
            ScreenCapturer.getInstance().releaseProjection();
            MessageProxy.sendEmptyMessage(40122026);
        }
        // A reason of 0 leaves any earlier stored shutdown reason in place.
        if (reason != 0) {
            RoomUIManager.setShutdownReason(reason);
        }

        // Room info is read without a null check here, so shutdown expects a current room. The
        // owner's status entry and seat are cleared before 40120014 is posted.
        StatusCache.remove(ChatRoomManager.getRoomInfo().getOwnerId());

        ChatRoomManagers.getMusicRoomManager().leaveSeat(ChatRoomManager.getRoomInfo().getOwnerId());

        MessageProxy.sendMessage(40120014, timeout, reason);
    }

    @Override
    public void onChatRoomRestore() {
        ChatRoomManager.logRoom("----------onChatRoomRestore()");
        // Also invoked when a reconnect replays a leftover "onChatRoomShutDown" callback.
        RoomUIManager.resetCountdowns();
        MessageProxy.sendEmptyMessage(40120015);
    }


    @Override
    public void onTipsChanged(String index, int war_type, String type, String time) {
        // The tag event is stored in the room's item list before listeners are told through
        // 40120019.
        RoomTagModel eventMsg = new RoomTagModel(index, war_type, type, time);
        ChatRoomManager.addRoomItem(eventMsg);
        ChatRoomManager.logRoom("----------onTipsChanged()：" + eventMsg.toString());
        MessageProxy.sendEmptyMessage(40120019);
    }

    @Override
    public void onForbidSpeak(int uid, int type, int speakState, int channel, int times, String reason) {
        ChatRoomManager.logRoom("----------onForbidSpeak(), uid:" + uid + ", type:" + type + ", speakState:" + speakState);
        // The seat update always passes 0 as the result code, with type as the seat argument and
        // channel as the on-seat argument. The user's own status is refreshed when they are
        // affected.
        ChatRoomManager.updateMemberSeat(0, uid, type, channel);
        if (uid == MasterManager.getMasterId()) {
            ChatRoomManager.refreshSelfStatus();
        }
        // A moderation feed of type 5, with an empty name, is queued only for type 1 when the
        // speak state is not 4.
        if (type == 1 && speakState != 4) {
            RoomUIManager.enqueueModeration(new NewsFeed(uid, "", times, 5));
        }
        MessageProxy.sendEmptyMessage(40120022);
    }

    @Override
    public void onSelfPlayDiceGame(int result, int flag) {
        ChatRoomManager.logRoom("----------onSelfPlayDiceGame(), result:" + result + ", type" + flag);
        // The dice flag changes only on a successful result; flag 1 turns it on and any other
        // value turns it off.
        if (result == 0) {
            ChatRoomManager.setDice(flag == 1);
            MessageProxy.sendEmptyMessage(40120027);
        }
    }

    @Override
    public void onPlayDiceGame(SparseIntArray array, int flag) {
        // A null dice array is logged specially and is still passed on to StateCache.loadStates.
        if (array != null) {
            ChatRoomManager.logRoom("----------onPlayDiceGame(), dices:" + array.toString() + ", type" + flag);
        } else {
            ChatRoomManager.logRoom("----------onPlayDiceGame(), dices: null, type" + flag);
        }

        ChatRoomManager.setDice(flag == 1);

        StateCache.loadStates(array, flag);

        // 40120213 carries the flag here. onMemberChallengeState posts the same id without data,
        // and expression views are refreshed after the post.
        MessageProxy.sendMessage(40120213, flag);

        ChatRoomManagers.getExpressionManager().notifyChanged();
    }

    @Override
    public void onApplyCancelForbid(int uid) {
        ChatRoomManager.logRoom("----------onApplyCancelForbid(), uid:" + uid);
        // The apply flag is set only when the member is known locally, but 40120032 is posted
        // either way.
        MemberInfo memberInfo = ChatRoomManager.getMember(uid);

        if (memberInfo != null) {
            memberInfo.setApplyCancelForbid(true);
        }
        MessageProxy.sendEmptyMessage(40120032);
    }

    @Override
    public void onMemberUnApplyCancelForbidSpeak(int uid) {
        ChatRoomManager.logRoom("----------onMemberUnApplyCancelForbidSpeak(), uid:" + uid);
        // Only the first seated member with the uid is changed; a uid that is not seated changes
        // nothing, but 40120107 is still posted.
        for (MemberInfo memberInfo : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            if (memberInfo.getUserId() == uid) {
                memberInfo.setApplyCancelForbid(false);
                break;
            }
        }
        MessageProxy.sendEmptyMessage(40120107);
    }

    @Override
    public void onSetChatRoomWarn(String warning, int seconds) {
        ChatRoomManager.logRoom("----------onSetChatRoomWarn(), content:" + warning + ", duration:" + seconds);
        RoomUIManager.enqueueText(warning, seconds);
    }

    @Override
    public void onSelfSetEnterLimit(int result, int userId, int adminLevel, int oper) {
        // On success the room mode takes oper, and any oper other than 4 resets the invite
        // selection. With oper 4 the selection is kept.
        if (result == 0) {
            ChatRoomManager.getRoomInfo().setRoomMode(oper);
            if (oper != 4) {
                InviteSelection.reset();
            }
        }
        MessageProxy.sendMessage(40120063, result, oper);
    }

    @Override
    public void onSelfQuerySpeakOrderList(int result, List<Integer> array) {
        // array.size() is read for the log and the message even on failure, so the list must be
        // non-null. The speak order is replaced only on success.
        ChatRoomManager.logRoom("----------onSelfQuerySpeakOrderList(), result:" + result + ", list.size():" + array.size());
        if (result == 0) {
            SeatOrderManager.setOrder(array);
        }
        // The same 40120230 id is posted by onSelfQuerySpeakOrderListSize, with gold and room id
        // as arguments instead of result and size.
        MessageProxy.sendMessage(40120230, result, array.size());
        MessageProxy.sendMessage(40120071, result);
    }

    @Override
    public void onSpeakOrderListChg(int result, List<Integer> array) {
        ChatRoomManager.logRoom("----------onSpeakOrderListChg(), result:" + result + ", list.size():" + array.size());
        // A successful change replaces the local speak order with the server list.
        if (result == 0) {
            SeatOrderManager.setOrder(array);
        }
        MessageProxy.sendMessage(40120071, result);
    }

    @Override
    public void onSelfOperateSpeakOrder(int result, int roomId, int uid, int opType) {
        ChatRoomManager.logRoom("----------onSelfOperateSpeakOrder(), result:" + result + ", roomId:" + roomId + ", memberId:" + uid + ", opType:" + opType);
        if (result == 0) {
            // opType 0 removes the uid from the order, and when that uid is the current user it
            // clears the in-order flag as well. opType 1 appends the uid at the tail, and other
            // types change nothing.
            if (opType == 0) {
                SeatOrderManager.removeSeat(uid);
                if (uid == MasterManager.getMasterId()) {
                    SeatOrderManager.preMySelfInOrder = false;
                }
            } else if (opType == 1) {
                SeatOrderManager.addToTail(uid);
            }
        }
        MessageProxy.sendMessage(40120072, result, roomId, opType);
    }

    @Override
    public void onMemberReceiveGift(GiftNotifyData info, int userId) {
        ChatRoomManager.logRoom("----------RoomStateResponse.onMemberReceiveGift(), isBackground:" + RoomUIManager.isMessagesEnabled());

        // Gift notices are queued only while messages are disabled (the log labels that flag
        // isBackground). A notice received by the current user while present is also saved to the
        // gift notify table as shown. 40120077 is posted in every case.
        if (!RoomUIManager.isMessagesEnabled()) {
            RoomUIManager.enqueueGift(info);

            if (info.getReceiverId() == MasterManager.getMasterId() && ChatRoomManager.isMemberPresent(info.getReceiverId())) {
                DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class).saveShownNotify(info.getNotifyFlag(),
                        info.getReceiveTime());
            }
        }

        MessageProxy.sendMessage(40120077, userId);
    }

    @Override
    public void onMusicRoomGift(GiftMessageBulletin message) {
        ChatRoomManager.logRoom("----------RoomStateResponse.onMusicRoomGift(), isBackground:" + RoomUIManager.isMessagesEnabled());

        // Bulletins are handled only while messages are disabled; otherwise nothing is stored or
        // posted.
        if (!RoomUIManager.isMessagesEnabled()) {
            // Marks the bulletin with status 2 before it is shown on the gift bulletin boards.
            message.setStatus(2);
            GiftBulletinManager2.getInstance().addGiftBulletin(message);

            MessageProxy.sendMessage(40120078, 0, message);
        }
    }

    @Override
    public void onThumbUpFlowerGift(int result, GiftNotifyData info) {
        if (result == 0) {
            info.getReceiverId();
            MasterManager.getMasterId();
        }
    }

    @Override
    public void onMemberGiftInfo(boolean dealAll, List<SeatPosition> members) {
        ChatRoomManager.logRoom("----------RoomStateResponse.onMemberGiftInfo()");

        // The dealAll flag is passed through so ProfileCache can decide between replacing and
        // merging the seat positions.
        ProfileCache.replaceAll(dealAll, members);

        MessageProxy.sendEmptyMessage(40120229);
    }

    @Override
    public void onMemberReceiveBestGift(GiftNotifyData info) {
        ChatRoomManager.logRoom("----------RoomStateResponse.onMemberReceiveBestGift()");

        // The best gift notice is held as pending UI state before listeners are told through
        // 40120099.
        RoomUIManager.setPendingGift(info);

        MessageProxy.sendEmptyMessage(40120099);
    }

    @Override
    public void onSelfSendNotification(int userId) {
        MessageProxy.sendMessage(40120097, userId);
    }

    @Override
    public void onMemberNotification(int userId, String userName) {
        // Notifications about the current user are ignored; others are queued with their name.
        if (userId != MasterManager.getMasterId()) {

            PendingQueue.push(userId, userName);
            MessageProxy.sendEmptyMessage(40120098);
        }
    }

    @Override
    public void onSelfKickMemberToListen(int result, int seatIndex) {
        // On success the second argument is whatever leaveSeat returns when called with seatIndex;
        // on failure it is 0.
        MessageProxy.sendMessage(40120108, result, result == 0 ? ChatRoomManagers.getMusicRoomManager().leaveSeat(seatIndex) : 0);
    }

    @Override
    public void onMemberKickToListen(int result, int Gameflag, int uid, int isOnSeat, String name) {
        // Failures change nothing and post nothing. With Gameflag 1 the uid leaves the speak
        // order; if it is the current user, the rejoin timer starts, the in-order flag clears and
        // 40120204 and 40120271 are posted.
        if (result == 0) {
            if (Gameflag == 1) {
                SeatOrderManager.removeSeat(uid);
                if (uid == MasterManager.getMasterId()) {
                    SeatOrderManager.startJoinChatAgainTimer();
                    SeatOrderManager.preMySelfInOrder = false;
                    MessageProxy.sendMessage(40120204, uid, isOnSeat);
                    MessageProxy.sendEmptyMessage(40120271);
                }
            } else {
                // Without the game flag the seat is updated directly; if it is the current user,
                // their own video stops when sharing, 40120271 is posted and their status
                // refreshed.
                ChatRoomManagers.getMusicRoomManager().updateSeat(uid, isOnSeat);
                if (uid == MasterManager.getMasterId()) {
                    if (VideoManager.isSelfSharing()) {
                        VideoManager.stopSelfVideo();
                    }
                    MessageProxy.sendEmptyMessage(40120271);
                    ChatRoomManager.refreshSelfStatus();
                }
            }
        }
    }

    @Override
    public void onSelfSetTimeLimitSpeakState(int result, int type, int isOnSeat) {
        // Type 1 locks the room with the on-seat value and an empty "[]" seat list and limits
        // speaking against the current user's id. Any other type clears the lock. 40120116 is
        // posted whatever the result.
        if (result == 0) {
            if (type == 1) {
                ChatRoomManager.setRoomLock(isOnSeat, "[]");
                RoomUIManager.setSpeakLimit(isOnSeat, MasterManager.getMasterId());
            } else {
                ChatRoomManager.clearRoomLock();
            }
        }
        MessageProxy.sendEmptyMessage(40120116);
    }

    @Override
    public void onSetTimeLimitSpeakState(int result, int Gameflag, String seatPid, int seatIndex, String uid, boolean isOnSeat) {
        // Here a result of 1, not 0, turns the lock on. seatPid must be non-null in that case, and
        // only "[]" also applies the speak limit to seatIndex. Self status is refreshed after the
        // message.
        if (result == 1) {
            ChatRoomManager.setRoomLock(Gameflag, seatPid);
            if (seatPid.equals("[]")) {
                RoomUIManager.setSpeakLimit(Gameflag, seatIndex);
            }
        } else {
            ChatRoomManager.clearRoomLock();
        }
        MessageProxy.sendEmptyMessage(40120116);
        ChatRoomManager.refreshSelfStatus();
    }

    @Override
    public void onSetEnterLimit(int isOnSeat) {
        // The room mode is set from the broadcast without a result check, then 40120117 carries
        // the same value.
        ChatRoomManager.getRoomInfo().setRoomMode(isOnSeat);

        MessageProxy.sendMessage(40120117, isOnSeat);
    }

    @Override
    public void onSelfSetAction(int result, int seatIndex, int expressionIndex) {
        if (result == 0) {
            // The expression stored at expressionIndex is copied onto the seat, so the seat gets
            // its own ExpressionItem2 object.
            ExpressionItem2 oldExpression = (ExpressionItem2) ChatRoomManagers.getExpressionManager().getActionItems().get(expressionIndex);
            // expressionIndex must index an ExpressionItem2 in the action list, or the cast above
            // throws ClassCastException.
            ExpressionItem2 newExpression = new ExpressionItem2(oldExpression);
            ChatRoomManagers.getExpressionManager().updateSession(seatIndex, newExpression);
        }
    }

    @Override
    public void onMemberAction(SparseIntArray mics, boolean pingFlag) {
        // A ping with an empty map silently clears every seated member's session before the
        // refresh; a ping with entries only refreshes.
        if (pingFlag) {
            if (mics.size() <= 0) {
                for (MemberInfo info : ChatRoomManagers.getMusicRoomManager().getSeats()) {
                    ChatRoomManagers.getExpressionManager().removeSessionSilently(info.getUserId());
                }
            }
            ChatRoomManagers.getExpressionManager().notifyChanged();
        }
        // Each entry maps a session key to an action item index. For example, {1001 -> 3} copies
        // action item 3 into session 1001.
        for (int i = 0; i < mics.size(); i++) {
            int key = mics.keyAt(i);
            int seat = mics.get(key);

            ExpressionItem2 oldExpression = (ExpressionItem2) ChatRoomManagers.getExpressionManager().getActionItems().get(seat);
            ExpressionItem2 newExpression = new ExpressionItem2(oldExpression);
            ChatRoomManagers.getExpressionManager().updateSession(key, newExpression);
        }
    }

    @Override
    public void onQueryUserGiftInfo(int uid, MemberInfo info) {
        MessageProxy.sendMessage(40120227, uid, info);
    }

    @Override
    public void onMemberSpreadFlowers(int result, int senderId, String senderName, int receiverId, String content, long time, int count, int source, int type) {
        // Failures do nothing. A spread is queued as gift news and then as a red envelope feed
        // whose extra is the receiver id.
        if (result == 0) {
            GiftSpreadData spreadData = new GiftSpreadData(time, receiverId, senderId, senderName, content, count, source);
            spreadData.setSpreadType(type);

            RoomUIManager.enqueueGiftNews(spreadData);

            // Source 2 skips 40120203, and type 4 also posts the content string through 40120322.
            if (source != 2) {
                MessageProxy.sendMessage(40120203, spreadData);
            }

            if (type == 4) {
                MessageProxy.sendMessage(40120322, content);
            }

            NewsFeed newsFeed = new NewsFeed();
            newsFeed.setUserId(senderId);
            newsFeed.setExtra(receiverId);
            RoomUIManager.enqueueRedEnvelop(newsFeed);
        }
    }

    @Override
    public void onSelfSupportSpeaker(int result, int index, SparseIntArray status) {
        // The status map is applied with the flag false before the checked state is updated for
        // this result and index.
        StatusCache.update(false, status);
        StatusCache.updateChecked(result, index, status);
        MessageProxy.sendMessage(40120207, result);
    }

    @Override
    public void onMemberSupportSpeaker(boolean result, SparseIntArray status) {
        // The boolean result is handed to StatusCache along with the map, unlike the self variant,
        // which always passes false.
        StatusCache.update(result, status);
        MessageProxy.sendEmptyMessage(40120208);
    }

    @Override
    public void onMemberChallengeState(SparseIntArray array) {
        // The array is not read; only the refresh message is posted.
        MessageProxy.sendEmptyMessage(40120213);
    }

    @Override
    public void onSelfQuerySpeakOrderListSize(int gold, int roomId) {
        MessageProxy.sendMessage(40120230, gold, roomId);
    }

    @Override
    public void onSelfStartSolo(int result, int seatIndex) {
        // Self status is refreshed whatever the result, so a failed solo start still resyncs the
        // UI.
        ChatRoomManager.refreshSelfStatus();
        MessageProxy.sendMessage(40120246, result);
    }

    @Override
    public void onSelfStopSolo(int result, int seatIndex) {
        if (result == 0) {
            // The solo speaker on that seat is cleared only when the stop succeeded; the result is
            // still posted.
            ChatRoomManager.clearSoloSpeaker(seatIndex);
        }
        MessageProxy.sendMessage(40120247, result);
    }

    @Override
    public void onMemberStartSolo(int result, int addSeat, String seatType) {
        // Assign state 3 is set and the solo speaker recorded from the result and seat values.
        // 40120246 is posted with 0, as if a self start had succeeded.
        ChatRoomManager.setAssignState(3);
        ChatRoomManager.setSoloSpeaker(result, addSeat);
        MessageProxy.sendMessage(40120246, 0);
    }

    @Override
    public void onMemberStopSolo(int seatIndex) {
        // Unlike the self variant, a member stop always clears the seat and posts 0.
        ChatRoomManager.clearSoloSpeaker(seatIndex);
        MessageProxy.sendMessage(40120247, 0);
    }

    @Override
    public void onMemberAdminKickOut(int roomId, String answer) {
        // The officer text is formatted with answer. The admin text is chosen when isAdmin is true
        // for the roomId value, and the notice time is in seconds, from milliseconds divided by
        // 1000.
        String msg = String.format(AppUtils.getContext().getString(R.string.member_kickout_by_officer), answer);
        DaodaoMessageManager.showSystemNotice(ChatRoomManager.isAdmin(roomId) ? AppUtils.getContext().getString(R.string.chat_room_daodao_member_admin_kickout) : msg, 0, (int) (System.currentTimeMillis() / 1000));
    }

    @Override
    public void onQueryMagicInfo(int members, MemberInfo heart) {
        MessageProxy.sendMessage(40120249, members, heart);
    }

    @Override
    public void onMemberVideoStateChange(int result, List<VideoStateChangeInfo> infoList, boolean isFinished) {
        // Each known member's speak-forbidden flag takes the open state. Unless the current user
        // is sharing video, video stays enabled only if it was already enabled and is not paused:
        // paused gives false, enabled and unpaused keeps true, and disabled stays false.
        for (VideoStateChangeInfo info : infoList) {
            MemberInfo member = ChatRoomManager.getMember(info.getUserId());
            if (member != null) {
                member.setSpeakForbiddenFlag(info.isOpen());
                if (!VideoManager.isSelfSharing()) {
                    if (info.isPaused() || member.isVideoEnabled()) {
                        member.setVideoEnabled(info.isPaused() ? false : true);
                    } else {
                        member.setVideoEnabled(false);
                    }
                }
            }
            // Screen event feeds (type 7 when opened, 8 when closed) are queued only while the
            // batch is not finished.
            if (!isFinished) {
                NewsFeed newsFeed = new NewsFeed();
                newsFeed.setType(info.isOpen() ? 7 : 8);
                newsFeed.setUserId(info.getUserId());
                newsFeed.setRelatedUserId(info.getUserId());
                RoomUIManager.enqueueScreenEvent(newsFeed);
            }
        }
        MessageProxy.sendEmptyMessage(40122006);
    }

    @Override
    public void onVideoInvite(int result, int addSeat, int setSpeakOrderId, int spunqueuRing, String temseatId) {
        // The invite updates the screen video state from the seat and order values, then two
        // refresh messages follow.
        ScreenVideoManager.updateState(addSeat, setSpeakOrderId);
        MessageProxy.sendEmptyMessage(40120271);
        MessageProxy.sendEmptyMessage(40122006);
    }

    @Override
    public void onMemberScreenVideoStateChange(int result, List<VideoStateChangeInfo> infoList, boolean isFinished) {
        // Movie pending start follows admin status, and screen members are updated before
        // 40122006. Unlike camera video, a feed is queued for every entry whatever isFinished
        // says: type 12 when opened, 14 when closed.
        MoviePlaylistManager.getInstance().setPendingStart(ChatRoomManager.isAdmin(MasterManager.getMasterId()));
        ScreenVideoManager.updateMembers(infoList, isFinished);

        MessageProxy.sendEmptyMessage(40122006);

        for (VideoStateChangeInfo info : infoList) {
            NewsFeed newsFeed = new NewsFeed();
            newsFeed.setType(info.isOpen() ? 12 : 14);
            newsFeed.setUserId(info.getUserId());
            newsFeed.setRelatedUserId(info.getUserId());
            RoomUIManager.enqueueScreenEvent(newsFeed);
        }
    }

    @Override
    public void onScreenVideoInvite(int result, int seatIndex, int memberUid, int switchMainFlag, String examId) {
        ScreenVideoManager.updateState(seatIndex, memberUid);
        MessageProxy.sendEmptyMessage(40120271);
        MessageProxy.sendEmptyMessage(40122006);
    }

    @Override
    public void onSetCostRoomCoin(int isOpen) {
        // Only 1 means open; any other value shows the closed toast and stores false.
        if (isOpen == 1) {
            AppUtils.showToast(R.string.chat_room_room_coin_opened);
        } else {
            AppUtils.showToast(R.string.chat_room_room_coin_closed);
        }
        ChatRoomManager.setRoomOpen(isOpen == 1);
        MessageProxy.sendEmptyMessage(40120251);
    }

    @Override
    public void onQueryRoomCoin(int result, int coin, int isOpen) {
        // The coin value is stored as a room flag, and the open state follows isOpen == 1.
        ChatRoomManager.setRoomFlag(coin);
        ChatRoomManager.setRoomOpen(isOpen == 1);
        MessageProxy.sendEmptyMessage(40120252);
    }

    @Override
    public void onSelfChatroomShake(int result, int playState) {
        // Only failures are reported; a successful shake posts nothing.
        if (result != 0) {
            MessageProxy.sendMessage(40120254, result, playState);
        }
    }

    @Override
    public void onMemberShakeState(int control, int mainUid) {
        // Control 1 starts the shake and any other value stops it. Reconnect replay calls this
        // with (0, 0) to stop it, and 40120271 follows only when starting.
        ChatRoomManager.getSeatManager().setSpeaking(control == 1);
        ChatRoomManager.getSeatManager().startSpeak(control == 1, mainUid);

        MessageProxy.sendMessage(40120255, 0, control);

        if (control == 1) {
            MessageProxy.sendEmptyMessage(40120271);
        }
    }

    @Override
    public void onSelfShakeResponse(int uid, int seatIndex) {
        MessageProxy.sendMessage(40120256, uid, seatIndex);
    }

    @Override
    public void onMemberShakeResponse(List<Integer> seatid) {
        // The queue is replaced with the list; reconnect replay passes null, which clears it and
        // posts a null payload.
        ChatRoomManager.getSeatManager().setQueue(seatid);

        MessageProxy.sendMessage(40120257, seatid);
    }

    @Override
    public void onMemberShakeResult(List<MemberInfo> members) {
        // Shake state and queue are reset before the winners are examined.
        ChatRoomManager.getSeatManager().setSpeaking(false);
        ChatRoomManager.getSeatManager().setQueue(null);
        ChatRoomManager.getSeatManager().startSpeak(false, 0);

        for (MemberInfo info : members) {
            // Entries that are not the current user are skipped, and every entry is skipped when
            // the current user owns the room. Otherwise the first match makes the room private,
            // blocks movie play outside a solo match, and ends the loop.
            if (info.getUserId() != MasterManager.getMasterId() || ChatRoomManager.getRoomInfo().getOwnerId() == MasterManager.getMasterId()) {
                continue;
            }
            ChatRoomManager.setPrivateRoomAndRefresh(true);
            if (!ChatRoomManager.isSoloMatch()) {
                MoviePlaylistManager.getInstance().applyPlayPermission(false);
            }
            break;
        }

        MessageProxy.sendMessage(40120258, members);

    }

    @Override
    public void onSelfSetBackground(int result, int bgId) {
        AppLogger.i("RoomStateResponse", "onSelfSetBackground == result:" + result + "roomBgId:" + bgId);
        // The background id is stored even when the request failed; only the toast differs.
        ChatRoomManager.setRoomBgId(bgId);
        if (result == 0) {
            AppUtils.showToast(R.string.chat_room_background_setting_success);
        } else {
            AppUtils.showToast(R.string.chat_room_background_setting_faild);
        }
    }

    @Override
    public void onNotifySettingChg(int result, int bgId, int timeLimit, PraiseGiftCntModel giftCnt, int source) {
        // giftCnt.toString() is called for the log, so the model must be non-null even on failure.
        // Everything below runs only for result 0.
        AppLogger.i("RoomStateResponse", "onNotifySettingChg ====result:" + result + "roomBgId:" + bgId + "    gift:" + giftCnt.toString());
        if (result == 0) {
            // A non-negative background id is applied only while the cached string is empty.
            if (bgId >= 0) {
                if ("".equals(RoomUIManager.getCachedString())) {
                    ChatRoomManager.setRoomBgId(bgId);
                    MessageProxy.sendMessage(40120265);
                }
            }
            // Gift id -1 leaves the flower state untouched, a positive id opens it, and 0 or other
            // negatives close it.
            if (giftCnt.getGiftId() != -1) {
                if (giftCnt.getGiftId() > 0) {

                    // A non-owner gets the open notice (feed type 10) once, guarded by the shown
                    // flag.
                    if (MasterManager.getMasterId() != ChatRoomManager.getRoomInfo().getOwnerId()) {
                        if (!RoomUIManager.isFlowerNoticeShown()) {
                            RoomUIManager.setFlowerNoticeShown(true);
                            RoomUIManager.enqueueThumbUp(new NewsFeed(ChatRoomManager.getRoomInfo().getOwnerId(), "", 10));
                        }
                    }
                    giftCnt.setOpen(true);
                    RoomUIManager.updatePraiseGiftCnt(giftCnt);
                    // The toast shows only when someone other than the current user gave the
                    // flower to the current user. For example, giver 777 with receiver equal to
                    // the current user shows the count and the gift name from GiftCache.
                    if (giftCnt.getPraiseGiveGiftUserId() != MasterManager.getMasterId() && giftCnt.getPraiseGiveGiftUserId() != 0 && giftCnt.getPraiseUserId() == MasterManager.getMasterId()) {
                        GiftInfo gift = GiftCache.getGift(giftCnt.getGiftId());
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_get_thumb_up_flower_tips), giftCnt.getGiftCount(), gift.getName()));
                    }
                    // A praise user id of 0 means the flower is open to everyone.
                    RoomUIManager.setFlowerForAll(giftCnt.getPraiseUserId() == 0);
                    MessageProxy.sendMessage(40120267);
                } else {
                    // On close, a non-owner gets a closing feed (type 11) only if stats were open,
                    // and the notice flag resets so the next opening shows again.
                    if (MasterManager.getMasterId() != ChatRoomManager.getRoomInfo().getOwnerId()) {
                        if (RoomUIManager.getRoomStats().isOpen()) {
                            RoomUIManager.enqueueThumbUp(new NewsFeed(ChatRoomManager.getRoomInfo().getOwnerId(), "", 11));
                        }
                        RoomUIManager.setFlowerNoticeShown(false);
                    }
                    RoomUIManager.getRoomStats().setOpen(false);
                    MessageProxy.sendEmptyMessage(40120267);
                }
            }

            // A negative time limit leaves it unchanged. A positive one with source 0 also queues
            // a feed whose user id field holds the limit value.
            if (timeLimit >= 0) {
                if (timeLimit > 0 && source == 0) {
                    NewsFeed newsFeed = new NewsFeed();
                    newsFeed.setUserId(timeLimit);
                    RoomUIManager.addTimeLimitNewsFeed(newsFeed);
                }
                ChatRoomManager.setTimeLimitSpeak(timeLimit);
                MessageProxy.sendMessage(40120297, source);
            }
        }
    }

    @Override
    public void onSelfLockSeat(int retCode, int seatIndex, SeatLock seatLock) {
        // Only successful locks change the seat and notify; failures are silent.
        if (retCode == 0) {
            ChatRoomManagers.getMusicRoomManager().setSeatLock(seatIndex, seatLock);
            MessageProxy.sendMessage(40120266, retCode, seatIndex);
        }
    }

    @Override
    public void onSelfUnlockSeat(int retCode, int seatIndex) {
        if (retCode == 0) {
            // A successful unlock removes the seat's lock and posts the same 40120266 message as a
            // lock.
            ChatRoomManagers.getMusicRoomManager().removeSeatLock(seatIndex);

            MessageProxy.sendMessage(40120266, retCode, seatIndex);
        }
    }

    @Override
    public void onMemberLockSeat(int retCode, boolean isAll, SparseArray<SeatLock> seatDecoration) {
        if (retCode == 0) {
            int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
            int masterId = MasterManager.getMasterId();

            // A full update first syncs the whole lock set, then every entry is still filtered
            // below.
            if (isAll) {
                ChatRoomManagers.getMusicRoomManager().syncSeatLocks(seatDecoration);
            }

            for (int i = 0; i < seatDecoration.size(); i++) {
                int key = seatDecoration.keyAt(i);
                SeatLock decoration = seatDecoration.valueAt(i);
                // locks are kept unless the master can pass them, the owner always sees them
                if ((!(decoration instanceof OpenLock)) && ((ownerId == masterId) || (!decoration.canUse(UserCardManager.getMasterCard())))) {
                    ChatRoomManagers.getMusicRoomManager().setSeatLock(key, decoration);
                } else {
                    ChatRoomManagers.getMusicRoomManager().removeSeatLock(key);
                }

                // One 40120266 message is posted for each seat key in the update.
                MessageProxy.sendMessage(40120266, retCode, key);
            }
        }
    }

    @Override
    public void onSelfSetPraiseCost(int result, int roomId, PraiseGiftCntModel model) {

        // On success with a positive gift id, the model is stamped with the user's name and
        // opened, the tip shows, and the open time is stored for the 30 s join window. A gift id
        // of 0 or less zeroes that time and closes the model.
        if (result == 0) {
            if (model.getGiftId() > 0) {

                model.setMessage(MasterManager.getMasterName());
                RoomUIManager.updatePraiseGiftCnt(model.setOpen(true));
                RoomUIManager.showFlowerTip();
                RoomUIManager.setFlowerOpenTime(System.currentTimeMillis());
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_thumb_up_flower_open_success));
                MessageProxy.sendEmptyMessage(40120316);
            } else {
                RoomUIManager.setFlowerOpenTime(0L);
                RoomUIManager.updatePraiseGiftCnt(model.setOpen(false));
            }
        } else if (result == 1020061) {
            RoomUIManager.updatePraiseGiftCnt(model.setOpen(true));
            RoomUIManager.setThumbUpSeconds(roomId);
            MessageProxy.sendEmptyMessage(40120272);
        } else if (result == 1020054) {
            AppUtils.showToast(R.string.common_chatroom_already_open_thumb_up_flower_tips);
        } else {
            RoomUIManager.updatePraiseGiftCnt(model.setOpen(false));
        }
        // The final message carries 1 for any failure and 0 for success.
        MessageProxy.sendMessage(40120267, result != 0 ? 1 : 0);
    }

    public void onExpressionUpdated(int result, int oldStorePosition, int currentStorePosition) {
        // Panel items that are not ExpressionModel must be ExpressionItem2, or the cast throws
        // ClassCastException; only a successful result copies anything.
        if (result == 0) {
            // Copies the panel item at oldStorePosition onto currentStorePosition, like onSelfSetAction:
            // server (dynamic) expressions are ExpressionModel, the built-in games and actions ExpressionItem2.
            ExpressionItem oldExpression = ChatRoomManagers.getExpressionManager().getItems().get(oldStorePosition);
            ExpressionItem newExpression = oldExpression instanceof ExpressionModel ? new ExpressionModel((ExpressionModel) oldExpression) : new ExpressionItem2((ExpressionItem2) oldExpression);
            ChatRoomManagers.getExpressionManager().updateSession(currentStorePosition, newExpression);
        }
    }

    @Override
    public void onMemberDynamicExpression(int result, int expressionId, int userId) {
        if (result == 0) {
            // The server (dynamic) expression is looked up by its id and shown, in a copy of its
            // own, on the member's session.
            ExpressionModel expression = (ExpressionModel) ChatRoomManagers.getExpressionManager().getItemsById().get(expressionId);
            // The cast requires the item stored under expressionId to be an ExpressionModel.
            ChatRoomManagers.getExpressionManager().updateSession(userId, new ExpressionModel(expression));
        }
    }

    @Override
    public void onMemberRandomExpression(int result, int storePosition, int currentStorePosition, int seatIndex) {
        if (result == 0) {

            // The new sticker keeps every field of the stored one except the position argument,
            // which takes currentStorePosition; the copy goes to the seat's session.
            StickerItem oldSticker = (StickerItem) ChatRoomManagers.getExpressionManager().getGameItems().get(storePosition);
            StickerItem newSticker = new StickerItem(oldSticker.getId(),
                    oldSticker.getDuration(),
                    oldSticker.getLabel(),
                    oldSticker.getParamA(),
                    oldSticker.getParamB(),
                    currentStorePosition,
                    oldSticker.getIconResId(),
                    oldSticker.getAnimResId(),
                    oldSticker.getGameType());
            ChatRoomManagers.getExpressionManager().updateSession(seatIndex, newSticker);
        }
    }

    @Override
    public void onPcsAliveDelay(int result, int storePosition) {
        // Both alive-delay handlers post the same message with the store position, and only on
        // success.
        if (result == 0) {
            MessageProxy.sendMessage(40120274, storePosition);
        }
    }

    @Override
    public void onMdsAliveDelay(int result, int storePosition) {
        if (result == 0) {
            MessageProxy.sendMessage(40120274, storePosition);
        }
    }

    @Override
    public void onMemberStartGraffiti(int result, ScrawlStartModel scrawlStartModel) {
        if (result == 0) {
            // For reason 1, each color's initial color is set from its current color before the
            // model is stored.
            if (scrawlStartModel.getReason() == 1) {
                for (ScrawlColorModel scrawlColorModel : scrawlStartModel.getInitColorList()) {
                    scrawlColorModel.setInitColor(scrawlColorModel.getColor());
                }
            }

            RoomUIManager.setLiveFlag(true);
            RoomUIManager.setRoomInfo(scrawlStartModel);

            // penIndex stays 0 if the user's seat index matches no entry. getSeatIndexOfUid is
            // unboxed with intValue, so it must not return null.
            int penIndex = 0;

            for (ScrawlColorModel scrawlColorModel : scrawlStartModel.getInitColorList()) {
                if (scrawlColorModel.getSeatId() == ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(MasterManager.getMasterId()).intValue()) {
                    penIndex = scrawlColorModel.getColor();
                }
            }
            // Every entry with the pen's color sets the scrawl color to its seat id, and the last
            // match wins. For example, entries {seat 1: 3, seat 2: 5} with the user on seat 2 give
            // penIndex 5 and then scrawl color 2.
            for (ScrawlColorModel scrawlColorModel : scrawlStartModel.getInitColorList()) {
                if (penIndex == scrawlColorModel.getColor()) {
                    RoomUIManager.setScrawlColor(scrawlColorModel.getSeatId());
                }
            }

            // Only non-owners get the graffiti start feed.
            if (ChatRoomManager.getRoomInfo().getOwnerId() != MasterManager.getMasterId()) {
                RoomUIManager.enqueueScrawl(new NewsFeed());
            }

            RoomUIManager.setWidgetFlag(true);
            MessageProxy.sendMessage(40120278, ChatRoomManager.getRoomType(), scrawlStartModel);
        }
    }

    @Override
    public void onMemberStopGraffiti(int result, int position, int type) {
        if (result == 0) {
            // Stopping clears the live flag and model and restores color 1 and width 2 before
            // 40120279 carries the type.
            RoomUIManager.setLiveFlag(false);
            RoomUIManager.setRoomInfo((ScrawlStartModel) null);

            RoomUIManager.setScrawlColor(1);
            RoomUIManager.setScrawlWidth(2);
            MessageProxy.sendMessage(40120279, type);
        }
    }

    @Override
    public void onMemberTips(int result, String announcement) {
        if (result == 0) {
            // The announcement is stored only on success, before 40120281 is posted.
            RoomUIManager.setAnnouncement(announcement);

            MessageProxy.sendMessage(40120281);
        }
    }

    @Override
    public void onMemberGraffitiColourChg(int result, int seatIndex, int index) {
        if (result == 0) {
            // Only seats 1 through 9 are accepted; for example, 0 or 10 are ignored.
            if (seatIndex > 0 && seatIndex <= 9) {
                RoomUIManager.setSeatScrawlColor(seatIndex, index);
            }
        }
    }

    @Override
    public void onSelfStartMagicFinger(int result, int roomId, int answer) {
        if (result != 0) {
            // Failure 26 shows the not-enough-coins toast; every other failure shows the generic
            // start-failed toast.
            if (result == 26) {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_lock_golden_coin_not_enough_tip));
            } else {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_game_start_fail_tip));
            }
        }
    }

    @Override
    public void onMemberMagicFinger(int result, AccompanyItemInfo user, int storePosition) {
        if (result == 0) {
            // The current user becomes the next accompany entry and anyone else the current one. A
            // bulletin with id 0 is then built from the user's name, id, level icon and the
            // current time.
            if (user.getUserId() == MasterManager.getMasterId()) {
                RoomUIManager.setAccompanyNext(user);
            } else {
                RoomUIManager.setAccompanyCurrent(user);
            }
            GiftMessageBulletin.Builder builder = new GiftMessageBulletin.Builder(0L);
            builder.withContent(user.getName())
                    .withSendFromId(user.getUserId())
                    .withReceivedTime(System.currentTimeMillis())
                    .withIcon(ChatRoomHelper.getAccompanyMozhiIcon(user.getLevel()));
            GiftMessageDispatcher.getInstance().dispatchGift(builder.build());
            MessageProxy.sendEmptyMessage(40120407);

        } else {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_game_start_fail_tip));
        }
    }

    @Override
    public void onSelfSetSubsSpeakerOrderState(int result, boolean permission) {
        if (result == 0) {
            // The option is stored only on success.
            ChatRoomManager.setOptionEnabled(permission);
        }
    }

    @Override
    public void onMemberSpeakerOrderCnt(int result, int seatIndex) {
        if (result == 0) {
            // The seat index is forwarded only for successful results.
            MessageProxy.sendMessage(40120296, seatIndex);
        }
    }

    @Override
    public void onSelfGetRoomPraiseList(int result, RoomLikeModel roomLikeModel) {
        // The like model is stored whatever the result; the result goes to 40120060.
        DaodaoMessageManager.updateLikeModel(roomLikeModel);

        MessageProxy.sendMessage(40120060, result);
    }

    @Override
    public void onSelfSetManager(int result, int oper) {
        if (result == 0) {
            // oper becomes the room level; 0 shows the cancel-admin toast and any other value the
            // set-admin toast.
            ChatRoomManager.setRoomLevel(oper);
            if (oper == 0) {
                AppUtils.showToast(R.string.chat_room_daodao_calcel_admin_tips);
            } else {
                AppUtils.showToast(R.string.chat_room_daodao_set_admin_tips);
            }
        } else if (result == 1020052) {
            AppUtils.showToast(R.string.chat_room_daodao_set_manager_version_low);
        }
    }

    @Override
    public void onSelfReceiveBeckonGift(int result, int seatIndex, int seatLock) {
        if (result == 0) {
            // A successful claim clears the mic controller before the seat index and lock value
            // are posted.
            RoomUIManager.setMicController((MicController) null);
            MessageProxy.sendMessage(40120305, seatIndex, seatLock);
        }
    }

    @Override
    public void onMemberBeckonGift(int originResult, int deviceId, int hand_count, int result) {
        // The broadcast is kept as the current controller, and the accompany timer starts from its
        // result value.
        MicController state = new MicController();
        state.setDeviceId(deviceId);
        state.setResult(result);
        state.setHandCount(hand_count);
        state.setOriginResult(originResult);
        RoomUIManager.setMicController(state);
        RoomUIManager.startAccompanyTimer(result);
        MessageProxy.sendMessage(40120306, state);
    }

    @Override
    public void onMemberAllRoomGift(int result, GiftMessage giftMessage) {
        if (result == 0) {
            // Only successful all-room gifts are pushed to the task queue.
            RoomTaskQueue.push(giftMessage);
        }
    }

    @Override
    public void onMemberRoomSpecialPower(int result, List<PowerInfo> list) {
        if (result == 0) {
            // The power list replaces the mic list only on success.
            ChatRoomManager.setMicList(list);
        }
    }

    @Override
    public void onSelfTransferAccompanyRoom(PeerPairInfo peerPairInfo) {
        MessageProxy.sendMessage(40120333, peerPairInfo);
    }

    @Override
    public void onMemberRequestTransfer(PeerPairInfo peerPairInfo) {
        // Only successful requests involving the current user are handled. While messages are
        // enabled the transfer is declined at once with dealTransfer(false); otherwise it is
        // forwarded to listeners.
        if (peerPairInfo.isSuccess() && peerPairInfo.involvesUser(MasterManager.getMasterId())) {
            if (RoomUIManager.isMessagesEnabled()) {
                ChatRoomRequest.dealTransfer(false);
            } else {
                MessageProxy.sendMessage(40120334, peerPairInfo);
            }
        }
    }

    @Override
    public void onSelfDealTransfer(PeerPairInfo peerPairInfo) {
        if (peerPairInfo.isSuccess()) {
            // State 2 shows the waiting toast and state 0 the refused toast; other states show
            // nothing.
            if (peerPairInfo.getState() == 2) {
                AppUtils.showToast(R.string.chat_room_delivery_transfer_wait_tips);
            } else if (peerPairInfo.getState() == 0) {
                AppUtils.showToast(R.string.chat_room_delivery_transfer_refuse_tips);
            }
        }
    }

    @Override
    public void onMemberTransferRoom(PeerPairInfo peerPairInfo) {
        if (!peerPairInfo.isSuccess()) {
            return;
        }

        // The refused toast shows only when the current user is one of the two peers and the state
        // is 0. Otherwise state 1 plays the delivery animation for involved users, or for anyone
        // while messages are disabled.
        if (peerPairInfo.getPeerId1() != MasterManager.getMasterId() && peerPairInfo.getPeerId2() != MasterManager.getMasterId() || peerPairInfo.getState() != 0) {
            if (peerPairInfo.getState() == 1) {
                if (peerPairInfo.involvesUser(MasterManager.getMasterId())) {
                    ChatRoomHelper.playDeliveryAnim(peerPairInfo);
                } else if (!RoomUIManager.isMessagesEnabled()) {
                    ChatRoomHelper.playDeliveryAnim(peerPairInfo);
                }
            }
        } else {
            AppUtils.showToast(R.string.chat_room_delivery_transfer_refuse_tips);
        }
    }

    @Override
    public void onNotifyJoinChatroom(PeerPairInfo peerPairInfo) {
        // Only the follower acts on this notice.
        if (!peerPairInfo.isSuccess() || peerPairInfo.getFollowerUserId() != MasterManager.getMasterId()) {
            return;
        }

        MessageProxy.sendEmptyMessage(40120335);
        // The followed room is joined as type 2 right away and again 500 ms later on the UI
        // thread.
        RoomInfo2 roomInfo = new RoomInfo2(peerPairInfo.getRoomId());
        roomInfo.setRoomType(2);
        JoinRoom joinRoom = new JoinRoom(roomInfo, peerPairInfo.getJoinType());

        RoomJoinManager.checkAndJoinRoom(AppUtils.getCurrentActivity(), joinRoom);
        Dispatcher.delayRunOnUiThread(() -> joinRoomDelayed(joinRoom), 500);
    }

    /**
     * Second, delayed join attempt for the same JoinRoom, made against whatever activity is
     * current then.
     */
    private static void joinRoomDelayed(JoinRoom joinRoom) {
        RoomJoinManager.checkAndJoinRoom(AppUtils.getCurrentActivity(), joinRoom);
    }

    @Override
    public void onNotifyChatroomOpen(int result, int senderId, int channel, int time, String content) {
        if (result == 0) {
            // A zero time is replaced with the current time in seconds, e.g. 1700000000 for that
            // many seconds since the epoch.
            if (time == 0) {
                time = (int) (System.currentTimeMillis() / 1000);
            }
            // An interaction notice of kind 3 (room opened), laid out as InteractionNotifyTable
            // stores one: extra = kind, weight = user, title = name, count = time, total = room type.
            ScoreData receive = new ScoreData();
            receive.setExtra(3);
            receive.setWeight(senderId);
            receive.setTitle(content);
            receive.setCount(time);
            receive.setTotal(channel);

            SessionManager.onNotifyEvent(receive);
        }
    }

    @Override
    public void onAudioRecordErrorNotify(int result) {
        // Only error 113 is handled, and only while recording or playing.
        if (result != 113) {
            return;
        }
        if (ChatRoomManager.isRecordingOrPlaying()) {
            // Admins stop recording and post 40123002; other users get a confirm dialog on the UI
            // thread.
            if (ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                ChatRoomRequest.stopAudioRecord();
                MessageProxy.sendEmptyMessage(40123002);
            } else {
                Dispatcher.runOnUiThread(RoomResponseHandler::showRecordError);
            }
        }
    }

    private static void showRecordError() {
        // Both dialog buttons restart recording on seat 0; only confirm also opens the app
        // settings.
        PermissionDialogUtil.getInstance().showConfirmDialog(
                AppUtils.getCurrentActivity(),
                R.string.room_audio_record_error_tips,
                (view, checked) -> onRecordDialogConfirm(view, checked),
                (view, checked) -> onRecordDialogCancel(view, checked));
    }

    private static void onRecordDialogConfirm(View view, boolean checked) {
        // Recording restarts before the settings screen opens. If no activity can show settings,
        // the ActivityNotFoundException becomes a toast.
        ChatRoomManager.startRecord(0, "");
        try {
            PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.chat_room_setting_activity_not_fund);
        }
    }

    private static void onRecordDialogCancel(View view, boolean checked) {
        // Cancel restarts recording on seat 0 and does nothing else.
        ChatRoomManager.startRecord(0, "");
    }

    @Override
    public void onMemberNotifyMsg(String title, int channel, int messageCode) {
        // The notice is passed straight through with its title, channel and code.
        DaodaoMessageManager.showSystemNotice(title, channel, messageCode);
    }

    @Override
    public void onNotifyDisconnectChatroom() {
        // Phase 1 marks the room as disconnected.
        ChatRoomManager.setRoomType(1);
        MessageProxy.sendMessage(40120354, 1);
    }

    @Override
    public void onReconnectChatroomSyncFinish(int result, int reg, List<String> uid) {
        // Leftover callbacks are replayed first, so their restores run before the speak order,
        // playlist and self status resync.
        if (!uid.isEmpty()) {

            for (String callbackName : uid) {
                dispatchReconnectEvent(result, reg, callbackName);
            }
        }

        SeatOrderManager.leaveRoomNative();
        PlaylistManager.syncState();

        ChatRoomManager.refreshSelfStatus();

        // Phase 0 is set and announced last, after all restores.
        ChatRoomManager.setRoomType(0);
        MessageProxy.sendMessage(40120354, 0);
    }

    // replays the callbacks that were left over while reconnecting
    private void dispatchReconnectEvent(int result, int reg, String callbackName) {
        AppLogger.e("ivo-reconnect", "dealLeftResponse: " + callbackName);

        // Names must match exactly. The shake entries call their handlers with off values, a
        // leftover shutdown runs the restore handler, and unknown names are ignored.
        switch (callbackName) {
            case "onMemberScreenVideoStateChange":
                if (ScreenVideoManager.isActive()) {
                    // Screen video is restored only while it is active, and camera video only
                    // while some video is active.
                    VideoManager.restoreScreenVideo();
                }
                break;
            case "onMemberVideoStateChange":
                if (VideoManager.hasActiveVideo()) {
                    VideoManager.restoreVideo();
                }
                break;
            case "onMemberPetAction":
                PetManager.resetPetState();
                break;
            case "onMemberPlayShortVideo":
                MoviePlaylistManager.getInstance().setPendingStart(ChatRoomManager.isAdmin(MasterManager.getMasterId()));
                break;
            case "onMemberStartGraffiti":
                RoomUIManager.restoreGraffiti();
                break;
            case "onMemberShakeState":
                onMemberShakeState(0, 0);
                break;
            case "onMemberShakeResponse":
                onMemberShakeResponse(null);
                break;
            case "onMemberStartSolo":
                ChatRoomManager.restoreSolo();
                break;
            case "onMemberVideoInvite":
                VideoManager.restoreVideoInvite();
                break;
            case "onMemberScreenVideoInvite":
                ScreenVideoManager.restoreInvite();
                break;
            case "onSetTimeLimitSpeakState":
                ChatRoomManager.refreshTimeLimitSpeak();
                break;
            case "onMemberAccompanyApproach":
                // Accompany state is restored only in a public room.
                if (ChatRoomManager.isPublicRoom()) {
                    AccompanyRoomManager.restore();
                }
                break;
            case "onChatRoomShutDown":
                onChatRoomRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyReconnectChatroom(String seatInfo, int flavor, List<MemberInfo> members) {
        // Phase 3 is posted before the type is set.
        MessageProxy.sendMessage(40120354, 3);

        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();

        ChatRoomManager.setRoomType(3);
        // The rest applies only when a room is current and the type matches. A changed name is
        // stored and announced through 40120225, the seats are replaced, and 40120005 is posted
        // with (0, 0). getName() must be non-null.
        if (roomInfo != null && flavor == roomInfo.getRoomType()) {

            if (!roomInfo.getName().equals(seatInfo)) {
                roomInfo.setName(seatInfo);
                MessageProxy.sendEmptyMessage(40120225);
            }
            ChatRoomManagers.getMusicRoomManager().setSeats(members);
            MessageProxy.sendMessage(40120005, 0, 0);
        }
    }

    @Override
    public void onSelfSetRandomExpression(int result, int Gameflag, int uid, int freshVersion, int freshMsgCount) {
    }

    @Override
    public void onRoomCoinNotifyID(int badgeNumber) {

    }

    @Override
    public void onClearSupport(int hand_count) {

    }

    @Override
    public void onSelfSetDynamicExpression(int userId, int fromOtherSeat) {

    }
}
