/*
 * Keeps the client-side state of one werewolf game session in static fields and wraps the requests
 * that drive it: querying a player's stats, joining a game or a seat, readying, changing or
 * vacating seats, leaving, and refreshing the listen list. Phase prompt clips are copied from
 * assets once by loadMusicClips and then played in one of two ways. playMusic plays at once and
 * drops anything queued, while enqueueMusic and playNextQueued play in order and share
 * pendingMusic and the playingMusic flag. Joining runs through the shared "joinWerewolf"
 * transaction, a waiting dialog and a background eligibility check before the join request goes
 * out with the user's honor data. Most calls do nothing until setGame has stored a game, and
 * setJoining(false) clears it again.
 */
package werewolf.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.WerewolfApi;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.WerewolfRequests;

import chatroom.core.manager.ChatRoomManager;
import chatroom.record.manager.RoomRecordManager;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import booter.ActivityBooter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import common.access.ProviderRegistry;
import common.audio.AudioPlayerManager;
import common.audio.mode.AudioModeConfig;
import common.music.model.MusicItem;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.StoragePaths;

import moment.manager.MomentPlayRecordHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import werewolf.WerewolfUI;
import werewolf.display.RoleDescriptions;
import werewolf.game.WerewolfGame;
import werewolf.model.PlayerStats;
import werewolf.model.ToyItem;

/**
 * 狼人杀管理类
 */
public class WerewolfManager {
    /**
     * Prompt clips keyed by the prompt number used by playMusic and enqueueMusic; it is filled
     * only by loadMusicClips, so before that call every key misses and both play methods do
     * nothing.
     */
    private static SparseArray<MusicItem> musicClips = new SparseArray<>();
    /**
     * Toy list from the last successful loadPlayers; every read and write locks on this list
     * itself, so getPlayers never sees a half-replaced list.
     */
    private static List<ToyItem> players = new ArrayList<>();
    /**
     * Prompt numbers waiting to play, in arrival order; enqueueMusic only adds keys it found in
     * musicClips, and playMusic empties it so a preempting clip is not followed by stale ones.
     */
    private static Queue<Integer> pendingMusic = new ConcurrentLinkedQueue<>();

    /**
     * Current session; null means no game, and playMusic, enqueueMusic, playNextQueued,
     * toggleReady, changeSeat and refreshGameState all return early on null.
     */
    private static WerewolfGame game;
    private static WerewolfMessages controller;
    /**
     * Time in milliseconds of the last seat change sent by changeSeat; it starts at 0, so the
     * first change is never throttled.
     */
    private static long lastSeatChangeTime;
    private static boolean joining;
    /**
     * True from the moment a clip is started here; nothing in this class sets it back to false, so
     * setPlayingMusic(false) must be called when playback ends or enqueueMusic will only queue.
     */
    private static boolean playingMusic;

