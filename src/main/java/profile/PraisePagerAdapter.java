/*
 * Supplies a two-page pager from caller-given titles: position 0 builds ProfilePraiseFragment with
 * argument 2, position 1 with argument 1, and any other position returns null.
 */
package profile;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class PraisePagerAdapter extends TitledFragmentAdapter {

    public PraisePagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        switch (position){
            case 0:
                return ProfilePraiseFragment.newInstance(2);
            case 1:
                return ProfilePraiseFragment.newInstance(1);
        }
        return null;
    }
}
