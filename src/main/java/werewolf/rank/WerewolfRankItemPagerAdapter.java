/*
 * Supplies one page for each date type of a rank board, each a WerewolfRankItemFragment for the
 * shared rank type and that page's date type.
 */
package werewolf.rank;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class WerewolfRankItemPagerAdapter extends TitledFragmentAdapter {
	private int rankType;
	private int[] rankTypes;

	public WerewolfRankItemPagerAdapter(List<String> titles) {
		super(titles);
	}

	@Override
	public Fragment getFragment(int position) {
		// Returns null past the title count or the end of the date type array; rankTypes must be
		// set first or this read fails.
		if(position>=getCount()||position>=rankTypes.length){
			return null;
		}
		int dateType = rankTypes[position];
		return WerewolfRankItemFragment.newInstance(rankType,dateType);
	}

	public void setRankTypes(int[] rankTypes) {
		this.rankTypes = rankTypes;
	}

	public void setRankType(int rankType) {
		this.rankType = rankType;
	}

}
