/*
 * Carries four ints fixed at construction: the user id, the remaining count, the coin cost and the
 * number of people reached. They are exposed through getters only, so an instance cannot change
 * once built.
 */
package chatroom.core.model;

/**
 * 召唤信息: how many free summons the user has left, what a summon costs in coins and how many
 * people it reaches.
 */
public class BeckonInfo {
    private int userId;
    private int surplusCount;
    private int goldCost;
    private int peopleCount;

    public BeckonInfo(int userId, int surplusCount, int goldCost, int peopleCount) {
        this.userId = userId;
        this.surplusCount = surplusCount;
        this.goldCost = goldCost;
        this.peopleCount = peopleCount;
    }

    public int getUserId() {
        return userId;
    }

    public int getSurplusCount() {
        return surplusCount;
    }

    public int getGoldCost() {
        return goldCost;
    }

    public int getPeopleCount() {
        return peopleCount;
    }
}
