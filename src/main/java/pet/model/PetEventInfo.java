/*
 * Carries a pet event between users inside a chat message by turning it into a JSON string and
 * back. toJson writes each field under its own key, and fromJson reads the same keys. A key
 * renamed in one method must therefore be renamed in the other.
 */
package pet.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pet event sent between users in chat, kept as JSON in the message.
 */
public class PetEventInfo {
    private int giftPetId;
    private int giveModule;
    private int peerId;
    private String peerName;
    private int petId;
    private String petName;
    private int petType;
    private int reason;
    private long sendTime;

    public int getGiftPetId() {
        return giftPetId;
    }

    public int getGiveModule() {
        return giveModule;
    }

    public int getPeerId() {
        return peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public int getPetId() {
        return petId;
    }

    public String getPetName() {
        return petName;
    }

    public int getPetType() {
        return petType;
    }

    public int getReason() {
        return reason;
    }

    public long getSendTime() {
        return sendTime;
    }

    /** Reads the JSON that toJson writes; a field that is absent keeps its default. */
    public static PetEventInfo fromJson(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object. The opt readers below never
        // throw, so a missing or mistyped key gives 0 for numbers and an empty string for names.
        JSONObject o = new JSONObject(json);
        PetEventInfo info = new PetEventInfo();
        info.giftPetId = o.optInt("giftPetId");
        info.giveModule = o.optInt("giveModule");
        info.peerId = o.optInt("peerId");
        info.peerName = o.optString("peerName");
        info.petId = o.optInt("petId");
        info.petName = o.optString("petName");
        info.petType = o.optInt("petType");
        info.reason = o.optInt("reason");
        // Read with optLong so that values beyond the int range come through whole.
        info.sendTime = o.optLong("sendTime");
        return info;
    }

    public static String toJson(PetEventInfo info) {
        JSONObject o = new JSONObject();
        try {
            o.put("giftPetId", info.giftPetId);
            o.put("giveModule", info.giveModule);
            o.put("peerId", info.peerId);
            o.put("peerName", info.peerName);
            o.put("petId", info.petId);
            o.put("petName", info.petName);
            o.put("petType", info.petType);
            o.put("reason", info.reason);
            o.put("sendTime", info.sendTime);
        } catch (JSONException e) {
            // put only fails on non-finite numbers, which these fields cannot hold
        }
        // Returns the compact JSON text; the key order in it is not fixed, and fromJson does not
        // depend on it.
        return o.toString();
    }
}
