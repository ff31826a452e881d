/*
 * Track list for track type 1. Clicking a row opens FriendHomeUI for the track's source id,
 * passing the hosting activity's simple class name.
 */
package friend;

import common.ui.BaseListAdapter;

import friend.adapter.FriendTrackAdapter;
import friend.model.TrackInfo;

import java.util.ArrayList;

public class UserTrackFrag extends TrackBaseFragment {

    @Override
    protected BaseListAdapter createAdapter() {
        trackType = 1;
        return new FriendTrackAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    protected void onTrackClick(TrackInfo track) {
        // Nothing opens when there is no track or the fragment has no activity.
        if (track != null && getActivity() != null) {
            FriendHomeUI.start(getActivity(), track.getSrcId(), 25,
                    2, getActivity().getClass().getSimpleName());
        }
    }
}
