/*
 * Fans each incoming gift bulletin out to every registered display container and keeps the gifts
 * no container takes in an ordered cache, which callers drain one gift at a time. For each
 * registered GiftBulletinImp, dispatchGift posts a check to the main thread. A gift that is
 * neither blocked nor allowed there goes to a background HandlerThread, which inserts it into
 * giftCache. The monitor of giftCache guards both the cache and the registered list, so register,
 * unregister, dispatch, poll and the background insert never interleave.
 */
package valbevo.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;
import gift.model.GiftCount;

public class GiftMessageManager<T extends ViewGroup & FilterCallback> {

    private static final String LOG_TAG = "GiftMessageManager";

    /**
     * No comparator is given, so entries follow GiftMessageBulletin's natural ordering. A gift
     * that compares equal to a cached one replaces that entry's GiftCount instead of adding a
     * second entry. This map is also the lock object for pendingGifts.
     */
    private final Map<GiftMessageBulletin, GiftCount> giftCache = new TreeMap<>();
    private final Handler mainHandler;
    private final Handler workHandler;
    /**
     * Despite the name, this holds the registered containers, and each entry receives every
     * dispatched gift.
     */
    private List<GiftBulletinImp<T>> pendingGifts;

    public GiftMessageManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Cache inserts run on this background-priority thread, so the main-thread checks in
        // postGift only post work.
        HandlerThread workThread = new HandlerThread("work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        pendingGifts = new ArrayList<>();
    }

    public static GiftMessageManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerGroup(T publicBulletinGroup) {
        AppLogger.d(LOG_TAG, "registerGroupData: publicBulletinGroup  " + publicBulletinGroup);
        // Dropping every queued callback on both handlers discards pending checks and inserts for
        // earlier gifts, so none of them reaches the cache after it is cleared below. Containers
        // that were registered before stay registered.
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        synchronized (giftCache) {
            giftCache.clear();
            pendingGifts.add(new GiftBulletinImp<T>(publicBulletinGroup, mainHandler, 2, 2000));
        }
    }

    /**
     * Nothing happens when no container is registered. With two containers, one gift is checked
     * twice and may be put into the cache twice; the second put just replaces the value under the
     * equal key.
     */
    public void dispatchGift(GiftMessageBulletin gift) {
        synchronized (giftCache) {
            if (!pendingGifts.isEmpty()) {
                for (GiftBulletinImp<T> bulletin : pendingGifts) {
                    postGift(giftCache, workHandler, bulletin, gift);
                }
            }
        }
    }

    /**
     * Removes and returns the lowest-ordered cached gift, or null when the cache is empty.
     */
    public GiftMessageBulletin pollGift() {
        synchronized (giftCache) {
            return pollFirst(giftCache);
        }
    }

    public void unregisterGroup(T publicBulletinGroup) {
        AppLogger.d(LOG_TAG, "unregister: TAG  " + LOG_TAG);
        synchronized (giftCache) {
            Iterator<GiftBulletinImp<T>> iterator = pendingGifts.iterator();
            while (iterator.hasNext()) {
                GiftBulletinImp<T> bulletin = iterator.next();
                // Matches by reference, so only the exact instance passed to registerGroup is
                // removed, and every registration of it goes if it was added more than once.
                if (bulletin.getContainer() == publicBulletinGroup) {
                    AppLogger.d(LOG_TAG, "unregister: publicBulletin  " + publicBulletinGroup);
                    iterator.remove();
                }
            }
        }
    }

    private GiftMessageBulletin pollFirst(Map<GiftMessageBulletin, GiftCount> map) {
        GiftMessageBulletin giftMessage =null;
        Iterator<Map.Entry<GiftMessageBulletin, GiftCount>> iterator = map.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<GiftMessageBulletin, GiftCount> entry = iterator.next();
            giftMessage = entry.getKey();
            iterator.remove();
        }
        return giftMessage;
    }

    // Gifts the bulletin neither filters nor shows right away are cached on the work thread
    private void postGift(final Map<GiftMessageBulletin, GiftCount> giftMap, final Handler handler, final GiftBulletinImp<T> bulletin, final GiftMessageBulletin gift) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // isBlocked is tested first and short-circuits, so isAllowed is never called for a
                // blocked gift.
                if (bulletin.isBlocked(gift) || bulletin.isAllowed(gift)) {
                    return;
                }
                handler.post(createCacheTask(giftMap, bulletin, gift));
            }
        });
    }

    private Runnable createCacheTask(final Map<GiftMessageBulletin, GiftCount> giftMap, final GiftBulletinImp<T> bulletin, final GiftMessageBulletin gift) {
        return new Runnable() {
            @Override
            public void run() {
                // Takes the same monitor as the public methods, because this runs on the work
                // thread while they may run on any other.
                synchronized (giftMap) {
                    giftMap.put(gift, new GiftCount(gift.getProductId(), gift.getCount()));
                }
            }
        };
    }

    /**
     * Holder idiom: the instance is built, and its work thread started, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private final static GiftMessageManager instance = new GiftMessageManager();
    }
}
