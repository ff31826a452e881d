/*
 * Describes one emoji package by a fixed id and name, plus mutable state for its update and load
 * times, a priority, a selection flag and a position index.
 */
package common.widget.emoji.bean;

/**
 * 表情包
 */

public class EmojiTypeBean {

    private long updateTime;
    private long loadTime;
    /**
     * Stays at -10 until setPriority is called.
     */
    private int priority = -10;
    private boolean selected = false;
    /**
     * Stays at -1 until setIndex is called.
     */
    private int index = -1;
    private int id;
    private String name;

    /**
     * The type manager builds the built-in tabs with id -1 for history and 0 for the default set.
     */
    public EmojiTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
