/*
 * Queues incoming gift bulletins by kind and hands them out one at a time. A bulletin whose sender
 * id equals MasterManager.getMasterId() goes to the master side, and any other goes to the public
 * side. Each registered group of that kind checks the bulletin on the main thread. If the group's
 * isBlocked and isAllowed both return false, the bulletin is put into that kind's sorted pending
 * map on a dedicated background thread. pollGiftBulletin drains the maps, returning the
 * lowest-ordered entry with its count applied. Each group list shares its lock with the pending
 * map of the same kind, and registerGroup wipes queued bulletins and posted tasks before adding
 * groups.
 */
package chatroom.core.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import gift.model.GiftCount;
import message.data.GiftNotifyData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * T has to be a ViewGroup that also implements FilterCallback. unregisterGroup compares the
 * containers passed to registerGroup by identity.
 */
public class GiftBulletinManager2<T extends ViewGroup & FilterCallback> {

    private static final String TAG = "GiftBulletinManager";

    /**
     * Kind codes. Each is passed twice to the GiftBulletinManager constructor in registerGroup,
     * and pollGiftBulletin treats 1 as master and every other value as public.
     */
    private static final int GIFT_GROUP_TYPE_MASTER = 1;
    private static final int GIFT_GROUP_TYPE_PUBLIC = 2;

    /**
     * These lists have no lock of their own. They are guarded by the monitor of the pending map of
     * the same kind: publicBulletinGroups by pendingPublicBulletins, masterBulletinGroups by
     * pendingMasterBulletins.
     */
    private List<GiftBulletinManager<T>> publicBulletinGroups;
    private List<GiftBulletinManager<T>> masterBulletinGroups;

    /**
     * A TreeMap without a comparator orders keys by GiftMessageBulletin's natural ordering, so
     * bulletins must be Comparable and takeFirstGift always gets the smallest. A key that compares
     * equal to an existing one replaces its GiftCount instead of adding a second entry.
     */
    private final Map<GiftMessageBulletin, GiftCount> pendingPublicBulletins = new TreeMap<>();
    private final Map<GiftMessageBulletin, GiftCount> pendingMasterBulletins = new TreeMap<>();

    /**
     * Runs the group checks in dispatchBulletin. Because it is a separate Handler instance, its
     * removeCallbacksAndMessages(null) in registerGroup clears only work posted through it, not
     * other main-thread work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each kind gets its own background thread, so inserts into one pending map never wait behind
     * the other kind's queue.
     */
    private final Handler publicWorkHandler;
    private final Handler masterWorkHandler;


    /**
     * The instance is created lazily on the first call, through the holder class. JVM class
     * initialisation runs the constructor once, even when several threads call this at the same
     * time.
     */
    public static GiftBulletinManager2 getInstance() {
        return InstanceHolder.instance;
    }

