/*
 * Adapts a PrivilegeItem into an Ornament with the fixed type 10000. Most Ornament accessors map
 * onto one of the item's fields, often a differently named one. Several results depend on the
 * current time or on OrnamentManager lookups, so they can change between calls even when no setter
 * is used. The equipped flag and a state value are kept in this class, and everything else reads
 * or writes the wrapped item.
 */
package ornament.model2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.prefs.UserSettings;

import ornament.manager.OrnamentManager;
import ornament.model.OrnamentItem;
import privilege.bubble.PrivilegeItem;

import java.util.List;

public class BubbleOrnament extends BaseOrnament {
    private PrivilegeItem owned;
    private boolean enabled = false;
    private int state = 1;


    public BubbleOrnament(PrivilegeItem owned) {
        this.owned = owned;
    }

    @Override
    public int getOrnamentId() {
        // An item whose end time has already passed reports id 0. That id 0 is what the price,
        // recommendation and isNew lookups below then use.
        return owned.getEndTime() < System.currentTimeMillis() ? 0 : owned.getId();
    }

    @Override
    public int getOrnamentType() {
        return 10000;
    }

    @Override
    public int getGetType() {
        // Only types 1 to 4 pass through; any other value becomes 0.
        switch (owned.getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        return 0;
    }



    @Override
    public int getDisplayType() {
        return owned.getCategory();
    }

    @Override
    public long getPrice() {
        // Get type 1 uses the item's begin time as its price, and other types use its expire time.
        // isExpired then compares that value with online minutes or wealth.
        return getGetType() == 1 ? owned.getBeginTime() : owned.getExpireTime();
    }

    @Override
    public long getOriginalPrice() {
        // Prefers the price of the matching manager item and falls back to the wrapped item's
        // available value.
        OrnamentItem ornamentItem = OrnamentManager.getOrnament(getOrnamentType(), getOrnamentId());
        if(ornamentItem!=null)
            return   ornamentItem.getPrice();
        return owned.getAvailable();
    }

    @Override
    public void setExpireTime(long expireTime) {
        // These setters store into int fields of the item through casts, so a long beyond the int
        // range wraps around. setRemainDays writes the category that getDisplayType reads, and
        // setRemainCount writes the group that getWeight reads.
        owned.setAvailable((int) expireTime);
    }

    @Override
    public void setRemainDays(long remainDays) {
        owned.setCategory((int) remainDays);
    }

    @Override
    public void setRemainCount(long remainCount) {
        owned.setGroup((int) remainCount);
    }

    @Override
    public long getDiscountPrice() {
        return owned.getAvailable();
    }

    @Override
    public int getWeight() {
        return owned.getGroup();
    }

    @Override
    public int getSortWeight() {
        // Maps get type to a sort rank: 1 gives 1, 4 gives 2, 2 gives 3, 3 gives 4, and anything
        // else gives 0. OrnamentGroup sorts on this value first.
        switch (getGetType()) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 2;
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return owned.getSort();
    }

    @Override
    public String getName() {
        // Type 3 formats the wealth level title, and other types format the level name. Both are
        // looked up by the item's expire time cast to int. Any exception is printed and yields an
        // empty name.
        LevelConfig config = ConfigTableManager.getTable(LevelConfig.class);
        WealthLevelConfig config2 = ConfigTableManager.getTable(WealthLevelConfig.class);


        String name = "";
        try {
            return name = getGetType() == 3 ? String.format(AppUtils.getContext().getString(R.string.bubble_unlock), config2.getLevelTitle((int) owned.getExpireTime()))
                    : String.format(AppUtils.getContext().getString(R.string.bubble_unlock), config.getLevelName((int) owned.getExpireTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;

    }

    @Override
    public boolean isEquipped2() {
        return enabled;
    }

    @Override
    public void setOwned(boolean owned) {
        // This flag is what isEquipped2 returns and what BaseOrnament.isContentSame reads.
        enabled = owned;
    }

    @Override
    public boolean isRecommended2() {
        // True when the manager lists an item with this type and id. An expired bubble asks with
        // id 0.
        return OrnamentManager.getOrnament(getOrnamentType(), getOrnamentId()) != null;
    }

    @Override
    public boolean isExpired() {
        // Type 2 counts as expired when its price is below the online minutes, and type 3 when it
        // is below the wealth. Other types always return false.
        if (getGetType() == 2) {
            return getPrice() < OrnamentManager.getOnlineMinutes();
        } else if (getGetType() == 3) {
            return getPrice() < OrnamentManager.getWealth();
        }
        return false;
    }

    @Override
    public boolean isRecommended() {
        return OrnamentManager.getPendingOrnament(getOrnamentType(), getOrnamentId()) != null;
    }

    @Override
    public void setOrnamentId(int ornamentId) {
        // Stores the argument as the state that getState returns; the id itself always comes from
        // the wrapped item.
        this.state = ornamentId;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public boolean isNew() {
        // New when user settings have not marked this id as visited and the item is enabled.
        return !UserSettings.isVisitedBubble(getOrnamentId()) && owned.getIsEnabled();
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isEquipped() {
        return false;
    }

    @Override
    public List<OrnamentPriority> getPrivileges() {
        return owned.getOrnaments();
    }

    @Override
    public String toString() {
        return "BubbleOrnament{" +
                "mOrnamentId=" + getOrnamentId() +
                ", mOrnamentType=" + getOrnamentType() +
                '}';
    }

    @Override
    public String getDesc() {
        return owned.getName();
    }

}
