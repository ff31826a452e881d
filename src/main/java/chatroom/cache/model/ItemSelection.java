/*
 * A mutable record of an item id, its count and whether it is selected, as stored by StatusCache.
 */
package chatroom.cache.model;

public class ItemSelection {
    private int id;
    private int count;
    /**
     * New items start unselected.
     */
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
