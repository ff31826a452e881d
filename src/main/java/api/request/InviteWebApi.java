/*
 * Asks the server for a coded share URL built from an invite code and share type, sending op_type
 * 1218 to /share/coded_url. The server's str value is returned in the result's extra field rather
 * than in data, and the callback is invoked exactly once on every path.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;

import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * // op_type      1218      请求类型
 */
public class InviteWebApi {

    /**
     * Both callback and inviteCode must be non-null, because inviteCode.toString() runs first and
     * the callback is used without a check.
     */
    public static void shareCodedUrl(String inviteCode, int shareType, final CompletionCallback<String> callback) {
        AppLogger.i("InviteWebAPI", inviteCode.toString());
        final ApiResult2<String> result = new ApiResult2<>(false);
        String urlStr = ApiUrls.getWsUrl();

        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("op_type", 1218);
            body.put("task_id", 1);
            body.put("str", inviteCode);
            body.put("type", shareType);
            AppLogger.i("InviteWebAPI", body.toString());
            urlStr = urlStr + "/share/coded_url?json=" + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
            return;
        }

        // The request is sent only when the try block above succeeded; a failure there has
        // already completed the callback.
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.i("InviteWebAPI", response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        // The request is counted under 1218 only for responses with code 0.
                        HttpCounter.increase(1218, response);
                        String strUrl = response.getString("str");
                        result.setExtra(strUrl);
                        result.setSuccess(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so a JSONException still reaches the callback. Success
                // stays false unless the code is 0 and str is present.
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }
        });

    }
}
