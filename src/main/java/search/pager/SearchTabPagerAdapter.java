/*
 * Pager adapter for the search screen's four tabs. Positions 0 to 3 create, in order, the user,
 * room, group and moment search fragments, each through its argument-free newInstance.
 */
package search.pager;

import android.support.v4.app.Fragment;

import java.util.List;

import common.pager.TitledFragmentAdapter;
import search.SearchGroupFragment;
import search.SearchMomentFragment;
import search.SearchRoomFragment;
import search.SearchUserFragment;

public class SearchTabPagerAdapter extends TitledFragmentAdapter {


    public SearchTabPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int i) {
        switch (i) {
            case 0:
                return SearchUserFragment.newInstance();
            case 1:
                return SearchRoomFragment.newInstance();
            case 2:
                return SearchGroupFragment.newInstance();
            case 3:
                return SearchMomentFragment.newInstance();
        }
        // Any position outside 0 to 3 returns null, so the pager must not ask for more than four
        // pages.
        return null;
    }
}
