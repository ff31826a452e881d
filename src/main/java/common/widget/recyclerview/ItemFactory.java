package common.widget.recyclerview;

/**
 * The factory of the list items of AdvancedRecyclerView's registered view types; the lists of
 * this build make their items themselves, so it offers nothing yet.
 */
public class ItemFactory {
}
