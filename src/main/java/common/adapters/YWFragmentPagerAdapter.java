/*
 * Bridges a TitledFragmentAdapter into a FragmentStatePagerAdapter. Page fragments, the page count
 * and page titles are read from the wrapped adapter on every call, so the pager follows whatever
 * it currently returns.
 */
package common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import common.pager.TitledFragmentAdapter;

public class YWFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private TitledFragmentAdapter adapter;

    public YWFragmentPagerAdapter(FragmentManager fm, TitledFragmentAdapter adapter) {
        super(fm);
        this.adapter = adapter;
    }

    @Override
    public Fragment getItem(int position) {
        return adapter.getFragment(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title element is cast to CharSequence, and an index past the end of the title list
        // throws.
        return (CharSequence) adapter.getTitles().get(position);
    }
}
