/*
 * Mutable state of one invitation: level, user id, count, coins, timestamp, text and a list of
 * reward tips. mergeFrom copies fresh values in from another instance for the same user.
 */
package invitation.model.item;

import invitation.model.RewardTip;

import java.util.List;

public class InvitationInfo {

    private List<RewardTip> tips;
    private int level;
    private int userId;
    private int count;
    private int coins;
    private long timestamp;
    private String text;

    public InvitationInfo() {
    }

    /**
     * Only the user id is set; every other number starts at 0 and the tips list at null.
     */
    public InvitationInfo(int userId) {
        this.userId = userId;
    }


    /**
     * Does nothing when the user ids differ. The level is taken from the other instance only while
     * this one is 0, the tips list is shared by reference rather than copied, and the text is not
     * merged.
     */
    public void mergeFrom(InvitationInfo info) {
        if (info.getUserId() == userId) {
            level = level == 0 ? info.getLevel() : level;
            count = info.getCount();
            coins = info.getCoins();
            userId = info.getUserId();
            timestamp = info.getTimestamp();
            tips = info.getTips();
        }
    }

    public List<RewardTip> getTips() {
        return tips;
    }

    public void setTips(List<RewardTip> tips) {
        this.tips = tips;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }
}
