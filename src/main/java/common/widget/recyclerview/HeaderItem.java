/*
 * Marker interface whose implementers get the built-in header view type.
 */
package common.widget.recyclerview;

public interface HeaderItem extends ListItem {
}
