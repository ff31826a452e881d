/*
 * Carries a room reference message: room id, owner name and id, popularity and room type, plus a
 * local cacheMessage flag. fromJson and toJson map the first five fields to and from JSON.
 * cacheMessage stays out of the JSON and only appears in toString.
 */
package message.data;

import api.JsonUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - room.
 */
public class RoomUriData extends AbstractMessageData {
    private int roomId;
    private String roomOwnerName;
    private long roomOwnerId;
    private int roomPopularity;
    private int roomType;

    private boolean cacheMessage;

    public RoomUriData() {
        super(5);
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Wraps the field with DataUtils.ensureStrNonNull; toJson goes through this getter, so the
     * owner name written out is whatever that helper returns for the stored value.
     */
    public String getRoomOwnerName() {
        return DataUtils.ensureStrNonNull(roomOwnerName);
    }

    public void setRoomOwnerName(String roomOwnerName) {
        this.roomOwnerName = roomOwnerName;
    }

    public void setRoomOwnerId(long ownerId) {
        this.roomOwnerId = ownerId;
    }

    public void setRoomPopularity(int roomPopularity) {
        this.roomPopularity = roomPopularity;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setCacheMessage(boolean cacheMessage) {
        this.cacheMessage = cacheMessage;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // Reads in order, and the strict getInt and getString calls throw on a missing key.
            // roomType, read last with optInt, is reached only when the others parse, and it falls
            // back to 0 if absent.
            roomId = jo.getInt("");
            roomOwnerName = jo.getString("");
            // The owner id is a long and is read through JsonUtils.getLong.
            roomOwnerId = JsonUtils.getLong(jo, "");
            roomPopularity = jo.getInt("pp");
            roomType = jo.optInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RoomUriData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", roomId);
            jo.put("", getRoomOwnerName());
            jo.put("", roomOwnerId);
            jo.put("pp", roomPopularity);
            jo.put("", roomType);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RoomUriData Error", false);
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints the raw roomOwnerName field rather than the getter, so a null name shows as null
        // here.
        return "RoomUriData{" +
                "mRoomId=" + roomId +
                ", mRoomOwnerName='" + roomOwnerName +
                "" + roomOwnerId +
                "" + roomPopularity +
                ", mRoomType=" + roomType +
                ", mIsCacaheMsg=" + cacheMessage +
                '}';
    }
}
