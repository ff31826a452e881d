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

    /**
     * Callbacks from the match game service; a status or code of 0 means success, and most
     * handlers change MatchGameManager state only on success but still post the message so
     * listeners see failures too.
     */
    @Override
    public void notifyQuad(int status, int arg1, int arg2, int arg3) {
        if (status == 0){
            MatchGameManager.setMode(arg1);
            MatchGameManager.setModeValue(arg2);
            MessageProxy.sendEmptyMessage(40250001);
        }
    }

    @Override
    public void syncPair(int i, int i1) {

    }

    @Override
    public void flagPair(int i, int i1) {

    }

    /**
     * Voice state is always set, to false on any nonzero status, and the status, mark and caller
     * are posted on either outcome.
     */
    @Override
    public void notifyUserList(int status, int i1, int step, int mark, int callUser, List<MatchGameMember> list) {
        boolean flag = status == 0;
        if (flag){
            MatchGameManager.setMatchStep(step);
            MatchGameManager.setRoundStatus(i1);
            MatchGameManager.setSelectedUsers(list);
        }
        MatchGameManager.setVoiceState(flag);
        MessageProxy.sendMessage(40250002,status,mark,callUser);

    }
    @Override
    public void notifyWithItems(int callback, List<MaskedBallChoice> matches) {
        if (callback == 0 && matches != null) {
            MatchGameManager.restoreMatches(matches);
        }
    }

    @Override
    public void notifyWithData(int i,MessageItem item) {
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
    public void confirmPair(int code, int type) {
        if (code == 0){
            MatchGameManager.setCurrentUser(null);
        }
        MessageProxy.sendMessage(40250028,code);
    }

    @Override
    public void cancelPair(int i, int i1) {
        MatchGameManager.onMatchExit(i, i1);
        MatchGameCallManager.onCallStateChanged(i);
    }

    /**
     * Nothing is done once the local master is already matched. The pair is built so each member
     * points to the other through setLikeUser, and the first member takes defaultRound while the
     * second takes defaultSeat.
     */
    @Override
    public void notifyQuint(int code, int userId, int likeId, int attend, int like) {
        if (code == 0 && !MatchGameManager.isMatched(MasterManager.getMasterId())) {
            List<MatchGameMember> userList = new ArrayList<>();
            MatchGameMember user = MatchGameManager.findUserById(userId);
            // A member not yet in the manager is created from the id alone, so the pair is always
            // two entries.
            if (user == null) {
                user = new MatchGameMember(userId);
            }
            user.setCalling(MatchGameMember.MemberDefaults.defaultRound);
            user.setMark(attend);
            user.setLikeUser(likeId);
            userList.add(user);
            MatchGameMember likeUser = MatchGameManager.findUserById(likeId);
            if (likeUser == null) {
                likeUser = new MatchGameMember(likeId);
            }
            likeUser.setCalling(MatchGameMember.MemberDefaults.defaultSeat);
            likeUser.setMark(like);
            likeUser.setLikeUser(userId);
            userList.add(likeUser);
            MatchGameManager.appendMatchList(userList);
            MessageProxy.sendMessage(40250007, code, userList);
        }
    }

    @Override
    public void resetPair(int statue, int attend) {
        MatchGameManager.applyVoiceSettings(statue == 0, attend);
    }

    /**
     * If no handler takes the join message on the first send, it is sent again 500 ms later so a
     * listener registered late still receives it.
     */
    @Override
    public void notifyWithPlayer(int i, MatchGameMember matchUser) {
        if (i == 0 && matchUser != null){
            MatchGameManager.placeUser(matchUser);
            if (!MessageProxy.sendMessage(40250008,matchUser)){
                MatchGameManager.log("\u6210\u5458\u52a0\u5165\u65e0\u6d88\u606f\u5904\u7406 " + matchUser.toString());
                MessageProxy.sendMessageDelay(40250008,0,matchUser,500);
            }

            MatchGameManager.log(matchUser.getSeat() + "\u53f7\u6210\u5458\u52a0\u5165 : " + matchUser.toString());
        }

    }

    @Override
    public void notifyCode(int statue) {
        if (statue == 113){
            Dispatcher.delayRunOnUiThread(MatchGameEventHandler::showRecordPermissionDialog,1000);
        }
    }

    @Override
    public void notifyStart() {
        MatchGameManager.restoreAudio();
    }

    @Override
    public void notifyTriple(int i, int i1, int i2) {

    }

    @Override
    public void notifyTimed(int i, long i1) {

    }

    @Override
    public void confirmWithIds(int i, List<Integer> list) {
        if (i == 0){
            MessageProxy.sendMessage(40250010,list);
        }
    }

    /**
     * For the master, the state becomes 2 unless it is already 4, so state 4 is never overwritten
     * here.
     */
    @Override
    public void confirmQuad(int statue, int userId, int timeout, int status) {
        MatchGameManager.updateMatchPosition(userId, timeout, status);
        if (userId == MasterManager.getMasterId()) {
            if(MatchGameManager.getMatchState() != 4){
                MatchGameManager.setMatchState(2);
            }
        }
    }

    /**
     * Phase B and phase A are checked separately, so one call can run both branches.
     */
    @Override
    public void confirmTriple(int statusCode, int userId, int timerout) {
        if( MatchGameManager.isRoundPhaseB(timerout) ) {
            if (userId == MasterManager.getMasterId()) {
                MatchGameManager.setMatchState(3);
            }
            // The current user is cleared only while the state is neither 4 nor 2.
            if (MatchGameManager.getCurrentUser() != null && MatchGameManager.getCurrentUser().getUserId() == userId) {
                if(MatchGameManager.getMatchState() != 4 && MatchGameManager.getMatchState() != 2) {
                    MatchGameManager.setCurrentUser(null);
                }
            }

            MatchGameManager.log("\u88ab\u6295\u51fa\u7684\u6210\u5458\u4e3a  userId : " + userId + "   reason " +  timerout);
            MatchGameManager.setJoinState(userId);
            // The removal message goes out after 1000 ms, carrying the member taken from the
            // manager at this moment.
            MessageProxy.sendMessageDelay(40250012, timerout, MatchGameManager.takeUser(userId), 1000);
        }

        if (statusCode == 0) {
            if (MatchGameManager.isRoundPhaseA(timerout)) {
                // A missing member ends the call here without posting a message.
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
    public void updatePair(int i, int i1) {
        MatchGameManager.resetCallTimer(i, i1);
        MessageProxy.sendMessage(40250013,i,i1);
    }

    /**
     * The call is marked connected and accepted before the voice check, so the accept goes out
     * even when voice is inactive.
     */
    @Override
    public void scorePair(int i, int i1) {
        MatchGameManager.log("-------\u88ab\u53eb\u51c6\u5907\u5b8c\u6bd5------");
        MatchGameCallManager.setCallConnected(true);
        MatchGameCallManager.sendCallAccept();
        if (MatchGameCallManager.isCallVoiceActive()){
            // The other party is found through the master's like user, and nothing is called if
            // either lookup returns null.
            MatchGameMember member = MatchGameManager.findMatchUser(MasterManager.getMasterId());
            if (member != null){
                MatchGameMember otherUser = MatchGameManager.findMatchUser(member.getLikeUser());
                if (otherUser != null){
                    MatchGameCallManager.callOutUser(otherUser.getMark());
                }
            }
        }
    }

    /**
     * Every notice is queued and posted; only notices for the master are stored as shown, and only
     * when the table is available.
     */
    @Override
    public void notifyMessage(GiftNotifyData message) {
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
    public void cancelTriple(int i, int i1, int i2) {
        if (i == 0) {
            MessageProxy.sendMessage(40250039,i1);
        }
    }

    @Override
    public void cancelQuad(int i, int i1, int i2, int i3) {
        if (i == 0) {
            MessageProxy.sendMessage(40250040, i1, i2);
        }
    }

    /**
     * Success posts the value first and 0 second, while resetTriple posts i2 first and the blocked
     * id second, both under the same message id.
     */
    @Override
    public void rankPair(int i, int i1) {
        if (i == 0){
            MessageProxy.sendMessage(40250044,i1,0);
        }
    }

    @Override
    public void resetTriple(int i, int i1, int i2) {
        if (i == 0) {
            MatchGameManager.addBlockedId(i1);
            MessageProxy.sendMessage(40250044, i2, i1);
        }
    }

    @Override
    public void timePair(int resultCode, int gender) {
        if (resultCode == 0){
            UserSettings.setRandomMatchAvatar(gender);
        }

        MessageProxy.sendMessage(40190027,resultCode,gender);
    }

    @Override
    public void roundPair(int i, int i1) {
        MessageProxy.sendMessage(40120087, i);
    }

    /**
     * The avatar is saved only when the user is the master, and it is forwarded only while the
     * random match stage is 4. The result message is posted on success and on failure alike.
     */
    @Override
    public void resetQuad(int resultCode, int userId, int gender, int avatarId) {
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
        if (!MessageProxy.sendMessage(40190028, resultCode, userId)){
            MatchGameManager.log("\u968f\u673a\u901f\u914d\u67e5\u8be2\u5934\u50cf\u7ed3\u679c\u65e0\u6d88\u606f\u5904\u7406 userId : " + userId + "   gender : " + gender + "  avatar" + avatarId);
        }
    }

    private static void showRecordPermissionDialog() {
        PermissionDialogUtil.getInstance().showConfirmDialog(AppUtils.getCurrentActivity(), cn.jiubanapp.android.R.string.go_settings_open_record_permission,
                MatchGameEventHandler::onSettingsClick,
                MatchGameEventHandler::onCancelClick);
    }

    /**
     * The match is exited before the settings screen opens. If no activity can handle the request,
     * a toast is shown in its place.
     */
    private static void onSettingsClick(View view,boolean check) {
        MatchGameManager.exitMatch();
        try {
            PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
        }catch (ActivityNotFoundException e){
            AppUtils.showToast(cn.jiubanapp.android.R.string.can_not_open_settings);
        }
    }

    /**
     * Cancelling also exits the match, so the match never goes on without the record permission.
     */
    private static void onCancelClick(View view,boolean check) {
        MatchGameManager.exitMatch();
    }
}
