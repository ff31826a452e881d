/*
 * Keeps the reward items in a SparseArray keyed by level, which is also the user id of each item's
 * info. reload builds that array from the configured levels, reusing existing items and dropping
 * those whose level left the config. loadAll, syncItems and the lookups by id need reload to have
 * run first. The other methods fan requests out to each item, apply updates by id and broadcast
 * changes through MessageProxy, while coins and the selected id are held here as plain state.
 */
package invitation.model;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.withu.manager.WithuRequest;

import java.util.ArrayList;
import java.util.List;

import invitation.listener.InvitationConfig;
import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;

public class RewardManager {

    private SparseArray<RewardItem> items;
    private int coins;
    private int count;
    private int selectedId;

    public void reload() {
        List<RewardLevel> levels = InvitationConfig.getInvitations();
        if (items == null) {
            items = new SparseArray<>();
        }
        // The old array is kept only so existing items can be reused; a level missing from the
        // config gets no entry in the new array.
        SparseArray<RewardItem> oldItems = items;
        items = new SparseArray<>();
        if (levels != null) {
            for (RewardLevel level : levels) {
                if (oldItems.get(level.getLevel()) == null) {
                    RewardItemImpl rewardItem = new RewardItemImpl(level);
                    items.put(level.getLevel(), rewardItem);
                } else {
                    RewardItem item = oldItems.get(level.getLevel());
                    items.put(level.getLevel(), item);
                }
            }
        }
        // The message goes out even when the config returned no levels, which leaves the array
        // empty.
        MessageProxy.sendMessage(40400005);
    }

    public void loadAll() {
        for (int i = 0; i < items.size(); i++) {
            RewardItem item = items.valueAt(i);
            if (item != null) {
                item.load();
            }
        }
    }

    public void updateItem(InvitationInfo info) {
        RewardItem item = items.get(info.getUserId());
        if (item != null) {
            item.updateInfo(info);
            MessageProxy.sendMessage(40400001, info.getUserId());
        }
    }

    public void requestFrequencies() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                RewardItem item = items.valueAt(i);
                if (item != null) {
                    WithuRequest.getAccompanyFrequency(item.getInfo().getUserId());
                }
            }
        }
    }

    /**
     * Order follows the current config, not the array; a configured level with no item adds a null
     * entry to the list.
     */
    public List<RewardItem> getItems() {
        List<RewardItem> sortedItems = new ArrayList<>();
        List<RewardLevel> levels = new ArrayList<>(InvitationConfig.getInvitations());
        if (items != null) {
            for (RewardLevel level : levels) {
                sortedItems.add(items.get(level.getLevel()));
            }
        }
        return sortedItems;
    }

    /**
     * Each pass folds an item's count into its progress; for RewardItemImpl that adds the count to
     * coins and zeroes it, so a second call adds nothing. Items with null info are skipped.
     */
    public void syncItems() {
        for (int i = 0; i < items.size(); i++) {
            InvitationInfo itemInfo = items.valueAt(i).getInfo();
            if (itemInfo == null) {
                continue;
            }
            items.valueAt(i).updateProgress(itemInfo.getCount());
        }
    }

    public void removeItem(int userId) {
        items.remove(userId);
    }

    public RewardItem getItem(int userId) {
        return items.get(userId);
    }

    /**
     * Broadcasts the new total, while setCoins below changes it silently.
     */
    public void addCoins(int val) {
        coins += val;
        MessageProxy.sendMessage(40400004, coins);
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void updateItemTimes(int userId, int times) {
        RewardItem item = items.get(userId);
        if (item != null) {
            item.setTimes(times);
        }
    }

    /**
     * Compares against the id stored by setSelectedId, which starts at 0.
     */
    public boolean isSelected(int selectedId) {
        return selectedId == this.selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
}
