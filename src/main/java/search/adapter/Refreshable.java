package search.adapter;

/**
 * Lets search screens ask an adapter to redraw, optionally with an updated item.
 */
public interface Refreshable {
    <T> void refresh(T object);
}
