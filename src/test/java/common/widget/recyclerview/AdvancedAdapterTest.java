/*
 * Checks that an AdvancedAdapter holding a LoadMoreItem creates a LoadMoreFooterHolder for that
 * row. Footer is a minimal LoadMoreItem. The anonymous adapter stubs its abstract hooks with fixed
 * answers, since only the view type of position 0 and the holder made for it are examined.
 */
package common.widget.recyclerview;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows whose items are of a registered type get that type's holder. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedAdapterTest {
    /**
     * Minimal LoadMoreItem: setLoading does nothing, isLoading is false, hasNoMore is true and
     * getLoader is null, so it stands for a footer with nothing left to load.
     */
    static class Footer implements LoadMoreItem {
        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean hasNoMore() {
            return true;
        }

        @Override
        public Loader getLoader() {
            return null;
        }
    }

    @Test
    public void aLoadMoreRowGetsTheLoadMoreFooter() {
        // ListItem.class is passed as the item type; the comparison and identity stubs, and the
        // extra type and extra holder stubs, return fixed values that the assertion does not
        // depend on.
        AdvancedAdapter<ListItem> adapter = new AdvancedAdapter<ListItem>(new ArrayList<>(), ListItem.class) {
            @Override
            protected int compareItems(ListItem o1, ListItem o2) {
                return 0;
            }

            @Override
            protected boolean areItemsTheSame(ListItem oldItem, ListItem newItem) {
                return oldItem == newItem;
            }

            @Override
            protected boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
                return oldItem == newItem;
            }

            @Override
            protected AdvancedViewHolder createExtraViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            protected int getExtraItemType(int position) {
                return 0;
            }
        };
        // The adapter's only item, at position 0, is the Footer.
        adapter.setItems(Collections.singletonList(new Footer()));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // If the row's type were routed to createExtraViewHolder, its stub would return null and
        // the instanceof check would fail, so this proves the load-more path was taken.
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) instanceof LoadMoreFooterHolder);
    }
}
