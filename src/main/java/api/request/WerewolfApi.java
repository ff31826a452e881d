/*
 * Requests werewolf-game data from the server without blocking the caller. Each request method
 * builds its parameters on CommonWebApi.buildBaseParams() with an op_type and the master id as
 * task_id, URL-encodes them into a GET URL, and sends it with Http.getAsync. Every request method
 * creates one ApiResult2 that its anonymous JsonCallback fills in, then hands it to the caller's
 * CompletionCallback on each path it handles: a parameter-building error, a transport failure, a
 * parsed reply or a JSONException. The ranking calls also return a "symbol" cursor in the result's
 * extra and a completion flag derived from "finish". The last two methods only format CDN
 * addresses for rank pages.
 */
package api.request;

import android.net.Uri;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.prefs.AppSettings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import werewolf.model.Order;
import werewolf.model.ToyItem;

/**
 * 狼人杀API
 */

public class WerewolfApi {
    private static final String TAG = UserListApi.class.getSimpleName();

    /**
     * 获取玩家狼人玩具列表
     */
    public static void getUserToysList(final CompletionCallback<List<ToyItem>> callback) {
        // The result starts as unsuccessful, so an early exit reports failure with no data
        // attached.
        final ApiResult2<List<ToyItem>> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl()  + "/game/get_user_toys_cfg" + "?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1242);
            // task_id carries the current master id rather than a fixed value.
            json.put("task_id", MasterManager.getMasterId());
            urlStr = urlStr + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.i("getUserToysList urlStr = " + urlStr);
        } catch (Exception e) {
            // If the parameters cannot be built or encoded, the unsuccessful result is reported
            // and no request is sent.
            if(callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null) {
                    // A transport failure reports the same result object with success false and no
                    // data set.
                    result.setSuccess(false);
                    callback.onCompleted(result);}
            }

            public void parseResponse(JSONObject response, Headers headers) {
                try {
                    // optInt with default -1 means a missing "code" counts as failure instead of
                    // throwing.
                    result.setSuccess(response.optInt("code", -1) == 0);
                    if (result.isSuccess()) {
                        List<ToyItem> list = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries are converted one by one with ToyItem.fromJson and kept
                                // in server order. The list is attached to the result only after
                                // every entry has been converted.
                                ToyItem item = ToyItem.fromJson(jsonObject);
                                list.add(item);
                            }
                        }
                        result.setData(list);
                    }
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * 获取狼人杀排行
     * @param symbol 上一次返回的symbol
     * @param rankType 排行类型
     * @param dateType 日期类型
     */
    public static void getWerewolfRank(int rankType, int dateType, String symbol, final CompletionCallback<List<Order>> callback) {
        final ApiResult2<List<Order>> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl()  + "/game/get_werewolf_rank_list" + "?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1245);
            json.put("task_id", MasterManager.getMasterId());
            // symbol is the cursor from the previous page's extra, which is the "symbol" value the
            // server returned last time.
            json.put("symbol", symbol);
            json.put("rank_type", rankType);
            json.put("date_type", dateType);
            urlStr = urlStr + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.i("getWerewolfRank urlStr = " + urlStr);
        } catch (Exception e) {
            if(callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);}
            }

            public void parseResponse(JSONObject response, Headers headers) {
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    // Reading "finish" with getInt means a reply without it throws and is reported
                    // as a failure, even when "code" is 0.
                    result.setComplete(response.getInt("finish") == 0);
                    if (result.isSuccess()) {
                        List<Order> list = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Order model = Order.fromJson(jsonObject);
                                list.add(model);
                            }
                        }
                        // The completion flag is derived again from optInt: finish 0 makes
                        // complete true, and finish 1 makes it false. The returned symbol is
                        // stored as extra so the caller can pass it back for the next page.
                        int finish = response.optInt("finish");
                        String symbol = response.optString("symbol");
                        result.setComplete(finish == 0);
                        result.setExtra(symbol);
                        result.setData(list);
                    }
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * 按日期类型获取狼人杀榜单(跳过type为2的条目)
     * @param dateType 日期类型
     */
    public static void getWerewolfRankByDate(int dateType, final CompletionCallback<List<Order>> callback) {
        final ApiResult2<List<Order>> result = new ApiResult2<>(false);

        // This request goes to the pack URL, and op_type 1246 in the JSON selects the operation
        // instead of a path.
        String urlStr = ApiUrls.getBlogClientPackUrl()  + "?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1246);
            json.put("task_id", MasterManager.getMasterId());
            json.put("date_type", dateType);
            urlStr = urlStr + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            if(callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);}
            }

            public void parseResponse(JSONObject response, Headers headers) {
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    result.setComplete(response.getInt("finish") == 0);
                    if (result.isSuccess()) {
                        List<Order> list = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries whose "type" is 2 are left out. An entry without "type"
                                // reads as 0 and is kept.
                                if(jsonObject.optInt("type") == 2){
                                    continue;
                                }
                                Order model = Order.fromJson(jsonObject);
                                list.add(model);
                            }
                        }
                        int finish = response.optInt("finish");
                        String symbol = response.optString("symbol");
                        result.setComplete(finish == 0);
                        result.setExtra(symbol);
                        result.setData(list);
                    }
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * 按symbol获取狼人杀榜单
     * @param symbol 上一次返回的symbol
     */
    public static void getWerewolfRankBySymbol(String symbol, final CompletionCallback<List<Order>> callback) {
        // This uses the no-argument constructor, so the initial success state comes from
        // ApiResult2's defaults rather than an explicit false.
        final ApiResult2<List<Order>> result = new ApiResult2<>();

        String urlStr = ApiUrls.getBlogClientPackUrl()  + "?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1249);
            json.put("task_id", MasterManager.getMasterId());
            json.put("symbol", symbol);
            urlStr = urlStr + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            if(callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);}
            }

            public void parseResponse(JSONObject response, Headers headers) {
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    result.setComplete(response.getInt("finish") == 0);
                    if (result.isSuccess()) {
                        // The month is saved before the list is parsed, so it persists even if the
                        // list later fails to parse. A reply without the "mounth" key stores 0.
                        AppSettings.setWerewolfRankMonth(response.optInt("mounth"));

                        List<Order> list = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Order model = Order.fromJson(jsonObject);
                                list.add(model);
                            }
                        }
                        int finish = response.optInt("finish");
                        String symbol = response.optString("symbol");
                        result.setComplete(finish == 0);
                        result.setExtra(symbol);
                        result.setData(list);
                    }
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if(callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * For rankType 3, this gives the CDN base followed by "7041/5/3/1/0/1".
     */
    public static Uri getRankPageUri(int rankType) {
        return Uri.parse(String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
                7041, 5, rankType, 1, 0, 1));
    }

    /**
     * This differs from getRankPageUri only in the fifth segment, which is 1 here instead of 0.
     * For rankType 3 it gives "7041/5/3/1/1/1".
     */
    public static Uri getRankDetailUri(int rankType) {
        return Uri.parse(String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
                7041, 5, rankType, 1, 1, 1));
    }
}
