/*
 * A reward entry backed by an InvitationInfo whose user id is the level number, so the same number
 * finds it both ways. start, load and stop send invite requests for that id. updateInfo merges
 * fresh data and then requests a user card, posting a message when the card callback fires.
 * Ordering puts entries that have info first and sorts those by count, highest first.
 */
package invitation.model;

import android.support.annotation.NonNull;

import api.cpp.request.InviteRequest;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.UserCardManager;

import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;

public class RewardItemImpl implements RewardItem {

    private RewardLevel level;
    private InvitationInfo info;

    @Override
    public int compareTo(@NonNull RewardItem o) {
        return compareWith(o);
    }

    private boolean updated = false;

    public RewardItemImpl(RewardLevel level) {
        this.level = level;
        this.info = new InvitationInfo(level.getLevel());
    }

    @Override
    public void start() {
        InviteRequest.getInviteReward(info.getUserId());
    }

    @Override
    public void load() {
        InviteRequest.getInviteUserInfo(level.getLevel());
    }

    @Override
    public InvitationInfo getInfo() {
        return info;
    }

    @Override
    public void updateInfo(InvitationInfo info) {
        // mergeFrom ignores data for a different user id, but the flag and the card request below
        // still run.
        this.info.mergeFrom(info);
        updated = true;
        Callback<UserCard> callback = new Callback<UserCard>() {
            @Override
            public void onCallback(int reqId, int errCode, UserCard loadedObject) {
                MessageProxy.sendMessage(40400001, level.getLevel());
            }

            @Override
            public void onTimeout(int reqId) {
            }
        };
        UserCardManager.requestCardWithOptions(level.getLevel(), callback, true, true);
    }

    @Override
    public void setTimes(int counts) {
        if (info != null) {
            info.setLevel(counts);
            MessageProxy.sendMessage(40400001, info.getUserId());
        }
    }

    @Override
    public void updateProgress(int amount) {
        if (info.getTips() != null) {
            for (RewardTip tip : info.getTips()) {
                tip.setCount((int) System.currentTimeMillis());
            }
        }
        // Adds the amount to coins and clears the count: with coins 10 and amount 3, the info ends
        // at 13 coins and count 0.
        info.setCoins(info.getCoins() + amount);
        info.setCount(0);
    }

    /**
     * Example: count 3 here and 7 in the other give Integer.compare(7, 3) = 1, so this entry sorts
     * after the other.
     */
    public int compareWith(RewardItem other) {
        if (getInfo() == null && other.getInfo() != null) {
            return 1;
        } else if (getInfo() != null && other.getInfo() == null) {
            return -1;
        } else if (getInfo() == null && other.getInfo() == null) {
            return 0;
        }
        return Integer.compare(other.getInfo().getCount(), getInfo().getCount());
    }

    @Override
    public void stop() {
        InviteRequest.delInviteUser(info.getUserId());
    }
}
