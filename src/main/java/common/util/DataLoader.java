/*
 * Base for loaders that guard each load with a keyed transaction, so requests are suppressed while
 * one is outstanding, and that throttle unforced reloads to one per interval. Subclasses start
 * work in onLoad and then call finishLoad, which ends the transaction and invokes doLoad. A
 * transaction left open times out after 15 seconds and calls onLoadTimeout. The loading flag
 * follows the transaction callbacks, while loaded and reload record the last request.
 */
package common.util;

import chatroom.roomlist.loader.FavoriteRoomsLoader;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 数据加载
 */
public abstract class DataLoader {
    private boolean loading;
    private boolean loaded;
    private boolean reload;
    /**
     * Time in milliseconds of the last accepted load request; zero lets the next reload pass the
     * throttle.
     */
    private long lastLoadTime = 0;

    protected abstract void onLoad(boolean reload);

    protected void onLoadTimeout() {
    }

    protected abstract void doLoad(boolean reload, boolean ok);

    public abstract String getTransactionKey();

    public abstract int getLoaderId();

    public abstract int getLoaderType();

    public abstract void onReset();

    /**
     * Minimum gap between unforced reloads: 120000 ms (two minutes) by default.
     */
    public int getReloadInterval() {
        return 2*60*1000;
    }

    public static void log(String msg) {
        AppLogger.i("DataLoader", msg, false);
    }

    /**
     * Returns true only when onLoad was called. Initial loads (reload false) are never throttled.
     * For example, an unforced reload one minute after the last accepted load returns false at
     * once.
     */
    public final boolean loadData(boolean reload, boolean force) {
        if (reload && !force
                && System.currentTimeMillis() - lastLoadTime < getReloadInterval()) {
            log("1-loadData: loaderId = " + getLoaderId()
                    + ", isReload = " + "true" + ", return false");
            return false;
        }
        // The timestamp is set before the transaction check, so a request rejected as repeated
        // still restarts the reload interval.
        lastLoadTime = System.currentTimeMillis();

        this.reload = reload;

        // This loader type skips the transaction entirely. Its loading flag is not set by this
        // call, and repeated calls are not suppressed.
        if(this instanceof FavoriteRoomsLoader) {
            onLoad(reload);
            return true;
        }
        // Uses one transaction per key: a call made while that key is still open is marked
        // repeated and does not reach onLoad.
        final ClientTransaction transaction = TransactionManager.newTransaction(getTransactionKey(), null, 15000L, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean isRepeated) {
                log("onTransactionCreated: key = " + key + ", isRepeated = " + isRepeated);
                loading = true;
            }

            @Override
            public void onTransactionCompleted(Object key, Object userObj) {
                log("onTransactionCompleted: key = " + key);
                loading = false;
            }

            @Override
            public void onTransactionTimeout(Object key) {
                log("onTransactionTimeout: key = " + key);
                loading = false;
                onLoadTimeout();
            }
        });

        if (!transaction.isRepeated()) {
            log("onLoadData: loaderId = " + getLoaderId()
                    + ", isReload = " + reload);
            onLoad(reload);
            return true;
        }

        log("loadData: loaderId = " + getLoaderId()
                + ", isReload = " + reload + ", return false");
        return false;
    }

    public final void finishLoad(boolean reload, boolean ok) {
        // Success sets loaded. A failed reload sets it false, but a failed initial load (reload
        // false) still sets it true.
        loaded = ok ? true : !reload;

        TransactionManager.endTransaction(getTransactionKey(), null);
        doLoad(reload, ok);
    }

    public boolean getLoading() {
        return loading;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public boolean getReload() {
        return reload;
    }

    public void clearLoadTime() {
        lastLoadTime = 0;
    }

    /**
     * Makes the loader ready again: reload becomes true and the throttle is cleared, so the next
     * reload request is accepted immediately.
     */
    public void reset() {
        onReset();
        loaded = false;
        loading = false;
        reload = true;
        lastLoadTime = 0;
    }
}
