/*
 * Contract for a view that gets the keyboard height and says whether its root re-measures.
 */
package common.widget.inputbox;

public interface SoftInputAware {
    boolean shouldRemeasure(int heightChanged);

    void setSoftInputHeight(int h);
}
