/*
 * Supplies the pages of a titled pager, where each position builds a CoupleRankItemUI for the rank
 * type stored at the same index.
 */
package home.support;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;
import couple.CoupleRankItemUI;

import java.util.List;

/**
 * <p>情侣榜Pager</p>
 */

public class CoupleRankPagerAdapter extends TitledFragmentAdapter {

    private final int[] rankTypes = {1, 2, 3};

    public CoupleRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        // Positions 0, 1 and 2 give rank types 1, 2 and 3. Position 3 or higher throws
        // ArrayIndexOutOfBoundsException.
        return CoupleRankItemUI.newInstance(rankTypes[position]);
    }
}
