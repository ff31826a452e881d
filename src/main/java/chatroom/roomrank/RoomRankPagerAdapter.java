/*
 * Builds the two rank pages for a tab pager and keeps a weak reference to each one it creates.
 * refreshPage uses these to call refresh on a live page without keeping fragments in memory.
 * setRankType must be called before pages are built, since each new page takes the current rank
 * type.
 */
package chatroom.roomrank;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import common.pager.TitledFragmentAdapter;
import common.ui.UIFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 房间列表，排行的TabViewPager设置
 */
public class RoomRankPagerAdapter extends TitledFragmentAdapter {

    private int rankType;

    public RoomRankPagerAdapter(List<String> tabs) {
        super(tabs);
    }

    /**
     * Weak references let the fragment manager free pages; refreshPage then finds null and does
     * nothing.
     */
    private SparseArray<WeakReference<RankPageRefreshable>> pageRefs = new SparseArray<>();

    @Override
    public Fragment getFragment(int position) {
        UIFragment fragment = null;
        switch (position) {
            case 0:
                fragment = RoomContributionFragment.newInstance(rankType);
                break;
            case 1:
                fragment = RoomLikeRankFragment.newInstance(rankType);
                break;
        }
        if (fragment != null) {
            // The cast needs each page class to implement RankPageRefreshable, or it throws
            // ClassCastException.
            pageRefs.put(position, new WeakReference<>((RankPageRefreshable) fragment));
        }
        return fragment;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void refreshPage(int position) {
        // Positions never built, or built as null, have no entry and are ignored.
        WeakReference<RankPageRefreshable> page = pageRefs.get(position);
        if (page != null) {
            if (page.get() != null) {
                page.get().refresh();
            }
        }
    }
}
