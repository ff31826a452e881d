/*
 * Describes one task with id, type, order, name, a coin string and an optional version range, and
 * links back to the TaskGroup that owns it. parseCoins pulls a number out of the coin string, and
 * isValidForVersion checks the app's version against the range. toString reads the group's id and
 * name, so setGroup, which TaskGroup.addTask calls, has to have run before it.
 */
package common.model2;

import common.util.VersionManager;

/**
 * 任务信息内容
 */
public class TaskDetail {
    private int                        mId;
    private int                        mType;
    private int                        mOrder;
    private String                     mName;
    private String                     mCoins;
    private int                        mMinVer;
    private int                        mMaxVer;
    private TaskGroup                  mGroup;

    /**
     * Only id and type are set here; order and the version limits start at 0, and name, coins and
     * group start as null until their setters run.
     */
    public TaskDetail(int id, int type) {
        this.mId = id;
        this.mType = type;
    }

    public int getId(){
        return mId;
    }

    public int getType(){
        return mType;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Returns this so the order can be set inline, e.g. group.addTask(new TaskDetail(1,
     * 2).setOrder(3)).
     */
    public TaskDetail setOrder(int order) {
        this.mOrder = order;
        return this;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    // 去掉首字符和末尾两个字符后解析，失败返回0
    public int parseCoins() {
        try {
            // For example "x120ab" gives substring(1, 4) = "120" and so 120. A null coin string,
            // one of three characters or fewer, or a non-numeric middle throws inside the try and
            // ends at 0.
            return Integer.parseInt(mCoins.substring(1, mCoins.length() - 2));
        } catch (Exception e) {
        }
        return 0;
    }

    public String getCoins() {
        return mCoins;
    }

    public void setCoins(String coins) {
        this.mCoins = coins;
    }

    public void setMinVer(int minVer) {
        this.mMinVer = minVer;
    }

    public void setMaxVer(int maxVer) {
        this.mMaxVer = maxVer;
    }

    public TaskGroup getGroup() {
        return mGroup;
    }

    public void setGroup(TaskGroup group) {
        this.mGroup = group;
    }

    // 版本上下限为0表示不限制
    public boolean isValidForVersion() {
        // Compares against VersionManager.getMinVersionCode. With mMinVer 10 and mMaxVer 20,
        // version 9 fails the first test, 21 fails the second, and 10 or 20 pass because both
        // bounds are inclusive.
        int version = VersionManager.getMinVersionCode();
        if (mMinVer != 0 && version < mMinVer) {
            return false;
        } else if (mMaxVer != 0 && version > mMaxVer) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TaskDetail{" +
                "mId=" + mId +
                ", mType=" + mType +
                ", mOrder=" + mOrder +
                ", mName='" + mName + '\'' +
                ", mCoins='" + mCoins + '\'' +
                ", mMinVer=" + mMinVer +
                ", mMaxVer=" + mMaxVer +
                ", mTaskGroupID=" + mGroup.getId() +
                ", mTaskGroupName=" + mGroup.getName() +
                '}';
    }
}
