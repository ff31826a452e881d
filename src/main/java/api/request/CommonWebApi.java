/*
 * Wraps the app's HTTP calls to its web services and CDN as static methods. Most request methods
 * start from buildBaseParams, add their own fields, URL-encode the JSON into a json query
 * parameter, send it with Http.getAsync, and report an ApiResult2 through a callback, usually
 * marked successful only when the response code is 0. getServerState and shortenUrl instead wait
 * for the reply and return values directly, and the build* methods only format CDN URLs. Resource
 * downloads share a URL-keyed table of waiting callbacks, and scene zip extraction is serialized
 * on one shared lock.
 */
package api.request;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.utils.UnidUtils;

import common.ApiUrls;
import common.access.ChannelInfo;
import common.model.Banner2;
import common.model.PurchaseRecord;
import common.operation.model.OperationActivityInfo;
import common.operation.model.SceneInfo;
import common.prefs.AppSettings;
import common.util.SplashManager;
import common.util.StoragePaths;
import common.util.UserHonorCache;
import common.util.VersionManager;
import call.matchgame.model.MatchGameSceneBase;
import call.matchgame.model.MatchGameSession;
import booter.config.ServerInfo;
import home.rank.RankConfig;
import login.account.LoginState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The only state is the two static fields below, which all callers share.
 */
public class CommonWebApi {

    /**
     * Held while a downloaded scene zip is extracted in downloadMatchGameScene and
     * downloadAndUnzip. Because both methods lock this same object, only one extraction runs at a
     * time, even when several downloads finish together.
     */
    private static Object downloadLock = new Object();
    /**
     * Maps each downloadResource URL that is in flight to the callbacks waiting on it. An entry
     * exists from the first registerDownloadCallback for that URL until notifyDownloadCallbacks
     * removes it. Both methods touch the map only while holding the CommonWebApi.class monitor.
     */
    private static Map<String, List<DownloadCallback>> pendingDownloads = new HashMap<>();

