/*
 * Type-14 message payload carrying only a bubble id, serialized as {"bb": id}.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BubbleData extends AbstractMessageData {
    private int bubbleId; // 气泡ID

    public BubbleData() {
        super(14);
    }

    public BubbleData(int bubbleId) {
        super(14);
        this.bubbleId = bubbleId;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // On a missing or non-integer "bb" the exception is logged and bubbleId keeps its
            // current value.
            bubbleId = jsonObject.getInt("bb");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse BubbleData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bb", bubbleId);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build BubbleData Error", false);
        }
        // An empty string signals that building failed.
        return "";
    }
}
