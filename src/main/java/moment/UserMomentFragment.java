/*
 * Shows one user's moments in a pull-to-refresh list backed by MomentManager's merged moment
 * store. MomentLoader asks MomentManager.fetchMomentList for a page and passes the result through
 * the createCallback lambda and runIfActive to handleLoadResult. On success, reloadMoments copies
 * MomentManager.getMergedMoments(userId) into the adapter instead of using the returned list. The
 * message ids registered in onCreateView also trigger reloads, jumps to the top or fresh fetches.
 * When scrolling goes idle, or after a 500 ms delayed post, GIF and video autoplay run over the
 * visible rows. onDestroy detaches the loader callback and clears this user's cached moments.
 */
package moment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.header.StatusBarUtils;
import common.util.BadgeManager;
import common.ui.BaseFragment;
import common.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentListAdapter;
import moment.data.MomentManager;
import moment.data.MomentMediaUtils;
import moment.data.MomentUtils;
import moment.feed.image.GifPlayer;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

public class UserMomentFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private MomentListAdapter adapter;
    private ImageButton headerLeftBtn;
    private ImageButton headerRightBtn1;
    private ImageButton headerRightBtn2;
    private Button headerRightBtn3;
    private TextView titleText;

    private boolean paused;
    private View emptyTipLayout;
    private View progressView;
    private TextView otherEmptyTip;

    /**
     * True when userId equals MasterManager.getMasterId(). It chooses the header buttons and runs
     * the onMomentsCleared hook in initList and after failed loads.
     */
    private boolean isMaster;

    private MomentLoader loader;
    private int userId;
    /**
     * The type filter sent with every load: 0 for all, 4 for record, 1 for picture. Only
     * showFilterMenu changes it.
     */
    private int filterType;

    /**
     * Read only by updateEmptyView, where true hides both empty tips. handleLoadResult resets it
     * to false.
     */
    private boolean isLoading = false;

    /**
     * Holds visibleItemCount from the latest onScroll, not an index, and starts at 3 before any
     * scroll. It is passed as the count to the autoplay helpers.
     */
    private int firstVisible = 3;
    /**
     * Launch source taken from the arguments. The value 1 skips the initial network load in
     * initList.
     */
    private int from;
    private PtrWithListView listView;

    /**
     * The ids passed to registerMessages in onCreateView. onHandleMessage switches on these same
     * values.
     */
    private int[] messageIds = new int[]{
            40200001,
            40200003,
            40200002,
            40200004,
            40200008,
            40200009,
            40200007,
            40200015,
            40200016,
            40200014,
            40200021,
            40200025,
            40200026,
            40200027,
            40200034,
            40200060,
            40030035,
            40200045
    };

    public static UserMomentFragment newInstance(int userId, int from) {
        UserMomentFragment fragment = new UserMomentFragment();
        Bundle args = new Bundle();
        args.putInt("extra_user_id", userId);
        args.putInt("extra_from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40030035:
                adapter.notifyDataSetChanged();
                break;
            case 40200002:
                reloadMoments();
                break;
            case 40200001: {
                // Only for the user's own list: rebuild from the store and jump back to the first
                // row.
                if (MasterManager.isMaster(userId)) {
                    reloadMoments();
                    listView.getListView().setSelection(0);
                }
            }
            break;

            case 40200004:
                reloadMoments();
                break;
            case 40200014:
                reloadMoments();
                break;
            case 40200003: {
                // Acts only when arg1 is 0, and then takes obj as the MomentInfo involved.
                if (msg.arg1 == 0) {
                    MomentInfo moment = (MomentInfo) msg.obj;
                    // If that moment is the one MomentPlayRecordHelper holds as current, playback
                    // is reset before the list is rebuilt.
                    if (MomentPlayRecordHelper.getInstance().isCurrentMoment(moment)) {
                        MomentPlayRecordHelper.resetPlayback();
                    }
                    reloadMoments();
                    if (MomentManager.getMergedMoments(userId).size() <= 1) {
                        // fetch moments again when at most one is left
                        AppLogger.i("devtag", "USER_MOMENT_DELETE and reload...");
                        // The refetch starts again from time 0 with the current filter.
                        loader.load(userId, 0, filterType);
                    }
                }
            }
            break;
            case 40200008: {
                // onMomentsCleared is an empty hook in this class.
                onMomentsCleared();
            }
            break;
            case 40200009:
                // Only for the own list: marks the privilege badge as read and refetches the first
                // page.
                if (MasterManager.isMaster(userId)) {
                    BadgeManager.onPrivilegeRead();
                    loader.load(userId, 0, filterType);
                }
                break;
            case 40200015:
                reloadMoments();
                break;
            case 40200016: {
                if (MasterManager.isMaster(userId)) {
                    BadgeManager.onPrivilegeRead();
                    loader.load(userId, 0, filterType);
                }
            }
            break;
            case 40200025:
                // Rebuilds the rows without scheduling media autoplay, unlike reloadMoments.
                refreshMoments();
                break;
            case 40200021:
                if (MasterManager.isMaster(userId)) {
                    String filePath = "";
                    // obj is used only when it is a String; it is compared with each moment id
                    // below.
                    if (msg.obj instanceof String) {
                        filePath = (String) msg.obj;
                    }
                    // Iterates over a copy so the matching item can be removed from the adapter's
                    // own list, and stops at the first match. The reloadMoments that follows
                    // refills the list from MomentManager anyway.
                    for (MomentInfo moment : new ArrayList<MomentInfo>(adapter.getItems())) {
                        if (moment.getMomentId().equals(filePath)) {
                            adapter.getItems().remove(moment);
                            reloadMoments();
                            showToast(R.string.moment_share_failed_relay_moment_deleted);
                            break;
                        }
                    }
                }
                break;
            case 40200026: {
                reloadMoments();
            }
            break;
            case 40200027: {
                reloadMoments();
            }
            break;
            case 40200007: {
                // Reloads only when arg1 is 0.
                if (msg.arg1 == 0) {
                    reloadMoments();
                }
            }
            break;
            case 40200034: {
                reloadMoments();
            }
            break;
            case 40200060: {
                reloadMoments();
            }
            break;
            case 40200045: {
                // GIF playback stops first; scheduleRefresh then restarts autoplay on the visible
                // rows after the delay.
                GifPlayer.getInstance().stop();
                scheduleRefresh();
            }
            break;
        }
        // Returns false whichever id arrived.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_moment_list, container, false);

        // The order matters. initArguments sets isMaster, which initHeader reads, and initViews
        // assigns listView and progressView, which initList uses.
        initArguments();
        initViews(view);
        initList();

        // Registration comes last because the handlers use the adapter, listView and loader, which
        // exist only after initList.
        registerMessages(messageIds);
        return view;
    }

    protected void initArguments() {
        userId = getArguments().getInt("extra_user_id", 0);
        from = getArguments().getInt("extra_from", 0);
        filterType = 0;
        // Computed once here; updateEmptyView compares against MasterManager.getMasterId() again
        // each time it runs.
        isMaster = userId == MasterManager.getMasterId();

    }

    protected void initViews(View view) {
        initHeader(view);
        emptyTipLayout = view.findViewById(R.id.layout_empty_tip);
        progressView = view.findViewById(R.id.waiting_progressbar);
        otherEmptyTip = (TextView) view.findViewById(R.id.other_empty_tip);
        listView = (PtrWithListView) view.findViewById(R.id.list);

        emptyTipLayout.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setEmptyViewEnabled(false);
        listView.setLoadingViewEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // A touch scroll broadcasts 40200037. Pull-to-refresh sends the same id.
                        MessageProxy.sendMessage(40200037);
                        break;
                    case SCROLL_STATE_IDLE:
                        // When scrolling stops, video and then GIF autoplay run over the rows now
                        // on screen.
                        MomentMediaUtils.autoPlayVideoInList(view, firstVisible);
                        MomentMediaUtils.autoPlayGifInList(view, firstVisible);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = visibleItemCount;
            }
        });

        // The spinner stays until initList finds cached rows or handleLoadResult runs.
        progressView.setVisibility(View.VISIBLE);
    }

    protected void initHeader(View view) {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) view.findViewById(R.id.v5_common_header));
        headerLeftBtn = (ImageButton) view.findViewById(R.id.header_left_icon_btn);
        titleText = (TextView) view.findViewById(R.id.common_header_text_title);
        headerRightBtn1 = (ImageButton) view.findViewById(R.id.header_right_btn_1);
        headerRightBtn2 = (ImageButton) view.findViewById(R.id.header_right_btn_2);
        headerRightBtn3 = (Button) view.findViewById(R.id.header_right_btn_3);

        titleText.setText(R.string.moment_title_other);

        // The own list gets two icon buttons, which open MomentNewsUI and voice recording. Any
        // other user's list gets a text button that opens the type filter menu.
        if (isMaster) {
            headerRightBtn1.setVisibility(View.VISIBLE);
            headerRightBtn2.setVisibility(View.VISIBLE);
        } else {
            headerRightBtn3.setText(R.string.moment_type_all);
            headerRightBtn3.setVisibility(View.VISIBLE);
        }

        headerLeftBtn.setOnClickListener(this);
        titleText.setOnClickListener(this);
        headerRightBtn1.setOnClickListener(this);
        headerRightBtn2.setOnClickListener(this);
        headerRightBtn3.setOnClickListener(this);
    }

    protected void initList() {
        adapter = new MomentListAdapter(getActivity());
        // For the own list, the clear hook runs and the moment count is refreshed before any rows
        // are shown.
        if (isMaster) {
            onMomentsCleared();
            MomentManager.refreshMomentCount();
        }
        listView.getListView().setAdapter(adapter);
        setAdapterListener();

        loader = new MomentLoader();
        loader.setCallback(createCallback());
        // A from value of 1 skips the first fetch. Cached merged moments are still shown by
        // reloadMoments below.
        if (from != 1) {
            loader.load(userId, 0, filterType);
        }

        reloadMoments();

        // If there are cached rows, the spinner is hidden at once. Otherwise it waits for the
        // first load result.
        if (adapter.getItems().size() > 0) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void setAdapterListener() {
        adapter.setActionListener(new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentEdit(MomentInfo moment) {
                MomentPlayRecordHelper.getInstance().play(moment);
            }

            @Override
            public void onMomentRemove(MomentInfo moment) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(moment));
            }
        });
    }

    protected void updateEmptyView() {
        // While loading, both empty tips are hidden whatever the item count is.
        if (isLoading) {
            emptyTipLayout.setVisibility(View.GONE);
            otherEmptyTip.setVisibility(View.GONE);
            return;
        }
        // An empty own list shows the clickable record prompt. An empty list of another user shows
        // the plain text tip.
        if (userId == MasterManager.getMasterId()) {
            emptyTipLayout.setVisibility((adapter.getItems().size() == 0 ? View.VISIBLE
                    : View.GONE));
        } else {
            otherEmptyTip.setVisibility((adapter.getItems().size() == 0 ? View.VISIBLE
                    : View.GONE));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left_icon_btn:
                // finish moment list
                getActivity().finish();
                break;
            case R.id.layout_empty_tip:
                // begin record moment
                MomentUtils.openVoiceRecord(getActivity(), 2);
                break;
            case R.id.layout_news_tip:
                MomentNewsUI.start(getActivity(), 1);
                break;
            case R.id.header_right_btn_1:
                MomentNewsUI.start(getActivity(), 0);
                break;
            case R.id.header_right_btn_2:
                MomentUtils.openVoiceRecord(getActivity(), 2);
                break;
            case R.id.header_right_btn_3:
                showFilterMenu(view);
                break;
        }
    }

    private void showFilterMenu(View view) {
        // The menu offers the two types other than the current filter. With filterType 4 (record)
        // it lists all and picture; with 1 it lists all and record; with 0 it lists record and
        // picture.
        final String[] strings = new String[2];
        switch (filterType) {
            case 4:
                strings[0] = getString(R.string.moment_type_all);
                strings[1] = getString(R.string.moment_type_picture);
                break;
            case 1:
                strings[0] = getString(R.string.moment_type_all);
                strings[1] = getString(R.string.moment_type_record);
                break;
            default:
                strings[0] = getString(R.string.moment_type_record);
                strings[1] = getString(R.string.moment_type_picture);
                break;
        }

        final PopupMenu popupMenu = new PopupMenu(view.getContext(), strings);
        popupMenu.setOnPopupItemClickListener((menu, position) -> {
            int filter = 0;
            // The tapped entry is matched back by comparing its text with the resource strings, so
            // the menu labels and these comparisons have to use the same strings.
            if (strings[position].equals(getString(R.string.moment_type_all))) {
                headerRightBtn3.setText(R.string.moment_type_all);
                filter = 0;
            } else if (strings[position].equals(getString(R.string.moment_type_record))) {
                filter = 4;
                headerRightBtn3.setText(R.string.moment_type_record);
            } else if (strings[position].equals(getString(R.string.moment_type_picture))) {
                filter = 1;
                headerRightBtn3.setText(R.string.moment_type_picture);
            }

            // Only a real change triggers a refetch, and the new type starts again at time 0.
            if (filterType != filter) {
                filterType = filter;
                loader.load(userId, 0, filterType);
            }
        });

        popupMenu.showAsDropDown(view);
    }

    /**
     * Rebuilds the adapter from the merged store, schedules autoplay and updates the empty tip.
     * Pull-to-refresh is allowed only when there is at least one row.
     */
    protected void reloadMoments() {
        adapter.getItems().clear();
        adapter.getItems().addAll(MomentManager.getMergedMoments(userId));
        adapter.notifyDataSetChanged();
        scheduleRefresh();
        updateEmptyView();
        listView.setPullToRefreshEnabled(adapter.getItems().size() != 0);
    }

    /**
     * Same rebuild as reloadMoments, but without scheduling autoplay.
     */
    protected void refreshMoments() {
        adapter.getItems().clear();
        adapter.getItems().addAll(MomentManager.getMergedMoments(userId));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        listView.setPullToRefreshEnabled(adapter.getItems().size() != 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting paused makes scheduleRefresh return early, so no new autoplay post is queued
        // while paused. GIFs stop here.
        paused = true;
        GifPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Resuming schedules autoplay again for whatever rows are visible now.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        if (paused) {
            return;
        }
        // The autoplay pass runs 500 ms later on the fragment's handler, so the list has time to
        // lay out its rows first.
        getHandler().postDelayed(() -> UserMomentFragment.this.syncScrollPosition(), 500);
    }

    private void syncScrollPosition() {
        if (listView == null) {
            return;
        }
        MomentMediaUtils.autoPlayGifInList(listView.getListView(), firstVisible);
        MomentMediaUtils.autoPlayVideoInList(listView.getListView(), firstVisible);
    }

    @Override
    public void onDestroy() {
        // With the callback detached, a fetch that finishes later is dropped in
        // MomentLoader.dispatch instead of reaching this fragment's views.
        if (loader != null) {
            loader.setCallback(null);
        }
        // Removes this user's moments from the shared MomentManager store.
        MomentManager.clearUserMoments(userId);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MomentUtils sees the result before the base fragment does.
        MomentUtils.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        otherEmptyTip.setVisibility(View.GONE);
        emptyTipLayout.setVisibility(View.GONE);
        MessageProxy.sendMessage(40200037);
        // When offline, the completion is posted to the handler, so the refresh header closes on a
        // later pass rather than inside this callback.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(() -> onRefreshDone());
            return;
        }
        // Pull-to-refresh always reloads the first page with the current filter.
        loader.load(userId, 0, filterType);
    }

    private void onRefreshDone() {
        listView.onRefreshComplete(adapter.isEmpty());
        updateEmptyView();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // The last row's commit time is the paging cursor. With 20 rows, index 19's time is sent;
        // with none, last is -1 and nothing is requested.
        int last = adapter.getItems().size() - 1;
        if (last >= 0 && last < adapter.getItems().size()) {
            loader.load(userId, adapter.getItems().get(last).getCommitTime(), filterType);
        }
    }

    private void onDataLoaded(ApiResult2<List<MomentInfo>> result) {
        // Loader results reach the views only through the base class's runIfActive.
        runIfActive(() -> {
            handleLoadResult(result);
        });
    }

    private CompletionCallback<List<MomentInfo>> createCallback() {
        return result -> onDataLoaded(result);
    }

    private void handleLoadResult(ApiResult2<List<MomentInfo>> result) {
        // The spinner is hidden whatever the outcome.
        progressView.setVisibility(View.GONE);

        if (result.isSuccess()) {
            // The returned list itself is not read. The rows come from
            // MomentManager.getMergedMoments(userId).
            reloadMoments();
        } else {
            showToast(R.string.common_toast_dowload_failed);
            // On failure, the own list also runs the clear hook before the empty tip is updated.
            if (isMaster) {
                onMomentsCleared();
            }
            updateEmptyView();
        }

        isLoading = false;
        boolean isEmpty = adapter.isEmpty();
        // The load-more footer is given the list's emptiness and result.isComplete().
        listView.onRefreshComplete(isEmpty, result.isComplete());
        // When result.isOpen() is true, the list scrolls back to its first row.
        if (result.isOpen()) {
            listView.getListView().setSelection(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void onMomentsCleared() {
    }

    /**
     * A thin wrapper around MomentManager.fetchMomentList that sends every result through a
     * replaceable callback, so onDestroy can cut the link with setCallback(null).
     */
    private static class MomentLoader {

        private CompletionCallback<List<MomentInfo>> callback;

        private void setCallback(CompletionCallback<List<MomentInfo>> callback) {
            this.callback = callback;
        }

        /**
         * A lastMomentTime of 0 asks for the first page. Otherwise it is the commit time of the
         * last row shown.
         */
        private void load(int userId, long lastMomentTime, int type) {
            MomentManager.fetchMomentList(userId, lastMomentTime, type, result -> dispatch(result));
        }

        private void dispatch(ApiResult2<List<MomentInfo>> result) {
            // The callback is read once into a local, so a null set between the check and the call
            // is never invoked.
            CompletionCallback<List<MomentInfo>> callback = this.callback;
            if (callback != null) {
                callback.onCompleted(result);
            }
        }
    }
}
