/*
 * Supplies room-list rank pages in one of two modes. By default, pages 0 and 1 are
 * RoomListRankFragments built from 2 and 1, and both receive the same rank types 1, 2 and 3. After
 * setRankParams with a non-null array, each page is instead a RoomRankFragment for the given rank
 * type and one period type.
 */
package home.support;

import android.support.v4.app.Fragment;

import chatroom.roomrank.RoomListRankFragment;
import chatroom.roomrank.RoomRankFragment;
import common.pager.TitledFragmentAdapter;

import java.util.List;

/**
 * 房间列表的排行榜适配器
 */

public class RoomListRankPagerAdapter extends TitledFragmentAdapter {
    private final int[] rankTypes = new int[]{1, 2, 3};
    /**
     * Set by setRankParams: the pages are then one rank list per period type instead.
     */
    private int rankType;
    private int[] periodTypes;

    public RoomListRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    public void setRankParams(int rankType, int[] periodTypes) {
        this.rankType = rankType;
        this.periodTypes = periodTypes;
    }

    @Override
    public Fragment getFragment(int i) {
        // A non-null periodTypes array selects period mode; positions at or past its length return
        // null.
        if (periodTypes != null) {
            return i < periodTypes.length ? RoomRankFragment.newInstance(rankType, periodTypes[i]) : null;
        }
        switch (i) {
            case 0:
                return RoomListRankFragment.newInstance(2, rankTypes);
            case 1:
                return RoomListRankFragment.newInstance(1, rankTypes);
            default:
                return null;
        }
    }
}
