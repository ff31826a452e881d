package group.model;

import friend.model.FriendMessage;

/**
 * Adds rank and level to the fields inherited from FriendMessage.
 */
public class GroupRole extends FriendMessage {

    private int rank;
    private int level;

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
}
