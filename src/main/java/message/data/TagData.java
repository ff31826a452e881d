/*
 * Carries one tag id as a single-key JSON object. The constructor that takes an id chains to the
 * no-argument one, so the superclass value 15 is set before the id. There is no setter, so the id
 * changes only through that constructor or fromJson.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TagData extends AbstractMessageData {

    private int tagId;

    public TagData(){
        super(15);
    }

    public TagData(int tagId) {
        this();
        this.tagId = tagId;
    }

    public int getTagId() {
        return tagId;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // On a missing or non-numeric value getInt throws, and tagId keeps its prior value.
            tagId = jo.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TagData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("", tagId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TagData Error", false);
        }
        return "";
    }
}
