/*
 * Lets the user type a topic keyword, queries MomentApi.searchTopic after a short delay and lists
 * the matches, then either opens a follow-up screen or hands the chosen title back to the caller.
 * Text changes, the keyboard action and the list's refresh and load-more callbacks all request
 * data through loadTopics, which sets isRefreshing and page before performSearch queues the
 * request on the activity handler. SearchRunnable reads the shared keyword and page fields, and
 * its callback rewrites the adapter on the UI thread. fromDiscover, read from the start intent,
 * decides what tapping an item does.
 */
package moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.header.StatusBarUtils;
import common.ui.BaseActivity;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.TopicSearchAdapter;
import moment.model.TopicInfo;

/**
 *
 * 话题搜索界面
 */
public class MomentTopicSearchUI extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, OnRefreshListener {
    private static ArrayList<TopicInfo> cachedTopics = new ArrayList<>();
    private EditText searchEditText;  //话题搜索栏
    private TextView newTopicView;  //新话题
    private PtrWithListView pullToRefreshList;

    /**
     * Written by the text watcher and by performSearch (with '#' removed), and read by
     * SearchRunnable only when the delayed post runs, so the request uses whatever value the field
     * holds at that moment.
     */
    private String keyword = "";  //搜索关键词
    /**
     * True means the next non-empty result replaces the list, false means it is appended after the
     * current items.
     */
    private boolean isRefreshing = false;

    /**
     * Kept as one instance so removeCallbacks can cancel a pending post before a new one is
     * queued.
     */
    private SearchRunnable searchRunnable;
    private TopicSearchAdapter adapter;
    private TextWatcherBinder editTextHelper;

    /**
     * Paging cursor sent to searchTopic: 0 for a fresh search, then replaced by result.getExtra()
     * after each non-empty page.
     */
    private int page = 0;
    private boolean fromDiscover = false;

    /**
     * Marks the screen as opened from discovery, so tapping an item opens another screen instead
     * of returning a result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MomentTopicSearchUI.class);
        intent.putExtra("moment_topic_search_from_discover", true);
        context.startActivity(intent);
    }

    /**
     * Uses request code 101; tapping an item then returns RESULT_OK with the topic title under
     * "extra_topic".
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, MomentTopicSearchUI.class);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_discover_moment_topic_search);
        searchRunnable = new SearchRunnable();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        // Defaults to false when the extra is absent, as it is with startForResult.
        fromDiscover = getIntent().getBooleanExtra("moment_topic_search_from_discover", false);
    }

    @Override
    protected void onInitView() {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) findViewById(R.id.v5_common_header));
        searchEditText = findViewById(R.id.topic_search_editText);
        // Caps the keyword at 20 characters, the same limit passed to the binder below.
        searchEditText.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
        pullToRefreshList = findViewById(R.id.topic_search_list_new);
        newTopicView = findViewById(R.id.topic_search_new);

        adapter = new TopicSearchAdapter(this);
        pullToRefreshList.getListView().setAdapter(adapter);
        pullToRefreshList.setOnRefreshListener(this);  //下拉刷新监听
        pullToRefreshList.getListView().setOnItemClickListener(this);  //设置点击事件监听
        pullToRefreshList.setEmptyViewEnabled(false);
        pullToRefreshList.setLoadingViewEnabled(false);
        pullToRefreshList.setPullToRefreshEnabled(false);
        pullToRefreshList.getListView().setOnTouchListener(new View.OnTouchListener() {  //监听拉动事件，收到指令执行收回键盘
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch or drag on the list hides the keyboard; returning false leaves the
                // event to the list so scrolling and item clicks still work.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });

        searchEditText.setOnEditorActionListener(this);
        editTextHelper = new TextWatcherBinder();
        editTextHelper.bindInputWithCallback(searchEditText, 20, null, new TopicTextWatcher());
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        newTopicView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        newTopicView.setEnabled(true);
        showKeyboard();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Soft-keyboard actions arrive with a null event, while a hardware Enter sends both down
        // and up; only the down (or null) case searches, and the up event returns false.
        // Whitespace-only text is consumed without searching.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (searchEditText.getText().toString().trim().length() > 0) {
                loadTopics(true);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void hideKeyboard() {
        // Removing focusability takes focus off the field, so showKeyboard has to restore both
        // flags before requestFocus can succeed.
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        ActivityHelper.hideSoftInput(this);
    }

    private void showKeyboard() {
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        ActivityHelper.showSoftInput(this, searchEditText);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {  //下拉刷新监听
        // With no network, no request is made and the refresh indicator is ended through a handler
        // post, passing whether the list is empty.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.onRefreshComplete(adapter.isEmpty());
                }
            });
        } else {
            isRefreshing = true;
            loadTopics(true);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (showNetworkUnavailableIfNeed()) {
            pullToRefreshList.onRefreshComplete(adapter.isEmpty());
        } else {
            isRefreshing = false;
            loadTopics(false);
        }
    }

    private class TopicTextWatcher extends SimpleTextWatcher {  //相应文本框文字变化

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field resets keyword but leaves the shown list as it is; a search
            // already queued then does nothing, because SearchRunnable returns on an empty
            // keyword.
            if (s.toString().trim().length() == 0) {
                keyword = "";
                return;
            }
            keyword = s.toString().trim();
            // Every edit starts a refresh search; the delay in performSearch merges quick edits
            // into a single request.
            loadTopics(true);
        }
    }

    private void performSearch() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        // The keyword is read again from the field, so this value replaces what the watcher
        // stored. For example "#cat#" becomes "cat", while "##" becomes empty and only shows the
        // toast.
        keyword = searchEditText.getText().toString().trim();
        keyword = keyword.replaceAll("#", "");
        if (keyword.length() == 0) {
            dismissWaitingDialog();
            showToast(R.string.moment_room_topic_search_data_tip);
            return;
        }
        // 延迟搜索，连续输入时只执行最后一次
        getHandler().removeCallbacks(searchRunnable);
        // If "a", "ab" and "abc" are typed within 200 ms, each post cancels the one before it, so
        // a single request runs with "abc".
        getHandler().postDelayed(searchRunnable, 200);
    }

    /**
     * The parameter shadows the field and is copied into it. page is reset only on refresh, so
     * load-more keeps the cursor from the last page.
     */
    private void loadTopics(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        if (isRefreshing) {
            page = 0;
        }
        performSearch();
    }

