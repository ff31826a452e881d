/*
 * Holds one bubble privilege as a mutable bean filled by setters, some of which write the same
 * field under a second name. The copy constructor duplicates every field so a caller can change
 * the copy without touching the original, except for the OrnamentPriority objects, which both
 * items share.
 */
package privilege.bubble;

import java.util.ArrayList;
import java.util.List;

import ornament.model2.OrnamentPriority;

/**
 * A chat bubble privilege: its configuration (name, picture, colours, type, validity) and the
 * master's ownership of it (owned, buy period, time left). The server's bubble lists give the
 * bubble id, period and days left under other names: they are the same fields.
 */
public class PrivilegeItem {
    /**
     * Read and written both as id and as bubble id.
     */
    private int id;
    private String name;
    private int sort;
    private int group;
    private int category;
    private int available;
    private String picture;
    private String color;
    private int type;
    private boolean isHave;
    private boolean isTimeLimit;
    private boolean isUse;
    private boolean isEnabled;
    private long insertTime;
    private long expireTime;
    private String iconUrl;
    private String imageUrl;
    /**
     * Written by setBeginTime and setBuyBegin and read by getBeginTime, getStartTime and
     * getBuyBegin; all of them name this one value.
     */
    private long buyBegin;
    /**
     * Written by setEndTime and setBuyEnd and read by getEndTime and getBuyEnd.
     */
    private long buyEnd;
    /**
     * Filled by both setTimeLeft and setDaysLeft; its unit depends on which setter ran last.
     */
    private int timeLeft;
    private int showType;
    /**
     * Never null: it starts empty and no setter replaces it.
     */
    private List<OrnamentPriority> ornaments = new ArrayList<>();

    public PrivilegeItem() {
    }

    /** Copies the configuration and ownership of another item; the ornament list is copied too. */
    public PrivilegeItem(PrivilegeItem other) {
        // other must not be null, since every field is read from it directly.
        id = other.id;
        name = other.name;
        sort = other.sort;
        group = other.group;
        category = other.category;
        available = other.available;
        picture = other.picture;
        color = other.color;
        type = other.type;
        isHave = other.isHave;
        isTimeLimit = other.isTimeLimit;
        isUse = other.isUse;
        isEnabled = other.isEnabled;
        insertTime = other.insertTime;
        expireTime = other.expireTime;
        iconUrl = other.iconUrl;
        imageUrl = other.imageUrl;
        buyBegin = other.buyBegin;
        buyEnd = other.buyEnd;
        timeLeft = other.timeLeft;
        showType = other.showType;
        // A new list holding the same OrnamentPriority objects: adding or removing in one item
        // does not affect the other, but a change to an element shows in both.
        ornaments = new ArrayList<>(other.ornaments);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBubbleId() {
        return id;
    }

    public void setBubbleId(int bubbleId) {
        // Overwrites the id set by setId, and setId overwrites this one; whichever runs last wins.
        this.id = bubbleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    /** The bubble's background image, which the server sends as its picture. */
    public String getBackground() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsHave() {
        return isHave;
    }

    public void setIsHave(boolean isHave) {
        this.isHave = isHave;
    }

    /** The server's limit flag: non-zero means owned. */
    public void setIsHave(int isHave) {
        // Java picks this overload for an int argument and the boolean one for a boolean, so
        // setIsHave(1) and setIsHave(true) store the same value.
        this.isHave = isHave != 0;
    }

    public void setIsTimeLimit(boolean isTimeLimit) {
        this.isTimeLimit = isTimeLimit;
    }

    public void setIsUse(boolean isUse) {
        this.isUse = isUse;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public long getBeginTime() {
        return buyBegin;
    }

    public void setBeginTime(long beginTime) {
        this.buyBegin = beginTime;
    }

    public long getStartTime() {
        return buyBegin;
    }

    public long getEndTime() {
        return buyEnd;
    }

    public void setEndTime(long endTime) {
        this.buyEnd = endTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    /** Items sort by the time they were added. */
    public long getSortOrder() {
        return insertTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getBuyBegin() {
        return buyBegin;
    }

    public void setBuyBegin(long buyBegin) {
        this.buyBegin = buyBegin;
    }

    public long getBuyEnd() {
        return buyEnd;
    }

    public void setBuyEnd(long buyEnd) {
        this.buyEnd = buyEnd;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * Writes timeLeft, replacing any value from setTimeLeft.
     */
    public void setDaysLeft(int daysLeft) {
        this.timeLeft = daysLeft;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Returns the list itself, so callers that add to it change this item.
     */
    public List<OrnamentPriority> getOrnaments() {
        return ornaments;
    }
}
