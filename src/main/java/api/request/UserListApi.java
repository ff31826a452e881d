/*
 * Builds GET requests for several user-list endpoints and parses their JSON replies asynchronously
 * through Http.getAsync. Each request starts from CommonWebApi.buildBaseParams, adds its own
 * fields, and goes out as a json query value; requestRecommendUsers appends it raw, and the others
 * URL-encode it. Every request method creates its result holder first and captures it in an
 * anonymous JsonCallback. The same object is handed back whether building the parameters fails,
 * the transport fails or the reply is parsed. UserListRequest results go to a ResultCallback and
 * the others go to a CompletionCallback with an ApiResult2. The two private parsers turn one array
 * entry into a Renlalia, or into null when a required field is missing, so callers can skip that
 * entry.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.JsonUtils;
import common.ApiUrls;
import common.access.ChannelInfo;
import common.util.OperationGuard;
import friend.model.FriendSuggestion;
import profile.label2.ColorGroup;
import renlalia.manager.RenlaliaManager;
import renlalia.model.RankUser;
import renlalia.model.Renlalia;

public class UserListApi {

    private static final String TAG = "ad";

    /**
     * Requests one page of 48 users for a task with the given filters. The request handed to the
     * callback starts with success false and carries the input gender, taskId, insertDt and
     * lastDistance. On a successful reply, insertDt and lastDistance are replaced with the
     * server's last_insert_dt and last_distance, so a caller can pass them back as the cursor for
     * the next page. One of three paths delivers it: the catch below, onFailure, or the finally in
     * handleResponse.
     */
    public static void requestTaskUsers(int taskId, int gender, int callState, long insertDt, String area, int isCharge, int order, int wealth
            , double calleeAnswerPer, int bestGiftNum, int bestGiftId, long grade, int isList, double longitude, double latitude
            , double lastDistance, final ResultCallback resultCallback) {

        final UserListRequest request = new UserListRequest(false);
        request.setGender(gender);
        request.setTaskId(taskId);
        request.setInsertDt(insertDt);
        request.setLastDistance(lastDistance);
        request.setEnd(false);

        String urlStr = ApiUrls.getBlogClientPackUrl();

        try {
            JSONObject params= CommonWebApi.buildBaseParams();
            params.put("op_type", 1149);
            params.put("gender", gender);
            params.put("task_id", taskId);
            params.put("insert_dt", insertDt);
            params.put("last_distance", lastDistance);
            params.put("call_state", callState);
            params.put("area", area);
            params.put("latitude", latitude);//纬度
            params.put("longitude", longitude);//经度
            params.put("is_charge", isCharge);
            params.put("order", order);
            params.put("wealth", wealth);
            // JSONObject.put rejects NaN with a JSONException, which would land in the catch and
            // end the call before anything is sent, so 0 is sent instead; infinite values are not
            // replaced and would still take that path.
            if(Double.isNaN(calleeAnswerPer)){   // 接听率 这里给个0.0
                calleeAnswerPer = 0;
            }

            params.put("callee_answer_per", calleeAnswerPer);
            params.put("best_gift_num", bestGiftNum);
            params.put("best_gift_id", bestGiftId);
            // The page size is fixed here and not taken from the caller.
            params.put("page_size", 48);
            params.put("grade", grade);
            params.put("is_province", 1);
            params.put("is_list", isList);
            RenlaliaManager.log("request url : " + urlStr + "?json=" + params.toString());
            // UTF-8 URL encoding escapes the braces, quotes and any non-ASCII text such as area,
            // so the whole object travels as one query value.
            urlStr += "?json=" + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (Exception e) {
            AppLogger.w(TAG, e.getLocalizedMessage());
            if (resultCallback != null) {
                resultCallback.onCompleted(request);
            }
            return;
        }

        //query task user list
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // A transport error leaves the request as it was built, so the caller sees success
                // false.
                if (resultCallback != null) {
                    resultCallback.onCompleted(request);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                RenlaliaManager.log("resJson=" + jsonObject.toString());
                try {
                    // A code of 0 means success; a finish of 0 marks the last page, so finish 1
                    // leaves complete false and more pages remain.
                    request.setSuccess(jsonObject.getInt("code") == 0);
                    request.setComplete(jsonObject.getInt("finish") == 0);

                    if (request.isSuccess()) {
                        // The counter id follows the requested gender: 1 counts under 1088, and
                        // any other value, including 0, counts under 1089.
                        HttpCounter.increase(gender == 1 ? 1088 : 1089, jsonObject);

                        // These shadow the method parameters and hold the server's cursor; they
                        // are read before the list, so a missing field throws before setData is
                        // reached.
                        long insertDt = jsonObject.getLong("last_insert_dt");
                        double lastDistance = jsonObject.getDouble("last_distance");
                        List<Renlalia> userList = new ArrayList<Renlalia>();
                        JSONArray array = jsonObject.getJSONArray("user_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // parseUser returns null for an entry missing a required field, so
                                // one bad entry is skipped instead of failing the page.
                                Renlalia item = parseUser(array.getJSONObject(i));
                                if (item != null) {
                                    userList.add(item);
                                }
                            }
                        }
                        request.setData(userList);
                        request.setInsertDt(insertDt);
                        request.setLastDistance(lastDistance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(request);
                    }
                }
            }
        });
    }

    /**
     * A nonzero code, encoding, transport and parse failures invoke the callback with success
     * false.
     */
    public static void requestPraiseRank(final CompletionCallback<ColorGroup> callback) {
        // One holder is shared by every exit path and starts with success false, so the early
        // return needs no extra setup.
        final ApiResult2<ColorGroup> resultHolder = new ApiResult2<>(false);

        // The json key is already part of this base URL, so only the encoded parameters are
        // appended.
        String urlStr = ApiUrls.getWsUrl()+"/user/card_praise_rank?json=";

        try {
            // Only the base parameters are sent; no endpoint-specific fields are added.
            JSONObject params = CommonWebApi.buildBaseParams();
            RenlaliaManager.log("request url : " + urlStr + params.toString());
            urlStr += URLEncoder.encode(params.toString(), "UTF-8");
        } catch (Exception e) {
            RenlaliaManager.log(e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(resultHolder);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    resultHolder.setSuccess(false);
                    callback.onCompleted(resultHolder);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                RenlaliaManager.log("resJson=" + jsonObject.toString());
                try {
                    resultHolder.setSuccess(jsonObject.getInt("code") == 0);
                    if (resultHolder.isSuccess()) {
                        List<ColorGroup.ColorValue> stops = new ArrayList<>();
                        // getJSONArray throws when list is absent, sending control to the catch,
                        // where success is reset to false.
                        JSONArray array = jsonObject.getJSONArray("list");
                        ColorGroup colorGroup = null;

                        // rank and increase_cnt are required, and missing either fails the whole
                        // reply through the catch.
                        int rank = jsonObject.getInt("rank");
                        int increaseCnt = jsonObject.getInt("increase_cnt");

                        if (array != null) {

                            for (int i = 0; i < array.length(); i++) {
                                // Each entry's user_id, order_id and rank_value go into the
                                // ColorValue constructor in the order pct, noble_level, rankValue;
                                // reordering these arguments changes what ColorGroup receives.
                                int pct = array.getJSONObject(i).getInt("user_id");
                                int rankValue = array.getJSONObject(i).getInt("rank_value");
                                int noble_level = array.getJSONObject(i).getInt("order_id");
                                stops.add(new ColorGroup.ColorValue(pct, noble_level, rankValue));
                            }

                            // The group is built only after every entry has parsed, so one bad
                            // entry leaves the data unset and, through the catch, success false.
                            colorGroup = new ColorGroup(rank, increaseCnt);
                            colorGroup.setStops(stops);
                        }

                        resultHolder.setData(colorGroup);
                        if (callback != null) {
                            callback.onCompleted(resultHolder);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // success was already set from code before parsing began, so it is forced back
                    // to false here.
                    resultHolder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                }
            }
        });
    }

    /**
     * Searches users by label, paging with insertDt and lastUserId. Each entry yields only user_id
     * and insert_dt. Unlike requestTaskUsers, nothing from the reply is copied back as a cursor,
     * so insertDt on the result stays the value passed in.
     */
    public static void requestSearchUsersByLabel(int taskId, long insertDt, int lastUserId, String userLabel, final ResultCallback resultCallback) {

        //初始化请求参数
        final UserListRequest request = new UserListRequest(false);
        request.setTaskId(taskId);
        request.setInsertDt(insertDt);
        request.setEnd(false);

        // The path and json key are fixed on the base URL, and the encoded parameters follow
        // directly.
        String urlStr = ApiUrls.getPpwsBaseUrl() + "service/search_user_list_use_lable.php?json=";

        try {
            JSONObject params = CommonWebApi.buildBaseParams();

            params.put("task_id", taskId);
            params.put("insert_dt", insertDt);
            params.put("last_user_id", lastUserId);
            params.put("user_label", userLabel);

            RenlaliaManager.log("request url : " + urlStr + params.toString());

            urlStr += URLEncoder.encode(params.toString(), "UTF-8");
        } catch (Exception e) {
            AppLogger.w(TAG, e.getLocalizedMessage());
            if (resultCallback != null) {
                resultCallback.onCompleted(request);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (resultCallback != null) {
                    resultCallback.onCompleted(request);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                RenlaliaManager.log("resJson=" + jsonObject.toString());
                try {
                    request.setSuccess(jsonObject.getInt("code") == 0);//回应代码(0成功 非0失败)
                    request.setComplete(jsonObject.getInt("finish") == 0);//最后一页：0(最后一页) 1(不是最后一页)

                    if (request.isSuccess()) {
                        // A successful reply with an empty list still sets this empty list as the
                        // data instead of leaving it unset.
                        List<Renlalia> userList = new ArrayList<Renlalia>(0);
                        JSONArray array = jsonObject.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // parseBriefUser drops entries missing user_id or insert_dt.
                                Renlalia item = parseBriefUser(array.getJSONObject(i));
                                if (item != null) {
                                    userList.add(item);
                                }
                            }
                        }
                        request.setData(userList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(request);
                    }
                }
            }
        });
    }

    /**
     * Sends orderId, queryStr and size with op_type 1094 and stores the reply's query and order_id
     * on the request. A caller can read them back after the call.
     */
    public static void findUserByName(String orderId, String queryStr, int size, final ResultCallback resultCallback) {

        final UserListRequest request = new UserListRequest(false);
        String urlStr = ApiUrls.getBlogClientPackUrl();

        try {
            JSONObject params = CommonWebApi.buildBaseParams();

            params.put("op_type", 1094);
            params.put("order_id", orderId);
            params.put("query", queryStr);  //搜索 关键字
            params.put("size", size);
            // This method logs the URL after encoding, unlike the others, which log the raw JSON.
            urlStr += "?json=" + URLEncoder.encode(params.toString(), "UTF-8");
            AppLogger.d("findRenlaliaByName urlStr=" + urlStr);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onCompleted(request);
            }
            return;
        }

        // This callback is built with the handler from Dispatcher.getMainHandler(), while the
        // other requests use the default JsonCallback constructor.
        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (resultCallback != null) {
                    resultCallback.onCompleted(request);
                    AppLogger.d("findRenlaliaByName HttpProxy return onFailure ");
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                AppLogger.d("findRenlaliaByName HttpProxy return success resJson.string=" + jsonObject.toString());
                try {
                    request.setSuccess(jsonObject.getInt("code") == 0);     // 回应代码(0成功 非0失败)
                    request.setComplete(jsonObject.getInt("finish") == 0);  // 最后一页：0(最后一页) 1(不是最后一页)
                    // query and order_id are required and are read before the success check, so a
                    // reply lacking either goes to the catch even when code is nonzero, and no
                    // data is set.
                    request.setQuery(jsonObject.getString("query"));
                    request.setOrderId(jsonObject.getString("order_id"));
                    if (request.isSuccess()) {
                        // Counted under 1094, the same value sent as op_type.
                        HttpCounter.increase(1094, jsonObject);
                        List<Renlalia> userList = new ArrayList<Renlalia>(0);
                        JSONArray array = jsonObject.getJSONArray("user_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Entries whose user_id equals MasterManager.getMasterId() are
                                // skipped.
                                if (MasterManager.getMasterId() != array.getJSONObject(i).getInt("user_id")) {
                                    Renlalia user = new Renlalia();
                                    // Entries are parsed inline rather than through parseUser. A
                                    // missing user_name, avatar_state, voice_intro or birthday
                                    // throws and abandons the whole list, not just that entry.
                                    user.setUserId(array.getJSONObject(i).getInt("user_id"));
                                    user.setUserName(array.getJSONObject(i).getString("user_name"));
                                    user.setAvatarState(array.getJSONObject(i).getInt("avatar_state"));
                                    // signature and area fall back to an empty string through
                                    // optString.
                                    user.setSignature(array.getJSONObject(i).optString("signature"));
                                    user.setVoiceIntroState(array.getJSONObject(i).getInt("voice_intro"));
                                    // Gender is optional; when absent, the Renlalia default is kept.
                                    if (array.getJSONObject(i).has("gender")) {
                                        user.setGender(array.getJSONObject(i).getInt("gender"));
                                    }
                                    user.setBirthday(array.getJSONObject(i).getString("birthday"));
                                    user.setArea(array.getJSONObject(i).optString("area"));
                                    userList.add(user);
                                }
                            }
                        }
                        request.setData(userList);
                    }
                    // The callback runs here and in the catch rather than in a finally, so each
                    // outcome still reaches it once.
                    if (resultCallback != null) {
                        resultCallback.onCompleted(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.onCompleted(request);
                    }
                }
            }
        });
    }

    /**
     * A nonzero code invokes the callback with success false. The JSON is appended without URL
     * encoding, unlike the other requests.
     */
    public static void requestRecommendUsers(int gender, final CompletionCallback<FriendSuggestion> callback) {
        // The holder starts with success false and is returned on every path.
        final ApiResult2<FriendSuggestion> resultHolder = new ApiResult2<>(false);

        String urlStr = ApiUrls.getPpwsBaseUrl();

        try {
            JSONObject params = CommonWebApi.buildBaseParams();
            // The current master id is sent as task_id; the caller supplies only gender.
            params.put("task_id", MasterManager.getMasterId());
            params.put("gender", gender);
            params.put("user_from", ChannelInfo.getUserFrom());
            urlStr = urlStr + "service/get_recommend_user_list.php?json=" + params.toString();
            RenlaliaManager.log("request url : " + urlStr);
        } catch (JSONException e) {
            callback.onCompleted(resultHolder);
            e.printStackTrace();
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    resultHolder.setSuccess(false);
                    callback.onCompleted(resultHolder);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                RenlaliaManager.log("resJson=" + jsonObject.toString());
                RenlaliaManager.log("resp=" + jsonObject.toString());
                try {
                    resultHolder.setSuccess(jsonObject.getInt("code") == 0);
                    if (resultHolder.isSuccess()) {
                        FriendSuggestion suggestion = new FriendSuggestion();
                        List<Integer> targetIds = new ArrayList<Integer>();
                        // list holds plain integer ids. A missing array or a non-numeric entry
                        // throws, and the catch turns that into success false.
                        JSONArray array = jsonObject.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            int userId = array.getInt(i);
                            // Zero ids are dropped, so a list of [0, 5, 7] yields targetIds [5,
                            // 7].
                            if(userId!=0){
                                targetIds.add(userId);
                            }
                        }
                        // hide, sms and guide are optional and default to 0, an empty string and 0
                        // when absent.
                        suggestion.setUserId(jsonObject.optInt("hide"));
                        suggestion.setTargetIds(targetIds);
                        suggestion.setReason(jsonObject.optString("sms"));
                        suggestion.setTotal(jsonObject.optInt("guide"));

                        // A guide value of exactly 1 turns the guard on. Any other value,
                        // including a missing one read as 0, turns it off, so every successful
                        // reply rewrites this global state.
                        OperationGuard.setGuarded(suggestion.getTotal() == 1);

                        resultHolder.setData(suggestion);
                        if (callback != null) {
                            callback.onCompleted(resultHolder);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHolder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of a ranked friend list for listType. nextToken goes out as symbol, and the
     * reply's symbol is stored with setExtra so it can be sent on the next call.
     */
    public static void requestPlayFriendList(int listType, String nextToken, final CompletionCallback<List<RankUser>> callback) {
        final ApiResult2<List<RankUser>> resultHolder = new ApiResult2<>(false);

        String urlStr = ApiUrls.getWsUrl();

        try {
            JSONObject params = CommonWebApi.buildBaseParams();
            params.put("op_type", 1181);
            params.put("task_id", MasterManager.getMasterId());
            params.put("symbol", nextToken);
            params.put("type", listType);
            RenlaliaManager.log("request url : " + urlStr + "?json=" + params.toString());
            // The path and json key are appended together, after the parameters are encoded.
            urlStr += "/rank/play_friend_list?json=" + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (Exception e) {
            RenlaliaManager.log( e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(resultHolder);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    resultHolder.setSuccess(false);
                    callback.onCompleted(resultHolder);
                }
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                RenlaliaManager.log("resJson=" + jsonObject.toString());
                try {
                    resultHolder.setSuccess(jsonObject.getInt("code") == 0);//回应代码(0成功 非0失败)
                    resultHolder.setComplete(jsonObject.getInt("finish") == 0);//最后一页：0(最后一页) 1(不是最后一页)
                    if (resultHolder.isSuccess()) {
                        List<RankUser> rankUsers = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // All four fields of each entry are required; one missing field
                                // sends the whole reply to the catch with success false.
                                int orderId = array.getJSONObject(i).getInt("order_id");
                                int userId = array.getJSONObject(i).getInt("user_id");
                                int tyoe = array.getJSONObject(i).getInt("type");
                                int rankValue = array.getJSONObject(i).getInt("rank_value");
                                RankUser rankUser = new RankUser(orderId,userId,tyoe,rankValue);
                                rankUsers.add(rankUser);
                            }
                        }
                        // finish and symbol are read after the list, so a missing symbol fails the
                        // reply even when every entry parsed.
                        int finish = jsonObject.getInt("finish");
                        String symbol = jsonObject.getString("symbol");
                        resultHolder.setComplete(finish == 0);
                        resultHolder.setExtra(symbol);
                        resultHolder.setData(rankUsers);
                        if (callback != null) {
                            callback.onCompleted(resultHolder);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHolder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(resultHolder);
                    }
                }
            }
        });
    }

    /**
     * Reads only user_id and insert_dt. A null input or a missing field returns null, which the
     * caller skips.
     */
    private static Renlalia parseBriefUser(JSONObject jsonObject) {
        Renlalia user = null;
        if (jsonObject != null) {
            try {
                user = new Renlalia();
                user.setUserId(jsonObject.getInt("user_id"));
                user.setInsertDate(jsonObject.getLong("insert_dt"));
            } catch (JSONException e) {
                e.printStackTrace();
                // a partly parsed entry is dropped
                user = null;
            }
        }
        return user;
    }

    /**
     * Requires user_id, user_name, gender, birthday, avatar_state and call_state, and reads
     * insert_dt through JsonUtils.getLong. The remaining keys use opt getters, which give 0, an
     * empty string, or NaN for optDouble when a key is absent.
     */
    private static Renlalia parseUser(JSONObject jsonObject) {
        Renlalia user = null;
        if (jsonObject != null) {
            try {
                user = new Renlalia();
                user.setUserId(jsonObject.getInt("user_id"));
                user.setUserName(jsonObject.getString("user_name"));
                user.setGender(jsonObject.getInt("gender"));
                user.setBirthday(jsonObject.getString("birthday"));
                user.setAvatarState(jsonObject.getInt("avatar_state"));
                user.setInsertDate(JsonUtils.getLong(jsonObject, "insert_dt"));
                user.setCallState(jsonObject.getInt("call_state"));
                user.setArea(jsonObject.optString("area"));
                user.setVoiceIntroState(jsonObject.optInt("is_voice_intro"));
                user.setDistance(jsonObject.optInt("best_gift_num"));
                user.setCallCount(jsonObject.optInt("best_gift_id"));
                user.setWealth(jsonObject.optInt("wealth"));
                user.setOnlineMinutes(jsonObject.optInt("grade"));
                user.setCallAnswerRatio(jsonObject.optDouble("callee_answer_per"));
                user.setRemark(jsonObject.optString("various_gift_num"));
                user.setTag(jsonObject.optInt("thread_num"));
                user.setCharm(jsonObject.optInt("charm"));
                user.setSignature(jsonObject.optString("signature"));
                user.setLevel(jsonObject.optInt("room_id"));
                user.setCalleeRate(jsonObject.optDouble("distance"));
            } catch (JSONException e) {
                e.printStackTrace();
                // a partly parsed entry is dropped
                user = null;
            }
        }
        return user;
    }

    /**
     * Receives the UserListRequest the calling method created; after an encoding or transport
     * failure its success is still false.
     */
    public interface ResultCallback {
        void onCompleted(UserListRequest request);
    }

    /**
     * Extends ApiResult2 with the paging and query values of one user-list call. The request
     * methods fill in the input values first, and requestTaskUsers and findUserByName then
     * overwrite some from the reply, so the caller reads the next cursor from the same object.
     */
    public static class UserListRequest extends ApiResult2<List<Renlalia>> {
        private int taskId;
        private int gender;
        private long insertDt;
        private double lastDistance;
        private String query;
        private String orderId;
        private boolean end;
        /**
         * Every method here passes false, so only a parsed reply with code 0 sets success true.
         */
        public UserListRequest(boolean success) {
            super(success);
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public long getInsertDt() {
            return insertDt;
        }

        public void setInsertDt(long insertDt) {
            this.insertDt = insertDt;
        }

        public double getLastDistance() {
            return lastDistance;
        }

        public void setLastDistance(double lastDistance) {
            this.lastDistance = lastDistance;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setEnd(boolean end) {
            this.end = end;
        }
    }
}
