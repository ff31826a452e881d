/*
 * Describes a sent gift: giver and receiver, product cost and rewards, flags and bonuses. fromJson
 * and toJson carry sixteen of the fields through JSON. The ticket count, product value, extra id,
 * the five boolean flags and the five fields declared after toString are set only through setters
 * and never serialized. The base class receives 16.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftNotifyData extends AbstractMessageData {
	private int notifyFlag;
	private int giverId; // 送礼人id
	private String giverName; // 送礼人姓名
	private int receiverId; // 收礼人id
	private String receiverName; // 收礼人姓名
	private int receiveTime; // 收礼timestamp
	private int magicType; // 魔法表情
	private int productId; // 礼物产品id
	private int productCoin; // 礼物花费的金币数量
	private int productPoint; // 礼物能得到的积分数量
	private int productCharm; // 礼物能得到的魅力数量
	private int gender; // 收礼人性别
	private int ticketCount;
	private int ticketBonus;
	private int productValue;
	private int coinBonus;
	private int bonusProductId;
	/**
	 * Package-private, unlike the other fields, so classes in message.data can read it directly
	 * without the getter.
	 */
	int extraId;
	/**
	 * Starts at 1, but fromJson reads it with optInt, which returns 0 for an absent key, so the
	 * initial 1 survives only if fromJson never runs or fails before it reaches this read.
	 */
	private int version = 1;
	private boolean silent;
	private boolean broadcast;
	private boolean pinned;
	private boolean anonymous;
	private boolean vip;

	public GiftNotifyData() {
		super(16);
	}

	public int getNotifyFlag() {
		return notifyFlag;
	}

	public void setNotifyFlag(int notifyFlag) {
		this.notifyFlag = notifyFlag;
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

	public int getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(int receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getMagicType() {
		return magicType;
	}

	public void setMagicType(int magicType) {
		this.magicType = magicType;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductCoin() {
		return productCoin;
	}

	public void setProductCoin(int productCoin) {
		this.productCoin = productCoin;
	}

	public int getProductPoint() {
		return productPoint;
	}

	public void setProductPoint(int productPoint) {
		this.productPoint = productPoint;
	}

	public int getProductCharm() {
		return productCharm;
	}

	public void setProductCharm(int productCharm) {
		this.productCharm = productCharm;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getTicketCount() {
		return ticketCount;
	}

	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}

	public int getTicketBonus() {
		return ticketBonus;
	}

	public void setTicketBonus(int ticketBonus) {
		this.ticketBonus = ticketBonus;
	}

	public int getProductValue() {
		return productValue;
	}

	public void setProductValue(int productValue) {
		this.productValue = productValue;
	}

	public int getExtraId() {
		return extraId;
	}

	public void setExtraId(int extraId) {
		this.extraId = extraId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getCoinBonus() {
		return coinBonus;
	}

	public void setCoinBonus(int coinBonus) {
		this.coinBonus = coinBonus;
	}

	public int getBonusProductId() {
		return bonusProductId;
	}

	public void setBonusProductId(int bonusProductId) {
		this.bonusProductId = bonusProductId;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isVip() {
		return vip;
	}

	/**
	 * The first eleven reads use getInt and getString and abort on a missing or mistyped key. The
	 * catch only logs, so fields read before the failure keep their new values and the rest keep
	 * their old ones. From gender on, optInt supplies 0 for absent keys. For example, JSON without
	 * pcharm updates the first ten fields but leaves gender, the bonuses, version and bpid
	 * unchanged.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			giverId = object.getInt("");
			giverName = object.getString("");
			receiverId = object.getInt("");
			receiverName = object.getString("");
			receiveTime = object.getInt("");
			magicType = object.getInt("");
			notifyFlag = object.getInt("");
			productId = object.getInt("pid");
			productCoin = object.getInt("pcoin");
			productPoint = object.getInt("ppoint");
			productCharm = object.getInt("pcharm");
			gender = object.optInt("gender");
			ticketBonus = object.optInt("");
			coinBonus = object.optInt("");
			version = object.optInt("");
			bonusProductId = object.optInt("bpid");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse GiftNotifyData Error", false);
		}
	}

	/**
	 * Only JSONException is caught; on failure the method falls through to return an empty string.
	 */
	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", giverId);
			object.put("", giverName);
			object.put("", receiverId);
			object.put("", receiverName);
			object.put("", receiveTime);
			object.put("", magicType);
			object.put("", notifyFlag);
			object.put("pid", productId);
			object.put("pcoin", productCoin);
			object.put("ppoint", productPoint);
			object.put("pcharm", productCharm);
			object.put("gender", gender);
			object.put("", ticketBonus);
			object.put("", coinBonus);
			object.put("", version);
			object.put("bpid", bonusProductId);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build GiftNotifyData Error", false);
		}

		return "";
	}

	/**
	 * Shows the twelve fields from giverId through gender; ticket and coin bonus, version, bonus
	 * product id and the local-only fields are left out.
	 */
	@Override
	public String toString() {
		return "GiftNotifyData{" +
				"mGiverId=" + giverId +
				", mGiverName='" + giverName + '\'' +
				", mReceiverId=" + receiverId +
				", mReceiveName='" + receiverName + '\'' +
				", mReceiveDT=" + receiveTime +
				", mMagicType=" + magicType +
				", mNotifyFlag=" + notifyFlag +
				", mProductId=" + productId +
				", mProductCoin=" + productCoin +
				", mProductPoint=" + productPoint +
				", mProductCharm=" + productCharm +
				", mGender=" + gender +
				'}';
	}

	private int giveModule;
	private int comboNumber;
	private int petType;
	private int petId;
	private int dataType;

	public void setGiveModule(int giveModule) {
		this.giveModule = giveModule;
	}

	/**
	 * Returns the value stored by setGiveModule; there is no getGiveModule.
	 */
	public int getSource() {
		return giveModule;
	}

	/**
	 * comboNumber and petType have setters but no getter in this class.
	 */
	public void setComboNumber(int comboNumber) {
		this.comboNumber = comboNumber;
	}

	public void setPetType(int petType) {
		this.petType = petType;
	}

	public void setPetId(int petId) {
		this.petId = petId;
	}

	public int getPetId() {
		return petId;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Returns the value stored by setDataType.
	 */
	public int getProductType() {
		return dataType;
	}
}
