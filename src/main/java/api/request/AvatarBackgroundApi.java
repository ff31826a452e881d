/*
 * Builds CDN image urls and uploads an avatar background image. The upload checks that the file
 * exists and packs the request parameters as url-encoded JSON into the query string. It then posts
 * the file body as image/jpeg asynchronously and reports through UploadCallback with the server's
 * success flag and url info.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONObject;

import common.ApiUrls;
import common.util.VersionManager;

public class AvatarBackgroundApi {
    /**
     * urlInfo is null when the upload failed locally or in transport; after a reply it holds the
     * url_info text, which may be empty.
     */
    public interface UploadCallback {
        void onCompleted(boolean success, String urlInfo);
    }

    public static String getImageUrl(String img) {
        // The image name is appended without any encoding, after a fixed numeric path segment.
        String urlStr = ApiUrls.getCdnBaseUrl() + 7046 + "/" + img;
        return urlStr;
    }

    public static void uploadBackgroundImage(int userId, String userName, String filePath, int imageBgId, final UploadCallback callback) {
        // Without a callback the method returns at once and nothing is uploaded.
        if (callback == null) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onCompleted(false, null);
            return;
        }
        String urlStr = null;
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 4057);
            json.put("background_id", imageBgId);
            json.put("task_id", 1);
            json.put("c_type", 1);
            json.put("file_length", file.length());
            json.put("user_name", userName);
            json.put("client_version", VersionManager.getMinVersionCode());
            // The parameters travel in the query string as one url-encoded JSON value, while the
            // file itself is the request body.
            urlStr = ApiUrls.getBlogFilePackUrl() +
                    "json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(false, null);
            return;
        }

        Http.postFileAsync(urlStr, "image/jpeg", file, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {

                callback.onCompleted(false, null);
            }

            public void handleResponse(JSONObject jsonObject, Headers headers) {
                String urlInfo = "";
                boolean success = false;
                try {
                    if (jsonObject.getInt("code") == 0){
                        success = true;
                    }
                    // optString yields an empty string when url_info is absent. If getInt throws
                    // first, urlInfo stays empty, success stays false and the counter is not
                    // increased.
                    urlInfo = jsonObject.optString("url_info");
                    HttpCounter.increase(4057, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(success, urlInfo);
            }
        });
    }

}
