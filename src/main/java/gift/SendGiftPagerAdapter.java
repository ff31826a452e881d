/*
 * Builds the send-gift pages. Positions 0 and 1 create SendGiftFragment with types 1 and 3,
 * position 2 creates SendPetFragment, and any other position returns null.
 */
package gift;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import gift.model.GiftConstants;

import java.util.List;

public class SendGiftPagerAdapter extends TitledFragmentAdapter {

    private int userId;
    private GiftConstants.GiftSource listener;
    private long petId;

    public SendGiftPagerAdapter(List<String> titles) {
        super(titles);
    }

    /**
     * The fields are read at the moment a fragment is created, so setUserId, setPetId and
     * setListener must be called before the pager first asks for pages.
     */
    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = SendGiftFragment.newInstance(userId, 1, listener);
                break;

            case 1:
                fragment = SendGiftFragment.newInstance(userId, 3, listener);
                break;

            case 2:
                fragment = SendPetFragment.newInstance(userId, petId, listener);
                break;
        }
        return fragment;
    }

    public void setListener(GiftConstants.GiftSource listener) {
        this.listener = listener;
    }

    public void setPetId(long petId) {
        this.petId = petId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
