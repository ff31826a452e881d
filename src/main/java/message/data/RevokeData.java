/*
 * Carries a revoke message: the id of the message being revoked, held as a long, and a revoke
 * type. fromJson reads both from a JSON string and toJson writes them back. Both fields stay 0
 * until set.
 */
package message.data;

import api.JsonUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - revoke.
 */
public class RevokeData extends AbstractMessageData {
    private long revokeMsgId = 0;
    private int revokeType = 0;

    public RevokeData() {
        super(25);
    }

    /**
     * Sets both fields in one step; it repeats super(25) itself rather than chaining to the
     * no-argument constructor.
     */
    public RevokeData(long msgId, int type) {
        super(25);
        this.revokeMsgId = msgId;
        this.revokeType = type;
    }

    public long getRevokeMsgId() {
        return revokeMsgId;
    }

    public void setRevokeMsgId(long revokeMsgId) {
        this.revokeMsgId = revokeMsgId;
    }

    public int getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // The id is read through JsonUtils.getLong to keep the long range; if the getInt after
            // it fails, revokeMsgId has already been replaced.
            revokeMsgId = JsonUtils.getLong(jo, "");
            revokeType = jo.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RevokeData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", revokeMsgId);
            jo.put("", revokeType);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RevokeData Error", false);
        }

        // Reached only after a failure, giving an empty string rather than null.
        return "";
    }
}
