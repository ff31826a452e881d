/*
 * Tracks which emoji ids are in use, kept in user settings as a colon-separated string, and shows
 * an emoji from its local file or else through the GIF loader. It also downloads an emoji zip and
 * unpacks it, recording the id as used on success, and fetches the emoji list from the server. All
 * state is static and is emptied by clearCache.
 */
package message.emoji;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import api.request.ApiResult2;
import api.request.CompletionCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.cache.MemLruCache;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.prefs.UserSettings;
import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.data.RankEntry;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class EmojiManager {

    private static String TAG = EmojiManager.class.getSimpleName();
    private static GifEmojiLoader gifLoader;
    /**
     * Holds at most five entries, since this LruCache counts each entry as one unless sizeOf is
     * overridden.
     */
    private static LruCache<String, SoftReference<GifDrawable>> gifDrawableCache = new LruCache<>(5);
    private static MemLruCache<String> bitmapCache = new MemLruCache<>();
    /**
     * Keyed by emoticon id; an entry lives from the start of a download until its failure or the
     * end of its unzip handling.
     */
    private static Map<Integer, DownloadCallback> downloadCallbacks = new HashMap<>();
    /**
     * Serialises extraction so two finished downloads never unpack into the emoji folder at the
     * same time.
     */
    private static Object unzipLock = new Object();//解压锁  解压前 、锁定  解压完成 释放
    private static int cacheSize = 2 * 1024 * 1024;

    static {

        bitmapCache.init(cacheSize);
    }

    public static SparseIntArray getUsedEmojiIds() {
        SparseIntArray ids = new SparseIntArray();
        String userInfo = UserSettings.getEmojiUsedInfo();
        AppLogger.d(" usedInfo  " + userInfo);
        // No stored value falls back to ids 1 and 2, while the marker "no" means every id was
        // removed and yields an empty set.
        if (TextUtils.isEmpty(userInfo)) {
            userInfo = "1:2";
        }
        if (userInfo.equals("no")) return ids;
        String[] idStr = userInfo.split(":");
        for (int i = 0; i < idStr.length; i++) {
            // SparseIntArray keeps keys sorted and unique, so "5:3:5" reads as 3 and 5; a
            // non-numeric part throws NumberFormatException.
            int id = Integer.parseInt(idStr[i]);
            ids.append(id, id);
        }
        return ids;
    }

    //添加使用过的表情id
    public static void addUsedEmoji(int id) {
        SparseIntArray ids = getUsedEmojiIds();
        // put replaces an existing key, so an id already present changes nothing; stored "1:2"
        // plus 7 is written back as "1:2:7", always ascending, and the set cannot be empty here,
        // so valueAt(0) cannot fail.
        ids.put(id, id);
        StringBuilder builder = new StringBuilder();
        builder.append(ids.valueAt(0));
        for (int i = 1; i < ids.size(); i++) {
            builder.append(":");
            builder.append(ids.valueAt(i));
        }
        UserSettings.setEmojiUsedInfo(builder.toString());
    }

    public static void removeUsedEmoji(int id) {
        SparseIntArray ids = getUsedEmojiIds();
        // get returns 0 for a missing key, so a missing non-zero id fails this check and nothing
        // is written.
        if (ids.get(id) != id) return;
        int index = ids.indexOfKey(id);
        ids.removeAt(index);
        StringBuilder builder = new StringBuilder();
        if (ids.size() > 0) {
            builder.append(ids.valueAt(0));
            for (int i = 1; i < ids.size(); i++) {
                builder.append(":");
                builder.append(ids.valueAt(i));
            }
        } else {
            // Writes "no" rather than an empty string, so the next read gives an empty set instead
            // of the default 1 and 2.
            builder.append("no");
        }
        UserSettings.setEmojiUsedInfo(builder.toString());
    }

    /**
     * Returns false on every path; a null view does nothing, and a null info shows the failure
     * image.
     */
    public static boolean showGifEmoji(EmojiInfo info, GifImageView view) {
        if (view == null) return false;
        view.setVisibility(View.VISIBLE);
        if (info == null) {
            view.setImageResource(R.drawable.ic_dynamic_emoji_fail);
            return false;
        }
        if (gifLoader == null) gifLoader = new GifEmojiLoader();
        gifLoader.display(info, view, null);
        return false;
    }

    public static boolean showEmoji(EmojiInfo info, RecyclingImageView imageView) {
        if (imageView == null) return false;
        imageView.setVisibility(View.VISIBLE);
        if (info == null) {
            imageView.setImageResource(R.drawable.ic_dynamic_emoji_fail);
            return false;
        }
        String path = StoragePaths.getEmojiDynamicFile(info);
        File file = new File(path);
        if (file.exists() && file.isFile()) { //本地文件存在

            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.showImageOnFail(R.drawable.ic_dynamic_emoji_fail);
            builder.setAutoPlayAnimations(true);
            ImageDisplay.load(imageView, ImageRequest.of("file://" + path).setAutoPlay(true).setOptions(builder.build()));
        } else {
            if (gifLoader == null) gifLoader = new GifEmojiLoader();
            gifLoader.display(info, imageView, null);
        }
        return false;
    }

    /**
     * onStart runs on the caller's thread before the request, onSuccess and onFailure are posted
     * to the UI thread, and onProgress is called from the download callback directly.
     */
    public interface DownloadCallback {

        void onStart();

        void onProgress(int progress);

        void onFailure();

        void onSuccess();
    }

    public static boolean downloadDynamicEmoji(final EmoticonInfo emoticon, final DownloadCallback callback) {
        // Registered before the request starts; a second download of the same id replaces the
        // earlier callback in the map, though each request still notifies the callback it
        // captured.
        downloadCallbacks.put(emoticon.getId(), callback);
        String url = String.format("%s%s/%s/%s", ApiUrls.getCdnBaseUrl(), 7027, MasterManager.getMasterId(), emoticon.getId());
        final String filePath = String.format("%s%s%d%s", StoragePaths.getExternalCachePath(), "/", emoticon.getId(), ".zip");
        AppLogger.d(" downDynamicEmojiZip   url " + url);
        callback.onStart();
        Http.getAsync(url, new FileCallback(filePath) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleFile((File) response, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                downloadCallbacks.remove(emoticon.getId());
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            public void handleFile(File file, Headers headers) {
                // Counts the received bytes under 7027, the same number that appears in the
                // download URL.
                HttpCounter.increaseFile(7027, (int) file.length());
                boolean success;
                try {
                    synchronized (unzipLock) {
                        AppLogger.d(" 开始解压 下载的文件    " + Thread.currentThread());
                        // A throw from unzip leaves success false, and the failure callback is
                        // posted instead of onSuccess.
                        StorageUtil.unZip(filePath, StoragePaths.getEmojiPath() + "/");
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (success) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id is saved as used before onSuccess, so the listener already
                            // sees it in the stored ids.
                            addUsedEmoji(emoticon.getId());
                            callback.onSuccess();
                        }
                    });
                } else {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
                // The zip is deleted and the map entry removed on both outcomes, after the
                // callbacks are posted but possibly before they run.
                StorageUtil.deleteDir(filePath);
                downloadCallbacks.remove(emoticon.getId());
            }

            @Override
            public void onProgressChanged(long contentLength, long progress) {
                int p = (int) ((float) contentLength / progress * 100);
                callback.onProgress(p);
            }
        });
        return true;
    }

    public static String getEmojiUrl(RankEntry entry, int type) {
        // URL parts are the CDN base, 7028, the current user id, the type, then the entry's rank
        // and label, joined by slashes.
        return String.format("%s%s/%s/%s/%s/%s", ApiUrls.getCdnBaseUrl(), 7028, MasterManager.getMasterId(), type, entry.getRank(), entry.getLabel());
    }

    public static String fetchEmojiList(final CompletionCallback<List<EmoticonInfo>> callback) {
        String url = "";
        int c_type = 1;
        JSONObject object = new JSONObject();
        final ApiResult2 result = new ApiResult2();
        // Starts as a failure so the network-failure path reports an unsuccessful result.
        result.setSuccess(false);
        try {
            object.put("op_type", 1113);
            object.put("user_id", MasterManager.getMasterId());
            object.put("session_id", MasterManager.getSessionId());
            object.put("authen_key", MasterManager.getMaster().getAuthKey());
            object.put("c_type", c_type);
            String jsObj = object.toString();
            url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(jsObj, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    result.setExtra(response.get("order_id"));
                    result.setSuccess(code == 0);
                    // equals(0) matches only a boxed Integer zero, so a finish value of another
                    // type or value leaves complete false.
                    result.setComplete(response.get("finish").equals(0));
                    // Data is set only when the response has a list; entries that fromJson returns
                    // as null are skipped.
                    if (response.has("list")) {
                        List<EmoticonInfo> emoticons = new ArrayList<>();
                        JSONArray list = response.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            EmoticonInfo emoticon = EmoticonInfo.fromJson(list.getJSONObject(i));
                            if (emoticon != null) emoticons.add(emoticon);
                        }
                        result.setData(emoticons);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
        return "";
    }

    public static void clearCache() {
        gifDrawableCache.evictAll();
        // Clearing the map does not stop running downloads, which still notify the callbacks they
        // captured.
        downloadCallbacks.clear();
        bitmapCache.clear();
    }

    public static Map<Integer, DownloadCallback> getDownloadingTasks() {
        // Returns the live map, so callers see later additions and removals.
        return downloadCallbacks;
    }
}
