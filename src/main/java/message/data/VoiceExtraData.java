/*
 * Attachment of kind 9 with a duration and a sample rate. Only the duration is serialized, under
 * "dt", on top of the base attachment keys.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceExtraData extends AttachmentData {

    private int duration; // 录音时长
    /**
     * Set only through setSampleRate; neither toJson nor fromJson touches it, so it is lost on a
     * round trip through JSON.
     */
    private int sampleRate;

    public VoiceExtraData() {
        super(9);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            duration = jsonObject.getInt("dt");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse VoiceAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        // An empty base string makes the re-parse throw, so a failed base build also yields an
        // empty string here.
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
