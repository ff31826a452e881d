/*
 * Shows animated emoji GIFs in ImageViews. display serves a cached drawable at once, or sets the
 * failure drawable and starts a GifLoadTask on the HTTP thread pool. The task decodes the local
 * file if it exists and downloads it otherwise. It caches the result, null included, and shows it
 * on the UI thread. Concurrent downloads of one emoji are merged through TransactionManager under
 * emoji.toString(): the first request downloads, and later ones wait for its result.
 */
package message.emoji;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.SyncInvoker;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.thread.HttpThreadPool;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.request.EmojiWebApi;
import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class GifEmojiLoader {
    private Executor executor;
    private EmojiGifCache memCache;
    /**
     * Entries are removed by emoji.toString() when a task finishes.
     */
    private Map<String, SoftReference<GifLoadTask>> loadingTasks;
    private Handler handler;

    /**
     * Incremented once per display call with a non-null emoji, whether or not the GIF was cached.
     */
    protected AtomicLong requestCount = new AtomicLong(0L);

    public GifEmojiLoader() {
        init();
    }

    protected void init() {
        memCache = new EmojiGifCache(10);
        executor = createExecutor();
        loadingTasks = new HashMap<>();
    }

    public void display(EmojiInfo emoji, ImageView imageView,
                        ImageOptions options) {
        if (emoji == null) {
            return;
        }
        if (options == null) {
            options = new ImageOptions.Builder().build();
        }
        if (options.isProcessAsync()) {
            if (handler == null) {
                // The handler is bound to the thread calling display; showGif needs it only when
                // called from a non-main thread.
                handler = new Handler();
            }
        }
        requestCount.incrementAndGet();
        GifDrawable gif = null;
        if (memCache != null && memCache.get(emoji.toString()) != null) {
            gif = memCache.get(emoji.toString());
        }
        if (gif != null) {
            showGif(imageView, gif);
        } else {
            // The failure drawable also stands in while loading and stays if the load yields null.
            imageView.setImageResource(R.drawable.ic_dynamic_emoji_fail);
            new GifLoadTask(this, emoji, imageView).executeOnExecutor(executor);
        }
    }

    protected Executor createExecutor() {
        Executor executor = Dispatcher.getThreadPool(HttpThreadPool.class).getExecutorService();
        return executor;
    }

    private static class GifLoadTask extends AsyncTask<Void, Void, GifDrawable> {

        GifEmojiLoader owner;
        private final EmojiInfo emoji;
        /**
         * Weak, so a pending load does not keep a discarded view alive; once it is collected,
         * loading and showing are skipped.
         */
        private final WeakReference<ImageView> viewRef;


        public GifLoadTask(GifEmojiLoader owner, EmojiInfo emoji, ImageView imageView) {
            this.emoji = emoji;
            this.viewRef = new WeakReference<>(imageView);
            this.owner = owner;
        }

        @Override
        protected GifDrawable doInBackground(Void... params) {
            return loadGif(params);
        }

        @Override
        protected void onPostExecute(GifDrawable gifDrawable) {
            onGifLoaded(gifDrawable);
        }

        protected GifDrawable loadGif(Void... params) {
            String filePath = StoragePaths.getEmojiDynamicFile(emoji);
            GifDrawable gif = null;
            // Decodes from disk only if the task is still live and the view still exists.
            if (StorageUtil.isExists(filePath) && !isCancelled() && getTargetView() != null) {
                try {
                    gif = new GifDrawableBuilder().from(filePath).build();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                    owner.memCache.put(emoji, null);
                    return null;
                }
            }
            // The network is tried only when the file was missing or failed to decode.
            if (gif == null && !isCancelled() && getTargetView() != null) {
                gif = owner.downloadGif(emoji);
            }
            // Results are cached even when null.
            owner.memCache.put(emoji, gif);
            return gif;
        }

        protected void onGifLoaded(GifDrawable gif) {
            // A cancelled task still shows the failure drawable, because showGif treats null that
            // way.
            if (isCancelled()) {
                gif = null;
            }
            // 如果要加载的该gif的已经被取消了，或者该gif加载完毕了它就从加载任务中移除
            owner.loadingTasks.remove(emoji.toString());
            ImageView imageView = getTargetView();
            if (imageView != null) {
                owner.showGif(imageView, gif);
            }
        }

        /**
         * Returns null once the view has been garbage collected.
         */
        private ImageView getTargetView() {
            return viewRef.get();
        }
    }

    protected GifDrawable downloadGif(EmojiInfo emoji) {
        GifDrawable gifDrawable = null;
        String path = StoragePaths.getEmojiDynamicFile(emoji);
        String url = EmojiWebApi.getEmojiUrl(emoji, 1);
        // Same key as the cache lookup and the loading-task map, so every request for one emoji
        // joins one transaction.
        final String transactionKey = emoji.toString();
        final SyncInvoker<GifDrawable> gifCallback = new SyncInvoker<>();

        ClientTransaction.TransactionListener l = new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object id, boolean repeated) {
                AppLogger.d(String.format("Created.%s.%s", transactionKey, repeated));
            }

            @Override
            public void onTransactionCompleted(Object id, Object result) {
                gifCallback.getCallback().run((GifDrawable) result);
            }

            @Override
            public void onTransactionTimeout(Object id) {
                AppLogger.d(String.format("Timeout.%s", transactionKey));
            }
        };

        // 同一表情已在下载时，等待已有事务的结果
        if (TransactionManager.newTransaction(transactionKey, null, 15000L, l).isRepeated()) {
            // Waits 15,500 ms, 500 ms beyond the 15,000 ms transaction timeout; if nothing
            // arrives, the result stays null.
            if (gifCallback.waitFor(15 * 1000 + 500)) {
                gifDrawable = gifCallback.getResult();
            }
        } else {
            try {
                // Download errors are only logged; decoding is still attempted from the path and
                // fails to null if no valid file is there.
                if (Http.getFile(url, path, null)) {
                    // Counts the size of the downloaded file in bytes.
                    HttpCounter.increaseFile(7028, new File(path).length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                gifDrawable = new GifDrawableBuilder().from(path).build();
            } catch (Exception e) {
                e.printStackTrace();
                gifDrawable = null;
            }
            // Ends the transaction under the same key, passing the result even when it is null.
            TransactionManager.endTransaction(transactionKey, gifDrawable);
        }
        return gifDrawable;
    }

    private void showGif(final ImageView imageView, final GifDrawable gif) {
        Runnable showImage = new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    if (gif != null) {
                        imageView.setImageDrawable(gif);
                    } else {
                        imageView.setImageResource(R.drawable.ic_dynamic_emoji_fail);
                    }
                }
            }
        };
        // View changes must happen on the main thread, so other threads post through the handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(showImage);
        } else {
            showImage.run();
        }
    }
}
