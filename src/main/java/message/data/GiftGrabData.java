/*
 * Carries a gift message (gift id, name, count, icon, price, message text and product id) and
 * converts it to and from a flat JSON object. fromJson overwrites the fields from a parsed string,
 * and toJson builds a new string from them. Both methods log and swallow failures instead of
 * throwing.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONObject;

/**
 * Message data - gift.
 */
public class GiftGrabData extends AbstractMessageData {
    private int giftId;
    private String giftName;
    private int giftCount;
    private String giftIcon;
    private int giftPrice;
    private String giftMessage;
    private int productId;

    /**
     * Passes a fixed value, 38, to the AbstractMessageData constructor; sibling message classes
     * pass different values.
     */
    public GiftGrabData() {
        super(38);
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String g) {
        this.giftIcon = g;
    }

    public void setGiftPrice(int gp) {
        this.giftPrice = gp;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @Override
    public void fromJson(String json) {
        // Fields are assigned in order, so if a getInt call fails on a missing or non-numeric key,
        // the fields before it already hold new values and the rest keep their old ones; optString
        // calls do not throw when a key is absent.
        try {
            JSONObject jo = new JSONObject(json);
            giftId = jo.getInt("");
            giftName = jo.optString("");
            giftCount = jo.getInt("");
            giftIcon = jo.optString("");
            productId = jo.getInt("pid");
            giftPrice = jo.getInt("");
            giftMessage = jo.getString("");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse GiftGrabData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", giftId);
            jo.put("", giftName);
            jo.put("", giftCount);
            jo.put("", giftIcon);
            jo.put("pid", productId);
            jo.put("", giftPrice);
            jo.put("", giftMessage);
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build GiftChatData Error", false);
        }
        // Reached only after a failure, so callers get an empty string rather than null or partial
        // JSON.
        return "";
    }

}
