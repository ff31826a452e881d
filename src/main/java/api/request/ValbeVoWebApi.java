/*
 * Requests a toy list and two draw-and-guess rank lists over HTTP and returns the parsed models
 * through CompletionCallback as ApiResult2 objects. Each method builds base params plus its own
 * fields and URL-encodes them into a "json" query parameter. If building the params throws, the
 * method completes the callback at once and sends nothing. After a response, the parser sets
 * success from code == 0, fills the data only on success, and calls a non-null callback once on
 * every path, including JSON errors.
 */
package api.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import valbevo.model.RankRecord;
import valbevo.model.ToyInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValbeVoWebApi {

    /**
     * Fetches the toys list.
     *
     * @param callback completion callback
     */
    public static void getToysList(final CompletionCallback<List<ToyInfo>> callback) {
        // The result is created with false, and this same object is what the early return in the
        // catch block passes to the callback.
        final ApiResult2<List<ToyInfo>> result = new ApiResult2<>(false);
        String baseUrl = ApiUrls.getBlogClientPackUrl();
        String urlStr = "";
        try {
            JSONObject jsonParam = CommonWebApi.buildBaseParams();
            jsonParam.put("op_type", 1242);
            jsonParam.put("task_id", MasterManager.getMasterId());
            // The toy type is always sent as 1.
            jsonParam.put("toys_type", 1);
            urlStr = baseUrl + "?json=" + URLEncoder.encode(jsonParam.toString(), "UTF-8");
            AppLogger.i("getToysList urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                parseToysListResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void parseToysListResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.i("getToysList response: " + jsonObject.toString());
                try {
                    // A missing "code" reads as -1 and so counts as failure. The data stays unset,
                    // but the callback is still called.
                    result.setSuccess(jsonObject.optInt("code", -1) == 0);
                    if (result.isSuccess()) {
                        List<ToyInfo> toyInfoList = new ArrayList<>();
                        // getJSONArray throws when "list" is missing. The catch then marks the
                        // result unsuccessful.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A JSONException partway through the loop discards the partly
                                // built list, because setData is never reached.
                                ToyInfo toyInfo = ToyInfo.fromJson(jsonArray.getJSONObject(i));
                                toyInfoList.add(toyInfo);
                            }
                        }
                        result.setData(toyInfoList);
                    }
                    if (callback != null) {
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

    /**
     * Fetches the draw-and-guess rank list.
     *
     * @param rankType      rank type
     * @param symbol        symbol value sent with the request
     * @param callback      completion callback
     */
    public static void getValbeVoRankList(final int rankType, final String symbol, final CompletionCallback<List<RankRecord>> callback) {
        final ApiResult2<List<RankRecord>> result = new ApiResult2<>(false);
        String baseUrl = ApiUrls.getPpwsBaseUrl();
        String urlStr = "";
        try {
            JSONObject jsonParam = CommonWebApi.buildBaseParams();
            jsonParam.put("task_id", MasterManager.getMasterId());
            jsonParam.put("symbol", symbol);
            // rankType and symbol are sent as given. The parser later stores the response's own
            // "symbol" as extra.
            jsonParam.put("rank_type", rankType);
            // The base URL is used without a separating slash here, while getValbeVoRankTop adds
            // a leading "/". The two paths therefore rely on different endings of the same base
            // URL.
            urlStr = baseUrl + "service/get_you_draw_i_guess_rank_list.php?json="
                    + URLEncoder.encode(jsonParam.toString(), "UTF-8");
            AppLogger.e("getValbeVoRankList urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseValbeVoRankListResponse((JSONObject) object, headers);
            }

            public void parseValbeVoRankListResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.e("getValbeVoRankList response: " + jsonObject.toString());
                try {
                    // getInt, unlike optInt, throws when "code" is missing, so a missing code goes
                    // to the catch and is treated as failure.
                    result.setSuccess(jsonObject.getInt("code") == 0);
                    // complete is true when the server's "finish" is 0, so finish:0 gives
                    // setComplete(true) and finish:1 gives false. It is read before the success
                    // check, so it is set even for a failed code. A missing "finish" throws, and
                    // the result is marked unsuccessful even when code was 0.
                    boolean finish = jsonObject.getInt("finish") == 0;
                    result.setComplete(finish);
                    if (result.isSuccess()) {
                        // Every record gets the response's "rank_type", not the rankType argument.
                        // For example, rank_type 2 sets flag 2 on each entry, and a missing field
                        // throws.
                        int flag = jsonObject.getInt("rank_type");
                        List<RankRecord> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RankRecord data = RankRecord.fromJson(jsonArray.getJSONObject(i));
                                data.setFlag(flag);
                                list.add(data);
                            }
                        }
                        String symbol = jsonObject.optString("symbol");
                        // The symbol is read with optString, so a missing one is stored as an
                        // empty string instead of failing.
                        result.setExtra(symbol);
                        result.setData(list);
                    }
                    if (callback != null) {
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

    /**
     * Fetches the top entries of the draw-and-guess rank list.
     *
     * @param callback completion callback
     */
    public static void getValbeVoRankTop(final CompletionCallback<List<RankRecord>> callback) {
        final ApiResult2<List<RankRecord>> result = new ApiResult2<>(false);
        String baseUrl = ApiUrls.getPpwsBaseUrl();
        String urlStr = "";
        try {
            JSONObject jsonParam = CommonWebApi.buildBaseParams();
            jsonParam.put("task_id", MasterManager.getMasterId());
            urlStr = baseUrl + "/service/get_you_draw_i_guess_rank_top.php?json=" + URLEncoder.encode(jsonParam.toString(), "UTF-8");
            AppLogger.e("getValbeVoRankTop urlStr = " + urlStr);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(Object object, Headers headers) {
                parseValbeVoRankTopResponse((JSONObject) object, headers);
            }

            public void parseValbeVoRankTopResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.e("getValbeVoRankTop response: " + jsonObject.toString());
                try {
                    // As in the rank list, a missing "code" throws and leads to an unsuccessful
                    // result.
                    result.setSuccess(jsonObject.getInt("code") == 0);
                    if (result.isSuccess()) {
                        List<RankRecord> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Records are built by hand rather than with fromJson. orderId is
                                // fixed at 1 for every entry, and optInt turns a missing field
                                // into 0.
                                RankRecord data = new RankRecord();
                                JSONObject objData = jsonArray.getJSONObject(i);
                                data.setOrderId(1);
                                data.setUserId(objData.optInt("user_id"));
                                // Each entry here carries its own "rank_type". The list-wide value
                                // used in getValbeVoRankList is not used.
                                data.setFlag(objData.optInt("rank_type"));
                                data.setRankValue(objData.optInt("rank_value"));
                                list.add(data);
                            }
                        }
                        // The data is set only on success, and an empty array gives an empty list
                        // rather than null.
                        result.setData(list);
                    }
                    if (callback != null) {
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
