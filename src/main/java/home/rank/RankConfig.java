/*
 * Holds ranking settings parsed from a JSON string, with createDefault as a fallback built on the
 * empty-input path. The constructor reads integer modes and ranges with optInt, turns the two flag
 * keys into booleans, and splits the order key into a list of integers whose sequence is kept as
 * given.
 */
package home.rank;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankConfig {
    private int radarRange;
    private int findRange;
    private boolean humpEnabled;
    private boolean threadEnabled;
    private int defaultMode;
    private int hideMode;
    private List<Integer> orderList = new ArrayList<>();

    /**
     * Null or empty input returns at once, so every field stays 0 or false and the order list
     * stays empty. Malformed JSON throws from the JSONObject constructor before any setter runs
     * and gives the same result, radar range 0 included.
     */
    public RankConfig(String jsonString) {
        if(TextUtils.isEmpty(jsonString)){
            return ;
        }
        orderList.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optInt yields 0 for a missing or non-numeric key, so absent settings read as 0
            // instead of failing the parse.
            setRadarRange(jsonObject.optInt("radar_m"));
            setFindRange(jsonObject.optInt("find_m"));
            setDefaultMode(jsonObject.optInt("default_m"));
            setHideMode(jsonObject.optInt("hide_m"));
            // Only the value 1 turns a flag on; 0, 2 or a missing key all leave it off.
            setHumpEnabled(jsonObject.optInt("hump_m") == 1);
            setThreadEnabled(jsonObject.optInt("thread_m") == 1);
            String order = jsonObject.optString("order");
            if (!TextUtils.isEmpty(order)) {
                // "order" is a comma list such as "3,4,1" that becomes [3, 4, 1], with empty
                // pieces skipped. Pieces are trimmed; one that is still not a number is skipped.
                String[] split = order.split(",");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            addOrder(Integer.parseInt(s.trim()));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
            // the parsed radar range is always overridden
            setRadarRange(3);
        } catch (JSONException e) {
        }

    }

    /**
     * Starts from the empty-input state, then sets default mode 3, radar range 3 and the order 3,
     * 4, 1, 2, 5.
     */
    public static RankConfig createDefault() {
        RankConfig rankConfig = new RankConfig(null);
        rankConfig.setDefaultMode(3);
        rankConfig.setRadarRange(3);
        rankConfig.addOrder(3);
        rankConfig.addOrder(4);
        rankConfig.addOrder(1);
        rankConfig.addOrder(2);
        rankConfig.addOrder(5);
        return rankConfig;
    }

    public int getRadarRange() {
        return radarRange;
    }

    public void setRadarRange(int radarRange) {
        this.radarRange = radarRange;
    }

    public void setFindRange(int findRange) {
        this.findRange = findRange;
    }

    public int getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(int defaultMode) {
        this.defaultMode = defaultMode;
    }

    /**
     * Returns the list field itself, so later addOrder calls and changes made by callers show in
     * it; duplicates are kept.
     */
    public List<Integer> getOrder() {
        return orderList;
    }

    public void addOrder(Integer order) {
        orderList.add(order);
    }

    public int getHideMode() {
        return hideMode;
    }

    public void setHideMode(int hideMode) {
        this.hideMode = hideMode;
    }

    public void setHumpEnabled(boolean humpEnabled) {
        this.humpEnabled = humpEnabled;
    }

    public boolean isThreadEnabled() {
        return threadEnabled;
    }

    public void setThreadEnabled(boolean threadEnabled) {
        this.threadEnabled = threadEnabled;
    }
}
