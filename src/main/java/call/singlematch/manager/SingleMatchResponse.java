/*
 * Turns the callbacks of the one-to-one random match feature into state changes on
 * SingleMatchManager or SingleMatchVideoManager, ends pending TransactionManager transactions, and
 * posts UI messages through MessageProxy. A transaction is ended by passing its exact key string,
 * so each callback rebuilds the key, usually a user id with a fixed suffix. Many callbacks act
 * only when result is 0, while others forward every result so listeners also see failures. Apart
 * from its log tag the class keeps no state, and all shared state lives in the two manager
 * classes.
 */
package call.singlematch.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import api.request.AvatarBackgroundApi;

import call.matchgame.controller.MatchGameManager;
import call.singlematch.b.ImpressionModel;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoDisplayInfo;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;
import java.util.Locale;

import message.data.Message2;

/**
 * The lint suppression covers the String.format calls below that build transaction keys without an
 * explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class SingleMatchResponse implements MessageListener {
    String logTag = "SingleMatchResponse";

    @Override
    public void notifyUpdate(int result) {
        // Builds the key as the master id plus "_randomEnter", e.g. "1234_randomEnter" for master
        // 1234, and passes the raw result as the payload. A transaction opened under any other key
        // is not ended here.
        TransactionManager.endTransaction(String.format("%d_randomEnter", MasterManager.getMasterId()), result);
    }

    @Override
    public void notifyChange(int resultCode, int fromUid, int toUid) {
        // Code 0 takes the match, 1020041 only logs and leaves the matching flag and timeout timer
        // as they are, and every other code is handled as a failure.
        switch (resultCode) {
            case 0:
                AppLogger.i(logTag, "匹配成功");
                // Success clears the pending key that notifyText stored, cancels the timeout timer
                // and records toUid as the call target before matching is switched off.
                SingleMatchManager.setPendingKey("");
                SingleMatchManager.cancelTimeoutTimer();
                SingleMatchManager.setCallTargetId(toUid);
                SingleMatchManager.markStartTime();
                // The status report is sent only when the local user is fromUid, and skipped
                // otherwise.
                if (fromUid == MasterManager.getMasterId()) {
                    SingleMatchManager.reportMatchStatus();
                }
                SingleMatchManager.setMatching(false);
                break;
            case 1020041:
                AppLogger.i(logTag, "------------------正在匹配队列中-----");
                break;
            default:
                AppLogger.i(logTag, "------------------一对一匹配失败-----");
                // Failure ends matching and cancels the timer in the same way as success, but
                // records no target.
                SingleMatchManager.setMatching(false);
                SingleMatchManager.cancelTimeoutTimer();
                MessageProxy.sendEmptyMessage(40260002);
                break;
        }
    }

    @Override
    public void notifyOrder(int result, int u, int s) {

    }

    @Override
    public void notifyRemoved(int result) {
        MessageProxy.sendMessage(40260003);
    }

    @Override
    public void notifyList(int result, int code, List<ImpressionModel> list) {
        // Candidates are stored only on success; a failed result leaves the previous list in place
        // and posts nothing.
        if (result == 0) {
            SingleMatchManager.setCandidates(list);
            MessageProxy.sendEmptyMessage(40260014);
        }
    }

    @Override
    public void notifyLabel(int result, String label) {
    }

    @Override
    public void notifyRemove(int result, int uid) {
        // Success ends the "<uid>_addUserRandomCallLabel" transaction with the uid as payload;
        // failure posts a message instead and leaves that transaction open.
        AppLogger.i("SingleMatchResponse  onAddUserRandomCallLabel", "result:" + result + "  userId:" + uid);
        if (result == 0) {
            TransactionManager.endTransaction(String.format("%d_addUserRandomCallLabel", uid), uid);
        } else {
            MessageProxy.sendEmptyMessage(40260013);
        }
    }

    @Override
    public void notifyText(int result, int p, String key) {
        if (result == 0) {
            // The key stored here stays pending until notifyChange resets it to an empty string on
            // a successful match.
            SingleMatchManager.setPendingKey(key);
            MessageProxy.sendEmptyMessage(40260016);
        }
    }

    @Override
    public void notifyAdd(int result, int uid) {
        // The flag and message are set whatever the result, and the transaction gets the raw
        // result, so the waiter can tell success from failure.
        SingleMatchManager.setTimerA(true);
        MessageProxy.sendEmptyMessage(40260010);

        TransactionManager.endTransaction(String.format("%d_likeRandomCallPeer", uid), result);
    }

    @Override
    public void notifyLevel(int result, int uid) {
        if (result == 0) {
            // Only success ends the transaction; a failed result leaves it open.
            TransactionManager.endTransaction(String.format("%d_dislikeRandomCallPeer", uid), uid);
        }
    }

    @Override
    public void notifyProgress(int result, int uid) {
        if (result == 0) {
            SingleMatchManager.setTimerB(true);
            MessageProxy.sendEmptyMessage(40260010);
        }
    }

    @Override
    public void notifyDelete(int result, int uid, int mid, int coin) {
        // The uid, mid and coin parameters are logged as single, multi and total counts, and on
        // success uid is what showMatchTips receives.
        AppLogger.i("SingleMatchResponse  onAddUserRandomCallLabel", "result:" + result + "  singleCount:" + uid + "multiCount:" + mid + "totalCount:" + coin);
        if (result == 0) {
            SingleMatchManager.showMatchTips(uid);
            MessageProxy.sendEmptyMessage(40190026);
        }
    }

    @Override
    public void notifyFlag(int result) {
        // The result value itself is stored as the start count, without any success check.
        SingleMatchManager.setStartCount(result);
        MessageProxy.sendEmptyMessage(40260021);
    }

    @Override
    public void notifyStop(int result, int rUserID) {
        MessageProxy.sendMessage(40120087, result);
    }

    @Override
    public void notifyResume(int result, int rUserID) {
        if (result == 0) {
            // The entered flag and the message are set only on success.
            SingleMatchManager.setEnteredRoom(true);
            MessageProxy.sendMessage(40260023, rUserID);
        }
    }

    @Override
    public void notifyRank(int result, int rUserID) {
        if (result == 0) {
            // Connected is set only on success, and the peer id travels with the message.
            SingleMatchManager.setConnected(true);
            MessageProxy.sendMessage(40260022, rUserID);
        }
    }

    @Override
    public void notifyName(int result, String name) {
        // This key is formatted with the default locale, while the other keys here use
        // String.format without one.
        String key = String.format(Locale.getDefault(), "%d_getUserRandomCallTruth", MasterManager.getMasterId());
        // The name is voiced only on success and when it is non-empty. The transaction is then
        // always ended with a null payload, and the result and name are always posted.
        if (result == 0 && !TextUtils.isEmpty(name))
            SingleMatchHelper.sendVoice(name);
        TransactionManager.endTransaction(key, null);
        MessageProxy.sendMessage(40260029, result, name);
    }

    @Override
    public void notifyStatus(int result, int rUserID, String status) {
        if (result == 0) {
            // The status string is turned into a URL by AvatarBackgroundApi, and that URL is what
            // gets stored as the session id and posted.
            String sid = AvatarBackgroundApi.getImageUrl(status);
            SingleMatchManager.setSessionId(sid);
            MessageProxy.sendMessage(40260027, rUserID, sid);
        }
    }

    @Override
    public void notifyReplace(int result, int rUserID, int limit) {
        if (result == 0) {
            // The limit is rounded first. A uid that is the master's sets the speed-up limit, and
            // any other uid sets the retry limit.
            int realScore = SingleMatchHelper.roundScore(limit);
            if (MasterManager.isMaster(rUserID))
                SingleMatchManager.setSpeedUpLimit(realScore);
            else
                SingleMatchManager.setRetryLimit(realScore);
            MessageProxy.sendMessage(40260026, rUserID);
        }

        // The score transaction is ended with a null payload on every result, so the waiter must
        // read the stored limits rather than the payload.
        String key = String.format(Locale.getDefault(), "%d_queryUserRandomCallScore", rUserID);
        TransactionManager.endTransaction(key, null);
    }

    @Override
    public void notifyMessage(int result, Message2 message) {
        // The revoke gets the raw result and the message's sequence id, so message must not be
        // null.
        SingleMatchMessageCache.revokeMessage(result, message.getSeqId());
    }

    @Override
    public void notifyMessageAdded(int result, Message2 message) {
        if (result == 0) {
            SingleMatchMessageCache.restoreMessage(message);
        }
    }

    @Override
    public void notifyBatch(int result, int single, int multi) {
        if (result == 0)
            MessageProxy.sendMessage(40260030, single, multi);
    }

    @Override
    public void notifyTimeout(int result, int _count, int _coin) {
        Log.e(logTag, "onQueryRandomSpeedUpCount: _count=>" + _count + ",_coin=>" + _coin);
        if (result == 0)
            MessageProxy.sendMessage(40260034, _count, _coin);
    }

    @Override
    public void notifyCount(int result, int _count) {
        Log.e(logTag, "onRandomSpeedUp: _count=>" + _count);
        // The transaction is ended before the success message is posted, and it receives the raw
        // result.
        String key = String.format("%d_randomSpeedUp", MasterManager.getMasterId());
        TransactionManager.endTransaction(key, result);
        if (result == 0)
            MessageProxy.sendMessage(40260033, _count);
    }

    @Override
    public void notifyClear(int result) {
        // The value stored here is the number of seconds startCountdown counts down from.
        SingleMatchVideoManager.setCountdownSeconds(result);
    }

    @Override
    public void notifyState(int result, int state) {
        // The result and state are always posted first. Only a failure with state 1 also stops the
        // invite timer and clears the inviting flag.
        MessageProxy.sendMessage(40260043, result, state);
        if (result != 0 && state == 1) {
            SingleMatchVideoManager.startInviteTimeout(false);
            SingleMatchVideoManager.setInviting(false);
        }
    }

    @Override
    public void notifyStart(int result) {
        // Results 2 and 3 end the invite, 1 marks it accepted and 0 marks it not accepted. Any
        // other value changes nothing but is still posted.
        if (result == 2 || result == 3) {
            SingleMatchVideoManager.setInviting(false);
            SingleMatchVideoManager.startInviteTimeout(false);
        } else if (result == 1) {
            SingleMatchVideoManager.setAccepted(true);
        } else if (result == 0) {
            SingleMatchVideoManager.setAccepted(false);
        }
        MessageProxy.sendMessage(40260042, result);
    }

    @Override
    public void notifyVideo(int result, int s, VideoCaptureInfo info) {
        // The payload is the capture info on success and null otherwise, and
        // startSelfVideoCapture's listener starts nothing on null.
        if (result == 0)
            TransactionManager.endTransaction("key_single_match_start_video", info);
        else
            TransactionManager.endTransaction("key_single_match_start_video", null);
    }

    @Override
    public void notifyTruth(int result, int u) {
        MessageProxy.sendMessage(40260046, result, u);
    }

    @Override
    public void notifyPause(int result) {
        // On success this also posts the message id that notifyGift uses for count changes,
        // carrying the master id and a count of 0.
        MessageProxy.sendMessage(40260044, result);
        if (result == 0) {
            MessageProxy.sendMessage(40260045, MasterManager.getMasterId(), 0);
        }
    }

    @Override
    public void notifyGift(int rUserID, int _count) {
        // The master's own update sets multiCount. A peer update sets singleCount, clears inviting
        // when the count reaches 0, and always stops the invite timer.
        if (rUserID == MasterManager.getMasterId()) {
            SingleMatchVideoManager.setMultiCount(_count);
        } else {
            SingleMatchVideoManager.setSingleCount(_count);
            if (_count == 0) {
                SingleMatchVideoManager.setInviting(false);
            }
            SingleMatchVideoManager.startInviteTimeout(false);
        }
        MessageProxy.sendMessage(40260045, rUserID, _count);
    }

    @Override
    public void notifyEvent(int result, VideoDisplayInfo info) {
        // On success the display info goes to startVideoDisplay's listener, which needs a non-null
        // payload before it starts the remote stream.
        if (result == 0)
            TransactionManager.endTransaction("key_single_match_join_video", info);
        else
            TransactionManager.endTransaction("key_single_match_join_video", null);
    }

    @Override
    public void notifyScore(int result) {
        MessageProxy.sendMessage(40260048, result);
    }

    @Override
    public void notifyCounts(SparseIntArray sparseIntArray) {
        MessageProxy.sendMessage(40260049, sparseIntArray);
    }

    @Override
    public void notifyVote(int result, int uid) {
        // The match-game call timer is reset before the same result and uid are posted.
        MatchGameManager.resetCallTimer(result, uid);
        MessageProxy.sendMessage(40250013, result, uid);
    }

}
