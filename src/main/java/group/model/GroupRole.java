package group.model;

import friend.model.FriendMessage;

/**
 * Adds rank and level to the fields inherited from FriendMessage.
 */
public class GroupRole extends FriendMessage {

    private int rank;
    private int level;
    /**
     * 0 unread, 1 read
     */
    private int readState;
    private String webPath;
    private String fileName;

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // A stored join request names the applicant by the title, its time by the timestamp, its
    // kind (shown by the apply list) by the message type and its state by the status.
    public String getUserName() {
        return getTitle();
    }

    public void setUserName(String userName) {
        setTitle(userName);
    }

    public long getApplyTime() {
        return getTimestamp();
    }

    public void setApplyTime(long applyTime) {
        setTimestamp(applyTime);
    }

    public void setApplyType(int applyType) {
        setMessageType(applyType);
    }

    public int getApplyState() {
        return getStatus();
    }

    public void setApplyState(int applyState) {
        setStatus(applyState);
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
