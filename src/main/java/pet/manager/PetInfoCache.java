/*
 * Keeps a process-wide cache of pet detail records keyed by pet id and fetches missing ones from
 * the server. A lookup reads the cache first unless a refresh is forced. On a miss, queryPetInfo
 * opens a transaction named after the pet id with a 15-second timeout, sends the request only when
 * that transaction is not a repeat, and on completion caches valid results and hands them to the
 * caller on the UI thread. Every read and write of the shared SparseArray synchronizes on the
 * array itself.
 */
package pet.manager;

import android.util.SparseArray;

import api.cpp.request.PetRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import pet.model.PetDetailInfo;

public class PetInfoCache {
    /**
     * SparseArray has no locking of its own, so each access in this class holds this array's
     * monitor.
     */
    private static final SparseArray<PetDetailInfo> petCache = new SparseArray<>();

    /**
     * Reads only the cache and never starts a fetch, so an uncached id yields an empty string.
     */
    public static String getPetName(int petId) {
        synchronized (petCache) {
            PetDetailInfo petInfo = petCache.get(petId);
            if (petInfo != null) {
                return petInfo.getRemark();
            }
            return "";
        }
    }

    public static void loadPetInfo(int petId, PetInfoCallback callback) {
        loadPetInfoWithRefresh(petId, false, callback);
    }

    /**
     * On a cache hit without forceRefresh, the callback runs synchronously on the caller's thread
     * before this returns. Otherwise it runs later on the UI thread. A null callback is allowed in
     * both paths.
     */
    public static void loadPetInfoWithRefresh(int petId, boolean forceRefresh, PetInfoCallback callback) {
        if (!forceRefresh) {
            synchronized (petCache) {
                PetDetailInfo cachedInfo = petCache.get(petId);
                if (cachedInfo != null) {
                    if (callback != null) {
                        callback.onCompleted(cachedInfo);
                    }
                    return;
                }
            }
        }
        // Adapts the internal callback to PetInfoCallback. A timeout becomes onCompleted(null),
        // which callers cannot tell apart from a completed query that returned null.
        queryPetInfo(petId, new Callback<PetDetailInfo>() {
            @Override
            public void onCallback(int uid, int reason, PetDetailInfo model) {
                if (callback != null) {
                    callback.onCompleted(model);
                }
            }

            @Override
            public void onTimeout(int uid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    private static void queryPetInfo(int petId, Callback<PetDetailInfo> aCallback) {
        // The transaction key includes the pet id, so overlapping queries for the same pet share
        // one transaction and one network request. 15000 is the timeout in milliseconds.
        ClientTransaction transaction = TransactionManager.newTransaction("getPetInfo_" + petId, petId, 15000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object o, boolean b) {
            }

            @Override
            public void onTransactionCompleted(Object txId, Object result) {
                PetDetailInfo petInfo = (PetDetailInfo) result;
                AppLogger.d("queryPetInfo", "onTransactionCompleted getPetInfo_" + petInfo);
                // Only records whose own id lies in the pet range are cached. A null or
                // out-of-range result still reaches the callback; for example, a record with id
                // 1999999999 is delivered but not stored.
                if (petInfo != null && isPetId(petInfo.getPetId())) {
                    synchronized (petCache) {
                        petCache.put(petInfo.getPetId(), petInfo);
                    }
                }
                if (aCallback != null) {
                    // Passes the requested petId as uid and 0 as reason, not the id found in the
                    // result.
                    Dispatcher.runOnUiThread(() ->aCallback.onCallback(petId,0,petInfo));
                }
            }

            @Override
            public void onTransactionTimeout(Object txId) {
                AppLogger.d("queryPetInfo", "onTransactionTimeout petId" + petId);
                if (aCallback != null) {
                    Dispatcher.runOnUiThread(()->aCallback.onTimeout(petId));
                }
            }
        });

        // Only send the request when no identical query is already pending
        if (!transaction.isRepeated()) {
            PetRequest.queryPetInfo(petId);
        }
    }

    // Pet ids occupy a reserved range of user ids
    public static boolean isPetId(int petId) {
        // Lower bound is inclusive and upper is exclusive: 2000000000 and 2099999999 pass,
        // 2100000000 fails. Both bounds are below Integer.MAX_VALUE, so the comparison cannot
        // overflow.
        return petId >= 2000000000 && petId < 2100000000;
    }

    /**
     * Receives either the pet record or null, on the UI thread or synchronously from the cache.
     */
    public interface PetInfoCallback {
        void onCompleted(PetDetailInfo petInfo);
    }
}
