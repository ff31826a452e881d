/*
 * Item carrying the footer's loading state and the loader it asks for more data.
 */
package common.widget.recyclerview;

public interface LoadMoreItem extends ListItem {
    void setLoading(boolean loading);

    boolean isLoading();

    boolean hasNoMore();

    Loader getLoader();

    interface Loader {
        boolean shouldLoad();
    }
}
