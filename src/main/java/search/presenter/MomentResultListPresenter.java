/*
 * Runs a paged moment search and keeps video and GIF auto-play in step with the list. search saves
 * the label or keyword under 3, shows a waiting dialog and starts a MomentSearchLoader. Message
 * 40330012 then fills the adapter, toggles pull-to-refresh and ends the refresh state. The scroll
 * listener stores the visible item count that both auto-play calls use, whether scrolling has
 * stopped or refreshDelayed fires, and setHidden can block refreshDelayed. Other messages refresh
 * the adapter with their payload or with null.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.AbsListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;

import moment.adapter.MomentListAdapter;
import moment.data.MomentMediaUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

import search.MomentResultListFragment;
import search.adapter.SearchMomentListAdapter;
import search.loader.MomentSearchLoader;
import search.loader.SearchHelper;
import search.model.SearchParams;

public class MomentResultListPresenter extends Presenter<MomentResultListFragment> implements OnRefreshListener {
    private PtrWithListView resultList;
    private SearchMomentListAdapter adapter;
    private MomentSearchLoader searchModel;
    /**
     * Holds the visible item count after the first scroll; 3 is only the value used before any
     * scroll.
     */
    private int visibleCount = 3;
    /**
     * Set through setHidden; while true, refreshDelayed does nothing.
     */
    private boolean hidden;

    public MomentResultListPresenter(MomentResultListFragment view) {
        super(view);
        resultList = (PtrWithListView) findView(R.id.search_result_list);

        // 7 matches the id that onSearchRequest forces.
        adapter = new SearchMomentListAdapter(getContext(), 7);
        resultList.getListView().setAdapter(adapter);

        resultList.setOnRefreshListener(this);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, media in the visible rows is auto-played using the
                        // last stored count.
                        MomentMediaUtils.autoPlayVideoInList(view, visibleCount);
                        MomentMediaUtils.autoPlayGifInList(view, visibleCount);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Starting a touch scroll only posts message 40200037; nothing here stops
                        // playback directly.
                        MessageProxy.sendMessage(40200037);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the visible item count for the media auto-play calls
                MomentResultListPresenter.this.visibleCount = visibleItemCount;
            }
        });
        // An edit hands the moment to the play record helper; a remove opens its details screen
        // with the moment as the params.
        adapter.setActionListener(new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentEdit(MomentInfo momentInfo) {
                MomentPlayRecordHelper.getInstance().play(momentInfo);
            }

            @Override
            public void onMomentRemove(MomentInfo momentInfo) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(momentInfo));
            }
        });
    }

    public void search(SearchParams params) {
        if (params != null) {
            String label = !TextUtils.isEmpty(params.getLabel()) ? params.getLabel() : params.getKeyword();
            SearchHelper.saveRecord(3, label);

            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15 * 1000);

            adapter.refresh(params);
            // Each search creates a new loader; a refresh gesture before the first search would
            // find it null.
            searchModel = MomentSearchLoader.create(params.getId());
            searchModel.search(params.getKeyword());
        }
    }

    private void refreshItems() {
        adapter.getItems().clear();
        adapter.getItems().addAll(searchModel.getResults());
        adapter.notifyDataSetChanged();
        // Pull-to-refresh is on only while at least one result is shown, e.g. zero results turn it
        // off until a later load brings items.
        resultList.setPullToRefreshEnabled(adapter.getItems().size() != 0);

        // Posts 4 and the empty flag through message 40330010.
        MessageProxy.sendMessage(40330010, 4, adapter.isEmpty());
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330012, this::onSearchDone)
                .add(40330006, this::onSearchRequest)
                .add(40200004, this::onItemAdded)
                .add(40200014, this::onItemChanged)
                .add(40030035, this::onItemsCleared)
                .getMessages();
    }

    private void onSearchDone(Message msg) {
        getContainer().dismissWaitingDialog();

        refreshItems();
        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            resultList.onRefreshCompleteError(adapter.isEmpty(), searchModel.getLoaded());
        } else {
            resultList.onRefreshComplete(adapter.isEmpty(), searchModel.getLoaded());
        }
    }

    private void onSearchRequest(Message msg) {
        SearchParams params = (SearchParams) msg.obj;
        // Only the id is forced here; unlike the group and room presenters, the filter and the
        // label stay as sent.
        params.setId(7);
        search(params);
    }

    private void onItemAdded(Message msg) {
        // The raw payload goes to the adapter; its type is set by whoever posts the message.
        adapter.refresh(msg.obj);
    }

    private void onItemChanged(Message msg) {
        adapter.refresh(msg.obj);
    }

    private void onItemsCleared(Message msg) {
        // The cast binds the call to the refresh overload that takes Object, the same one the two
        // handlers above use with msg.obj.
        adapter.refresh((Object) null);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Gestures during a load are dropped. Refresh passes true, true and load-more passes
        // false, false.
        if (searchModel.getLoading()) {
            return;
        }
        searchModel.loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (searchModel.getLoading()) {
            return;
        }
        searchModel.loadData(false, false);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void refreshDelayed() {
        if (hidden) {
            return;
        }

        // Posts the auto-play 500 ms later on the presenter's handler; nothing cancels an earlier
        // post, so two calls within 500 ms run it twice.
        getHandler().postDelayed(this::applyScrollState, 500L);
    }

    private void applyScrollState() {
        // Unlike the scroll path, GIFs start before videos here.
        if (resultList != null) {
            MomentMediaUtils.autoPlayGifInList(resultList.getListView(), visibleCount);
            MomentMediaUtils.autoPlayVideoInList(resultList.getListView(), visibleCount);
        }
    }
}
