/*
 * Moment tab of the track screen: creating the adapter fixes trackType at 2, selected messages
 * re-query this type's friend records from the start, and clicking a FriendNotice opens the
 * matching moment's details. The moment is looked up on a background thread first in
 * MomentManager's memory, then in the local MomentTable, and only then from the server, whose
 * result is saved locally before the details screen opens.
 */
package friend;

import android.os.Bundle;
import android.os.Message;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseListAdapter;

import database.FunctionDb;
import database.group.MomentTable;

import friend.adapter.MomentTrackAdapter;
import friend.manager.FriendRecordHelper;
import friend.model.FriendNotice;
import friend.model.TrackInfo;

import moment.data.MomentManager;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

/**
 * 动态轨迹
 */

public class MomentTrackFrag extends TrackBaseFragment {
    @Override
    protected BaseListAdapter createAdapter() {
        // Set as a side effect of adapter creation; 2 is also the type MyTrackUI passes when
        // clearing the moment tab.
        trackType = 2;
        return new MomentTrackAdapter(getActivity());
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40060019:
            case 40060020:
                // Re-queries this type's records from 0L and returns true so the base class does
                // not also handle the message; only 40060019 is registered here, 40060020 is
                // handled if it arrives.
                FriendRecordHelper.queryFriendRecords(0L, trackType);
                return true;
        }
        return super.onHandleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(new int[]{40060019});
    }

    @Override
    protected void onTrackClick(final TrackInfo trackInfo) {
        // Tracks that are not FriendNotice instances are ignored on click.
        if (trackInfo instanceof FriendNotice) {
            // The lookup runs on Dispatcher's common thread because it may read the database.
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    final FriendNotice friendNotice = (FriendNotice) trackInfo;
                    MomentInfo momentInfo = MomentManager.findUserMoment(friendNotice.getUserId(), friendNotice.getMomentId());
                    if (momentInfo == null) {
                        momentInfo = DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).getMoment(friendNotice.getUserId(), friendNotice.getMomentId());
                    }
                    // 读取本地和DB都没有
                    if (momentInfo == null) {
                        MomentApi.getMomentDetails(friendNotice.getUserId(), friendNotice.getMomentId(), new CompletionCallback<MomentInfo>() {
                            @Override
                            public void onCompleted(ApiResult2<MomentInfo> result) {
                                // The extra is read before the success check; a failure with the
                                // value -118 shows the deleted-moment tip and passes 2 to
                                // updateFriendRecord for this track, and any other failure does
                                // nothing.
                                int momentId = (Integer) result.getExtra();
                                if (result.isSuccess()) {
                                    MomentInfo momentInfo = result.getData();
                                    // Saved to MomentTable so a later click on the same track
                                    // finds the moment locally without a network request.
                                    DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                                    MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(momentInfo).setTrackId(friendNotice.getSrcId());
                                    MomentDetailsNewUI.launch(getContext(), params);
                                } else if (momentId == -118) {
                                    showToast(R.string.moment_operation_delete_moment_failure_tip);
                                    FriendRecordHelper.updateFriendRecord(friendNotice.getSrcId(), 2);
                                }
                            }
                        });
                    } else {
                        // setTrackId links the details screen to the track that was clicked.
                        MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(momentInfo).setTrackId(friendNotice.getSrcId());
                        MomentDetailsNewUI.launch(getContext(), params);
                    }
                }
            });
        }
    }
}
