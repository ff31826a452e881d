/*
 * Loads SVGA animation files into SVGADrawable objects for a caller's callback, downloading the
 * file through DownloadManager first when it is not on disk. The two start methods choose between
 * playing the local file and downloading it to the same path. The two load methods open the file
 * and hand it to SVGAParser together with a ParseCompletion that builds the drawable. The entity
 * variants carry an SVGADynamicEntity through to the drawable and otherwise follow the same flow.
 * Every asynchronous step holds the callback through a WeakReference, so a callback that nothing
 * else references gets no result at all.
 */
package common.svga;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import common.download.DownloadListenerAdapter;
import common.download.DownloadManager;
import common.download.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

/**
 *
 * @description : svga效果播放管理器
 **/

public class SvgaManager {
    private SvgaManager() {
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static SvgaManager instance;

    public static SvgaManager getInstance() {
        if (instance == null) {
            synchronized (SvgaManager.class) {
                if (instance == null) {
                    instance = new SvgaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Plays from the local file, downloading it from url first when it is missing.
     */
    public void startAnimation(String url, String filePath, SvgaAnimationCallback callback) {
        AppLogger.e("PlaySVGAManager startSVGAAnimation: " + url + " filePath: " + filePath);
        File file = new File(filePath);
        // Only existence is checked, so a partial or corrupt file at filePath goes straight to
        // parsing and comes back as onFailed.
        if (file.exists()) {
            loadAnimation(filePath, callback);
        } else {
            // The callback is held weakly while the download runs, so the caller must keep its own
            // reference until a result arrives.
            WeakReference<SvgaAnimationCallback> callbackRef = new WeakReference<>(callback);
            DownloadManager.getInstance().download(url, filePath, new DownloadListenerAdapter() {
                @Override
                public void onSuccess(DownloadTask task) {
                    SvgaAnimationCallback listener = callbackRef.get();
                    // file is the File built before the download, so exists() here checks the path
                    // again after the download.
                    AppLogger.e("PlaySVGAManager svga download: " + url + " filePath: " + (filePath) + " result: " + file.exists() + " ref: " + (listener != null) + "");
                    // If the callback has been collected, the chain ends silently and nothing is
                    // parsed.
                    if (listener == null) return;
                    loadAnimation(filePath, listener);
                }

                @Override
                public void onFailure(DownloadTask task) {
                    // A failed download reaches the callback as onFailed, the same way a parse
                    // error does.
                    AppLogger.fatal("download svga onError");
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    listener.onFailed();
                }
            });
        }
    }


    /**
     * Makes the same download-or-load choice as startAnimation and passes dynamicItem on to the
     * drawable.
     */
    public void startAnimationWithEntity(String url, String filePath, SVGADynamicEntity dynamicItem, SvgaAnimationCallback callback) {
        AppLogger.e("PlaySVGAManager startSVGAAnimation: " + url + " filePath: " + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            loadAnimationWithEntity(filePath, dynamicItem, callback);
        } else {
            WeakReference<SvgaAnimationCallback> callbackRef = new WeakReference<>(callback);
            DownloadManager.getInstance().download(url, filePath, new DownloadListenerAdapter() {
                @Override
                public void onSuccess(DownloadTask task) {
                    SvgaAnimationCallback listener = callbackRef.get();
                    AppLogger.e("PlaySVGAManager svga download: " + url + " filePath: " + (filePath) + " result: " + file.exists() + " ref: " + (listener != null) + "");
                    if (listener == null) return;
                    loadAnimationWithEntity(filePath, dynamicItem, listener);
                }

                @Override
                public void onFailure(DownloadTask task) {
                    AppLogger.fatal("download svga onError");
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * If the file cannot be opened, callback.onFailed runs on the calling thread before this
     * method returns. Parse results come through the ParseCompletion.
     */
    public void loadAnimation(String filePath, SvgaAnimationCallback callback) {
        AppLogger.e("PlaySVGAManager loadAnim: filePath: " + filePath);
        try {
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            // The callback is held weakly here too, so even a successful download yields nothing
            // if the callback is collected before parsing reports.
            WeakReference<SvgaAnimationCallback> callbackRef = new WeakReference<>(callback);
            SVGAParser svgaParser = new SVGAParser(AppUtils.getContext());
            svgaParser.a(inputStream, filePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    AppLogger.e("loadSVGAanim onComplete");
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    listener.onLoaded(drawable);
                }

                @Override
                public void onError() {
                    AppLogger.e("loadSVGAanim onError");
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    listener.onFailed();
                }
            }, true);
        } catch (Exception e) {
            // This path uses the strong reference rather than the weak one, so this failure goes
            // straight to the caller's callback.
            callback.onFailed();
            e.printStackTrace();
            AppLogger.e("loadSVGAanim Exception: " + e.toString());
        }
    }

    /**
     * Works like loadAnimation, except that the drawable is built with dynamicItem and a parse
     * error is reported without a log line.
     */
    public void loadAnimationWithEntity(String filePath, SVGADynamicEntity dynamicItem, SvgaAnimationCallback callback) {
        AppLogger.e("PlaySVGAManager loadAnim: filePath: " + filePath);
        try {
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            WeakReference<SvgaAnimationCallback> callbackRef = new WeakReference<>(callback);
            SVGAParser svgaParser = new SVGAParser(AppUtils.getContext());
            svgaParser.a(inputStream, filePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    AppLogger.e("loadSVGAanim onComplete");
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
                    listener.onLoaded(drawable);
                }

                @Override
                public void onError() {
                    SvgaAnimationCallback listener = callbackRef.get();
                    if (listener == null) return;
                    listener.onFailed();
                }
            }, true);
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
            AppLogger.e("loadSVGAanim Exception: " + e.toString());
        }
    }

    /**
     * Adds nothing, so a SvgaCallback can be passed anywhere a SvgaAnimationCallback is expected.
     */
    public interface SvgaCallback extends SvgaAnimationCallback {
    }

    /** The callback of the loads above; SvgaCallback is the name most screens implement. */
    public interface SvgaAnimationCallback {
        /**
         * Receives the drawable built from the parsed file, which carries the dynamic entity when
         * one was given.
         */
        void onLoaded(SVGADrawable drawable);

        /**
         * Called when the download fails, the parse fails or the file cannot be opened.
         */
        void onFailed();
    }

}
