/*
 * Lists one user's moments of type 3, with pull-to-refresh and load-more through
 * MomentApi.getUserMomentList, and keeps the list in step with app messages. onCreateView reads
 * the user id, sets up the views, seeds the adapter and sends the first request. Every request
 * returns through onCompleted, which appends the page or, when the result reports isOpen, rebuilds
 * the list. onHandleMessage patches or removes matching items in place and then calls refreshList,
 * which updates the empty views, notifies the adapter and toggles pull-to-refresh.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.header.StatusBarUtils;
import common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentListAdapter;
import moment.data.AudioPlayerManager;
import moment.data.MomentManager;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

public class ActionReplayFragment extends BaseFragment implements View.OnClickListener, CompletionCallback<List<MomentInfo>>,
        OnRefreshListener {

    /**
     * Registered in onCreateView; each of the 13 codes has a case in onHandleMessage.
     */
    private int[] messageCodes = new int[]{40200001, 40200003, 40200002,
            40200004, 40200009, 40200007,
            40200015, 40200014,
            40200026, 40200025, 40200027,
            40200034, 40200060};

    private PtrWithListView listView;
    private ImageButton backButton;
    private TextView titleView;

    private MomentListAdapter adapter;
    private TextView emptyTipView;
    private View emptyView;
    private View loadingView;

    /**
     * True from a load-more request until its onCompleted arrives; while true, updateEmptyView
     * hides both empty views.
     */
    private boolean loading = false;

    private int userId;
    /**
     * Only ever set to 0, in initArguments, which is one of the values onCompleted checks before
     * stopping playback.
     */
    private int mode;
    private boolean isSelf;

    private AudioPlayerManager momentRecordManager;


    /**
     * Stores the user id under the same extra_user_id key that initArguments reads back.
     */
    public static ActionReplayFragment newInstance(int userId) {
        ActionReplayFragment fragment = new ActionReplayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Always returns false. Cases that expect a MomentInfo ignore any other payload, and the
     * update helpers find items with MomentInfo.equals.
     */
    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40200002:
                if (message.obj instanceof MomentInfo) {
                    updateMomentComments((MomentInfo) message.obj);
                }
                break;
            case 40200015:
                if (message.obj instanceof MomentInfo) {
                    updateMomentCounter((MomentInfo) message.obj);
                }
                break;
            // Refreshes the list and scrolls back to the first row.
            case 40200001:
                refreshList();
                listView.getListView().setSelection(0);
                break;
            // Only arg1 of 0 triggers a refresh; other values are ignored.
            case 40200007:
                if (message.arg1 == 0) {
                    refreshList();
                }
                break;
            case 40200034:
                if (message.obj instanceof MomentInfo) {
                    updateMomentReply((MomentInfo) message.obj);
                }
                break;
            case 40200027:
                if (message.obj instanceof MomentInfo) {
                    updateMomentPraise((MomentInfo) message.obj);
                }
                break;
            case 40200026:
                if (message.obj instanceof MomentInfo) {
                    updateMomentRepost((MomentInfo) message.obj);
                }
                break;
            case 40200004:
                if (message.obj instanceof MomentInfo) {
                    updateMomentGift((MomentInfo) message.obj);
                }
                break;
            case 40200014:
                if (message.obj instanceof MomentInfo) {
                    updateMomentVoice((MomentInfo) message.obj);
                }
                break;
            // arg1 of 0 removes the item; any other value only shows the delete-failed toast.
            case 40200003:
                if (message.arg1 == 0) {
                    if (message.obj != null && message.obj instanceof MomentInfo) {
                        MomentInfo momentInfo = (MomentInfo) message.obj;
                        // Playback is stopped first when the deleted moment is the one currently
                        // playing.
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                            momentRecordManager.stop();
                        }

                        // List.remove(Object) removes the first item equal to the payload.
                        adapter.getItems().remove(message.obj);
                        refreshList();
                    }
                } else {
                    showToast(R.string.moment_delete_fail);
                }
                break;
            case 40200025:
                if (message.obj instanceof MomentInfo) {
                    replaceMoment((MomentInfo) message.obj);
                }
                break;
            case 40200060:
                if (message.obj instanceof MomentInfo) {
                    updateMomentStatus((MomentInfo) message.obj);
                }
                break;
            case 40200009:
                refreshList();
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. initData needs userId and isSelf from initArguments and the views
        // from initViews, and messages are registered last, once the adapter exists.
        View view = inflater.inflate(R.layout.ui_moment_list, container, false);
        initArguments();
        initViews(view);
        initData();
        registerMessages(messageCodes);
        return view;
    }

    protected void initArguments() {
        userId = getArguments().getInt("extra_user_id", 0);
        mode = 0;
        isSelf = userId == MasterManager.getMasterId() ? true : false;
    }

    protected void initViews(View rootView) {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) rootView.findViewById(R.id.v5_common_header));
        initHeader(rootView);
        emptyView = rootView.findViewById(R.id.layout_empty_tip);
        emptyTipView = (TextView) rootView.findViewById(R.id.other_empty_tip);
        loadingView = rootView.findViewById(R.id.waiting_progressbar);
        listView = (PtrWithListView) rootView.findViewById(R.id.list);

        emptyTipView.setText(R.string.moment_empty_tip_5);
        listView.setOnRefreshListener(this);
        // The list's own empty and loading views are turned off because this fragment drives
        // emptyView, emptyTipView and loadingView itself.
        listView.setEmptyViewEnabled(false);
        listView.setLoadingViewEnabled(false);
        // The spinner stays until local items are found or the first response arrives.
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void initData() {
        momentRecordManager = AudioPlayerManager.getInstance();
        adapter = new MomentListAdapter(getActivity());

        // For the master's own list, pending moments come first and then the user's own ones, each
        // kept only when its type is 3. This lets cached content show before the network answers.
        if (isSelf) {
            List<MomentInfo> momentInfoList = new ArrayList<>();
            for (MomentInfo momentInfo : MomentManager.getPendingMoments()) {
                if (momentInfo.getType() == 3) {
                    momentInfoList.add(momentInfo);
                }
            }
            for (MomentInfo momentInfo : MomentManager.getMyMoments()) {
                if (momentInfo.getType() == 3) {
                    momentInfoList.add(momentInfo);
                }
            }
            adapter.getItems().addAll(momentInfoList);
            if (adapter.getItems().size() > 0)
                loadingView.setVisibility(View.GONE);
        }
        listView.getListView().setAdapter(adapter);
        setItemListener();
        // The first page is requested with a cursor of 0; onLoadMore passes the last item's commit
        // time instead.
        MomentApi.getUserMomentList(userId, 0, 3, "", this);
    }

    private void setItemListener() {
        // onMomentEdit plays the moment through MomentPlayRecordHelper, and onMomentRemove opens
        // its detail screen.
        adapter.setActionListener(new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentEdit(MomentInfo momentInfo) {
                MomentPlayRecordHelper.getInstance().play(momentInfo);
            }

            @Override
            public void onMomentRemove(MomentInfo momentInfo) {
                MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(momentInfo);
                MomentDetailsNewUI.launch(getContext(), params);
            }
        });
    }

    protected void initHeader(View view) {
        backButton = (ImageButton) view.findViewById(R.id.header_left_icon_btn);
        titleView = (TextView) view.findViewById(R.id.common_header_text_title);
        titleView.setText(R.string.chat_room_record_list);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * Stops and releases the shared AudioPlayerManager instance when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        momentRecordManager.stop();
        momentRecordManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCompleted(final ApiResult2<List<MomentInfo>> result) {
        runIfActive(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    // With isOpen, the list is rebuilt from pending type-3 moments followed by the
                    // new data, whether or not the list belongs to the master, and getMyMoments
                    // items are not added again. Playback is stopped because mode is 0. Without
                    // isOpen, the new data is appended to the current items.
                    if (result.isOpen()) {
                        adapter.getItems().clear();
                        List<MomentInfo> momentInfoList = new ArrayList<>();
                        for (MomentInfo momentInfo : MomentManager.getPendingMoments()) {
                            if (momentInfo.getType() == 3) {
                                momentInfoList.add(momentInfo);
                            }
                        }
                        adapter.getItems().addAll(momentInfoList);
                        if (mode == 1
                                || mode == 0
                                || mode == 7
                                || mode == 8
                                || mode == 9) {
                            AudioPlayerManager.getInstance().stop();
                        }
                    }
                    adapter.getItems().addAll(result.getData());
                    refreshList();
                } else {
                    // On failure the current items stay, and only the toast and the empty views
                    // change.
                    showToast(R.string.common_toast_dowload_failed);
                    updateEmptyView();
                }

                // Cleared for every response. The list is then told whether the adapter is empty
                // and is passed result.isComplete().
                loading = false;
                listView.onRefreshComplete(adapter.isEmpty(), result.isComplete());
            }
        });

    }

    protected void refreshList() {
        updateEmptyView();
        adapter.notifyDataSetChanged();
        // Pull-to-refresh is only enabled when there is at least one item.
        listView.setPullToRefreshEnabled(adapter.getItems().size() != 0);
    }

    protected void updateEmptyView() {
        if (loading) {
            emptyView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
        } else {
            // The master's own list uses emptyView and other users' lists use emptyTipView; the
            // other view is left as it is.
            if (userId == MasterManager.getMasterId()) {
                emptyView.setVisibility(adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                emptyTipView.setVisibility(adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_icon_btn:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides both empty views while refreshing. When showNetworkUnavailableIfNeed returns true, the
     * refresh is finished on the handler's next pass instead of sending a request.
     */
    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        emptyView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(adapter.isEmpty());
                    updateEmptyView();
                }
            });
        } else {
            MomentApi.getUserMomentList(userId, 0, 3, "", this);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        int lastPosition = adapter.getItems().size() - 1;
        // An empty list gives -1 and returns without sending a request.
        if (lastPosition < 0 || lastPosition >= adapter.getItems().size()) {
            return;
        }
        // The last item's commit time is the paging cursor, e.g. with 20 items the 20th item's
        // commit time is sent.
        MomentApi.getUserMomentList(userId, adapter.getItems().get(lastPosition).getCommitTime(),
                3, "", this);
        // Set after the request is sent; onCompleted clears it.
        loading = true;
    }

    /**
     * Puts the incoming object in place of the first equal item, rather than copying fields into
     * the existing one.
     */
    private void replaceMoment(MomentInfo momentInfo) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (momentInfo.equals(adapter.getItem(i))) {
                adapter.getItems().set(i, momentInfo);
                refreshList();
                break;
            }
        }
    }

    /**
     * Like the update methods below, this copies one field or sub-object from the incoming moment
     * into the list's own instance and then refreshes.
     */
    public void updateMomentCounter(MomentInfo info) {
        for (MomentInfo tempInfo : adapter.getItems()) {
            if (info.equals(tempInfo)) {
                tempInfo.setPlayNum(info.getPlayNum());
                refreshList();
                break;
            }
        }
    }

    public void updateMomentPraise(MomentInfo info) {
        for (MomentInfo tempInfo : adapter.getItems()) {
            if (info.equals(tempInfo)) {
                // isLiked is stored as 1 or 0.
                tempInfo.setLiked(info.isLiked() ? 1 : 0);
                refreshList();
                break;
            }
        }
    }

    public void updateMomentComments(MomentInfo info) {
        for (MomentInfo tempInfo : adapter.getItems()) {
            if (info.equals(tempInfo)) {
                tempInfo.getLikeInfo().copyFrom(info.getLikeInfo());
                refreshList();
                break;
            }
        }
    }

    /**
     * Unlike the update methods that break, this one and updateMomentStatus go on through every
     * equal item, refreshing once per match.
     */
    public void updateMomentReply(MomentInfo info) {
        for (MomentInfo tempInfo : adapter.getItems()) {
            if (info.equals(tempInfo)) {
                tempInfo.getReward().copyFrom(info.getReward());
                refreshList();
            }
        }
    }

    public void updateMomentStatus(MomentInfo info) {
        for (MomentInfo tempInfo : adapter.getItems()) {
            if (info.equals(tempInfo)) {
                tempInfo.setPowerType(info.getPowerType());
                refreshList();
            }
        }
    }

    public void updateMomentVoice(MomentInfo info) {
        for (MomentInfo momentInfo : adapter.getItems()) {
            if (info.equals(momentInfo)) {
                momentInfo.getStatusInfo().copyFrom(info.getStatusInfo());
                refreshList();
                break;
            }
        }
    }

    public void updateMomentGift(MomentInfo info) {
        for (MomentInfo momentInfo : adapter.getItems()) {
            if (info.equals(momentInfo)) {
                momentInfo.getComments().copyFrom(info.getComments());
                refreshList();
                break;
            }
        }
    }

    public void updateMomentRepost(MomentInfo info) {
        for (MomentInfo momentInfo : adapter.getItems()) {
            if (info.equals(momentInfo)) {
                momentInfo.getShareInfo().copyFrom(info.getShareInfo());
                refreshList();
                break;
            }
        }
    }

}