    private GiftBulletinManager2() {
        // Each thread is started before its Handler is built, because getLooper() waits until the
        // started thread has prepared its looper.
        HandlerThread workThread = new HandlerThread("public_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        publicWorkHandler = new Handler(workThread.getLooper());

        HandlerThread workThread2 = new HandlerThread("master_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread2.start();
        masterWorkHandler = new Handler(workThread2.getLooper());
        publicBulletinGroups = new ArrayList<>();
        masterBulletinGroups = new ArrayList<>();
    }

    /**
     * Every registered group of the chosen kind gets its own dispatch. With two public groups, the
     * same bulletin is checked twice and may be put twice, and the second put only replaces the
     * count stored by the first.
     */
    public void addGiftBulletin(final GiftMessageBulletin giftMessageBulletinBO) {
        AppLogger.d(TAG, "addGiftBulletin: giftMessageBulletinBO  " + giftMessageBulletinBO);
        if (giftMessageBulletinBO.getSendFromId() == MasterManager.getMasterId()) {
            synchronized (pendingMasterBulletins) {
                // With no group registered, the bulletin is dropped, not held until a group
                // appears.
                if (!masterBulletinGroups.isEmpty()) {
                    for (final GiftBulletinManager<T> masterBulletin : masterBulletinGroups) {
                        dispatchBulletin(pendingMasterBulletins, masterWorkHandler, masterBulletin, giftMessageBulletinBO);
                    }
                }
            }

        } else {
            synchronized (pendingPublicBulletins) {
                if (!publicBulletinGroups.isEmpty()) {
                    for (final GiftBulletinManager<T> publicBulletin : publicBulletinGroups) {
                        dispatchBulletin(pendingPublicBulletins, publicWorkHandler, publicBulletin, giftMessageBulletinBO);
                    }
                }
            }
        }

    }

    /**
     * Drops every pending task on the three handlers and clears both pending maps before adding,
     * so bulletins queued for earlier groups are lost. Groups registered earlier stay in the lists
     * until unregisterGroup removes them.
     */
    public void registerGroup(T publicBulletinGroup, T masterBulletinGroup) {
        AppLogger.d(TAG, "registerGroupData: publicBulletinGroup  " + publicBulletinGroup);

        mainHandler.removeCallbacksAndMessages(null);
        publicWorkHandler.removeCallbacksAndMessages(null);
        masterWorkHandler.removeCallbacksAndMessages(null);

        synchronized (pendingPublicBulletins) {
            pendingPublicBulletins.clear();
            publicBulletinGroups.add(new GiftBulletinManager<>(publicBulletinGroup, mainHandler, GIFT_GROUP_TYPE_PUBLIC, 3000, GIFT_GROUP_TYPE_PUBLIC));
        }
        synchronized (pendingMasterBulletins) {
            pendingMasterBulletins.clear();
            masterBulletinGroups.add(new GiftBulletinManager<>(masterBulletinGroup, mainHandler, GIFT_GROUP_TYPE_MASTER, 3000, GIFT_GROUP_TYPE_MASTER));

        }
    }


    /**
     * Matches groups by container identity (==), not equals, and removes every match. Pending
     * bulletins and posted tasks are left as they are, so a bulletin already on its way may still
     * be put after its group is gone.
     */
    public void unregisterGroup(T publicBulletin, T masterBulletin) {
        AppLogger.d(TAG, "unregister: TAG  " + TAG);
        synchronized (pendingPublicBulletins) {
            final Iterator<GiftBulletinManager<T>> iterator = publicBulletinGroups.iterator();
            while (iterator.hasNext()) {
                final GiftBulletinManager<T> bulletinGroup = iterator.next();
                if (bulletinGroup.getContainer() == publicBulletin) {
                    AppLogger.d(TAG, "unregister: publicBulletin  " + publicBulletin);
                    iterator.remove();
                }
            }
        }

        synchronized (pendingMasterBulletins) {
            final Iterator<GiftBulletinManager<T>> iterator = masterBulletinGroups.iterator();
            while (iterator.hasNext()) {
                final GiftBulletinManager<T> bulletinGroup = iterator.next();
                if (bulletinGroup.getContainer() == masterBulletin) {
                    AppLogger.d(TAG, "unregister: masterBulletinImp  " + masterBulletin);
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Returns null when the chosen map is empty. Any type other than GIFT_GROUP_TYPE_MASTER,
     * including unknown values, reads the public map.
     */
    public GiftMessageBulletin pollGiftBulletin(final int type) {

        if (type == GIFT_GROUP_TYPE_MASTER) {
            synchronized (pendingMasterBulletins) {
                return takeFirstGift(pendingMasterBulletins);

            }
        } else {
            synchronized (pendingPublicBulletins) {
                return takeFirstGift(pendingPublicBulletins);
            }
        }
    }

    /**
     * The caller must hold the map's lock. Takes the smallest key, copies the stored count into
     * it, scales the sender's product points by that count and removes the entry.
     */
    private GiftMessageBulletin takeFirstGift(final Map<GiftMessageBulletin, GiftCount> pendingBulletins) {
        final Iterator<Map.Entry<GiftMessageBulletin, GiftCount>> iterator = pendingBulletins.entrySet().iterator();
        GiftMessageBulletin giftMessageBulletin = null;
        if (iterator.hasNext()) {
            final Map.Entry<GiftMessageBulletin, GiftCount> next = iterator.next();
            giftMessageBulletin = next.getKey();
            giftMessageBulletin.setCount(next.getValue().getCount());
            GiftNotifyData sender = giftMessageBulletin.getSender();
            // Example: productPoint 20 with a stored count of 3 becomes 60. The sender object is
            // changed in place, and the entry is removed right after, so each stored entry is
            // scaled by at most one poll.
            sender.setProductPoint(sender.getProductPoint() * giftMessageBulletin.getCount());
            iterator.remove();
        }
        return giftMessageBulletin;

    }


    @SuppressWarnings("WeakerAccess")
    private void dispatchBulletin(final Map<GiftMessageBulletin, GiftCount> pendingBulletins,
                                  final Handler handler,
                                  final GiftBulletinManager<T> group,
                                  final GiftMessageBulletin gift) {

        // Both group checks run on the main thread, and only the insert moves to the kind's worker
        // thread. The insert is posted only when isBlocked and isAllowed each return false.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isNotAllowed = group.isBlocked(gift);
                if (isNotAllowed) {
                    return;
                }

                isNotAllowed = group.isAllowed(gift);
                if (!isNotAllowed) {
                    handler.post(createInsertTask(pendingBulletins, group, gift));
                }
            }
        });
    }

    private Runnable createInsertTask(final Map<GiftMessageBulletin, GiftCount> pendingBulletins, final GiftBulletinManager<T> group, final GiftMessageBulletin gift) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (pendingBulletins) {
                    // Each put builds a new GiftCount from the bulletin's own count, so a
                    // duplicate key ends with the latest count rather than a sum.
                    pendingBulletins.put(gift, new GiftCount(gift.getProductId(), gift.getCount()));
                }
            }
        };
    }

    private static class InstanceHolder {
        private static final GiftBulletinManager2 instance = new GiftBulletinManager2();
    }
}
