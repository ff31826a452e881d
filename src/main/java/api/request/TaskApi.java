/*
 * Wraps several server endpoints behind static methods. Each one builds a JSON parameter object
 * from CommonWebApi.buildBaseParams(), adds its own fields, URL-encodes the JSON as UTF-8 into a
 * json query parameter and sends an asynchronous GET through Http.getAsync. Replies arrive in an
 * anonymous JsonCallback whose helper method reads the integer code field, treats 0 as success and
 * maps the payload into an ApiResult2 created before the request. Methods that take a
 * CompletionCallback report through it with that captured result, which starts with success false,
 * so a network failure, a non-zero code and a parse exception all reach the caller as an
 * unsuccessful result. Two reporting methods send their request and ignore the reply.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONObject;

import common.ApiUrls;
import common.util.UserCardManager;
import task.data.PopState;
import task.data.TaskItem;

/**
 * Holds only static methods and no fields, so calls need no instance and share no state beyond
 * what each request captures.
 */
public class TaskApi {

    // 加载分享任务配置
    public static void loadShareTaskConfig(final CompletionCallback<String> callback) {
        // Created before the request and captured by the callback; it stays unsuccessful with no
        // data unless the reply parses with code 0, and every exit path hands the caller this same
        // object.
        final ApiResult2<String> result = new ApiResult2<>(false);

        String url = null;
        // JSONObject.put and URLEncoder.encode both declare checked exceptions; if either fails,
        // the caller gets the unsuccessful result at once and no request is sent.
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", 1);
            // The JSON text is percent-encoded so it survives inside the query string, for example
            // a space becomes "+" and an opening brace becomes %7B.
            url = ApiUrls.getPpwsBaseUrl() + "service/activity/get_limit_share_task_cfg.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseShareTaskConfig((JSONObject) response, headers);
            }

            // Failures reported by the HTTP layer end here, and the caller receives the untouched
            // result with success false.
            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            public void parseShareTaskConfig(JSONObject response, Headers headers) {
                try {
                    // getInt throws when code is absent or not numeric; the catch then leaves the
                    // result unsuccessful but still falls through to the completion call.
                    int code = response.getInt("code");
                    if (code == 0) {
                        // optString gives an empty string when task_url is missing, so a code 0
                        // reply without that key still counts as success.
                        String taskIds = response.optString("task_url");
                        result.setSuccess(true);
                        result.setData(taskIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try so the callback fires whether parsing succeeded, the code
                // was non-zero or an exception was thrown.
                callback.onCompleted(result);
            }
        });
    }

