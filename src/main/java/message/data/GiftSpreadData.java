/*
 * Describes a gift spread: its id, giver, grab id, names, count and product, plus a local done
 * flag and type and mode values. fromJson and toJson carry the spread id, giver id, grab id, both
 * names, count and spread type, while productId, done and spreadMode live only on the instance.
 */
package message.data;

import api.JsonUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONObject;

public class GiftSpreadData extends AbstractMessageData{

	private long spreadId;
	private int giverId;
	private int giftGrabId;
	private String receiverName;
	private String giverName;
	private int count;
	private int productId;
	/**
	 * Starts false and can be changed only through markDone; nothing in this class clears it, and
	 * fromJson does not touch it.
	 */
	private boolean done = false;
	private int spreadType;
	/**
	 * Defaults to 1 and, since it is not in the JSON, keeps that value unless setSpreadMode is
	 * called.
	 */
	private int spreadMode = 1;

	public GiftSpreadData() {
		super(17);
	}

	/**
	 * Leaves spreadType at 0, spreadMode at 1 and done false.
	 */
	public GiftSpreadData(long spreadId, int giverId, int giftGrabId, String receiverName, String giverName, int count, int productId) {
		super(17);
		this.spreadId = spreadId;
		this.giverId = giverId;
		this.giftGrabId = giftGrabId;
		this.receiverName = receiverName;
		this.giverName = giverName;
		this.count = count;
		this.productId = productId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	/**
	 * The spread is known by its id.
	 */
	public String getToken() {
		return String.valueOf(spreadId);
	}

	public long getSpreadId() {
		return spreadId;
	}

	public int getGiverId() {
		return giverId;
	}

	public int getGiftGrabId() {
		return giftGrabId;
	}

	public String getGiverName() {
		return giverName;
	}

	public void markDone() {
		this.done = true;
	}

	public boolean isDone() {
		return done;
	}

	public int getCount() {
		return count;
	}

	public int getProductId() {
		return productId;
	}

	public int getSpreadType() {
		return spreadType;
	}

	public int getSpreadMode() {
		return spreadMode;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSpreadId(long spreadId) {
		this.spreadId = spreadId;
	}

	public void setGiverId(int giverId) {
		this.giverId = giverId;
	}

	public void setGiftGrabId(int giftGrabId) {
		this.giftGrabId = giftGrabId;
	}

	public void setGiverName(String giverName) {
		this.giverName = giverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setSpreadType(int spreadType) {
		this.spreadType = spreadType;
	}

	public void setSpreadMode(int spreadMode) {
		this.spreadMode = spreadMode;
	}

	/**
	 * The spread id is read through JsonUtils.getLong rather than a JSONObject call. getInt and
	 * getString throw on a missing key and leave the fields after the failure unchanged, while
	 * spreadType uses optInt and defaults to 0. Any exception is caught and logged, so none leaves
	 * this method.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			spreadId = JsonUtils.getLong(object, "");
			giverId = object.getInt("");
			giftGrabId = object.getInt("ggid");
			giverName = object.getString("");
			receiverName = object.getString("");
			count = object.getInt("");
			spreadType = object.optInt("_spreadType");
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse GiftSpreadData Error", false);
		}
	}

	/**
	 * productId is not written, and fromJson never sets it, so an instance rebuilt from this JSON
	 * has productId 0.
	 */
	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", spreadId);
			object.put("", giverId);
			object.put("ggid", giftGrabId);
			object.put("", giverName);
			object.put("", receiverName);
			object.put("", count);
			object.put("_spreadType", spreadType);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build GiftSpreadData Error", false);
			return "";
		}
	}
}
