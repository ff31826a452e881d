/*
 * Turns werewolf game events into chat and judge messages, and shows tips and a turn countdown for
 * the current game, which comes from WerewolfManager. Each message gets an id from a counter
 * shared across the process. It is then either added to pendingMessages and posted through
 * MessageProxy, or sent to DanmakuPlugin. The handlers for night results, skills, votes, deaths,
 * the hunter and game over build text from the players' seats and roles. showNotifyTip also
 * records the latest tip as waitingText. A java.util.Timer counts each turn down once per second
 * and ends the turn when it reaches zero.
 */
package werewolf.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.cpp.request.WerewolfRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import message.data.BubbleData;
import message.data.IntMessageData;
import message.data.Message2;
import message.data.TextData;
import message.data.WerewolfVoteData;

import org.json.JSONException;
import org.json.JSONObject;

import privilege.list.PrivilegeManager;

import werewolf.game.WerewolfGame;
import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.VoteTarget;
import werewolf.role.HunterRole;
import werewolf.role.Role;
import werewolf.phase.PhaseAction.ActionFactory;

public class WerewolfMessages {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Object idLock = new Object();
    /**
     * The counter is static and uses pre-increment, so ids start at 1 and keep rising across
     * instances and games.
     */
    private static long messageSeq = 0;

    WerewolfMessages(int gameId) {
        this.gameId = gameId;
        waitingText = "等待所有玩家准备";
    }

    private static long nextMessageId() {
        synchronized (idLock) {
            return (++messageSeq);
        }
    }

    private final LinkedList<Message2> pendingMessages = new LinkedList<>();

    /**
     * Replaces any seq id the caller set with a fresh one. The seq id keeps only the int-cast
     * value, while the sms id keeps the full long.
     */
    void enqueueMessage(Message2 msg) {
        if (msg == null) {
            return;
        }
        long id = nextMessageId();
        msg.setSeqId((int) id);
        msg.setSmsId(id);

        // Judge messages (media type 20) and vote cards (media type 1001) are always queued, even
        // when their message type is the one sent to danmaku.
        if (msg.getMediaType() == 20 || msg.getMediaType() == 1001) {
            synchronized (pendingMessages) {
                pendingMessages.add(msg);
            }
            MessageProxy.sendMessage(40290042, msg);
            return;
        }
        //如果是弹幕,那么直接显示在弹幕上
        if (msg.getMsgType() == 1) {
            DanmakuPlugin.onDanmaku(msg);
            return;
        }
        //普通消息放入普聊队列
        synchronized (pendingMessages) {
            pendingMessages.add(msg);
        }
        MessageProxy.sendMessage(40290042, msg);
    }

