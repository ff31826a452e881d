/*
 * Plain bean for one member of a group: user id, nickname, level, avatar, VIP flag and activity
 * numbers. score, lastActive, contribution and role can only be set; no getters read them back.
 */
package group.model;

public class GroupMember {
    private int userId;
    /**
     * nickName and avatar start null, unlike the "" defaults in GroupInfo.
     */
    private String nickName;
    private int level;
    private String avatar;
    private boolean isVip;
    private int score;
    private int messageCount;
    private int lastActive;
    private int contribution;
    private int role;

    public GroupMember() {
    }

    public GroupMember(int userId) {
        // Runs the empty constructor first, then sets only the id.
        this();
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setLastActive(int lastActive) {
        this.lastActive = lastActive;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
