/*
 * Pager adapter with one ValbeVoRankFragment per tab. Positions 0, 1 and 2 create fragments with
 * arguments 1, 2 and 3, and any other position returns null, so the titles list should hold three
 * entries.
 */
package valbevo;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class ValbeVoRankPagerAdapter extends TitledFragmentAdapter {

    public ValbeVoRankPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        switch (position){
            case 0:
                return ValbeVoRankFragment.newInstance(1);
            case 1:
                return ValbeVoRankFragment.newInstance(2);
            case 2:
                return ValbeVoRankFragment.newInstance(3);
        }
        return null;
    }
}
