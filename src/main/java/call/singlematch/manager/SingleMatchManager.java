/*
 * Static controller for random one-to-one voice matching, keeping all match, call, audio and
 * message state in static fields that every caller shares. startMatch checks network, login and
 * competing activities, then requestRandomEnter opens a per-user transaction whose result either
 * resets state and re-arms matching or clears it and posts an error message. Call callbacks
 * (onPreStartVoice, onTalkBegin, onCallEnd, onCallCleanUpDown) move the state between matching,
 * connected and ended and switch audio scenes, speaker and microphone. resetState is the common
 * cleanup that stopMatch, a successful enter and call cleanup all run, so any new per-match field
 * must also be cleared there.
 */
package call.singlematch.manager;

import android.content.res.AssetManager;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import api.cpp.request.AudioControl;
import api.cpp.request.SingleMatchRequest;

import booter.AppBootstrap;

import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;
import call.callcontrol.CallTonePlayer;

import call.matchgame.controller.MatchGameManager;

import call.singlematch.b.GenderConfig;
import call.singlematch.b.ImpressionModel;
import call.singlematch.b.MaskDrawableMapper;
import call.singlematch.b.OnlineStats;

import call.singlematch.c.CountDescComparator;
import call.singlematch.c.ImpressionCountComparator;

import call.singlematch.ui.SingleMatchAudioPlayer;

import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;

import common.config.CharmLevelConfig;
import common.config.RandomMatchImpressionParser;
import common.config.RandomMatchTipParser;
import common.config.table.ConfigTableManager;
import common.config2.ConfigKey;

import common.model2.CharmLevel;
import common.model2.ImpressionsModel;
import common.model2.TipsModel;

import common.music.model.MusicItem;

import common.prefs.UserSettings;

import common.util.StoragePaths;
import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import message.data.GiftNotifyData;

import werewolf.event.WerewolfManager;

public class SingleMatchManager {

    private static MaskDrawableMapper matchInfo;
    private static String sessionId;
    private static OnlineStats listener;
    /**
     * State codes are plain mutable ints; matchState holds one of them and onCallCleanUpDown
     * branches on it, sending any other value to its failure branch.
     */
    public static int STATE_ENDED = 1;
    public static int STATE_MATCHING = 2;
    public static int STATE_CONNECTED = 3;
    private static String TAG = "SingleMatchManager";
    public static int matchState = STATE_MATCHING;
    /**
     * matching guards startMatch against double entry and decides whether stopMatch sends an exit
     * request; canRestart false makes stopMatch hang up the call.
     */
    private static boolean matching = false, silence = false, randomTimerRunning = false, secondaryTimerRunning = false;
    private static boolean lockEnabled = false;
    private static int currentCallId = 0, partnerId = 0;

    private static boolean canRestart = true;
    private static boolean soundPlaying = false;
    /**
     * Epoch seconds truncated to int, set by markStartTime and zeroed by resetState;
     * pauseTimeSeconds uses the same unit.
     */
    private static int matchStartSeconds = 0;
    private static int pauseTimeSeconds = 0;
    private static Timer phaseOneTimer = null;
    private static Timer timeoutTimer = null;
    private static long connectTimeoutMs = 45000L;
    private static long waitingTimeMs = 180000L;
    private static int maxWaitSeconds = 600;
    private static int defaultWaitSeconds = 180;
    /**
     * Filled lazily from the impression config table the first time getSpeedUpList finds it empty,
     * then reused across matches.
     */
    private static List<ImpressionsModel> cachedSpeedUpList = new ArrayList<>();
    private static String lastMatchKey = "";
    private static List<ImpressionModel> matchCandidates = new ArrayList<>();
    private static List<ImpressionsModel> filteredCandidates = new ArrayList<>();
    private static List<TipsModel> tipList = new ArrayList<>();
    private static List<TipsModel> displayTips = new ArrayList<>();

    /**
     * Replaced in the static block; with the default multiple of 100 it becomes 1 / (100 / 100 +
     * 1) = 0.5.
     */
    private static float countRatio = 0.3F;
    private static int startCount = 0;
    private static boolean connectedFlag = false;
    private static boolean enteredRoom = false;
    private static int retryLimit = 3;
    private static int speedUpLimit = 3;

