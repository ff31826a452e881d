package common.pager;

import android.support.v4.app.Fragment;

/**
 * Gives the fragment for a page position.
 */
public interface FragmentProvider {
    Fragment getFragment(int position);
}
