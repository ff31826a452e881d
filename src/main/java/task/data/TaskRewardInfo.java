/*
 * Serializable reward record holding an id, a type, a count, a total, an extra value and a value.
 * The extra value has a setter but no getter in this class.
 */
package task.data;

import java.io.Serializable;

public class TaskRewardInfo implements Serializable {

    /** 奖励种类 */
    private int rewardId;

    /** 奖励类型 */
    private int rewardType;

    /** 奖励数量 */
    private int count;

    /** 奖励总数 */
    private int total;

    private int extra;
    /**
     * A plain int with getter and setter, and no relation to count or total is enforced.
     */
    private int value;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
