/*
 * Mutable holder for a group's profile and the current user's relation to it. It holds ids, member
 * limit and counts, level bounds, category, text fields, gender counts and flags such as member,
 * open, pending and locked. An instance can be built empty, with only an id, or as a copy of
 * another, and copyFrom overwrites an existing instance in place. Strings start as "" so their
 * getters return non-null until a setter stores null.
 */
package group.model;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    private int groupId;
    private int userId;
    /**
     * May stay null. getManagerList hides that from readers, but toString prints it as null.
     */
    private List<Integer> managerList;
    private int minLevel;
    private int maxLevel;
    private int maxMemberCount;
    private int currentMemberCount;
    private boolean isMember;
    /**
     * Starts true for every new instance, the copy constructor included. Neither copy path reads
     * the source's value.
     */
    private boolean isDirty = true;
    private boolean isCreate;
    private int disturbSet;
    private long createTime;
    private int categoryId;
    private String name = "";
    private String area = "";
    private String introduce = "";
    private String remark = "";
    private int avatarToken;
    private int maleCount;
    private int femaleCount;
    private String nickName = "";
    /**
     * Written by setOpen and both copy paths and read only by toString.
     */
    private boolean isOpen;
    private boolean isPending = false;
    private boolean isLocked = false;

    public GroupInfo() {
    }

    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Makes a shallow copy. The manager list object is shared, so changes through either instance
     * are seen by both. isDirty, minLevel and maxLevel are not copied and keep this object's
     * values. A null argument throws NullPointerException.
     */
    public void copyFrom(GroupInfo info) {
        this.groupId = info.groupId;
        this.userId = info.userId;
        this.maxMemberCount = info.maxMemberCount;
        this.createTime = info.createTime;
        this.isMember = info.isMember;
        this.disturbSet = info.disturbSet;
        this.avatarToken = info.avatarToken;
        this.categoryId = info.categoryId;
        this.name = info.name;
        this.area = info.area;
        this.introduce = info.introduce;
        this.remark = info.remark;
        this.maleCount = info.maleCount;
        this.femaleCount = info.femaleCount;
        this.nickName = info.nickName;
        this.isOpen = info.isOpen;
        this.isPending = info.isPending;
        this.isLocked = info.isLocked;
        this.currentMemberCount = info.currentMemberCount;
        this.isCreate = info.isCreate;
        this.managerList = info.managerList;
    }

    /**
     * Copies the same fields as copyFrom, so the new object has isDirty true, minLevel and
     * maxLevel 0, and shares the source's manager list.
     */
    public GroupInfo(GroupInfo info) {
        this.groupId = info.groupId;
        this.userId = info.userId;
        this.maxMemberCount = info.maxMemberCount;
        this.createTime = info.createTime;
        this.isMember = info.isMember;
        this.disturbSet = info.disturbSet;
        this.avatarToken = info.avatarToken;
        this.categoryId = info.categoryId;
        this.name = info.name;
        this.area = info.area;
        this.introduce = info.introduce;
        this.remark = info.remark;
        this.maleCount = info.maleCount;
        this.femaleCount = info.femaleCount;
        this.nickName = info.nickName;
        this.isOpen = info.isOpen;
        this.isPending = info.isPending;
        this.currentMemberCount = info.currentMemberCount;
        this.isCreate = info.isCreate;
        this.isLocked = info.isLocked;
        this.managerList = info.managerList;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public List<Integer> getManagerList() {
        // When the field is null, a new empty list is returned but not stored, so adding to it
        // changes nothing here; use setManagerList instead. A stored list is returned itself, so
        // changes to it go through.
        return managerList == null ? new ArrayList<>() : managerList;
    }

    public void setManagerList(List<Integer> managerList) {
        this.managerList = managerList;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setCurrentMemberCount(int currentMemberCount) {
        this.currentMemberCount = currentMemberCount;
    }

    public int getCurrentMemberCount() {
        return currentMemberCount;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }

    public int getDisturbSet() {
        return disturbSet;
    }

    public void setDisturbSet(int disturbSet) {
        this.disturbSet = disturbSet;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getAvatarToken() {
        return avatarToken;
    }

    public void setAvatarToken(int avatarToken) {
        this.avatarToken = avatarToken;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMaleCount() {
        return maleCount;
    }

    public void setMaleCount(int maleCount) {
        this.maleCount = maleCount;
    }

    public int getFemaleCount() {
        return femaleCount;
    }

    public void setFemaleCount(int femaleCount) {
        this.femaleCount = femaleCount;
    }

    /**
     * Returns the same field as getCurrentMemberCount.
     */
    public int getMemberCount() {
        return currentMemberCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickname) {
        this.nickName = nickname;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    @Override
    public String toString() {
        // Leaves out remark, minLevel, maxLevel, isPending and isLocked. The labels carry an "m"
        // prefix that the field names do not have.
        return "GroupInfo{" +
                "mIsDirty=" + isDirty +
                ", mGroupId=" + groupId +
                ", mUserId=" + userId +
                ", mMaxMemberCount=" + maxMemberCount +
                ", mCreateTime=" + createTime +
                ", mIsMember=" + isMember +
                ", mDisturbSet=" + disturbSet +
                ", mAvatarToken=" + avatarToken +
                ", mCategoryId=" + categoryId +
                ", mName='" + name + '\'' +
                ", mArea='" + area + '\'' +
                ", mIntroduce='" + introduce + '\'' +
                ", mMaleCount=" + maleCount +
                ", mFemaleCount=" + femaleCount +
                ", mNickName='" + nickName + '\'' +
                ", mIsOpen=" + isOpen +
                ", mCurrentMemberCount=" + currentMemberCount +
                ", mIsCreate=" + isCreate +
                ", mManagerList=" + managerList +
                '}';
    }
}
