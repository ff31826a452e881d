/*
 * An ImageWorker that gets bubble bitmaps for string keys and runs its loads on the moment thread
 * pool. It is backed by a memory LRU cache and a DiskImageCache. Its load step downloads the image
 * and saves the bytes to disk before decoding, so DiskImageCache can find the file later. A
 * TransactionManager transaction keyed on the id makes a concurrent request for the same id wait
 * for the first download instead of starting another.
 */
package privilege.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import api.request.VisitorApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.SyncInvoker;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageWorker;
import cn.velmeria.lmkit.graphics.cache.ImageCache;
import cn.velmeria.lmkit.graphics.cache.MemLruCache;

import common.thread.MomentThreadPool;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Executor;

public class PrivilegeImageWorker extends ImageWorker {
    private static final String TAG = "a";

    public PrivilegeImageWorker() {
        super();
        init();
    }

    @Override
    protected ImageCache<String> initCache() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
        params.diskCacheEnabled = true;
        params.memCacheEnabled = true;
        params.memCacheSize = 1024 * 2;
        MemLruCache<String> memLruCache = new MemLruCache<>();
        DiskImageCache diskCache = new DiskImageCache();
        return new ImageCache<>(params, memLruCache, diskCache);
    }

    @Override
    protected Resources initResources() {
        return AppUtils.getContext().getResources();
    }

    @Override
    protected Executor initExecutor() {
        return Dispatcher.getThreadPool(MomentThreadPool.class).getExecutor();
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        String iconId = (String) data;
        return loadBitmapFor(iconId);

    }
    protected Bitmap loadBitmapFor(final String iconId) {
        return fetchBubbleIcon(iconId);
    }

    private Bitmap fetchBubbleIcon(final String iconId) {
        // The suffix keeps this transaction key apart from other transactions on the same id; the
        // key "7_1_r" becomes "7_1_r_getBubbleIcon_".
        final String key = iconId + "_getBubbleIcon_";
        // The invoker lets a repeated request block until the listener passes it the bitmap.
        final SyncInvoker<Bitmap> invoker = new SyncInvoker<>();

        ClientTransaction.TransactionListener listener = new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object token, boolean isRepeat) {
                AppLogger.d(TAG, String.format("Created.%s.%s", key, isRepeat));
            }

            @Override
            public void onTransactionCompleted(Object token, Object args) {
                Bitmap bitmap = (Bitmap) args;
                // Hands over the completed result, which may be null, so that a pending waitFor
                // call returns.
                invoker.getCallback().run(bitmap);
            }

            @Override
            public void onTransactionTimeout(Object token) {
                // A timeout is only logged; a waiting caller is released by its own waitFor limit.
                AppLogger.d(TAG, String.format("Timeout.%s", key));
            }
        };

        ClientTransaction trans = TransactionManager.newTransaction(key, null, 15 * 1000, listener);
        // A repeated request never downloads. It waits up to 15.5 s, 500 ms past the 15 s
        // transaction timeout, and returns null if no result came in time.
        if (trans.isRepeated()) {
            // 已有相同请求在进行，等待其结果
            return invoker.waitFor(15 * 1000 + 500) ? invoker.getResult() : null;
        }

        Bitmap bitmap = null;
        byte[] data = VisitorApi.downloadBubbleImage(iconId);
        // When the download returns null, bitmap stays null, but the transaction is still ended
        // below.
        if (data != null) {
            // The bytes are saved before decoding, so the file is written even if decoding then
            // fails.
            DiskImageCache.saveBytes(iconId, data);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            // Uses the same 480 dpi source density as DiskImageCache.decodeBitmap, so a fresh
            // download and a later disk read decode to the same size.
            decodeOpts.inTargetDensity = AppUtils.getContext().getResources().getDisplayMetrics().densityDpi;
            decodeOpts.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOpts);
        }

        // Runs on success and on failure, so that requests waiting on this key get a result,
        // possibly null, rather than being released only by their timeout.
        TransactionManager.endTransaction(key, bitmap);
        return bitmap;
    }
}
