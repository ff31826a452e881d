/*
 * Supplies pager pages by position: 0 creates a new play fragment, 1 a new share fragment, and any
 * other position returns null.
 */
package chatroom.music;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class MusicPagerAdapter extends TitledFragmentAdapter {
    public MusicPagerAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        switch (position) {
            case 0: return MusicPlayFragment.newInstance();
            case 1: return MusicShareFragment.newInstance();
        }
        return null;
    }
}
