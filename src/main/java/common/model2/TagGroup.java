/*
 * A named, coded group of TagItem entries with a display color, sortable by order; the color
 * string is parsed to an int once, in the constructor.
 */
package common.model2;

import android.graphics.Color;

import java.util.List;

@SuppressWarnings("unchecked")
public class TagGroup implements Comparable {
    private String name;
    private String code;
    private int color;
    private List<TagItem> items;
    private int order;

    public TagGroup(String name, String code, String colorStr, int order, List<TagItem> items) {
        this.name = name;
        this.code = code;
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot read, so a bad color fails construction.
        color = Color.parseColor(colorStr);
        // The list is kept as given; each item's link back to its group is set on the item itself.
        this.items = items;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getColor() {
        return color;
    }

    public List<TagItem> getItems() {
        return items;
    }

    @Override
    public int compareTo(Object another) {
        return compareOrder((TagGroup) another);
    }

    /**
     * Returns only -1, 0 or 1, e.g. order 2 against 5 gives -1.
     */
    public int compareOrder(TagGroup another) {
        if (order > another.order) return 1;
        else if (order < another.order) return -1;
        else return 0;
    }
}
