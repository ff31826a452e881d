/*
 * Receives the keyboard height each time the root's height changes.
 */
package common.widget.inputbox;

public interface SoftInputHeightListener {
    void softInputHeight(int softInputHeight);
}
