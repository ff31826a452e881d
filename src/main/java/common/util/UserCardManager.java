/*
 * Keeps one shared UserCard per user id in memory, backed by the user-card database table, and
 * decides when to ask the server for fresher data. getCard never returns null: an unknown id gets
 * a placeholder of card type 2, and updateCard marks a card type 0 once server data is merged in.
 * requestCardWithOptions queries when asked for accuracy or when the last refresh is over three
 * days old, through a "<userId>_queryUserCard" transaction that UserCardEventHandler later ends
 * with the result. The master's avatar and voice-intro states follow a toggle-then-save cycle, and
 * several helpers turn honor online minutes into level checks and remaining time.
 */
package common.util;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.UserRequest;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.Defaults;
import common.config.LevelConfig;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.time.TimeFormatter;
import profile.label2.ProfileMetrics;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户信息卡片缓存管理
 */
public class UserCardManager {

    public static final  String                                   TAG           = "v";
    /**
     * Guarded by synchronizing on itself; handlers change the cached instances in place, so every
     * holder of a reference sees updates.
     */
    private static final SparseArray<UserCard>                    cardCache     = new SparseArray<>(0);
    /**
     * Keyed by whatever cacheProfile passes as key; guarded by synchronizing on itself.
     */
    private static final SparseArray<ProfileMetrics>              profileCache  = new SparseArray<>();
    public static        boolean                                  enabled       = true;
    /**
     * Next avatar state sent by toggleAvatarState and committed by saveAvatarState, which
     * onSetProperty calls on success; 0 means nothing pending.
     */
    private static       int                                      pendingAvatarState = 0;
    private static       int                                      pendingVoiceIntroState = 0;

    private static long refreshTime = 0;

    private UserCardManager() {
    }

    public static void loadAllCards() {
        AppLogger.d("========= UserCardManager, init: =========");

        List<UserCard> cards = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).loadAllUserCard();

