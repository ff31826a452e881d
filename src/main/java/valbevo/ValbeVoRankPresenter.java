/*
 * Owns the ViewPager of ValbeVoRankUI and keeps it in step with the header tabs. Swiping to a page
 * selects the matching tab through onPageSelected, and a tab click in the activity moves the pager
 * through selectPage.
 */
package valbevo;

import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.ui.BaseFragmentPageAdapter;
import common.ui.Presenter;

import java.util.Arrays;

public class ValbeVoRankPresenter extends Presenter<ValbeVoRankUI> {

    /**
     * This initializer runs right after super(ui) returns and before the rest of the constructor,
     * so findView can use whatever super(ui) set up.
     */
    private ViewPager viewPager = (ViewPager) findView(R.id.draw_guess_rank_viewpager);

    public ValbeVoRankPresenter(ValbeVoRankUI ui) {
        super(ui);

        // Three pages are created, one for each header tab in ValbeVoRankUI; the two counts must
        // match.
        viewPager.setAdapter(new BaseFragmentPageAdapter(getFragmentManager(), new ValbeVoRankPagerAdapter(Arrays.asList("", "", ""))));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping pages only changes the selected tab; the tab itself does not call back
                // into selectPage.
                getHeader().selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void selectPage(int page) {
        // If the page actually changes, the listener above fires and selects the same tab again.
        viewPager.setCurrentItem(page);
    }
}
