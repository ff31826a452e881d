/*
 * One reward line whose text comes from the InviteReward template for templateId, with the remark
 * and coin amounts filled in.
 */
package invitation.model;

import common.model2.InviteReward;

import invitation.listener.InvitationConfig;

public class RewardTip {

    private int templateId;
    private int remark;
    private int count;
    private int coins;

    public String buildText() {
        InviteReward reward = InvitationConfig.getRankService(templateId);
        if (reward == null) {
            return "";
        }
        // Example: remark 3 and coins 50 replace {remark} with 3 and {coins} with 50, and the
        // description and the reward text are joined with no separator.
        return reward.getDescription().replace("{remark}", remark +"") + reward.getRewardText().replace("{coins}", coins + "");
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
