/*
 * Caches the banner advertisements that are currently running, in one static list. While enabled,
 * refresh fetches banners at most once per ten minutes on a common thread. It keeps only banners
 * whose begin time has passed and whose end time has not, sorts them by ascending weight and then
 * posts message 40000033. disable stops further fetches until reset, which also clears the
 * throttle timestamp. getItems always hands out a copy.
 */
package home.support;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DateUtil;

import common.model.Banner2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * <p>排期缓存控制</p>
 */

public class ScheduleCache {
    private static boolean enabled = true;
    /**
     * The initial 0 lets the first refresh through. reset sets it back to 0 to allow an immediate
     * fetch.
     */
    private static long lastFetchTime = 0;
    private static final List<Banner2> items = new ArrayList<>();

    public static void reset() {
        enabled = true;
        lastFetchTime = 0;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static List<Banner2> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public static void refresh() {
        if (!enabled)
            return;
        if (System.currentTimeMillis() - lastFetchTime < (10 * 60 * 1000))//cache 10 minutes
            return;
        // Stamped before the fetch, so a failed request still suppresses retries for ten minutes.
        lastFetchTime = System.currentTimeMillis();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                CommonWebApi.getBannerAdvertisements(new CompletionCallback<List<Banner2>>() {
                    @Override
                    public void onCompleted(ApiResult2<List<Banner2>> result) {
                        if (result.isSuccess()) {
                            synchronized (items) {
                                // Clearing happens inside the lock and only on success, so a
                                // failed fetch keeps the previous banners.
                                items.clear();
                                for (Banner2 item : result.getData()) {
                                    if (isValid(item))
                                        items.add(item);
                                }
                                //sort by weight
                                Collections.sort(items, new Comparator<Banner2>() {
                                    @Override
                                    public int compare(Banner2 o1, Banner2 o2) {
                                        // Lower weight sorts first, so weights 5, 1 and 3 end up
                                        // ordered 1, 3, 5.
                                        return o1.getWeights() - o2.getWeights();
                                    }
                                });
                                MessageProxy.sendEmptyMessage(40000033);
                            }
                        }
                    }
                });
            }
        });
    }

    private static boolean isValid(Banner2 item) {
        return isStarted(item) && (!isExpired(item));
    }

    private static boolean isExpired(Banner2 item) {
        // End dates are parsed with the pattern yyyy-MM-dd HH:mm:ss. A banner ending exactly now
        // is not yet expired.
        Date endTime = DateUtil.parseDate(item.getEndDt(), "yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date(System.currentTimeMillis());
        return (endTime.getTime() - nowTime.getTime()) < 0;
    }

    private static boolean isStarted(Banner2 item) {
        Date startTime = DateUtil.parseDate(item.getBeginDt(), "yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date(System.currentTimeMillis());
        // Requires a begin time strictly earlier than now, so a banner beginning at this exact
        // millisecond is not yet started.
        return (nowTime.getTime() - startTime.getTime()) > 0;

    }
}
