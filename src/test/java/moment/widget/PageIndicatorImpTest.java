/*
 * Checks the tab strip that sits above a ViewPager. Helpers build a pager with a fixed page count
 * and an indicator whose tabs are plain views, so no tab layout needs inflating. One test expects
 * a pager with no pages to get no tabs, even with null titles. The other moves the pager in code
 * and expects the selection listener to hear the new page exactly once.
 */
package moment.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab strip above a pager: one tab a page, and the page the user picks is reported. */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorImpTest {
    /**
     * The adapter serves only a page count and view identity; the tests need nothing more from it.
     */
    private static ViewPager pager(Activity page, final int count) {
        ViewPager pager = new ViewPager(page);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        return pager;
    }

    private static PageIndicatorImp indicator(Activity page) {
        // createTabView is overridden to return an empty View, which leaves the tab count as the
        // thing under test.
        PageIndicatorImp indicator = new PageIndicatorImp(page) {
            @Override
            protected View createTabView(String title, Drawable selectorDrawable) {
                return new View(getContext());
            }
        };
        // Every test uses the equal-width layout mode.
        indicator.setLayoutMode(PageIndicatorImp.MODE_EQUAL_WIDTH);
        return indicator;
    }

    @Test
    public void aPagerWithoutPagesGetsNoTabs() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PageIndicatorImp indicator = indicator(page);

        // Null titles and a null third argument are allowed when there are no pages.
        indicator.setData(pager(page, 0), null, null);

        assertEquals(0, indicator.getTabLayout().getChildCount());
    }

    @Test
    public void theListenerHearsThePageTheUserPicks() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PageIndicatorImp indicator = indicator(page);
        ViewPager pager = pager(page, 3);
        indicator.setData(pager, Arrays.asList("a", "b", "c"), null);
        List<Integer> selected = new ArrayList<>();
        indicator.setPagerSelectedListener(selected::add);

        // Changed in code rather than by a touch, yet the listener must still hear it.
        pager.setCurrentItem(2);

        // Exactly one call with 2: a repeated or missed call would fail the test.
        assertEquals(Arrays.asList(2), selected);
    }
}
