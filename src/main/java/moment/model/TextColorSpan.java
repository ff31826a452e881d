/*
 * Span that changes only the paint color of the text it covers and leaves measurement untouched.
 * The color switches between the color given at construction and a highlight color through
 * applyHighlight and restoreColor, and the span also carries a type id, its text and an optional
 * label.
 */
package moment.model;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TextColorSpan extends MetricAffectingSpan {

    private int color;

    private int originalColor;

    /**
     * Used only when applyHighlight runs; changing it later does not recolor a span that is
     * already highlighted.
     */
    private int highlightColor = 0xff000000;

    private int typeId;

    private String text;

    private String label;

    public TextColorSpan(int typeId, String text, int color) {
        this.typeId = typeId;
        this.text = text;
        this.color = color;
        originalColor = this.color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getText() {
        return text;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void applyHighlight() {
        color = highlightColor;
    }

    public void restoreColor() {
        color = originalColor;
    }

    /**
     * The result depends on whether the current color equals highlightColor at the time of the
     * call, so setHighlightColor alone can change it.
     */
    public boolean isHighlighted() {
        return color != highlightColor;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Do nothing.
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The color is read when the text is drawn, so a change from applyHighlight or
        // restoreColor appears only after the next redraw.
        tp.setColor(color);
    }
}
