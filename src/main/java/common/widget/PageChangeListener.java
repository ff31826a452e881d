package common.widget;

/**
 * Page changes of the vertical pager.
 */
public interface PageChangeListener {

    /**
     * The pager moved from lastPage to currentPage.
     */
    void onPageChanged(int currentPage, int lastPage, int offset);

    /**
     * The pager stopped on its current page.
     */
    void onPageSettled();
}
