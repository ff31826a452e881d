/*
 * Holds one gift's id, count, name, icon and price as message data of type 20, filled only in
 * memory through the constructor.
 */
package chatroom.daodao.message;

import message.data.AbstractMessageData;

public class GiftInfoMessage extends AbstractMessageData {
    private int giftId;
    private int count;
    private String name;
    private String icon;
    private int price;

    public GiftInfoMessage() {
        super(20);
    }


    public GiftInfoMessage(int giftId,int count,String name,String icon,int price) {
        super(20);
        this.giftId = giftId;
        this.count = count;
        this.name = name;
        this.icon = icon;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Parsing ignores its input and serialization yields an empty string, so these values never
     * round-trip through JSON.
     */
    @Override
    public void fromJson(String rawData) {
    }

    @Override
    public String toJson() {
        return "";
    }
}
