/*
 * Caches per-user honor data (wealth, online minutes, charm, contribution, super account) and
 * fetches it from the server through keyed transactions. getHonor never returns null: a cache miss
 * yields a fresh dirty placeholder that is not stored. requestHonor either answers from the cache
 * or queries the server, and fetchHonor wraps it in a blocking wait of up to 10 seconds. Of the
 * methods shown, only updateHonorCache writes entries and clears the dirty flag.
 */
package common.util;

import android.util.SparseArray;

import api.cpp.request.UserRequest;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class UserHonorCache {
    /**
     * Every access shown in this class is synchronized on this array.
     */
    private static final SparseArray<UserHonor> honorCache = new SparseArray<>(0);

    public static UserHonor getHonor(int userId) {
        synchronized (honorCache) {
            // A miss returns a new object that is not stored, so each miss gets a separate
            // instance until updateHonorCache stores an entry.
            UserHonor honor = honorCache.get(userId);
            if (honor == null) {
                honor = new UserHonor();
                honor.setUserId(userId);
                honor.setDirty(true);
            }

            return honor;
        }
    }


    // 同步等待服务器返回，最多 10 秒
    public static UserHonor fetchHonor(int userId, boolean force) {
        UserHonor honor = getHonor(userId);

        // A clean cached value is returned without any request, and a dirty one forces a server
        // query. For example, with force false and a cache miss, the placeholder is dirty, so
        // force becomes true.
        if (!force && !honor.isDirty()) {
            return honor;
        } else if (honor.isDirty() && !force) {
            force = true;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<UserHonor> result = new AtomicReference<>();
        // The current honor is the fallback result, returned if the server fails, times out or
        // does not answer within the wait.
        result.set(honor);

        requestHonor(userId, new Callback<UserHonor>() {
            @Override
            public void onCallback(final int userId, final int retCode, final UserHonor user) {
                // A non-zero code leaves the fallback in place. The latch is released in finally
                // so the waiter wakes even if setting the result throws.
                handleResult(userId, retCode, user);
            }

            @Override
            public void onTimeout(int userId) {
                // On timeout the latch is released and the fallback result is returned.
                latch.countDown();
            }

            public void handleResult(int userId, int retCode, UserHonor user) {

                try {
                    if (retCode == 0) {
                        result.set(user);
                    }
                } finally {
                    latch.countDown();
                }
            }
        }, force, true);

        try {
            // The wait ends on release or after 10 seconds, whichever comes first; the 3-second
            // transaction timeout usually releases it sooner.
            latch.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the current result is returned.
            e.printStackTrace();
        }

        return result.get();
    }


    public static void requestHonor(final int userId, final Callback<UserHonor> callback, boolean force, boolean needMore) {
        // Non-positive ids are ignored and the callback is not called at all.
        if (userId <= 0) {
            return;
        }
        if (force) {
            queryHonorFromServer(userId, callback, needMore);
        } else {
            // Without force, the cached value or the dirty placeholder is handed back at once with
            // code 0.
            final UserHonor honor = getHonor(userId);

            if (callback != null) {
                callback.onCallback(userId, 0, honor);
            }
        }
    }

    private static void queryHonorFromServer(final int userId, final Callback<UserHonor> callback, boolean needMore) {
        // Builds one key per user; for example, user 42 gives "42_queryRoomGrade". A second
        // request for that user while the key is open does not send another query.
        String key = String.format("%s_queryRoomGrade", userId);

        ClientTransaction clientTransaction = TransactionManager.newTransaction(key, needMore, 3000L,
                new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object transactionKey, boolean isRepeated) {
                        AppLogger.d("GradeCard", String.format("Created.%s.%s", transactionKey, isRepeated));
                    }

                    @Override
                    public void onTransactionCompleted(Object transactionKey, Object userObject) {
                        // A completion without a payload is ignored, so the callback receives
                        // neither a result nor a timeout in that case.
                        if(userObject != null){
                            final UserHonor honor = (UserHonor) userObject;
                            AppLogger.d(transactionKey + "   onTransactionCompleted");
                            if (callback != null) {
                                Dispatcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (callback != null) {
                                            // The reported user id comes from the honor object,
                                            // not from the requested id.
                                            callback.onCallback(honor.getUserId(), 0, honor);
                                        }
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onTransactionTimeout(Object transactionKey) {
                        AppLogger.d("GradeCard", String.format("Timeout.%s", transactionKey));
                        if (callback != null) {
                            callback.onTimeout(userId);
                        }
                    }
                });

        if (!clientTransaction.isRepeated()) {
            // Only a new transaction sends the server query; repeated requests wait on the one
            // already in flight.
            UserRequest.queryUserHonorInfo(userId, 0L, 0, 0);
        }
    }

    /**
     * Merges server data into the cache. A new user gets a clean copy stored, while an existing
     * entry is marked clean. In both cases the five honor fields are then overwritten from the
     * argument.
     */
    public static void updateHonorCache(final UserHonor honor) {
        if (honor == null) {
            return;
        }
        synchronized (honorCache) {
            UserHonor data = honorCache.get(honor.getUserId());
            if (data == null) {
                data = new UserHonor(honor);
                data.setDirty(false);
                honorCache.put(honor.getUserId(), data);
            }

            if (data.isDirty()) {
                data.setDirty(false);
            }
            AppLogger.d("uid:" + honor.getUserId());
            data.setWealth(honor.getWealth());
            data.setOnlineMinutes(honor.getOnlineMinutes());
            data.setSuperAccount(honor.getSuperAccount());
            data.setCharm(honor.getCharm());
            data.setContribute(honor.getContribute());
        }
    }
}
