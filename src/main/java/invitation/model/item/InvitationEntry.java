/*
 * One invitation record that formats its own time and text; the text comes from the InviteReward
 * template for templateId, with only the remark filled in.
 */
package invitation.model.item;

import common.model2.InviteReward;

import invitation.listener.InvitationConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InvitationEntry {

    private int templateId;
    private int remark;
    private long timestamp;
    private long createTime;
    private int coins;

    public String formatTime() {
        // A timestamp of 0 counts as unset, so the creation time is shown instead; both are epoch
        // milliseconds, as Date expects.
        Date date = timestamp == 0L ? new Date(createTime) : new Date(timestamp);
        // Formats in the device's default time zone; a new formatter is built for each call, so no
        // SimpleDateFormat instance is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }

    public String buildText() {
        InviteReward reward = InvitationConfig.getRankService(templateId);
        if (reward == null) {
            return "";
        }
        return reward.getDescription().replace("{remark}", remark+"");
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCoins() {
        return coins;
    }
}
