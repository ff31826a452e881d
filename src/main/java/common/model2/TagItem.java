/*
 * A named, coded tag that points to its TagGroup and sorts by its own order. Building one sets
 * that link but does not add the item to the group's list.
 */
package common.model2;

@SuppressWarnings("unchecked")
public class TagItem implements Comparable {
    private String  name;
    private String  code;
    private TagGroup group;
    private int order;

    public TagItem(String name, String code, int order, TagGroup group) {
        this.name = name;
        this.code = code;
        this.group = group;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public TagGroup getGroup() {
        return group;
    }

    /**
     * Casts to TagItem, so comparing with any other type throws ClassCastException; equal orders
     * return 0.
     */
    @Override
    public int compareTo(Object another) {
        return compareOrder((TagItem) another);
    }

    /**
     * Compares order with tests rather than subtraction, e.g. 4 against 4 gives 0 and 9 against 1
     * gives 1.
     */
    public int compareOrder(TagItem another) {
        if (order > another.order) return 1;
        else if (order < another.order) return -1;
        else return 0;
    }
}