    /**
     * A caller of 0 is ignored and no request is sent. The transaction tag embeds the caller, so
     * for caller 42 it is "42_queryUserGamePlayInfo", and two queries for the same user share one
     * transaction while different users get their own.
     */
    public static void queryGamePlayInfo(int caller, final Callback<PlayerStats> listener) {
        if (caller == 0) {
            return;
        }

        ClientTransaction trans = TransactionManager.newTransaction(
                String.format("%s_queryUserGamePlayInfo", caller), null, 10000, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object tag, boolean handling) {
                        AppLogger.d("WereWolfManager", String.format("Created.%s.%s", tag, handling));
                    }

                    @Override
                    public void onTransactionCompleted(Object tag, Object object) {
                        // A completion with a null result calls neither onCallback nor onTimeout,
                        // so the listener hears nothing for that query.
                        if (object != null) {
                            PlayerStats stats = (PlayerStats) object;
                            AppLogger.d(tag + " onTransactionCompleted");

                            if (listener != null) {
                                // The listener receives the queried user id, a result code of 0
                                // and the stats object cast from the transaction result.
                                listener.onCallback(caller, 0, stats);
                            }
                        }
                    }

                    @Override
                    public void onTransactionTimeout(Object tag) {
                        AppLogger.d("WereWolfManager", String.format("Timeout.%s", tag));

                        if (listener != null) {
                            // On timeout the listener is told which user's query expired through
                            // onTimeout instead of receiving stats.
                            listener.onTimeout(caller);
                        }
                    }
                });

        // The request goes to the server only when isRepeated() is false, so a query for a user
        // whose query is already in progress waits on that one instead.
        if (!trans.isRepeated()) {
            WerewolfRequests.queryGamePlayInfo(caller);
        }
    }

    // 将各阶段的提示音从 assets 拷贝到本地，并按提示音编号登记
    public static void loadMusicClips() {
        // Each block below uses the same steps: build a MusicItem whose URL is a file under the
        // werewolf music directory, copy the asset there only when that file is missing, then
        // register it under its prompt number. Because the check looks at the destination, an
        // existing file is never overwritten on later calls.
        AssetManager assets = AppUtils.getContext().getAssets();

        {
            MusicItem music = new MusicItem();

            music.setTitle("天黑请闭眼");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/天黑请闭眼.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/天黑请闭眼.mp3", music.getUrl());
            }

            musicClips.put(1, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("天亮了");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/天亮了.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/天亮了.mp3", music.getUrl());
            }

            musicClips.put(7, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("昨晚是平安夜");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/昨晚是平安夜新.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                // Here the asset name differs from the destination name, so the existence check
                // and the later playback URL use the destination name, not the asset's.
                StorageUtil.copyAsset(assets, "werewolf/werewolf_no_death_night.mp3", music.getUrl());
            }

            musicClips.put(9, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("好人阵营胜利");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/好人阵营胜利.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/游戏结束好人胜利.mp3", music.getUrl());
            }

            musicClips.put(11, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("预言家请睁眼");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/seer_examine.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/seer_examine.mp3", music.getUrl());
            }

            musicClips.put(3, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("开始投票");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/开始投票.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/werewolf_vote_start.mp3", music.getUrl());
            }

            musicClips.put(10, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("女巫请睁眼");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/witch_open_eyes.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/witch_open_eyes.mp3", music.getUrl());
            }

            musicClips.put(5, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("女巫请用药");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/witch_use_drug.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/witch_use_drug.mp3", music.getUrl());
            }

            musicClips.put(15, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("狼人阵营胜利");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/狼人阵营胜利.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/游戏结束狼人胜利.mp3", music.getUrl());
            }

            musicClips.put(12, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("狼人请杀人(狼人听)");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/狼人请杀人(狼人听).mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/狼人请杀人(狼人听).mp3", music.getUrl());
            }

            musicClips.put(4, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("狼人请杀人(大众听)");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/狼人请睁眼(大众听).mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/狼人请睁眼(大众听).mp3", music.getUrl());
            }

            musicClips.put(2, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("游戏开始");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/游戏开始.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/游戏开始.mp3", music.getUrl());
            }

            musicClips.put(14, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("过麦");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/过麦.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/werewolf_skip.mp3", music.getUrl());
            }

            musicClips.put(16, music);
        }

        {
            MusicItem music = new MusicItem();

            music.setTitle("守卫守人");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/守卫请守人.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/werewolf_guardian_guard.mp3", music.getUrl());
            }

            // Prompt numbers registered here are 1, 2, 3, 4, 5, 7, 9, 10, 11, 12, 14, 15, 16, 17
            // and 18; any other key makes playMusic and enqueueMusic do nothing.
            musicClips.put(17, music);
        }


        {
            MusicItem music = new MusicItem();

            music.setTitle("竞选警长");
            music.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
            music.setUrl(StoragePaths.getWerewolfMusicPath() + "/werewolf_contest_police.mp3");

            if (!StorageUtil.isExists(music.getUrl())) {
                StorageUtil.copyAsset(assets, "werewolf/werewolf_contest_police.mp3", music.getUrl());
            }

            musicClips.put(18, music);
        }


    }

    /**
     * Plays a prompt at once, preempting the queue: pending keys are cleared, the game mic is
     * paused and the playing flag set before the start request. A key without a clip or with an
     * empty URL changes nothing, including the queue.
     */
    public static void playMusic(int key) {
        if (getGame() == null) {
            return;
        }

        MusicItem music = musicClips.get(key);

        if (music != null && !TextUtils.isEmpty(music.getUrl())) {
            pendingMusic.clear();

            getGame().setMicPaused(true);

            setPlayingMusic(true);

            AppLogger.d("werewolf", RoleDescriptions.describeMusic(key) + " -> 播放");

            WerewolfRequests.startMusic(music.getUrl());
        }
    }

    /**
     * Queues a prompt and starts it only when nothing is playing. For example, with nothing
     * playing, enqueueing 1 starts it right away. If 7 is then enqueued while 1 plays, 7 waits
     * until playNextQueued is called again.
     */
    public static void enqueueMusic(int key) {
        if (getGame() == null) {
            return;
        }

        MusicItem music = musicClips.get(key);

        if (music != null && !TextUtils.isEmpty(music.getUrl())) {
            AppLogger.d("werewolf", RoleDescriptions.describeMusic(key) + " -> 入队");

            pendingMusic.offer(key);

            if (!isPlayingMusic()) {
                playNextQueued();
            }
        }
    }

    /**
     * Starts the oldest queued prompt and returns true. It returns false when there is no game,
     * the queue is empty or the polled key has no clip; in that last case the key has already been
     * removed and is lost.
     */
    static boolean playNextQueued() {
        WerewolfGame game = getGame();
        if (game == null) {
            return false;
        }

        if (pendingMusic.size() > 0) {
            int key = pendingMusic.poll();
            MusicItem item = musicClips.get(key);
            if (item == null) {
                return false;
            }

            game.setMicPaused(true);

            setPlayingMusic(true);

            WerewolfRequests.startMusic(item.getUrl());

            return true;
        }

        return false;
    }

    /**
     * Entry point for joining a game with a chosen seat and role types. The steps run in this
     * order: chat-room conflict dialog, duplicate-transaction check, network check, provider
     * check, then the waiting dialog and a background eligibility check that ends in
     * sendJoinRequest.
     */
    public static void joinGame(final BaseActivity activity, final int joinSeat, final int gameId, final String roleTypes) {
        if (ChatRoomManager.isSingleMatchBlocked()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.werewolf_room_switch_tips);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatRoomRequest.exitChatRoom();
                    joinGame(activity, joinSeat, gameId, roleTypes);
                }
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }

        // The tag "joinWerewolf" is shared with joinSeat, so a seat join and a game join cannot be
        // in flight together; either listener only dismisses the activity's waiting dialog.
        ClientTransaction t = TransactionManager.newTransaction("joinWerewolf", null, 15000, 120000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object tag, boolean handling) {

            }

            @Override
            public void onTransactionCompleted(Object tag, Object o) {
                activity.dismissWaitingDialog();
            }

            @Override
            public void onTransactionTimeout(Object tag) {
                activity.dismissWaitingDialog();
            }
        });

        // A join already in progress wins; this call returns without dialog or request.
        if (t.isRepeated()) {
            return;
        }

        if (!NetworkHelper.isAvailable(AppUtils.getContext())) {
            AppUtils.showToastInCenter(R.string.common_network_unavailable);

            // The transaction is ended on each early exit so the next attempt is not treated as a
            // repeat of this one.
            TransactionManager.endTransaction("joinWerewolf", 0);
            return;
        }

        MomentPlayRecordHelper.resetPlayback();

        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        // When a provider is found, no join request is sent from here: orders 2, 3 and 4 each show
        // a toast, and any other order goes to joinGameInternal, which also only shows a toast.
        if (provider != null) {
            //游戏状态禁止操作
            if (provider.getOrder() == 2) {
                AppUtils.showToastInCenter("正在游戏中, 无法操作");
            } else if (provider.getOrder() == 3) {
                AppUtils.showToastInCenter(R.string.draw_guess_in_room_tips);
            } else if (provider.getOrder() == 4) {
                AppUtils.showToastInCenter(R.string.common_toast_calling_not_operate);
            } else {
                joinGameInternal(activity, gameId, joinSeat, false, provider.getLabel());
            }

            TransactionManager.endTransaction("joinWerewolf", 0);
            return;
        }

        // The waiting dialog is posted to the UI thread while the eligibility check and honor
        // lookup run on the common thread.
        Dispatcher.runOnUiThread(() -> showJoiningDialog(activity));
        Dispatcher.runOnCommonThread(() -> fetchCardAndJoin(gameId, joinSeat, roleTypes, activity));
    }

    private static void showJoiningDialog(BaseActivity activity) {
        // If the dialog's 30000 ms wait runs out, onJoinFailed reports the failure.
        activity.showWaitingDialog(R.string.chat_room_joining, 30000, () -> {
            onJoinFailed(activity);
        });
    }

    /**
     * Shows the join-failed toast, and closes the activity only when it is the game screen itself,
     * since a player who could not join has nothing to do there.
     */
    private static void onJoinFailed(BaseActivity activity) {
        activity.showToast(R.string.werewolf_join_failed_tips);

        if (activity instanceof WerewolfUI) {
            activity.finish();
        }
    }

    /**
     * Runs on the common thread. When joining is allowed, the audio parameters are sent before the
     * honor lookup so they precede the join request; otherwise the transaction ends and the dialog
     * is dismissed back on the UI thread.
     */
    private static void fetchCardAndJoin(int gameId, int joinSeat, String roleTypes, BaseActivity activity) {
        if (WerewolfManager.canJoinGame()) {
            applyAudioConfig();

            UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (card, honor) -> sendJoinRequest(gameId, joinSeat, roleTypes, card, honor), false);
            return;
        }

        TransactionManager.endTransaction("joinWerewolf", 0);
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissWaitingDialog();
            }
        });
    }

    /**
     * A missing honor is replaced by a default UserHonor, so the request still goes out with
     * whatever that object's getters return. The request carries the game id, master name, seat,
     * seatOpt false, role types, wealth, charm, online minutes, gender and 1.
     */
    private static void sendJoinRequest(int gameId, int joinSeat, String roleTypes, UserCard card, UserHonor honor) {
        if (honor == null) {
            honor = new UserHonor();
        }

        int gender = honor.getGender();
        int charmValue = honor.getCharm();
        long price = honor.getWealth();
        int openMic = honor.getOnlineMinutes();

        WerewolfRequests.joinGame(gameId, MasterManager.getMasterName(), joinSeat, false, roleTypes, price, charmValue, openMic, gender, 1);
    }

    /**
     * Like joinGame but for taking a seat with game id 0: there is no chat-room conflict dialog,
     * only provider orders 2 and 3 get toasts, and the waiting dialog is shown directly on the
     * calling thread.
     */
    public static void joinSeat(final BaseActivity activity, final int joinSeat) {
        ClientTransaction transaction = TransactionManager.newTransaction("joinWerewolf", null, 15000, 120000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object tag, boolean handling) {

            }

            @Override
            public void onTransactionCompleted(Object tag, Object o) {
                activity.dismissWaitingDialog();
            }

            @Override
            public void onTransactionTimeout(Object tag) {
                activity.dismissWaitingDialog();
            }
        });

        if (transaction.isRepeated()) {
            return;
        }

        if (!NetworkHelper.isAvailable(AppUtils.getContext())) {
            AppUtils.showToastInCenter(R.string.common_network_unavailable);

            TransactionManager.endTransaction("joinWerewolf", 0);
            return;
        }

        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        if (provider != null) {

            //游戏状态禁止操作
            if (provider.getOrder() == 2) {
                AppUtils.showToastInCenter("正在游戏中, 无法操作");
            } else if (provider.getOrder() == 3) {
                AppUtils.showToastInCenter(R.string.draw_guess_in_room_tips);
            } else {
                joinGameInternal(activity, 0, joinSeat, true, provider.getLabel());
            }

            TransactionManager.endTransaction("joinWerewolf", 0);
            return;
        }

        // Unlike onJoinFailed, a timeout here only shows the toast and leaves the activity open.
        activity.showWaitingDialog(R.string.chat_room_joining, 30000, () -> {
            showJoinFailedToast(activity);
        });
        Dispatcher.runOnCommonThread(() -> fetchCardForSeat(joinSeat, activity));
    }

    private static void showJoinFailedToast(BaseActivity activity) {
        activity.showToast(R.string.werewolf_join_failed_tips);
    }

    /**
     * Same eligibility gate and audio setup as fetchCardAndJoin, ending in sendSeatJoinRequest;
     * when the gate fails, the transaction ends and the dialog is dismissed on the UI thread.
     */
    private static void fetchCardForSeat(int joinSeat, BaseActivity activity) {
        if (WerewolfManager.canJoinGame()) {
            applyAudioConfig();

            UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (card, honor) -> sendSeatJoinRequest(joinSeat, card, honor), false);
            return;
        }


        TransactionManager.endTransaction("joinWerewolf", 0);
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissWaitingDialog();
            }
        });
    }

    /**
     * Sends the join with game id 0, seatOpt true and no role types; the honor fields and the null
     * fallback match sendJoinRequest.
     */
    private static void sendSeatJoinRequest(int joinSeat, UserCard card, UserHonor honor) {
        if (honor == null) {
            honor = new UserHonor();
        }
        int gender = honor.getGender();
        int charmValue = honor.getCharm();
        long price = honor.getWealth();
        int openMic = honor.getOnlineMinutes();

        WerewolfRequests.joinGame(0, MasterManager.getMasterName(), joinSeat, true, null, price, charmValue, openMic, gender, 1);
    }

    /**
     * Sends the exit request and then clears the local game through setJoining(false) without
     * waiting for a reply.
     */
    public static void leaveGame() {
        WerewolfRequests.exitGame();

        setJoining(false);
    }

    /**
     * If the game screen is alive, every activity above it is finished so it comes back to the
     * front; otherwise a new one is started from the current activity.
     */
    public static void openGameUI() {
        ActivityBooter.SplashState state = ActivityBooter.getSplashState(WerewolfUI.class);
        if (state != null && state.isAlive()) {
            ActivityBooter.finishActivitiesAbove(state.getActivity());
            return;
        }

        WerewolfUI.start(AppUtils.getCurrentActivity());
    }

    /**
     * Sends the opposite of the master player's current ready flag, so each call toggles it; the
     * local flag is not changed here.
     */
    public static void toggleReady() {
        if (getGame() == null || getGame().getMasterPlayer() == null) {
            return;
        }

        WerewolfRequests.setReady(!getGame().getMasterPlayer().isReady());
    }

    /**
     * Seat changes are sent only while not ready and at most once per 3000 ms. For example, a
     * change at t=10000 blocks another at 12500 (2500 ms elapsed, not more than 3000), while one
     * at 13001 goes through. While ready, seat 0 gets the change_to_auditor toast and any other
     * seat the change_seat toast.
     */
    public static void changeSeat(int seat) {
        if (getGame() == null) {
            return;
        }

        if (!getGame().getMasterPlayer().isReady()) {
            if (System.currentTimeMillis() - lastSeatChangeTime > 3000) {
                WerewolfRequests.changeSeat(seat);

                lastSeatChangeTime = System.currentTimeMillis();
            } else {
                AppUtils.showToastInCenter(R.string.werewolf_change_seat_error_wait);
            }
        } else {
            if (seat == 0) {
                AppUtils.showToastInCenter(R.string.werewolf_change_to_auditor_error_ready);
            } else {
                AppUtils.showToastInCenter(R.string.werewolf_change_seat_error_ready);
            }
        }
    }

    /**
     * Passes the seat straight to the kick-out request; no game or seat check is made here.
     */
    public static void leaveSeat(int seat) {
        WerewolfRequests.kickOut(seat);
    }

    /**
     * Checks run in order and the first failing one wins: single matching, an active call and
     * random match each show a toast, while a non-idle voice state fails silently.
     */
    private static boolean canJoinGame() {
        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
            return false;
        }

        if (CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return false;
        }

        if (MatchGameManager.isSupported()) {
            AppUtils.showToast(R.string.common_toast_random_match_not_operate);
            return false;
        }

        if (!ChatRoomRequest.isVoiceStateIdle()) {
            return false;
        }

        return true;
    }

    /**
     * The equalizer value and sampling rate are sent as strings; the record source and stream type
     * are passed unchanged.
     */
    public static void applyAudioConfig() {
        AudioAdapter adapter = AudioModeConfig.getAudioAdapter();
        WerewolfRequests.setPccParam(String.valueOf(adapter.getAudioConfig().getEqualizerValue()), String.valueOf(adapter.getAudioConfig().getSamplingRates()), adapter.getAudioConfig().getRecordSourceType(), adapter.getAudioConfig().getStreamType());
    }

    /**
     * Mic state lives in the AudioPlayerManager singleton, not in this class.
     */
    public static boolean isMicEnabled() {
        return AudioPlayerManager.getInstance().isEnabled();
    }

    public static void setMicEnabled(boolean enable) {
        AudioPlayerManager.getInstance().setEnabled(enable);
    }

    public static WerewolfGame getGame() {
        return game;
    }

    public static void setGame(WerewolfGame game) {
        WerewolfManager.game = game;
    }

    public static WerewolfMessages getController() {
        return controller;
    }

    public static void setController(WerewolfMessages controller) {
        WerewolfManager.controller = controller;
    }

    public static boolean isJoining() {
        return joining;
    }

    /**
     * Clearing the flag also drops the current game, which makes the game-guarded methods no-ops,
     * and sends message 40120058 through MessageProxy; setting it to true touches nothing else.
     */
    public static void setJoining(boolean joining) {
        WerewolfManager.joining = joining;

        if (!joining) {
            WerewolfManager.game = null;
            MessageProxy.sendEmptyMessage(40120058);
        }
    }

    /**
     * Only shows a toast: the recording tip when the room recorder state is 2 or 3, otherwise the
     * calling tip; none of the parameters are used.
     */
    private static void joinGameInternal(final BaseActivity activity, final int gameId, final int joinSeat, final boolean seatOpt, final String desc) {
        if (RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToastInCenter(R.string.chat_room_recording_tips);
        } else {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
        }
    }

    public static boolean isPlayingMusic() {
        return playingMusic;
    }

    public static void setPlayingMusic(boolean playingMusic) {
        WerewolfManager.playingMusic = playingMusic;
    }


    /**
     * Fetches the toy list asynchronously and stores it through onPlayersLoaded.
     */
    public static void loadPlayers() {
        WerewolfApi.getUserToysList(result -> onPlayersLoaded(result));
    }

    /**
     * A failed result leaves the previous list as it was; a successful one replaces all entries
     * under the list's lock.
     */
    private static void onPlayersLoaded(ApiResult2<List<ToyItem>> result) {
        if (result.isSuccess()) {
            synchronized (players) {
                players.clear();

                players.addAll(result.getData());
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate or modify it without holding the
     * lock or affecting the stored list.
     */
    public static List<ToyItem> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players);
        }
    }

    /**
     * With forceFull, the start time is reset to 0 and the selected ids cleared before the
     * request, so the listen list is asked for from time 0; without it, the stored start time is
     * sent unchanged.
     */
    public static void refreshGameState(boolean forceFull) {
        WerewolfGame game = getGame();
        if (game == null) {
            return;
        }

        if (forceFull) {
            game.setStartTime(0);
            game.getSelectedIds().clear();
        }

        WerewolfRequests.getListenList(game.getStartTime());
    }
}
