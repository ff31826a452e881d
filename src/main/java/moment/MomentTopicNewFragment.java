/*
 * Shows the moments of one topic in a RecyclerView and keeps them in step with app-wide messages.
 * onCreateView, on its first run only, registers messageIds, starts MomentManager.fetchUserMoments
 * for the first page and binds a MomentRecyclerAdapter to the topics list. The result comes back
 * as message 40200050, whose extra is added to topics, and other messages just redraw the list,
 * reload it or show toasts. Scrolling reports to an optional TopicListener from
 * MomentTopicPagerAdapter, and an idle list starts video and GIF autoplay. The host drives
 * refreshTopics and loadMore, which use refreshing and hasMore to decide between replacing,
 * appending or adding a placeholder row.
 */
package moment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.request.ApiResult2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseFragment;
import common.ui.listener.Pausable;
import common.ui.listener.Refreshable;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentRecyclerAdapter;
import moment.data.MomentManager;
import moment.data.MomentMediaUtils;
import moment.model.MomentInfo;

public class MomentTopicNewFragment extends BaseFragment implements Pausable, Refreshable {
    /**
     * Kept after the first inflate so later onCreateView calls return the same view and skip
     * registration, listeners and the first-page request.
     */
    private View rootView;
    private String topicName;
    /**
     * The same list object is given to the adapter, so changing it and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private List<MomentInfo> topics = new ArrayList<>();
    /**
     * When true, the next successful 40200050 result replaces the list instead of appending to it.
     */
    private boolean refreshing = false;
    /**
     * Copied from result.isComplete() after each successful load; loadMore branches on it.
     */
    private boolean hasMore;
    private RecyclerView recyclerView;
    private MomentRecyclerAdapter adapter;
    private MomentTopicPagerAdapter.TopicListener scrollListener;
    /**
     * Passed unchanged to both autoplay helpers when scrolling stops.
     */
    private int exposeMode = 2;
    /**
     * Registered once in onCreateView; onHandleMessage acts on only some of these ids and ignores
     * the rest.
     */
    private int[] messageIds = new int[]{
            40200050,
            40200001,
            40200003,
            40200002,
            40200004,
            40200009,
            40200007,
            40200015,
            40200016,
            40200023,
            40200025,
            40200014,
            40200026,
            40200027,
            40200034,
            40030035,
    };

    @Override
    protected boolean onHandleMessage(Message message) {
        // Every branch returns false after its work.
        switch (message.what) {
            case 40200050: {
                ApiResult2 result = (ApiResult2) message.obj;
                if (result.isSuccess()) {
                    if (refreshing) {
                        topics.clear();
                    }

                    // The rows are read from the result's extra, not its data, and cast to a raw
                    // List.
                    topics.addAll((List) result.getExtra());
                    updateList(topics);
                    hasMore = result.isComplete();
                } else {
                    showToast(R.string.common_toast_dowload_failed);
                }
                break;
            }
            // arg1 of 0 is the only value that triggers a redraw here; 40200003 below uses the
            // same arg1 check to pick between its two toasts.
            case 40200007:
                if (message.arg1 == 0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40200001:
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
                break;
            case 40200023:
                showToast(R.string.common_toast_dowload_failed);
                break;
            // Reloads the first page with refreshing set, so the old rows are replaced when the
            // result arrives.
            case 40200016:
                requestTopics(true);
                break;
            case 40200003:
                if (message.arg1 == 0) {
                    adapter.notifyDataSetChanged();
                    showToast(R.string.common_delete_success);
                } else {
                    showToast(R.string.moment_delete_fail);
                }
                break;
            case 40030035:
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Arguments must be set as newInstance does; without them getArguments() returns null
            // and this line throws.
            topicName = getArguments().getString("topic_name");
            registerMessages(messageIds);
            rootView = inflater.inflate(R.layout.ui_fragment_moment_topics_new, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.moment_topic_list_recyclerview);
            loadFirstPage();
            adapter = new MomentRecyclerAdapter(getContext(), topics);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (scrollListener != null) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            scrollListener.onTopicClicked();
                        } else if (!recyclerView.canScrollVertically(1)) {
                            scrollListener.onTopicRefresh();
                        } else { // must be scrolling
                            if (dy < 0) { // scrolling upward
                                scrollListener.onTopicClicked();
                            } else if (dy > 0) { // scrolling downward
                                scrollListener.onTopicRefresh();
                            }
                        }
                    }
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Idle runs both autoplay passes over the visible rows; the start of a drag
                    // broadcasts 40200037 to other listeners.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        MomentMediaUtils.autoPlayVideoInRecycler(recyclerView, exposeMode);
                        MomentMediaUtils.autoPlayGifInRecycler(recyclerView, exposeMode);
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        MessageProxy.sendMessage(40200037);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, so the host shows its join tip again when this page returns to
        // the front.
        if (scrollListener != null) {
            scrollListener.onTopicClicked();
        }
    }

    public static MomentTopicNewFragment newInstance(String topicName) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_name", topicName);
        MomentTopicNewFragment fragment = new MomentTopicNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first page is always a full refresh, so earlier rows are dropped when it arrives.
     */
    protected void loadFirstPage() {
        requestTopics(true);
    }

    /**
     * The argument is not used: the adapter already holds topics, so a notify is all that is
     * needed.
     */
    private void updateList(List<MomentInfo> list) {
        adapter.notifyDataSetChanged();
    }

    private void requestTopics(boolean refreshAll) {
        refreshing = refreshAll;
        // 0L is sent for the first page; loadMore sends the last moment's commit time instead.
        MomentManager.fetchUserMoments(refreshAll, topicName, 0L);
    }

    @Override
    public void refreshTopics() {
        // Offline, nothing is requested: a posted runnable clears refreshing and redraws the
        // current rows.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshing = false;
                    updateList(topics);
                }
            });
        } else {
            requestTopics(true);
        }
    }

    @Override
    public void loadMore() {
        // adapter is null until onCreateView has run, so calls before then do nothing.
        if (adapter == null) {
            return;
        }
        // When hasMore is false the next page is fetched, keyed by the commit time of the
        // adapter's last moment; refreshing is cleared so the result is appended even though true
        // is passed to fetchUserMoments.
        if (!hasMore) {
            int lastIndex = adapter.getMoments().size() - 1;

            // Only an empty adapter fails this check: lastIndex is then -1 and no request is made.
            if (lastIndex < 0 || lastIndex >= adapter.getMoments().size()) {
                return;
            }
            refreshing = false;
            MomentManager.fetchUserMoments(true, topicName, adapter.getMoments().get(lastIndex).getCommitTime());
        } else {
            int lastIndex = adapter.getMoments().size() - 1;

            if (lastIndex < 0 || lastIndex >= adapter.getMoments().size()) {
                return;
            }
            // When hasMore is true nothing is fetched; one blank MomentInfo marked hot is
            // appended, unless the last row is already hot. Example: 10 rows and a non-hot last
            // row become 11, and a second call adds nothing.
            if (!topics.get(topics.size() - 1).isHot()) {
                MomentInfo info = new MomentInfo();
                info.setHot(hasMore);
                topics.add(info);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns this so a caller can create the fragment and attach the listener in one expression.
     */
    public MomentTopicNewFragment setScrollListener(MomentTopicPagerAdapter.TopicListener listener) {
        this.scrollListener = listener;
        return this;
    }
}