        synchronized (cardCache) {
            for (UserCard card : cards) {
                // A stored row replaces the cached entry only when none exists or the entry is a
                // type-2 placeholder, so cards already filled in memory are not overwritten.
                if (null == cardCache.get(card.getUserId()) || cardCache.get(card.getUserId()).getCardType() == 2) {
                    cardCache.put(card.getUserId(), card);
                }
            }
        }
    }

    /**
     * 切换头像状态
     */
    public static synchronized void toggleAvatarState() {
        UserCard card = getCard(MasterManager.getMasterId());
        // States cycle through 1..255: 255 + 1 wraps to 1, never 0, since 0 means no pending
        // change for saveAvatarState.
        int newState = card.getAvatarState() + 1; // get next state.
        if (newState > 0xFF) newState = 1; // state overflow.
        pendingAvatarState = newState;
        // The local card keeps its old state until saveAvatarState commits the pending one.
        UserRequest.setAvatar(card.getUserId(), newState); // update online
    }

    public static synchronized void saveAvatarState() {
        UserCard card = getCard(MasterManager.getMasterId());
        // The pending value is not reset after saving; calling again with the same value does
        // nothing because it then equals the card's state.
        if (pendingAvatarState != 0 && pendingAvatarState != card.getAvatarState()) {
            card.setAvatarState(pendingAvatarState);

            ContentValues values = new ContentValues();
            values.put("user_avatar_state", pendingAvatarState);
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(card.getUserId(), values);
        }
    }

    public static synchronized void toggleVoiceIntroState() {
        UserCard card = getCard(MasterManager.getMasterId());

        if (null != card) {
            // Same 1..255 cycle as the avatar state.
            int newState = card.getVoiceIntroState() + 1; // get next state.
            if (newState > 0xff) newState = 1; // state overflow.
            pendingVoiceIntroState = newState;
            UserRequest.setVoiceIntro(card.getUserId(), newState); // update online
        }
    }

    public static synchronized void saveVoiceIntroState() {
        UserCard card = getCard(MasterManager.getMasterId());
        if (pendingVoiceIntroState != 0 && pendingVoiceIntroState != card.getVoiceIntroState()) {
            card.setVoiceIntroState(pendingVoiceIntroState);
            ContentValues values = new ContentValues();
            values.put("user_voice_intro", pendingVoiceIntroState);
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(card.getUserId(), values);
        }
    }

    static void updateCard(UserCard card) {
        if (card == null) return;

        // Compared with the cached card before merging so that caches tied to a changed state can
        // be cleared.
        UserCard oldCard = getCard(card.getUserId());
        if (oldCard.getAvatarState() != card.getAvatarState()) {
            AvatarOrnamentHelper.clearAvatarCache(card.getUserId());
            if (MasterManager.isMaster(card.getUserId())) {
                MessageProxy.sendMessage(40030005, 0);
            }
        }

        if (oldCard.getVoiceIntroState() != card.getVoiceIntroState()) {
            ResourceCache.deleteCached(card.getUserId());
        }

        // The cached instance is marked filled and updated in place, so references held elsewhere
        // see the new data.
        oldCard.setCardType(0);
        oldCard.setBaseProperty(card);
    }

    /**
     * 上次刷新业务完成
     */
    public static void markRefreshed(int userId) {
        UserCard user = getCard(userId);
        // Only a type-0 card's refresh time is persisted; a placeholder is stamped in memory only,
        // which still suppresses the automatic query for three days.
        if (user.getCardType() == 0) {
            user.setLastRefreshDT(System.currentTimeMillis());

            ContentValues values = new ContentValues();
            values.put("last_refresh_dt", user.getLastRefreshDT());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(userId, values);
        } else {
            user.setLastRefreshDT(System.currentTimeMillis());
        }
    }

    public static UserCard getCard(int userId) {
        final UserCard cachedCard;
        synchronized (cardCache) {
            cachedCard = cardCache.get(userId);
        }
        UserCard uc;
        // A miss creates and caches a type-2 placeholder holding only the id, so callers never
        // receive null.
        if (null == cachedCard) {
            uc = new UserCard(userId);
            uc.setCardType(2);
            synchronized (cardCache) {
                cardCache.put(userId, uc);
            }
        } else {
            uc = cachedCard;
        }
        return uc;
    }

    public static UserCard getCardSync(int userId, boolean forceRefresh) {
        final UserCard emptyCard = getCard(userId);
        // Blocks the calling thread for up to 10 seconds when forced or when the card is a
        // placeholder; otherwise the cached card returns at once.
        if (forceRefresh || emptyCard.getCardType() == 2) {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<UserCard> cardRef = new AtomicReference<>();
            // Preset to the cached card so that a timeout, a failure or an interrupt returns it
            // unchanged.
            cardRef.set(emptyCard);
            requestCardWithOptions(userId, new Callback<UserCard>() {
                @Override
                public void onCallback(int token, int errorCode, UserCard card) {
                    // -2 is the immediate notice requestCardWithOptions gives for an
                    // already-filled card; skipping it keeps the latch open for the server's
                    // answer.
                    if (errorCode == -2) return;
                    try {
                        if (errorCode == 0) {
                            cardRef.set(card);
                        }
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onTimeout(int token) {
                    latch.countDown();
                }
            }, forceRefresh, true);

            try {
                latch.await(10L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return cardRef.get();
        } else {
            return emptyCard;
        }
    }

    public static UserCard getMasterCard() {
        return getCard(MasterManager.getMasterId());
    }

    public static UserCard requestMasterCard(Callback<UserCard> callback) {
        return requestCardWithOptions(MasterManager.getMasterId(), callback, false, false);
    }

    public static UserCard requestCard(int userId, final Callback<UserCard> callback) {
        return requestCardWithOptions(userId, callback, false, false);
    }

    /**
     * @param isAccurate 是否精准校验
     */
    public static UserCard requestCardWithOptions(final int userId, final Callback<UserCard> callback, boolean isAccurate, boolean realName) {
        // The cached card is returned at once; any refresh reaches the caller only through the
        // callback.
        final UserCard card = getCard(userId);

        // A filled card is reported immediately with code -2; a later server answer arrives with
        // code 0.
        if (card.getCardType() == 0) notifyCallback(card, -2, callback);

        if (isAccurate) {
            queryCardFromServer(userId, 0, callback, realName);
        } else if (System.currentTimeMillis() - card.getLastRefreshDT() > (3 * 24 * 60 * 60 * 1000L)) {
            queryCardFromServer(userId, card.getToken(), callback, realName);
        }
        return card;
    }

    private static void queryCardFromServer(final int userId, int token, final Callback<UserCard> callback, boolean realName) {
        int error = getCard(userId).getQueryResult();

        // A user whose recorded result is 1020028 is not queried again unless realName is set.
        if (error == 1020028 && !realName) return;

        // Key "<userId>_queryUserCard" with a 3000 ms timeout; realName is passed with the
        // transaction.
        final boolean repeated = TransactionManager.newTransaction(String.format("%s_queryUserCard", userId), realName, 3000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object tag, boolean isRepeat) {
                AppLogger.d(TAG, String.format("Created.%s.%s", tag, isRepeat));
            }

            @Override
            public void onTransactionCompleted(Object tag, Object data) {
                // A transaction ended with null, as the handler does on failure, reaches no
                // callback here.
                if (data != null) {
                    UserCard card = (UserCard) data;
                    AppLogger.d(tag + "   onTransactionCompleted");
                    notifyCallback(card, 0, callback);
                }
            }

            @Override
            public void onTransactionTimeout(Object tag) {
                AppLogger.d(TAG, String.format("Timeout.%s", tag));
                // onTimeout receives the user id in its token slot.
                if (null != callback) callback.onTimeout(userId);
            }
        }).isRepeated();
        // When the transaction reports a repeat, neither the token nor a new request is sent.
        if (!repeated) {
            // The token is stored before sending so that onQueryUserAccountState can read it back
            // for queryUserCard.
            getCard(userId).setToken(token);
            UserRequest.queryUserAccountState(userId);
        }
    }

    public static void notifyCallback(UserCard card, int errCode, Callback<UserCard> callback) {
        // Does nothing for a null callback; the card's user id goes into the token slot.
        if (null != callback) callback.onCallback(card.getUserId(), errCode, card);
    }

    public static String getUserName(int userId) {
        return getCard(userId).getUserName();
    }

    public static String getDisplayName(int userId) {
        return getUserName(userId);
    }

    public static UserCard getUserCard(int userId, Callback<UserCard> callback) {
        return requestCard(userId, callback);
    }

    public static String abbreviateName(String name) {
        // Names over 6 characters become the first 6 plus "...", e.g. "abcdefgh" gives
        // "abcdef..."; null and empty names come back as given.
        if (!TextUtils.isEmpty(name))
            return name.length() > 6 ? name.substring(0, 6) + "..." : name;
        else
            return name;
    }

    public static boolean isCardCompleteById(int userId) {
        return isCardComplete(getCard(userId));
    }

    public static UserCard loadCardFromDb(int userId) {
        UserCard card = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).loadUserCard(userId);
        // Unlike loadAllCards, this overwrites any cached entry, filled or not; a missing row
        // leaves the cache untouched.
        if (null != card) {
            synchronized (cardCache) {
                cardCache.put(userId, card);
            }
        }
        return card;
    }

    public static boolean isCardComplete(UserCard card) {
        // Complete only for a type-0 card with a nonempty name, a positive birthday and gender 1
        // or 2.
        boolean statusFine = card.getCardType() == 0;
        boolean nameFine = !TextUtils.isEmpty(card.getUserName());
        boolean birthdayFine = card.getBirthday() > 0;
        boolean genderFine = card.getGenderType() == 1 || card.getGenderType() == 0x2;
        return statusFine && nameFine && birthdayFine && genderFine;
    }

    public static void setRefreshTime(long refreshTime) {
        UserCardManager.refreshTime = refreshTime;
    }

    public static long getRefreshTime() {
        return refreshTime;
    }

    public static void showOnlineTime(TextView lastUpdateTV, int lastUpdateDT, boolean hideOnNoData) {
        // lastUpdateDT is in seconds and multiplied by 1000 for the formatter; with hideOnNoData
        // false a zero time is still formatted and shown.
        if (hideOnNoData && lastUpdateDT <= 0) {
            lastUpdateTV.setVisibility(View.GONE);
        } else {
            lastUpdateTV.setVisibility(View.VISIBLE);
            lastUpdateTV.setText(TimeFormatter
                    .lastUpdateFormatter()
                    .formatTime(lastUpdateDT * 1000L));
        }
    }

    public static void setUserNameWithEmoji(int userId, TextView textView, ParseIOSEmoji.EmojiType smallType) {
        String name = UserCardManager.getUserName(userId);
        CharSequence stringContainFaceString = ParseIOSEmoji.getContainFaceString(textView.getContext(), name, smallType);
        textView.setText(stringContainFaceString);
    }

    public static boolean hasNetwork(int userId) {
        return getCard(userId).getNetworkType() != 0;
    }

    /**
     * 是否为新人
     */
    public static boolean isRookie(int masterId) {
        // A rookie is a user not yet at the configured rookie level, with Defaults.Limits.initial
        // as the fallback level.
        return !UserCardManager.hasOnlineMinutes(masterId, ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, Defaults.Limits.initial));
    }

    //是否已解锁单人速配功能
    public static boolean isSingleMatchUnlocked(int userId) {
        return hasOnlineMinutes(userId, ConfigKey.getInt(ConfigKey.SINGLE_MATCH_GET_INTO, Defaults.Limits.initial));
    }

    /**
     * 是否达到指定在线等级
     */
    public static boolean hasOnlineMinutes(int userId, int level) {
        UserHonor honor = UserHonorCache.getHonor(userId);
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        // Without a LevelConfig table the level counts as 1, so only a required level of 1 or less
        // passes.
        return (levelConfig != null ? levelConfig.getLevelForExp(honor.getOnlineMinutes()) : 1) >= level;
    }

    /**
     * 获取还需要多少小时成为老人
     */
    public static int getRemainingRookieHours(int masterId) {
        // Integer division truncates toward zero, e.g. 119 remaining minutes gives 1 hour and -119
        // gives -1.
        return getRemainingMinutes(masterId, ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, Defaults.Limits.initial)) / 60;
    }

    /**
     * 获取还需要多少分钟达到指定在线等级
     *
     * @param level 据达到level
     */
    public static int getRemainingMinutes(int masterId, int level) {
        UserHonor honor = UserHonorCache.getHonor(masterId);

        // Falls back to 60 minutes when no LevelConfig is loaded; otherwise, e.g. a level needing
        // 5 hours gives 300, and with 120 online minutes the result is 180.
        float exp = 60;
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        if (levelConfig != null) {
            exp = levelConfig.getLevelByNumber(level).getRequiredHours() * 60;
        }

        // Negative once the user's online minutes exceed the requirement.
        return (int) exp - honor.getOnlineMinutes();
    }

    public static int getPublicRoomRemainingMinutes(int masterId) {
        return getRemainingMinutes(masterId, ConfigKey.getInt(ConfigKey.PUBLIC_ROOM_LIMIT_LEVEL, Defaults.Limits.counter));
    }

    public static boolean isGroupUserId(int userId) {
        // Ids from 1,000,000,000 upward count as group ids.
        return userId >= 1_000_000_000;
    }

    /**
     * 缓存用户俪语信息
     */
    public static void cacheProfile(ProfileMetrics metrics) {
        if (null == metrics) return;

        synchronized (profileCache) {
            // Stored under metrics.getWidth(); getCachedProfile reads from this same array with
            // the id it is given.
            profileCache.put(metrics.getWidth(), metrics);
        }
    }

    /**
     * 获取用户俪语信息
     */
    public static ProfileMetrics getCachedProfile(int userId) {
        synchronized (profileCache) {
            // Null when nothing has been cached under that key.
            return profileCache.get(userId);
        }
    }

}
