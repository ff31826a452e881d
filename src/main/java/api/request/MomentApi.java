/*
 * Sends the moment-related HTTP requests (timelines, posting, comments, likes, rewards, viewers,
 * topics, subscriptions, privacy, music) and turns their JSON replies into model objects. Almost
 * every request is built the same way: CommonWebApi.buildBaseParams() supplies the shared fields,
 * the method adds its own fields, and the whole JSON object is URL-encoded into a single "json"
 * query parameter on a GET. sendMoment is the exception and uses a POST with a form body. Replies
 * come back through a JsonCallback whose onResponse casts to JSONObject and hands off to
 * handleResponse. That method checks "code", parses the payload with the shared parse helpers at
 * the bottom of the class, and reports through a CompletionCallback carrying an ApiResult2.
 * Several methods also update the passed MomentInfo in place, so the caller's model and the
 * callback result share the same objects.
 */
package api.request;

import android.text.TextUtils;

import api.JsonUtils;
import cn.jiubanapp.android.R;
import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.location.LocationHelper;
import common.prefs.AppSettings;
import common.util.UserCardManager;
import common.util.VersionManager;

import database.FunctionDb;
import database.group.MomentTable;

import friend.manager.FriendManager;

import gift.model.GiftConstants;

import moment.data.MomentManager;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.AttachInfoList;
import moment.model.CommentCount;
import moment.model.ForwardInfo;
import moment.model.IdKey;
import moment.model.ListItem;
import moment.model.ListPage;
import moment.model.LocationInfo;
import moment.model.MomentInfo;
import moment.model.MomentLikeInfo;
import moment.model.MomentListBase;
import moment.model.MomentReward;
import moment.model.MomentUserInfo;
import moment.model.RewardInfo;
import moment.model.ShareInfo;
import moment.model.StatusInfo;
import moment.model.TopicInfo;
import moment.model.UserBrief;
import moment.model.ViewerInfo;
import moment.upload.MomentUploadTask;
import moment.upload.UploadCallback;
import moment.upload.UploadManager;
import moment.upload.UploadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request and parse methods. Unless a method says otherwise, a result
 * starts unsuccessful and is only marked successful when the reply's code is 0 and its payload
 * parsed without an exception.
 */
public class MomentApi {

    /**
     * 获取动态最新三条信息
     *
     * @param taskId   (随机数)
     * @param callback
     */
    public static void getLatestThreeMoments(int taskId, final CompletionCallback<List<MomentInfo>> callback) {
        // Failure paths in this method hand this same unsuccessful result to the callback, so
        // callers only need to look at isSuccess and the data.
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/timeline/user_lastest_moments";

        try {
            // Shared request fields come first; the method-specific fields are added on top and
            // would replace any shared key with the same name.
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1127);
            // task_id and author_id both carry the taskId argument, so whatever the caller passes
            // is also the author whose moments are returned.
            json.put("task_id", taskId);
            json.put("author_id", taskId);
            json.put("type", 0);

            // Logs the readable JSON before encoding; the server receives only the URL-encoded
            // form added below.
            MomentManager.logDebug(url + "?json=" + json.toString());
            // UTF-8 encoding keeps the JSON punctuation and any non-ASCII content intact inside
            // the query string; UnsupportedEncodingException is absorbed by the catch below.
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A request that cannot be built still completes the callback, so a waiting caller is
            // not left without an answer.
            callback.onCompleted(result);
            return;
        }

