/*
 * Supplies the pages for a two-tab pager whose titles go to TitledFragmentAdapter. Position 0 maps
 * to a new LocalMusicFragment and position 1 to a new OnlineMusicFragment, each built on every
 * call.
 */
package moment;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class MomentMusicPagerAdapter extends TitledFragmentAdapter {
    public MomentMusicPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = LocalMusicFragment.newInstance();
                break;
            case 1:
                fragment = OnlineMusicFragment.newInstance();
                break;
            // Any position other than 0 or 1 gets null instead of a page.
            default:
                fragment = null;
                break;
        }

        return fragment;
    }
}