    /**
     * Evaluated once at class load from the logged-in user's card: gender 2 targets 1, every other
     * value targets 2.
     */
    private static int targetGender = UserCardManager.getMasterCard().getGenderType() == 2 ? 1 : 2;
    private static GenderConfig genderConfig = new GenderConfig();
    private static boolean initialized = true;
    public static int matchCountSnapshot = 0;
    public static boolean manualStop = false;
    /**
     * Both message stores are emptied by resetState, so queued or cached items do not survive into
     * the next match.
     */
    private static Queue<GiftNotifyData> pendingMessages = new LinkedBlockingQueue<>();
    private static Map<String, GiftNotifyData> messageCache = new ConcurrentHashMap<>();
    private static boolean talkBegun = false;
    private static ArrayList<MusicItem> matchSounds = new ArrayList<>();
    private static String[] gradeColors = new String[]{"#75809b", "#f3d133", "#6a6fbe"};
    private static Random random = new Random();

    // 从服务端配置读取等待时长与人数倍率，并加载提示列表
    static {
        // The config gives seconds, so the default of 180 becomes 180000 ms.
        waitingTimeMs = ConfigKey.getInt(ConfigKey.RANDOM_MATCH_WAITING_TIME, 180) * 1000L;
        // The multiple is divided by 100 in integer arithmetic before adding 1, so 100 and 150
        // both give a ratio of 0.5 and 200 gives 1/3.
        countRatio = 1.0F / (ConfigKey.getInt(ConfigKey.MATCHING_COUNT_MULTIPLE, 100) / 100 + 1.0F);
        RandomMatchTipParser tipParser = ConfigTableManager.getTable(RandomMatchTipParser.class);
        if (tipParser != null) {
            // tipList takes the parser's own list, while displayTips gets a copy that
            // showMatchTips later rebuilds.
            tipList = tipParser.getTips();
            displayTips.addAll(tipList);
        }
        SingleMatchVideoManager.initVideoSdk(AppUtils.getContext());
    }

    public static void setTargetGender(int gender) {
        targetGender = gender;
    }

    public static MaskDrawableMapper getMatchInfo() {
        return matchInfo;
    }

    public static void setOnlineStats(OnlineStats value) {
        listener = value;
    }

    public static OnlineStats getListener() {
        return listener;
    }

    public static int getTargetGender() {
        return targetGender;
    }

