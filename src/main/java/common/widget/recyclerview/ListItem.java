/*
 * Common marker type for every item an AdvancedAdapter can hold.
 */
package common.widget.recyclerview;

public interface ListItem {
}
