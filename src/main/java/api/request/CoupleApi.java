/*
 * Sends couple-related requests to the server: one uploads a background image file, and three
 * fetch the punch, rank and praise lists. Each static method starts from
 * CommonWebApi.buildBaseParams, adds its own fields, URL-encodes the JSON as UTF-8 after a json=
 * key and hands the URL to Http with an anonymous JsonCallback. That callback's parseResponse
 * treats code 0 as success, turns each element of the data array into a record through the record
 * type's fromJson, and reports to the caller's callback. The list methods share one ApiResult2 per
 * call between the build step and the callback, and it starts as a failure.
 */
package api.request;

import android.content.Context;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.util.VersionManager;

import couple.CoupleDetailsUI;
import couple.model.CpBindRecord;
import couple.model.CpClockRecord;
import couple.model.CpValueRecord;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static request methods; no state is kept between calls.
 */
public class CoupleApi {

    /**
     * 上传情侣背景图片
     *
     * @param filePath 文件路径
     * @param context  Context
     * @param callback 回调
     */
    public static void uploadCoupleBackground(String filePath,
                                              Context context, final AvatarBackgroundApi.UploadCallback callback) {
        // The waiting dialog is shown, with no timeout, only when the caller is a CoupleDetailsUI;
        // nothing in this method closes it, so that is left to the caller, for example from its
        // UploadCallback.
        if (context instanceof CoupleDetailsUI) {
            ((CoupleDetailsUI) context).showWaitingDialogWithoutTimeout(R.string.cp_upload);
        }
        File file = new File(filePath);
        // A missing file reports failure with a null key before any URL or request is built.
        if (!file.exists()) {
            AppLogger.d("file is not exists");
            callback.onCompleted(false, null);
            return;
        }

        // The encoded JSON is appended straight after json=, with no separator added here, to
        // whatever getBlogFilePackUrl returns.
        String urlStr = ApiUrls.getBlogFilePackUrl() + "json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", 4057);
            object.put("background_id", 4);
            object.put("task_id", 1);
            // file_length is read from the same File object that is posted below, so it matches
            // the bytes sent at the time of the call.
            object.put("file_length", file.length());
            object.put("client_version", VersionManager.getMinVersionCode());
            // Encoding as UTF-8 lets the JSON's braces, quotes and any non-ASCII text travel as a
            // single query value; for example { becomes %7B and a quote becomes %22.
            urlStr += URLEncoder.encode(object.toString(), "UTF-8");

