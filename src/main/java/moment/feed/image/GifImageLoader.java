/*
 * Loads a GIF attachment into a GifImageView. loadGif sends a LoadTask to the HTTP thread, which
 * decodes the cached file or downloads and then decodes it, and posts the drawable, or null, to an
 * ImageHandler. The handler sets the loop count, attaches a one-shot completion listener, shows
 * the drawable and reports through the request's GifCallback. getDrawable decodes from the file
 * each time and records the result in the memory cache.
 */
package moment.feed.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import api.request.MomentApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * GIF加载器
 */

public class GifImageLoader implements DrawableCache {

    /**
     * Singleton wiring: the memory cache receives results, the file loader produces them.
     */
    private static GifImageLoader instance = new GifImageLoader(new MemoryDrawableCache(), new FileGifDrawableLoader());
    private DrawableCache memoryCache;
    private DrawableCache fileCache;

    private GifImageLoader(DrawableCache memoryCache, DrawableCache fileCache){
        this.memoryCache = memoryCache;
        this.fileCache = fileCache;
    }

    public static GifImageLoader getInstance(){
        return instance;
    }

    /**
     * Decodes through fileCache on every call and, on success, stores the drawable in memoryCache
     * under the same path; null for an empty path or a failed decode.
     */
    @Override
    public Drawable getDrawable(String file) {
        Drawable result = fileCache.getDrawable(file);
        if (result != null){
            putDrawable(file, result);
        }
        return result;
    }

    @Override
    public void putDrawable(String file, Drawable drawable) {
        memoryCache.putDrawable(file, drawable);
    }

    /**
     * Fetches the LARGE thumbnail URL of the attachment into the path derived from its attachment
     * name.
     */
    public boolean downloadGif(AttachInfo attachInfo){
        boolean ret = GifDownloader.downloadFile(
                MomentApi.getAttachThumbnailUrl(attachInfo, MomentImageLoader.ImageSize.LARGE),
                attachInfo.getAttachName()
        );
        return ret;
    }

    /**
     * A null view is ignored. The handler keeps the request until the result is delivered.
     */
    public void loadGif(AttachInfo item, GifImageView imageView, final int loopCount, GifCallback callback){
        if (imageView == null){
            return;
        }
        // The ImageHandler is created here, so it binds to the Looper of the calling thread, and
        // its handleMessage runs there. The FutureTask runs LoadTask on the HTTP thread.
        Dispatcher.runOnHttpThread(new java.util.concurrent.FutureTask<>(new LoadTask(new ImageHandler<>(new GifRequest(loopCount, imageView, callback)), item)));
    }

    /**
     * Per-request state read by ImageHandler; callback is set to null once onImageReady has fired,
     * so that event is reported at most once.
     */
    class GifRequest {

        public int loopCount;
        public GifImageView imageView;
        public GifCallback callback;

        GifRequest(int count, GifImageView imageView, GifCallback callback){
            this.loopCount = count;
            this.imageView = imageView;
            this.callback = callback;

        }
    }

    /**
     * Used only with GifRequest here; handleMessage casts the referent to it.
     */
    static class ImageHandler<T> extends Handler {

        private WeakReference<T> holderRef;
        private T holder;

        ImageHandler(T holderRef) {
            this.holder = holderRef;
            this.holderRef = new WeakReference<>(holderRef);
        }

