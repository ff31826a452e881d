/*
 * Sends tracking events to the log server and reports the server's response code back. Each method
 * adds its event fields to CommonWebApi.buildBaseParams(), URL-encodes the JSON onto getLogUrl()
 * plus a /trace/... path, and issues an asynchronous GET through Http.getAsync. All six methods
 * share that shape: the callback is optional, is called at most once per call, and success is set
 * only when the code is 0.
 */
package api.request;

import android.os.Build;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.UnidUtils;

import common.ApiUrls;

import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * TraceApi.java
 * ##日志跟踪#####################################
 * description：日志跟踪
 */

public class TraceApi {

    //临时埋点
    public static void postTempTrace(int tagId, final CompletionCallback<Integer> callback) {
        // Starts as a failure, so a build error, a network failure or an unreadable response all
        // report false.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String urlStr;
        // The path and the json= prefix are fixed first, and the encoded body is appended only if
        // building succeeds.
        urlStr = ApiUrls.getLogUrl() + "/trace/temp?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("tag_id", tagId);
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // A missing or non-numeric code throws here and skips setData, so the callback
                    // then gets no data.
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // Non-zero codes are stored too; for example, code 2 gives data 2 with success
                    // false.
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so every response reaches a non-null callback
                // exactly once.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a network failure the result keeps its initial state and carries no code.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    //点击埋点
    public static void postClickTrace(int tagId, final CompletionCallback<Integer> callback) {
        // Same flow as postTempTrace, but it also sends the device model and the combined device
        // ID.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String urlStr;
        urlStr = ApiUrls.getLogUrl() + "/trace/click?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("tag_id", tagId);
            // Build.MODEL is the device's model name as reported by Android.
            body.put("phone_type", Build.MODEL);
            body.put("device_token", UnidUtils.getCombinedDeviceID(AppUtils.getContext()));
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    //搜索埋点
    public static void postSearchTrace(int searchType, String searchKey, final CompletionCallback<Integer> callback) {
        // Same flow, but it sends a search type and the search keyword. A null keyword is left
        // out, because JSONObject.put with null removes the key.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String urlStr;
        urlStr = ApiUrls.getLogUrl() + "/trace/search?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("search_type", searchType);
            body.put("phone_type", Build.MODEL);
            body.put("search_key_word", searchKey);
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same flow, sending a tag ID and a chat room ID.
     */
    public static void postChatroomFriendMsgTrace(int tagId, long roomId, final CompletionCallback<Integer> callback) {
        // Uses the no-argument constructor, so its starting success flag is whatever ApiResult2
        // defaults to, unlike the three methods above, which start at false.
        final ApiResult2<Integer> result = new ApiResult2<>();
        String urlStr;
        urlStr = ApiUrls.getLogUrl() + "/trace/chatroom_friend_msg?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("tag_id", tagId);
            body.put("room_id", roomId);
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same flow, sending the peer ID, scene ID and operation type. The caller's opType occupies
     * the op_type field.
     */
    public static void postUserChatSceneSwitchTrace(int peerId, int sceneId, int opType, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>();
        String urlStr;
        urlStr = ApiUrls.getLogUrl() + "/trace/user_chat_scene_switch?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("peer_id", peerId);
            body.put("scene_id", sceneId);
            body.put("op_type", opType);
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same flow, sending only the list type on top of the base params.
     */
    public static void postNearbyPeopleListTrace(int listType, final CompletionCallback<Integer> callback) {
        // Like the two methods above, this starts from the no-argument ApiResult2 constructor, so
        // a failed call reports that default state.
        final ApiResult2<Integer> result = new ApiResult2<>();
        String urlStr;
        urlStr = ApiUrls.getLogUrl() + "/trace/nearby_people_list?json=";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("list_type", listType);
            urlStr += URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }
}
