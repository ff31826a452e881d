/*
 * Keeps a single challenge in static fields, so all callers share one state. sendChallenge checks
 * coins and sends the request. setupChallenge or beginChallenge then mark a challenge in progress;
 * beginChallenge also starts a 17.2 s countdown on the UI thread and shows a notification.
 * stopChallenge and its wrappers send a response and cancel that countdown. updateChallengeResult
 * stores the outcome, and finishChallenge clears the in-progress flag. stopChallenge and
 * checkPeerCoins need beginChallenge to have created the timer first.
 */
package chatroom.challenge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.GiftRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;

import common.util.NotificationHelper;
import common.util.UserCardManager;

import shop.BuyCoinActUI;
import shop.wallet.CoinManager;

public class ChallengeManager {
    /**
     * Public and mutable; sent as the challenge type with every sendChallenge request.
     */
    public static int challengeType = 1;

    /**
     * Set by setupChallenge or beginChallenge and cleared only by finishChallenge. While it is
     * true, beginChallenge drops new challenges.
     */
    private static boolean inProgress;
    private static int coinCount;
    private static long challengeId;
    private static int opponentId;
    private static int peerCoins;
    private static float winRate;
    private static int hostCoins;
    private static int state;
    private static int myUserId;
    private static String opponentName;
    private static int rounds;
    private static int score;
    private static String nickname;
    private static int opponentRank;
    private static int bonusCoins;
    private static int winCount;
    private static int drawCount;
    private static int lostCount;

    /**
     * Built and cancelled on the UI thread. Only the most recently created timer is referenced.
     */
    private static CountDownTimer countdownTimer;

