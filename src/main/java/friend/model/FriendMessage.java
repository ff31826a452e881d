/*
 * Generic friend message record holding a sender user id, a title, a creation timestamp, an update
 * time, content, a message type, a status and three extra strings. FriendApply stores its own
 * apply data in these same fields.
 */
package friend.model;

public class FriendMessage {

    private int userId;
    /**
     * String fields start as empty strings rather than null, so their getters return "" until a
     * setter stores something else. Setters accept null unchanged.
     */
    private String title = "";

    /**
     * Both times start at 0. FriendApply uses them for its apply time and its reach time.
     */
    private long timestamp;
    private long updateTime;

    private String content = "";
    /**
     * messageType and status start at 0. FriendApply keeps its apply state in messageType.
     */
    private int messageType;
    private int status;

    private String extra = "";
    private String nickname = "";
    private String avatar = "";


    public FriendMessage() {
    }

    public FriendMessage(int userId) {
        this();
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
