/*
 * Marker interface whose implementers get the built-in content view type.
 */
package common.widget.recyclerview;

public interface ContentItem extends ListItem {
}
