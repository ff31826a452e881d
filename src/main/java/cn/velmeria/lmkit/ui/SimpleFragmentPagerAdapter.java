/*
 * Serves fragments from a given list to a ViewPager and keeps a position-to-fragment map, so
 * callers can reach the fragment attached at a position. getItem and instantiateItem record
 * entries, destroyItem removes them, and getFragment reads them, giving null for positions not
 * currently held.
 */
package cn.velmeria.lmkit.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is stored as passed, not copied, so later changes to it show up in getCount and
     * getItem.
     */
    private List<Fragment> mItems;
    private SparseArray<Fragment> mFragmentMap;

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> items) {
        super(fm);
        mItems = items;
        mFragmentMap = new SparseArray<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment fragment = mItems.get(position);
            mFragmentMap.put(position, fragment);
            return fragment;
        } catch (Exception e) {
            // An out-of-range position or a null list ends up here, and getItem then returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it already holds instead of calling getItem, so the
        // map is refreshed with whatever instance it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentMap.remove(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public Fragment getFragment(int position) {
        return mFragmentMap.get(position);
    }
}
