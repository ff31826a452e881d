/*
 * Lists users who carry one label tag, with pull-to-refresh and load-more paging. The tag comes
 * from an intent extra, and an empty LabelTag is used when it is missing. Each fetch runs
 * UserListApi on the HTTP thread and applies the result on the UI thread. A first page replaces
 * the list and a later page is appended, using the last shown user's insert date and id as the
 * cursor. Tapping a row opens that user's FriendHomeUI page.
 */
package renlalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import api.request.UserListApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import profile.label2.LabelTag;

import renlalia.adapter.SearchResultAdapter;
import renlalia.model.Renlalia;

public class RenlaliaSearchLabelUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {
    private SearchResultAdapter resultAdapter;
    private PtrWithListView resultList;
    private LabelTag label;
    /**
     * Records whether the latest fetch appends a page. The callback reads it when the response
     * arrives, so it reflects the latest fetch, not necessarily the one that made the request.
     */
    private boolean loadingMore = false;

    public static void start(Context context, LabelTag label) {
        Intent starter = new Intent(context, RenlaliaSearchLabelUI.class);
        // A null label is replaced by an empty LabelTag, so the extra is always present.
        starter.putExtra("extra_label", label == null ? new LabelTag() : label);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_search_label);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onInitView() {
        super.onInitView();
        label = (LabelTag) getIntent().getSerializableExtra("extra_label");
        // Also covers an intent that reaches this activity without the extra.
        if (label == null) {
            label = new LabelTag();
        }
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        // The title shows the tag wrapped in '#' on both sides.
        getHeader().getTitleText().setText("#" + label.getLabelTag() + "#");
        resultAdapter = new SearchResultAdapter(this, getHandler());
        resultAdapter.setLabel(label);
        resultAdapter.setItems(new ArrayList<>());
        resultList = (PtrWithListView) $(R.id.renlalia_result_list);
        resultList.getListView().setOnItemClickListener(this);
        resultList.setOnRefreshListener(this);
        resultList.getListView().setAdapter(resultAdapter);
    }

    /**
     * Runs as the callback given to the waiting dialog together with 15000 ms. It only closes the
     * refresh indicator and sends no request.
     */
    private void reloadSearch() {
        refreshResults();
    }

    @Override
    protected void onInitData() {
        // The first fetch always asks for the first page.
        showWaitingDialog(R.string.friends_search_waiting, 15000, () -> reloadSearch());
        fetchResults(false);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Closes the refresh indicator with an error or a normal state. It never marks loading as
     * finished, because false is passed.
     */
    private void refreshResults() {
        if (showNetworkUnavailableIfNeed()) {
            resultList.onRefreshCompleteError(resultAdapter.isEmpty(), false);
        } else {
            resultList.onRefreshComplete(resultAdapter.isEmpty(), false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item opens nothing.
        Renlalia user = (Renlalia) parent.getAdapter().getItem(position);
        if (user != null) {
            FriendHomeUI.start(this, user.getUserId(), 16, 2, RenlaliaSearchLabelUI.class.getSimpleName());
        }
    }

    /**
     * Example: if the last shown user has insert date T and user id 42, a load-more call sends T,
     * 42 and the tag. A refresh sends 0 and 0.
     */
    private void fetchResults(boolean loadMore) {
        loadingMore = loadMore;
        if (showNetworkUnavailableIfNeed()) {
            resultList.onRefreshCompleteError(resultAdapter.isEmpty(), false);
            return;
        } else {
            // Load-more on an empty adapter falls back to a first-page request.
            if (loadMore && resultAdapter.getCount() > 0) {
                Renlalia friend = (Renlalia) resultAdapter.getItem(resultAdapter.getCount() - 1);
                requestSearch(friend.getInsertDate(), friend.getUserId(), label.getLabelTag());
            } else {
                requestSearch(0, 0, label.getLabelTag());
            }
        }
    }

    private void requestSearch(long lastTimestamp, int lastUserId, String label) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                UserListApi.requestSearchUsersByLabel(lastUserId, lastTimestamp, lastUserId, label, new UserListApi.ResultCallback() {
                    @Override
                    public void onCompleted(UserListApi.UserListRequest result) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed or empty response leaves the rows untouched, so a
                                // refresh that returns no users keeps the old list.
                                if (result.isSuccess() && result.getData() != null) {
                                    if (((List) result.getData()).size() != 0) {
                                        if (!loadingMore) {
                                            resultAdapter.getItems().clear();
                                        }
                                        resultAdapter.getItems().addAll((Collection) result.getData());
                                        resultAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Connectivity is checked again when the response arrives;
                                // result.isComplete tells the list whether more pages can load.
                                if (!NetworkHelper.isConnected(getContext())) {
                                    resultList.onRefreshCompleteError(resultAdapter.isEmpty(), result.isComplete());
                                } else {
                                    resultList.onRefreshComplete(resultAdapter.isEmpty(), result.isComplete());
                                }
                                // The waiting dialog is dismissed after every response, whether it
                                // succeeded or failed.
                                dismissWaitingDialog();
                            }
                        });
                    }

                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // A pull-down reloads the first page, and a successful response replaces the current rows.
        fetchResults(false);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        // Asks for the page after the last row shown; a successful response is appended.
        fetchResults(true);
    }
}
