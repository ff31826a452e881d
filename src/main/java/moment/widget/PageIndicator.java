/*
 * Marks a ViewPager page-change listener as a page indicator, adding no methods.
 */
package moment.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener{
}