    private class SearchRunnable implements Runnable {

        @Override
        public void run() {
            // keyword may have been cleared by the text watcher between posting and running.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            // The page field is reset to 0 for a new search and set to the next order_id the server
            // returns after each page of results, so load-more asks for the next page.
            MomentApi.searchTopic(keyword, 0, page, new CompletionCallback<List<TopicInfo>>() {
                @Override
                public void onCompleted(final ApiResult2<List<TopicInfo>> result) {
                    // The API callback is not assumed to be on the UI thread, so adapter and view
                    // updates are moved there.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                if (result.getData() == null || result.getData().size() == 0) {
                                    // No results, whether refreshing or loading more: the cursor
                                    // resets and the list is replaced by one entry whose id -1
                                    // marks it as a new topic titled with the keyword.
                                    page = 0;
                                    List<TopicInfo> topics = new ArrayList<>();
                                    String title = String.format(getString(R.string.moment_room_topic_search_new_title), keyword);
                                    topics.add(new TopicInfo(title, getString(R.string.moment_room_topic_search_new_introduction), -1));
                                    adapter.setItems(topics);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Old results are dropped only on refresh; otherwise the
                                    // next page is appended to the adapter items.
                                    if (isRefreshing) {
                                        adapter.getItems().clear();
                                        mergeTopics(result.getData());
                                    } else {
                                        adapter.getItems().addAll(result.getData());
                                    }
                                    // The cursor for the next load-more comes from the result's
                                    // extra value, cast to int.
                                    page = (int) result.getExtra();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                showToast(R.string.common_toast_dowload_failed);
                            }
                            // Runs after both success and failure, ending the refresh or load-more
                            // state with the list's emptiness and the server's completion flag.
                            pullToRefreshList.onRefreshComplete(adapter.isEmpty(), result.isComplete());
                        }
                    });
                }
            });
        }
    }

    // 结果中没有同名的新话题时，在列表前加入一条新建话题
    private void mergeTopics(List<TopicInfo> list) {
        // If any result title equals the formatted new-topic title, the adapter ends up holding
        // the result list itself. Otherwise it holds the new-topic entry followed by every result.
        // For example, keyword "cat" with results [A, B] gives [new "cat", A, B].
        for(int i = 0; i < list.size(); i++) {
            TopicInfo topicInfo = list.get(i);
            if (topicInfo.getTitle().equals(String.format(getString(R.string.moment_room_topic_search_new_title), keyword))) {
                adapter.setItems(list);
                return;
            } else {
                List<TopicInfo> topics = new ArrayList<>();
                String title = String.format(getString(R.string.moment_room_topic_search_new_title), keyword);
                topics.add(new TopicInfo(title, getString(R.string.moment_room_topic_search_new_introduction), -1));
                adapter.setItems(topics);
                adapter.getItems().addAll(list);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicInfo item = (TopicInfo) parent.getAdapter().getItem(position);
        if (item != null) {
            hideKeyboard();
            // Id -1 is the new-topic entry built in SearchRunnable.
            if (item.getTopicId() == -1) {
                handleTopicSelected(item, true);
            } else {
                handleTopicSelected(item, false);
            }
        }
    }

    /**
     * isFlag is true for the new-topic entry. From discovery, that entry opens MomentEditUI with
     * its title and a real topic opens MomentTopicNewUI, and this screen stays open. Otherwise the
     * title is returned with RESULT_OK and the screen finishes, whatever isFlag is.
     */
    private void handleTopicSelected(TopicInfo topicInfo, boolean isFlag) {
        if (fromDiscover) {
            if(isFlag) {
                MomentEditUI.startWithTopic(this, topicInfo.getTitle());
            } else {
                MomentTopicNewUI.startWithInfo(this, topicInfo);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_topic", topicInfo.getTitle());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editTextHelper != null) {
            // Unbinds the watcher attached in onInitView.
            editTextHelper.unbind(searchEditText);
        }
    }

}
