/*
 * Immutable record set in the constructor. The texts are read through getDescription and
 * getRewardText, and the reason has no getter.
 */
package common.model2;

/**
 * The reward for an invitation reason: its introduction and reward text.
 */
public class InviteReward {
    private int reason;
    private String introduce;
    private String reward;

    public InviteReward(int reason, String introduce, String reward) {
        this.reason = reason;
        this.introduce = introduce;
        this.reward = reward;
    }

    public String getDescription() {
        return introduce;
    }

    public String getRewardText() {
        return reward;
    }
}
