/*
 * Turns game-room responses into app state and UI feedback. Successful results update
 * ValbeVoManager, post numbered messages through MessageProxy, show toasts, or hand gift and pet
 * events to GiftMessageManager as bulletins. Most callbacks do nothing unless the result is
 * RESULT_OK. onKickOut, onQueryInfo, onStartMedia, onMusicEnd and onMemberSpeaking act whatever
 * the result, and onJoinValbeVo maps each failure code to its own feedback. The only instance
 * state is the joined flag used by onMemberSpeaking.
 */
package valbevo.controller;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import chatroom.core.model.GiftMessageBulletin;
import valbevo.game.GameSession;
import valbevo.model.ChatMessage;
import valbevo.model.ValbeVoResultItem;
import valbevo.model.PlayRecord;
import valbevo.model.PlayerScore;
import valbevo.model.ResultInfo;
import valbevo.model.RoundInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;
import message.data.Message2;
import pet.model.PetBaseInfo;

public class ValbeVoResponseHandler implements ValbeVoCallback {

    /**
     * Guards onMemberSpeaking so an empty set is forwarded only once until a non-empty set arrives.
     */
    private boolean joined = false;

    @Override
    public void onExitValbeVo(int result) {
        // Only a successful exit releases the manager and announces it; a failed exit leaves the
        // session in place.
        if (result == RESULT_OK) {
            ValbeVoManager.release();
            MessageProxy.sendEmptyMessage(40310014);
        }
    }

    @Override
    public void onKickOut(int result, int peerId) {
        // Unlike onExitValbeVo, the result is not checked: a kick-out always releases the manager
        // and reports the peer id.
        ValbeVoManager.release();
        MessageProxy.sendMessage(40310026, peerId);
    }

    @Override
    public void onMemberRoomInfo(int result, int speakerSize, List<Integer> list) {
        if (result == RESULT_OK) {
            ValbeVoManager.updateMembers(speakerSize, list);
        }
    }

    @Override
    public void onJoinValbeVo(int result, int roomId, int masterId, int durationAdmin, int durationRun, int gameVersion, List<VipGoldInfo> members) {
        if (result == RESULT_OK) {
            // The room master becomes the painter and state starts at 0 before the session is
            // handed to ValbeVoManager; the game-list subscription follows setGame.
            GameSession session = new GameSession(roomId);
            session.setPainterId(masterId);
            session.setGameState(0);
            session.setMembers(members);
            ValbeVoManager.setGame(session);
            ValbeVoManager.subscribeGameList();
        } else {
            // The two blacklist results go out as messages carrying the room id; the other codes
            // become centered toasts.
            switch (result) {
                case RESULT_USER_INFINITE_BLACK_LIST:
                    MessageProxy.sendMessage(40310001, roomId);
                    break;
                case RESULT_USER_IN_BLACK_LIST:
                    MessageProxy.sendMessage(40310002, roomId);
                    break;
                case RESULT_ROOM_NOT_FOUND:
                    AppUtils.showToastInCenter(R.string.draw_guess_search_room_not_found);
                    break;
                case RESULT_GAME_ROOM_FULL:
                    AppUtils.showToastInCenter(R.string.draw_guess_search_room_full);
                    break;
                case RESULT_IN_RUNAWAY_PUNISHMENT:
                    // durationRun above zero is shown in the punishment text; otherwise
                    // durationAdmin goes into the system blacklist text.
                    if (durationRun > 0) {
                        AppUtils.showToastInCenter(R.string.draw_guess_in_runaway_punishment, durationRun);
                    } else {
                        AppUtils.showToastInCenter(R.string.draw_guess_in_sys_blacklist_tips, durationAdmin);
                    }
                    break;
                case RESULT_ROOM_STATE_NOT_JOIN:
                    AppUtils.showToastInCenter(R.string.draw_guess_join_failed_by_server_maintenance);
                    break;
                case RESULT_ROOM_CLIENT_VERSION_LOW:
                case RESULT_ACTION_CLIENT_VERSION_LOW:
                    AppUtils.showToastInCenter(R.string.chat_room_client_version_low);
                    break;
                case RESULT_CHALLENGE_PEER_CLIENT_VERSION_LOW:
                    AppUtils.showToastInCenter(R.string.chat_room_challenge_peer_client_version_low);
                    break;
                case RESULT_PEER_NOT_IN_BLACK_LIST:
                    AppUtils.showToastInCenter(R.string.draw_guess_search_room_not_blacklist);
                    break;
                // For unknown codes, debug builds show the raw code in the toast, while release
                // builds log it and show a generic string.
                default:
                    if (DebugConfig.isEnabled()) {
                        AppUtils.showToastInCenter("加入房间失败，请稍后重试！" + result);
                    } else {
                        AppLogger.e("加入失败 " + "result=" + result);
                        AppUtils.showToastInCenter(R.string.draw_guess_join_failed_to_result);
                    }
                    break;
            }
        }
        // Sits outside both branches, so the joinValbeVo transaction is closed on success and on
        // every failure.
        TransactionManager.endTransaction("joinValbeVo", 0);
    }