    /**
     * 下载资源文件
     */
    public static void downloadResource(int downloadType, int resourceID, String resourceKey, final String savePath, DownloadCallback callback) {
        // Example: downloadType 3, resourceID 42 and resourceKey "abc" give cdnBase +
        // "7015/1/3/42/abc/0". This URL is also the key in pendingDownloads, so two calls with the
        // same three values share one transfer.
        final String url = ApiUrls.getCdnBaseUrl() + "7015/1/" + downloadType + "/" + resourceID + "/" + resourceKey + "/0";

        //下载文件,只有不是存在同一个下载请求，才真正进行下载,否则，只注册其回调,等结果出来统一通知
        if (registerDownloadCallback(url, callback)) return;

        // Only the first caller for this URL reaches this point. Later callers returned above
        // after joining the waiting list, so their savePath is not used and they learn the outcome
        // from this download.
        AppLogger.d("gz", "url:" + url, false);

        // FileCallback is given the main handler. The outcome goes to every callback registered
        // for the URL, not only the one passed to this call.
        Http.getAsync(url, new FileCallback(savePath, Dispatcher.getMainHandler()) {
            @Override
            public void onProgressChanged(long readByte, long totalByte) {
                // 空实现
            }

            @Override
            public void onResponse(Object result, Headers headers) {
                onDownloaded((File) result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                // A failure also removes the URL's entry. Each waiter therefore gets false once,
                // and the next call for this URL starts a new download.
                notifyDownloadCallbacks(url, false);
            }

            public void onDownloaded(File file, Headers headers) {
                // Counts the downloaded bytes under id 7015, the same number that starts the URL
                // path. The long file length is narrowed to int for the counter.
                HttpCounter.increaseFile(7015, (int) file.length());
                // Waiters are notified after the counter update, and each one is told true once
                // per completed download.
                notifyDownloadCallbacks(url, true);
            }
        });
    }

    /**
     * 获取系统通告信息
     * <br> 消息编号：1189
     *
     * @param callback 回调
     */
    public static void getNoticeContents(final CompletionCallback<List<String>> callback) {
        // The result starts as failed and becomes successful only after every list entry has
        // parsed. The same object goes to the callback on every path, so callback must not be
        // null.
        final ApiResult2<List<String>> result = new ApiResult2<>(false);

        // buildBaseParams supplies the identity and version fields. op_type 1189 matches the
        // message number in the doc comment, and task_id is fixed at 1.
        JSONObject reqJson = buildBaseParams();
        try {
            reqJson.put("op_type", 1189);
            reqJson.put("task_id", 1);

            // The JSON is URL-encoded as UTF-8 and sent as the single json query parameter. If the
            // request cannot be built, the outer catch reports failure and nothing is sent.
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
                @Override
                public void onResponse(JSONObject result, Headers headers) {
                    handleResponse(result, headers);
                }

                @Override
                public void onFailure(Exception ex) {
                    AppLogger.d("CommonWebAPI", "onFailure " + ex.getMessage());
                    ex.printStackTrace();
                    // On a transport failure the untouched result is reported, so success stays
                    // false and no data is set.
                    callback.onCompleted(result);
                }

                public void handleResponse(JSONObject jsonObject, Headers headers) {
                    AppLogger.d("CommonWebAPI", "response " + jsonObject.toString());
                    try {
                        // getInt throws when code is missing or not numeric. That lands in the
                        // catch and leaves the result failed.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // The counter key is read from the response's own op_type field. A
                            // response without that field throws here and is treated as a failure
                            // before the list is read.
                            HttpCounter.increase(jsonObject.getInt("op_type"), jsonObject);
                            // A missing list makes getJSONArray throw, and the catch turns that
                            // into a failed result.
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray != null) {
                                int size = jsonArray.length();
                                AppLogger.d("CommonWebAPI", "size-> " + size);
                                List<String> list = new ArrayList<>();
                                // Every entry must have notice_content. One bad entry stops the
                                // loop, and because success is set only after the loop, the
                                // callback then gets a failure with no partial list.
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String notice_content = object.getString("notice_content");
                                    AppLogger.d("CommonWebAPI", "notice_content-> " + notice_content);
                                    list.add(notice_content);
                                }
                                result.setSuccess(true);
                                result.setData(list);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // finally makes the callback run once per response, including when a
                        // JSONException was caught.
                        callback.onCompleted(result);
                    }
                }
            });
        } catch (Exception ex) {
            // Reached if building the request fails or getAsync throws at once. The callback then
            // gets the failed result.
            ex.printStackTrace();
            callback.onCompleted(result);
        }
    }

    /**
     * 获取启动图配置信息
     *
     * @param callback 回调
     */
    public static void getSplashConfig(final SplashCallback callback) {
        // The encoded json value is appended below. If building it throws, the URL still goes out
        // with an empty json parameter.
        String url = ApiUrls.getWsUrl() + "/advertisement/get_splash_config?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            // type carries the client type from ChannelInfo, added to the base fields.
            reqJson.put("type", ChannelInfo.getClientType());
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("splash image info url:" + url, false);
        // Unlike getNoticeContents, no handler is passed to JsonCallback here.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                // The callback may be null on this path. Failure is reported as false with both
                // strings null.
                if (callback != null) {
                    callback.onSplashResult(false, null, null);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("splash image info result:" + jsonObject.toString(), false);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String picInfo;
                        String advInfo;
                        // pic_info and adv_info are passed on as the JSON text of the arrays, not
                        // parsed into objects, so the callback gets strings such as "[...]".
                        JSONArray array = jsonObject.getJSONArray("pic_info");
                        picInfo = array != null ? array.toString() : null;
                        array = jsonObject.getJSONArray("adv_info");
                        advInfo = array != null ? array.toString() : null;
                        // getJSONArray throws when either array is absent, so that case is
                        // reported as a failure by the catch below.
                        callback.onSplashResult(true, picInfo, advInfo);
                    } else {
                        // Any nonzero code is reported as a failure with both strings null.
                        callback.onSplashResult(false, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onSplashResult(false, null, null);
                    }
                }
            }
        });
    }

    /**
     * Downloads one splash picture into folderPath. Only success reaches the callback: a failed
     * download is logged and the callback is not called.
     */
    public static void downloadSplashImage(String picName, String folderPath, final CompletionCallback callback) {
        String urlFormat = ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%s";
        int masterId = MasterManager.getMasterId();
        int version = VersionManager.getMinVersionCode();
        // Example: masterId 1001 and version 300 give cdnBase + "7026/1001/1/300/" + picName. The
        // %d values use Locale.US.
        String url = String.format(Locale.US, urlFormat, 7026, masterId, 1, version, picName);
        SplashManager.logSplash("splash url: " + url);
        // FileCallback receives folderPath as its save location, and no handler is passed.
        Http.getAsync(url, new FileCallback(folderPath) {
            @Override
            public void onProgressChanged(long readByte, long totalByte) {

            }

            @Override
            public void onResponse(Object result, Headers headers) {
                onDownloaded((File) result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                AppLogger.d("splash image download failed.");
            }

            public void onDownloaded(File file, Headers headers) {
                AppLogger.d("splash image download done.");
                // Counts the bytes under id 7026, the first number in the URL path.
                HttpCounter.increaseFile(7026, (int) file.length());
                if (callback != null) {
                    // A new ApiResult2 marked successful is sent with no data, so callers learn
                    // only that the download finished.
                    callback.onCompleted(new ApiResult2<>(true));
                }
            }
        });
    }

    /**
     * 获取动态banner广告
     *
     * @param callback 回调
     */
    @SuppressWarnings("ConstantConditions")
    public static void getBannerAdvertisements(final CompletionCallback<List<Banner2>> callback) {
        // Created before the request so that onFailure and handleResponse, which both capture it,
        // report the same object.
        final ApiResult2<List<Banner2>> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject reqJson = buildBaseParams();
            // op_type 1044 with adv_type 2. Here task_id carries the master user's id rather than
            // a constant.
            reqJson.put("op_type", 1044);
            reqJson.put("user_from", ChannelInfo.getUserFrom());
            reqJson.put("task_id", MasterManager.getMasterId());
            reqJson.put("adv_type", 2);
            url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getBannerAdvertisement url:" + url, false);

        // No handler is passed to JsonCallback for this request.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null)
                    callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                // The counter is updated with the raw response text before code is checked, so
                // failed responses are counted too.
                HttpCounter.increase(1044, jsonObject.toString());
                AppLogger.d("getBannerAdvertisement result:" + jsonObject.toString(), false);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray array = jsonObject.getJSONArray("list");
                        // Each list entry goes to Banner2.fromJson, in order. A missing list or a
                        // bad entry throws and is reported as a failure through the catch.
                        List<Banner2> banners = new ArrayList<>(array.length());
                        for (int i = 0; i < array.length(); i++) {
                            banners.add(Banner2.fromJson(array.getJSONObject(i)));
                        }
                        result.setData(banners);
                        result.setSuccess(true);
                        // Every branch of this handler calls the callback once, with success set
                        // beforehand only when the list parsed.
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    callback.onCompleted(result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 生成资源文件下载地址
     *
     * @param title 资源标题
     * @param type 资源类型
     * @return 资源文件下载地址
     */
    public static String buildResourceUrl(String title, int type) {
        // Example: title "gift" and type 5 give cdnBase + "7014/1/2/gift/5". title is inserted
        // without URL encoding, so any reserved characters in it reach the URL as they are.
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%s/%d",
                7014, 1, 2, title, type);
    }

    /**
     * Sends op_type 1119 and waits for the reply, because Http.getJson returns the parsed response
     * directly. Returns null on a nonzero code, an empty list or any exception.
     */
    public static ServerInfo getServerState() {

        try {

            JSONObject res;

            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 1119);
            reqJson.put("task_id", 0);
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            res = Http.getJson(url);

            // Only code 0 with a non-empty list produces a ServerInfo. Every other case falls
            // through to the null return.
            if (res.getInt("code") == 0) {
                HttpCounter.increase(1119, res);
                JSONArray jsonArray = res.getJSONArray("list");
                ServerInfo serverInfo = new ServerInfo();
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Only the first list entry is read. server_state is stored as the port,
                    // recover_word as the host and url as the path. All three are required, and a
                    // missing one throws into the catch and yields null.
                    JSONObject obj = jsonArray.getJSONObject(0);
                    serverInfo.setPort(obj.getInt("server_state"));
                    serverInfo.setHost(obj.getString("recover_word"));
                    serverInfo.setPath(obj.getString("url"));
                    return serverInfo;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks the URL service to register url and waits for the reply. Example: short_code "aB3"
     * returns getUrlBaseUrl() + "aB3". On an exception, a nonzero code or an empty short_code, the
     * original url is returned unchanged.
     */
    public static String shortenUrl(String url) {
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("url", url);
            // The request variable is reused to hold the response. Both the add endpoint and the
            // returned short link use getUrlBaseUrl().
            reqJson = Http.getJson(ApiUrls.getUrlBaseUrl() + "add" + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8"));
            // optInt defaults a missing code to -1, so such a reply falls back to the original url
            // instead of throwing.
            if (reqJson != null && reqJson.optInt("code", -1) == 0) {
                String shortCode = reqJson.optString("short_code");
                if (!TextUtils.isEmpty(shortCode)) {
                    return ApiUrls.getUrlBaseUrl() + shortCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果有问题返回原地址
        return url;
    }

    /**
     * 通知邀请激活
     *
     * @param userAgent UserAgent
     */
    public static void notifyInviteActivation(final String userAgent) {
        // The Http.get call runs on a new thread, so the caller returns at once. Its response is
        // ignored and errors are only printed.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The master user's id goes in the query string, and the caller's userAgent is
                    // sent as the User-Agent header. No base params are sent with this request.
                    Http.get(ApiUrls.getWwwHomeUrl() + "inviteactivation/"
                            + "?user_id=" + MasterManager.getMasterId(), new Headers.Builder()
                            .add("User-Agent", userAgent).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册回调事件,返回true,已经有一个该下载请求在下载，不需要再次进行下载，否则返回false下载请求开始下载
     */
    private static synchronized boolean registerDownloadCallback(String url, DownloadCallback callback) {
        // static synchronized locks CommonWebApi.class, the same monitor notifyDownloadCallbacks
        // takes, so registering and notifying cannot interleave. Trace: the first call for URL U
        // creates an empty list, adds its callback and returns false, so the download starts. A
        // second call for U before completion finds the key, adds its callback and returns true.
        boolean isDownloading = true;
        if (!pendingDownloads.containsKey(url)) {
            isDownloading = false;
            ArrayList<DownloadCallback> callbacks = new ArrayList<>();
            pendingDownloads.put(url, callbacks);
        }

        // Duplicates are not filtered, so a callback registered twice for the same URL is notified
        // twice.
        pendingDownloads.get(url).add(callback);

        return isDownloading;
    }

    /**
     * 下载完成后通知回调监听
     */
    private static void notifyDownloadCallbacks(String url, boolean success) {

        // Locks the class monitor explicitly to match the synchronized registerDownloadCallback.
        synchronized (CommonWebApi.class) {

            // remove fetches and clears the entry in one step. A callback cannot be notified twice
            // for one download, and the next downloadResource for this URL starts a new transfer.
            List<DownloadCallback> downloadCallbacks = pendingDownloads.remove(url);
            if (downloadCallbacks != null) {
                // Callbacks run in registration order while the monitor is held. A callback that
                // calls downloadResource again re-enters the reentrant monitor and, since the
                // entry is already gone, starts a new download.
                for (DownloadCallback item : downloadCallbacks) {
                    item.onDownloadResult(success);
                }
            }
        }
    }

    public static String buildCallUrl(String title, String callId, boolean ackRequest) {
        // Example: title "t", callId "c9" and ackRequest true give cdnBase + "7034/t/c9/1", and
        // false gives a final 0. Both strings are inserted as given.
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%s/%s/%d", 7034, title, callId, ackRequest ? 1 : 0);
    }

    public static String buildSceneUrl(long sceneId) {
        // Example: sceneId 12 gives cdnBase + "7041/2/12/1/1/1". buildSceneUrlById differs: it
        // puts 1 in the second slot and 0 in the fifth.
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
                7041, 2, sceneId, 1, 1, 1);
    }

    /**
     * 获取运营活动信息
     * <br> 消息编号：1227
     *
     * @param callback 回调
     */
    public static void getOperationActivity(final CompletionCallback<OperationActivityInfo> callback) {
        final ApiResult2<OperationActivityInfo> result = new ApiResult2<OperationActivityInfo>(false);
        // Starts as the bare endpoint. The json parameter is appended only if building the request
        // succeeds.
        String url = ApiUrls.getBlogClientPackUrl();
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 1227);
            reqJson.put("task_id", 1);
            url += "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.i("CommonWebAPI  getOperationActivity==", url);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                // Inside onResponse the parameter named result hides the outer ApiResult2.
                // handleResponse and onFailure see the outer object, which is the one that reaches
                // the callback.
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                AppLogger.i("CommonWebAPI  getOperationActivity", " \u62c9\u53d6\u8fd0\u8425\u6d3b\u52a8\u5931\u8d25" + ex.getMessage());
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("CommonWebAPI  getOperationActivity", jsonObject.toString());
                try {
                    // Success requires code 0 and a fully parsed activity_info. Since success
                    // starts false and is set true only after parsing, a JSONException from any
                    // required field leaves it false.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // getJSONObject throws when activity_info is absent, so that case is
                        // reported as a failure through the catch.
                        JSONObject object = jsonObject.getJSONObject("activity_info");
                        OperationActivityInfo info = null;
                        if (object != null) {
                            info = new OperationActivityInfo();
                            // All eight activity fields are required. begin_dt and end_dt go to
                            // the start and end time strings, while begin_left_time and
                            // end_left_time are read as ints into the begin and end time setters.
                            info.setActivityId(object.getInt("active_id"));
                            info.setActivityName(object.getString("active_name"));
                            info.setActivityStartTime(object.getString("begin_dt"));
                            info.setActivityEndTime(object.getString("end_dt"));
                            info.setActivityUrl(object.getString("active_url"));
                            info.setInsertTime(object.getString("insert_dt"));
                            info.setBeginTime(object.getInt("begin_left_time"));
                            info.setEndTime(object.getInt("end_left_time"));
                            JSONArray jsonArray = object.getJSONArray("scene_info");
                            if (jsonArray != null) {
                                List<SceneInfo> sceneInfos = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // object is reused for each scene entry, so after this loop it
                                    // no longer refers to activity_info.
                                    object = jsonArray.getJSONObject(i);
                                    if (object != null) {
                                        SceneInfo sceneInfo = new SceneInfo();
                                        sceneInfo.setActivityId(object.getInt("active_id"));
                                        sceneInfo.setSceneId(object.getInt("scene_id"));
                                        sceneInfo.setSceneName(object.getString("scene_name"));
                                        sceneInfo.setInsertTime(object.getString("insert_dt"));
                                        // A scene entry missing active_id, scene_id, scene_name or
                                        // insert_dt stops parsing, and the activity is not
                                        // reported.
                                        sceneInfos.add(sceneInfo);
                                    }
                                }
                                info.setSceneInfoList(sceneInfos);
                            }
                        }
                        result.setSuccess(true);
                        result.setData(info);
                    } else {
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs once per response: after either branch, or after a caught JSONException.
                callback.onCompleted(result);
            }
        });
    }

    /**
     * 通过Web接口获取经纬度信息
     *
     * @param callback 回调
     */
    public static void getWebLocation(final CompletionCallback<Location> callback) {

        String baseUrl = ApiUrls.getIpLocationUrl();

        final ApiResult2<Location> result = new ApiResult2<Location>(false);

        String url = baseUrl + "index.php?appkey=YOUR_APP_KEY" +
                "&app_secret=YOUR_APP_SECRET";

        // Only the base address and path are logged, not the query parameters.
        AppLogger.i("CommonWebAPI", "web\u62c9\u53d6\u7ecf\u7eac\u5ea6 :" + baseUrl + "index.php");

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            // No code field is checked. The response counts as a success when longitude, latitude
            // and ip are all present.
            public void handleResponse(JSONObject jsonObject, Headers headers) {

                try {
                    AppLogger.e("web\u62c9\u53d6\u7ecf\u7eac\u5ea6 :" + jsonObject.toString());

                    if (jsonObject.toString() != null && !jsonObject.toString().equals("")) {

                        Location location = new Location("");
                        // getDouble throws on a missing or non-numeric value, and the catch below
                        // reports that as a failure.
                        location.setLongitude(jsonObject.getDouble("longitude"));
                        location.setLatitude(jsonObject.getDouble("latitude"));
                        String ip = jsonObject.getString("ip");

                        // ip and city go into a Bundle set as the result's extra. city comes from
                        // optString, so a missing city gives an empty string instead of a failure.
                        Bundle bundle = new Bundle();
                        bundle.putString("ip", ip);
                        bundle.putString("city", jsonObject.optString("city"));

                        result.setExtra(bundle);
                        result.setSuccess(true);
                        result.setData(location);

                    } else {
                        result.setSuccess(false);
                    }
                } catch (Exception e) {
                    // Any exception, not only JSONException, becomes a failure here, and the
                    // callback below still runs once.
                    e.printStackTrace();
                    result.setSuccess(false);
                }
                callback.onCompleted(result);
            }
        });
    }

    /**
     * 获取对战场景配置，并保存到文件
     *
     * @param callback 回调
     */
    public static void getMatchGameConfig(final int gameType, final CompletionCallback<ArrayList<MatchGameSceneBase>> callback) {
        final ApiResult2<ArrayList<MatchGameSceneBase>> result = new ApiResult2<ArrayList<MatchGameSceneBase>>(false);
        // Sends op_type 1229 to the scene list endpoint of the ws host. gameType is not sent; it
        // only chooses where the response is saved.
        String url = ApiUrls.getWsUrl() + "/chat/chat_room_scene_config_list";
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 1229);
            url += "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.i("CommonWebAPI  getMatchGameConfigFile==", url);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }
        AppLogger.e("MatchGameDownloadScene", "getMatchGameConfigFile url = " + url);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                AppLogger.e("MatchGameDownloadScene", "getMatchGameConfigFile downloadError = " + ex.toString());
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.e("MatchGameDownloadScene", "getMatchGameConfigFile response = " + jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A missing list throws into the JSONException catch, so neither the data
                        // nor the file is written.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        JSONObject object;
                        ArrayList<MatchGameSceneBase> matchGameVos = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    // optInt turns a missing scene_id or theme_id into 0, so an
                                    // incomplete entry still produces a MatchGameSceneBase.
                                    int sceneId = object.optInt("scene_id");
                                    int themeId = object.optInt("theme_id");
                                    matchGameVos.add(new MatchGameSceneBase(sceneId, themeId));
                                }
                            }
                        }
                        //保存到文件
                        File file = new File(StoragePaths.getMatchGameConfigFile(gameType));
                        // The file is created if it does not exist. The whole response is saved
                        // for this gameType, not only the parsed pairs.
                        if (!file.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.createNewFile();
                        }

                        // FileOutputStream without append truncates the file, so each successful
                        // response replaces the config saved earlier for this gameType.
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(jsonObject.toString().getBytes("utf-8"));
                        fos.close();

                        // Success is set only after the file is written. An IOException leaves the
                        // result failed even though the list was parsed.
                        result.setSuccess(true);
                        result.setData(matchGameVos);
                    } else {
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback runs once per response on every path through this handler.
                callback.onCompleted(result);
            }
        });

    }

    /**
     * Builds the download URL for one scene zip. Example: sceneId 12 gives cdnBase +
     * "7041/1/12/1/0/1". downloadMatchGameScene uses this URL.
     */
    public static String buildSceneUrlById(int sceneId) {

        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
                7041, 1, sceneId, 1, 0, 1);
    }

    /**
     * 下载并且解压场景zip包 到 Scene/sceneId.zip下
     *
     * @param sceneId
     * @param callback
     */
    public static void downloadMatchGameScene(final int sceneId, final CompletionCallback<Object> callback) {
        String url = buildSceneUrlById(sceneId);
        // Example: if getMatchGameDirPath(12) returns directory D, savePath is D + "/12.zip". The
        // zip is then extracted into D + "/" and deleted.
        final String savePath = String.format("%s%s%d%s", StoragePaths.getMatchGameDirPath(sceneId), "/", sceneId, ".zip");

        // Made with the no-argument constructor. Every path below sets success explicitly before
        // calling back.
        final ApiResult2<Object> result = new ApiResult2<Object>();
        AppLogger.e("MatchGameDownloadScene", "downloadMatchGameSceneById DownloadStart sceneId = " + sceneId + "\n url = " + url);
        Http.getAsync(url, new FileCallback(savePath) {
            @Override
            public void onProgressChanged(long readByte, long totalByte) {

            }

            @Override
            public void onResponse(Object result, Headers headers) {
                onDownloaded((File) result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                AppLogger.printExceptionStackTrace(ex, "MatchGameDownloadScene", true);
                AppLogger.e("MatchGameDownloadScene", "downloadMatchGameSceneById onFailure sceneId = " + sceneId + "\n error = " + ex.toString());
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void onDownloaded(File file, Headers headers) {

                // Counts the zip's bytes under 7041, the first number in the scene URL.
                HttpCounter.increaseFile(7041, (int) file.length());

                try {
                    // Extraction runs under downloadLock, so two finished downloads never unzip at
                    // the same time. Deleting the zip afterwards happens outside the lock.
                    synchronized (downloadLock) {
                        StorageUtil.unZip(file.getAbsolutePath(), StoragePaths.getMatchGameDirPath(sceneId) + "/");
                    }

                    // The zip is removed only after extraction succeeds. If unZip throws, the zip
                    // stays and the callback gets a failure.
                    StorageUtil.deleteDir(file.getAbsolutePath());
                    result.setSuccess(true);
                    callback.onCompleted(result);
                } catch (Exception e) {
                    AppLogger.e("MatchGameDownloadScene", "downloadMatchGameSceneById downloadError sceneId = " + sceneId + "\n error = " + e.toString());
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 获取主题配置信息
     *
     * @param callback 回调
     */
    public static void getMatchGameThemes(final CompletionCallback<ArrayList<MatchGameSession>> callback) {
        final ApiResult2<ArrayList<MatchGameSession>> result = new ApiResult2<>(false);
        // Sends op_type 1233 to the theme list endpoint of the ws host.
        String url = ApiUrls.getWsUrl() + "/chat/chat_room_theme_config_list";
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 1233);
            url += "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.i("CommonWebAPI  getMatchGameThemes==", url);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                AppLogger.i("CommonWebAPI  getMatchGameThemes", " \u62c9\u53d6Web\u914d\u7f6e\u8d44\u6e90\u5931\u8d25" + ex.getMessage());
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("CommonWebAPI  getMatchGameThemes", jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Themes are read from list_info, not list. A missing list_info throws and
                        // the result stays failed.
                        JSONArray jsonArray = jsonObject.getJSONArray("list_info");
                        JSONObject object;
                        ArrayList<MatchGameSession> matchGameThemes = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    // theme_id is read as a long, unlike the int scene ids.
                                    // Missing fields default to 0 or an empty string.
                                    long themeId = object.optLong("theme_id");
                                    String themeName = object.optString("theme_name");
                                    int weight = object.optInt("weight");
                                    matchGameThemes.add(new MatchGameSession(themeId, themeName, weight));
                                }
                            }
                        }
                        // Success with an empty list is possible when list_info is an empty array.
                        result.setSuccess(true);
                        result.setData(matchGameThemes);
                    } else {
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    /**
     * 下载并且解压场景zip包到 Scene/sceneId.zip下
     */
    public static void downloadAndUnzip(String url, final int sceneId, final String scenePath, final CompletionCallback<Object> callback) {

        // Same layout as downloadMatchGameScene, but the caller supplies the url and directory.
        // Example: sceneId 7 and scenePath P give P + "/7.zip", which is extracted into P + "/".
        final String savePath = String.format("%s%s%d%s", scenePath, "/", sceneId, ".zip");
        final ApiResult2<Object> result = new ApiResult2<>(false);
        Http.getAsync(url, new FileCallback(savePath) {
            @Override
            public void onProgressChanged(long readByte, long totalByte) {

            }

            @Override
            public void onResponse(Object result, Headers headers) {
                onDownloaded((File) result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void onDownloaded(File file, Headers headers) {
                try {
                    // Shares downloadLock with downloadMatchGameScene, so extractions from either
                    // method never overlap.
                    synchronized (downloadLock) {
                        StorageUtil.unZip(file.getAbsolutePath(), scenePath + "/");
                    }
                    // No byte counter is updated here, unlike downloadMatchGameScene.
                    StorageUtil.deleteDir(file.getAbsolutePath());
                    result.setSuccess(true);
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 检查用户功能权限
     * <br> 消息编号：1237
     *
     * @param reqType  业务功能类型
     * @param callback 结果回调，data 为返回码，extra 为返回描述
     */
    public static void queryUserFunctionPermission(int reqType, final CompletionCallback<Object> callback) {
        // Made with the no-argument constructor. Every path below sets success before calling
        // back.
        final ApiResult2<Object> result = new ApiResult2<>();
        // If building the JSON throws one of the two caught exceptions, url keeps only the
        // endpoint and the request is still sent. Any other exception propagates to the caller
        // before anything is sent.
        String url = ApiUrls.getWsUrl() + "/auth/scrawl_auth";
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 1237);
            reqJson.put("request_type", reqType);
            //添加财富值和魅力值
            UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
            reqJson.put("wealth_value", userHonor.getWealth());
            reqJson.put("grade_value", userHonor.getOnlineMinutes());
            reqJson.put("charm_value", userHonor.getCharm());
            url += "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.i("CommonWebAPI  queryUserFunctionPermission   request==", url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("CommonWebAPI  queryUserFunctionPermission   response==", jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //返回码
                        int returnCode = jsonObject.optInt("return_code");
                        //返回描述
                        String returnDesc = jsonObject.optString("return_desc");
                        // success means only that code was 0. The permission itself is the return
                        // code in data. optInt and optString give 0 and an empty string when
                        // return_code or return_desc is missing.
                        result.setSuccess(true);
                        //将返回码设置为data
                        result.setData(returnCode);
                        result.setExtra(returnDesc);
                        callback.onCompleted(result);
                    } else {
                        result.setSuccess(false);
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 统计点击
     *
     * @param tagId    点击标识
     * @param callback 回调
     */
    public static void uploadClickLog(int tagId, final CompletionCallback<Integer> callback) {
        // extra is preset to Integer.MAX_VALUE and never changed in this method, so callers always
        // receive that value in extra.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setExtra(Integer.valueOf(Integer.MAX_VALUE));
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_click_new.php?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("tag_id", tagId);
            // The device model and a combined device ID are added to the base fields.
            reqJson.put("phone_type", android.os.Build.MODEL);
            String deviceToken = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
            reqJson.put("device_token", deviceToken);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            // Returns without sending when the request cannot be built, after reporting the failed
            // result.
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // data holds the server code even when it is nonzero. Example: code 3 gives
                    // success false with data 3, while a transport failure leaves data unset.
                    // Success is true only for 0.
                    result.setData(Integer.valueOf(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 新手引导点击上报
     *
     * @param peerId   对方用户ID
     * @param tagId    点击标识ID
     * @param callback 上报结果回调
     */
    public static void uploadRookieGuideClick(int peerId, int tagId, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setExtra(Integer.valueOf(Integer.MAX_VALUE));
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_rookie_guide_click_log.php?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            // ver, user_id and c_type are written again from the same sources buildBaseParams
            // uses. put replaces the earlier values.
            reqJson.put("ver", VersionManager.getMinVersionCode());
            reqJson.put("user_id", MasterManager.getMasterId());
            reqJson.put("c_type", 1);
            reqJson.put("peer_id", peerId);
            reqJson.put("tag_id", tagId);
            // click_dt comes from DateUtil.getNowTime.
            reqJson.put("click_dt", DateUtil.getNowTime());
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // Same rule as uploadClickLog: data is the server code whenever one was read,
                    // and success only for 0.
                    result.setData(Integer.valueOf(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 头像上传
     *
     * @param filePath 要上传文件的本地路径
     * @param callback 上传结果回调
     */
    public static void uploadAvatar(final String filePath, final UploadCallback callback) {
        // With no callback, the method returns before touching the file or the network.
        if (callback == null) return;
        File file = new File(filePath);
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            // A missing file is reported as false with an empty name, and no request is made.
            callback.onUploadResult(false, "");
            return;
        }
        String url = null;
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("op_type", 4059);
            reqJson.put("task_id", 1);
            reqJson.put("phone_type", android.os.Build.MODEL);
            reqJson.put("phone_os_version", android.os.Build.VERSION.RELEASE);
            reqJson.put("client_version", VersionManager.getMinVersionCode());
            // file_length is the size read before the upload, and the file itself becomes the POST
            // body.
            reqJson.put("file_length", file.length());
            // The base URL is followed directly by "json=", with no "?" added here.
            url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadResult(false, "");
            return;
        }
        // The file is posted as application/octet-stream, and the reply is delivered with the main
        // handler.
        Http.postFileAsync(url, "application/octet-stream", file, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onUploadResult(false, "");
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                boolean bResult = false;
                String fileName = "";
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //上传成功
                        bResult = true;
                    }
                    // file_name is read even when code is nonzero. It stays the empty string when
                    // the field is absent or when reading code threw.
                    fileName = jsonObject.optString("file_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onUploadResult(bResult, fileName);
            }
        });
    }

    /**
     * 获取底部导航模块配置，成功时缓存返回内容
     *
     * @param callback 回调
     */
    public static void getTabbarModules(final CompletionCallback<RankConfig> callback) {

        final ApiResult2<RankConfig> result = new ApiResult2<>(false);
        JSONObject reqJson = buildBaseParams();
        try {
            reqJson.put("task_id", 1);
            reqJson.put("user_from", ChannelInfo.getUserFrom());
            // device_id is filled with the MAC address from PhoneHelper, next to task_id 1 and
            // user_from.
            reqJson.put("device_id", PhoneHelper.getMacAddress(AppUtils.getContext()));
            String url = ApiUrls.getPpwsBaseUrl() + "service/get_tabbar_module_set_info.php?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.i("CommonWebAPI", "getTabbarModule" + reqJson.toString());

            Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
                @Override
                public void onResponse(JSONObject result, Headers headers) {
                    handleResponse(result, headers);
                }

                @Override
                public void onFailure(Exception ex) {
                    AppLogger.d("CommonWebAPI", "onFailure " + ex.getMessage());
                    ex.printStackTrace();
                    callback.onCompleted(result);
                }

                public void handleResponse(JSONObject jsonObject, Headers headers) {
                    AppLogger.d("CommonWebAPI", "response " + jsonObject.toString());
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            result.setSuccess(true);
                            // The full response text is stored in AppSettings before RankConfig is
                            // built from the same text, so the stored copy is saved even if
                            // building the config then throws.
                            AppSettings.setTabbarModuleInfo(jsonObject.toString());
                            RankConfig config = new RankConfig(jsonObject.toString());
                            result.setData(config);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // finally makes the callback run once per response, whether or not parsing
                        // threw.
                        callback.onCompleted(result);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCompleted(result);
        }
    }

    /**
     * 分享上报
     *
     * @param sharelog  分享类型
     * @param shareFrom 分享来源
     */
    public static void logClientShare(int sharelog, int shareFrom) {
        // Reports a share without any callback. Both response and failure are only logged or
        // ignored.
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_client_share.php?json=";
        JSONObject reqJson = buildBaseParams();
        try {
            reqJson.put("task_id", 1);
            reqJson.put("share_type", sharelog);
            reqJson.put("share_from", shareFrom);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the URL keeps an empty json parameter and is still sent.
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("insertClientShareLog", jsonObject.toString());
            }
        });
    }

    /**
     * 推送通知统计
     *
     * @param noticeType    通知类型
     * @param callbackType  未使用
     * @param noticeChannel 通知渠道
     */
    public static void logPushNotification(int noticeType, String callbackType, String noticeChannel) {
        // Only the notice type and channel are added to the base fields. callbackType is not sent.
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_push_notification.php?json=";
        JSONObject reqJson = buildBaseParams();
        try {
            reqJson.put("task_id", 1);
            reqJson.put("notice_type", noticeType);
            reqJson.put("notice_channel", noticeChannel);
            // The log line shows the endpoint followed by the raw JSON before it is encoded.
            AppLogger.i("statisticsNotify", "statisticsNotify request=" + url + reqJson.toString());
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("statisticsNotify", jsonObject.toString());
            }
        });
    }

    /**
     * Reports a daily sign-in share of shareType. It follows the same pattern as logClientShare:
     * no callback, and the response is only logged.
     */
    public static void logDaySignShare(int shareType) {
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_day_sign_share.php?json=";
        JSONObject reqJson = buildBaseParams();
        try {
            reqJson.put("task_id", 1);
            reqJson.put("share_type", shareType);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("insert_log_day_sign_share", jsonObject.toString());
            }
        });
    }

    /**
     * 提交取消用户审核
     */
    public static void cancelUserAudit(final int userId, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl() + "/user/insert_user_cancel_audit?json=";
        JSONObject reqJson = buildBaseParams();
        try {
            // Only task_id is added. The user is identified through user_id from buildBaseParams.
            reqJson.put("task_id", 1);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            callback.onCompleted(result);
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // data is the server code for any response that has one, and success is true
                    // only for 0.
                    result.setData(Integer.valueOf(code));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 获取每日签到配图
     *
     * @param callback 回调
     */
    public static void getDailySignImage(final CompletionCallback<String> callback) {
        // A null callback skips the request entirely.
        if (callback == null) return;
        final ApiResult2<String> result = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl() + "/sign/get_gign_picture?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }
        AppLogger.d("DailySignImage", "url" + url, false);

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onCompleted(result);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                // optInt with -1 makes a missing code count as a failure without an exception. The
                // url field is stored as data on both outcomes, as an empty string when it is
                // absent.
                int code = jsonObject.optInt("code", -1);
                result.setSuccess(code == 0);
                result.setData(jsonObject.optString("url"));
                callback.onCompleted(result);
            }
        });
    }

    /**
     * 构建基础请求参数
     *
     * @return 基础请求参数Json
     */
    public static JSONObject buildBaseParams() {
        // All fields are added inside one try. An exception stops the filling, and the object is
        // returned with the fields put so far, so callers always get a non-null object. user_id
        // and session_id come from MasterManager, authen_key from the master object, ver from the
        // minimum version code, and c_type and p_type are fixed at 1.
        JSONObject reqJson = null;
        try {
            reqJson = new JSONObject();
            reqJson.put("user_id", MasterManager.getMasterId());
            reqJson.put("session_id", MasterManager.getSessionId());
            // An exception at this step leaves c_type, ver and p_type out of the returned object.
            reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
            reqJson.put("c_type", 1);
            reqJson.put("ver", VersionManager.getMinVersionCode());
            reqJson.put("p_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqJson;
    }

    /**
     * 聊天详情 头像点击统计
     *
     * @param peerId   对方用户id
     * @param fromNum  点击入口
     * @param linkType 关系类型
     */
    public static void logChatHeadClick(int peerId, String fromNum, int linkType) {
        // Both callbacks are empty, so neither the response nor a failure has any effect. If
        // building the JSON throws, the URL is sent with an empty json parameter.
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_click_tag_head.php?json=";
        JSONObject reqJson;
        try {
            reqJson = buildBaseParams();
            reqJson.put("peer_id", peerId);
            // click_entry is the string fromNum, sent as given; relation_type carries linkType.
            reqJson.put("click_entry", fromNum);
            reqJson.put("relation_type", linkType);
            AppLogger.i("CommonWebAPI", "ChatUIHeadClick urlStr=" + url + reqJson.toString());
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
            }

            @Override
            public void onFailure(Exception ex) {
            }
        });
    }

    /**
     * 用户页面点击统计
     *
     * @param className 页面点击标识
     * @param callback  回调
     */
    public static void logUserPageClick(final String className, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        // extra is preset to Integer.MAX_VALUE and is not changed later.
        result.setExtra(Integer.valueOf(Integer.MAX_VALUE));
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_user_page_class_click.php?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            // user_from and the page's class name are the only fields added to the base params.
            reqJson.put("user_from", ChannelInfo.getUserFrom());
            reqJson.put("class_name", className);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
            // The log shows the URL decoded back into readable JSON, while the request itself uses
            // the encoded form.
            AppLogger.d("openUserPageStatistics", "url = " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    AppLogger.d("openUserPageStatistics", "response = " + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // data is the server code whenever one was read, so callers can tell a nonzero
                    // code from a transport failure.
                    result.setData(Integer.valueOf(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 登录页、注册页点击统计上报
     *
     * @param tagId    点击标识
     * @param callback 回调
     */
    public static void logLoginPageTagClick(int tagId, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/t_log_reg_login_page_tag_click.php?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            // mac_addr carries the device MAC address from PhoneHelper, sent with the tag id.
            reqJson.put("mac_addr", PhoneHelper.getMacAddress(AppUtils.getContext()));
            reqJson.put("tag_id", tagId);
            // log_dt is in whole seconds. Example: 12345678 ms becomes 12345 after integer
            // division by 1000.
            reqJson.put("log_dt", System.currentTimeMillis() / 1000);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.d("openLoginRegisterStatistics", "url = " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(Integer.valueOf(code));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }
        });
    }

    /**
     * 检查用户帐号是否异常注册
     *
     * @param aType    帐号类型
     * @param account  用户帐号
     * @param callback 回调
     */
    public static void verifyUserRegister(int aType, String account, final CompletionCallback<LoginState> callback) {
        final ApiResult2<LoginState> result = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl() + "/verify/user_register?json=";

        try {
            JSONObject reqJson = buildBaseParams();
            // The account and its type a_type are sent with task_id 1.
            reqJson.put("user_account", account);
            reqJson.put("a_type", aType);
            reqJson.put("task_id", 1);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    AppLogger.d("confirmLoginIsNormal", "response = " + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    // success means only code 0. A LoginState is built for any response with a
                    // code, as long as data decrypts and parses.
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    LoginState loginState = new LoginState();
                    // type stores the same response code again.
                    loginState.setType(jsonObject.getInt("code"));
                    String data = jsonObject.getString("data");
                    // data 字段为 AES 加密内容
                    String decodeData = MD5Util.decryptByAESA16(data, "PLACEHOLDER_KEY_");
                    // The decrypted text must be a JSON object with timestamp and valid. timestamp
                    // is stored as the name and valid as the logged-in flag. Any failure in
                    // decrypting or parsing leaves data unset, while success still reflects the
                    // code.
                    JSONObject dataObj = new JSONObject(decodeData);
                    loginState.setName(dataObj.getString("timestamp"));
                    loginState.setLoggedIn(dataObj.getBoolean("valid"));
                    result.setData(loginState);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }
        });
    }

    /**
     * 上传用户IDFA
     *
     * @param androidId 手机ANDROID ID
     * @param imei      手机IMEI
     */
    public static void uploadIdfa(String androidId, String imei) {
        // On a build failure it returns silently. Otherwise the response is only logged and an
        // error is only printed.
        String url = ApiUrls.getPpwsBaseUrl() + "service/activity/insert_idfa_android.php?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            reqJson.put("android_id", androidId);
            reqJson.put("imei", imei);
            // channel_id from ChannelInfo is sent with the two device identifiers.
            reqJson.put("channel_id", ChannelInfo.getChannelId());
            AppLogger.d("upload-idfa", "reqJson = " + reqJson);
            url += URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("upload-idfa", "response = " + jsonObject);
            }
        });
    }

    /**
     * 拉取体验版更新信息
     */
    public static void getExperienceUpdate(final CompletionCallback<PurchaseRecord> callback) {

        final ApiResult2<PurchaseRecord> result = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl() + "/version_control/experience_upd?json=";
        try {
            JSONObject reqJson = buildBaseParams();
            AppLogger.d("getExperienceUpdate", "reqJson = " + reqJson);
            // The JSON text is appended as it is, without the URLEncoder step the other requests
            // here use.
            url += reqJson.toString();
            AppLogger.d("getExperienceUpdate", "url = " + url);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, Headers headers) {
                handleResponse(result, headers);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                try {
                    AppLogger.d("getExperienceUpdate", "response = " + jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // success is set before the fields are read. A missing field then throws
                        // after success is already true, and the callback gets success with no
                        // data.
                        result.setSuccess(true);
                        PurchaseRecord record = new PurchaseRecord();
                        // The fields go into PurchaseRecord slots: valid as the quantity, upd_ver
                        // as the timestamp, experience_intro as the detail, upd_log as the remark
                        // and url as the title.
                        record.setQuantity(jsonObject.getInt("valid"));
                        record.setTimestamp(jsonObject.getLong("upd_ver"));
                        record.setDetail(jsonObject.getString("experience_intro"));
                        record.setRemark(jsonObject.getString("upd_log"));
                        record.setTitle(jsonObject.getString("url"));
                        result.setData(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }
        });
    }

    /**
     * Receives the outcome of downloadResource. Every callback registered for a URL gets the same
     * boolean once per transfer.
     */
    public interface DownloadCallback {
        void onDownloadResult(boolean result);
    }

    /**
     * Receives the splash config. On success, picInfo and advInfo are the JSON text of the
     * response arrays; on failure both are null.
     */
    public interface SplashCallback {

        void onSplashResult(boolean result, String picInfo, String advInfo);
    }

    /**
     * Receives the uploadAvatar outcome. resName is the server's file_name, or an empty string
     * when no request was made or the field was missing.
     */
    public interface UploadCallback {
        void onUploadResult(boolean result, String resName);
    }
}