    /**
     * Sends the chat to the server first, then builds a local copy with the same id. Users without
     * a role count as seat 0, and their extra JSON holds no seat.
     */
    public boolean sendChat(String message) {
        long id = nextMessageId();
        int myId = MasterManager.getMasterId();
        Role role = getGame().getPlayer(myId);
        int mySeatNum = 0;
        if (role != null) {
            mySeatNum = role.getSeat();
        }
        String extra = "";
        if (mySeatNum > 0) {
            try {
                JSONObject o = new JSONObject();
                o.put("sn", mySeatNum);
                extra = o.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WerewolfRequests.sendSms(id, 0, message, extra);
        Message2 msg = buildMessage(message);
        msg.setSeqId((int) id);
        msg.setIoType(0);
        msg.setState(2);
        msg.setUserId(MasterManager.getMasterId());
        msg.setUserName(MasterManager.getMasterName());
        IntMessageData dt = new IntMessageData();
        dt.setValue(mySeatNum);
        msg.addData(dt);
        // Once the turn is over, a chat from an unseated or inactive sender is shown as danmaku
        // instead of being queued. When role is null the seat is 0, so role.isActive() is never
        // reached.
        if (getGame().getGameStage().isTurnOver() &&
                (mySeatNum == 0
                        || !role.isActive())) {
            DanmakuPlugin.onSendDanmaku(msg);
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(msg);
            }
            MessageProxy.sendMessage(40290042, msg);
        }
        return true;
    }

    /**
     * Runs the phase action for index first, so any logs it adds to the master player are also
     * posted as judge messages before the log list is cleared.
     */
    void flushPending(int index) {
        if (getGame() != null && getCurrentRoom() != null) {
            ActionFactory.create(index).execute(getGame(), this, getCurrentRoom());
        }
        //刷新过后，清空提示消息
        if (getGame() != null && getCurrentRoom() != null && !getCurrentRoom().getLogs().isEmpty()) {
            for (String log : getCurrentRoom().getLogs()) {
                showJudgeMessage(log);
            }
            getCurrentRoom().getLogs().clear();
        }
    }

    /**
     * Type 4 lists each affected player's seat, role name and cause of death, while the other
     * types list only seats. Type 1 first runs phase action 102 so that logs still waiting are
     * posted before the death line.
     */
    void showNightResult(int type, List<IntPair> faffect) {
        if (type == 1) {
            WerewolfManager.getController().flushPending(102);
        }
        StringBuilder sb = new StringBuilder();
        if (type == 4) {
            if (faffect != null && faffect.size() > 0) {
                // Keyed by seat, so lines come out in seat order and a later entry for the same
                // seat replaces an earlier one.
                SparseIntArray players = new SparseIntArray();
                for (IntPair p : faffect) {
                    Role gamer = getGame().getPlayer(p.getFirst());
                    if (gamer != null) {
                        players.put(gamer.getSeat(), p.getSecond());
                    }
                }
                for (int i = 0; i < players.size(); i++) {
                    int num = players.keyAt(i);
                    sb.append("【").append(num).append("】");
                    Role role = getGame().findPlayer(num);
                    RoleTypeInfo rt = getGame().getRoleStates().get(role.getRoleType());
                    if (rt == null) {
                        sb.append("未知").append(",");
                    } else {
                        sb.append(rt.getName(AppUtils.getContext())).append(",");
                    }
                    // The second value of the pair selects the cause text for 0 to 4; any other
                    // value shows the unknown label.
                    switch (players.valueAt(i)) {
                        case 0:
                            sb.append("存活\n");
                            break;
                        case 1:
                            sb.append("狼刀\n");
                            break;
                        case 2:
                            sb.append("毒死\n");
                            break;
                        case 3:
                            sb.append("射死\n");
                            break;
                        case 4:
                            sb.append("票死\n");
                            break;
                        default:
                            sb.append("未知\n");
                            break;
                    }
                }
                // Removes the last newline.
                sb.deleteCharAt(sb.length() - 1);
                showJudgeMessage(sb.toString());
            }
        } else {
            if (faffect != null && faffect.size() > 0) {
                String nums = "";
                for (IntPair p : faffect) {
                    Role gamer = getGame().getPlayer(p.getFirst());
                    // Only players whose second value is nonzero are listed. When someone is
                    // listed, type 1 announces the deaths, types 2 and 3 show nothing, and type 0
                    // wording depends on whether the master's role type is 4 or 1.
                    if (p.getSecond() != 0 && gamer != null) {
                        nums += "【" + gamer.getSeat() + "】";
                    }
                }
                // The suffix is only appended when a player was listed, so with no matching player
                // nums stays empty and the fallback text below is shown.
                if (!nums.isEmpty()) {
                    nums += "号玩家";
                }

                if (!TextUtils.isEmpty(nums)) {
                    if (type == 1) {
                        sb.append(String.format("昨晚%s死亡", nums));
                        showJudgeMessage(sb.toString());
                        return;
                    } else if (type == 2) {
                        return;
                    } else if (type == 3) {
                        return;
                    } else if (type == 0) {
                        if (getCurrentRoom().getRoleType() == 4) {
                            sb.append(String.format("今晚%s被刀", nums));
                        } else if (getCurrentRoom().getRoleType() == 1) {
                            sb.append("狼人选择刀").append(nums).append("");
                        }
                    }
                }
            } else {
                if (type == 3) {
                    return;

                }
            }
        }

        //如果什么都没有则需要给出提示信息
        if (TextUtils.isEmpty(sb)) {
            // With nothing to show, type 1 shows the silent-night text and queues music 9. For
            // type 0, role type 4 stores the no-kill text as a log for the next flushPending, and
            // other role types see it right away.
            if (type == 1) {
                sb.append(AppUtils.getContext().getString(R.string.werewolf_silent_night));
                WerewolfManager.enqueueMusic(9);
            } else if (type == 0) {
                if (getCurrentRoom().getRoleType() == 1) {
                    sb.append(AppUtils.getContext().getString(R.string.werewolf_wolves_not_kill));
                } else {
                    sb = sb.append(AppUtils.getContext().getString(R.string.werewolf_wolves_not_kill));
                    if (getCurrentRoom().getRoleType() == 4) {
                        getCurrentRoom().addLog(sb.toString());
                        return;
                    }
                }
            }
        }
        // showJudgeMessage ignores empty text, so types that reach here with nothing appended show
        // nothing.
        showJudgeMessage(sb.toString());
    }

    /**
     * When target matches no player, types 3 and 4 show the witch give-up text and type 1 produces
     * empty text, which is dropped. When target is a player, types 3, 4 and 7 build an action line
     * with that seat and show it both as a tip and as a judge message.
     */
    public void showSkillResult(int type, int target) {
        Role role = getGame().getPlayer(target);
        String text = "你";
        if (role == null) {
            // 未使用技能
            switch (type) {
                case 0:
                    return;
                case 1:
                    text = "";
                    break;
                case 2:
                    return;
                case 3:
                case 4:
                    text = AppUtils.getContext().getString(R.string.werewolf_witch_giveup);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return;
                default:
                    break;
            }
            showJudgeMessage(text);
            return;
        }
        //有技能接受人
        switch (type) {
            case 0:
            case 1:
            case 2:
                return;
            case 3:
                text += "救了";
                break;
            case 4:
                text += "毒了";
                break;
            case 5:
            case 6:
                return;
            case 7:
                text += "守了";
                break;
            case 8:
            case 9:
            case 10:
                return;
            default:
                break;
        }
        text += "【" + role.getSeat() + "】号玩家";
        showNotifyTip(text);
        showJudgeMessage(text);
    }

    /**
     * Resets the hunter flags for the next game. The winner line compares the record's seat, which
     * holds the server's member_id, with the master id, and only the first match is reported.
     */
    void showGameOver(List<RoleRecord> records) {
        showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_game_over));
        hunterPending = false;
        hunterDead = false;
        if (records != null && records.size() > 0) {
            for (RoleRecord record : records) {
                if (record.getSeat() == MasterManager.getMasterId()) {
                    String winner = "好人";
                    // A team value above 0 means the master's side won. For example, a master with
                    // role type 1 and team 1 announces the wolves and plays music 12.
                    if (getCurrentRoom().getRoleType() == 1) {
                        if (record.getTeam() > 0) {
                            winner = "狼人";
                            WerewolfManager.playMusic(12);
                        } else {
                            WerewolfManager.playMusic(11);
                        }
                    } else {
                        if (record.getTeam() > 0) {
                            WerewolfManager.playMusic(11);
                        } else {
                            winner = "狼人";
                            WerewolfManager.playMusic(12);
                        }
                    }
                    showJudgeMessage(AppUtils.getContext().getString(R.string.werewolf_game_over_tips, winner, "胜利"));
                    break;
                }
            }
        }
    }

    /**
     * Acts only on reason 0 with a positive num, and then starts a countdown of num seconds. If
     * neither branch below sets message, the tip is skipped but the countdown still runs.
     */
    void onPlayerDeath(int reason, int num, Role player) {
        String target = "【" + (player.getSeat()) + "】号玩家";
        if (player.getRoleType() == 5 && !player.isActive()) {
            hunterDead = true;
        }
        String message = null;
        if (reason == 0 && num > 0) {
            // A player who became inactive while the stage timer reads 2 or less gets the
            // last-words text, unless that player has role type 5 or is a candidate. For the
            // master, it also switches the middle action to type 2.
            if (!player.isActive() && getGame().getGameStage().getTimer().getValue() <= 2) {
                if (player.getRoleType() == 5 || player.isCandidate()) {
                    return;
                }
                message = target + AppUtils.getContext().getString(R.string.werewolf_day_breaks_death_speak);
                if(player.getWolfUser().getPlayerId() == MasterManager.getMasterId()) {
                    getGame().updateMiddleActionType(2, 0);
                }
            } else if (getGame().getGameStage() instanceof werewolf.role2.SpeakTurnRole ||
                    getGame().getGameStage() instanceof werewolf.role2.SheriffSpeechRole ||
                    getGame().getGameStage() instanceof werewolf.role2.BadgeRole ||
                    getGame().getGameStage() instanceof werewolf.role2.HunterRole) {
                if (getGame().getGameStage().isEnabled()) {
                    getGame().getGameStage().setEnabled(false);
                }
                message = target + "进行发言";
                AppUtils.showToastInCenter(message);
            }
            showNotifyTip(message);
            startCountdown(num);
        }
    }

    /**
     * Package-visible flags that are cleared in showGameOver.
     */
    boolean hunterPending = false;
    boolean hunterDead = false;

    /**
     * Ignores empty lists and reason 2. Reason 3 marks the hunter as pending, and also as dead
     * when the first replaced user is a dead HunterRole. Reason 1 announces the shot and, for a
     * master with role type 5, sets middle action 1 with 100.
     */
    void showHunterTips(int reason, List<PlayerReplacement> faffect) {
        if (faffect != null && faffect.size() > 0) {
            if (reason == 2) {
                return;
            }
            if (reason == 3) {
                hunterPending = true;
                Role player = getGame().getPlayer(faffect.get(0).getUserId());
                if (player != null) {
                    if (player instanceof HunterRole) {
                        if (player.isDead()) {
                            hunterDead = true;
                        }
                    }
                }
            }

            if (reason == 1) {
                showJudgeMessage(AppUtils.getContext().getString(R.string.werewolf_hunter_want_shoot));
                showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_hunter_want_shoot));
                if (getCurrentRoom().getRoleType() == 5) {
                    getGame().updateMiddleActionType(1, 100);
                }
            }
        }
    }

    void showVoteResult(int type, List<VoteTarget> targets) {
        AppLogger.e("func(showVoteResult) opType: " + type);
        if (targets == null) {
            return;
        }
        int countDown = getGame().getGameStage().getTimer().getValue();
        // Types 6 and 9 build a vote card (media type 1001), with flag 0 or 1, that holds the
        // stage's remaining seconds. Each target maps to a sorted copy of the set of players
        // voting for it.
        if (type == 6
                || type == 9) {
            Message2 msg = new Message2();
            msg.setSeqId((int) nextMessageId());
            msg.setMediaType(1001);
            int flag = type == 6 ? 0 : 1;
            WerewolfVoteData vote = new WerewolfVoteData(countDown, flag);
            // Despite its name, this set collects the voters so they are left out of the not-voted
            // list. For type 9, only voters who are not contesting are collected.
            Set<Integer> abstain = new TreeSet<Integer>();
            for (VoteTarget target : targets) {
                Role player = getGame().getPlayer(target.getTargetId());
                if (player != null) {
                    TreeSet orded = new TreeSet<>(player.getVoteMeSet());
                    vote.putVotes(target.getTargetId(), orded);
                }

                if (type == 9) {
                    if (!getGame().getPlayer(target.getVoterId()).isContesting()) {
                        abstain.add(target.getVoterId());
                    }
                } else {
                    abstain.add(target.getVoterId());
                }
            }

            // Collects seated, active players who did not vote; for type 9 it also skips
            // contestants. For example, with active players u1, u2 and u3 where only u1 voted, key
            // 0 holds {u2, u3}.
            Set<Integer> votorList = new TreeSet<Integer>();
            SparseArray<Role> gamers = getGame().copyPlayers();
            for (int i = 0; i < gamers.size(); i++) {
                int k = gamers.keyAt(i);
                if (getGame().getPlayer(k).getSeat() == 0) {
                    continue;
                }
                if (abstain.contains(k)) {
                    continue;
                }
                Role player = gamers.valueAt(i);
                if (player.isActive()) {
                    if (type == 9) {
                        if (!player.isContesting()) {
                            votorList.add(k);
                        }
                    } else {
                        votorList.add(k);
                    }
                }
            }
            // 未投票的玩家
            if (votorList.size() > 0) {
                vote.putVotes(0, votorList);
            }

            msg.addData(vote);
            msg.setLeaveTime((int) (System.currentTimeMillis() / 1000));
            enqueueMessage(msg);
        } else if (type == 8) {
            // Type 8 lists the seats of voters whose target is nonzero and adds the police-vote
            // text. If there are no such voters, nothing is shown.
            StringBuilder sb = new StringBuilder();
            for (VoteTarget t : targets) {
                if (t.getTargetId() != 0) {
                    Role gamer = getGame().getPlayer(t.getVoterId());
                    sb.append("【").append(gamer.getSeat()).append("】").append(" ");
                }
            }
            if (sb.length() == 0) {
                return;
            }
            sb.append(AppUtils.getContext().getString(R.string.werewolf_vote_for_police));
            showJudgeMessage(sb.toString());
        }
    }

    /**
     * Empties the queue and sends an empty notification so the view can clear its list.
     */
    public void clearMessages() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        MessageProxy.sendEmptyMessage(40290019);
    }

    private String waitingText;

    /**
     * Records the tip as waitingText, so getWaitingText returns the most recent non-empty tip.
     */
    public void showNotifyTip(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        AppLogger.e("showNotifyTips:" + msg);
        setWaitingText(msg);
        MessageProxy.sendMessage(40290020, msg);
    }

    public void showJudgeMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        AppLogger.e("showJudgeMessage:" + msg);

        Message2 message = buildMessage(msg);
        message.setSeqId((int) nextMessageId());
        // Media type 20 makes enqueueMessage always queue the message and never send it to
        // danmaku.
        message.setMediaType(20);
        enqueueMessage(message);
    }

    private Message2 buildMessage(String msg) {
        Message2 m = new Message2();
        m.setState(4);
        m.setMediaType(0);
        m.addData(new TextData(msg));
        m.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        // A privilege bubble is added only when the current privilege type is not 1.
        if (PrivilegeManager.getCurrentType() != 1) {
            if (!m.hasData(BubbleData.class)) {
                m.addData(new BubbleData(PrivilegeManager.getCurrentType()));
            }
        }
        return m;
    }

    private Timer countdownTimer;
    private TimerTask countdownTask;
    private final Object countdownLock = new Object();

    /**
     * Runs immediately and then once per second. For example, seconds = 3 ticks at 3, 2, 1 and 0,
     * then stops and ends the turn about 3 seconds in. Zero only stops the countdown and posts 0,
     * and a negative value ends the turn on the first tick.
     */
    void startCountdown(final int seconds) {
        stopCountdown();
        if (seconds == 0) {
            return;
        }
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask != null) {
            countdownTask.cancel();
        }

        countdownTask = new TimerTask() {
            int countdown = seconds;

            @Override
            public void run() {
                if (countdown <= 0) {
                    if (countdown < -5) {
                        AppLogger.fatal("fatal error: countdown < 0");
                    }
                    stopCountdown();
                    if (getGame() != null) {
                        getGame().endTurn();
                    }
                }
                countdown--;
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
        MessageProxy.sendMessage(40290021, seconds);
    }

    /**
     * Also called from the timer thread when the countdown ends. Any exception from cancelling is
     * logged, and 0 is posted to the view every time.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            synchronized (countdownLock) {
                try {
                    countdownTask.cancel();
                    countdownTimer.cancel();
                    countdownTimer.purge();
                } catch (Exception e) {
                    AppLogger.e("stopCountdown Exception" + e.getMessage());
                    e.printStackTrace();
                }
                countdownTimer = null;
            }
        }
        countdownTimer = null;
        MessageProxy.sendMessage(40290021, 0);
    }

    /**
     * Returns the master player's Role, which is where the role type and logs used above are read
     * from.
     */
    private Role getCurrentRoom() {
        return WerewolfManager.getGame().getMasterPlayer();
    }

    private WerewolfGame getGame() {
        return WerewolfManager.getGame();
    }

    private int gameId;

    public LinkedList<Message2> getPendingMessages() {
        return pendingMessages;
    }

    public String getWaitingText() {
        return waitingText;
    }

    private void setWaitingText(String msg) {
        waitingText = msg;
    }
}
