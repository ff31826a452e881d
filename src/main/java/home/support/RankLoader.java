/*
 * Process-wide singleton that fetches recent moments and three small rankings, then hands them out
 * through getters. Each load method calls an API, and its callback keeps at most the first three
 * entries in the matching list. The callback then sends a message id so listeners know to read the
 * data. Moment refreshes are limited to one per ten minutes unless forced. Each rank list is
 * swapped under a lock on itself, and its getter returns a copy.
 */
package home.support;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.CoupleApi;
import api.request.MomentApi;
import api.request.RoomWebApi;
import api.request.UserListApi;

import chatroom.roomrank.model.RoomRankInfo;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import couple.model.CpValueRecord;

import moment.model.MomentInfo;

import renlalia.model.RankUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 排行加载器
 */

public class RankLoader {
    private static RankLoader instance;

    private Timer timer;
    /**
     * 1000 * 60 * 10 = 600000 ms, the shortest gap allowed between unforced moment refreshes.
     */
    private final long refreshIntervalMs = 1000 * 60 * 10;

    private List<MomentInfo> latestMoments;
    private final ArrayList<RankUser> wealthRanks;
    private final ArrayList<RoomRankInfo> consumeRanks;
    private final ArrayList<CpValueRecord> loverRanks;

    /**
     * Holds the start time of the last moment request. The initial 0 lets the first unforced call
     * through.
     */
    private long lastRefreshTime;

    private RankLoader() {
        timer = null;
        wealthRanks = new ArrayList<>(3);
        consumeRanks = new ArrayList<>(3);
        loverRanks = new ArrayList<>(3);
        lastRefreshTime = 0;

        if (timer == null) {
            timer = new Timer();
        }
    }

    public static RankLoader getInstance() {
        if (instance == null) {
            instance = new RankLoader();
        }
        return instance;
    }

    public void refreshLatestMoments(boolean force) {
        // For example, a call 5 minutes after the last one returns early. A call at exactly 10
        // minutes also returns, because the check is <=. force skips the check entirely.
        if (!force && System.currentTimeMillis() - lastRefreshTime <= refreshIntervalMs) {
            return;
        }
        // Stamped before the request, so a failed request still blocks unforced retries for ten
        // minutes.
        lastRefreshTime = System.currentTimeMillis();
        MomentApi.getLatestMoments(null, 0, result -> onLatestMomentsLoaded(result));
    }

    private void onLatestMomentsLoaded(ApiResult2 result) {
        if (result.isSuccess()) {
            // The list reference is replaced outright, without the lock the rank lists use.
            // Listeners get 40200031 on success and 40200032 on failure.
            latestMoments = (List<MomentInfo>) result.getData();
            MessageProxy.sendEmptyMessage(40200031);

        } else {
            MessageProxy.sendEmptyMessage(40200032);
            AppLogger.e("getLatestFiveImageMoments", "拉取最近五张图片失败！！");
        }
    }

    public void loadWealthRank() {
        UserListApi.requestPlayFriendList(5, "",
                result -> onWealthRankLoaded(result));
    }

    private void onWealthRankLoaded(ApiResult2 result) {
        // getData is read before isSuccess is checked. A failed result, or one with null data,
        // takes the failure branch and leaves the old ranks in place.
        List<RankUser> wealthRankList = (List<RankUser>) result.getData();
        if (result.isSuccess() && wealthRankList != null) {
            List<RankUser> newList = new ArrayList<>(3);
            // Copies at most three items: a list of 5 yields items 0 to 2, and a list of 2 yields
            // both.
            for (int i = 0; i < 3 && wealthRankList.size() > i; i++) {
                newList.add(wealthRankList.get(i));
            }
            // The new list is built before the lock is taken, so the lock covers only the
            // clear-and-add swap. Readers never see a partly filled list.
            synchronized (wealthRanks) {
                wealthRanks.clear();
                wealthRanks.addAll(newList);
            }
        } else {
            AppLogger.e("RenlaliaRankLoader", "WEALTH 拉取土豪榜数据失败");
        }

        // Sent on success and failure alike, so the message alone does not say whether the list
        // changed.
        MessageProxy.sendEmptyMessage(40160013);
    }

    public void loadConsumeRank() {
        RoomWebApi.getRoomConsumeRank(1, "",
                result -> onConsumeRankLoaded(result));
    }

    private void onConsumeRankLoaded(ApiResult2 result) {
        List<RoomRankInfo> consumeRankList = (List<RoomRankInfo>) result.getData();
        if (result.isSuccess() && consumeRankList != null) {
            List<RoomRankInfo> newList = new ArrayList<>(3);
            for (int i = 0; i < 3 && consumeRankList.size() > i; i++) {
                newList.add(consumeRankList.get(i));
            }
            synchronized (consumeRanks) {
                consumeRanks.clear();
                consumeRanks.addAll(newList);
            }
        } else {
            AppLogger.e("RenlaliaRankLoader", "CONSUME 房间消费榜数据失败");

        }
        // Like the wealth callback, this id goes out even when the fetch failed and the old list
        // was kept.
        MessageProxy.sendEmptyMessage(40160014);
    }

    public void loadLoverRank() {
        CoupleApi.getCpRankList(1, 1, new CompletionCallback<List<CpValueRecord>>() {
            @Override
            public void onCompleted(ApiResult2<List<CpValueRecord>> result) {
                List<CpValueRecord> loverRankList = result.getData();
                if (result.isSuccess() && loverRankList != null) {
                    List<CpValueRecord> newList = new ArrayList<>(3);
                    for (int i = 0; i < 3 && i < loverRankList.size(); i++) {
                        newList.add(loverRankList.get(i));
                    }
                    synchronized (loverRanks) {
                        loverRanks.clear();
                        loverRanks.addAll(newList);
                    }
                } else {
                    AppLogger.e("RenlaliaRankLoader", "LOVERS 拉取情侣榜数据失败");

                }
                // Sent after either branch, so listeners re-read getLoverRanks and may get the
                // previous three entries.
                MessageProxy.sendEmptyMessage(40160018);
            }
        });
    }

    /**
     * Creates an empty list on first read, so callers never get null. It returns the stored list
     * itself, not a copy.
     */
    public List<MomentInfo> getLatestMoments() {
        if (latestMoments == null) {
            latestMoments = new ArrayList<>();
        }
        return latestMoments;
    }

    /**
     * Returns a copy taken under the lock, so callers may keep or change it without affecting the
     * cache.
     */
    public ArrayList<RankUser> getWealthRanks() {
        synchronized (wealthRanks) {
            return new ArrayList<>(wealthRanks);
        }
    }

    public ArrayList<RoomRankInfo> getConsumeRanks() {
        synchronized (consumeRanks) {
            return new ArrayList<>(consumeRanks);
        }
    }

    public ArrayList<CpValueRecord> getLoverRanks() {
        synchronized (loverRanks) {
            return new ArrayList<>(loverRanks);
        }
    }

}
