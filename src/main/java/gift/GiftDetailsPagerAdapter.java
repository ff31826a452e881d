/*
 * Supplies the fragment for each page of a titled pager. Position 0 gets
 * GiftDetailsFragment.newInstance(1), position 1 gets newInstance(3), and any other position
 * returns null, so only two pages get a fragment.
 */
package gift;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class GiftDetailsPagerAdapter extends TitledFragmentAdapter {

    public GiftDetailsPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = GiftDetailsFragment.newInstance(1);
                break;

            case 1:
                fragment = GiftDetailsFragment.newInstance(3);
                break;
        }
        return fragment;
    }
}
