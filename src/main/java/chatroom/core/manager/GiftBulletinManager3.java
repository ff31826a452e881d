/*
 * Routes incoming gift bulletins to registered display groups, split by whether the sender id
 * matches MasterManager.getMasterId(). addGiftBulletin picks the own-sender or public side, then
 * for each registered GiftBulletinManager group posts a check to the main thread. If the group
 * neither blocks nor allows the bulletin, a put task goes to that side's worker thread, which
 * records a GiftCount in that side's TreeMap. Each side's map object is also the lock that guards
 * that side's group list, so registration, unregistration and dispatch on one side are serialized.
 * registerGroupData drops pending work and clears both maps before adding groups.
 */
package chatroom.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import gift.model.GiftCount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 礼物公告管理：按发送者区分公共公告与自己发送的公告，分发到已注册的公告容器<br>
 *
 */
public class GiftBulletinManager3<T extends ViewGroup & FilterCallback> {

    /**
     * A TreeMap with no comparator, so GiftMessageBulletin must be Comparable or put throws
     * ClassCastException; bulletins that compare equal share one entry, and the later GiftCount
     * replaces the earlier. This map's monitor also guards publicBulletinGroups.
     */
    private final Map<GiftMessageBulletin, GiftCount> publicBulletins = new TreeMap<>();
    /**
     * Own-sender counterpart of publicBulletins; its monitor guards masterBulletinGroups.
     */
    private final Map<GiftMessageBulletin, GiftCount> masterBulletins = new TreeMap<>();
    /**
     * mainHandler runs the block/allow checks on the main looper; each work handler runs on its
     * own HandlerThread and only performs map puts for its side.
     */
    private final Handler mainHandler, publicWorkHandler, masterWorkHandler;

    /**
     * Read and changed only while holding the publicBulletins monitor; may hold several groups,
     * since registration appends.
     */
    private List<GiftBulletinManager<T>> publicBulletinGroups;
    private List<GiftBulletinManager<T>> masterBulletinGroups;

    private GiftBulletinManager3() {
        // Each worker thread is started with priority value 10 before getLooper(), which waits
        // until the started thread has prepared its looper, so start() has to come first.
        HandlerThread workThread = new HandlerThread("public_work_thread", 10);
        workThread.start();
        publicWorkHandler = new Handler(workThread.getLooper());

        workThread = new HandlerThread("master_work_thread", 10);
        workThread.start();
        masterWorkHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        publicBulletinGroups = new ArrayList<>();
        masterBulletinGroups = new ArrayList<>();
    }

    /**
     * Returns a raw type, so callers get unchecked generics; the holder class creates the single
     * instance on first call, through class initialization.
     */
    public static GiftBulletinManager3 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GiftBulletinManager3 INSTANCE = new GiftBulletinManager3<>();
    }

    public void addGiftBulletin(GiftMessageBulletin giftMessageBulletinBO) {
        //将礼物放入礼物队列中；
        AppLogger.d("GiftBulletinManager","addGiftBulletin: giftMessageBulletinBO  "+giftMessageBulletinBO);

        // A null bulletin throws here, after logging. Bulletins from the current user go to the
        // master side and all others to the public side; with no group registered on that side the
        // bulletin is dropped.
        if (giftMessageBulletinBO.getSendFromId() == MasterManager.getMasterId()) {
            synchronized (masterBulletins) {
                if (masterBulletinGroups.isEmpty()) {
                    return;
                }
                // Each group gets its own dispatch, so one bulletin can be put once per group, all
                // into the same side map under the same key.
                for (GiftBulletinManager<T> group : masterBulletinGroups) {
                    dispatchBulletin(masterBulletins, masterWorkHandler, group, giftMessageBulletinBO);
                }
            }
        } else {
            synchronized (publicBulletins) {
                if (publicBulletinGroups.isEmpty()) {
                    return;
                }
                for (GiftBulletinManager<T> group : publicBulletinGroups) {
                    dispatchBulletin(publicBulletins, publicWorkHandler, group, giftMessageBulletinBO);
                }
            }
        }
    }

    public void registerGroupData(T publicBulletinGroup, T masterBulletinImp) {
        AppLogger.d("GiftBulletinManager","registerGroupData: publicBulletinGroup  "+publicBulletinGroup);

        // Removing every pending callback on all three handlers discards dispatch checks and put
        // tasks queued for earlier groups, so no stale bulletin lands in the maps cleared just
        // below.
        mainHandler.removeCallbacksAndMessages(null);
        publicWorkHandler.removeCallbacksAndMessages(null);
        masterWorkHandler.removeCallbacksAndMessages(null);

        synchronized (publicBulletins) {
            publicBulletins.clear();
            // Appends rather than replaces, so calling this twice without unregister leaves both
            // groups active. Public groups get arguments 2, 3000, 2 and master groups 1, 3000, 1,
            // all sharing mainHandler.
            publicBulletinGroups.add(new GiftBulletinManager<T>(publicBulletinGroup, mainHandler, 2, 3000, 2));
        }
        synchronized (masterBulletins) {
            masterBulletins.clear();
            masterBulletinGroups.add(new GiftBulletinManager<T>(masterBulletinImp, mainHandler, 1, 3000, 1));
        }
    }

    /**
     * On each side, removes every group whose container is the same instance (==) as the argument.
     * The maps and queued tasks are left as they are, so checks already posted for a removed group
     * still run.
     */
    public void unregister(T publicBulletin, T masterBulletinImp) {
        AppLogger.d("GiftBulletinManager","unregister: TAG "+" GiftBulletinManager");
        synchronized (publicBulletins) {
            for (Iterator<GiftBulletinManager<T>> iterator = publicBulletinGroups.iterator(); iterator.hasNext(); ) {
                GiftBulletinManager<T> next = iterator.next();
                if (next.getContainer() == publicBulletin) {
                    AppLogger.d("GiftBulletinManager","unregister: publicBulletin  "+publicBulletin);
                    iterator.remove();
                }
            }
        }
        synchronized (masterBulletins) {
            for (final Iterator<GiftBulletinManager<T>> iterator = masterBulletinGroups.iterator(); iterator.hasNext(); ) {
                GiftBulletinManager<T> next = iterator.next();
                if (next.getContainer() == masterBulletinImp) {
                    AppLogger.d("GiftBulletinManager","unregister: masterBulletinImp  "+masterBulletinImp);
                    iterator.remove();
                }
            }
        }
    }

    private void dispatchBulletin(final Map<GiftMessageBulletin, GiftCount> map, final Handler handler, final GiftBulletinManager<T> group, final GiftMessageBulletin bulletin) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, and a true result from either check ends here without
                // recording anything.
                if (group.isBlocked( bulletin)) {
                    return;
                }
                if (group.isAllowed( bulletin)) {
                    return;
                }
                // The put is handed to the side's worker thread, so the map write happens off the
                // main thread.
                handler.post(createPutTask(map, group, bulletin));
            }
        });
    }

    private Runnable createPutTask(final Map<GiftMessageBulletin, GiftCount> map, final GiftBulletinManager<T> group, final GiftMessageBulletin bulletin) {
        return new Runnable() {
            @Override
            public void run() {
                // Locks the same map that addGiftBulletin, registerGroupData and unregister hold,
                // so a put cannot interleave with the clear in registerGroupData.
                synchronized (map) {
                    map.put(bulletin, new GiftCount(bulletin.getProductId(), bulletin.getCount()));
                }
            }
        };
    }
}
