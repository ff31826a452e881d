/*
 * Shows the paged moment list for one topic in a RecyclerView and reports scroll position to a
 * pager listener. onCreateView builds the view once, registers for messages and asks MomentManager
 * for the first page. The reply arrives as message 40200051, whose data list holds the next-page
 * cursor at index 0 and the page items at index 1; the items go into the topics list the adapter
 * was built on. isRefreshing decides whether a reply replaces or appends, cursor feeds loadMore,
 * and reachedEnd stops paging and adds one hot marker item. The other handled messages only redraw
 * the list or show toasts.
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

/**
 * 其他话题列表
 */
public class MomentTopicHotFragment extends BaseFragment implements Pausable, Refreshable{

    private RecyclerView recyclerView;
    private MomentRecyclerAdapter adapter;

    private View rootView;
    /**
     * This instance is passed to the adapter, so changes here followed by notifyDataSetChanged
     * reach the screen.
     */
    private List<MomentInfo> topics = new ArrayList<>();
    private MomentTopicPagerAdapter.TopicListener scrollListener;
    private String topicName;

    private String cursor;//下一页的页码，第一页时为空
    private boolean isRefreshing = false;//为true时，收到数据后先清空列表
    /**
     * True marks the end of the list: loadMore fetches only while this is false.
     */
    private boolean reachedEnd;//为true时表示没有下一页
    /**
     * Passed to the video and GIF autoplay helpers when scrolling stops.
     */
    private int preloadCount = 2;

    private int[] messageIds = new int[]{
            40200051,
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
            40030035
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {

            case 40030035:
                adapter.notifyDataSetChanged();
                break;
            case 40200001:
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
                break;
            case 40200003:
                // arg1 of 0 is treated as success; any other value shows the failure toast without
                // redrawing.
                if (msg.arg1 == 0) {
                    adapter.notifyDataSetChanged();
                    showToast(R.string.common_delete_success);
                } else {
                    showToast(R.string.moment_delete_fail);
                }
                break;
            case 40200007:
                if (msg.arg1 == 0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40200023:
                showToast(R.string.common_toast_dowload_failed);
                break;
            // 话题列表接口回执
            case 40200051:
                ApiResult2 topicResult = (ApiResult2) msg.obj;
                if (topicResult.isSuccess()) {
                    // With a null cursor the whole page is ignored: the list is not cleared, no
                    // items are added and reachedEnd keeps its value.
                    cursor = (String) ((List) topicResult.getData()).get(0);
                    if (cursor != null) {
                        if (isRefreshing) {
                            topics.clear();
                        }
                        topics.addAll((List<MomentInfo>) ((List) topicResult.getData()).get(1));
                        refreshAdapter(topics);
                        // reachedEnd changes only after a successful reply with a non-null cursor.
                        reachedEnd = topicResult.isComplete();
                    }
                } else {
                    showToast(R.string.common_toast_dowload_failed);
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so when the fragment's view is created again the same tree is
        // returned, without registering messages or fetching again.
        if (rootView == null) {
            topicName = getArguments().getString("topic_name");
            registerMessages(messageIds);
            rootView = inflater.inflate(R.layout.ui_fragment_moment_topics_hot, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.moment_topic_list_recyclerview);
            loadFirstPage();
            adapter = new MomentRecyclerAdapter(getContext(), topics);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            //根据列表位置和滑动方向通知监听器
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener () {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (scrollListener != null) {
                        // The top edge is checked first, then the bottom edge, and only in between
                        // does the sign of dy choose the callback.
                        if (!recyclerView.canScrollVertically(-1)) {
                            scrollListener.onTopicClicked();
                        } else if (!recyclerView.canScrollVertically(1)){
                            scrollListener.onTopicRefresh();
                        } else if (dy < 0) {
                            scrollListener.onTopicClicked();
                        } else if (dy > 0) {
                            scrollListener.onTopicRefresh();
                        }
                    }
                }
            });

            //停止滑动时处理自动播放，开始拖动时发送停止消息
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Idle starts autoplay for visible items, and the start of a drag sends
                    // message 40200037.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        MomentMediaUtils.autoPlayVideoInRecycler(recyclerView, preloadCount);
                        MomentMediaUtils.autoPlayGifInRecycler(recyclerView, preloadCount);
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
        if (scrollListener != null) {
            scrollListener.onTopicClicked();
        }
    }

    public static MomentTopicHotFragment newInstance(String topicName) {
        Bundle args = new Bundle();
        args.putString("topic_name", topicName);
        MomentTopicHotFragment fragment = new MomentTopicHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void loadFirstPage() {
        loadTopics(true);
    }

    /**
     * 刷新 Adapter
     */
    private void refreshAdapter(final List<MomentInfo> topics) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求话题列表第一页
     */
    private void loadTopics(boolean showWaitingDialog) {
        // True makes the next 40200051 reply clear the list; the cursor is always null here, so
        // this is always page one.
        isRefreshing = showWaitingDialog;
        MomentManager.fetchMomentPage(false, topicName, null);
    }

    @Override
    public void refreshTopics() {
        // When the helper reports the network is unavailable, the list is only redrawn; otherwise
        // page one is fetched again and will replace the list.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    refreshAdapter(topics);
                }
            });
        }else {
            loadTopics(true);
        }
    }

    @Override
    public void loadMore() {
        if (adapter == null) {
            return;
        }
        // lastVisibleItem is always size minus one, so the range check reduces to the list being
        // non-empty.
        int lastVisibleItem = adapter.getMoments().size()-1;
        //列表不为空时，加载下一页
        if (!reachedEnd && lastVisibleItem>=0 && lastVisibleItem< adapter.getMoments().size()) {
            // Append mode: the reply adds the next page fetched with the stored cursor.
            isRefreshing = false;
            MomentManager.fetchMomentPage(false, topicName, cursor);
        } else if(reachedEnd && lastVisibleItem>=0 && lastVisibleItem< adapter.getMoments().size()) {
            //末尾还没有标记项的话就加一个
            if (!topics.get(topics.size() - 1).isHot()){
                MomentInfo hot = new MomentInfo();
                hot.setHot(reachedEnd);
                topics.add(hot);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public MomentTopicHotFragment setScrollListener(MomentTopicPagerAdapter.TopicListener listener) {
        scrollListener = listener;
        return this;
    }
}
