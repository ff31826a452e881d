/*
 * Carries a tip id and an action as a two-key JSON object. Both reads use optInt, so absent keys
 * give 0 rather than a failure.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - tips.
 */
public class TipsData extends AbstractMessageData {
    private int tipsId;

    private int tipsAction;

    public TipsData() {
        super(43);
    }

    public int getTipsId() {
        return tipsId;
    }

    public void setTipsId(int tipsId) {
        this.tipsId = tipsId;
    }

    public int getTipsAction() {
        return tipsAction;
    }

    public void setTipsAction(int tipsAction) {
        this.tipsAction = tipsAction;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            tipsId = jo.optInt("");
            // The action is read under act; a value that cannot be read as a number also falls
            // back to 0 with optInt.
            tipsAction = jo.optInt("act");
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a malformed string reaches here, and then neither field changes, since the
            // constructor throws before any assignment.
            AppLogger.d("Message.Data: parse TipsData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", tipsId);
            jo.put("act", tipsAction);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TipsData Error", false);
        }
        return "";
    }
}