    @Override
    public void onQueryInfo(int result, ResultInfo info) {
        // Forwarded even on failure, with the result code as the first argument, so receivers must
        // check it themselves.
        MessageProxy.sendMessage(40310021, result, info);
    }

    @Override
    public void onQueryPoint(int result, PlayerScore score) {
        if (result == RESULT_OK) {
            MessageProxy.sendMessage(40310020, score);
        }
    }

    @Override
    public void onStartMedia() {
        ValbeVoManager.onHeadsetChanged();
    }

    @Override
    public void onMemberCountDown(int result, int duration, List<Integer> list) {
        if (result == RESULT_OK) {
            // Only the first listed member that MasterManager reports as master triggers a
            // message, posted to the UI thread with the duration and that member's id. If no
            // member is the master, nothing is sent, and list must be non-null on success.
            for (int member : list) {
                if (MasterManager.isMaster(member)) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProxy.sendMessage(40310007, duration, member);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * This callback and the empty ones below (onMemberLeave, onShutDown, onGameReady, onSendSms,
     * onDynamicExpression) accept the response and ignore it.
     */
    @Override
    public void onSeatChange(int result, int roomId) {
    }

    @Override
    public void onMemberSpeaking(Set<Integer> ids) {
        // A call goes through only while the flag is clear, and a non-empty ids clears the flag
        // afterwards; ids must be non-null. Trace from the start: {} is sent and sets the flag, a
        // second {} is dropped, {7} is dropped but clears the flag, and the next {7} is sent and
        // leaves the flag clear.
        if (!joined) {
            joined = true;
            MessageProxy.sendMessage(40310019, ids);
        }

        if (ids.size() > 0) {
            joined = false;
        }
    }

    @Override
    public void onMemberDynamicExpression(int result, int expressionId, int userId) {
        if (result == RESULT_OK) {
            // Arguments go as user id and then expression id, the reverse of the parameter order.
            MessageProxy.sendMessage(40310031, userId, expressionId);
        }
    }

    @Override
    public void onMemberLeave(int result, int memberId, int reason) {
    }

    @Override
    public void onShutDown(int result, int reason) {
    }

    @Override
    public void onGameReady(int result, int opType) {
    }

    @Override
    public void onMemberSeatChange(int result, int memberId, int seatNum) {
        if (result == RESULT_OK) {
            ValbeVoManager.onPlayerStateChange(memberId, seatNum);
        }
    }

    @Override
    public void onMemberGameReady(int result, int opType, int memberId) {
        if (result == RESULT_OK) {
            ValbeVoManager.onPlayerRoleChange(opType, memberId);
        }
    }

    @Override
    public void onMemberJoin(int result, VipGoldInfo info) {
        if (result == RESULT_OK) {
            ValbeVoManager.onPlayerUpdate(info);
        }
    }

    @Override
    public void onMasterIdChange(int result, int masterId) {
        if (result == RESULT_OK) {
            // The manager's current player is set before the message is sent, so a receiver that
            // reads ValbeVoManager sees the new master.
            ValbeVoManager.setCurrentPlayer(masterId);
            MessageProxy.sendMessage(40310027, masterId);
        }
    }

    @Override
    public void onMemberSendSms(int result, Message2 msg) {
        if (result == RESULT_OK) {
            // Member chat is shown as danmaku through ValbeVoChatHelper rather than sent as a
            // MessageProxy message.
            ValbeVoChatHelper.sendDanmaku(msg);
        }
    }

    @Override
    public void onSendSms(int result, int seqId) {
    }

    @Override
    public void onReport(int result, int peerId) {
        if (result == RESULT_OK) {
            // A plain, non-centered toast on success only; a failed report shows nothing.
            AppUtils.showToast(R.string.draw_guess_report_success);
        }
    }

    @Override
    public void onDynamicExpression(int result, int expressionId) {
    }

    @Override
    public void onMemberStartChoice(int result, int userId, int secondsToDraw, int secondsToChoose, int hintCost, ArrayList<String> wordChoices) {
        if (result == RESULT_OK) {
            // The record setters take the arguments crosswise: score gets secondsToChoose, combo
            // gets secondsToDraw and duration gets hintCost.
            PlayRecord record = new PlayRecord();
            // userId goes into the rank field, and the timestamp records when this device received
            // the round start.
            record.setRank(userId);
            record.setScore(secondsToChoose);
            record.setCombo(secondsToDraw);
            record.setDuration(hintCost);
            record.setTags(wordChoices);
            record.setTimestamp(System.currentTimeMillis());
            ValbeVoManager.onRoundStart(record);
        }
    }

    @Override
    public void onWordChoices(int result, List<String> list) {
        if (result == RESULT_OK) {
            MessageProxy.sendMessage(40310010, list);
        }
    }

    @Override
    public void onChoice(int result, String word) {
        if (result == RESULT_OK) {
            MessageProxy.sendMessage(40310011, word);
        }
    }

    @Override
    public void onMemberQuestion(int result, UserInfo2 info) {
        if (result == RESULT_OK) {
            // Same order as onMasterIdChange: the manager state is updated first, then the message
            // carries the same info.
            ValbeVoManager.onWordChanged(info);
            MessageProxy.sendMessage(40310012, info);
        }
    }

    @Override
    public void onAnswer(int result, int point, String word) {
        if (result == RESULT_OK) {
            // Only the point is forwarded; the returned word is not used.
            MessageProxy.sendMessage(40310025, point);
        }
    }

    @Override
    public void onMemberAnswer(int result, RoundInfo info) {
        if (result == RESULT_OK) {
            ValbeVoManager.onAnswerResult(info);
        }
    }

    @Override
    public void onMemberAnswerResult(int result, ChatMessage chatMessage) {
        if (result == RESULT_OK) {
            ValbeVoManager.onRoundResult(chatMessage);
        }
    }

    @Override
    public void onPointResult(int result, List<ValbeVoResultItem> items) {
        if (result == RESULT_OK) {
            ValbeVoManager.onPlayerList(items);
        }
    }

    @Override
    public void onMemberThrowToy(int result, int userId, int peerId, int toyId) {
        if (result == RESULT_OK) {
            MessageProxy.sendMessage(40310023, userId, peerId, toyId);
        }
    }

    @Override
    public void onMusicEnd() {
        // Clears the music flag on every call, since there is no result to check.
        ValbeVoManager.setMusicPlaying(false);
    }

    @Override
    public void onMemberReceiveGift(int result, int sendFromId, int sendToId, int productId, int charm, int point) {
        if (result == RESULT_OK) {
            // Charm and point are not passed on; only sender, receiver, product and
            // receipt time are.
            GiftMessageBulletin.Builder builder = new GiftMessageBulletin.Builder(0L);
            // A new bulletin is built per event, stamped with the receipt time. dispatchGift then
            // checks it against every registered container and may cache it for pollGift.
            builder.withSendFromId(sendFromId)
                    .withSendToId(sendToId)
                    .withReceivedTime(System.currentTimeMillis())
                    .withProductId(productId);
            GiftMessageManager.getInstance().dispatchGift(builder.build());
        }
    }

    @Override
    public void onThrowToy(int result, int toyId, int peerId) {
        if (result == RESULT_OK) {
            // Uses the same message code as onMemberDynamicExpression, with peer id and toy id in
            // the slots that carry user id and expression id there.
            MessageProxy.sendMessage(40310031, peerId, toyId);
        }
    }

    @Override
    public void onMemberGivePet(int result, PetBaseInfo info) {
        if (result == RESULT_OK) {
            GiftMessageBulletin.Builder builder = new GiftMessageBulletin.Builder(0L);
            // The pet event reuses the gift bulletin: pet id fills the sender slot, owner id the
            // receiver slot and grade the product slot, and it then follows the same dispatch path
            // as a gift. info must be non-null on success.
            builder.withSendFromId(info.getPetId())
                    .withSendToId(info.getOwnerId())
                    .withReceivedTime(System.currentTimeMillis())
                    .withProductId(info.getGrade());
            GiftMessageManager.getInstance().dispatchGift(builder.build());
        }
    }
}
