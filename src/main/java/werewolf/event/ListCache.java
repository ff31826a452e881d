/*
 * Keeps one WerewolfListTask for each category and sub type pair, along with a list of weakly held
 * listeners for each pair. Every task reports to a single shared listener, which passes each
 * result on to the live listeners registered for the same pair. initCaches builds tasks for
 * categories 1 to 4 and sub types 1 to 4 ahead of time, and getLoader creates any other pair when
 * it is first asked for. Because listeners are held through WeakReference, registering one does
 * not keep it alive; once it is collected, its entry is pruned on the next delivery.
 */
package werewolf.event;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import werewolf.model.Order;

public class ListCache {

    /**
     * Outer key is the category and inner key is the sub type, so category 2 with sub type 3 is
     * found at loaderCache.get(2).get(3).
     */
    private static SparseArray<SparseArray<WerewolfListTask>> loaderCache = new SparseArray<>();
    /**
     * Uses the same two keys as loaderCache and maps each pair to the weak references of its
     * registered listeners.
     */
    private static SparseArray<SparseArray<List<WeakReference<WerewolfListTask.ResultListener>>>> listenerCache = new SparseArray<>();

    /**
     * Handed to every task as its only listener, and also used as the lock shared by delivery and
     * removeListener.
     */
    private static WerewolfListTask.ResultListener sharedListener = new WerewolfListTask.ResultListener() {
        @Override
        public void onListResult(boolean refresh, boolean loaded, int category, int subType, List<Order>
                items) {
            // This locks the shared listener object itself, not the cache. A category that has
            // listeners but none for this sub type delivers nothing.
            synchronized (this) {
                if (listenerCache.get(category) != null && listenerCache.get(category).get(subType) != null) {
                    Iterator<WeakReference<WerewolfListTask.ResultListener>> iterator = listenerCache.get
                            (category).get(subType).iterator();
                    while (iterator.hasNext()) {
                        WerewolfListTask.ResultListener listener = iterator.next().get();
                        if (listener != null) {
                            listener.onListResult(refresh, loaded, category, subType, items);
                        } else {
                            // The listener was garbage collected, so its dead reference is dropped
                            // while the list is walked.
                            iterator.remove();
                        }
                    }
                }
            }
        }
    };

    /**
     * Drops every listener registered so far and prebuilds 16 tasks, so listeners must be added
     * after this call.
     */
    public static void initCaches() {
        clearCaches();
        loaderCache.clear();
        listenerCache.clear();
        for (int i = 1; i <= 4; i++) {
            SparseArray<WerewolfListTask> subArray = new SparseArray<>();
            for (int j = 1; j <= 4; j++) {
                WerewolfListTask task = new WerewolfListTask(i, j, sharedListener);
                subArray.put(j, task);
            }
            loaderCache.put(i, subArray);
        }
    }

    public static void clearCaches() {
        if (loaderCache != null) {
            loaderCache.clear();
        }
        if (listenerCache != null) {
            listenerCache.clear();
        }
    }

    /**
     * Creates the nested containers on demand. Adding the same listener twice stores two
     * references, so it is called twice per result until removeListener drops both.
     */
    public static void addListener(WerewolfListTask.ResultListener listener, int category, int subType) {
        SparseArray<List<WeakReference<WerewolfListTask.ResultListener>>> subArray = listenerCache.get
                (category);
        if (subArray == null) {
            subArray = new SparseArray<>();
            listenerCache.put(category, subArray);
        }
        List<WeakReference<WerewolfListTask.ResultListener>> subList = subArray.get(subType);
        if (subList == null) {
            subList = new ArrayList<>();
            subArray.put(subType, subList);
        }
        subList.add(new WeakReference<>(listener));
    }

    /**
     * Drops every registration of the listener for this pair. It locks the shared listener, as
     * delivery does, so a result on another thread never walks the list while it changes.
     */
    public static void removeListener(WerewolfListTask.ResultListener listener, int category, int subType) {
        synchronized (sharedListener) {
            SparseArray<List<WeakReference<WerewolfListTask.ResultListener>>> subArray = listenerCache.get
                    (category);
            if (subArray != null && subArray.get(subType) != null) {
                Iterator<WeakReference<WerewolfListTask.ResultListener>> iterator = subArray.get(subType).iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().get() == listener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the cached task for the pair, and rebuilds a missing one after clearCaches. Any new
     * task also reports through sharedListener, so its results still reach the pair's listeners.
     */
    public static WerewolfListTask getLoader(int category, int subType) {
        SparseArray<WerewolfListTask> subArray = loaderCache.get(category);
        if (subArray == null) {
            subArray = new SparseArray<>();
            loaderCache.put(category, subArray);
        }
        WerewolfListTask task = subArray.get(subType);
        if (task == null) {
            task = new WerewolfListTask(category, subType, sharedListener);
            subArray.put(subType, task);
        }
        return task;
    }
}
