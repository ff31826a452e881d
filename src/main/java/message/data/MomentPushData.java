/*
 * Holds a moment push piece with type code 34: a user id under "uid" and a topic id string under
 * "tid". Its setters return the object so calls can be chained.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentPushData extends AbstractMessageData {
    private String topicId;
    private int uid;

    public MomentPushData() {
        super(34);
    }

    public int getUid() {
        return uid;
    }

    public MomentPushData setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public String getTopicId() {
        return topicId;
    }

    public MomentPushData setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    @Override
    public void fromJson(String json) {
        // getInt and getString throw on a missing key. uid is read first, so a missing "tid" keeps
        // the old topic id while uid is already updated.
        try {
            JSONObject jsonObject = new JSONObject(json);
            uid = jsonObject.getInt("uid");
            topicId = jsonObject.getString("tid");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse MomentPushData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // A null topicId is left out of the object, because put with a null value removes the
            // key.
            jsonObject.put("tid", topicId);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build MomentPushData Error", false);
        }

        return "";
    }
}
