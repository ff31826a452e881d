/*
 * Records a gift grab: grab id, giver and receiver names, receiver id, product id and grab count,
 * serialized to and from JSON. Instances come from one of three constructors or from fromJson, and
 * each of them passes 18 to the base class.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONObject;

public class GiftGrabData2 extends AbstractMessageData {
	private int giftGrabId;									// 抢礼ID
	private String giverName;								// 送礼人名字
	private int receiverId;									// 收礼人ID
	private String receiverName;						// 收礼人名字
	private int productId;										// 礼品ProductID
	private int grabCount;

	public GiftGrabData2() {
		super(18);
	}

	/**
	 * Leaves grabCount at 0; the six-argument form sets it as well.
	 */
	public GiftGrabData2(int giftGrabId, String giverName, int receiverId, String receiverName, int productId) {
		super(18);
		this.giftGrabId = giftGrabId;
		this.giverName = giverName;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		this.productId = productId;
	}

	public GiftGrabData2(int giftGrabId, String giverName, int receiverId, String receiverName, int productId, int grabCount) {
		super(18);
		this.giftGrabId = giftGrabId;
		this.giverName = giverName;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		this.productId = productId;
		this.grabCount = grabCount;
	}

	public int getGiftGrabId() {
		return giftGrabId;
	}

	public String getGiverName() {
		return giverName;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public int getProductId() {
		return productId;
	}

	public void setGiftGrabId(int giftGrabId) {
		this.giftGrabId = giftGrabId;
	}

	public void setGiverName(String giverName) {
		this.giverName = giverName;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * grabCount has no setter, so it changes only through the six-argument constructor or
	 * fromJson.
	 */
	public int getGrabCount() {
		return grabCount;
	}

	/**
	 * Keys are read in order with getInt and getString, which throw on a missing key, so a failure
	 * part way through leaves the earlier fields updated and the later ones as they were. Only
	 * grabCount uses optInt, which falls back to 0 when its key is absent, so a payload without it
	 * still parses fully.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			giftGrabId = object.getInt("ggid");
			giverName = object.getString("");
			receiverId = object.getInt("");
			receiverName = object.getString("");
			productId = object.getInt("");
			grabCount = object.optInt("");
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse GiftGrabData Error", false);
		}
	}

	/**
	 * Writes the six fields that fromJson reads; any exception yields an empty string.
	 */
	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("ggid", giftGrabId);
			object.put("", giverName);
			object.put("", receiverId);
			object.put("", receiverName);
			object.put("", productId);
			object.put("", grabCount);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build GiftGrabData Error", false);
			return "";
		}
	}
}