    // 日志：统计分享任务
    public static void logTaskShare(String shareUrl, int shareType, final CompletionCallback callback) {
        // The Integer data slot is never filled here, so callers learn only the success flag from
        // this reply.
        final ApiResult2<Integer> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", 1);
            // The share URL and share type travel inside the encoded JSON together with the fixed
            // task_id 1.
            baseParams.put("url", shareUrl);
            baseParams.put("share_type", shareType);
            url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_task_share.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                onTaskShareResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            // Only the code field is read; anything other than code 0 leaves success false.
            public void onTaskShareResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    public static void fetchSignInRewardConfig(final CompletionCallback<List<SignInRewardInfo>> callback) {
        final ApiResult2<List<SignInRewardInfo>> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            // The same 1180 is passed to HttpCounter.increase on success, so the request and its
            // counted reply share one operation number.
            baseParams.put("op_type", 1180);
            baseParams.put("task_id", 1);

            // This path is appended to getWsUrl with a leading slash, while the ppws paths are
            // appended to getPpwsBaseUrl without one.
            url = ApiUrls.getWsUrl() + "/attend/reward_config_list" +
                    "?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseSignInRewardConfig((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            public void parseSignInRewardConfig(JSONObject response, Headers headers) {
                try {
                    int errNo = response.getInt("code");
                    if (errNo == 0) {
                        HttpCounter.increase(1180, response);
                        List<SignInRewardInfo> list = new ArrayList<>();
                        // getJSONArray throws if list is missing or not an array, which drops into
                        // the catch and keeps the result unsuccessful.
                        org.json.JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                SignInRewardInfo rewardInfo = new SignInRewardInfo();
                                // Every field uses a strict getter, so one item missing any of
                                // these keys aborts the whole parse; success is set only after the
                                // loop, so no partial list is ever delivered.
                                rewardInfo.setRewardId(itemJson.getInt("reward_id"));
                                rewardInfo.setRewardCount(itemJson.getInt("reward_count"));
                                rewardInfo.setType(itemJson.getInt("reward_type"));
                                rewardInfo.setSignInNum(itemJson.getInt("sign_num"));
                                rewardInfo.setUpdateDate(itemJson.getString("upd_dt"));
                                rewardInfo.setIsLoop(itemJson.getInt("is_loop"));

                                // Entries whose sign_num is above 365 are skipped: sign_num 365 is
                                // kept while 366 is dropped, and the kept items stay in server
                                // order.
                                if (rewardInfo.getSignInNum() <= 365) {
                                    list.add(rewardInfo);
                                }
                            }
                        }
                        result.setSuccess(true);
                        result.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    // 获取推荐的新徒弟列表
    public static void getRecommendApprentices(final CompletionCallback<List<PopState>> callback) {
        // extra is preset to Integer.MAX_VALUE before the request, so callers see that value on
        // every outcome.
        final ApiResult2<List<PopState>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            // The id from MasterManager.getMasterId() is sent as task_id here instead of a fixed
            // number.
            baseParams.put("task_id", MasterManager.getMasterId());
            // The logged URL shows the raw JSON, not the encoded form that is actually requested.
            AppLogger.d("getRecommendApprentices url:" + ApiUrls.getPpwsBaseUrl() + "service/get_new_user_list.php?json=" + baseParams.toString(), false);
            url = ApiUrls.getPpwsBaseUrl() + "service/get_new_user_list.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseRecommendApprentices((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // The failure path checks for a null callback before calling it.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void parseRecommendApprentices(JSONObject response, Headers headers) {
                try {
                    int errno = response.getInt("code");
                    if (errno == 0) {
                        // Success is set before the list is read, so a malformed item afterwards
                        // leaves success true with no data attached.
                        result.setSuccess(true);
                        // optJSONArray returns null when list is absent, which gives a successful
                        // result that carries no list.
                        org.json.JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray != null) {
                            List<PopState> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                PopState popState = new PopState();
                                // User fields are packed into PopState slots: user_id into pop
                                // type, gender into pop level, and name, area, signature and
                                // birthday into the text slots; optInt and optString supply 0 or
                                // empty text for missing keys instead of throwing.
                                popState.setPopType(itemJson.optInt("user_id"));
                                popState.setPopLevel(itemJson.optInt("gender"));
                                popState.setTitle(itemJson.optString("user_name"));
                                popState.setSubtitle(itemJson.optString("area"));
                                popState.setContent(itemJson.optString("signature"));
                                popState.setButtonText(itemJson.optString("birthday"));
                                list.add(popState);
                            }
                            result.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Uses the same endpoint and the same parsing as getRecommendApprentices, adding rookie_list
     * and gender to the request.
     */
    public static void getRecommendApprenticesWithUserList(String userList, int sex, final CompletionCallback<List<PopState>> callback) {
        final ApiResult2<List<PopState>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", MasterManager.getMasterId());
            // userList goes in as one string value, not a JSON array, and sex as an integer gender
            // field.
            baseParams.put("rookie_list", userList);
            baseParams.put("gender", sex);
            AppLogger.d("getRecommendApprenticeWithUserList url:" + ApiUrls.getPpwsBaseUrl() + "service/get_new_user_list.php?json=" + baseParams.toString(), false);
            url = ApiUrls.getPpwsBaseUrl() + "service/get_new_user_list.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseRecommendApprenticesWithUserList((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            // Items map into PopState exactly as in getRecommendApprentices, so both callers can
            // read the lists the same way.
            public void parseRecommendApprenticesWithUserList(JSONObject response, Headers headers) {
                try {
                    int errno = response.getInt("code");
                    if (errno == 0) {
                        result.setSuccess(true);
                        org.json.JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray != null) {
                            List<PopState> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                PopState popState = new PopState();
                                popState.setPopType(itemJson.optInt("user_id"));
                                popState.setPopLevel(itemJson.optInt("gender"));
                                popState.setTitle(itemJson.optString("user_name"));
                                popState.setSubtitle(itemJson.optString("area"));
                                popState.setContent(itemJson.optString("signature"));
                                popState.setButtonText(itemJson.optString("birthday"));
                                list.add(popState);
                            }
                            result.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    // 日志上报
    public static void logOldBeltNewTaskEntry() {
        // Sends a single log request tagged with the master id; nothing is reported back to the
        // caller.
        final ApiResult2<List<PopState>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", MasterManager.getMasterId());
            AppLogger.d("getRecommendApprentices url:" + ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_old_belt_new_task_entry.php?json=" + baseParams.toString(), false);
            url = ApiUrls.getPpwsBaseUrl() + "service/log/insert_log_old_belt_new_task_entry.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both handlers below do nothing, so the outcome of the log request is never seen by any
        // caller.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseBeltResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
            }

            public void parseBeltResponse(JSONObject response, Headers headers) {

            }
        });
    }

    /**
     * Loads the medal list and converts each entry into a TaskItem, using the same op code both in
     * the request and for HttpCounter.
     */
    public static void fetchMedalConfig(int type, final CompletionCallback<List<TaskItem>> callback) {
        final ApiResult2<List<TaskItem>> result = new ApiResult2<>(false);

        result.setExtra(Integer.MAX_VALUE);
        // Declared as a final local so the anonymous callback can capture it for
        // HttpCounter.increase.
        final int MEDAL_CONFIG = 1179;
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("op_type", MEDAL_CONFIG);
            baseParams.put("task_id", MasterManager.getMasterId());

            url = ApiUrls.getWsUrl() + "/medal/config_list" +
                    "?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged after the try, so when building fails the log shows a null url.
        AppLogger.d("getMedalData url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseMedalConfig((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void parseMedalConfig(JSONObject response, Headers headers) {
                AppLogger.d("getMedalData res:" + response, false);
                try {
                    int errno = response.getInt("code");
                    if (errno == 0) {
                        // Counted only on code 0, before the list is parsed, so a reply that later
                        // fails to parse has still been counted.
                        HttpCounter.increase(MEDAL_CONFIG, response);

                        List<TaskItem> list = new ArrayList<>();
                        // getJSONArray throws when list is missing, leaving the result
                        // unsuccessful.
                        org.json.JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                TaskItem taskItem = new TaskItem();
                                // Medal keys land in TaskItem slots with different names, for
                                // example pre_medal_id goes to progress, picture to description,
                                // medal_desc to the icon URL, and min_progess and max_progess to
                                // time limit and rank; code reading these items must follow this
                                // mapping.
                                taskItem.setTaskId(itemJson.getInt("medal_id"));
                                taskItem.setProgress(itemJson.getInt("pre_medal_id"));
                                //下一个徽章ID
                                taskItem.setTotal(itemJson.getInt("next_medal_id"));
                                taskItem.setSortWeight(itemJson.getInt("weight"));
                                taskItem.setTitle(itemJson.getString("medal_name"));
                                taskItem.setDescription(itemJson.getString("picture"));
                                taskItem.setIconUrl(itemJson.getString("medal_desc"));
                                taskItem.setCount(itemJson.getInt("medal_type"));
                                taskItem.setMaxCount(itemJson.getInt("medal_level"));
                                taskItem.setTimeLimit(itemJson.getInt("min_progess"));
                                taskItem.setRank(itemJson.getInt("max_progess"));
                                taskItem.setExtra(itemJson.getString("get_condition"));
                                taskItem.setRoute(itemJson.getString("get_prompt"));
                                taskItem.setSubtitle(itemJson.getString("unit"));
                                // upd_dt is read with getInt, so a non-integer value there throws
                                // and discards the whole list.
                                taskItem.setSortIndex(itemJson.getInt("upd_dt"));

                                list.add(taskItem);
                            }
                        }
                        // Set after the loop, so success true always comes with the complete list.
                        result.setSuccess(true);
                        result.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Appends "_g" for the gray variant, so medal "12" with isGray true becomes "12_g" before
     * CommonWebApi.buildCallUrl forms the final string under "medal".
     */
    public static String buildMedalKey(String medalId, boolean isGray) {
        return CommonWebApi.buildCallUrl("medal", isGray ? medalId + "_g" : medalId, false);
    }

    /**
     * Reports the read state of one message with a fixed task_id 1001, and ignores the reply.
     */
    public static void reportApprenticeMessageRead(long smsId, int peerId, int isRead) {
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", 1001);
            baseParams.put("sms_id", smsId);
            baseParams.put("peer_id", peerId);
            baseParams.put("is_read", isRead);
            AppLogger.d("statisticsApprenticeReadMessage url:" + ApiUrls.getPpwsBaseUrl() + "service/second/update_tutor_sms_stat.php?json=" + baseParams.toString(), false);
            url = ApiUrls.getPpwsBaseUrl() + "service/second/update_tutor_sms_stat.php?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both handlers are empty, so neither success nor failure of the report is surfaced.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                onMessageReadResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
            }

            public void onMessageReadResponse(JSONObject response, Headers headers) {

            }
        });
    }

    public static void fetchGuideRookieList(int type, final CompletionCallback<List<Integer>> callback) {
        final ApiResult2<List<Integer>> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            // The gender comes from UserCardManager.getMasterCard(); if reading it throws, the
            // catch below runs.
            baseParams.put("gender", UserCardManager.getMasterCard().getGenderType());
            baseParams.put("task_id", 1);
            baseParams.put("type",type);
            url = ApiUrls.getWsUrl() + "/user/recom_list?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged after the try, so a failed build shows a null url.
        AppLogger.d("fetchGuideRookieTask url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseGuideRookieList((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void parseGuideRookieList(JSONObject response, Headers headers) {
                AppLogger.d("fetchGuideRookieTask res:" + response, false);
                try {
                    int errno = response.getInt("code");
                    if (errno == 0) {
                        List<Integer> list = new ArrayList<>();
                        // This endpoint returns its items under data rather than list;
                        // getJSONArray throws if that key is missing.
                        org.json.JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The cast needs each element to be an Integer as org.json parsed
                                // it; a value parsed as Long, Double or String throws
                                // ClassCastException, which is caught and leaves the result
                                // unsuccessful.
                                list.add((Integer) jsonArray.get(i));
                            }
                        }
                        result.setSuccess(true);
                        result.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }

    public static void fetchUserPageLike(final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        // Data is preset to 0 so callers always receive a number, even on failure.
        result.setData(0);
        String url = null;
        try {
            JSONObject baseParams = CommonWebApi.buildBaseParams();
            baseParams.put("task_id", 1);
            baseParams.put("gender", UserCardManager.getMasterCard().getGenderType());
            url = ApiUrls.getWsUrl() + "/daily_task/user_page_like?json=" + URLEncoder.encode(baseParams.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // extra carries the exception text, letting the caller see why the request was never
            // sent.
            result.setExtra(e.toString());
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseUserPageLike((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // On network failure extra holds the exception text while data stays 0 and success
                // stays false.
                result.setExtra(e.toString());
                callback.onCompleted(result);
            }

            public void parseUserPageLike(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                        // optInt defaults to 0, so a missing user_id gives the same data as a
                        // failed call; callers must check success to tell the two apart.
                        result.setData(response.optInt("user_id", 0));
                    }
                } catch (Exception e) {
                    // A parse exception also records its text in extra before the callback fires.
                    result.setExtra(e.toString());
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
        });
    }
}
