/*
 * Track list for track type 0. Clicking a row opens the room offline info screen for the track's
 * source id.
 */
package friend;

import chatroom.core.RoomOfflineInfoUI;

import common.ui.BaseListAdapter;

import friend.adapter.FriendTrackAdapter;
import friend.model.TrackInfo;

import java.util.ArrayList;

public class RoomTrackFrag extends TrackBaseFragment {

    @Override
    protected BaseListAdapter createAdapter() {
        // trackType is set inside createAdapter because the base onCreate calls createAdapter
        // before it makes the first query with trackType.
        trackType = 0;
        return new FriendTrackAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    protected void onTrackClick(TrackInfo track) {
        RoomOfflineInfoUI.start(getActivity(), track.getSrcId(), RoomTrackFrag.class);
    }
}