    /**
     * 发起挑战请求
     */
    public static boolean sendChallenge(final Context context, int peerId, int coins, int roundCount) {

        // The balance check runs before the zero check. The dialog's confirm button opens coin
        // purchase, and no listener is given for the second button.
        if (!CoinManager.hasEnoughCoin(coins)) {
            DialogUtil.showCustomTextDialog(context,
                    AppUtils.getContext().getString(R.string.common_prompt),
                    AppUtils.getContext().getString(R.string.gift_lack_gold_message),
                    AppUtils.getContext().getString(R.string.common_ok),
                    AppUtils.getContext().getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BuyCoinActUI.start(context);
                        }
                    }, null);
            return false;
        }

        if (coins == 0) {
            AppUtils.showToast(R.string.chat_room_challenge_coin_num_can_not_be_zero);
            return false;
        }

        // The stake is recorded just before the request is sent. Returning true means only that
        // the request was issued.
        coinCount = coins;
        ChatRoomRequest.sendChallenge(coins, challengeType, peerId, roundCount);
        return true;
    }

    /**
     * 确定挑战关系
     */
    public static void setupChallenge(int score, int rounds, long challengeId) {
        inProgress = true;
        ChallengeManager.score = score;
        ChallengeManager.rounds = rounds;
        ChallengeManager.challengeId = challengeId;
    }

    /**
     * 挑战开始
     */
    public static void beginChallenge(long challengeId, int peerCoins, int opponentId, float winRate, int hostCoins) {
        // A challenge already in progress takes precedence, and later notices are ignored until
        // finishChallenge.
        if (inProgress) return;
        inProgress = true;
        ChallengeManager.score = opponentId;
        ChallengeManager.challengeId = challengeId;
        ChallengeManager.opponentId = opponentId;
        ChallengeManager.peerCoins = peerCoins;
        ChallengeManager.winRate = winRate;
        ChallengeManager.hostCoins = hostCoins;
        // CountDownTimer needs a Looper thread, so it is created in a UI-thread runnable. The
        // fields above are already set when it runs.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs 17200 ms with 1000 ms ticks. Each tick above 2000 ms posts the whole
                // seconds minus 2, e.g. 10500 ms left posts 10 - 2 = 8. The first tick posts about
                // 15, and the displayed count reaches 0 roughly 2 s before onFinish.
                countdownTimer = new CountDownTimer(17200, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished > 2000) {
                            MessageProxy.sendMessage(40120215, (int) (millisUntilFinished / 1000) - 2);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The timeout response is sent only while the room is still valid; after
                        // leaving, the timer expires silently.
                        if (ChatRoomManager.getRoomInfo() != null && ChatRoomManager.getRoomInfo().isValid()) {
                            timeoutChallenge();
                        }
                    }
                }.start();
            }
        });
        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
        if (roomInfo2 != null && roomInfo2.isValid()) {
            // A cached non-empty name is used directly. Otherwise the user card is fetched, and
            // the notification appears only if the fetch succeeds; a timeout shows nothing.
            String name = UserCardManager.getUserName(opponentId);
            if (!name.equals("")) {
                NotificationHelper.showChallengeNotification(roomInfo2, name, opponentId);
            } else {
                UserCardManager.requestCardWithOptions(opponentId, new Callback() {
                    @Override
                    public void onCallback(int requestId, int result, Object data) {
                        onCardReceived(requestId, result, (UserCard) data);
                    }

                    public void onCardReceived(int requestId, int result, UserCard userCard) {
                        if (result == 0) {
                            String nickname = userCard.getUserName();
                            NotificationHelper.showChallengeNotification(roomInfo2, nickname, opponentId);
                        }
                    }

                    @Override
                    public void onTimeout(int requestId) {

                    }
                }, true, false);
            }
        }

    }

    /**
     * 停止挑战
     */
    public static boolean stopChallenge(int rounds, int result) {
        // Responds for the stored challengeId with the given result and round count, then cancels
        // the timer on the UI thread. It does not clear inProgress, and it always returns true.
        coinCount = peerCoins;
        myUserId = MasterManager.getMasterId();
        ChallengeManager.score = opponentId;
        ChallengeManager.rounds = rounds;
        ChatRoomRequest.challengeResponse(getChallengeId(), result, rounds);
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownTimer.cancel();
            }
        });
        return true;
    }

    /**
     * 取消正在挑战，中途退出挑战
     */
    public static boolean cancelChallenge(int rounds) {
        return stopChallenge(rounds, 1);
    }

    /**
     * 超时主动挂断
     */
    public static boolean timeoutChallenge() {
        // Timeout and forced stop both send 3 rounds and differ only in the result code, 2 versus
        // 3; cancelChallenge sends 1 with the caller's rounds.
        return stopChallenge(3, 2);
    }


    public static boolean forceStopChallenge() {
        return stopChallenge(3, 3);
    }

    /**
     * 检查对方钱币
     */
    public static void checkPeerCoins() {
        // If the local balance covers the peer's stake, the countdown is cancelled and an empty
        // message is posted. Otherwise a toast is shown and a timeout response is sent.
        if (CoinManager.hasEnoughCoin(getPeerCoins())) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownTimer.cancel();
                }
            });
            MessageProxy.sendEmptyMessage(40120216);
        } else {
            AppUtils.showToast(R.string.chat_room_challenge_peer_coin_not_enough);
            timeoutChallenge();
        }
    }

    /**
     * 更新结果
     */
    public static void updateChallengeResult(long challengeId, int state, int uidA, String nickA, int rankA, int uidB, String nickB, int rankB, int bonusCoins) {
        // Fields are overwritten only for the tracked challenge; the gift refresh and notification
        // cancel below run for any id. If the current account is uidA, A's nick and rank go to
        // opponentName and rounds, and B's id, nick and rank go to score, nickname and
        // opponentRank. Otherwise the two sides are swapped.
        if (challengeId == ChallengeManager.challengeId) {
            ChallengeManager.state = state;
            if (MasterManager.getMasterId() == uidA) {
                ChallengeManager.myUserId = uidA;
                ChallengeManager.opponentName = nickA;
                ChallengeManager.rounds = rankA;
                ChallengeManager.score = uidB;
                ChallengeManager.nickname = nickB;
                ChallengeManager.opponentRank = rankB;
            } else {
                ChallengeManager.myUserId = uidB;
                ChallengeManager.opponentName = nickB;
                ChallengeManager.rounds = rankB;
                ChallengeManager.score = uidA;
                ChallengeManager.nickname = nickA;
                ChallengeManager.opponentRank = rankA;
            }
            ChallengeManager.bonusCoins = bonusCoins;
        }
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo != null && roomInfo.isValid()) {
            GiftRequest.getRoomGiftInfo(roomInfo.getOwnerId());
        }
        NotificationHelper.cancelChallengeNotification();
    }

    /**
     * 结束挑战
     */
    public static void finishChallenge() {
        // The only place inProgress becomes false, which lets beginChallenge accept the next
        // challenge.
        inProgress = false;
        NotificationHelper.cancelChallengeNotification();
        MessageProxy.sendEmptyMessage(40120220);
    }

    public static boolean isInProgress() {
        return inProgress;
    }

    /**
     * 更新记录
     */
    public static void updateScores(int userId, int wins, int draws, int lost) {
        // Records for any other user are ignored.
        if (MasterManager.getMasterId() == userId) {
            ChallengeManager.winCount = wins;
            ChallengeManager.drawCount = draws;
            ChallengeManager.lostCount = lost;
        }
    }

    /**
     * finishChallenge resets none of the values returned here, so they keep the last challenge's
     * data until overwritten.
     */
    public static int getCoinCount() {
        return coinCount;
    }

    public static int getOpponentId() {
        return opponentId;
    }

    public static int getPeerCoins() {
        return peerCoins;
    }

    public static int getHostCoins() {
        return hostCoins;
    }

    public static float getWinRate() {
        return winRate;
    }

    public static long getChallengeId() {
        return challengeId;
    }

    public static int getState() {
        return state;
    }

    public static int getRounds() {
        return rounds;
    }

    public static int getScore() {
        return score;
    }

    public static String getNickname() {
        return nickname;
    }

    public static int getOpponentRank() {
        return opponentRank;
    }

    public static int getBonusCoins() {
        return bonusCoins;
    }

    public static int getWinCount() {
        return winCount;
    }

    public static int getLostCount() {
        return lostCount;
    }
}
