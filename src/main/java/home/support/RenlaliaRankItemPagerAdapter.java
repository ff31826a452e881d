/*
 * Supplies one RenlaliaRankItemFragment per pager page, built from the rank id at that page's
 * index in the array given to setRankIds.
 */
package home.support;

import android.support.v4.app.Fragment;

import java.util.List;

import common.pager.TitledFragmentAdapter;
import renlalia.RenlaliaRankItemFragment;

/**
 * 玩友排行榜的子榜单适配器
 */

public class RenlaliaRankItemPagerAdapter extends TitledFragmentAdapter {
    private int[] rankIds;

    public RenlaliaRankItemPagerAdapter(List<String> titles) {
        super(titles);
    }

    public void setRankIds(int[] rankIds) {
        this.rankIds = rankIds;
    }

    @Override
    public Fragment getFragment(int position) {
        // setRankIds must be called before pages are requested, and the array needs at least one
        // entry per page.
        return RenlaliaRankItemFragment.newInstance(rankIds[position]);
    }
}
