/*
 * Carries one traceless type value as a single-key JSON object. There are no accessors, so the
 * value is set only by fromJson and read only through toJson.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - traceless effects.
 */
public class TracelessData extends AbstractMessageData {
    private int tracelessType;

    public TracelessData() {
        super(13);
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // A missing or non-numeric value makes getInt throw, leaving tracelessType at its
            // previous value, which is 0 on a new instance.
            tracelessType = jo.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TracelessData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", tracelessType);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TracelessData Error", false);
        }
        return "";
    }
}
