/*
 * Receives match-game events through MatchGameEvents and turns each one into state changes on
 * MatchGameManager or MatchGameCallManager, then posts the outcome through MessageProxy under a
 * numeric message id. State is written before the message is posted. Some handlers change state
 * only when their code is 0 yet post anyway, passing the code along so listeners also see
 * failures. Others post only on success, and several leave the event unhandled. The
 * permission-dialog helpers at the end exit the match whichever button is pressed.
 */
package call.matchgame.controller;

import android.content.ActivityNotFoundException;
import android.view.View;

import call.model.MessageItem;
import call.callcontrol.RandomMatchState;
import call.matchgame.model.MaskedBallChoice;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.permission.PermissionDialogUtil;
import common.prefs.UserSettings;

import database.FunctionDb;
import database.group.GiftNotifyTable;

import message.data.GiftNotifyData;

import java.util.ArrayList;
import java.util.List;

public class MatchGameEventHandler implements MatchGameEvents {

    @Override
    public void notifyQuad(int status, int singleMatchCount, int multiMatchCount, int matchTotal) {
        // Only status 0 stores the two counts. matchTotal is ignored, and the message carries no
        // arguments.
        if (status == 0){
            MatchGameManager.setMode(singleMatchCount);
            MatchGameManager.setModeValue(multiMatchCount);
            MessageProxy.sendEmptyMessage(40250001);
        }
    }

    @Override
    public void syncPair(int result, int delay) {

    }

    @Override
    public void flagPair(int userId, int callerId) {

    }

    @Override
    public void notifyUserList(int status, int sceneId, int roomId, int mark, int durationAdmin, List<MatchGameMember> list) {
        // The room id goes to the match step and the scene id to the round status, which
        // MatchGameDanmakuDirector later uses to look up avatar paths. Voice state mirrors
        // success, so a failed list turns it off. The message is posted either way, with status,
        // mark and durationAdmin.
        boolean flag = status == 0;
        if (flag){
            MatchGameManager.setMatchStep(roomId);
            MatchGameManager.setRoundStatus(sceneId);
            MatchGameManager.setSelectedUsers(list);
        }
        MatchGameManager.setVoiceState(flag);
        MessageProxy.sendMessage(40250002,status,mark,durationAdmin);

    }
    @Override
    public void notifyWithItems(int callback, List<MaskedBallChoice> matches) {
        // No message is posted here, on success or on failure.
        if (callback == 0 && matches != null) {
            MatchGameManager.restoreMatches(matches);
        }
    }

    @Override
    public void notifyWithData(int result,MessageItem item) {
        // The item is forwarded whatever the result code is.
        MatchGameManager.sendMatchUserMessage(item);
    }

    @Override
    public void notifyPair(int status, int userId) {
        if (status == 0){
            MatchGameManager.markSelected(userId);
        }
        MessageProxy.sendMessage(40250006,status);
    }

    @Override
    public void confirmPair(int code, int peerId) {
        if (code == 0){
            MatchGameManager.setCurrentUser(null);
        }
        MessageProxy.sendMessage(40250028,code);
    }

    @Override
    public void cancelPair(int result, int reason) {
        MatchGameManager.onMatchExit(result, reason);
        MatchGameCallManager.onCallStateChanged(result);
    }

    @Override
    public void notifyQuint(int code, int userId, int likeId, int realUserId, int realLikeId) {
        // Runs only on success, and only while the local user is not already matched. It pairs the
        // two ids both ways: with userId 7 and likeId 9, member 7 gets likeUser 9 and mark
        // realUserId, and member 9 gets likeUser 7 and mark realLikeId. Members returned by
        // findUserById have these fields set on the returned objects, and unknown ids get new
        // members.
        if (code == 0 && !MatchGameManager.isMatched(MasterManager.getMasterId())) {
            List<MatchGameMember> userList = new ArrayList<>();
            MatchGameMember user = MatchGameManager.findUserById(userId);
            if (user == null) {
                user = new MatchGameMember(userId);
            }
            user.setCalling(MatchGameMember.MemberDefaults.defaultRound);
            user.setMark(realUserId);
            user.setLikeUser(likeId);
            userList.add(user);
            MatchGameMember likeUser = MatchGameManager.findUserById(likeId);
            if (likeUser == null) {
                likeUser = new MatchGameMember(likeId);
            }
            likeUser.setCalling(MatchGameMember.MemberDefaults.defaultSeat);
            likeUser.setMark(realLikeId);
            likeUser.setLikeUser(userId);
            userList.add(likeUser);
            MatchGameManager.appendMatchList(userList);
            MessageProxy.sendMessage(40250007, code, userList);
        }
    }

    @Override
    public void resetPair(int status, int seatNum) {
        MatchGameManager.applyVoiceSettings(status == 0, seatNum);
    }

