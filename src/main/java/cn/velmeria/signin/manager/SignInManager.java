/*
 * Holds the process-wide sign-in state in static fields: whether signing in is allowed, the last
 * sign-in time, attended days, the latest SignInInfo and a reward table keyed by sign-in day
 * count. init fills the table from the local database, sends a sign-in query and fetches a fresh
 * table from the server. On success, the fresh table replaces the one in memory and is written
 * back to the database. updateSignInState is where reply data enters, and it refreshes the red dot
 * and badge. calcBeforeGiftDays combines attended days with the table to count the days left until
 * the next reward.
 */
package cn.velmeria.signin.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;
import api.request.TaskApi;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.util.BadgeManager;
import common.prefs.RedDotSettings;

import database.DbConfig;
import database.config.SignInRewardTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignInManager {

    private static final String TAG = "SignInManager";

    /**
     * Starts true, so querySignIn sends a request before any reply has arrived.
     */
    private static boolean sCanSignIn = true;   // 是否可签到
    /**
     * Epoch milliseconds. It stays 0 until the first state update, and isCrossDay treats 0 as a
     * new day.
     */
    private static long sLastSignInTime;        // 最近一次签到时间
    private static SignInInfo sSignInInfo = new SignInInfo();
    private static int sAttendDays = 0;

    private static String sDailySignImgPath;
    private static String sDailyImageUrl;

    public static boolean sIsSignRewardWaiting = false;

    /**
     * Maps a sign-in day threshold to the rewards granted at it. SparseArray keeps keys in
     * ascending order, and calcBeforeGiftDays relies on that order when it walks neighbouring
     * groups.
     */
    private static SparseArray<List<SignInRewardInfo>> sSignInRewardConfigTable;

    public static void init() {
        sSignInRewardConfigTable = new SparseArray<>();
        // 读取签到配置
        SignInRewardTable signInRewardTable = DatabaseManager.getDataTable(DbConfig.class, SignInRewardTable.class);
        // The stored table is loaded at once, so readers have data before the network fetch
        // completes.
        List<SignInRewardInfo> signInRewardInfoList = signInRewardTable.loadRewards();
        saveSigInRewardConfig(signInRewardInfoList);
        // 查询自己的签到信息
        SignInRequest.querySignIn();
        // 拉取最新的签到配置
        updateSignInGiftConfigTable();
    }

    /**
     * Sends a query only while signing in is still allowed or the day has changed since the last
     * sign-in. It returns whether a request was sent.
     */
    public static boolean querySignIn() {
        boolean querySent = false;
        if (canSignIn() || isCrossDay()) {
            querySent = true;
            SignInRequest.querySignIn();
        }
        return querySent;
    }

    /**
     * lastSignDt is in seconds and is stored in milliseconds. A replenish count of 0 disables
     * signing in and 1 or more enables it, while a negative count leaves the flag as it was. The
     * red dot then mirrors the flag.
     */
    public static synchronized void updateSignInState(int lastSignDt, int attendDays, SignInInfo signInInfo) {
        sAttendDays = attendDays;
        sSignInInfo = signInInfo;
        sLastSignInTime = (long) lastSignDt * 1000;
        // 剩余可签到次数为0时不可签到，大于等于1时可签到
        if (signInInfo.getReplenishSignCount() == 0) {
            setCanSignIn(false);
        } else if (signInInfo.getReplenishSignCount() >= 1) {
            setCanSignIn(true);
        }
        RedDotSettings.setCoin(canSignIn());
        BadgeManager.refreshMomentBadge();
    }

    public static boolean canSignIn() {
        return sCanSignIn;
    }

    public static void setCanSignIn(boolean canSignIn) {
        sCanSignIn = canSignIn;
    }

    public static int getSignInDays() {
        return sAttendDays;
    }

    public static SignInInfo getSignInInfo() {
        return sSignInInfo;
    }

    /**
     * Returns the shared table itself, which saveSigInRewardConfig clears and refills under the
     * class lock.
     */
    public static SparseArray<List<SignInRewardInfo>> getSignInRewardConfigTable() {
        return sSignInRewardConfigTable;
    }

    public static void updateSignInGiftConfigTable() {
        TaskApi.fetchSignInRewardConfig(new CompletionCallback<List<SignInRewardInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<SignInRewardInfo>> apiResult2) {
                if (apiResult2.isSuccess()) {
                    // The in-memory table is updated first, then the same list is saved, so the
                    // next init starts from this table.
                    saveSigInRewardConfig(apiResult2.getData());
                    DatabaseManager.getDatabase(DbConfig.class).getDataTable(SignInRewardTable.class).saveRewards(apiResult2.getData());
                }
            }
        });
    }

    /**
     * 保存签到礼物配置
     * @param list 礼物配置
     */
    private static void saveSigInRewardConfig(List<SignInRewardInfo> list) {
        // Locks on the class, the same monitor as the synchronized updateSignInState.
        synchronized (SignInManager.class) {
            if (sSignInRewardConfigTable == null) {
                sSignInRewardConfigTable = new SparseArray<>();
            }

            // Clearing first makes a refresh replace the table rather than merge into it.
            sSignInRewardConfigTable.clear();

            for (SignInRewardInfo signInRewardInfo : list) {
                // Groups rewards by day count. For example, rewards at days 3, 3 and 7 give two
                // keys, with two rewards under 3.
                if (sSignInRewardConfigTable.get(signInRewardInfo.getSignInNum()) == null) {
                    sSignInRewardConfigTable.append(signInRewardInfo.getSignInNum(), new ArrayList<SignInRewardInfo>());
                }
                sSignInRewardConfigTable.get(signInRewardInfo.getSignInNum()).add(signInRewardInfo);
            }

            /**
             * 对每个配置按奖品类型排序
             */
            for (int i = 0; i < sSignInRewardConfigTable.size(); i++) {
                // Collections.sort is stable, so after the second sort the order is by reward id
                // ascending, and rewards with equal ids keep the type-descending order from the
                // first sort.
                Collections.sort(sSignInRewardConfigTable.valueAt(i), new Comparator<SignInRewardInfo>() {
                    @Override
                    public int compare(SignInRewardInfo o1, SignInRewardInfo o2) {
                        return o2.getType() - o1.getType();
                    }
                });

                /**
                 * 对每个配置按奖品id排序
                 */
                Collections.sort(sSignInRewardConfigTable.valueAt(i), new Comparator<SignInRewardInfo>() {
                    @Override
                    public int compare(SignInRewardInfo o1, SignInRewardInfo o2) {
                        return o1.getRewardId() - o2.getRewardId();
                    }
                });
            }
        }
    }

    public static void initDailyImage() {
        CommonWebApi.getDailySignImage(result -> {
            if (!result.isSuccess()) {return;}
            String url = result.getData();
            // Only a non-empty URL is stored and prefetched to disk. A failed or empty reply keeps
            // the previous URL.
            if (!TextUtils.isEmpty(url)) {		//若成功则预加载
                sDailyImageUrl = url;
                ImageOptions.Builder builder = new ImageOptions.Builder();
                FrescoHelper.prefetchImageToDisk(url, builder.build());
            }
        });
    }

    /**
     * 跨天
     */
    static boolean isCrossDay() {
        // No recorded sign-in counts as a new day, so the first querySignIn always sends.
        if (sLastSignInTime == 0) return true;
        return !DateUtil.isSameDay(sLastSignInTime, System.currentTimeMillis());
    }

    public static void log(String msg) {
        AppLogger.d(TAG, msg);
    }

    public static String getDailyImageUrl() {
        return sDailyImageUrl;
    }

    /**
     * 计算距离下一个奖励还需签到的天数
     */
    public static int calcBeforeGiftDays() {
        int signInDays = getSignInDays();
        SparseArray<List<SignInRewardInfo>> signInGiftConfig = getSignInRewardConfigTable();
        // Returns 0 when there is no table or it is empty.
        if (signInGiftConfig == null || signInGiftConfig.size() == 0) return 0;
        // The largest day threshold is the length of the reward cycle.
        int maxSignInNum = 0;
        for (int i = 0; i < signInGiftConfig.size(); i++) {
            List<SignInRewardInfo> list = signInGiftConfig.valueAt(i);
            if (list != null && !list.isEmpty() && list.get(0).getSignInNum() > maxSignInNum) {
                maxSignInNum = list.get(0).getSignInNum();
            }
        }
        if (maxSignInNum == 0) return 0;
        // Attended days wrap around the cycle. For example, thresholds 3 and 7 with 10 days give
        // 10 % 7 = 3.
        int signInDaysLoop = signInDays % maxSignInNum;
        int beforeGiftSignInDays = 0;
        for (int i = 0; i < signInGiftConfig.size(); i++) {
            List<SignInRewardInfo> list = signInGiftConfig.valueAt(i);
            // Takes the first group, in ascending key order, whose threshold is at or beyond the
            // current place in the cycle.
            if (list == null || list.isEmpty() || list.get(0).getSignInNum() < signInDaysLoop) continue;
            // Both branches come to threshold minus place. With thresholds 3 and 7 and 5 days,
            // group 3 is skipped and group 7 gives 7 - 3 - (5 - 3) = 2. With 7 days the place is
            // 0, so the result is 3 - 0 = 3.
            if (i == 0) {
                beforeGiftSignInDays = list.get(0).getSignInNum() - signInDaysLoop;
            } else {
                beforeGiftSignInDays = list.get(0).getSignInNum()
                        - signInGiftConfig.valueAt(i-1).get(0).getSignInNum()
                        - (signInDaysLoop - signInGiftConfig.valueAt(i-1).get(0).getSignInNum());
            }
            break;
        }
        return beforeGiftSignInDays;
    }

}
