/*
 * Holds an id, a name that starts empty and a selected flag that can be toggled.
 */
package gift.model;

public class GiftTarget {

    private int id;
    private String name = "";
    private boolean selected; // 是否被选中

    public GiftTarget(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the id alone, so a target with a new name or selection still equals
        // the old one; any other type compares false.
        if(o instanceof GiftTarget) {
            return ((GiftTarget)o).getId() == this.id;
        }
        return super.equals(o);
    }
}
