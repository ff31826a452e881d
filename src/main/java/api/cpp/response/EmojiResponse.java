/*
 * Turns an emoji-list reply into integer IDs and passes them, with the result code, to a shared
 * delete callback. Only result 0 is parsed; other codes are dropped silently. A JSONException is
 * printed and skips the callback.
 */
package api.cpp.response;

import common.widget.emoji.download.EmojiDeleteCallback;
import common.widget.emoji.download.EmojiDeleteHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiResponse {

    private static EmojiDeleteCallback sIEmojiResponse = new EmojiDeleteHandler();

    public static void onGetEmojiList(int result, String data) {
        if (result == 0) {
            try {
                List<Integer> list = new ArrayList<>();
                JSONObject object = new JSONObject(data);
                JSONArray array = object.getJSONArray("_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject emojiObject = array.getJSONObject(i);
                    // A missing or non-integer emoji_id becomes -10 and is still added, so the
                    // list has one entry per array element.
                    int emojiId = emojiObject.optInt("emoji_id",-10);
                    list.add(emojiId);
                }
                sIEmojiResponse.onDelete(result, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
