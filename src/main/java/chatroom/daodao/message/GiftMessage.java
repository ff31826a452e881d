/*
 * Carries a sender's name and id, a count, a title and a list of gift counts as message data of
 * type 19, filled only through the constructor.
 */
package chatroom.daodao.message;

import gift.model.GiftCount;

import java.util.List;

import message.data.AbstractMessageData;

public class GiftMessage extends AbstractMessageData {
    private String senderName;
    private String title;
    private int userId;
    private int count;
    private List<GiftCount> gifts;

    public GiftMessage() {
        super(19);
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it show through getGifts.
     */
    public GiftMessage(final int userId,String senderName, int count, String title,List<GiftCount> gifts) {
        super(19);
        this.senderName = senderName;
        this.title = title;
        this.userId = userId;
        this.count = count;
        this.gifts = gifts;
    }

    public int getUserId() {
        return userId;
    }

    public int getCount() {
        return count;
    }

    public List<GiftCount> getGifts() {
        return gifts;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * fromJson does nothing and toJson returns "", so this data is never serialized.
     */
    @Override
    public void fromJson(String rawData) {
    }

    @Override
    public String toJson() {
        return "";
    }
}
