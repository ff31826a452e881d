/*
 * Creates the three track fragments for positions 0 to 2 and keeps a weak reference to each, keyed
 * by position. clearTrack can then empty one fragment's list without keeping that fragment alive.
 * The key is the pager position; RoomTrackFrag sets trackType 0 and UserTrackFrag sets trackType
 * 1, which match their positions.
 */
package friend;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import common.pager.TitledFragmentAdapter;
import common.ui.BaseListAdapter;

import friend.model.TrackInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrackPagerAdapter extends TitledFragmentAdapter {
    /**
     * Each call to getFragment overwrites the entry for its position, so the map always points at
     * the most recently created fragment.
     */
    private SparseArray<WeakReference<TrackBaseFragment>> fragmentRefs = new SparseArray<>();

    public TrackPagerAdapter(List<String> titleList) {
        super(titleList);
    }

    @Override
    public Fragment getFragment(int position) {
        switch (position) {
            case 0:
                TrackBaseFragment roomTrackFrag = new RoomTrackFrag();
                fragmentRefs.put(0, new WeakReference<>(roomTrackFrag));
                return roomTrackFrag;
            case 1:
                TrackBaseFragment userTrackFrag = new UserTrackFrag();
                fragmentRefs.put(1, new WeakReference<>(userTrackFrag));
                return userTrackFrag;
            case 2:
                TrackBaseFragment momentTrackFrag = new MomentTrackFrag();
                fragmentRefs.put(2, new WeakReference<>(momentTrackFrag));
                return momentTrackFrag;
            default:
                return null;
        }
    }

    public void clearTrack(int trackType) {
        WeakReference<TrackBaseFragment> trackBaseFragmentWeakReference = fragmentRefs.get(trackType);
        // Nothing happens if no fragment was ever created for this key or if the fragment has been
        // garbage collected.
        if (trackBaseFragmentWeakReference != null && trackBaseFragmentWeakReference.get() != null) {
            BaseListAdapter<TrackInfo> adapter = trackBaseFragmentWeakReference.get().getAdapter();
            if (adapter != null) {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
