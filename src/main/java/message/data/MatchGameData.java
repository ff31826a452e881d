/*
 * Holds a match game piece with type code 22: a match id under "pid" and a content string under
 * "c".
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchGameData extends AbstractMessageData {

    private int matchId;
    private String content;

    public MatchGameData() {
        super(22);
    }

    public void setContent(String mContent) {
        this.content = mContent;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    @Override
    public void fromJson(String json) {
        // getInt and getString throw on a missing key. "pid" is read first, so a missing "c"
        // leaves matchId already updated while content stays unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            matchId = jsonObject.getInt("pid");
            content = jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse MatchGame Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", matchId);
            // A null content is left out of the object, because put with a null value removes the
            // key.
            jsonObject.put("c", content);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build MatchGame Error", false);
        }

        return "";
    }
}
