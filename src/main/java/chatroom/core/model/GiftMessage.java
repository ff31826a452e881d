/*
 * Holds one gift event as seven values set once in the constructor. Only the giver's and
 * receiver's ids and names and the gift id have getters; time and group are kept inside the
 * object.
 */
package chatroom.core.model;

/**
 * 全房间礼物消息: giverId sent the gift giftId to receiverId at time (s); group is the module it
 * was given from.
 */
public class GiftMessage {
    private int giverId;
    private String giverName;
    private int receiverId;
    private String receiverName;
    private int giftId;
    private int time;
    private int group;

    /**
     * Names are stored as passed, so a null name reaches callers of the getters as null.
     */
    public GiftMessage(int giverId, String giverName, int receiverId, String receiverName, int giftId, int time, int group) {
        this.giverId = giverId;
        this.giverName = giverName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.giftId = giftId;
        this.time = time;
        this.group = group;
    }

    public int getGiverId() {
        return giverId;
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

    public int getGiftId() {
        return giftId;
    }
}
