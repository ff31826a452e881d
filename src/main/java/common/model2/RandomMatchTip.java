/*
 * Holds an id, type and text set by the constructor, with no getters or setters.
 */
package common.model2;

/**
 * A tip shown during random matching.
 */
public class RandomMatchTip {
    private int id;
    private int type;
    private String text;

    public RandomMatchTip(int id, int type, String text) {
        this.id = id;
        this.type = type;
        this.text = text;
    }
}
