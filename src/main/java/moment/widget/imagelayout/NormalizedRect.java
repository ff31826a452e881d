/*
 * Immutable cell rectangle. All four edges are fractions of the layout width, so each is
 * multiplied by that width in pixels: top 0.5 in a 1000-pixel-wide layout is y 500.
 */
package moment.widget.imagelayout;

/**
 * A cell's edges as fractions of the layout width (on both axes).
 */
public class NormalizedRect {

    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public NormalizedRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float left() {
        return left;
    }

    public float top() {
        return top;
    }

    public float right() {
        return right;
    }

    public float bottom() {
        return bottom;
    }
}
