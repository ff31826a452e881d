/*
 * Field-backed Ornament whose values are filled through setters. Several getters read a
 * differently named field: getWeight returns state, getSortWeight returns weight, and
 * getDiscountPrice returns expireTime. getState combines displayType, state and a separate
 * stateValue, and the setters for those fields adjust stateValue as a side effect, so the order of
 * calls changes the result. Recommendation and expiry are decided through OrnamentManager lookups.
 */
package ornament.model2;

import java.util.ArrayList;
import java.util.List;

import ornament.manager.OrnamentManager;
import ornament.model.OrnamentItem;

public class NormalOrnament extends BaseOrnament {
    private int ornamentId;
    private int ornamentType;
    private int getType;
    private int price;
    private int displayType;
    /**
     * Returned by getWeight and written by both setState and setRemainCount.
     */
    private int state;
    private int duration;
    /**
     * Returned by getDiscountPrice and used as the fallback of getOriginalPrice. It is written by
     * setExpireTime and setPayGiftValue.
     */
    private long expireTime;
    /**
     * Returned by getSortWeight, the first key OrnamentGroup sorts on.
     */
    private int weight;

    private String name;
    private String desc;
    private int payGiftId;
    private int typeId;
    private int level;

    private boolean isNew;
    private boolean equipped = false;
    /**
     * Returned by getState unless displayType or state is 0; it starts at 1.
     */
    private int stateValue = 1;
    private List<OrnamentPriority> privileges = new ArrayList<>();
    /**
     * Backs isEquipped2, which the diff content check reads, and is toggled by setOwned when a
     * selection changes. isEquipped reads the separate equipped field.
     */
    private boolean owned = false;

    @Override
    public int getOrnamentId() {
        return ornamentId;
    }

    @Override
    public int getOrnamentType() {
        return ornamentType;
    }

    @Override
    public int getGetType() {
        return this.getType;
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    @Override
    public long getPrice() {
        return price;
    }

    @Override
    public long getOriginalPrice() {
        // Prefers the manager item's price and otherwise falls back to expireTime.
        OrnamentItem ornamentItem = OrnamentManager.getOrnament(getOrnamentType(), getOrnamentId());
        if(ornamentItem!=null){
            return   ornamentItem.getPrice();
        }
        return expireTime;
    }


    @Override
    public long getDiscountPrice() {
        return expireTime;
    }

    @Override
    public int getWeight() {
        return state;
    }

    @Override
    public int getSortWeight() {
        return weight;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDesc2() {
        return desc;
    }

    @Override
    public boolean isEquipped2() {
        return owned;
    }

    @Override
    public boolean isExpired() {
        // Same rule as in BubbleOrnament. For example, get type 2 with price 30 and 45 online
        // minutes returns true.
        if (getGetType() == 2) {
            return getPrice() < OrnamentManager.getOnlineMinutes();
        } else if (getGetType() == 3) {
            return getPrice() < OrnamentManager.getWealth();
        }
        return false;
    }



    public void setGetType(int getType) {
        this.getType = getType;
    }


    @Override
    public void setOrnamentId(int ornamentId) {
        // Writes stateValue, which getState may return; the id itself is set through setId.
        this.stateValue = ornamentId;
    }

    public void setId(int ornamentId) {
        this.ornamentId = ornamentId;
    }


    public void setOrnamentType(int ornamentType) {
        this.ornamentType = ornamentType;
    }


    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * A display type of 0 also zeroes stateValue, while getState already returns 0 in that case.
     * setRemainDays writes displayType without this side effect.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        if (displayType == 0) {
            stateValue = 0;
        }
    }

    /**
     * State 0 resets stateValue to 1, which matches getState returning 1 whenever state is 0.
     * setRemainCount writes state without touching stateValue.
     */
    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            stateValue = 1;
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void setRemainDays(long remainDays) {
        // The cast narrows the long to int, so values beyond the int range wrap around.
        this.displayType = (int) remainDays;
    }

    @Override
    public void setRemainCount(long remainCount) {
        this.state = (int) remainCount;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public boolean isRecommended2() {
        return OrnamentManager.getOrnament(getOrnamentType(), getOrnamentId()) != null;
    }

    @Override
    public boolean isRecommended() {
        return OrnamentManager.getPendingOrnament(getOrnamentType(), getOrnamentId()) != null;
    }

    @Override
    public int getState() {
        // Checked in order: displayType 0 gives 0, then a state of 0 (read through getWeight)
        // gives 1, and otherwise stateValue is returned. For example, displayType 2, state 5 and
        // setOrnamentId(3) return 3; with state 0 the result is 1.
        if (getDisplayType() == 0) {
            return 0;
        }
        if (getWeight() == 0) {
            return 1;
        }
        return this.stateValue;
    }

    @Override
    public List<OrnamentPriority> getPrivileges() {
        return privileges;
    }

    @Override
    public String toString() {
        return "Ornament{" +
                "mOrnamentId=" + ornamentId +
                ", mOrnamentType=" + ornamentType +
                ", mGetType=" + getType +
                ", mOrnamentWeight=" + weight +
                ", isNew=" + isNew +
                '}';
    }

    public int getLevel() {
        return level;
    }


    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public boolean isNew() {
        return this.isNew;
    }

    @Override
    public boolean isEquipped() {
        return this.equipped;
    }

    public void setEquipped(boolean equipped) {
        this.equipped = equipped;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void reset() {

    }

    public void setDesc2(String desc) {
        this.desc = desc;
    }

    public void setPayGiftId(int payGiftId) {
        this.payGiftId = payGiftId;
    }

    /** The gift value of the price tier; it is kept in expireTime, which getDiscountPrice reads. */
    public void setPayGiftValue(int payGiftValue) {
        this.expireTime = payGiftValue;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
