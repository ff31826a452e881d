/*
 * Sets up the activity's three-page pager with empty titles and keeps the header tab in step with
 * the page shown. The activity moves the pager through setCurrentPage, and the page change then
 * selects the matching tab.
 */
package werewolf.rank;

import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.ui.BaseFragmentPageAdapter;
import common.ui.Presenter;

import java.util.Arrays;

class WerewolfRankPresenter extends Presenter<WerewolfRankUI> {
	private ViewPager viewPager;

	WerewolfRankPresenter(WerewolfRankUI ui) {
		super(ui);
		viewPager = (ViewPager) findView(R.id.werewolf_rank_viewpager);
		viewPager.setAdapter(new BaseFragmentPageAdapter(getFragmentManager(), new WerewolfRankTabAdapter(Arrays.asList("", "", ""))));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}
			@Override
			public void onPageSelected(int i) {
            getHeader().selectTab(i);
			}
			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	public void setCurrentPage(int index) {
		viewPager.setCurrentItem(index);
	}

}
