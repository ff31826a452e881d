/*
 * Carries a single ring value as a JSON object with one ring key; parsing and building both log
 * and swallow failures.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RingData extends AbstractMessageData{

    private int ring = 0;

    public RingData(){
        super(11);
    }

    public int getRing() {
        return ring;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    @Override
    public void fromJson(String json) {

        try {
            JSONObject jo = new JSONObject(json);
            // getInt throws when ring is missing or not numeric, so ring keeps its previous value,
            // which is 0 on a new instance.
            ring = jo.getInt("ring");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RingData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("ring", ring);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RingData Error", false);
        }
        return "";
    }
}
