/*
 * A do-nothing RewardItem: every action is a no-op, getInfo returns null and compareWith reports
 * any two items as equal.
 */
package invitation.model;

import android.support.annotation.NonNull;

import invitation.model.item.InvitationInfo;

public class EmptyRewardItem implements RewardItem {

    @Override
    public int compareTo(@NonNull RewardItem o) {
        return compareWith(o);
    }

    @Override
    public void start() {

    }

    @Override
    public void updateInfo(InvitationInfo info) {

    }

    @Override
    public void updateProgress(int amount) {

    }

    @Override
    public InvitationInfo getInfo() {
        // With null info, RewardItemImpl.compareWith places this item after any item that has
        // info.
        return null;
    }

    @Override
    public void setTimes(int counts) {

    }

    @Override
    public void load() {

    }

    public int compareWith(RewardItem other) {
        return 0;
    }

    @Override
    public void stop() {

    }
}
