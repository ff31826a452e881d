/*
 * Supplies a DiscoverRankBannerFragment for each of five pager positions, each built with a
 * position-specific argument.
 */
package home.widget;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class RankBannerAdapter extends TitledFragmentAdapter {

	public RankBannerAdapter(List<String> titles) {
		super(titles);
	}

	@Override
	public Fragment getFragment(int position) {
		// Positions 0 and 3 pass 1, positions 1 and 4 pass 0, and position 2 passes 2; any other
		// position returns null, so only positions 0 to 4 get a fragment.
		switch (position) {
			case 0:
				return DiscoverRankBannerFragment.newInstance(1);
			case 1:
				return DiscoverRankBannerFragment.newInstance(0);
			case 2:
				return DiscoverRankBannerFragment.newInstance(2);
			case 3:
				return DiscoverRankBannerFragment.newInstance(1);
			case 4:
				return DiscoverRankBannerFragment.newInstance(0);

			default:
				break;
		}
		return null;
	}

}
