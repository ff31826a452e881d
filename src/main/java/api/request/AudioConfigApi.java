/*
 * Both calls build the common base parameters, add an op_type and a task_id, and send the whole
 * JSON, URL-encoded, as one json query parameter. Each response is counted under its op_type.
 * checkConfig maps the answer to a ConfigListener code and downloads the file, while
 * uploadAudioModeResult returns whether the server answered code 0. Neither starts a thread of its
 * own.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import common.ApiUrls;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The audio mode configuration on the server: the check that downloads a newer one, and the
 * upload of the user's test results.
 */
public class AudioConfigApi {

    public interface ConfigListener {
        /**
         * @param code 0 checked (the file at the path is the server's, with token); -1 network
         *             error; -2 the server has nothing newer; -3 the server has no configuration
         */
        void onResult(int code, int token);
    }

    /**
     * Asks for the configuration newer than token and saves it to configPath. Runs on the
     * caller's thread.
     */
    public static void checkConfig(String configPath, int token, ConfigListener listener) {
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1190);
            json.put("task_id", 1);
            json.put("token", token);
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            String response = Http.getString(url);
            HttpCounter.increase(1190, response);
            JSONObject result = new JSONObject(response);
            // A missing code reads as -3, so an answer without a code or without a url is reported
            // as no configuration.
            if (result.optInt("code", -3) != 0 || !result.has("url")) {
                listener.onResult(-3, token);
                return;
            }
            // An answer without a token falls back to the request's token, which then matches and
            // reports -2; for example, token 5 sent and 5 returned means nothing newer.
            int serverToken = result.optInt("token", token);
            if (serverToken == token) {
                listener.onResult(-2, token);
                return;
            }
            // The download goes to configPath.tmp and is renamed only after getFile succeeds, so a
            // failed download leaves the existing file in place.
            File temp = new File(configPath + ".tmp");
            if (Http.getFile(result.getString("url"), temp.getPath()) && temp.renameTo(new File(configPath))) {
                listener.onResult(0, serverToken);
            } else {
                // A failed download or rename deletes the temporary file and reports -1 with the
                // caller's old token.
                temp.delete();
                listener.onResult(-1, token);
            }
        } catch (Exception e) {
            // Any exception, including an answer that is not JSON, is reported as -1 with the old
            // token.
            AppLogger.d("AudioConfigApi.checkConfig: " + e);
            listener.onResult(-1, token);
        }
    }

    /**
     * Sends the six tested cases, each with its type and the reason the user chose (type -1: not
     * tested).
     */
    public static boolean uploadAudioModeResult(int type1, String reason1, int type2, String reason2,
                                                int type3, String reason3, int type4, String reason4,
                                                int type5, String reason5, int type6, String reason6) {
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1191);
            json.put("task_id", 1);
            // Arrays let the loop write the keys case1 to case6 and reason1 to reason6 in
            // parameter order.
            int[] types = {type1, type2, type3, type4, type5, type6};
            String[] reasons = {reason1, reason2, reason3, reason4, reason5, reason6};
            for (int i = 0; i < types.length; i++) {
                json.put("case" + (i + 1), types[i]);
                // With a null reason, JSONObject.put removes the key, so that reasonN is simply
                // absent from the request.
                json.put("reason" + (i + 1), reasons[i]);
            }
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            String response = Http.getString(url);
            HttpCounter.increase(1191, response);
            // A missing code reads as -1, so only an explicit 0 counts as success.
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (Exception e) {
            AppLogger.d("AudioConfigApi.uploadAudioModeResult: " + e);
            return false;
        }
    }
}
