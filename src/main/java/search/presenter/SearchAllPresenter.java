/*
 * Sets up the search page's four tabs and reacts to tab changes. loadTabs builds the user, room,
 * group and moment titles, attaches a fresh pager adapter and selects the given index. The page
 * listener set in the constructor posts message 40330005 with the new position and reports a code
 * for that tab. It also hides the soft keyboard whenever the pager's scroll state changes.
 */
package search.presenter;

import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.adapters.YWFragmentPagerAdapter;
import common.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

import search.SearchAllFragment;
import search.loader.SearchHelper;
import search.pager.SearchTabPagerAdapter;

public class SearchAllPresenter extends Presenter<SearchAllFragment> {
    private YwTabLayout tabLayout;
    private ViewPager viewPager;

    public SearchAllPresenter(SearchAllFragment view) {
        super(view);
        tabLayout = (YwTabLayout) findView(R.id.search_pager_indicator);
        viewPager = (ViewPager) findView(R.id.search_view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MessageProxy.sendMessage(40330005, position);
                reportTabStatistics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ActivityHelper.hideSoftInput(getContainer().getActivity());
            }
        });
    }

    public void loadTabs(int currentIndex) {
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(AppUtils.getContext().getString(R.string.search_title_user));
        tabTitles.add(AppUtils.getContext().getString(R.string.search_title_room));
        tabTitles.add(AppUtils.getContext().getString(R.string.search_title_group));
        tabTitles.add(AppUtils.getContext().getString(R.string.search_title_moment));
        // Each call makes a new adapter, so calling loadTabs again rebuilds every page.
        YWFragmentPagerAdapter pagerAdapter = new YWFragmentPagerAdapter(getContainer().getChildFragmentManager(), new SearchTabPagerAdapter(tabTitles));

        viewPager.setAdapter(pagerAdapter);
        // Selecting a non-zero index fires onPageSelected, which reports the tab; index 0 is
        // already current on a new adapter, so it is reported below by hand.
        viewPager.setCurrentItem(currentIndex);
        tabLayout.setupWithViewPager(viewPager);

        // Without this, opening on the first tab would report nothing.
        if (currentIndex == 0) {
            reportTabStatistics(currentIndex);
        }
    }

    private void reportTabStatistics(int index) {
        int ref;
        // Maps positions 0 to 3 onto codes 10 to 13; any other position falls to default and gets
        // 10, e.g. 5 gives 10.
        switch (index) {
            case 0:
            default:
                ref = 10;
                break;
            case 1:
                ref = 11;
                break;
            case 2:
                ref = 12;
                break;
            case 3:
                ref = 13;
                break;
        }

        SearchHelper.deleteRecord(ref);
        AppLogger.d("search tab change statistics type " + ref);
    }
}
