/*
 * Shows recommended topics from the shared loader in a pull-to-refresh list and opens the topic
 * search screen from its search button. The loader is asked for data when the view is created.
 * Each time the registered message arrives, the list is rebuilt from the loader's current topics.
 * Pull-to-refresh and load-more start a load only when the network is up and no load is running;
 * otherwise they just end the refresh.
 */
package moment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.TopicSearchAdapter;
import moment.data.MomentTypeManager;
import moment.loader.RecommendTopicLoader;
import moment.model.TopicInfo;

/**
 * 推荐话题UI
 */

public class MomentRecommendTopicFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, FrameworkUI.TabReselectListener {

    private PtrWithListView listView;
    private TopicSearchAdapter adapter;
    private List<TopicInfo> momentTopics = new ArrayList<>();
    private RecommendTopicLoader repository;
    private View mSearchBtn;

    /**
     * Registered in onCreateView; the one message carries a Boolean success flag in obj.
     */
    private int[] messages = {40200024};

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40200024:
                // On failure a toast is shown, and the list is rebuilt either way from whatever
                // the loader holds.
                if (!(Boolean) msg.obj) {
                    //下载失败
                    showToast(R.string.common_toast_dowload_failed);
                }
                refreshRecommendTopics();
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerMessages(messages);
        View root = inflater.inflate(R.layout.ui_moment_recommend_topic, container, false);
        mSearchBtn = root.findViewById(R.id.search);
        listView = (PtrWithListView) root.findViewById(R.id.list);
        adapter = new TopicSearchAdapter(getContext());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(adapter);
        listView.setOnRefreshListener(this);
        listView.showLoadingView();

        repository = MomentTypeManager.getHelper();
        repository.loadData(true, false);
        mSearchBtn.setOnClickListener(this);
        // Shows any topics the loader already holds at once, before the requested load completes.
        refreshRecommendTopics();

        return root;
    }

    private void refreshRecommendTopics() {
        // A missing or empty loader list keeps the current items; the refresh is still ended using
        // the adapter's emptiness and the loader's loaded flag.
        if (repository.getTopics() != null && repository.getTopics().size() > 0) {
            momentTopics.clear();
            momentTopics.addAll(repository.getTopics());
            adapter.setItems(momentTopics);
        }
        listView.onRefreshComplete(adapter.isEmpty(), repository.getLoaded());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                MomentTopicSearchUI.start(getContext());
                break;
        }
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        if (showNetworkUnavailableIfNeed() || repository.getLoading()) {
            // Offline or already loading: no load starts, and the refresh is ended on a later turn
            // of the handler instead.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(adapter.isEmpty());
                }
            });
        } else {
            // The first argument is true here for pull-to-refresh and false below for load-more.
            repository.loadData(true, true);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (showNetworkUnavailableIfNeed() || repository.getLoading()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(adapter.isEmpty());
                }
            });
        } else {
            repository.loadData(false, true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselected() {
        // Jumps back to the top on a tab reselect unless the list is empty.
        if (!listView.getListView().getAdapter().isEmpty()) {
            listView.getListView().setSelection(0);
        }
    }

}
