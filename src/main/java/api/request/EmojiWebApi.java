/*
 * Builds requests for an emoji service and an emoji CDN, sends them through Http, and returns the
 * outcomes to callers through CompletionCallback as ApiResult2 objects. Each request method
 * creates its own result object, which the anonymous callback closes over. onResponse hands the
 * body to a parse or handle method on that same callback, and that method fills the result before
 * calling onCompleted. JSON requests take CommonWebApi's base params, add fields for the
 * operation, and send them URL-encoded as one "json" query parameter. Downloaded images are stored
 * through EmojiImageLoader, and keyword data goes into InputBoxHelper's shared keywordIds and
 * keywordCache maps.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.InputStreamCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;

import common.ApiUrls;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.bean.EmojiTypeBean;
import common.widget.emoji.image.EmojiImageLoader;
import common.widget.inputbox.ExpressionImage;
import common.widget.inputbox.core.InputBoxHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiWebApi {

    /**
     * Fetches the emoji package list.
     *
     * @param callback completion callback
     */
    public static void getEmojiPackageList(final CompletionCallback<List<EmojiTypeBean>> callback) {
        // The callback below closes over this result object, and onFailure passes it on without
        // setting success or data.
        final ApiResult2<List<EmojiTypeBean>> result = new ApiResult2<>();
        String url = "";
        JSONObject jsonObject = CommonWebApi.buildBaseParams();
        try {
            // The same number is passed to HttpCounter.increase when the response succeeds, so the
            // two values must stay in step.
            jsonObject.put("op_type", 1203);
            jsonObject.put("task_id", MasterManager.getMasterId());
            // The whole parameter object is URL-encoded into one query value, e.g.
            // {"op_type":1203} becomes json=%7B%22op_type%22%3A1203%7D.
            url = ApiUrls.getWsUrl() +
                    "/emoji/list?json=" +
                    URLEncoder.encode(jsonObject.toString(), "UTF-8");
            AppLogger.d("EmojiWebAPI", "url  " + url);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseEmojiPackages((JSONObject) object, headers);
            }

            public void parseEmojiPackages(JSONObject jsonObject, Headers headers) {
                AppLogger.d("EmojiWebAPI", "response  " + jsonObject);
                try {
                    // A missing "code" defaults to -5, so only an explicit 0 counts as success;
                    // any other code leaves the result as it was, and the result still reaches the
                    // callback below.
                    int code = jsonObject.optInt("code", -5);
                    if (code == 0) {
                        HttpCounter.increase(1203, jsonObject);
                        List<EmojiTypeBean> list = new ArrayList<>();
                        // getJSONArray throws if "emoji_pkg_list" is missing. The catch below then
                        // skips setSuccess and setData, and the callback still runs.
                        JSONArray jsonArray = jsonObject.getJSONArray("emoji_pkg_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int id = object.optInt("pkg_id");
                            String name = object.optString("pkg_name");
                            int index = object.optInt("order_id");
                            EmojiTypeBean bean = new EmojiTypeBean(id, name);
                            // Both timestamps use the pattern yyyy-MM-dd HH:mm:ss and are stored
                            // as epoch milliseconds: start_dt becomes updateTime and end_dt
                            // becomes loadTime.
                            Date updateTime = DateUtil.parseDate(object.optString("start_dt"), "yyyy-MM-dd HH:mm:ss");
                            Date loadTime = DateUtil.parseDate(object.optString("end_dt"), "yyyy-MM-dd HH:mm:ss");
                            bean.setUpdateTime(updateTime.getTime());
                            bean.setLoadTime(loadTime.getTime());
                            bean.setIndex(index);
                            list.add(bean);
                        }
                        result.setSuccess(true);
                        result.setData(list);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback is reached on every path through the parser, including a non-zero
                // code and a JSON error.
                callback.onCompleted(result);
            }

        });
    }

    /**
     * Fetches the info of the given emoji package.
     *
     * @param typeId   emoji package id
     * @param callback completion callback
     */
    public static void getEmojiPackageInfo(final int typeId, final CompletionCallback<JSONArray> callback) {
        final ApiResult2<JSONArray> result = new ApiResult2<>();
        String url = "";
        JSONObject jsonObject = CommonWebApi.buildBaseParams();
        try {
            // Same scheme as the list request, plus the package id in pkg_id.
            jsonObject.put("op_type", 1204);
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("pkg_id", typeId);
            url = ApiUrls.getWsUrl() + "/emoji/info?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            AppLogger.d("EmojiWebAPI", "url  " + url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);

            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseEmojiPackageInfo((JSONObject) object, headers);

            }

            public void parseEmojiPackageInfo(JSONObject jsonObject, Headers headers) {
                AppLogger.d("EmojiWebAPI", "response  " + jsonObject);
                int code = jsonObject.optInt("code", -5);
                if (code == 0) {
                    HttpCounter.increase(1204, jsonObject);
                    result.setSuccess(true);
                    // optJSONArray returns null when "emoji_info" is missing or is not an array,
                    // so the result can be marked successful while its data is null.
                    result.setData(jsonObject.optJSONArray("emoji_info"));
                }
                callback.onCompleted(result);
            }

        });
    }

    /**
     * Downloads the logo of the given emoji package.
     *
     * @param typeBean emoji package
     * @param size     logo size
     * @param callback completion callback
     */
    public static void downloadTypeLogo(final EmojiTypeBean typeBean, final int size, final CompletionCallback<InputStream> callback) {
        final ApiResult2<InputStream> result = new ApiResult2<>();
        // The logo URL is built before the asynchronous request starts, from the package id and
        // the requested size.
        String url = buildLogoUrl(typeBean, size);
        AppLogger.d("EmojiWebAPI", "downloadLogo: ");

        Http.getAsync(url, new InputStreamCallback() {

            @Override
            public void onFailure(Exception e) {
                AppLogger.d("EmojiWebAPI", "onfailure " + e);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(Object object, Headers headers) {
                handleLogoStream((InputStream) object, headers);

            }

            public void handleLogoStream(InputStream inputStream, Headers headers) {
                // Success is set for any response before the stream is saved. Result data is never
                // set here, so the callback gets no stream; the image goes to
                // EmojiImageLoader.saveType instead.
                result.setSuccess(true);
                AppLogger.d("EmojiWebAPI", "onresponse " + inputStream);
                EmojiImageLoader.saveType(inputStream, typeBean, size);
                if (null != callback) {
                    callback.onCompleted(result);
                }
            }

        });
    }

    /* Other names that the emoji loaders use for the calls below. */
    public static String getEmojiTypeUrl(EmojiTypeBean typeBean, int size) { return buildLogoUrl(typeBean, size); }
    public static String getEmojiUrl(EmojiInfo info, int size) { return buildEmojiUrl(info, size); }
    public static void requestEmojiType(EmojiTypeBean typeBean, int size, CompletionCallback<InputStream> callback) { downloadTypeLogo(typeBean, size, callback); }
    public static void requestEmoji(EmojiInfo info, int size, CompletionCallback<InputStream> callback) { downloadEmoji(info, size, callback); }

    public static String buildLogoUrl(EmojiTypeBean typeBean, int size) {
        int testId = typeBean.getId();
        // The path is the CDN base followed by five slash-separated integers: a constant, the
        // package id, 1, 0 and the size. For example, id 12 and size 64 give base +
        // "7035/12/1/0/64". Locale.US keeps the digits ASCII whatever the default locale is.
        String url = String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d", 7035, testId, 1, 0, size);
        AppLogger.d("EmojiWebAPI", "getLogoUri: url  " + url);
        return url;
    }

    /**
     * Downloads the data of the given emoji.
     *
     * @param info     emoji info
     * @param size     size
     * @param callback completion callback
     */
    public static void downloadEmoji(final EmojiInfo info, final int size, final CompletionCallback<InputStream> callback) {
        final ApiResult2<InputStream> result = new ApiResult2<>();
        // Http.getBytes returns the bytes directly, so this method does the download on the
        // calling thread and calls the callback before it returns. It does not use an async
        // callback like the other methods.
        byte[] data = Http.getBytes(buildEmojiUrl(info, size));
        // When no bytes come back, the result keeps its initial state and has no data, but the
        // callback is still called.
        if (null != data) {
            InputStream inputStream = new ByteArrayInputStream(data);
            // The same stream object is passed to saveEmoji and then handed to the caller as
            // result data.
            EmojiImageLoader.saveEmoji(inputStream, info, size);
            result.setSuccess(true);
            result.setData(inputStream);
        }
        if (null != callback) {
            callback.onCompleted(result);
        }
    }

    public static String buildEmojiUrl(EmojiInfo info, int size) {
        int typeId = info.getTypeId();
        int emojiId = info.getEmojiId();
        // Four slash-separated integers follow the CDN base: a constant, the type id, the emoji id
        // and the size. For example, type 3, emoji 15 and size 64 give base + "7036/3/15/64".
        String url = String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d", 7036, typeId, emojiId, size);
        AppLogger.d("EmojiWebAPI", "getEmojiInfoUri: url  " + url);
        return url;
    }

    /**
     * Loads the expression keywords for the chat input box.
     */
    public static void loadExpressionKeywords() {
        // This request sends only the base params, with no op_type or task_id.
        String url = ApiUrls.getPpwsBaseUrl() + "service/second/get_emoji_keyword_info.php?json=";
        JSONObject jsonObject = CommonWebApi.buildBaseParams();
        try {
            url = url + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            // Failures are ignored, so the keyword map loaded earlier stays in use.
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseKeywords((JSONObject) object, headers);
            }

            public void parseKeywords(JSONObject jsonObject, Headers headers) {
                AppLogger.d("EmojiWebAPI", "getExpressionKeywords: response  " + jsonObject);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    try {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        // The map is cleared only when the new list is non-empty, so an empty or
                        // missing list keeps the earlier mappings.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            InputBoxHelper.keywordIds.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (obj != null) {
                                    // Each keyword "k" maps to its id string. A repeated keyword
                                    // is overwritten, so the later entry wins, and missing fields
                                    // become empty strings.
                                    InputBoxHelper.keywordIds.put(obj.optString("k"), obj.optString("id"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the chat expressions for the given keyword.
     */
    public static void getExpressions(final String keywordId, final String keyword, final CompletionCallback<String> callback) {
        // The result starts with true and carries the keyword rather than the images. Callers read
        // the images from keywordCache under keywordId.
        final ApiResult2<String> result = new ApiResult2<>(true);
        result.setData(keyword);
        String url = ApiUrls.getPpwsBaseUrl() + "service/second/get_emoji_index_info.php?json=";
        JSONObject jsonObject = CommonWebApi.buildBaseParams();
        try {
            jsonObject.put("keyword_id", keywordId);
            url = url + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseExpressions((JSONObject) object, headers);
            }

            public void parseExpressions(JSONObject jsonObject, Headers headers) {
                AppLogger.d("EmojiWebAPI", "getExpressions: response  " + jsonObject);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    try {
                        JSONArray jsonArray = jsonObject.optJSONArray("imageinfo");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ExpressionImage> expressions = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (obj != null) {
                                    String imgId = obj.optString("pic_id");
                                    // A missing ratio defaults to 1.0, which becomes 100. The int
                                    // cast truncates, so 0.75 gives 75 and 0.666 gives 66.
                                    double ratio = obj.optDouble("ratio", 1.0D);
                                    int gif = obj.optInt("gif");
                                    // ratio is passed on as a percentage
                                    expressions.add(new ExpressionImage(imgId, gif, (int) (ratio * 100)));
                                }
                            }
                            // The cache is written only for a non-empty array, but the callback
                            // below is called even when nothing was cached.
                            InputBoxHelper.keywordCache.put(keywordId, expressions);
                        }
                        callback.onCompleted(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Records the chosen word before a custom expression is sent.
     *
     * @param word the chosen word
     */
    public static void logExpressionRecord(String word) {
        // The request is sent without waiting for an answer: no callback is taken, failures are
        // ignored, and the response is only logged.
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_expression_record.php?json=";
        JSONObject jsonObject = CommonWebApi.buildBaseParams();
        try {
            jsonObject.put("word", word);
            url = url + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(Object object, Headers headers) {
                logRecordResponse((JSONObject) object, headers);

            }

            public void logRecordResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("EmojiWebAPI", "statisticsExpression: response  " + jsonObject);

            }
        });
    }


}
