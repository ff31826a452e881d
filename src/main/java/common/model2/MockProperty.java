/*
 * Immutable record set once in the constructor. getName, getTitle and getValue all return the same
 * text, and getIconName returns the icon name.
 */
package common.model2;

/**
 * A property shown in place of a real one: its id, text and icon name.
 */
public class MockProperty {
    private int id;
    private String text;
    private String iconName;

    public MockProperty(int id, String text, String iconName) {
        this.id = id;
        this.text = text;
        this.iconName = iconName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return text;
    }

    public String getTitle() {
        return text;
    }

    public String getValue() {
        return text;
    }

    public String getIconName() {
        return iconName;
    }
}
