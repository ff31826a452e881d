/*
 * Holds one pet type's tip texts keyed by condition and picks which tip to show. getConditionTip
 * checks the pet's states in a fixed priority, hands unread cases to getUnreadTip, which picks a
 * bucket by elapsed time, and both end in getTip lookups. Adding and looking up entries lock on
 * this object, so they do not overlap.
 */
package common.model2;

import java.util.HashMap;
import java.util.Map;

public class PetConditionTips {

    private int                     mPetType;
    private String                  mPetName;
    private Map<String, PetConditionTipsInfo> mConditionTipsList;

    public PetConditionTips() {
        mConditionTipsList = new HashMap<>();
    }

    public int getPetType() {
        return mPetType;
    }

    public void setPetType(int petType) {
        this.mPetType = petType;
    }

    public void setPetName(String petName) {
        this.mPetName = petName;
    }

    public void addTipInfo(PetConditionTipsInfo tipsInfo) {
        synchronized (this) {
            // A key that is already present is replaced by the newer entry.
            mConditionTipsList.put(tipsInfo.getKey(), tipsInfo);
        }
    }

    public String getTip(String key) {
        synchronized (this) {
            // A missing key and a null text both yield an empty string, so callers never get null
            // back.
            PetConditionTipsInfo tipsInfo = mConditionTipsList.get(key);
            if (tipsInfo != null) {
                if (tipsInfo.getText() != null) {
                    return tipsInfo.getText();
                }
            }
            return "";
        }
    }

    public String getUnreadTip(long times) {
        // Thresholds are 6*60*60 = 21600 and 24*60*60 = 86400, both inclusive; e.g. 21600 still
        // gets unreadMsg6Hours, 30000 gets unreadMsg24Hours, and 90000 gets unreadMsg1Day.
        if (times <= 6 * 60 * 60) {      // 6小时内
            return getTip("unreadMsg6Hours");
        } else if (times <= 24 * 60 * 60) {      // 24小时内
            return getTip("unreadMsg24Hours");
        } else {                                  // 超过24小时
            return getTip("unreadMsg1Day");
        }
    }

    public String getConditionTip(boolean isAdopted, boolean isTravel, boolean isHaveUnRead, boolean isHungry, long unReadTimes) {
        // Order decides the tip: adopted beats travelling, which beats hungry, and only when none
        // apply does the unread state count; e.g. a hungry pet with unread messages still gets the
        // hungry tip.
        if (isAdopted) {
            return getTip("fosterCare");
        } else if (isTravel) {
            return getTip("travelling");
        } else if (isHungry) {
            return getTip("hungry");
        } else if (!isHaveUnRead) {
            return getTip("notUnreadMsg");
        } else {
            return getUnreadTip(unReadTimes);
        }
    }

    @Override
    public String toString() {
        return "PetConditionTips{" +
                "mPetType=" + mPetType +
                ", mPetName='" + mPetName + '\'' +
                ", mConditionTipsList=" + mConditionTipsList +
                '}';
    }
}
