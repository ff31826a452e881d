/*
 * Backs a state-saving pager with one DynamicMomentFragment per entry of tabTypes, titled by
 * tabTitles at the same index. The ViewPager reports each new primary page through setPrimaryItem,
 * and the adapter stores it so the host can switch its visibility and menu. The adapter registers
 * itself as each new page's scroll-offset listener and forwards every offset to the
 * PageChangeListener given to the constructor. tabTitles needs at least as many entries as
 * tabTypes.
 */
package moment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import common.ui.BaseFragment;

import moment.DynamicMomentFragment;

public class MomentPageAdapter extends FragmentStatePagerAdapter implements DynamicMomentFragment.ScrollOffsetListener {

    private int[] tabTypes;
    private String[] tabTitles;

    private BaseFragment currentFragment;

    private PageChangeListener pageListener;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every primary page must be a BaseFragment for this cast, and the field follows whichever
        // page the ViewPager last made primary.
        currentFragment = (BaseFragment) object;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Before the first setPrimaryItem call there is no current page, and this does nothing.
     */
    public void setCurrentFragmentVisible(boolean visible) {
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(visible);
            currentFragment.setMenuVisibility(visible);
        }
    }

    public MomentPageAdapter(FragmentManager fm, int[] tabTypes, String[] tabTitles, PageChangeListener pageListener) {
        super(fm);
        this.tabTypes = tabTypes;
        this.tabTitles = tabTitles;
        this.pageListener = pageListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Each new page is built from the tab type at its index and reports scroll offsets back to
        // this adapter.
        DynamicMomentFragment fragment = DynamicMomentFragment.newInstance(tabTypes[position]);
        fragment.setScrollOffsetListener(this);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public void onScrollOffset(int offset) {
        // The offset is passed on unchanged as the listener's argument.
        pageListener.onPageChanged(offset);
    }

    public interface PageChangeListener {
        void onPageChanged(int pos);
    }
}
