/*
 * Shows a paged list of recommended topics that the user can open or pick. Pull-to-refresh and
 * load-more both go through the same loader. loadTopics calls MomentApi.getRecommendTopicList and,
 * back on the UI thread, clears or extends the shared topicList, stores the next offset from the
 * result's extra and the next cursor from the last item's insert time, then ends the list view's
 * refresh. A refresh restarts from cursor "0" and offset 0, while load-more continues from the
 * stored pair. How the activity was started decides what a tap does: after start it opens an
 * editor or a topic page, otherwise the chosen title goes back to the caller through setResult and
 * the activity finishes.
 */
package moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.TopicSearchAdapter;
import moment.model.TopicInfo;

public class MomentTopicListUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {
    private PtrWithListView listView;
    private TopicSearchAdapter adapter;
    /**
     * True only while a pull-to-refresh request is in flight; the response handler then clears
     * topicList so the new first page replaces the old rows instead of being appended.
     */
    private boolean refreshing = false;
    private int totalCount = 0;
    /**
     * Paging state written by every successful response and sent back unchanged on load-more;
     * cursor starts as "0", which the response handler also treats as a first page.
     */
    private int pageOffset = 0;
    private String cursor = String.valueOf(0);
    /**
     * Static, so one list is shared by every instance of this activity and outlives it; the
     * adapter is handed this same list object on each update.
     */
    private static ArrayList<TopicInfo> topicList = new ArrayList<>();
    /**
     * Only start sets the extra, so startForResult callers keep the default false and get the
     * picked title returned.
     */
    private boolean fromDiscover = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, MomentTopicListUI.class);
        intent.putExtra("moment_topic_search_from_discover", true);
        context.startActivity(intent);
    }

    /**
     * No extra is added, so fromDiscover stays false and any tap on a topic finishes this screen
     * with the topic title as the result.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, MomentTopicListUI.class);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_discover_moment_topic_list);
        // The response handler uses adapter and listView, so both must exist by the time the
        // callback runs on the UI thread.
        loadTopics(cursor, pageOffset);
    }

    @Override
    protected void onPreInitView() {
        fromDiscover = getIntent().getBooleanExtra("moment_topic_search_from_discover", false);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_topic_list_title);
        listView = (PtrWithListView) findViewById(R.id.topic_list_new);
        adapter = new TopicSearchAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.getListView().setOnItemClickListener(this);
        listView.setEmptyViewEnabled(false);
        listView.setLoadingViewEnabled(false);

        // From discover the search screen is a plain launch; otherwise it is started for a result,
        // so its pick can be relayed through onActivityResult below.
        findViewById(R.id.layout_search_topic_new).setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                if (fromDiscover) {
                    MomentTopicSearchUI.start(MomentTopicListUI.this);
                } else {
                    MomentTopicSearchUI.startForResult(MomentTopicListUI.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("MomentTopicListUI", "onActivityResult");
        // Only a result with request code 101, OK status and data is relayed: the topic string is
        // copied into a fresh result intent and this screen finishes, so the original caller
        // receives the search pick as if it were chosen here.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String topic = data.getStringExtra("extra_topic");
            Intent intent = new Intent();
            intent.putExtra("extra_topic", topic);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // When offline the refresh is ended on a posted runnable, after this callback returns;
        // adapter.isEmpty() tells the list whether to show its empty state.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(adapter.isEmpty());
                }
            });
        } else {
            // Set before the request so the response clears the old rows; refresh sets it again
            // with the same value.
            refreshing = true;
            refresh(true);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (showNetworkUnavailableIfNeed()) {
            listView.onRefreshComplete(adapter.isEmpty());
        } else {
            // Cleared so the response appends, unless the stored pageOffset is 0 or the cursor is
            // still "0", in which case the list is still rebuilt from scratch.
            refreshing = false;
            loadTopics(cursor, pageOffset);
        }
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicInfo item = (TopicInfo) parent.getAdapter().getItem(position);
        if (item != null) {
            // A topic id of -1 marks an entry for creating a topic, which opens the editor with
            // its title instead of the topic page.
            if (item.getTopicId() == -1) {
                openTopic(item, true);
            } else {
                openTopic(item, false);
            }
        }
    }

    /**
     * The callback may arrive off the main thread, so all list and adapter work is posted through
     * Dispatcher.runOnUiThread.
     */
    private void loadTopics(String cursor, final int pageOffset) {
        MomentApi.getRecommendTopicList("", new CompletionCallback<List<TopicInfo>>() {
            @Override
            public void onCompleted(final ApiResult2<List<TopicInfo>> result) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {

                            // Example: the first load from onCreate passes offset 0 and clears; a
                            // load-more after a response whose extra was 20 and whose cursor was a
                            // timestamp appends.
                            if (refreshing || pageOffset == 0 || (String.valueOf(0)).equals(cursor)) {
                                topicList.clear();
                            }
                            // Stored on every success, even for an empty page, so the next
                            // load-more asks from this offset.
                            MomentTopicListUI.this.pageOffset = (int) result.getExtra();

                            if (result.getData() != null && result.getData().size() > 0) {
                                int size = result.getData().size();
                                // The cursor only advances when rows came back; an empty page
                                // leaves the old cursor in place.
                                MomentTopicListUI.this.cursor = result.getData().get(size - 1).getInsertDt();

                                topicList.addAll(result.getData());
                                adapter.setItems(topicList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Runs on success and on failure, so the spinner or footer always stops;
                        // the second argument comes from result.isComplete().
                        listView.onRefreshComplete(adapter.isEmpty(), result.isComplete());
                    }
                });

            }
        }, cursor, pageOffset);
    }

    /**
     * Always reloads the first page with the "0" cursor and offset 0, whatever the stored paging
     * state is.
     */
    private void refresh(boolean refreshAll) {
        refreshing = refreshAll;
        loadTopics( String.valueOf(0), 0);
    }


    /**
     * With isCreate true and fromDiscover set, only the title is passed on; the topic page instead
     * receives the whole TopicInfo.
     */
    private void openTopic(TopicInfo topicInfo, boolean isCreate) {
        if (fromDiscover) {
            if (isCreate) {
                MomentEditUI.startWithTopic(MomentTopicListUI.this, topicInfo.getTitle());
            } else {
                MomentTopicNewUI.startWithInfo(MomentTopicListUI.this, topicInfo);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_topic", topicInfo.getTitle());
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