    /**
     * 开始摇人
     */
    public static void startMatch() {
        // Start count and matching state are reset before the duplicate check, so even a call
        // ignored as a repeat clears them.
        SingleMatchManager.setStartCount(0);
        SingleMatchManager.setMatchType(SingleMatchManager.STATE_MATCHING);
        if (SingleMatchManager.isMatching()) {
            return;
        }
        AppLogger.i(TAG, "========startMatch==========="+ SingleMatchManager.isMatching());
        // Without a network a toast is shown; when the network is up but the user is not online,
        // nothing happens at all.
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            if (MasterManager.isUserOnline()) {
                // The checks run in order on the common thread: an active call only redirects to
                // the call page, a blocked chat room posts argument 0, a pending werewolf join
                // posts argument 1, and only when none applies is the enter request sent.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // 是否通话中
                        if (CallManager.isCallActive()) {

                            // 当前页面不在通话页面中则跳转到通话页面
                            if (!SingleMatchManager.isInCall()) {
                                MessageProxy.sendEmptyMessage(40260008);
                            }

                            return;
                        }

                        if (ChatRoomManager.isSingleMatchBlocked()) {
                            MessageProxy.sendMessage(40260009, 0);
                            return;
                        }

                        if (WerewolfManager.isJoining()) {
                            MessageProxy.sendMessage(40260009, 1);
                            return;
                        }

                        // 发送随机进入房间命令给服务器
                        requestRandomEnter();

                    }
                });
            }
        }
        else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }

    }

    public static void prepareMatchingSounds() {
        // Each sound is copied from assets to the music folder once; later calls find the file and
        // reuse it.
        AssetManager assetManager = AppUtils.getContext().getAssets();
        MusicItem matchingSound3 = new MusicItem();
        matchingSound3.setUrl(StoragePaths.getMomentMusicPath() + "/matching3.mp3");
        if (!StorageUtil.isExists(matchingSound3.getUrl())) {
            StorageUtil.copyAsset(assetManager, "single_matching_sound3.mp3", matchingSound3.getUrl());
        }
        MusicItem matchingSound4 = new MusicItem();
        matchingSound4.setUrl(StoragePaths.getMomentMusicPath() + "/matching4.mp3");
        if (!StorageUtil.isExists(matchingSound4.getUrl())) {
            StorageUtil.copyAsset(assetManager, "single_matching_sound4.mp3", matchingSound4.getUrl());
        }
        // Every call appends two more entries, but getRandomSoundPath only picks index 0 or 1, so
        // the first pair is what plays.
        matchSounds.add(matchingSound3);
        matchSounds.add(matchingSound4);
    }

    /**
     * 停止摇人
     */
    public static void stopMatch() {
        // The exit request is sent only while matching; a call that already connected is hung up
        // instead when canRestart is false.
        if (SingleMatchManager.isMatching()) {
            SingleMatchRequest.randomExit();
        }
        if (!canRestartMatch()) {
            hangUp();
        }

        resetMatchUi("");
        // resetState sets canRestart back to true, so the assignment at the end is what leaves it
        // false after a stop.
        resetState();
        restoreAudioState();
        matching = false;
        canRestart = false;
    }

    public static void requestRandomEnter() {
        // Matching is set before the request so a second startMatch during the round trip is
        // ignored.
        matching = true;
        SingleMatchManager.setStartCount(0);
        final String transactionKey = String.format("%d_randomEnter", MasterManager.getMasterId());
        // The key is unique per user, so a request still pending within its 15 s window marks the
        // new transaction as repeated and no second enter is sent.
        boolean isRepeated = TransactionManager.newTransaction(transactionKey, MasterManager.getMasterId(), 15000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean repeated) {
            }

            @Override
            public void onTransactionCompleted(Object key, Object result) {
                if (key.equals(transactionKey)) {
                    int code = (int) result;
                    if (code == 0) {
                        SingleMatchRequest.queryRandomMatchCount();
                        // resetState clears matching as part of its cleanup, so matching must be
                        // set to true again after it, not before.
                        SingleMatchManager.resetState();
                        SingleMatchManager.matching = true;
                        SingleMatchManager.tryStartCall();
                    }
                    else if (code == 1050012) {
                        SingleMatchManager.setMatching(false);
                        SingleMatchManager.cancelTimeoutTimer();
                        MessageProxy.sendEmptyMessage(40260002);
                    }
                    else
                    {
                        SingleMatchManager.setMatching(false);
                        SingleMatchManager.cancelTimeoutTimer();
                        MessageProxy.sendMessage(40260002, code);
                    }
                }
            }

            @Override
            public void onTransactionTimeout(Object key) {
                SingleMatchManager.setMatching(false);
                SingleMatchManager.cancelTimeoutTimer();
                MessageProxy.sendEmptyMessage(40260002);
            }
        }).isRepeated();
        if (!isRepeated) {
            SingleMatchRequest.randomEnter(targetGender, UserCardManager.getMasterCard().getGenderType(), 1);
        }

    }

    public static String getHonorColor(UserHonor honor) {
        if (honor != null) {
            // The charm total is mapped to a level through the config table; for example level 10
            // falls in 7..12 and gives "#eee92d".
            CharmLevel level = ConfigTableManager.getTable(CharmLevelConfig.class).findLevelByCoins(honor.getCharm());

            if (level.getLevel() >= 0 && level.getLevel() <= 6) {
                return "#e2e2e2";
            }
            else if (level.getLevel() >= 7 && level.getLevel() <= 12) {
                return "#eee92d";
            }
            else if (level.getLevel() >= 13 && level.getLevel() <= 18) {
                return "#ff9ed9";
            }
            else if (level.getLevel() >= 19 && level.getLevel() <= 24) {
                return "#fc6577";
            }
            else if (level.getLevel() >= 25 && level.getLevel() <= 38) {
                return "#b389ff";
            }
        }

        // Null honor, negative levels and levels above 38 all share this default colour.
        return "#e2e2e2";
    }

    public static void reportMatchStatus() {
        CallLauncher.callOut(3, 0, currentCallId);
    }

    public static void hangUp() {
        AppLogger.i(TAG, "--------hangUp--------");
        CallMgrInterfaceConvert.getInstance().callHangUp();
    }

    public static boolean isInCall() {
        boolean isCalling = false;
        // Until the worker is started no call state is queried and false is returned.
        if (!AppBootstrap.isWorkerStarted()) {
            return isCalling;
        }
        int callType = CallManager.getCallType();
        // Only an active call whose type is 3 counts; calls of other types report false.
        if (CallMgrInterfaceConvert.getInstance().isCallActive() && callType == 3) {
            isCalling = true;
        }
        AppLogger.i(TAG, "--------isCalling:" + isCalling + ", callType: " + callType);
        return isCalling;
    }

    public static void onPreStartVoice() {
        AppLogger.i(TAG, "SingleMatchManager.onPreStartVoice()");
        // The stored partner becomes the user's own id, which onLoginJudge checks to leave this
        // call running.
        setPartnerId(MasterManager.getMasterId());
        AudioSessionManager.getInstance().applyScene("processIncall");
    }


    /* *
     * 标记匹配开始时间(秒）
     */
    public static void markStartTime() {
        // Uses seconds since the epoch, matching the unit of pauseTimeSeconds.
        matchStartSeconds = (int) (System.currentTimeMillis() / 1000);
    }

    // 匹配中
    public static void resumeMatching() {
        // Marks the match as in progress so a later stopMatch hangs up, then asks the server for
        // fresh wait and match counts.
        canRestart = false;
        pushWaitCount();
        pushMatchCount();
    }

    public static void refreshMatching() {
        pushWaitCount();
        pushMatchCount();
    }


    public static void onWaitToTalk() {
        AppLogger.i(TAG, "----onWaitToTalk----");
    }

    /**
     * 登录后询问
     */
    public static void onLoginJudge() {
        AppLogger.d(TAG, "onLoginJudge");
        // 匹配中
        if (SingleMatchManager.isMatching()) {
            SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
            stopMatch();
            MessageProxy.sendEmptyMessage(40260051);
        }
        // 通话中
        else if (isInCall()) {
            if (partnerId != MasterManager.getMasterId()) {
                SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
                hangUp();
                SingleMatchVideoManager.resetState();
                MessageProxy.sendEmptyMessage(40260051);
            }
        }
    }

    public static void onTalkBegin() {
        // Talk start clears the session id and the connected and entered-room flags, and puts
        // matchState back to matching.
        setSessionId(null);
        AppLogger.i(TAG, "----onTalkBegin----");
        canRestart = false;
        MessageProxy.sendEmptyMessage(40260005);

        connectedFlag = false;
        enteredRoom = false;
        initialized = true;
        matchState = STATE_MATCHING;

        AudioSessionManager.getInstance().applyScene("afterVoice");

        // The speaker follows the saved preference, and the current silence flag is pushed to the
        // microphone again so the new call starts in the same mute state.
        AudioSessionManager.getInstance().setSpeaker(UserSettings.isRandomMatchSingleSpeaker(), false);
        setSilence(silence);

        // Tone, vibration and pausing music run on the UI thread.
        Dispatcher.runOnUiThread(()->applyCallAudio());
        MessageProxy.sendEmptyMessage(40120058);

        talkBegun = true;
    }

    private static void applyCallAudio() {
        CallTonePlayer.getInstance().playTone(16, false);
        CallTonePlayer.getInstance().vibrate();
        AudioPlayerManager.getInstance().pauseMusic();
    }

    public static void sendMatchInfo(String reserve0, int reserve1, String reserver2){
        // The report is tied to the current call target id, which is 0 after resetState.
        SingleMatchRequest.callReport(getCallTargetId(), reserve0, reserve1, reserver2);
    }

    public static void cancelPhaseOneTimer() {
        // The phase-one timer is cancelled only while both timers are flagged active; the
        // reference is kept here and dropped later by resetState.
        if (isTimerAActive() && isTimerBActive()) {
            if (phaseOneTimer != null) {
                phaseOneTimer.cancel();
            }
        }
    }

    public static void cancelTimeoutTimer() {
        // Clearing the reference makes a second call do nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public static void onCallEnd(int error_code) {
        AppLogger.i(TAG, "onCallEnd reason : " + error_code);
        // Music stops first, then the call layer is asked to clean up.
        AudioPlayerManager.getInstance().stopMusic();
        CallMgrInterfaceConvert.getInstance().callCleanUp();
    }

    public static void onSystemCall() {
        AppLogger.i(TAG, "RandomMatchManager.onSystemCall()");
        MessageProxy.sendEmptyMessage(40260004);
    }

    /**
     * The timeout timer, matchState, silence, talkBegun and speedUpLimit are left untouched;
     * retryLimit goes back to 3.
     */
    public static void resetState() {
        randomTimerRunning = false;
        currentCallId = 0;
        partnerId = 0;
        canRestart = true;
        secondaryTimerRunning = false;
        lockEnabled = false;
        matching = false;
        matchStartSeconds = 0;
        pauseTimeSeconds = 0;

        pendingMessages.clear();
        messageCache.clear();

        // The phase-one timer is cancelled and dropped so it cannot fire into the next match.
        if (phaseOneTimer != null) {
            phaseOneTimer.cancel();
            phaseOneTimer = null;
        }
        lastMatchKey = "";
        matchCandidates.clear();
        filteredCandidates.clear();

        connectedFlag = false;
        enteredRoom = false;
        retryLimit = 3;

        SingleMatchMessageCache.clear();

        SingleMatchVideoManager.resetState();
    }

    public static void restoreAudioState() {
        setSilence(false);
        setSpeakerOn(true);
    }

    /**
     * Volume is restored only if the sound flag was set, and the flag is cleared so it happens
     * once.
     */
    public static void onCallCleanUpDown() {
        talkBegun = false;
        if (soundPlaying) {
            AudioDeviceUtils.restoreVolume(AppUtils.getContext());
            soundPlaying = false;
        }
        resetState();
        // Ended or connected calls restore mute and speaker, a call cleaned up while still
        // matching posts a repeat message, and any other state posts the failure message.
        if (matchState == STATE_ENDED || matchState == STATE_CONNECTED) {
            restoreAudioState();
            MessageProxy.sendEmptyMessage(40260006);

        } else if (matchState == STATE_MATCHING) {
            setSilence(false);
            AppLogger.i("SingleMatch onCallCleanUpDown   ", "Matching RANDOM_REPEAT");
            matching = false;
            MessageProxy.sendEmptyMessage(40260007);
        } else {
            matching = false;
            AppLogger.i("SingleMatch onCallCleanUpDown   ", "Failding~~~~ RANDOM_REPEAT");
            MessageProxy.sendEmptyMessage(40260002);
        }

    }

    public static void toggleSilence() {
        setSilence(!silence);
    }

    public static void setSilence(boolean silent) {
        silence = silent;
        AppLogger.i(TAG, "================isSilence: " + silence);
        // The flag and the microphone pause are set together, so isSilence matches the real mic
        // state only when changes go through here.
        AudioControl.setMicPaused(silence);
    }

    public static boolean isSilence() {
        return silence;
    }

    public static boolean isAudioPlaying() {
        // The result comes from the session's current speaker state, not from the saved
        // preference.
        return AudioSessionManager.getInstance().isSpeakerOn();
    }

    public static void toggleSpeaker() {
        // The current speaker state is read from AudioSessionManager, and the inverse is written
        // through AudioPlayerManager and saved as a preference.
        setSpeakerOn(!isAudioPlaying());
    }

    public static void setSpeakerOn(boolean speakerOn) {
        // 设置当前听筒/扬声器模式标记
        UserSettings.setRandomMatchSingleSpeaker(speakerOn);
        AudioPlayerManager.getInstance().setSpeakerOn(speakerOn);
    }

    public static List<ImpressionsModel> getSpeedUpList() {
        // Refills only when empty, so an empty table result makes every call query the table
        // again.
        if (cachedSpeedUpList.size() == 0) {
            cachedSpeedUpList.addAll(ConfigTableManager.getTable(RandomMatchImpressionParser.class).getImpressions());
        }
        return cachedSpeedUpList;
    }


    public static void pushWaitCount() {
        // Both count queries use currentCallId, which is 0 once resetState has run.
        SingleMatchRequest.queryUserRandomCallName(currentCallId);
    }

    public static void requestSpeedUp() {
        // Same per-user transaction pattern as requestRandomEnter, with a 40 s window; only a
        // nonzero result posts a message, and a timeout is silent.
        final String transactionKey = String.format("%d_randomSpeedUp", MasterManager.getMasterId());
        boolean isRepeated = TransactionManager.newTransaction(transactionKey, MasterManager.getMasterId(), 40000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean repeated) {

            }

            @Override
            public void onTransactionCompleted(Object key, Object result) {
                if (key.equals(transactionKey)) {
                    int code = (int) result;
                    if (code != 0) {
                        MessageProxy.sendMessage(40260035, code);
                    }
                }
            }

            @Override
            public void onTransactionTimeout(Object key) {
            }
        }).isRepeated();
        if (!isRepeated) {
            SingleMatchRequest.randomSpeedUp();
        }
    }

    public static void tryStartCall() {
        // The speed-up count is queried only when the user has gender 1 and the target gender is
        // not 1.
        boolean isMale = UserCardManager.getMasterCard().getGenderType() == 1;
        boolean not_male = !(getTargetGender() == 1);
        if (isMale && not_male) {
            SingleMatchRequest.queryRandomSpeedUpCnt();
        }
    }

    public static void pushMatchCount() {
        SingleMatchRequest.queryUserRandomCallLabel(currentCallId);
    }

    public static boolean isMatching() {
        return matching;
    }

    public static void filterCandidates() {
        List<ImpressionsModel> temp = new ArrayList<>();
        // Every candidate is compared with every speed-up entry; a pair is kept when the ids match
        // and the count reaches the entry's display threshold, so duplicate candidate ids add the
        // entry more than once.
        for (ImpressionModel impression : matchCandidates) {
            for (ImpressionsModel speedUpImpression : getSpeedUpList()) {
                if (impression.getId() == speedUpImpression.getId() && impression.getCount() >= speedUpImpression.getDisplayThreshold()) {
                    temp.add(speedUpImpression);
                }
            }
        }

        filteredCandidates.clear();
        // Matches are sorted with CountDescComparator before replacing the filtered list.
        Collections.sort(temp, new CountDescComparator());
        filteredCandidates.addAll(temp);
    }

    public static void setMatching(boolean matching) {
        SingleMatchManager.matching = matching;
    }

    public static void showMatchTips(int count) {
        String countDescription = AppUtils.getContext().getString(R.string.single_match_count_tips);

        if (UserCardManager.getMasterCard().getGenderType() == 1) {
            // Males see the count scaled by countRatio, for example 100 × 0.5 = 50, truncated
            // toward zero. Others see the count scaled by 1 − countRatio.
            countDescription = String.format(countDescription, (int) (count * countRatio), "女生");
        }
        else {
            countDescription = String.format(countDescription, (int) (count * (1.0F - countRatio)), "男生");
        }

        // The tip list is rebuilt from the configured tips each time, so only the newest count tip
        // is present; with 3 configured tips it gets id 4.
        TipsModel model = new TipsModel();
        // The lock is on tipList while displayTips is changed, so readers must hold the same lock
        // to see a consistent list.
        synchronized (tipList) {
            displayTips.clear();
            displayTips.addAll(tipList);
            model.setId(displayTips.size() + 1);
            model.setName(countDescription);
            displayTips.add(model);
        }
    }

    public static void setPartnerId(int partnerId) {
        SingleMatchManager.partnerId = partnerId;
    }

    public static int getCallTargetId() {
        return currentCallId;
    }

    public static void setCallTargetId(int callTargetId) {
        currentCallId = callTargetId;
    }

    public static boolean isSilentMode() {
        return silence;
    }

    public static boolean isTimerAActive() {
        return randomTimerRunning;
    }

    /**
     * When timer B is already active, the pause time is recorded and a cancel attempted; for
     * example setTimerA(true) with B active cancels the phase-one timer, while setTimerA(false)
     * records the time but cancels nothing.
     */
    public static void setTimerA(boolean active) {
        randomTimerRunning = active;
        if (isTimerBActive()) {
            pauseTimeSeconds = (int) (System.currentTimeMillis() / 1000);
            cancelPhaseOneTimer();
        }
    }

    public static boolean canRestartMatch() {
        return canRestart;
    }

    /**
     * Mirror of setTimerA: the cancel only acts when timer B has just been set to true while timer
     * A is active.
     */
    public static void setTimerB(boolean active) {
        secondaryTimerRunning = active;
        if (isTimerAActive()) {
            pauseTimeSeconds = (int) (System.currentTimeMillis() / 1000);
            cancelPhaseOneTimer();
        }
    }

    public static boolean isTimerBActive() {
        return secondaryTimerRunning;
    }

    public static int getStartSeconds() {
        return matchStartSeconds;
    }

    public static String getLastMatchKey() {
        return lastMatchKey;
    }

    public static void setCandidates(List<ImpressionModel> candidates) {
        // The caller's list is sorted in place, then copied, and the filtered list is rebuilt from
        // the copy.
        Collections.sort(candidates, new ImpressionCountComparator());

        matchCandidates.clear();
        matchCandidates.addAll(candidates);
        filterCandidates();
    }

    public static int getStartCount() {
            return startCount;
    }

    public static void setStartCount(int startCount) {
        SingleMatchManager.startCount = startCount;
    }

    public static boolean isConnected() {
        return connectedFlag;
    }

    public static void setConnected(boolean connected) {
        SingleMatchManager.connectedFlag = connected;
    }

    public static boolean hasEnteredRoom() {
        return enteredRoom;
    }

    public static void setEnteredRoom(boolean enteredRoom) {
        SingleMatchManager.enteredRoom = enteredRoom;
    }

    public static void setRetryLimit(int limit) {
        retryLimit = limit;
    }

    public static int getSpeedUpLimit() {
        return speedUpLimit;
    }

    public static void setSpeedUpLimit(int limit) {
        SingleMatchManager.speedUpLimit = limit;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static void setMatchType(int type) {
        matchState = type;
    }

    public static int getMatchType() {
        return matchState;
    }

    public static void enqueueMessage(GiftNotifyData data) {
        // LinkedBlockingQueue rejects null elements, so a null message throws here.
        pendingMessages.add(data);
    }

    public static GiftNotifyData pollMessage() {
        if (pendingMessages != null) {
            // Returns null when the queue is empty.
            return pendingMessages.poll();
        }
        return null;
    }

    public static void cacheMessage(String key, GiftNotifyData data) {
        // ConcurrentHashMap rejects null keys and values.
        messageCache.put(key, data);
    }

    public static GiftNotifyData getCachedMessage(String key) {
        return messageCache.get(key);
    }

    public static String getRandomSoundPath() {
        // Picks index 0 or 1; until prepareMatchingSounds has added both sounds, the result is an
        // empty string.
        int index = new Random().nextInt(2);
        if (matchSounds != null && matchSounds.size() > index) {
            if (matchSounds.get(index) != null) {
                return matchSounds.get(index).getUrl();
            }
        }

        return "";
    }

    public static boolean isTalkBegun() {
        return talkBegun;
    }

    public static void setPendingKey(String key) {
        lastMatchKey = key;
    }

    public static void onReset() {
    }

    public static void onCleanup() {
    }

    public static void resetMatchUi(String hungUpToken) {
        // Clears the player's source, stops playback and resets the player, in that order.
        SingleMatchAudioPlayer.getInstance().setPlaybackSource(false, "");
        SingleMatchAudioPlayer.getInstance().stopPlayback();
        SingleMatchAudioPlayer.getInstance().reset();
    }

}
