/*
 * Text and count pair with getters only; it has no setters or constructor.
 */
package moment.model;

public class MomentSummary {
    private String text;
    private int count;

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }
}