        // The callback is constructed with Dispatcher.getMainHandler(); methods further down that
        // use the no-argument JsonCallback constructor do not pass a handler.
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getLatestThreeMoments result response : " + response);
                    // getInt throws when "code" is missing or not numeric, which sends the reply
                    // to the catch with success still false.
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1127, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        // org.json's getJSONArray throws when the key is absent instead of
                        // returning null, so a reply without thread_info ends in the catch as a
                        // failure.
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                // parseMoment returns null for an entry it cannot read; such
                                // entries are skipped so one bad item does not fail the whole
                                // page.
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }
                        result.setSuccess(true);
                        result.setData(dataList);
                        // The extra slot carries all_count; optInt yields 0 when the key is
                        // missing or not numeric.
                        result.setExtra(response.optInt("all_count"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getLatestThreeMoments parse response JSONObject data error");
                }

                // Runs once, after either the success branch or a parse error, so the callback
                // fires exactly once per reply.
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getLatestThreeMoments failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                // The JSON callback delivers the parsed body as Object; the cast assumes the body
                // is a JSON object, and all real handling lives in handleResponse.
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取动态列表
     *
     * @param userId     用户Id
     * @param commitTime 提交时间
     * @param type       类型
     * @param addr       地址
     * @param callback   callback
     */
    public static void getUserMomentList(int userId, long commitTime, int type, String addr, final CompletionCallback<List<MomentInfo>> callback) {
        // Result starts unsuccessful; paging fields are filled only from a code-0 reply.
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        // open is true only for commitTime 0: passing 0 gives open=true, while passing 12345 gives
        // open=false and sends 12345 as commit_dt.
        result.setOpen(commitTime == 0);

        String url = getApiHost() + "/timeline/user_timeline";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1164);
            json.put("task_id", userId);
            json.put("type", type);
            json.put("author_id", userId);
            json.put("commit_dt", commitTime);
            // addr is passed through as given; a null string makes org.json drop the key rather
            // than store null.
            json.put("addr", addr);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                // Logs the whole reply at error level, before any checks run.
                AppLogger.e("Moment", "getMomentList response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1164, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // complete mirrors finish==0: a reply with finish 0 yields complete=true,
                        // while finish 1 yields complete=false and the caller may ask for more.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getMomentList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getMomentList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Loads a page of the concerned timeline; only commit_dt is added to the base fields, and
     * paging works as in getUserMomentList.
     */
    public static void getConcernedMomentList(long commitTime, final CompletionCallback<List<MomentInfo>> callback) {
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        // open is true only for the request with commitTime 0.
        result.setOpen(commitTime == 0);

        // The path already ends in "?json=", so only the encoded JSON is appended below, unlike
        // methods that add "?json=" together with the JSON.
        String url = getApiHost() + "/timeline/concerned_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1224);
            json.put("commit_dt", commitTime);

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the build error through AppLogger as well as the stack trace.
            AppLogger.e(e.toString());
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getMomentList response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1224, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // finish 0 in the reply marks the list as complete; any other value leaves
                        // complete false.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.e("onFailure:" + e.toString());
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.e("onFailure:" + e.toString());
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Loads the recommend timeline. No op_type is sent and HttpCounter is not called, unlike the
     * op-coded timelines above.
     */
    public static void getRecommendMomentList(long commitTime, int type, int gender, String addr, final CompletionCallback<List<MomentInfo>> callback) {
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        result.setOpen(commitTime == 0);

        String url = getApiHost() + "/timeline/recommend_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            // task_id is fixed at 0 for this timeline request.
            json.put("task_id", 0);
            json.put("commit_dt", commitTime);
            json.put("type", type);
            json.put("addr", addr);
            // gender and addr are forwarded unchanged as request filters; type selects the kind of
            // entry the server returns.
            json.put("gender", gender);

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getRecommendTimeline response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // complete is derived from finish exactly as in the other timeline
                        // requests.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getRecommendTimeline parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getRecommendTimeline failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Same request and reply handling as getRecommendMomentList; only the endpoint path and the
     * log text differ.
     */
    public static void getLastMomentList(long commitTime, int type, int gender, String addr, final CompletionCallback<List<MomentInfo>> callback) {
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        result.setOpen(commitTime == 0);

        // Endpoint for the last timeline; the JSON fields match the recommend request exactly.
        String url = getApiHost() + "/timeline/last_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("task_id", 0);
            json.put("commit_dt", commitTime);
            json.put("type", type);
            json.put("addr", addr);
            json.put("gender", gender);

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getLastTimeline response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // finish 0 marks the last page; anything else leaves complete false.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getLastTimeline parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getLastTimeline failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Same request and reply handling as getLastMomentList against the public timeline path.
     */
    public static void getPublicMomentList(long commitTime, int type, int gender, String addr, final CompletionCallback<List<MomentInfo>> callback) {
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        result.setOpen(commitTime == 0);

        // Public timeline path; the JSON fields are identical to the two requests above.
        String url = getApiHost() + "/timeline/last_public_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("task_id", 0);
            json.put("commit_dt", commitTime);
            json.put("type", type);
            json.put("addr", addr);
            json.put("gender", gender);

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getPublicTimeline response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // complete comes from finish==0, as in the sibling timeline calls.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getPublicTimeline parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getPublicTimeline failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取附近动态
     *
     * @param commitTime 时间戳
     * @param lat        纬度
     * @param lng        经度
     * @param callback
     */
    public static void getNearbyMomentList(long commitTime, double lat, double lng, int minDistance, int maxDistance, final CompletionCallback<List<MomentInfo>> callback) {
        // open marks the request with commitTime 0, as in the other paged timelines.
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        result.setOpen(commitTime == 0);

        String url = getApiHost() + "/timeline/nearby_timeline";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1226);
            json.put("task_id", 0);
            json.put("commit_dt", commitTime);
            json.put("type", 0);
            // Coordinates go as JSON numbers; minDistance and maxDistance are passed unchanged,
            // and their unit is whatever the server expects.
            json.put("latitude", lat);
            json.put("longitude", lng);
            json.put("minDistance", minDistance);
            json.put("maxDistance", maxDistance);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getNearbyMomentList response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1226, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                dataList.add(parseMoment(object));
                            }
                        }

                        // complete follows finish==0 in the same way as the other timelines.
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getNearbyMomentList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getNearbyMomentList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取点赞列表
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void getLikeList(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        // Paging state lives on info, so the moment is attached up front and even failed results
        // carry it back to the caller.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setData(info);

        String url = getApiHost() + "/like/liker_list";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1129);
            // task_id and thread_id both carry the moment id here, while author_id carries the
            // moment's user id.
            json.put("task_id", info.getMomentId());
            json.put("author_id", info.getUserId());
            json.put("thread_id", info.getMomentId());
            // The like-list symbol stored on the moment is sent as the cursor; the reply's symbol
            // replaces it below for the next call.
            json.put("symbol", info.getLikeInfo().getSymbol());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1129, response);

                        List<MomentUserInfo> dataList = new ArrayList<>();
                        // user_list is required; a reply without it fails through the catch and
                        // the like info stays unchanged.
                        JSONArray list = response.getJSONArray("user_list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                dataList.add(parseLike(object));
                            }
                        }

                        MomentLikeInfo likeInfo = info.getLikeInfo();
                        // Appends this page to the list already held by the moment, so the like
                        // list grows across successive calls; nothing here clears it.
                        likeInfo.getLikeList().addAll(dataList);
                        // Stores the server's next cursor on the moment; the following getLikeList
                        // call sends it back.
                        likeInfo.setSymbol(response.getString("symbol"));
                        // The moment's finished flag and the result's complete flag are set from
                        // the same finish value, so they always agree after a successful reply.
                        likeInfo.setFinished(response.getInt("finish") == 0);
                        result.setComplete(response.getInt("finish") == 0);
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getLikeList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getLikeList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取打赏
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void getRewardList(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        // As in getLikeList, the moment is the result data from the start and its reward state is
        // updated in place.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setData(info);

        String url = getApiHost() + "/reward/reward_list";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1239);
            // task_id and user_id both carry the moment's user id; the reward cursor comes from
            // the moment's reward symbol.
            json.put("task_id", info.getUserId());
            json.put("thread_id", info.getMomentId());
            json.put("user_id", info.getUserId());
            json.put("symbol", info.getReward().getRewardSymbol());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1239, response);

                        List<RewardInfo> datalist = new ArrayList<>();
                        JSONArray list = response.getJSONArray("user_list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                datalist.add(parseReward(object));
                            }
                        }

                        MomentReward reward = info.getReward();
                        // Adds this page to the moment's existing reward list instead of replacing
                        // it.
                        reward.getRewardList().addAll(datalist);
                        // The reply's symbol becomes the cursor for the next page and finish==0
                        // sets both finish flags.
                        reward.setRewardSymbol(response.getString("symbol"));
                        reward.setRewardFinish(response.getInt("finish") == 0);
                        result.setComplete(response.getInt("finish") == 0);
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getRewardList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getRewardList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取设置权限可见用户
     *
     * @param threadId
     * @param callback callback
     */
    public static void getVisibilityUsers(String threadId, final CompletionCallback<List<Integer>> callback) {
        // Result data stays null unless the reply succeeds.
        final ApiResult2<List<Integer>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/core/moment_visibility_users";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1242);
            // task_id is fixed at 1 for this request; thread_id selects the moment whose
            // visibility list is read.
            json.put("task_id", 1);
            json.put("thread_id", threadId);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1242, response);

                        List<Integer> dataList = new ArrayList<>();
                        // The "list" key is required; without it the reply falls into the catch
                        // and the result stays unsuccessful.
                        JSONArray list = response.getJSONArray("list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                // optInt turns any non-numeric entry into 0 instead of throwing,
                                // so a malformed id shows up as user 0.
                                dataList.add(list.optInt(i));
                            }
                        }
                        result.setData(dataList);
                        // The whole list arrives in one reply, so a successful result is always
                        // marked complete.
                        result.setComplete(true);
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void getCommentList(final MomentInfo info, final List<MomentInfo> toRemove, final CompletionCallback<MomentInfo> callback) {
        // The moment is both request input and result data; its comment list is changed in place,
        // and the caller's toRemove list is changed too.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setData(info);

        String url = getApiHost() + "/comment/comment_list";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1130);
            json.put("task_id", info.getUserId());
            json.put("author_id", info.getUserId());
            json.put("thread_id", info.getMomentId());
            // The comment list's current DT string is sent as the symbol cursor; "0" asks for the
            // first page.
            json.put("symbol", info.getComments().getCurDT());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1130, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("comment_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo comment = parseMoment(object);
                                if (comment != null) dataList.add(comment);
                            }
                        }

                        MomentListBase comments = info.getComments();
                        // A cursor of "0" means this reply is the first page, so previously loaded
                        // comments are dropped before the new page is added and a refresh replaces
                        // the list instead of extending it.
                        if ("0".equals(comments.getCurDT())) {
                            comments.getMoments().clear();
                        }
                        // Removes from the caller's toRemove list every entry that equals one in
                        // this page, so afterwards it holds only the entries the server did not
                        // return; equality is whatever MomentInfo.equals defines.
                        Iterator<MomentInfo> iter = toRemove.iterator();
                        while (iter.hasNext()) {
                            MomentInfo momentInfo = iter.next();
                            if (dataList.contains(momentInfo)) {
                                // Iterator.remove is used because removing through the list itself
                                // during this loop would throw ConcurrentModificationException.
                                iter.remove();
                            }
                        }
                        // New comments go after existing ones, so with a non-"0" cursor pages
                        // accumulate in arrival order.
                        comments.getMoments().addAll(dataList);

                        String symbol = response.getString("symbol");
                        // The reply's symbol becomes the new cursor, so the next call continues
                        // after this page.
                        comments.setCurDT(symbol);
                        boolean finished = response.getInt("finish") == 0;
                        comments.setFinish(finished);
                        MomentManager.logDebug("moment comment data finish : " + finished + "  symbol : " + symbol);
                        result.setComplete(finished);
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getCommentList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getCommentList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param userId   用户id
     * @param callback callback
     */
    public static void getCommentListByThread(final int userId, final String threadId, final String symbol, final CompletionCallback<MomentListBase> callback) {
        // Unlike getCommentList, this builds a fresh comment list instead of editing a moment, and
        // on failure the callback receives null rather than an unsuccessful result.
        final ApiResult2<MomentListBase> result = new ApiResult2<>(false);

        // Uses the moment host directly, with the query added immediately after it and no path
        // segment in between.
        String url = getMomentHost();

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1130);
            json.put("task_id", userId);
            json.put("author_id", userId);
            json.put("thread_id", threadId);
            json.put("symbol", symbol);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A build failure completes the callback with null, matching the network and parse
            // failure paths below.
            callback.onCompleted(null);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    // A non-zero code completes the callback with null, like the other failure
                    // paths here.
                    if (resultCode == 0) {
                        HttpCounter.increase(1130, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("comment_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo comment = parseMoment(object);
                                if (comment != null) dataList.add(comment);
                            }
                        }

                        // The new list gets the reply's cursor, its finish state and this page's
                        // comments, in that order.
                        MomentListBase comments = new MomentListBase();
                        String symbol = response.getString("symbol");
                        comments.setCurDT(symbol);
                        boolean finished = response.getInt("finish") == 0;
                        comments.setFinish(finished);
                        comments.addMoments(dataList);
                        result.setData(comments);
                        result.setComplete(finished);
                        result.setSuccess(true);
                        // The success callback runs inside the try, so every non-success path
                        // reaches the null callback instead.
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getCommentList parse response JSONObject data error");
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getCommentList failure");
                callback.onCompleted(null);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Posts a new moment built from info, updates info with the server's id, commit time and
     * state, and reports the server code through extra.
     */
    public static void sendMoment(final MomentInfo info, final int from, final CompletionCallback<MomentInfo> callback) {
        // Saved before the type substitution below so the same value can be restored once the
        // server answers.
        final int originalType = info.getType();
        // 类型 2147483645 / 2147483646 以类型 1 发送，完成后还原
        if (info.getType() == 2147483645 || info.getType() == 2147483646) {
            info.setType(1);
        }
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setData(info);
        // extra is -1 until a server code is read, so a result that never got a reply keeps -1.
        result.setExtra(-1);

        String url = getApiHost() + "/core/send_moment";

        // The form body carries only user_ids; every other field travels in the JSON query
        // parameter.
        FormBody.Builder formBuilder = new FormBody.Builder();
        try {
            // The signed-in user's card supplies the user_name and gender sent with the post.
            UserCard card = UserCardManager.getMasterCard();
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1131);
            json.put("task_id", info.getUserId());
            json.put("type", info.getType());
            json.put("power_type", info.getPowerType());
            json.put("content", info.getContent());
            json.put("from", from);
            json.put("format_desc", info.getFormatDesc());
            StatusInfo statusInfo = info.getStatusInfo();
            // StatusInfo fields are reused as carriers: kind→birthday, label→addr,
            // url→thread_label, rank→is_liang, time→wealth_value, level→charm, status→grade.
            // parseMoment reads them back the same way, except that label is filled from "area".
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            json.put("birthday", statusInfo.getKind());
            json.put("addr", statusInfo.getLabel());
            json.put("thread_label", statusInfo.getUrl());
            json.put("is_liang", statusInfo.getRank());
            json.put("wealth_value", statusInfo.getTime());
            json.put("charm", statusInfo.getLevel());
            json.put("grade", statusInfo.getStatus());

            // Each mentioned user goes out as a {user_id, user_name} object in thread_a_info; an
            // empty mention list sends an empty array.
            JSONArray sendUserList = new JSONArray();
            for (UserBrief userBrief : info.getUserBriefs().getUserBriefs()) {
                JSONObject sendUser = new JSONObject();
                sendUser.put("user_id", userBrief.getUserId());
                sendUser.put("user_name", userBrief.getUserName());
                sendUserList.put(sendUser);
            }
            json.put("thread_a_info", sendUserList);

            // Coordinates are sent only when the location helper has a fix; otherwise latitude and
            // longitude are omitted.
            common.location.LocationInfo locationInfo = LocationHelper.getInstance().getLocationInfo();
            if (locationInfo != null) {
                json.put("latitude", locationInfo.getLatitude());
                json.put("longitude", locationInfo.getLongitude());
            }

            ForwardInfo forwardInfo = info.getForward();
            // The forward fields mirror parseMoment: forwardText carries the forwarded thread id
            // and forwardCount carries the forwarded user id.
            json.put("forward_thread_id", forwardInfo.getForwardText());
            json.put("forward_user_id", forwardInfo.getForwardCount());

            AttachInfoList attachList = info.getAttachList();
            // attach_num comes from the list's own count, not from the size of the attachment
            // array built below.
            json.put("attach_num", attachList.getCount());
            JSONArray attachs = new JSONArray();
            for (AttachInfo attachInfo : attachList.getAttachments()) {
                JSONObject attach = new JSONObject();
                attach.put("attach_type", attachInfo.getAttachType());
                attach.put("attach_idx", attachInfo.getAttachIdx());
                attach.put("attach_name", attachInfo.getAttachName());
                attach.put("attach_size", attachInfo.getAttachSize());
                attach.put("assist", attachInfo.getAssistText());
                attachs.put(attach);
            }
            json.put("attach", attachs);
            // Restricted visibility (power types 3 and 4) sends the chosen ids as JSON array text
            // in the form field, for example ids 5 and 9 give "[5,9]". An empty or null id list
            // sends nothing.
            if (info.getPowerType() == 3 || info.getPowerType() == 4) {
                List<Integer> ids = info.getTagIds();
                if (ids != null && !ids.isEmpty()) {
                    JSONArray idJSArray = new JSONArray();
                    for (int i = 0; i < ids.size(); i++) {
                        idJSArray.put(ids.get(i).intValue());
                    }
                    formBuilder.add("user_ids", idJSArray.toString());
                }
            }
            // -1 means there is no file source, so the key is left out entirely.
            if (info.getSortIndex() != -1) {
                json.put("file_source", info.getSortIndex());
            }

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // State -1 marks the moment as not sent when the request cannot be built.
            info.setState(-1);
            callback.onCompleted(result);
            return;
        }

        // POST instead of GET so the form body can carry user_ids; this callback is created
        // without a handler argument.
        Http.postAsync(url, formBuilder.build(), new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("send moment result. response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    // extra takes the server code before the branch, so callers see the exact code
                    // on rejection too.
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1131, response);

                        // thread_id is required; if it is missing the reply fails through the
                        // catch with success false.
                        String threadId = response.getString("thread_id");
                        // For moments in state -1 or -4 the local row is deleted by the current
                        // id. This must run before setMomentId replaces that id with the server's
                        // thread_id, because afterwards the old row could no longer be found.
                        if (info.getState() == -1 || info.getState() == -4) {
                            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMomentById(info.getUserId(), info.getMomentId());
                        }
                        info.setMomentId(threadId);
                        // commit_dt is required; an empty string becomes 0, and a non-numeric
                        // value throws into the catch.
                        long commitTime = parseCommitTime(response.getString("commit_dt"));
                        info.setCommitTime(commitTime);
                        info.setState(0);
                        info.setType(originalType);
                        // Each attachment gets the server's id and commit time, the two values
                        // getAttachUrl puts into its path.
                        for (AttachInfo attachInfo : info.getAttachList().getAttachments()) {
                            attachInfo.setMomentId(threadId);
                            attachInfo.setCommitTime(commitTime);
                        }
                        result.setSuccess(true);
                    } else {
                        AppLogger.e("send moment result. response : " + response);
                        // On a non-zero code the saved type is restored and state -1 marks the
                        // send as failed.
                        info.setType(originalType);
                        info.setState(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.e("sendMoment parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.e("send moment by Http.getAsync failure：momentInfo: " + info.toString());
                // A network failure restores the saved type and marks the moment as failed, the
                // same as a rejected send.
                info.setType(originalType);
                info.setState(-1);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 删除动态
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void deleteMoment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        // data is only set on success, so a failed result carries no moment.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);

        String url = getApiHost() + "/core/delete_moment";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1132);
            json.put("task_id", info.getUserId());
            // task_id and author_id both carry the moment's user id; thread_id names the moment
            // being deleted.
            json.put("author_id", info.getUserId());
            json.put("thread_id", info.getMomentId());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("deleteMoment result response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1132, response);
                        result.setSuccess(true);
                        result.setData(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("deleteMoment parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("deleteMoment failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 删除评论
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void deleteComment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        // The callback may be null here; every place that completes it checks for null first.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);

        String url = getApiHost() + "/comment/delete_comment?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1133);
            json.put("task_id", info.getUserId());
            json.put("author_id", info.getUserId());
            // All three user fields carry the comment's own user id; root_thread_id and thread_id
            // locate the comment under its moment.
            json.put("comment_uid", info.getUserId());
            json.put("root_thread_id", info.getRootMomentId());
            json.put("thread_id", info.getMomentId());

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("deleteComment response : " + response);
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1133, response);
                        result.setSuccess(true);
                        result.setData(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("deleteComment parse response JSONObject data error");
                }
                if (callback != null)
                    callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("deleteComment failure");
                if (callback != null)
                    callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 发表评论
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void sendComment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        // extra stays Integer.MAX_VALUE when no server code was read, so it cannot be confused
        // with any code the server returns.
        result.setExtra(Integer.MAX_VALUE);
        result.setData(info);

        String url = getApiHost() + "/comment/send_comment";

        try {
            UserCard card = UserCardManager.getMasterCard();
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1134);
            json.put("task_id", info.getUserId());
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            // author_id and author_name come from the comment's author fields, while task_id uses
            // its user id.
            json.put("author_id", info.getAuthorId());
            json.put("author_name", info.getAuthorName());
            json.put("root_thread_id", info.getRootMomentId());
            json.put("content", info.getContent());
            // The comment's LocationInfo carries the reply target: name→uplink_thread_id,
            // type→uplink_user_id, address→uplink_user_name. parseComment fills the same three
            // fields back from those keys.
            LocationInfo locationInfo = info.getLocation();
            json.put("uplink_thread_id", locationInfo.getName());
            // The user fields of the reply target are sent only when an address (the target user
            // name) is set.
            if (locationInfo.getAddress() != null) {
                json.put("uplink_thread_id", locationInfo.getName());
                json.put("uplink_user_id", locationInfo.getType());
                json.put("uplink_user_name", locationInfo.getAddress());
            }

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("sendComment result response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1134, response);

                        result.setSuccess(true);
                        // The server's thread_id becomes the comment's id; commit_dt is optional
                        // here, unlike in sendMoment.
                        info.setMomentId(response.getString("thread_id"));
                        if (response.has("commit_dt")) {
                            info.setCommitTime(parseCommitTime(response.getString("commit_dt")));
                        }
                        info.setState(0);
                    } else {
                        // A rejected comment is marked with state -1; a network failure leaves the
                        // state unchanged.
                        info.setState(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("sendComment parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("sendComment failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 喜欢或取消喜欢
     *
     * @param info     MomentInfo
     * @param like     状态
     * @param callback CompletionCallback
     */
    public static void likeMoment(final MomentInfo info, final int like, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        // Integer.MAX_VALUE stays in extra when no server code was read; extra is set to the
        // reply's code after the success branch.
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/like/like_moment?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            UserCard card = UserCardManager.getMasterCard();
            json.put("op_type", 1135);
            json.put("task_id", info.getUserId());
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            json.put("author_id", info.getUserId());
            json.put("author_name", info.getUserName());
            json.put("thread_id", info.getMomentId());
            // The like argument goes out as "state" unchanged, so the same call both sets and
            // clears a like.
            json.put("state", like);

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("like result response : " + response);
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1135, response);
                        result.setSuccess(true);
                        if (response.has("commit_dt")) {
                            // Expects the caller to have already put this like at index 0 of the
                            // like list. Long.valueOf is used directly here, so an empty or
                            // non-numeric commit_dt throws into the catch after success was
                            // already set.
                            info.getLikeInfo().getLikeList().get(0).setCommitTime(Long.valueOf(response.getString("commit_dt")));
                        }
                        result.setData(info);
                    }
                    // Set after the success branch, so both success and rejection report the
                    // server code.
                    result.setExtra(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("like parse response JSONObject data error" + e.toString());
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("like failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 打赏
     *
     * @param info       MomentInfo
     * @param callback   CompletionCallback
     * @param giftItemId 物品Id
     */
    public static void rewardMoment(final MomentInfo info, final int giftItemId, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/reward/reward_moment?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            UserCard card = UserCardManager.getMasterCard();
            json.put("op_type", 1238);
            json.put("task_id", info.getUserId());
            // The sender comes from the signed-in user's card and the receiver is the moment's
            // author; product_id is the gift item.
            json.put("user_id", card.getUserId());
            json.put("user_name", card.getUserName());
            json.put("recver_id", info.getUserId());
            json.put("recver_name", info.getUserName());
            json.put("product_id", giftItemId);
            // give_module takes its code from the moment-reward gift source constant.
            json.put("give_module", GiftConstants.GiftSource.FROM_MOMENT_REWARD.getCode());
            json.put("thread_id", info.getMomentId());

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("reward result response : " + response);
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1238, response);
                        result.setSuccess(true);
                        result.setData(info);
                    }
                    // The server code is copied into extra whatever its value, as in likeMoment.
                    result.setExtra(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("like parse response JSONObject data error" + e.toString());
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("like failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 分享
     * 告诉服务器我分享了1条动态
     *
     * @param info     MomentInfo
     * @param callback CompletionCallback
     */
    public static void shareMoment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        // Reports one share of the moment; data is never set, so callers read only success and
        // extra.
        String url = getApiHost() + "/share/incr_share_num?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            UserCard card = UserCardManager.getMasterCard();
            json.put("op_type", 1144);
            json.put("task_id", info.getUserId());
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            json.put("author_id", info.getUserId());
            json.put("author_name", info.getUserName());
            json.put("thread_id", info.getMomentId());

            MomentManager.logDebug(url + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A request that cannot be built returns without calling the callback.
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("share result response : " + response);

                    // HttpCounter is updated before the code is checked, so every parsed reply is
                    // counted, rejected ones included.
                    HttpCounter.increase(1144, response);

                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        result.setSuccess(true);
                    }
                    // extra reports the server code for both outcomes.
                    result.setExtra(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("share parse response JSONObject data error" + e.toString());
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("share failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 浏览
     *
     * @param info     MomentInfo
     * @param callback CompletionCallback
     */
    public static void viewMoment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        // Records a view of the moment; the fields match shareMoment apart from the op code.
        String url = getApiHost() + "/visitor/add_visitor?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            UserCard card = UserCardManager.getMasterCard();
            json.put("op_type", 1211);
            json.put("task_id", info.getUserId());
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            json.put("author_id", info.getUserId());
            json.put("author_name", info.getUserName());
            json.put("thread_id", info.getMomentId());

            // This request is sent without the debug log of its JSON that the other calls write.
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // As in shareMoment, a build failure returns without calling the callback.
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("viewMoment result response : " + response);

                    // Counted before the code check, like shareMoment.
                    HttpCounter.increase(1211, response);

                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        result.setSuccess(true);
                        result.setData(info);
                    }
                    result.setExtra(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("viewMoment parse response JSONObject data error" + e.toString());
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("viewMoment failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * @param info     MomentInfo
     * @param callback CompletionCallback
     */
    public static void playMoment(final MomentInfo info, final CompletionCallback<MomentInfo> callback) {
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        // Sent to the moment host itself, like getCommentListByThread, instead of an API path.
        String url = getMomentHost();

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            UserCard card = UserCardManager.getMasterCard();
            json.put("op_type", 1145);
            json.put("task_id", info.getUserId());
            json.put("user_name", card.getUserName());
            json.put("gender", card.getGenderType());
            json.put("author_id", info.getUserId());
            json.put("author_name", info.getUserName());
            json.put("thread_id", info.getMomentId());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A build failure returns without calling the callback.
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    // Counted before the code is read; a missing code still throws into the catch,
                    // which is silent here.
                    HttpCounter.increase(1145, response);

                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        result.setSuccess(true);
                    }
                    result.setExtra(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取动态详情
     *
     * @param userId
     * @param threadId
     * @param callback CompletionCallback
     */
    public static void getMomentDetails(final int userId, final String threadId, final CompletionCallback<MomentInfo> callback) {
        // extra stays Integer.MAX_VALUE until the reply's code is read.
        final ApiResult2<MomentInfo> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/detail/info";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1136);
            json.put("task_id", userId);
            json.put("thread_id", threadId);
            json.put("author_id", userId);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        // No handler is passed to this callback, unlike the list requests above.
        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getMomentDetails result response : " + response);
                    int resultCode = response.getInt("code");
                    // extra holds the server code for both success and rejection.
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1136, response);

                        // Without thread_info, momentDetails stays null and parseMoment(null)
                        // returns null, so the call counts as a success with null data.
                        JSONObject momentDetails = null;
                        if (response.has("thread_info")) {
                            try {
                                momentDetails = response.getJSONObject("thread_info");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result.setData(null);
                                callback.onCompleted(result);
                                return;
                            }
                        }
                        result.setSuccess(true);
                        MomentInfo moment = parseMoment(momentDetails);
                        result.setData(moment);
                    }
                    // Also reached on a non-zero code, with success false and extra holding that
                    // code.
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error anywhere above leaves success false even if it had already
                    // been set to true.
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getMomentDetails parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getMomentDetails failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }


    /**
     * 获取推荐话题
     *
     * @param callback CompletionCallback
     */
    public static void getRecommendTopic(final CompletionCallback<List<TopicInfo>> callback) {
        // The path ends in "?json=", so only the encoded JSON is added below.
        String url = getApiHost() + "/topic/recommend_topics?json=";
        final ApiResult2<List<TopicInfo>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1160);
            // The signed-in user's id is sent as task_id.
            json.put("task_id", MasterManager.getMasterId());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getRecommendTopic result response : " + response);
                    int resultCode = response.getInt("code");
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1160, response);
                        List<TopicInfo> dataList = new ArrayList<>();

                        // theme_info is required; without it the reply fails through the catch.
                        JSONArray array = response.getJSONArray("theme_info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonItem = array.getJSONObject(i);
                            TopicInfo topicInfo = parseTopicItem(jsonItem);
                            // Topics that parseTopicItem cannot read are skipped.
                            if (topicInfo != null) dataList.add(topicInfo);
                        }
                        result.setSuccess(true);
                        result.setData(dataList);
                    } else {
                        result.setSuccess(false);
                    }
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getRecommendTopic parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getRecommendTopic failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取推荐话题列表
     *
     * @param callback CompletionCallback
     */
    public static void getRecommendTopicList(final String topicTypeId, final CompletionCallback<List<TopicInfo>> callback, final String commitDt, final int order) {
        // Note the argument order: the callback comes before commitDt and order.
        String url = getApiHost() + "/topic/topic_list?json=";
        final ApiResult2<List<TopicInfo>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1210);
            json.put("user_id", MasterManager.getMasterId());
            // topicTypeId is sent as the symbol, and the signed-in user's id fills both user_id
            // and task_id.
            json.put("symbol", topicTypeId);
            json.put("task_id", MasterManager.getMasterId());
            json.put("ver", VersionManager.getMinVersionCode());
            json.put("c_type", 1);
            json.put("commit_dt", commitDt);
            json.put("order_id", order);

            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getRecommendTopicList result response : " + response);
                    int resultCode = response.getInt("code");
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1210, response);

                        List<TopicInfo> dataList = new ArrayList<>();
                        JSONArray array = response.getJSONArray("theme_info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            TopicInfo topicInfo = parseTopicItem(object);
                            if (topicInfo != null) dataList.add(topicInfo);
                        }

                        // optInt with -1 as the default means a reply without finish is treated as
                        // not complete.
                        result.setComplete(response.optInt("finish", -1) == 0);
                        // On success, extra is replaced by order_id, the value the caller passes
                        // as order next time; for example "40" becomes 40. A non-numeric order_id
                        // throws, so success stays false even though the topics were parsed.
                        result.setExtra(Integer.parseInt(response.getString("order_id")));
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getRecommendTopicList parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getRecommendTopicList failure");
                // The network failure path sets success false explicitly, although a new result is
                // already false.
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取动态总条数
     *
     * @param userId   用户id
     * @param callback CompletionCallback
     */
    public static void getMomentTotalNum(final int userId, final CompletionCallback<Integer> callback) {
        String url = getApiHost() + "/core/moment_count";
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1170);
            // author_id is the user whose moments are counted; task_id is always the signed-in
            // user.
            json.put("author_id", userId);
            json.put("task_id", MasterManager.getMasterId());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getMomentTotalNum result response : " + response);
                    int resultCode = response.getInt("code");
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1170, response);

                        // count is required; a missing or non-numeric value sends the reply to the
                        // catch.
                        int count = response.getInt("count");
                        result.setSuccess(true);
                        result.setData(count);
                    }
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getMomentTotalNum parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getMomentTotalNum failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 搜索话题
     *
     * @param callback CompletionCallback
     */
    public static void searchTopic(final String title, int type, int order, final CompletionCallback<List<TopicInfo>> callback) {
        // Parses with parseTopic, which reads is_url_effective into the flag but not theme_url,
        // unlike the recommend calls.
        String url = getApiHost() + "/topic/search_topic";
        final ApiResult2<List<TopicInfo>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1214);
            json.put("task_id", MasterManager.getMasterId());
            json.put("ver", VersionManager.getMinVersionCode());
            json.put("c_type", 1);
            // The title is sent as the search query, with order_id as the paging position.
            json.put("query", title);
            json.put("order_id", order);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getSearchTopic result response : " + response);
                    int resultCode = response.getInt("code");
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        HttpCounter.increase(1214, response);

                        List<TopicInfo> dataList = new ArrayList<>();
                        JSONArray array = response.getJSONArray("theme_info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            TopicInfo topicInfo = parseTopic(json);
                            if (topicInfo != null) dataList.add(topicInfo);
                        }

                        // extra ends holding the parsed order_id for the next search page; finish
                        // is required here, unlike in getRecommendTopicList.
                        result.setExtra(Integer.parseInt(response.getString("order_id")));
                        result.setComplete(response.getInt("finish") == 0);
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getSearchTopic parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getRecommendTopic failure");
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 话题相关动态
     *
     * @param topicTitle 话题名字
     * @param commitTime 时间戳
     * @param callback   CompletionCallback
     */
    public static void getTopicDetail(final String topicTitle, final long commitTime, final CompletionCallback<List<MomentInfo>> callback) {
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        // open is true only for the first request, the one made with commitTime 0.
        result.setOpen(commitTime == 0);

        String url = getApiHost() + "/timeline/topic_lastest_timeline";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1162);
            json.put("task_id", MasterManager.getMasterId());
            // The topic title itself, not an id, selects the topic.
            json.put("theme_title", topicTitle);
            json.put("commit_dt", commitTime);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getTopicDetail response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1162, response);

                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        // complete follows finish==0 as in the other paged lists.
                        result.setComplete(response.getInt("finish") == 0);
                        result.setSuccess(true);
                        result.setExtra(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getTopicDetail parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getTopicDetail failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 瞄一眼
     *
     * @param info     MomentInfo
     * @param callback callback
     */
    public static void getViewerList(final MomentInfo info, final String order, final CompletionCallback<List<ViewerInfo>> callback) {
        // Viewer pages are returned in the result; only the first page is also stored on the
        // moment.
        final ApiResult2<List<ViewerInfo>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/visitor/visitor_list";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1212);
            // task_id carries the moment id and user_id the moment's author; order is the paging
            // position, "0" for the first page.
            json.put("task_id", info.getMomentId());
            json.put("ver", VersionManager.getMinVersionCode());
            json.put("c_type", 1);
            json.put("user_id", info.getUserId());
            json.put("thread_id", info.getMomentId());
            json.put("order_id", order);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            // Logs the final encoded URL in addition to the JSON logged above.
            MomentManager.logDebug("getViewerList request : " + url);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                MomentManager.logDebug("getViewerList response : " + response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1212, response);
                        List<ViewerInfo> dataList = new ArrayList<>();
                        // optJSONArray returns null when browse_info is missing, which gives an
                        // empty page instead of an error.
                        JSONArray array = response.optJSONArray("browse_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each viewer needs user_id and upd_dt; a missing one throws and
                                // fails the whole reply.
                                int userId = array.getJSONObject(i).getInt("user_id");
                                String updTime = array.getJSONObject(i).getString("upd_dt");
                                dataList.add(new ViewerInfo(userId, updTime));
                            }
                        }
                        String nextOrder = response.getString("order_id");
                        boolean finished = response.getInt("finish") == 0;
                        ShareInfo shareInfo = info.getShareInfo();
                        // Only the first page ("0") replaces the moment's stored viewers; later
                        // pages are returned to the caller but not added to the moment.
                        if ("0".equals(order)) {
                            shareInfo.getShares().clear();
                            shareInfo.getShares().addAll(dataList);
                        }
                        // The moment's count is set to the size of this page alone, so after a
                        // later page it no longer reflects the first page.
                        shareInfo.setCount(dataList.size());
                        result.setData(dataList);
                        // extra carries the next order_id as a String, the value to pass as order
                        // next time.
                        result.setExtra(nextOrder);
                        result.setComplete(finished);
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getViewerList parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getViewerList failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 举报
     *
     * @param info      MomentInfo
     * @param reportID  int
     * @param complete  CompletionCallback
     */
    public static void reportMoment(final MomentInfo info, final int reportID, final CompletionCallback<Integer> complete) {
        // The callback is named complete here; data is never set, only success.
        final ApiResult2<Integer> result = new ApiResult2<>(false);

        String url = getApiHost() + "/report/report_moment";

        try {
            // requestCard is called with a null second argument, and its card type decides which
            // name is reported below.
            UserCard card = UserCardManager.requestCard(info.getUserId(), null);
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1137);
            json.put("task_id", info.getMomentId());
            json.put("report_type", reportID);
            // The reporter's name is the last login name from app settings.
            json.put("user_name", AppSettings.getLastLoginName());
            json.put("report_id", info.getUserId()); // 被举报id
            // With card type 0 the card's user name is reported; otherwise the name stored on the
            // moment is used.
            if (card.getCardType() == 0) {
                json.put("report_name", card.getUserName());
            } else {
                json.put("report_name", info.getUserName());
            }
            json.put("root_thread_id", info.getRootMomentId());
            json.put("thread_id", info.getMomentId());
            json.put("report_content", info.getContent());

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");

            // The request is sent inside the try, so any error while building skips the request
            // and goes to the catch.
            Http.getAsync(url, new JsonCallback() {
                public void handleResponse(JSONObject response, Headers headers) {
                    // optInt with -1 as the default means a missing code counts as failure instead
                    // of throwing.
                    int resultCode = response.optInt("code", -1);
                    if (resultCode == 0) {
                        result.setSuccess(true);
                    }
                    complete.onCompleted(result);
                }

                @Override
                public void onFailure(Exception e) {
                    complete.onCompleted(result);
                }

                @Override
                public void onResponse(Object o, Headers headers) {
                    handleResponse((JSONObject) o, headers);
                }
            });
        } catch (Exception e) {
            MomentManager.logDebug("reportMoment error. " + e.toString());
            e.printStackTrace();
            complete.onCompleted(result);
        }

    }

    /**
     * 构建 attach 上传索引的 json
     *
     * @param info AttachInfo
     * @return JSONObject
     * @throws JSONException
     */
    public static JSONObject buildAttachJson(AttachInfo info) throws JSONException {
        // op_type and task_id are both 4068; the attachment's size is sent as file_length.
        JSONObject json = CommonWebApi.buildBaseParams();
        json.put("op_type", 4068);
        json.put("task_id", 4068);
        json.put("attach_type", info.getAttachType());
        json.put("attach_name", info.getAttachName());
        json.put("file_length", info.getAttachSize());
        return json;
    }

    public static void uploadAttachs(final String momentId, final int momentType, final List<AttachInfo> attachList, final SuccessListener listener) {
        // One upload task per attachment, each tagged with the moment type.
        final List<UploadTask> taskList = new ArrayList<>();
        for (int i = 0; i < attachList.size(); i++) {
            taskList.add(new MomentUploadTask(attachList.get(i), momentType));
        }
        // An empty attachment list never starts an upload and reports failure on the common thread
        // instead.
        if (taskList.size() > 0) {
            UploadManager uploadManager = new UploadManager();
            uploadManager.setCallback(new UploadCallback() {
                @Override
                public <T> void onResult(String key, T result) {

                }

                @Override
                public void onAllDone() {
                    listener.isSuccess(true);
                }

                @Override
                public void onError() {
                    AppLogger.e("uploadAttachs failed" + " momentType = " + momentType);
                    listener.isSuccess(false);
                }

                @Override
                public void onProgress(String taskKey, int progress) {
                    // Progress is applied only when the current upload's path equals momentId, so
                    // events from other uploads do not move its progress.
                    if ((MomentManager.getCurrentUpload() != null && momentId != null) && MomentManager.getCurrentUpload().getPath() != null
                            && MomentManager.getCurrentUpload().getPath().equals(momentId)) {
                        MomentManager.getCurrentUpload().setProgress(progress);
                        // After updating progress an empty message is sent so listeners can read
                        // the new value.
                        MessageProxy.sendEmptyMessage(40200049);
                    }
                }
            });
            uploadManager.startUpload(taskList);
        } else {
            // Posted to another thread, so the failure is reported asynchronously just like a real
            // upload result.
            Dispatcher.runOnCommonThread(() -> notifyUploadFailed(listener));
        }
    }

    /**
     * 通知上传失败
     *
     * @param listener
     */
    private static void notifyUploadFailed(SuccessListener listener) {
        listener.isSuccess(false);
    }

    /**
     * 获取附件的 url
     *
     * @param info AttachInfo
     * @return url
     */
    public static String getAttachUrl(AttachInfo info) {
        // Six path segments: 7001, moment id, user id, attach type, commit time and name. For
        // example, moment "a1", user 12, type 3, time 1000 and name "pic" give
        // "/7001/a1/12/3/1000/pic" after the download host.
        String url = "/%s/%s/%s/%s/%s/%s";
        return String.format(
                Locale.getDefault(),
                ApiUrls.getMomentDlUrl() + url,
                7001,
                info.getMomentId(),
                info.getUserId(),
                info.getAttachType(),
                info.getCommitTime(),
                info.getAttachName()
        );
    }

    public static String getClientPackUrl(AttachInfo info) {
        try {
            // Builds a download link instead of sending a request; the attachment's identifying
            // fields travel in the encoded json parameter.
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 7047);
            json.put("thread_id", info.getMomentId());
            json.put("user_id", info.getUserId());
            json.put("attach_type", info.getAttachType());
            json.put("commit_dt", info.getCommitTime());
            json.put("attach_name", info.getAttachName());
            return ApiUrls.getMomentDlUrl() + "/download_client_pack.php?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty string is returned when the JSON cannot be built or encoded, so callers must
        // handle "".
        return "";
    }

    /**
     * 获取附件缩略图的 url
     *
     * @param info AttachInfo
     * @param size 图片大小
     * @return url
     */
    public static String getAttachThumbnailUrl(AttachInfo info, MomentImageLoader.ImageSize size) {
        String url = "/%s/%s/%s/%s/%s/%s/%s";
        // SMALL adds "_s" and MEDIUM adds "_m"; any other size keeps the plain name.
        String suffix = "";
        switch (size) {
            case SMALL:
                suffix = "_s";
                break;
            case MEDIUM:
                suffix = "_m";
                break;
        }
        String fileName = info.getAttachName() + suffix;
        // Seven placeholders: the same six as getAttachUrl, with the name carrying the size
        // suffix, plus the minimum version code as a final segment. For example, "pic" at SMALL
        // becomes ".../1000/pic_s/<version>".
        return String.format(
                Locale.getDefault(),
                ApiUrls.getMomentDlUrl() + url,
                7001,
                info.getMomentId(),
                info.getUserId(),
                info.getAttachType(),
                info.getCommitTime(),
                fileName,
                VersionManager.getMinVersionCode()
        );
    }

    public static String getAttachBaseUrl(AttachInfo info) {
        // Returns null for a null attachment instead of throwing.
        if (info != null) {
            // Unlike getAttachUrl there is no leading slash, no host and no locale; the result is
            // the bare path "7001/moment/user/type/time/name".
            String url = "%s/%s/%s/%s/%s/%s";
            return String.format(
                    url,
                    "7001",
                    info.getMomentId(),
                    info.getUserId(),
                    info.getAttachType(),
                    info.getCommitTime(),
                    info.getAttachName()
            );
        }
        return null;
    }

    /**
     * 解析动态信息
     *
     * @param object JSON
     * @return
     */
    public static MomentInfo parseMoment(JSONObject object) {
        // Parses one moment object. Any exception inside yields null, so callers treat null as an
        // unreadable entry.
        if (object == null) return null;
        MomentInfo info = null;
        try {
            info = new MomentInfo();
            info.setUserId(object.optInt("user_id"));
            info.setUserName(object.optString("user_name"));
            // The optString and optInt reads fill missing keys with empty strings and zeros
            // instead of throwing.
            info.setMomentId(object.optString("thread_id"));
            info.setRootMomentId(object.optString("root_thread_id"));
            info.setFormatDesc(object.optString("format_desc"));
            info.setContent(object.optString("content"));
            // commit_dt goes through parseCommitTime, so a missing value becomes 0 while a
            // non-numeric one throws and discards the whole moment.
            info.setCommitTime(parseCommitTime(object.optString("commit_dt")));
            info.setPowerType(object.optInt("power_type"));
            // Optional flags are copied only when present, so values already set on a new
            // MomentInfo stay in place otherwise; is_top goes to recommended and is_top2 goes to
            // liked.
            if (object.has("is_top")) {
                info.setRecommended(object.optInt("is_top"));
            }
            if (object.has("is_top2")) {
                info.setLiked(object.optInt("is_top2"));
            }
            if (object.has("type")) {
                info.setType(object.optInt("type"));
            }
            if (object.has("play_num")) {
                info.setPlayNum(object.optInt("play_num"));
            }
            // room_id is stored as the relation value.
            info.setRelation(object.optInt("room_id"));
            if (object.has("thread_a_info")) {
                // optString returns an array value as its JSON text, so thread_a_info is read
                // whether the server sends an array or a string holding one.
                String threadInfo = object.optString("thread_a_info");
                if (!TextUtils.isEmpty(threadInfo)) {
                    JSONArray array = new JSONArray(threadInfo);
                    for (int i = 0; i < array.length(); i++) {
                        UserBrief referInfo = parseReferInfo(array.getJSONObject(i));
                        if (referInfo != null) {
                            info.getUserBriefs().getUserBriefs().add(referInfo);
                        }
                    }
                }
            }
            // The uplink fields describe the comment target and go into the moment's LocationInfo,
            // matching what sendComment sends.
            LocationInfo locationInfo = info.getLocation();
            locationInfo.setName(object.optString("uplink_thread_id"));
            if (object.has("uplink_user_id")) {
                locationInfo.setType(object.optInt("uplink_user_id"));
            }
            if (object.has("uplink_user_name")) {
                locationInfo.setAddress(object.optString("uplink_user_name"));
            }

            MomentLikeInfo likeInfo = info.getLikeInfo();
            if (object.has("commend_num")) {
                likeInfo.setLikeNum(object.optInt("commend_num"));
            }
            if (object.has("is_commend")) {
                // Any non-zero is_commend is stored as 1, so the state is only ever 0 or 1.
                likeInfo.setState(object.optInt("is_commend") == 0 ? 0 : 1);
            }
            // commend_info must contain symbol and list when present; if either is missing the
            // whole moment parses to null.
            if (object.has("commend_info")) {
                JSONObject commendInfo = object.getJSONObject("commend_info");
                MomentManager.logDebug("parse commend_info data : " + commendInfo);
                likeInfo.setSymbol(commendInfo.getString("symbol"));
                JSONArray array = commendInfo.getJSONArray("list");
                for (int j = 0; j < array.length(); j++) {
                    MomentUserInfo momentUserInfo = parseLike(array.getJSONObject(j));
                    if (momentUserInfo != null) likeInfo.getLikeList().add(momentUserInfo);
                }
                // finish is optional in the embedded like data; 0 marks the likes as finished.
                if (commendInfo.has("finish")) {
                    likeInfo.setFinished(commendInfo.getInt("finish") == 0);
                }
            }

            MomentReward reward = info.getReward();
            if (object.has("reward_num")) {
                reward.setRewardNum(object.optInt("reward_num"));
            }
            if (object.has("is_reward")) {
                // Any non-zero is_reward becomes 1, the same as for likes.
                reward.setRewardState(object.optInt("is_reward") == 0 ? 0 : 1);
            }
            // The embedded reward data has the same shape as commend_info: symbol, list and an
            // optional finish.
            if (object.has("reward_info")) {
                JSONObject rewardInfo = object.getJSONObject("reward_info");
                MomentManager.logDebug("parse reward_info data : " + rewardInfo);
                reward.setRewardSymbol(rewardInfo.getString("symbol"));
                JSONArray array = rewardInfo.getJSONArray("list");
                for (int j = 0; j < array.length(); j++) {
                    RewardInfo rewardUserInfo = parseReward(array.getJSONObject(j));
                    if (rewardUserInfo != null) reward.getRewardList().add(rewardUserInfo);
                }
                if (rewardInfo.has("finish")) {
                    reward.setRewardFinish(rewardInfo.getInt("finish") == 0);
                }
            }

            MomentListBase comments = info.getComments();
            if (object.has("comment_num")) {
                // comment_num is stored through setUserId on the comment list.
                comments.setUserId(object.getInt("comment_num"));
            }
            if (object.has("comment_info")) {
                JSONObject commentInfo = object.getJSONObject("comment_info");
                MomentManager.logDebug("parse comment_info data : " + commentInfo);
                // The embedded comment symbol becomes the cursor that getCommentList sends later.
                comments.setCurDT(commentInfo.getString("symbol"));
                JSONArray array = commentInfo.getJSONArray("list");
                for (int j = 0; j < array.length(); j++) {
                    MomentInfo comment = parseComment(array.getJSONObject(j));
                    if (comment != null) comments.getMoments().add(comment);
                }
                if (commentInfo.has("finish")) {
                    comments.setFinish(commentInfo.getInt("finish") == 0);
                }
            }
            if (object.has("comment_intro")) {
                // Each comment_intro entry is parsed with parseComment and added to the child
                // moments.
                JSONArray array = object.optJSONArray("comment_intro");
                for (int i = 0; i < array.length(); i++) {
                    MomentInfo child = parseComment(array.optJSONObject(i));
                    info.getChildMoments().add(child);
                }
            }

            AttachInfoList attachList = info.getAttachList();
            if (object.has("attach_info")) {
                // Each attachment goes through parseAttach; unreadable ones return null and are
                // skipped.
                JSONArray array = object.getJSONArray("attach_info");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        AttachInfo attach = parseAttach(array.getJSONObject(i));
                        if (attach != null) attachList.getAttachments().add(attach);
                    }
                }
            }

            // 类型 1 且没有附件时改为类型 2147483646
            if (info.getType() == 1 && attachList.getAttachments().size() == 0) {
                info.setType(2147483646);
            }

            CommentCount commentCount = info.getCommentCount();
            if (object.has("share_num")) {
                commentCount.setCount(object.getInt("share_num"));
            }

            // forward_num goes into the forward type, the root thread id into the forward text and
            // the root user id into the forward count, the same mapping sendMoment sends back.
            ForwardInfo forwardInfo = info.getForward();
            forwardInfo.setForwardType(object.optInt("forward_num"));
            forwardInfo.setForwardText(object.optString("forward_root_thread_id", ""));
            forwardInfo.setForwardCount(object.optInt("forward_root_user_id", 0));

            // The original moment is parsed recursively only when the value is a non-null object;
            // any other value is ignored.
            if (!object.isNull("origin_thread_info") && object.get("origin_thread_info") instanceof JSONObject) {
                forwardInfo.setForwardedMoment(parseMoment(object.getJSONObject("origin_thread_info")));
            }
            // 转发动态
            if (forwardInfo.getForwardCount() != 0 && forwardInfo.getForwardText() != null && !forwardInfo.getForwardText().equals("")) {
                info.setType(2147483645);
            }

            StatusInfo statusInfo = info.getStatusInfo();
            statusInfo.setUrl(object.optString("thread_label", ""));
            // Defaults when missing: gender 1, the numeric fields 0, and the strings "".
            statusInfo.setCount(object.optInt("gender", 1));
            statusInfo.setKind(object.optInt("birthday", 0));
            statusInfo.setLabel(object.optString("area", ""));
            statusInfo.setRank(object.optInt("is_liang", 0));
            statusInfo.setStatus(object.optInt("grade", 0));
            statusInfo.setLevel(object.optInt("charm", 0));
            // wealth_value is read through JsonUtils.getLongValue rather than optLong.
            statusInfo.setTime(JsonUtils.getLongValue(object, "wealth_value"));


            ShareInfo shareInfo = info.getShareInfo();
            // Viewer entries use the lenient opt readers, so a partial entry adds a ViewerInfo
            // with 0 or "" instead of failing.
            List<ViewerInfo> symbol = new ArrayList<>();
            if (object.has("browse_info")) {
                JSONArray browse_symbols = object.getJSONArray("browse_info");
                if (browse_symbols != null) {
                    for (int j = 0; j < browse_symbols.length(); j++) {
                        int userId = browse_symbols.getJSONObject(j).optInt("user_id");
                        String updTime = browse_symbols.getJSONObject(j).optString("upd_dt");
                        symbol.add(new ViewerInfo(userId, updTime));
                    }
                }
            }
            shareInfo.getShares().addAll(symbol);
            // browse_num is the moment's view total, separate from the number of viewer entries
            // listed.
            shareInfo.setCount(object.optInt("browse_num"));

            // A fully parsed moment is marked with state 0.
            info.setState(0);
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse momentInfo JSONObject data Error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Reads the fields a comment uses, including author and reply target; only a non-numeric
     * commit_dt can make it return null.
     */
    private static MomentInfo parseComment(JSONObject object) {
        if (object == null) return null;
        MomentInfo info = null;
        try {
            info = new MomentInfo();
            info.setUserId(object.optInt("user_id"));
            info.setUserName(object.optString("user_name"));
            info.setMomentId(object.optString("thread_id"));
            info.setAuthorId(object.optInt("author_id"));
            info.setAuthorName(object.optString("author_name"));
            info.setRootMomentId(object.optString("root_thread_id"));
            info.setFormatDesc(object.optString("format_desc"));
            info.setContent(object.optString("content"));
            info.setCommitTime(parseCommitTime(object.optString("commit_dt")));

            LocationInfo locationInfo = info.getLocation();
            // Reads the same uplink keys that sendComment writes, with 0 or "" when a key is
            // missing.
            locationInfo.setName(object.optString("uplink_thread_id"));
            locationInfo.setType(object.optInt("uplink_user_id"));
            locationInfo.setAddress(object.optString("uplink_user_name"));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse comment data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Commit times travel as strings: null or "" gives 0, while a non-numeric value throws
     * NumberFormatException to the caller's catch.
     */
    private static long parseCommitTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        return Long.valueOf(time);
    }

    /**
     * thread_id, attach_idx and user_id are optional, while attach_type, commit_dt and assist are
     * required; a missing required key yields null.
     */
    private static AttachInfo parseAttach(JSONObject object) {
        if (object == null) return null;
        AttachInfo info = null;
        try {
            info = new AttachInfo();
            info.setUserId(object.optInt("user_id"));
            info.setMomentId(object.optString("thread_id"));
            info.setAttachIdx(object.optInt("attach_idx"));
            String attachName = object.optString("attach_name");
            info.setAttachName((info.getAttachType() == 3 && attachName.contains(".")) || (info.getAttachType() == 8 && attachName.contains(".")) ? attachName.substring(0, attachName.indexOf(".")) : attachName);
            info.setAttachType(object.getInt("attach_type"));
            // A missing or non-numeric attach_size is ignored, so the size keeps its default
            // instead of failing the attachment.
            try {
                info.setAttachSize(Float.valueOf(object.getString("attach_size")));
            } catch (Exception e) {
                // attach_size 无效时忽略
            }
            info.setCommitTime(parseCommitTime(object.getString("commit_dt")));
            info.setAssistText(object.getString("assist"));
            // Upload state 0 is set only after every required field was read.
            info.setUploadState(0);
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse attach data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Both user_id and commit_dt are required; a missing or non-numeric one returns null.
     */
    private static MomentUserInfo parseLike(JSONObject object) {
        if (object == null) return null;
        MomentUserInfo info = null;
        try {
            info = new MomentUserInfo();
            info.setUserId(object.getInt("user_id"));
            info.setCommitTime(parseCommitTime(object.getString("commit_dt")));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse like data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * user_id, thread_id, product_id and commit_dt are all required, so a reward entry missing any
     * of them returns null.
     */
    private static RewardInfo parseReward(JSONObject object) {
        if (object == null) return null;
        RewardInfo info = null;
        try {
            info = new RewardInfo();
            info.setUserId(object.getInt("user_id"));
            info.setMomentId(object.getString("thread_id"));
            info.setProductId(object.getInt("product_id"));
            info.setCommitTime(parseCommitTime(object.getString("commit_dt")));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse reward data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Reads topics for search results: like parseTopicItem, but it sets the flag from
     * is_url_effective and does not read theme_url.
     */
    public static TopicInfo parseTopic(JSONObject object) {
        if (object == null) return null;
        TopicInfo info = null;
        try {
            info = new TopicInfo();
            info.setTopicId(object.optInt("theme_id")); //话题ID
            info.setTitle(object.optString("theme_title"));
            info.setLabel(object.optString("theme_label"));
            info.setDescription(object.optString("theme_desc"));
            info.setVisitNum(object.optInt("theme_visit_num"));
            info.setMomentNum(object.optInt("theme_thread_num"));
            info.setPartakeNum(object.optInt("theme_partake_num"));
            // The key is "is_recommmend" with three m's, the spelling this code reads.
            info.setRecommend(object.optInt("is_recommmend"));
            info.setCover(object.optString("file_name"));
            info.setFlag(object.optInt("is_url_effective"));
            info.setInsertDt(object.optString("insert_dt"));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse topic data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Topic parser used by the recommend lists and the hot-topic detail; it stores theme_url and
     * does not read is_url_effective.
     */
    private static TopicInfo parseTopicItem(JSONObject object) {
        if (object == null) return null;
        TopicInfo info = null;
        try {
            info = new TopicInfo();
            info.setTopicId(object.optInt("theme_id")); //话题ID
            info.setTitle(object.optString("theme_title"));
            info.setLabel(object.optString("theme_label"));
            info.setDescription(object.optString("theme_desc"));
            info.setVisitNum(object.optInt("theme_visit_num"));
            info.setMomentNum(object.optInt("theme_thread_num"));
            info.setPartakeNum(object.optInt("theme_partake_num"));
            info.setCover(object.optString("file_name"));
            info.setRecommend(object.optInt("is_recommmend"));
            info.setInsertDt(object.optString("insert_dt"));
            info.setThemeUrl(object.optString("theme_url"));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse topic data error. " + e.toString());
            info = null;
        }
        return info;
    }

    /**
     * Reads one mentioned user; a missing name becomes "" and a missing id becomes 0.
     */
    private static UserBrief parseReferInfo(JSONObject object) {
        if (object == null) return null;
        UserBrief info = null;
        try {
            info = new UserBrief();
            info.setUserId(object.optInt("user_id"));
            info.setUserName(object.optString("user_name", ""));
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse ReferInfo data error. " + e.toString());
            info = null;
        }
        return info;
    }


    /**
     * Base URL used by the calls that go to the moment host.
     */
    private static String getMomentHost() {
        return ApiUrls.getMomentUrl();
    }

    /**
     * Base URL for most calls here; their paths such as "/timeline/..." are appended to it.
     */
    private static String getApiHost() {
        return ApiUrls.getMtsUrl();
    }


    /**
     * The building of the link is left to CommonWebApi.buildCallUrl with the "theme" path and
     * false as its flag.
     */
    public static String getThemeUrl(String symbol) {
        String path = "theme";
        return CommonWebApi.buildCallUrl(path, symbol, false);
    }

    /**
     * @param symbol
     * @param listType
     * @param callback
     */
    public static void getLatestMoments(String symbol, int listType, final CompletionCallback<List<MomentInfo>> callback) {
        // Fetches a page of the hot timeline; the symbol returned in extra is what the caller
        // passes back for the next page.
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/timeline/hot_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1230);
            json.put("task_id", 1);
            // org.json removes a key when put is given null, and later puts overwrite earlier
            // ones, so only the symbol and listType values below are actually sent.
            json.put("symbol", null);
            json.put("is_list", 0);
            json.put("author_id", MasterManager.getMasterId());
            json.put("type", 0);
            json.put("symbol", symbol);
            json.put("is_list", listType);

            // The logged text adds "?json=" again because the URL already ends with it; the
            // encoded request is unaffected.
            MomentManager.logDebug(url + "?json=" + json.toString());
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getLatestImageMoments result response : " + response);
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(1230, response);
                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }

                        result.setSuccess(true);
                        result.setData(dataList);
                        // extra carries the next symbol only when the reply has one; otherwise it
                        // stays null.
                        if (response.has("symbol")) {
                            result.setExtra(response.optString("symbol"));
                        }

                        // complete is set only when finish is present, so a reply without it
                        // leaves complete unchanged.
                        if (response.has("finish")) {
                            result.setComplete(response.getInt("finish") == 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getLatestMoments parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getLatestMoments failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 精彩动态
     *
     * @param callback
     */
    public static void getWonderfulRecordMoments(String recentSymbol, final CompletionCallback<List<MomentInfo>> callback) {
        // Paged by a symbol in the same way as getLatestMoments, but without op_type or
        // HttpCounter.
        final ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/timeline/recommend_voice_timeline?json=";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("c_type", 1);
            json.put("task_id", 1);
            json.put("symbol", recentSymbol);
            json.put("ver", VersionManager.getMinVersionCode());
            json.put("user_id", MasterManager.getMasterId());

            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getWonderfulRecordMoments result response : " + response);
                    int resultValue = response.getInt("code");
                    if (resultValue == 0) {
                        List<MomentInfo> dataList = new ArrayList<>();
                        JSONArray list = response.getJSONArray("thread_info");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                // optJSONObject returns null for entries that are not objects, so
                                // they are skipped instead of throwing.
                                JSONObject object = list.optJSONObject(i);
                                MomentInfo moment;
                                if (object != null) {
                                    moment = parseMoment(object);
                                    if (moment != null) {
                                        dataList.add(moment);
                                    }
                                }
                            }
                        }

                        result.setSuccess(true);
                        result.setData(dataList);
                        // The next cursor comes back in extra as a String when the reply includes
                        // one.
                        if (response.has("symbol")) {
                            result.setExtra(response.optString("symbol"));
                        }

                        if (response.has("finish")) {
                            result.setComplete(response.getInt("finish") == 0);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getWonderfulRecordMoments parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getWonderfulRecordMoments failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取话题热门动态
     *
     * @param symbol   标志
     * @param callback CompletionCallback
     */
    public static void getHotTopicDetail(final String topicId, final String symbol, final CompletionCallback<List<Object>> callback) {
        // A successful result holds three items in a fixed order: the next symbol (String), the
        // moments (List of MomentInfo) and the topic (TopicInfo, possibly null). Callers read them
        // by position.
        final ApiResult2<List<Object>> result = new ApiResult2<>(false);

        String url = getApiHost() + "/timeline/topic_hot_timeline";

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("c_type", 1);
            json.put("task_id", 1);
            json.put("symbol", symbol);
            // The topicId argument is sent as theme_title.
            json.put("theme_title", topicId);
            json.put("ver", VersionManager.getMinVersionCode());
            json.put("user_id", MasterManager.getMasterId());

            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        List<MomentInfo> dataList = new ArrayList<>();
                        List<Object> dataArray = new ArrayList<>();
                        // theme_info, thread_info and symbol are all required; a missing one fails
                        // the reply through the catch.
                        JSONObject themeJson = response.getJSONObject("theme_info");
                        JSONArray list = response.getJSONArray("thread_info");
                        String recommendedSymbol = response.getString("symbol");
                        TopicInfo info = parseTopicItem(themeJson);
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                MomentInfo moment = parseMoment(object);
                                if (moment != null) dataList.add(moment);
                            }
                        }
                        result.setComplete((response.getInt("finish") == 0));
                        result.setSuccess(true);
                        // The insertion order sets the position of each item, so changing it
                        // breaks callers that read by index.
                        dataArray.add(recommendedSymbol);
                        dataArray.add(dataList);
                        dataArray.add(info);
                        result.setData(dataArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MomentManager.logDebug("getHotTopicDetail parse response JSONObject data error");
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getHotTopicDetail failure");
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 获取订阅列表
     *
     * @param callback CompletionCallback
     */
    public static void getSubscribeUserList(final CompletionCallback<List<IdKey>> callback) {
        // Reads the ids of users the signed-in user is subscribed to; extra stays
        // Integer.MAX_VALUE until a code is read.
        String url = getMomentHost();
        final ApiResult2<List<IdKey>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("task_id", MasterManager.getMasterId());
            // Gender comes from the signed-in user's card and is sent along with the master id.
            json.put("gender", UserCardManager.getMasterCard().getGenderType());

            MomentManager.logDebug(url + "?json=" + json.toString());
            // The path is added to the moment host together with the encoded JSON; the debug log
            // above shows the host only.
            url += "/service/get_subscribe_user_list.php?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("getSubscribeUserList result response : " + response);
                    // The code is read as a string and then parsed, so both "0" and 0 count as
                    // success, while a non-numeric code throws into the catch.
                    int resultCode = Integer.valueOf(response.getString("code"));
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        // HttpCounter is given 0 as the op code because this request sends no
                        // op_type.
                        HttpCounter.increase(0, response);
                        List<IdKey> dataList = new ArrayList<>();

                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            String id = array.getString(i);
                            // Empty id strings are skipped; a non-numeric id throws, and the catch
                            // then reports failure for the whole list.
                            if (!TextUtils.isEmpty(id))
                                dataList.add(new IdKey(Integer.valueOf(id)));
                        }
                        result.setSuccess(true);
                        result.setData(dataList);
                    }
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    MomentManager.logDebug("getSubscribeUserList parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("getSubscribeUserList failure");
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 保存订阅列表
     *
     * @param dataList List<IdKey>
     * @param model    int
     */
    public static void setSubscribeUserThread(List<IdKey> dataList, int model) {
        // A null or empty list returns immediately, and no request is sent.
        if (dataList == null || dataList.size() == 0) return;
        String url = getMomentHost();
        // Success is never passed to a callback; it is only broadcast through MessageProxy below.
        final ApiResult2<Object> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("task_id", MasterManager.getMasterId());

            JSONArray array = new JSONArray();
            for (IdKey userId : dataList)
                array.put(userId.getKey() + "");
            json.put("list", array);
            json.put("model", model);

            MomentManager.logDebug(url + "?json=" + json.toString());
            url += "/service/set_subscribe_user_thread.php?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    MomentManager.logDebug("setSubscribeUserThread result response : " + response);
                    int resultCode = Integer.valueOf(response.getString("code"));
                    result.setExtra(resultCode);
                    if (resultCode == 0) {
                        result.setSuccess(true);
                        // The result object is broadcast only when the code is 0; failures are
                        // only logged.
                        MessageProxy.sendMessage(40200041, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    MomentManager.logDebug("setSubscribeUserThread parse response JSONObject data error.");
                }
            }

            @Override
            public void onFailure(Exception e) {
                MomentManager.logDebug("setSubscribeUserThread failure");
                result.setSuccess(false);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * 分享状态上报
     *
     * @param type     标记
     * @param userId   用户id
     * @param threadId 动态id
     */
    public static void insertMomentShareLog(int type, int userId, String threadId, int threadType) {
        // Type 2147483646 is reported as 1, the same substitution sendMoment makes before sending.
        if (threadType == 2147483646) threadType = 1;
        // Goes to a different base URL from the other calls, with the path appended to it.
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_thread_share_record.php?json=";
        JSONObject json = CommonWebApi.buildBaseParams();
        try {
            json.put("share_type", type);
            json.put("author_id", userId);
            json.put("thread_id", threadId);
            json.put("thread_type", threadType);
            // If building fails, the URL is sent without its encoded JSON and the request still
            // goes out.
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                // The reply is only logged; nothing else uses it.
                AppLogger.i("insertMomentShareLog", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Sends the action type to the recording-log endpoint and ignores both the reply and failures.
     */
    public static void insertRecordingLog(int type) {
        String url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_thread_recording.php?json=";
        JSONObject json = CommonWebApi.buildBaseParams();
        try {
            json.put("task_id", 1);
            json.put("action_type", type);
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Follows one user. Unlike setSubscribeUserThread, the id is sent as a number and model
     * carries the source string; the outcome is shown only through toasts and local state.
     */
    public static void followWithUserId(int otherId, String source) {
        String url = getMomentHost() + "/service/set_subscribe_user_thread.php?json=";
        JSONObject json = CommonWebApi.buildBaseParams();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(otherId);
            json.put("list", jsonArray);
            json.put("model", source);
            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.i("followWithUserId", response.toString());

                // optInt with -1 as the default treats a missing code as a failure, which leads to
                // the generic failure toast.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    AppUtils.showToast(R.string.my_focus_success_tips);
                    // On success the focus category is synced, the id is added to the local id
                    // set, and a message carries the id and 1 to listeners.
                    FriendManager.getFocusCategory().sync();
                    FriendManager.getIdSet().add(otherId);
                    MessageProxy.sendMessage(40030035, otherId, 1);
                } else if (code == 1020043) {
                    AppUtils.showToast(R.string.my_focus_count_max_tips);
                } else if (code != 1020044) {
                    AppUtils.showToast(R.string.my_focus_fail_tips);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure shows the same toast as a generic rejection.
                AppUtils.showToast(R.string.my_focus_fail_tips);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });

    }

    /**
     * Loads one page of the music list; the symbol is sent as the paging position, and data is a
     * ListPage built by parseMusicList.
     */
    public static void getMusicList(long symbol, final CompletionCallback<ListPage> callback) {
        final ApiResult2<ListPage> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/music/music_list?json=";
        JSONObject json = CommonWebApi.buildBaseParams();

        try {
            json.put("task_id", 1);
            json.put("symbol", symbol);

            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                // optInt returns 0 when code is missing, so a reply without a code is treated as
                // success.
                int resultCode = response.optInt("code");
                result.setExtra(resultCode);
                if (resultCode == 0) {
                    result.setSuccess(true);
                    result.setData(parseMusicList(response));
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Reply fields are mapped by position rather than by meaning: code→pageNo, symbol→timestamp,
     * finish→pageSize, task_id→totalCount, count→version. Callers must read a ListPage through
     * this same mapping.
     */
    private static ListPage parseMusicList(JSONObject json) {
        ListPage listPage = new ListPage();
        listPage.setPageNo(json.optInt("code"));
        listPage.setTimestamp(json.optLong("symbol"));
        listPage.setPageSize(json.optInt("finish"));
        listPage.setTotalCount(json.optInt("task_id"));
        listPage.setVersion(json.optInt("count"));
        JSONArray jsonArray = json.optJSONArray("list");
        // With a missing or empty list, items are never set, so callers get whatever default the
        // ListPage holds.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return listPage;
        }
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each item maps music_desc→name, music_url→title, music_pic→avatar,
                // md5_code→subtitle, duration→time and id→id.
                JSONObject item = (JSONObject) jsonArray.get(i);
                if (item != null) {
                    ListItem listItem = new ListItem();
                    listItem.setName(item.optString("music_desc"));
                    listItem.setTitle(item.optString("music_url"));
                    listItem.setAvatar(item.optString("music_pic"));
                    listItem.setSubtitle(item.optString("md5_code"));
                    listItem.setTime(item.optLong("duration"));
                    listItem.setId(item.optInt("id"));
                    list.add(listItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listPage.setItems(list);
        return listPage;
    }

    /**
     * Sends the new privacy value for the moment together with its current power type; on success,
     * data holds the power_type the server returns.
     */
    public static void setPrivacy(int key_value, final MomentInfo mInfo, final CompletionCallback<Integer> callback) {
        ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/core/set_privacy?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("moment_id", mInfo.getMomentId());
            json.put("set_privacy", key_value);
            json.put("power_type", mInfo.getPowerType());

            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                // optInt returns 0 when code is missing, which also counts as success here.
                int code = response.optInt("code");
                result.setExtra(code);
                if (code == 0) {
                    // A missing power_type gives data 0.
                    result.setData(response.optInt("power_type"));
                    result.setSuccess(true);
                }

                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }

    /**
     * Reads the moment's privacy; on success, data holds the power_type from the reply, and extra
     * holds the code in every case.
     */
    public static void getPrivacyStatus(MomentInfo mInfo, final CompletionCallback<Integer> callback) {
        ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String url = getApiHost() + "/core/get_privacy_status?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("moment_id", mInfo.getMomentId());

            url += URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            public void handleResponse(JSONObject response, Headers headers) {
                // As in setPrivacy, a missing code reads as 0 and is treated as success.
                int code = response.optInt("code");
                result.setExtra(code);
                if (code == 0) {
                    result.setData(response.optInt("power_type"));
                    result.setSuccess(true);
                }

                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object o, Headers headers) {
                handleResponse((JSONObject) o, headers);
            }
        });
    }
    
}