            AppLogger.i("requestUploadCoupleBg urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(false, null);
            }
            return;
        }
        // The file is posted with the content type image/jpeg, whatever its real format is.
        Http.postFileAsync(urlStr, "image/jpeg", file, new JsonCallback() {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(false, null);
            }

            // Success depends only on code being 0. The key is read with optString even when code
            // is not 0, so it is empty when url_info is absent. If code itself is missing, getInt
            // throws before url_info is read, and the callback gets false with an empty key.
            public void parseResponse(JSONObject response, Headers headers) {
                boolean success = false;
                String key = "";
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                    key = response.optString("url_info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(success, key);
            }
        });
    }

    /**
     * 获取情侣打卡数据
     *
     * @param cpId     cpId
     * @param startDt  起始日期
     * @param endDt    结束日期
     * @param callback 回调
     */
    public static void getCpPunchList(final long cpId, final String startDt, final String endDt,
                                      final CompletionCallback<List<CpClockRecord>> callback) {
        // One result object per call, created as a failure, is shared by the build step and the
        // anonymous callback; it is final so the inner class can use it.
        final ApiResult2<List<CpClockRecord>> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl() + "/cp/clock_list?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("cp_id", cpId);
            object.put("start_dt", startDt);
            object.put("end_dt", endDt);
            object.put("task_id", 1);
            urlStr += URLEncoder.encode(object.toString(), "UTF-8");

            AppLogger.i("requestCpPunchDataList urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        // No handler is passed to JsonCallback here, so the thread these callbacks run on is
        // JsonCallback's default.
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {
                AppLogger.i("requestCpPunchDataList response: " + resultJson.toString());
                try {
                    // optInt gives -1 when code is absent or not numeric, so such a reply counts
                    // as failure instead of throwing.
                    boolean success = resultJson.optInt("code", -1) == 0;
                    result.setSuccess(success);
                    // A response with any code other than 0 skips parsing and reaches the callback
                    // as a failure with no data.
                    if (result.isSuccess()) {
                        List<CpClockRecord> list = new ArrayList<>();
                        // A code 0 reply without a data array makes getJSONArray throw, so it ends
                        // in the catch as a failure, not as an empty list.
                        JSONArray array = resultJson.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws if an element is not an object, which fails
                                // the whole request rather than skipping that element.
                                CpClockRecord item = CpClockRecord.fromJson(array.getJSONObject(i));
                                list.add(item);
                            }
                        }
                        // An empty data array gives success with an empty list.
                        result.setData(list);
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    // Any JSONException from the array reads turns the call into a failure;
                    // records read before it are dropped, because setData runs only after the
                    // loop.
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

        });
    }

    /**
     * 情侣值排行榜
     *
     * @param type     排行榜类型
     * @param page     页码
     * @param callback callback
     */
    public static void getCpRankList(final int type, int page, final CompletionCallback<List<CpValueRecord>> callback) {
        // A fresh result per call, starting as a failure, is shared with the callback below.
        final ApiResult2<List<CpValueRecord>> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl() + "/cp/rank_list?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("page", page);
            // Pages are requested in fixed sizes of 100; the caller only chooses the page number
            // and the ranking type.
            object.put("page_size", 100);
            object.put("type", type);
            object.put("task_id", 1);
            urlStr += URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.i("requestCPRankData urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {
                AppLogger.i("requestCPRankData response: " + resultJson.toString());
                try {
                    boolean success = resultJson.optInt("code", -1) == 0;
                    result.setSuccess(success);
                    // As in the punch list, a code other than 0 reaches the callback as a failure.
                    if (result.isSuccess()) {
                        List<CpValueRecord> list = new ArrayList<>();
                        // As with the punch list, a code 0 reply with no data array throws and is
                        // reported as a failure.
                        JSONArray array = resultJson.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each element becomes a CpValueRecord through fromJson, in the
                                // server's order, so the list keeps the ranking order it was sent
                                // in.
                                CpValueRecord item = CpValueRecord.fromJson(array.getJSONObject(i));
                                list.add(item);
                            }
                        }
                        result.setData(list);
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Records parsed before a JSONException are lost, since the list is attached
                    // to the result only after the whole array is read.
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * 获取情侣点赞列表
     *
     * @param cpId     cpId
     * @param callback callback
     */
    public static void getCpPraiseList(long cpId, final CompletionCallback<List<CpBindRecord>> callback) {
        // A fresh result per call, starting as a failure, is shared between the build step and the
        // callback.
        final ApiResult2<List<CpBindRecord>> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl() + "/cp/praise_list?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            // Only cp_id is sent besides the base fields and task_id; this list has no paging.
            object.put("task_id", 1);
            object.put("cp_id", cpId);
            urlStr += URLEncoder.encode(object.toString(), "UTF-8");

            AppLogger.i("requestCPPraiseList urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {
                AppLogger.i("requestCPPraiseList response: " + resultJson.toString());
                try {
                    // A missing code is read as -1, which counts as failure; any code other than
                    // 0 reaches the callback as a failure.
                    boolean success = resultJson.optInt("code", -1) == 0;
                    result.setSuccess(success);
                    if (result.isSuccess()) {
                        List<CpBindRecord> list = new ArrayList<>();
                        // A missing or non-array data field throws and is reported through the
                        // catch as a failure.
                        JSONArray array = resultJson.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                CpBindRecord item = CpBindRecord.fromJson(array.getJSONObject(i));
                                list.add(item);
                            }
                        }
                        result.setData(list);
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }
}
