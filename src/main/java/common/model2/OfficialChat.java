/*
 * Immutable menu record. getId and getType both return the type, and getText and getContent both
 * return the JSON text, kept as a plain string.
 */
package common.model2;

/**
 * A menu of the official chat: title, type (its key) and the menu's JSON text.
 */
public class OfficialChat {
    private String title;
    private int type;
    private String text;

    public OfficialChat(String title, int type, String text) {
        this.title = title;
        this.type = type;
        this.text = text;
    }

    public int getId() {
        return type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return text;
    }
}
