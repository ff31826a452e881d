/*
 * Immutable text record. Type and text have getters, while the id is kept only as a field.
 */
package common.model2;

/**
 * A text of the text pool, with its id and type.
 */
public class TextPoolEntry {
    private int id;
    private int type;
    private String text;

    public TextPoolEntry(int id, int type, String text) {
        this.id = id;
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
