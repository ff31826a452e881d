/*
 * Builds the three pages of a titled pager and keeps a way to reach them later so send results can
 * be delivered. getFragment makes a new fragment for each position and passes the current from and
 * roomId values to pages 0 and 1, so setFrom and setRoomId must be called before those pages are
 * created. Each created page is stored by position as a weak reference. notifyPageData uses that
 * reference to pass a result to the page if it still exists and implements SpreadGiftSendCallback.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import common.pager.TitledFragmentAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class SpreadGiftFragmentAdapter extends TitledFragmentAdapter {
    /**
     * Weak references let the pager's fragments be collected; a later getFragment for the same
     * position replaces that entry.
     */
    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();

    // 红包界面参数
    private int from;
    private int roomId;

    public SpreadGiftFragmentAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                Bundle bundleRandom = new Bundle();
                bundleRandom.putInt("extra_from", from);
                bundleRandom.putInt("extra_room_id", roomId);
                fragment = new SpreadGiftRandomUI();
                fragment.setArguments(bundleRandom);
                break;
            case 1:

                Bundle bundle2 = new Bundle();
                bundle2.putInt("extra_from", from);
                bundle2.putInt("extra_room_id", roomId);
                fragment = new SpreadGiftUI();
                fragment.setArguments(bundle2);
                break;
            case 2:
                fragment = new SpreadGiftCommandUI();
                break;
            // Positions past 2 return null and leave the map unchanged.
            default:
                break;
        }

        if (fragment != null) {
            fragments.put(position, new WeakReference<>(fragment));
        }
        return fragment;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void notifyPageData(int pageIndex, int result) {
        WeakReference<Fragment> fragmentReference = fragments.get(pageIndex);
        // A page never built through getFragment has no entry, so the result is dropped.
        if (fragmentReference == null)
            return;

        Fragment fragment = fragmentReference.get();
        // instanceof is false for a collected (null) fragment, so this check covers that case too.
        if (fragment instanceof SpreadGiftSendCallback) {
            ((SpreadGiftSendCallback) fragment).onSendResult(result);
        }
    }
}
