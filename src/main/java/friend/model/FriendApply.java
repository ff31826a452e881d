package friend.model;

import org.json.JSONObject;

/**
 * Friend request message whose mode and text are parsed out of the JSON content.
 */
public class FriendApply extends FriendMessage {
    /**
     * 好友申请模式
     */
    private int mode;
    /**
     * 好友申请消息
     */
    private String applyMessage;
    /**
     * 0 unread, 1 read
     */
    private int readState;
    /**
     * Local path of the voice attached to the request, set once the file is found on disk.
     */
    private String mediaPath;

    public FriendApply() {
        super();
    }

    public FriendApply(int userID) {
        super(userID);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        try {
            JSONObject jsonObject = new JSONObject(super.getContent());
            mode = jsonObject.optInt("md");
            applyMessage = jsonObject.optString("apply_msg");
        } catch (Exception e) {
            mode = 0;
            applyMessage = "";
        }
    }

    public int getMode() {
        return mode;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    // The stored and parsed forms use other names for the message fields: the user name is the
    // title, the apply date the timestamp, the reach time the update time, the apply state (1..4)
    // the message type, and the remark the JSON content.
    public String getUserName() {
        return getTitle();
    }

    public void setUserName(String userName) {
        setTitle(userName);
    }

    public long getApplyDt() {
        return getTimestamp();
    }

    public void setApplyDt(long applyDt) {
        setTimestamp(applyDt);
    }

    public void setApplyTime(long applyTime) {
        setTimestamp(applyTime);
    }

    public long getReachTime() {
        return getUpdateTime();
    }

    public void setReachTime(long reachTime) {
        setUpdateTime(reachTime);
    }

    public void setReceivedTime(long receivedTime) {
        setUpdateTime(receivedTime);
    }

    public int getApplyState() {
        return getMessageType();
    }

    public void setApplyState(int applyState) {
        setMessageType(applyState);
    }

    public void setApplyType(int applyType) {
        setMessageType(applyType);
    }

    public String getUserRemark() {
        return getContent();
    }

    public void setUserRemark(String remark) {
        setContent(remark);
    }

    public void setRemark(String remark) {
        setContent(remark);
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