    @Override
    public void notifyWithPlayer(int result, MatchGameMember matchUser) {
        if (result == 0 && matchUser != null){
            MatchGameManager.placeUser(matchUser);
            // If sendMessage returns false, the same message is queued once more after 500 ms,
            // with 0 as its int argument. The result of that second post is not checked.
            if (!MessageProxy.sendMessage(40250008,matchUser)){
                MatchGameManager.log("\u6210\u5458\u52a0\u5165\u65e0\u6d88\u606f\u5904\u7406 " + matchUser.toString());
                MessageProxy.sendMessageDelay(40250008,0,matchUser,500);
            }

            MatchGameManager.log(matchUser.getSeat() + "\u53f7\u6210\u5458\u52a0\u5165 : " + matchUser.toString());
        }

    }

    @Override
    public void notifyCode(int status) {
        // Only status 113 gets a response: the record-permission dialog, shown on the UI thread
        // after 1000 ms.
        if (status == 113){
            Dispatcher.delayRunOnUiThread(MatchGameEventHandler::showRecordPermissionDialog,1000);
        }
    }

    @Override
    public void notifyStart() {
        MatchGameManager.restoreAudio();
    }

    @Override
    public void notifyTriple(int result, int countDownType, int countDown) {

    }

    @Override
    public void notifyTimed(int result, long seqId) {

    }

    @Override
    public void confirmWithIds(int result, List<Integer> list) {
        if (result == 0){
            MessageProxy.sendMessage(40250010,list);
        }
    }

    @Override
    public void confirmQuad(int status, int userId, int chooseUserId, int countDown) {
        // The position is updated for any status. For the local user the state becomes 2 unless it
        // is already 4: a state of 3 turns into 2, while a state of 4 is kept.
        MatchGameManager.updateMatchPosition(userId, chooseUserId, countDown);
        if (userId == MasterManager.getMasterId()) {
            if(MatchGameManager.getMatchState() != 4){
                MatchGameManager.setMatchState(2);
            }
        }
    }

    @Override
    public void confirmTriple(int statusCode, int userId, int reason) {
        // This block runs whatever statusCode is. For the local user the state is set to 3 before
        // the current-user check. That check clears the current user only while the state is
        // neither 4 nor 2.
        if( MatchGameManager.isRoundPhaseB(reason) ) {
            if (userId == MasterManager.getMasterId()) {
                MatchGameManager.setMatchState(3);
            }
            if (MatchGameManager.getCurrentUser() != null && MatchGameManager.getCurrentUser().getUserId() == userId) {
                if(MatchGameManager.getMatchState() != 4 && MatchGameManager.getMatchState() != 2) {
                    MatchGameManager.setCurrentUser(null);
                }
            }

            MatchGameManager.log("\u88ab\u6295\u51fa\u7684\u6210\u5458\u4e3a  userId : " + userId + "   reason " +  reason);
            MatchGameManager.setJoinState(userId);
            // takeUser runs at once, but the member it returns is posted, with the reason, only
            // after 1000 ms.
            MessageProxy.sendMessageDelay(40250012, reason, MatchGameManager.takeUser(userId), 1000);
        }

        // Phase A is checked separately and only on success. An unknown user ends the handler
        // without a message.
        if (statusCode == 0) {
            if (MatchGameManager.isRoundPhaseA(reason)) {
                MatchGameMember member = MatchGameManager.removeUser(userId);
                if (member == null) {
                    return;
                }
                MatchGameManager.log(member.getSeat() + "\u53f7\u6210\u5458\u79bb\u5f00::" + member.toString());

                MessageProxy.sendMessage(40250009, member);
            }
        }
    }

    @Override
    public void updatePair(int result, int reason) {
        // The timer reset and the message both happen for any result.
        MatchGameManager.resetCallTimer(result, reason);
        MessageProxy.sendMessage(40250013,result,reason);
    }

    @Override
    public void scorePair(int userId, int calleeId) {
        MatchGameManager.log("-------\u88ab\u53eb\u51c6\u5907\u5b8c\u6bd5------");
        // The call is marked connected and accepted before any outbound call. When voice is
        // active, the local user's match entry leads to its partner through likeUser, and the
        // partner's mark, the real id stored by notifyQuint, is called. A missing entry at either
        // step skips the call.
        MatchGameCallManager.setCallConnected(true);
        MatchGameCallManager.sendCallAccept();
        if (MatchGameCallManager.isCallVoiceActive()){
            MatchGameMember member = MatchGameManager.findMatchUser(MasterManager.getMasterId());
            if (member != null){
                MatchGameMember otherUser = MatchGameManager.findMatchUser(member.getLikeUser());
                if (otherUser != null){
                    MatchGameCallManager.callOutUser(otherUser.getMark());
                }
            }
        }
    }

