/*
 * Supplies one RoomRankFragment per page, all with the same room type and each with the rank id at
 * its page index.
 */
package home.support;

import android.support.v4.app.Fragment;

import chatroom.roomrank.RoomRankFragment;
import common.pager.TitledFragmentAdapter;

import java.util.List;

/**
 * 房间排行榜的适配器类
 */

public class RoomRankPagerAdapter extends TitledFragmentAdapter {
    private int roomType;
    private int[] rankIds;

    public RoomRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    public void setRankParams(int roomType, int[] rankIds) {
        this.roomType = roomType;
        this.rankIds = rankIds;
    }

    @Override
    public Fragment getFragment(int position) {
        // setRankParams must come before pages are requested; rankIds needs an entry for every
        // page index.
        return RoomRankFragment.newInstance(roomType, rankIds[position]);
    }
}
