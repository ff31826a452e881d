/*
 * Supplies two rank pages for the renlalia pager. Each page is built from a fixed array of rank
 * types and passed to RenlaliaRankFragment.
 */
package home.support;

import android.support.v4.app.Fragment;

import java.util.List;

import common.pager.TitledFragmentAdapter;
import renlalia.RenlaliaRankFragment;

/**
 * 玩友排行榜的适配器
 */

public class RenlaliaRankPagerAdapter extends TitledFragmentAdapter {
    private final int[] firstRankTypes = new int[]{1, 2, 3};
    private final int[] secondRankTypes = new int[]{5, 6, 7};

    public RenlaliaRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int i) {
        // Page 0 gets types 5, 6 and 7, and page 1 gets types 1, 2 and 3. Any other position
        // returns null.
        switch (i) {
            case 0:
                return RenlaliaRankFragment.newInstance(secondRankTypes);
            case 1:
                return RenlaliaRankFragment.newInstance(firstRankTypes);
            default:
                return null;
        }
    }
}
