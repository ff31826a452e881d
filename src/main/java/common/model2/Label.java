/*
 * A label with id, name, level, optional extra text and a selected flag, ordered for sorting by
 * sortOrder; selection is changed in place, and toString shows only id and name.
 */
package common.model2;

@SuppressWarnings("unchecked")
public class Label implements Comparable{
    private int     id;
    private String  name;
    private int     sortOrder;
    private int     level;
    private boolean selected;
    private String  extra;

    /**
     * Casts to Label, so mixing other types in a sorted collection throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareSortOrder((Label) another);
    }

    public Label(int id, String name, int sortOrder, int level) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.level = level;
        selected = false;
    }

    /**
     * extra is set only by this constructor; the other two leave getExtra returning null.
     */
    public Label(int id, String name, int sortOrder, int level, String extra) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.level = level;
        this.extra = extra;
        selected = false;
    }

    /**
     * This short form leaves sortOrder and level at 0, so such labels tie with any label whose
     * sortOrder is 0.
     */
    public Label(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns this so the call can be chained, e.g. new Label(1, name).setSelected(true).
     */
    public Label setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns 1, -1 or 0 rather than a difference, so large sortOrder values cannot wrap around;
     * sortOrder 3 against 7 gives -1.
     */
    public int compareSortOrder(Label another) {
        if (sortOrder > another.sortOrder) return 1;
        else if (sortOrder < another.sortOrder) return -1;
        else return 0;
    }

    @Override
    public String toString() {
        return "LabelId : " + id + "   LabelName : " + name;
    }
}
