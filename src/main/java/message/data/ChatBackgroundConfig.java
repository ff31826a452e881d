/*
 * Describes one chat background entry from a server list, with a config id, a name and a
 * background type. parseList turns a JSON array into configs and returns an empty list for a null
 * array. It fills each field with optInt or optString, so absent keys become 0 or an empty string.
 */
package message.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBackgroundConfig {
    private int configId;
    private String backgroundName;
    private int backgroundType;

    /**
     * The result keeps the order of the array, one config per element.
     */
    public static List<ChatBackgroundConfig> parseList(JSONArray jsonArray) {
        List<ChatBackgroundConfig> configs = new ArrayList<>();
        if (jsonArray == null) {
            return configs;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            ChatBackgroundConfig config = new ChatBackgroundConfig();
            config.setConfigId(jsonObject.optInt("cfg_id"));
            config.setBackgroundName(jsonObject.optString("background_name"));
            config.setBackgroundType(jsonObject.optInt("background_type"));
            configs.add(config);
        }
        return configs;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    /**
     * backgroundType has only a setter here; nothing in this class reads it back.
     */
    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }
}
