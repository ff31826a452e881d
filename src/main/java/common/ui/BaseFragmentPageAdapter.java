/*
 * Fragment pager adapter built on YWFragmentPagerAdapter that also records the current primary
 * page as a weakly referenced BaseFragment.
 */
package common.ui;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import common.adapters.YWFragmentPagerAdapter;
import common.pager.TitledFragmentAdapter;

import java.lang.ref.WeakReference;

public class BaseFragmentPageAdapter extends YWFragmentPagerAdapter {
    private WeakReference<BaseFragment> currentFragment;
    
    public BaseFragmentPageAdapter(FragmentManager fm, TitledFragmentAdapter pageAdapter) {
        super(fm, pageAdapter);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, instantiateItem(container, position));
        // The page object must be a BaseFragment or the cast throws ClassCastException; the weak
        // reference keeps the adapter from holding a removed page in memory.
        currentFragment = new WeakReference<BaseFragment>((BaseFragment) object);
    }
}
