/*
 * Sends visitor and chat-bubble requests: a bubble style lookup, a bubble image download and its
 * url, a visitor count, visitor lists for a user or a chat room, and the last visit time. Most
 * calls add fields to CommonWebApi's base parameters, url-encode that JSON into a json query value
 * and issue an asynchronous GET. Each anonymous JsonCallback then turns the reply into an
 * ApiResult2. Unlike PetApi, most handlers build a fresh ApiResult2 for each outcome, and the list
 * calls attach totals and the reply's symbol through its extra map. Several handlers also report
 * the reply to HttpCounter under a fixed numeric key.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.UnsupportedEncodingException;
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

import api.JsonUtils;
import common.ApiUrls;
import privilege.bubble.PrivilegeItem;
import profile.label2.VisitorCount;
import profile.label2.VisitorInfo;

/**
 * Visitor and chat-bubble endpoints. Each result arrives through CompletionCallback inside a ApiResult2.
 */
public class VisitorApi {

    /**
     * Looks up the bubble style for privilegeId and fills a PrivilegeItem from the first element
     * of "item". bubble_color is required and becomes the color; border_color becomes the icon url
     * and at_color the image url, both defaulting to empty strings.
     */
    public static void getBubbleStyle(int privilegeId, final CompletionCallback<PrivilegeItem> callback) {
        // The same result object is delivered on every path. It is marked successful only when
        // code is 0 and the item array is non-empty; otherwise it goes out as constructed.
        final ApiResult2<PrivilegeItem> result = new ApiResult2<>();
        String url = "";
        JSONObject object = CommonWebApi.buildBaseParams();
        try {
            object.put("op_type", 1202);
            object.put("task_id", MasterManager.getMasterId());
            object.put("bubble_id", privilegeId);

            url = ApiUrls.getEntries() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        // Only replies with code 0 are counted, and the count happens before the
                        // items are parsed.
                        HttpCounter.increase(1202, response);
                        JSONArray array = response.getJSONArray("item");
                        if (array.length() > 0) {
                            PrivilegeItem item = new PrivilegeItem();
                            item.setColor(array.getJSONObject(0).getString("bubble_color"));
                            item.setIconUrl(array.getJSONObject(0).optString("border_color"));
                            item.setImageUrl(array.getJSONObject(0).optString("at_color"));
                            result.setSuccess(true);
                            result.setData(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line is reached after success, a non-zero code, an empty item array or a
                // JSON error alike, so every response produces one callback.
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Fetches the bubble image bytes and returns them directly instead of through a callback, or
     * returns null when the fetch throws. The url has the same form getBubblePath builds.
     */
    public static byte[] downloadBubbleImage(String bubbleName) {
        try {
            String urlStr = String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%s/%s",
                    7034, "bubble", bubbleName);
            byte[] bytes = Http.getBytes(urlStr);
            if (bytes != null) {
                // Only a non-null body is counted, with its byte length as the size.
                HttpCounter.increaseFile(7034, bytes.length);
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBubblePath(String bubbleName) {
        String path = "bubble";
        // For example, bubbleName "a.png" gives the CDN base followed by 7034/bubble/a.png; the
        // name is inserted without encoding.
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%s/%s", 7034, path, bubbleName);
    }


    /**
     * Fetches the visitor count for getPeerId from a service script on the ppws host. On success
     * it delivers a VisitorCount filled from code, peer_id, user_id and visitor_cnt, all of which
     * are required keys.
     */
    public static void getUserVisitorCount(int getPeerId,final CompletionCallback<VisitorCount> callback){
        String url = null;

        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("peer_id",getPeerId);
            url = ApiUrls.getPpwsBaseUrl() + "service/get_user_visitor_cnt.php?json=" + URLEncoder.encode(jsonObject.toString(),"UTF-8");
        } catch (Exception e) {
        }
        AppLogger.d("getUserVisitor url:"+url,false);

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<>(false));
                }

            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("getUserVisitor result:" + jsonObject.toString(), false);
                try {
                    if(jsonObject.getInt("code") == 0 ){
                        ApiResult2<VisitorCount> holder = new ApiResult2<>(true);
                        holder.setSuccess(true);
                        VisitorCount visitorCount = new VisitorCount();
                        visitorCount.setCode(jsonObject.getInt("code"));
                        visitorCount.setPeerId(jsonObject.getInt("peer_id"));
                        visitorCount.setUserId(jsonObject.getInt("user_id"));
                        visitorCount.setVisitorCount(jsonObject.getInt("visitor_cnt"));
                        holder.setData(visitorCount);
                        callback.onCompleted(holder);
                    }else {
                        // A non-zero code reports failure with no data.
                        callback.onCompleted( new ApiResult2<>(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult2<>(false));
                }
            }
        });
    }

    /**
     * Fetches a user's visitor list from the ws host. onlySum is sent as 1 or 0 and symbol is sent
     * as given. The reply's own symbol comes back in extra under "symbol", together with the
     * today, yesterday and sum totals.
     */
    public static void getVisitorList(boolean onlySum, String symbol, int masterId, final CompletionCallback<List<VisitorInfo>> callback) {
        AppLogger.i("visitor_test", "getVisitorList called");

        String url = ApiUrls.getWsUrl() + "/visitor/get_visitor_list?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("master_id", masterId);
            object.put("only_sum", onlySum ? 1 : 0);
            object.put("symbol", symbol);
            object.put("task_id", MasterManager.getMasterId());
            url += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d("getVisitorList url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("getVisitorList result:" + jsonObject.toString(), false);
                try {
                    if (jsonObject.getInt("code") == 0) {
                        ApiResult2<List<VisitorInfo>> result = new ApiResult2<>(true);
                        result.setSuccess(true);
                        // optInt returns 0 for a missing finish, so a missing finish counts as
                        // complete, while finish 1 gives complete false.
                        result.setComplete(jsonObject.optInt("finish") == 0);
                        JSONObject listObj = jsonObject.getJSONObject("list");
                        // "list" and "total" are required, so their absence throws a
                        // JSONException, which the catch below reports as a failure.
                        JSONObject totalObj = listObj.getJSONObject("total");
                        Map<String, String> extra = new HashMap<>();
                        extra.put("symbol", jsonObject.optString("symbol"));
                        // The totals are stored as strings, and a missing today, yesterday or sum
                        // becomes "0".
                        extra.put("today", String.valueOf(totalObj.optInt("today")));
                        extra.put("yesterday", String.valueOf(totalObj.optInt("yesterday")));
                        extra.put("sum", String.valueOf(totalObj.optInt("sum")));
                        result.setExtra(extra);
                        // Without a detail array the result carries the totals and extra but no
                        // data list.
                        JSONArray detail = listObj.optJSONArray("detail");
                        if (detail != null) {
                            List<VisitorInfo> visitorInfos = new ArrayList<>();
                            for (int i = 0; i < detail.length(); i++) {
                                JSONObject obj = detail.optJSONObject(i);
                                int userId = obj.optInt("peer_id");
                                long visitDt = obj.optLong("visit_dt");
                                // visit_dt is multiplied by 1000 before it reaches VisitorInfo, so
                                // 5 becomes 5000. Every entry is tagged with the current master id
                                // rather than the masterId argument.
                                VisitorInfo visitorInfo = new VisitorInfo(MasterManager.getMasterId(), userId, visitDt * 1000);
                                visitorInfos.add(visitorInfo);
                            }
                            result.setData(visitorInfos);
                        }
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                }
            }
        });
    }

    /**
     * Lists the visitors of the current master by passing its id as masterId.
     */
    public static void getVisitorListOfMaster(boolean onlySum, String symbol, final CompletionCallback<List<VisitorInfo>> callback) {
        getVisitorList(onlySum, symbol, MasterManager.getMasterId(), callback);
    }

    /**
     * Lists the visitors of a chat room through the resource host's visitor list endpoint, always
     * asking as the current master. Detail rows are read from user_id, insert_dt and duration,
     * with duration stored as the visit count.
     */
    public static void getRoomVisitorList(boolean onlySum,long chatRoomId,String symbol, final CompletionCallback<List<VisitorInfo>> callback) {
        String url = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", 1222);
            object.put("master_id", MasterManager.getMasterId());
            object.put("only_sum", onlySum ? 1 : 0);
            object.put("symbol", symbol);
            object.put("task_id", MasterManager.getMasterId());
            object.put("chatroom_id", chatRoomId);
            url = ApiUrls.getResourceUrl() + "/visitor/list?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d("getRoomVisitorList url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                // The raw reply is counted before any parsing, so replies with a non-zero code and
                // replies that fail to parse are counted too.
                HttpCounter.increase(1222, jsonObject.toString());
                AppLogger.d("getRoomVisitorList result:" + jsonObject.toString(), false);
                try {
                    if (jsonObject.getInt("code") == 0) {
                        ApiResult2<List<VisitorInfo>> result = new ApiResult2<>(true);
                        result.setSuccess(true);
                        result.setComplete(jsonObject.optInt("finish") == 0);
                        Map<String, String> extra = new HashMap<>();
                        extra.put("symbol", jsonObject.optString("symbol"));
                        JSONObject listObj = jsonObject.getJSONObject("list");
                        JSONObject totalObj = listObj.optJSONObject("total");
                        // Unlike getVisitorList, a missing "total" is tolerated here and the
                        // counts are simply left out of extra. A missing "list" still throws a
                        // JSONException, reported as a failure.
                        if (totalObj != null) {
                            extra.put("today", String.valueOf(totalObj.optInt("today")));
                            extra.put("yesterday", String.valueOf(totalObj.optInt("yesterday")));
                            extra.put("sum", String.valueOf(totalObj.optInt("sum")));
                        }
                        result.setExtra(extra);
                        JSONArray detail = listObj.optJSONArray("detail");
                        if (detail != null) {
                            List<VisitorInfo> visitorInfos = new ArrayList<>();
                            for (int i = 0; i < detail.length(); i++) {
                                JSONObject obj = detail.optJSONObject(i);
                                int userId = obj.optInt("user_id");
                                long visitDt = obj.optLong("insert_dt");
                                int visitCount = obj.optInt("duration");
                                // insert_dt is multiplied by the same factor of 1000 that
                                // getVisitorList applies to visit_dt.
                                VisitorInfo visitorInfo = new VisitorInfo(MasterManager.getMasterId(), userId, visitDt * 1000);
                                visitorInfo.setVisitCount(visitCount);
                                visitorInfos.add(visitorInfo);
                            }
                            result.setData(visitorInfos);
                        }
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult2<List<VisitorInfo>>(false));
                }
            }
        });
    }

    /**
     * Fetches the current master's last visit time. On code 0 it delivers the value
     * JsonUtils.getLong reads from visit_dt without scaling, unlike the list calls, which multiply
     * by 1000.
     */
    public static void getLastVisitorTime(final CompletionCallback<Long> callback) {
        AppLogger.i("visitor_test", "getLastVisitorDT called");

        String url = ApiUrls.getWsUrl() + "/visitor/get_last_visit_dt?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("master_id", MasterManager.getMasterId());
            object.put("task_id", MasterManager.getMasterId());
            url += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d("getLastVisitorDT url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<Long>(false));
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                // As in the room list, the reply is counted under its own key before parsing.
                HttpCounter.increase(1208, jsonObject.toString());
                AppLogger.d("getLastVisitorDT result:" + jsonObject.toString(), false);
                try {
                    if (jsonObject.getInt("code") == 0) {
                        ApiResult2<Long> result = new ApiResult2<>(true);
                        result.setSuccess(true);
                        long lastVisitDt = JsonUtils.getLong(jsonObject, "visit_dt");
                        result.setData(lastVisitDt);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult2<Long>(false));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult2<Long>(false));
                }
            }
        });
    }

}
