/*
 * Serializable media entry with a path, label, sort order and selection flag, where items compare
 * by order.
 */
package common.gallery.model;

import java.io.Serializable;

public class MediaItem implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private int    order;
    private String label;
    private boolean selected;

    @Override
    public int compareTo(Object o) {
        return this.compareOrder((MediaItem)o);
    }

    /**
     * The url argument is stored as the path.
     */
    public MediaItem(String name, String label, String url, int order) {
        this.name = name;
        this.label = label;
        this.path = url;
        this.order = order;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int compareOrder(MediaItem other) {
        // Sorts by descending order: an item with order 2 compared with one of order 5 gives 5 - 2
        // = 3, so the item with 5 comes first.
        return other.order - order;
    }
}
