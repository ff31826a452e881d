/*
 * A TrackInfo entry that also names a user and a moment, with a moment track type, and converts
 * those four fields to and from a JSON string. The inherited id, source id, type, time and info
 * are not part of the JSON and must be set separately.
 */
package friend.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendNotice extends TrackInfo {
    private int userId;
    private String userName;

    private String momentId;
    private int momentTrackType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public int getMomentTrackType() {
        return momentTrackType;
    }

    public void setMomentTrackType(int momentTrackType) {
        this.momentTrackType = momentTrackType;
    }

    public static String toJson(FriendNotice userStatusChange) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userStatusChange.getUserId());
            // JSONObject.put with a null value removes the key, so a null user name or moment id
            // is left out of the JSON. fromJson then reads it back as an empty string through
            // optString.
            jsonObject.put("userName",userStatusChange.getUserName());
            jsonObject.put("momentId",userStatusChange.getMomentId());
            jsonObject.put("momentTrackType",userStatusChange.getMomentTrackType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void fromJson(String jsonStr){
        JSONObject jsonObject = null;
        try {
            // Unparseable input is logged and leaves every field unchanged, because parsing fails
            // before any setter runs. Missing keys give 0 or an empty string.
            jsonObject = new JSONObject(jsonStr);
            setUserId(jsonObject.optInt("userId"));
            setUserName(jsonObject.optString("userName"));
            setMomentId(jsonObject.optString("momentId"));
            setMomentTrackType(jsonObject.optInt("momentTrackType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
