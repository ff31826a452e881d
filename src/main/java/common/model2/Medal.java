/*
 * Immutable medal record. All three values, the colour held as an int, are set once and returned
 * unchanged.
 */
package common.model2;

/**
 * A medal: id, tag name and colour.
 */
public class Medal {
    private int id;
    private String tagName;
    private int color;

    public Medal(int id, String tagName, int color) {
        this.id = id;
        this.tagName = tagName;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    public int getColor() {
        return color;
    }
}