    @Override
    public void notifyMessage(GiftNotifyData message) {
        // Every gift message is queued and broadcast. Only those addressed to the local user have
        // their notify flag and receive time saved, and only when the table can be obtained.
        MatchGameManager.enqueueMessage(message);
        MessageProxy.sendMessage(40250023,message);
        if (message.getReceiverId() == MasterManager.getMasterId()) {
            GiftNotifyTable giftNotifyTable = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class);
            if (giftNotifyTable != null) {
                giftNotifyTable.saveShownNotify(message.getNotifyFlag(), message.getReceiveTime());
            }
        }
    }

    @Override
    public void notifyWithRoom(int code, MatchGameRoundInfo info) {
        // The room is stored only on success, but info is posted for any code. confirmWithRoom
        // does the same under another message id.
        if (code == 0){
            MatchGameCallManager.setCurrentRoom(info);
        }

        MessageProxy.sendMessage(40250030,info);
    }

    @Override
    public void confirmWithRoom(int code, MatchGameRoundInfo info) {
        if (code == 0){
            MatchGameCallManager.setCurrentRoom(info);
        }
        MessageProxy.sendMessage(40250031,info);
    }

    @Override
    public void cancelTriple(int result, int pitch, int reverb) {
        // The reverb value is not passed on, here or in cancelQuad.
        if (result == 0) {
            MessageProxy.sendMessage(40250039,pitch);
        }
    }

    @Override
    public void cancelQuad(int result, int uid, int pitch, int reverb) {
        if (result == 0) {
            MessageProxy.sendMessage(40250040, uid, pitch);
        }
    }

    /**
     * Success posts the value first and 0 second, while resetTriple posts peerId first and the
     * blocked id second, both under the same message id.
     */
    @Override
    public void rankPair(int result, int peerId) {
        if (result == 0){
            MessageProxy.sendMessage(40250044,peerId,0);
        }
    }

    @Override
    public void resetTriple(int result, int userId, int peerId) {
        if (result == 0) {
            // The user id is added to the blocked list before the message goes out.
            MatchGameManager.addBlockedId(userId);
            MessageProxy.sendMessage(40250044, peerId, userId);
        }
    }

    @Override
    public void timePair(int resultCode, int avatarId) {
        // The avatar is saved only on success, and the message carries the code either way.
        if (resultCode == 0){
            UserSettings.setRandomMatchAvatar(avatarId);
        }

        MessageProxy.sendMessage(40190027,resultCode,avatarId);
    }

    @Override
    public void roundPair(int result, int peerId) {
        // peerId is dropped, so only the result is posted.
        MessageProxy.sendMessage(40120087, result);
    }

    @Override
    public void resetQuad(int resultCode, int userId, int gender, int avatarId) {
        // On success the avatar is saved only for the local user, and it is handed to
        // RandomMatchState only at stage 4. The return value of isSupported is discarded.
        if (resultCode == 0) {
            if (userId == MasterManager.getMasterId()) {
                UserSettings.setRandomMatchAvatar(avatarId);
            }
            if (RandomMatchState.getStage() == 4) {
                RandomMatchState.postMessage(avatarId);
            }
            MatchGameManager.isSupported();
        } else {
            MatchGameManager.log("\u67e5\u8be2\u968f\u673a\u901f\u914d\u5934\u50cf\u5931\u8d25 userId : " + userId);
        }
        // The message is posted for any code, and a false return is only logged.
        if (!MessageProxy.sendMessage(40190028, resultCode, userId)){
            MatchGameManager.log("\u968f\u673a\u901f\u914d\u67e5\u8be2\u5934\u50cf\u7ed3\u679c\u65e0\u6d88\u606f\u5904\u7406 userId : " + userId + "   gender : " + gender + "  avatar" + avatarId);
        }
    }

    private static void showRecordPermissionDialog() {
        // The dialog attaches to the current activity, and both of its buttons exit the match.
        PermissionDialogUtil.getInstance().showConfirmDialog(AppUtils.getCurrentActivity(), cn.jiubanapp.android.R.string.go_settings_open_record_permission,
                MatchGameEventHandler::onSettingsClick,
                MatchGameEventHandler::onCancelClick);
    }

    private static void onSettingsClick(View view,boolean check) {
        // The match ends before settings open. On a device with no settings screen to open, a
        // toast is shown instead of the exception escaping.
        MatchGameManager.exitMatch();
        try {
            PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
        }catch (ActivityNotFoundException e){
            AppUtils.showToast(cn.jiubanapp.android.R.string.can_not_open_settings);
        }
    }

    private static void onCancelClick(View view,boolean check) {
        MatchGameManager.exitMatch();
    }
}
