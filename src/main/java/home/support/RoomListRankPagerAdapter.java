package home.support;

import android.support.v4.app.Fragment;

import chatroom.roomrank.RoomListRankFragment;
import common.pager.TitledFragmentAdapter;

import java.util.List;

/**
 * 房间列表的排行榜适配器
 */

public class RoomListRankPagerAdapter extends TitledFragmentAdapter {
    /**
     * The same type set is passed to both pages; only the first argument differs between them.
     */
    private final int[] rankTypes = new int[]{1, 2, 3};

    public RoomListRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int i) {
        // Only two pages are mapped; any other index returns null, so the title list must not hold
        // more than two entries.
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
