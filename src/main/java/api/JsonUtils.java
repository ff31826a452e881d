/*
 * Thin static wrappers over org.json, plus two holders of shared values: the size constants for
 * the image URLs and a mutable, process-wide userId.
 */
package api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads numbers from the server's JSON: the get forms throw when the key is missing or not a
 * number, the opt forms give 0.
 */
public class JsonUtils {

    /**
     * Size segment of the room background image URLs.
     */
    public static class ImageSize {
        public static final int FULL = 0;
        public static final int THUMB = 1;
    }

    /**
     * User id put into the background download URLs.
     */
    public static class Config {
        public static int userId;
    }

    /**
     * getLong also accepts a numeric string and truncates a double, so 3.9 reads as 3.
     */
    public static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    /**
     * The four long opt forms make the same call: a missing key or a non-numeric value gives 0,
     * and a numeric string such as "12" gives 12.
     */
    public static long getOptLong(JSONObject json, String key) {
        return json.optLong(key);
    }

    public static long getLongOpt(JSONObject json, String key) {
        return json.optLong(key);
    }

    public static long getLongValue(JSONObject json, String key) {
        return json.optLong(key);
    }

    public static long optValue(JSONObject json, String key) {
        return json.optLong(key);
    }

    /**
     * readValue is the int opt form, also 0 when the key is absent.
     */
    public static int readValue(JSONObject json, String key) {
        return json.optInt(key);
    }
}
