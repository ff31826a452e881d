/*
 * Carries a pet adoption message with id, name, age and type, and converts them to and from a JSON
 * object. Parsing reads the id under pid and then the other fields in order. Building returns
 * empty JSON object text on failure.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - pet adoption.
 */
public class PetAdoptionData extends AbstractMessageData {
    private int petId;
    private String petName;
    private int petAge;
    private int petType;

    public PetAdoptionData() {
        super(37);
    }

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public int getPetAge() {
        return petAge;
    }

    public void setPetAge(int petAge) {
        this.petAge = petAge;
    }

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // All four reads are strict getInt or getString calls, so any missing key stops
            // parsing at that point, with the earlier fields already replaced.
            petId = jo.getInt("pid");
            petName = jo.getString("");
            petAge = jo.getInt("");
            petType = jo.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse PetAdoptionData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("pid", petId);
            jo.put("", petName);
            jo.put("", petAge);
            jo.put("", petType);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build PetAdoptionData Error", false);
        }
        // Unlike most classes here, the failure result is an empty JSON object, so a caller that
        // parses the output again still gets valid JSON.
        return "{}";
    }
}
