/*
 * An immutable rank-list entry holding the place, user id, rank type and ranked value. All four
 * are set once in the constructor and read through getters.
 */
package renlalia.model;

/**
 * One user in a rank list.
 */
public class RankUser {
    private int rank;
    private int userId;
    private int rankType;
    private int value;

    public RankUser(int rank, int userId, int rankType, int value) {
        this.rank = rank;
        this.userId = userId;
        this.rankType = rankType;
        this.value = value;
    }

    public int getRank() {
        return rank;
    }

    public int getRankType() {
        return rankType;
    }

    public int getUserId() {
        return userId;
    }

    public int getValue() {
        return value;
    }
}
