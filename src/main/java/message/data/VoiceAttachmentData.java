/*
 * Voice attachment of kind 1 that adds a recording duration under "dt" to the base attachment
 * JSON. It reuses the base fromJson and toJson and then re-parses the same string for its own key.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAttachmentData extends AttachmentData {

    private int duration; // 录音时长

    public VoiceAttachmentData() {
        super(1);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Parsed after the base fields, so a missing "dt" keeps the old duration while the
            // base fields may already be updated.
            duration = jsonObject.getInt("dt");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse VoiceAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        // An empty base string makes the re-parse below throw, so a failed base build also yields
        // an empty string here.
        String json = super.toJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("dt", getDuration());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build VoiceAttachmentData Error", false);
        }
        return "";
    }
}
