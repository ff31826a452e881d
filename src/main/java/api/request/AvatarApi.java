/*
 * Uploads a user's avatar image and builds avatar addresses. uploadAvatar and getDefaultAvatar
 * both put their request parameters into a URL-encoded JSON query string built on
 * CommonWebApi.buildBaseParams(), send it asynchronously, and report through a caller-supplied
 * callback once the JSON reply's "code" field has been read. buildAvatarUrl makes no request and
 * only formats a CDN path.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.util.VersionManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONObject;

public class AvatarApi {

    /**
     * 头像上传回调接口
     */
    public interface UploadCallback {
        /**
         * 上传结果回调
         *
         * @param isSuccess 成功标记
         */
        void onResult(boolean isSuccess);
    }

    /**
     * 上传头像
     * @param userName  用户名
     * @param filePath 本地路径
     * @param uploadCallback 接口回调类
     */

    public static void uploadAvatar(int taskId, String userName, String filePath, final UploadCallback uploadCallback) {
        // A null callback makes the method return at once, so no file check and no upload take
        // place.
        if (uploadCallback == null) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            uploadCallback.onResult(false);
            return;
        }
        String url;
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("task_id", 1);
            json.put("op_type", 3001);
            json.put("file_length", file.length());
            json.put("user_name", userName);
            json.put("client_version", VersionManager.getMinVersionCode());
            // The parameters travel in the query as URL-encoded JSON under the "json" key, while
            // the image itself is sent as the request body.
            url = ApiUrls.getAvatarFilePackUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.e("upload_avatar", "json=" + json);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the parameters reports false and stops before any network
            // call is made.
            uploadCallback.onResult(false);
            return;
        }
        // The file is posted with content type image/jpeg; the response path and the failure path
        // both end in a call to onResult.
        Http.postFileAsync(url, "image/jpeg", file, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.e("upload_avatar", e.toString());
                uploadCallback.onResult(false);
            }

            public void parseResponse(JSONObject response, Headers headers) {
                boolean isSuccess = false;
                try {
                    AppLogger.e("upload_avatar", response.toString());
                    // A missing or non-numeric "code" throws and leaves isSuccess false. It is
                    // assigned before HttpCounter runs, so an exception from the counter does not
                    // undo a success that was already read.
                    isSuccess = response.getInt("code") == 0;
                    /*客户端接口统计*/
                    HttpCounter.increase(3001, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadCallback.onResult(isSuccess);
            }
        });
    }

    /**
     * 构建用户头像地址
     * @param userId      用户Id
     * @param snapVersion 头像更新标记
     * @param bigPhoto    头像尺寸
     * @return 头像地址
     */
    public static String buildAvatarUrl(int userId, int snapVersion, boolean bigPhoto) {
        // For example, userId 42, snapVersion 3 and bigPhoto true give the CDN base followed by
        // "7003/42/3"; with bigPhoto false the first segment is 7002.
        int type = bigPhoto ? 7003 : 7002;
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d",
                type, userId, snapVersion);
    }


    /**
     * 获取默认头像
     *
     * @param gender   用户性别
     * @param callback 接口回调类
     */

    public static void getDefaultAvatar(int gender, final CompletionCallback<Integer> callback) {
        // The result starts as unsuccessful and holds no data, so every early exit reports
        // failure.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl() + "/avatar/default?json=";
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("gender", gender);
            json.put("task_id", 1);
            url = url + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    // The code is stored whatever its value, so a reply with code 5 yields success
                    // false and data 5.
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because this sits in finally, the callback still runs when reading "code"
                    // throws.
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }
}
