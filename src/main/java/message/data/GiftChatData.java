/*
 * Records a gift passed from a giver to a receiver, with both ids, both names and the product id,
 * and serializes it to and from a JSON string. The base class receives 26, and toString lists all
 * five fields for logs.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONObject;

public class GiftChatData extends AbstractMessageData {
	private int giverId;// 送礼人id
	private String giverName;
	private int receiverId;// 收礼人id
	private String receiverName;// 收礼人名字
	private int productId;// 礼物产品id

	public GiftChatData() {
		super(26);
	}

	public int getGiverId() {
		return giverId;
	}

	public void setGiverId(int giverId) {
		this.giverId = giverId;
	}

	public String getGiverName() {
		return giverName;
	}

	public void setGiverName(String giverName) {
		this.giverName = giverName;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * getInt throws when a key is missing or not numeric and the catch absorbs it, so fields
	 * assigned before the failing key keep their new values while later ones keep their old
	 * values. For example, a missing grid updates giverId and giverName but leaves receiverId,
	 * receiverName and productId untouched. The two names use optString and never stop the parse.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			giverId = object.getInt("ggid");
			giverName = object.optString("");
			receiverId = object.getInt("grid");
			receiverName = object.optString("");
			productId = object.getInt("pid");
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse GiftGrabData Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("ggid", giverId);
			object.put("", giverName);
			object.put("grid", receiverId);
			object.put("", receiverName);
			object.put("pid", productId);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build GiftChatData Error", false);
			return "";
		}
	}

	@Override
	public String toString() {
		return "GiftChatData{" +
				"mGiverId=" + giverId +
				", mGiverName='" + giverName + '\'' +
				", mReceiverId=" + receiverId +
				", mReceiveName='" + receiverName + '\'' +
				", mProductId=" + productId +
				'}';
	}
}
