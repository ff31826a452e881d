/*
 * Supplies the two pages of the sticker panel: index 0 is the sticker grid, index 1 is the beauty
 * levels, and any other index gives null.
 */
package chatroom.stickers;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class StickersPagerAdapter extends TitledFragmentAdapter {

    /**
     * Read each time a page fragment is built, so setFrom must be called before that. If it is
     * never set, it stays 0.
     */
    private int from;

    public StickersPagerAdapter(List<String> itemList) {
        super(itemList);
    }

    @Override
    public Fragment getFragment(int index) {
        switch (index) {
            case 0: {
                return StickersFragment.newInstance(from);
            }

            case 1: {
                return BeautyFragment.newInstance(from);
            }

            default:
                return null;
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

}
