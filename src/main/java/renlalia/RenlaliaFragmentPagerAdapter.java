/*
 * Supplies the three tab fragments, each a RenlaliaFragmentUI built with its own argument, and
 * records every fragment it creates by position so the hosting screen can reach it later without
 * keeping it alive.
 */
package renlalia;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import common.pager.TitledFragmentAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class RenlaliaFragmentPagerAdapter extends TitledFragmentAdapter {

    /**
     * Weak references keyed by position; an entry is replaced whenever getFragment builds a new
     * fragment for that slot.
     */
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public RenlaliaFragmentPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        switch(position) {
            // 推荐
            case 0:
                fragment = RenlaliaFragmentUI.newInstance(5);
                break;
            // 附近
            case 1:
                fragment = RenlaliaFragmentUI.newInstance(6);
                break;
            // 新秀
            case 2:
                fragment = RenlaliaFragmentUI.newInstance(4);
                break;
        }
        // Positions other than 0 to 2 return null and leave the map untouched.
        if(fragment != null) {
            fragmentRefs.put(position, new WeakReference<>(fragment));
        }
        return fragment;
    }

    public Fragment getFragmentAt(int position) {
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        // Returns null when no fragment was created for the position yet, or when the referenced
        // fragment has been garbage collected.
        return ref != null ? ref.get() : null;
    }
}
