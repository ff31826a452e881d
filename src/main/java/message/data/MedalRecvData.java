/*
 * Holds a medal-received action: the ActionData fields plus a medal id under "mi" and a style
 * under "ms", both added to the object built by the parent's JSON.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalRecvData extends ActionData {
    private int medalId;
    private int medalStyle;

    public MedalRecvData() {
        // MessageFactory checks for tid -1 to build this class instead of ActionData, so a
        // serialized medal reads back as a medal.
        setTid(-1);
    }

    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public void setMedalStyle(int medalStyle) {
        this.medalStyle = medalStyle;
    }

    @Override
    public void fromJson(String json) {
        // The parent reads the action fields first. A missing "mi" then throws before "ms" is
        // read, so both medal fields keep their old values.
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            medalId = jsonObject.getInt("mi");
            medalStyle = jsonObject.getInt("ms");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse MedalRecvData Error", false);
        }
    }

    @Override
    public String toJson() {
        // If the parent returns an empty string, parsing it throws and this method also returns an
        // empty string.
        String supperJson = super.toJson();
        try {
            JSONObject jsonObject = new JSONObject(supperJson);
            jsonObject.put("mi", medalId);
            jsonObject.put("ms", medalStyle);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build MedalRecvData Error", false);
        }

        return "";
    }
}
