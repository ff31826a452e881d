/*
 * Maps pager positions to ranking fragments. Positions 0 and 1 build RenlaliaRankFragment with the
 * charm and wealth type sets. Positions 2 and 3 build RoomListRankFragment with first argument 2
 * and 1, sharing the room types. Any other position returns null.
 */
package call.discover;

import android.support.v4.app.Fragment;

import chatroom.roomrank.RoomListRankFragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

import renlalia.RenlaliaRankFragment;

public class RankPagerAdapter extends TitledFragmentAdapter {


    private final int[] wealthRankTypes = {1, 2, 3, 4};
    private final int[] charmRankTypes = {5, 6, 7, 8};
    private final int[] roomRankTypes = {1, 2, 3, 4};

    public RankPagerAdapter(List<String> dataList) {
        super(dataList);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = RenlaliaRankFragment.newInstance(charmRankTypes);
                break;
            case 1:
                fragment = RenlaliaRankFragment.newInstance(wealthRankTypes);
                break;
            case 2:
                fragment = RoomListRankFragment.newInstance(2, roomRankTypes);
                break;
            case 3:
                fragment = RoomListRankFragment.newInstance(1, roomRankTypes);
                break;
            default:
                break;
        }
        return fragment;
    }
}
