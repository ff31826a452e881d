/*
 * Runs the combined search page. setSearchKeyword or a header search shows a waiting dialog and
 * asks SearchAllLoader for results. Message 40330001 carrying a Boolean reports completion. On
 * success, the loader's stored result is rendered into SearchAllLayout or the empty/error view.
 * Three more codes pass their payload straight to the layout, and 40030035 passes null. keyword
 * and pageIndex are shared between the first request and any retry.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.MessageHandler;
import common.ui.Presenter;
import common.ui.MessageListBuilder;

import java.util.List;

import search.SearchResultUI;
import search.loader.SearchAllLoader;
import search.model.SearchResult;
import search.widget.SearchAllLayout;
import search.widget.SearchEmptyAndErrorView;
import search.widget.SearchHeaderView;

/**
 * 总的搜索页
 */
public class SearchResultPresenter extends Presenter<SearchResultUI> {
    /**
     * This is set by setSearchKeyword. Header searches reuse the current value, and renderResults
     * passes it to updateResults.
     */
    private int pageIndex = 1;
    private String keyword;
    private SearchHeaderView header;
    private SearchAllLayout resultList;
    private View resultRoot;

    private SearchEmptyAndErrorView emptyView;
    /**
     * Besides sending requests, this holds the latest result, which renderResults reads through
     * getResult rather than from the message.
     */
    private SearchAllLoader requestManager;

    public SearchResultPresenter(SearchResultUI ui) {
        super(ui);
        initGUI(ui);
        requestManager = SearchAllLoader.create();
    }

    private void initGUI(SearchResultUI ui) {
        header = (SearchHeaderView) findView(R.id.search_header);
        resultList = (SearchAllLayout) findView(R.id.search_result_list);
        resultRoot = findView(R.id.search_result_root);
        emptyView = (SearchEmptyAndErrorView) findView(R.id.search_empty_view);

        emptyView.hide();
        header.setButtonsVisible(true, R.string.search_edit_text_hint, false);
        header.setBackClickListener(v -> {
            ui.finish();
        });
        header.setOnSearchListener(this::startSearch);

    }

    public void setSearchKeyword(String keyword, int pageIndex) {
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        // The header shows the keyword before the request starts, so the text is visible while the
        // dialog waits.
        header.setText(this.keyword);
        startSearch(this.keyword);
    }

    private void startSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Kept so that a retry repeats this search, also one started from the header.
        this.keyword = keyword;
        // onSearchResult dismisses this dialog on both success and failure.
        getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15000);
        requestManager.search(keyword, pageIndex);
    }

    private void renderResults() {
        SearchResult result = requestManager.getResult();
        // A null result leaves the page unchanged.
        if (result != null) {
            // Old rows are removed for every non-null result before the code decides between empty
            // and filled.
            resultList.removeAllViews();
            // A result counts as empty only when all four lists are null or empty. Then
            // connectivity decides: offline shows a toast and the error view with retry, online
            // shows the plain empty view.
            if ((result.getUserResults() == null || result.getUserResults().isEmpty()) &&
                    (result.getRoomResults() == null || result.getRoomResults().isEmpty()) &&
                    (result.getGroupResults() == null || result.getGroupResults().isEmpty()) &&
                    (result.getMomentResults() == null || result.getMomentResults().isEmpty())
            ) {
                emptyView.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.GONE);
                if (!NetworkHelper.isConnected(getContext())) {
                    AppUtils.showToast(R.string.common_network_unavailable);
                    emptyView.showError(this::onRetry);
                } else {
                    emptyView.showEmpty();
                }
            } else {
                emptyView.hide();
                resultRoot.setVisibility(View.VISIBLE);
                resultList.updateResults(pageIndex, result);
            }
        }
    }

    /**
     * Retry sends a new request for the keyword.
     */
    private void onRetry(View view) {
        startSearch(keyword);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40330001, this::onSearchResult)
                      .add(40200004, this::onResultUpdated)
                      .add(40200014, this::onResultLoaded)
                      .add(40030035, this::onResultCleared)
                      .getMessages();
    }

    /**
     * The message object must be a Boolean success flag. On failure the retry also sends
     * a new request.
     */
    private void onSearchResult(Message msg) {
        getContainer().dismissWaitingDialog();
        // obj must be a Boolean success flag.
        boolean success = (Boolean) msg.obj;
        if (success) {
            renderResults();
        } else {
            // The failure path hides the result area without removing its old rows and shows no
            // toast, unlike the empty case in renderResults.
            emptyView.setVisibility(View.VISIBLE);
            resultRoot.setVisibility(View.GONE);
            if (!NetworkHelper.isConnected(getContext())) {
                emptyView.showError(this::onEmptyViewClick);
            } else {
                emptyView.showEmpty();
            }
        }
    }

    private void onEmptyViewClick(View v) {
        startSearch(keyword);
    }

    private void onResultUpdated(Message msg) {
        // The payload is passed through untouched; SearchAllLayout interprets it.
        resultList.forwardEvent(msg.obj);
    }

    private void onResultLoaded(Message msg) {
        resultList.forwardEvent(msg.obj);
    }

    private void onResultCleared(Message msg) {
        // The payload of 40030035 is ignored and null is forwarded.
        resultList.forwardEvent(null);
    }
}
