/*
 * Carries a single read count, stored under the JSON key "rd".
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprenticeReadData extends AbstractMessageData {
    private int readCount; // 已读数量

    /**
     * Defaults to type 41; the two-argument constructor lets the caller pick any type.
     */
    public ApprenticeReadData() {
        super(41);
    }

    public ApprenticeReadData(int type, int readCount) {
        super(type);
        this.readCount = readCount;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-integer "rd" is caught below and leaves readCount unchanged.
            readCount = jsonObject.getInt("rd");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("ApprenticeReadData.Data: parse ApprenticeReadData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rd", readCount);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("ApprenticeReadData.Data: Build ApprenticeReadData Error", false);
        }
        // An empty string tells the caller that building failed.
        return "";
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
