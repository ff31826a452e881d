/*
 * Fixed after construction, as there are no setters; the constructor takes height before width, so
 * callers must pass the two ints in that order.
 */
package common.widget.inputbox;

/**
 * A picture offered for a keyword of the input box: its id and the two sizes that go with it
 * (the gif flag and the ratio in percent, in the server's order).
 */
public class ExpressionImage {
    private String id;
    private int height;
    private int width;

    public ExpressionImage(String id, int height, int width) {
        this.id = id;
        this.height = height;
        this.width = width;
    }

    public String getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
