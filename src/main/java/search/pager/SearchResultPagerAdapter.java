/*
 * Pager adapter for search results with two tabs, each a RoomResultListFragment built from the
 * same SearchParams. Tab 0 passes 1 and tab 1 passes 0 as the second argument.
 */
package search.pager;

import android.support.v4.app.Fragment;

import java.util.List;

import common.pager.TitledFragmentAdapter;
import search.RoomResultListFragment;
import search.model.SearchParams;

public class SearchResultPagerAdapter extends TitledFragmentAdapter {

    /**
     * Must be set through setSearchInfo before the pager asks for fragments, since getFragment
     * reads it at creation time. The setter does not rebuild fragments created earlier.
     */
    private SearchParams searchInfo;

    public SearchResultPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int i) {
        switch (i) {
            case 0:
                return RoomResultListFragment.newInstance(searchInfo, 1);
            case 1:
                return RoomResultListFragment.newInstance(searchInfo, 0);
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }

    public void setSearchInfo(SearchParams searchInfo) {
        this.searchInfo = searchInfo;
    }
}
