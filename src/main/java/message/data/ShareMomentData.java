/*
 * Carries a shared moment: owner user id, title, cover, count and link. The setters return this,
 * so a message can be built in one chained expression. fromJson and toJson map the fields to and
 * from a JSON object and log failures instead of throwing.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - moment.
 */
public class ShareMomentData extends AbstractMessageData {
    private int userId;
    private String momentTitle;
    private String momentCover;
    private int momentCount;
    private String momentLink;

    public ShareMomentData() {
        super(23);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns this for chaining, as in new ShareMomentData().setUserId(7).setMomentCount(3).
     */
    public ShareMomentData setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public String getMomentTitle() {
        return momentTitle;
    }

    public ShareMomentData setMomentTitle(String momentTitle) {
        this.momentTitle = momentTitle;
        return this;
    }

    public String getMomentCover() {
        return momentCover;
    }

    public ShareMomentData setMomentCover(String momentCover) {
        this.momentCover = momentCover;
        return this;
    }

    public int getMomentCount() {
        return momentCount;
    }

    public ShareMomentData setMomentCount(int momentCount) {
        this.momentCount = momentCount;
        return this;
    }

    public String getMomentLink() {
        return momentLink;
    }

    public ShareMomentData setMomentLink(String momentLink) {
        this.momentLink = momentLink;
        return this;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // Every read is strict, so a missing key stops the parse at that point, and the fields
            // read before it keep their new values.
            userId = jo.getInt("uid");
            momentTitle = jo.getString("");
            momentCover = jo.getString("");
            momentCount = jo.getInt("");
            momentLink = jo.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ShareMomentData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            // The user id goes out under uid, the same key fromJson reads it from.
            jo.put("uid", userId);
            jo.put("", momentTitle);
            jo.put("", momentCover);
            jo.put("", momentCount);
            jo.put("", momentLink);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ShareMomentData Error", false);
        }
        // Reached only after a failure, giving an empty string rather than null.
        return "";
    }
}
