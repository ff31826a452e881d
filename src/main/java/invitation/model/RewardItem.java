/*
 * Contract for one reward entry: the lifecycle calls start, load and stop, updates to info,
 * progress and times, and ordering through Comparable.
 */
package invitation.model;

import android.support.annotation.Nullable;

import invitation.model.item.InvitationInfo;

public interface RewardItem extends Comparable<RewardItem>{

    void start();

    void updateProgress(int amount);

    void updateInfo(InvitationInfo info);

    @Nullable
    InvitationInfo getInfo();

    void setTimes(int counts);

    void load();

    void stop();
}
