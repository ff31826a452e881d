/*
 * Implementers supply refreshTopics(), and the default refresh() just calls it.
 */
package common.ui.listener;

/**
 * A page that reloads its list when the pager asks it to (the topic pages' pull to refresh).
 */
public interface Refreshable {

    void refreshTopics();

    default void refresh() {
        refreshTopics();
    }
}
