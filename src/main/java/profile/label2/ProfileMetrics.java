/*
 * Mutable holder of five integer layout measurements: width, height, left and top padding, and
 * spacing. Nothing is set at construction, so every value reads 0 until its setter is called, and
 * the setters accept any int without a range check.
 */
package profile.label2;

public class ProfileMetrics {
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingTop;
    private int spacing;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
