/*
 * Carries one draft: owner, peer and session type are fixed at construction, while the text,
 * update time and extra info can be changed as the draft is edited.
 */
package message.data;

/**
 * An unsent draft: whose it is, the peer (user or group) and session type it belongs to, the
 * text, when it last changed, and extra info (the refer data as JSON).
 */
public class DraftEntity {

    private final int userId;
    private final int peerId;
    private final int type;
    private String msg;
    private long lastUpdateTime;
    /**
     * Not set by the constructor, so it is null until setExtInfo is called.
     */
    private String extInfo;

    /**
     * Extra info is not taken here and has to be set separately after construction.
     */
    public DraftEntity(int userId, int peerId, int type, String msg, long lastUpdateTime) {
        this.userId = userId;
        this.peerId = peerId;
        this.type = type;
        this.msg = msg;
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getPeerId() {
        return peerId;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
