/*
 * Holds one toy entry and builds it from JSON with fromJson. Only the id and price have getters;
 * the name, weight, effective flag and insert time are visible only through toString.
 */
package valbevo.model;

import org.json.JSONObject;

public class ToyInfo {

	private int toyId;
	private String toyName;
	private int price;
	private int weight;
	private boolean effective;
	private long insertDt;
    /**
     * Maps the JSON keys onto fields with the opt* readers, so missing keys become 0, "", false or
     * 0L instead of throwing. For example, {"toys_id": 5} yields id 5, an empty name, price 0 and
     * effective false.
     */
    public static ToyInfo fromJson(JSONObject json) {
        ToyInfo toyInfo = new ToyInfo();
        toyInfo.setToyId(json.optInt("toys_id"));
        toyInfo.setToyName(json.optString("toys_name"));
        toyInfo.setPrice(json.optInt("toys_gold_value"));
        toyInfo.setWeight(json.optInt("toys_weight"));
        toyInfo.setInsertDt(json.optLong("insert_dt"));
        toyInfo.setEffective(json.optBoolean("is_effective"));
        return toyInfo;
    }

	public int getToyId() {
		return toyId;
	}

	public void setToyId(int toyId) {
		this.toyId = toyId;
	}

	public void setToyName(String toyName) {
		this.toyName = toyName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setEffective(boolean effective) {
		this.effective = effective;
	}

	public void setInsertDt(long insertDt) {
		this.insertDt = insertDt;
	}

	/**
	 * Uses m-prefixed labels that differ from the field names, so search logs by these labels.
	 */
	@Override
	public String toString() {
		return "ToyInfo ==> { mToyId: " + toyId + ", mToyName: " + toyName + ", mPrice: " + price +
				", mWeight: " + weight + ", mIsEffective: " + effective + ", mInsertDt: " + insertDt + " }";
	}
}