        @Override
        public void handleMessage(Message msg) {
            GifRequest gifRequest = (GifRequest) holderRef.get();
            if (gifRequest != null) {
                // msg.obj holds the decoded drawable, or null when LoadTask produced none.
                final GifDrawable drawable = (GifDrawable) msg.obj;
                if (drawable != null) {
                    // 单次播放的短GIF（不足600毫秒）改为循环3次
                    if (gifRequest.loopCount == 1) {
                        // Example: a requested loopCount of 1 with a 450 ms GIF gives
                        // setLoopCount(3), and with an 800 ms GIF it stays 1; GifPlayer's
                        // loopCount 0 for a lone GIF passes through unchanged.
                        if (drawable.getDuration() < 600) {
                            drawable.setLoopCount(3);
                        } else {
                            drawable.setLoopCount(gifRequest.loopCount);
                        }
                    } else {
                        drawable.setLoopCount(gifRequest.loopCount);
                    }
                    // Reports onImageReady once and then detaches. For a drawable looping once,
                    // this happens when a loop completes; for one looping 3 times, when loopNumber
                    // 2 completes. With any other loop count, such as 0, or once the drawable is
                    // hidden or the callback is gone, it detaches without reporting.
                    AnimationListener listener = new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            if (drawable.isVisible()) {
                                if (gifRequest.callback != null) {
                                    if (drawable.getLoopCount() == 1) {
                                        if (gifRequest.loopCount == 1) {
                                            drawable.removeAnimationListener(this);
                                            gifRequest.callback.onImageReady(gifRequest.imageView);
                                            gifRequest.callback = null;
                                        }
                                    } else {
                                        if (drawable.getLoopCount() == 3) {
                                            if (loopNumber == 2) {
                                                drawable.removeAnimationListener(this);
                                                gifRequest.callback.onImageReady(gifRequest.imageView);
                                                gifRequest.callback = null;
                                            }
                                        } else {
                                            drawable.removeAnimationListener(this);
                                        }
                                    }
                                } else {
                                    drawable.removeAnimationListener(this);
                                }
                            } else {
                                drawable.removeAnimationListener(this);
                            }
                        }
                    };
                    // The wrapper keeps the listener and forwards the drawable's events to it.
                    drawable.addAnimationListener(new ListenerWrapper(listener));
                    // The view already holds the drawable when onDrawableReady runs, so GifPlayer
                    // only has to swap visibility.
                    gifRequest.imageView.setImageDrawable(drawable);
                    gifRequest.callback.onDrawableReady(drawable);
                } else {
                    // A missing drawable is reported as onLoopFinished, which GifPlayer uses to
                    // move to the next holder or stop.
                    gifRequest.callback.onLoopFinished();
                }
            } else {
                // Reached when the request referent is gone; it broadcasts an empty message and
                // touches no view.
                MessageProxy.sendEmptyMessage(40200045);
            }
        }
    }

    /**
     * Resolves one attachment to a drawable on the HTTP thread and posts exactly one message to
     * the handler whenever the handler is still reachable.
     */
    private static class LoadTask implements Callable<AttachInfo> {
        private AttachInfo request;
        private WeakReference<Handler> handlerRef;
        private Handler handler;

        public LoadTask(Handler handler, AttachInfo request) {
            this.request = request;
            this.handler = handler;
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override
        public AttachInfo call() throws Exception {
            return loadAndSend();
        }

        public AttachInfo loadAndSend() throws Exception {
            Message msg = new Message();
            Handler handler = null;
            if (handlerRef != null) {
                handler = handlerRef.get();
            }
            // First tries to decode a file that is already cached.
            GifDrawable drawable = (GifDrawable) GifImageLoader.getInstance().getDrawable(
                    MomentImageLoader.getLargePathByName(request.getAttachName())
            );
            if (drawable != null) {
                msg.obj = drawable;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else {
                // The decode failed but a file exists: no new download is attempted and null is
                // delivered.
                File cacheFile = new File(MomentImageLoader.getLargePathByName(request.getAttachName()));
                if (cacheFile.exists()){
                    msg.obj = null;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else {
                    // No file yet: download, then decode; if the download fails, msg.obj stays
                    // null and the message is still sent, so the callback still hears back.
                    if (GifImageLoader.getInstance().downloadGif(request)) {
                        msg.obj = GifImageLoader.getInstance().getDrawable(
                                MomentImageLoader.getLargePathByName(request.getAttachName())
                        );
                    }
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
            return request;
        }

    }

    /**
     * Forwards completion events while the wrapped listener is reachable; its strong field keeps
     * the listener alive as long as the drawable keeps the wrapper.
     */
    private static class ListenerWrapper implements AnimationListener {
        private WeakReference<AnimationListener> listenerRef;
        private AnimationListener listener;

        public ListenerWrapper(AnimationListener listener) {
            this.listener = listener;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onAnimationCompleted(int loopNumber) {
            AnimationListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    }

}
