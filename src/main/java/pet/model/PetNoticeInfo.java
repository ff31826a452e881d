/*
 * Collects a notice's count, label, type and value through setters only; each holds what was last
 * set, and 0 or null before that.
 */
package pet.model;

/**
 * A pet notice query.
 */
public class PetNoticeInfo {
    private int count;
    private String label;
    private int type;
    private int value;

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
