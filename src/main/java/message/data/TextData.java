/*
 * Carries a text message string and converts it to and from a one-key JSON object. equals and
 * hashCode both go through getText. Two instances with the same text therefore compare equal and
 * hash alike, whatever their textType.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - text.
 */
public class TextData extends AbstractMessageData {
    private String text;

    public TextData() {
        super(1);
    }

    public TextData(String text) {
        super(1);
        this.text = text;
    }

    public String getText() {
        return DataUtils.ensureStrNonNull(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            text = jo.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TextData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", text);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TextData Error", false);
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TextData) {
            // Compares the getter values rather than the raw fields, matching hashCode below.
            return getText().equals(((TextData) o).getText());
        }
        // Any other object falls through to the superclass equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getText().hashCode();
    }

    /**
     * textType is kept only in memory: neither toJson, fromJson nor equals uses it.
     */
    private int textType;

    public void setTextType(int textType) {
        this.textType = textType;
    }
}
