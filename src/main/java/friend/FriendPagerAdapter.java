/*
 * Maps pager position 0 to a new MyFocusFragment and position 1 to a new MyFollowersFragment. Any
 * other position gets null, so only two titles have pages.
 */
package friend;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class FriendPagerAdapter extends TitledFragmentAdapter {

    public FriendPagerAdapter(List<String> titleList) {
        super(titleList);
    }

    @Override
    public Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return new MyFocusFragment();
            case 1:
                return new MyFollowersFragment();
            default:
                return null;
        }
    }
}
