/*
 * Holds an action's id, name and order and makes instances sortable by order alone, while toString
 * reports only the id and name.
 */
package common.model2;

@SuppressWarnings("unchecked")
public class ActionInfo implements Comparable {
    private int id;
    private String name;
    private int order;

    /**
     * Casts the argument, so comparing with anything other than an ActionInfo throws
     * ClassCastException; the sign comes from compareOrder.
     */
    @Override
    public int compareTo(Object another) {
        return compareOrder((ActionInfo) another);
    }

    public ActionInfo(int id, String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public int compareOrder(ActionInfo another) {
        if (order > another.order) return 1;
        else if (order < another.order) return -1;
        else return 0;
    }

    @Override
    public String toString() {
        return "ActionId : " + id + "   ActionName : " + name;
    }
}
