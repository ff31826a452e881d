/*
 * Holds a message's text and, optionally, a substring to highlight with its colour; the fields are
 * set only by the constructors and never change afterwards.
 */
package couple.model;

/**
 * The text of a couple tip message, with an optional highlighted part.
 */
public class CoupleMessageContent {
    private String text;
    private String highlightText;
    private int highlightColor;

    /**
     * Leaves highlightText null and highlightColor 0.
     */
    public CoupleMessageContent(String text) {
        this.text = text;
    }

    public CoupleMessageContent(String text, String highlightText, int highlightColor) {
        this.text = text;
        this.highlightText = highlightText;
        this.highlightColor = highlightColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getText() {
        return text;
    }
}
