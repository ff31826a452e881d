/*
 * Base class for one track list. Subclasses choose the track type and the click action. onCreate
 * makes the adapter through createAdapter, registers the message ids and requests the first page
 * from time 0. Results arrive as message 40060017, with arg2 naming the track type, arg1 set to 0
 * for a reload and obj holding the list; they are merged into the adapter. Messages 40060020 and
 * 40060022 only set pendingRefresh, which the next onResume turns into a fresh query. Loading more
 * continues from the last item's time. A long-press deletes one row locally and reports the
 * deletion through FriendRecordHelper.updateFriendRecord.
 */
package friend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import friend.manager.FriendRecordHelper;
import friend.model.TrackInfo;

import java.util.List;

public abstract class TrackBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OnRefreshListener {
    protected PtrWithListView listView;
    BaseListAdapter<TrackInfo> adapter;
    protected int trackType;

    /**
     * Called once in onCreate, before the first query, so an override must set trackType here.
     */
    protected abstract BaseListAdapter createAdapter();

    private int[] messageIds = {
            40060017,
            40060020,
            40060022,
            40120037,
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40060017:
                handleTrackList(msg);
                break;
            case 40060020:
            case 40060022:
                // The reload is deferred: the flag is acted on, and cleared, in the next onResume.
                pendingRefresh = true;
                break;
            case 40120037:
                // This id only redraws the rows already loaded; it fetches nothing.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = createAdapter();

        registerMessages(messageIds);

        // The first page is requested with time 0, and loadMoreTrack passes the last item's time
        // instead.
        FriendRecordHelper.queryFriendRecords(0L, trackType);
    }

    private boolean pendingRefresh;

    public void onResume() {
        super.onResume();

        if (pendingRefresh) {
            FriendRecordHelper.queryFriendRecords(0L, trackType);
            pendingRefresh = false;
        }
    }

    public BaseListAdapter<TrackInfo> getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull-to-refresh is turned off here. Reloads come from onCreate, onResume and
        // pendingRefresh, and extra pages come from onLoadMore.
        listView = (PtrWithListView) inflater.inflate(R.layout.custom_ptr_list_view_wrapper, null);
        listView.setEmptyText(R.string.circle_my_track_empty_tip);
        listView.setPullToRefreshEnabled(false);
        listView.setOnRefreshListener(this);

        listView.getListView().setOnItemClickListener(this);
        listView.getListView().setOnItemLongClickListener(this);

        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already exists because onCreate made it, so the list can be bound as soon as
        // the view exists.
        setupAdapter();
    }

    protected void setupAdapter() {
        listView.getListView().setAdapter(adapter);
    }

    void loadMoreTrack() {
        // The paging key is the time of the last loaded item, so the next query asks for records
        // after the ones already shown.
        FriendRecordHelper.queryFriendRecords(adapter.getLastItem().getTime(), trackType);
    }

    protected void onTrackClick(TrackInfo track) {
    }

    private void handleTrackList(Message msg) {
        // All track fragments receive this message, so results for another track type are dropped.
        if (msg.arg2 != trackType) { // 不属于这里的trackType
            return;
        }
        List<TrackInfo> trackInfo = null;
        if (msg.obj != null) {
            trackInfo = (List<TrackInfo>) msg.obj;
        }
        int size = 0;
        if (trackInfo != null) {
            size = trackInfo.size();
            // When arg1 is 0, the current rows are replaced; otherwise the new rows are appended.
            // For example, 10 rows plus a reply of 25 with arg1 0 leaves 25 rows, and with arg1 1
            // it leaves 35.
            if (msg.arg1 == 0) { // 刷新
                adapter.getItems().clear();
                AppLogger.e("TrackBaseFragment", "mTrackType = " + trackType + " trackInfo = " + trackInfo.toString());
            }
            adapter.getItems().addAll(trackInfo);
        } else {
            AppLogger.e("TrackBaseFragment", "mTrackType = " + trackType + " trackInfo = null");
        }
        adapter.notifyDataSetChanged();
        if (listView != null) {
            // The error variant is used when showNetworkUnavailableIfNeed returns true. Both
            // variants are passed whether the list is empty and whether the page held fewer than
            // 25 items; a null list counts as size 0, which gives true.
            if (showNetworkUnavailableIfNeed()) {
                listView.onRefreshCompleteError(adapter.isEmpty(), size < 25);
            } else {
                listView.onRefreshComplete(adapter.isEmpty(), size < 25);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TrackInfo track = (TrackInfo) adapterView.getAdapter().getItem(i);
        if (track != null) {
            onTrackClick(track);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row is read when the long-press happens; the dialog's click handler uses that
        // captured value.
        TrackInfo track = (TrackInfo) adapterView.getItemAtPosition(i);

        String[] items = new String[]{getString(R.string.common_delete)};
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (track != null) { //删除本地，notify
                    // The row is removed from the adapter first, and then the record is updated by
                    // source id and type.
                    adapter.getItems().remove(track);
                    adapter.notifyDataSetChanged();
                    FriendRecordHelper.updateFriendRecord(track.getSrcId(), track.getType());
                }
            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // Returning true consumes the long-press.
        return true;
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // This requests from time 0 again, so the reply's arg1 decides whether rows are replaced.
        FriendRecordHelper.queryFriendRecords(0L, trackType);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        loadMoreTrack();
    }
}
