/*
 * The default pause() only calls loadMore(); an implementation must override pause to change that.
 */
package common.ui.listener;

/**
 * A page the pager hands the "load more" of its list to, through pause().
 */
public interface Pausable {

    void loadMore();

    default void pause() {
        loadMore();
    }
}
