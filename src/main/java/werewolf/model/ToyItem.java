/*
 * Holds one toy entry parsed from JSON. fromJson uses the default constructor and fills five
 * fields through setters using org.json opt readers, so a missing key becomes 0, false or an empty
 * name instead of throwing. Only the id and gold value have getters.
 */
package werewolf.model;

import org.json.JSONObject;

public class ToyItem {
    private int toysId;
    private String name;
    private int goldValue;
    private int uses = 0;
    private int weight;
    private boolean effective;

    /**
     * Each key is read with an opt method, so a partially filled object still yields a ToyItem;
     * fromJson never sets uses, so it keeps its initial 0.
     */
    public static ToyItem fromJson(JSONObject obj) {
        ToyItem toyItem = new ToyItem();
        toyItem.setToysId(obj.optInt("toys_id"));
        toyItem.setName(obj.optString("toys_name"));
        toyItem.setGoldValue(obj.optInt("toys_gold_value"));
        toyItem.setWeight(obj.optInt("toys_weight"));
        toyItem.setEffective(obj.optBoolean("is_effective"));
        return toyItem;
    }

    public int getToysId() {
        return toysId;
    }

    public void setToysId(int toysId) {
        this.toysId = toysId;
    }

    public int getGoldValue() {
        return goldValue;
    }

    public void setGoldValue(int goldValue) {
        this.goldValue = goldValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }
}
