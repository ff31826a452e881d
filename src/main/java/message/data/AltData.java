/*
 * Holds a list of attachment entries for message type 3 and converts it to and from a JSON array.
 * Each array element is an object with keys "ai" for attachId, "an" for name and an optional
 * "alttype". fromJson appends the parsed entries to items, and toJson writes every entry back,
 * always including "alttype".
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AltData extends AbstractMessageData {

    private List<AltItem> items = new ArrayList<>();

    public AltData() {
        super(3);
    }

    public List<AltItem> getItems() {
        return items;
    }

    public void addItem(AltItem item) {
        items.add(item);
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Entries are appended, not replaced, so calling fromJson twice on one instance
            // doubles the list. A missing "ai" or "an" stops parsing at that element and leaves
            // the earlier entries in place.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AltItem item = new AltItem();
                item.attachId = jsonObject.getInt("ai");
                item.name = jsonObject.getString("an");

                // When "alttype" is absent, altType keeps its default of 0.
                if (jsonObject.has("alttype")) {
                    item.altType = jsonObject.getInt("alttype");
                }

                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Parse AltData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (AltItem item : items) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ai", item.attachId);
                jsonObject.put("an", item.name);
                jsonObject.put("alttype", item.altType);
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build AltData Error", false);
        }
        // Reached only if building throws; callers then get an empty string rather than null.
        return "";
    }

    public static class AltItem {
        public int attachId;
        public int altType;
        public String name;
    }
}
