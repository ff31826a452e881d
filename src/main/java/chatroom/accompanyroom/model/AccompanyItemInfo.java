/*
 * Carries one item's data with plain getters and setters. Its fields cover price, text, type,
 * level, rank, position and name, plus a user, peer and session group. There is no constructor, so
 * ints start at 0 and strings at null until set. Some fields, such as itemName, iconUrl and the
 * session fields, only have setters here.
 */
package chatroom.accompanyroom.model;

public class AccompanyItemInfo {

    /**
     * Read through getCoinCount, the item's price in coins.
     */
    private int coinCount;
    private String description;
    private int type;
    private int level;
    private int itemId;

    private String itemName;

    private String iconUrl;

    private String tagText; //tag标签

    /**
     * The item's position, kept as data and not checked against any list.
     */
    private int index; // item index

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    /**
     * rank is declared further down. Field order does not matter to methods, and it defaults to 0.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    /**
     * Placed between the methods but still an ordinary instance field.
     */
    private int rank;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * These fields come only from setters. Of this group, peerId, userName and userId can be read
     * back through getters.
     */
    private int peerId;
    private String peerName;
    private String userName;
    private int userId;
    private int fingerId;
    private int duration;
    private String channelId;
    private int ssrc;
    private String gdsIp;
    private int gdsPort;

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    /**
     * Returns userName, not itemName or peerName.
     */
    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setFingerId(int fingerId) {
        this.fingerId = fingerId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    public void setGdsIp(String gdsIp) {
        this.gdsIp = gdsIp;
    }

    /**
     * Stored as given, with no range check on the port.
     */
    public void setGdsPort(int gdsPort) {
        this.gdsPort = gdsPort;
    }
}
