/*
 * Carries an ornament message as three public ints (type, id and duration), mapped to JSON keys of
 * the same names. The fields can be set directly or through the three-argument constructor. That
 * constructor chains to the no-argument one first, so the superclass value 31 is set either way.
 */
package message.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - ornament data.
 */
public class OrnamentData extends AbstractMessageData {
    public int ornamentType;
    public int ornamentId;
    public int duration;

    public OrnamentData() {
        super(31);
    }

    public OrnamentData(int ornamentType,int ornamentId,int duration){
        this();
        this.ornamentType = ornamentType;
        this.ornamentId = ornamentId;
        this.duration = duration;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws on a missing key, so a failure after duration leaves the later fields
            // unchanged; the exception is only printed.
            duration = jsonObject.getInt("duration");
            ornamentId = jsonObject.getInt("ornamentId");
            ornamentType = jsonObject.getInt("ornamentType");
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ornamentId",ornamentId);
            jsonObject.put("ornamentType",ornamentType);
            jsonObject.put("duration",duration);
            result = jsonObject.toString();
        }catch (JSONException ex){

        }
        return result;
    }
}
