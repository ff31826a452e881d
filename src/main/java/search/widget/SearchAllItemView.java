/*
 * Shows one section of a combined search page: a title, a short result list and a "see more" link.
 * Each show method stores the page, sets the title and decides whether see-more appears. It then
 * builds a fresh adapter of the matching kind, seeded with the page's token, and fills it with the
 * page's items. Clicking see-more opens the full result list for that page, and forwardEvent
 * passes events to whichever adapter was built last.
 */
package search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;

import common.widget.WrapHeightListView;

import group.model.GroupInfo;

import moment.adapter.MomentListAdapter;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

import search.SearchResultListUI;
import search.adapter.FriendSearchAdapter;
import search.adapter.GroupSearchAdapter;
import search.adapter.Refreshable;
import search.adapter.RoomSearchAdapter;
import search.adapter.SearchMomentListAdapter;
import search.adapter.UserSearchAdapter;
import search.model.PagedList;
import search.model.SearchParams;

import renlalia.model.Renlalia;

public class SearchAllItemView extends LinearLayout {
    /** 标题 */
    private TextView titleView;
    /** 搜索列表 */
    private WrapHeightListView listView;
    /** 查看更多 */
    private TextView seeMoreText;
    /** 查看更多（容器） */
    private View seeMoreView;
    /**
     * The last page passed to a show method; updateSeeMore and openResultList read it.
     */
    private PagedList pageData;
    /**
     * The adapter built by the most recent show call; null until then, so forwardEvent does
     * nothing before any show method runs.
     */
    private Refreshable adapter;
    /** 用于排序 */
    private int order;

    public SearchAllItemView(Context context) {
        super(context);
        init(context);
    }

    public SearchAllItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The title view id comes from the torvedor.base resources, not from this app's R.
     */
    private void init(Context context) {
        // Both constructors call this, so the child views exist before any show method runs;
        // see_more is the clickable container and see_more_text is its label.
        inflate(context, R.layout.view_search_all_item, this);
        titleView = (TextView) findViewById(torvedor.base.R.id.title);
        listView = (WrapHeightListView) findViewById(R.id.list);
        seeMoreText = (TextView) findViewById(R.id.see_more_text);
        seeMoreView = findViewById(R.id.see_more);
    }

    public void showUserResults(PagedList<Renlalia> pagedList) {
        pageData = pagedList;

        titleView.setText(R.string.search_title_user);
        updateSeeMore();

        // A new adapter is built on each call, so calling again replaces the previous adapter and
        // its items instead of merging with them.
        UserSearchAdapter userAdapter = new UserSearchAdapter(getContext());
        userAdapter.setSearchInfo(new SearchParams(pagedList.getToken()));
        adapter = userAdapter;
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(userAdapter);

        userAdapter.getItems().clear();
        userAdapter.getItems().addAll(pagedList.getItems());
        userAdapter.notifyDataSetChanged();
    }

    public void showRoomResults(PagedList<RoomInfo2> pagedList) {
        pageData = pagedList;

        titleView.setText(R.string.search_title_room);
        updateSeeMore();

        RoomSearchAdapter roomAdapter = new RoomSearchAdapter(getContext(), 0);
        roomAdapter.setSearchParams(new SearchParams(pagedList.getToken()));
        adapter = roomAdapter;
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(roomAdapter);

        roomAdapter.getItems().clear();
        roomAdapter.getItems().addAll(pagedList.getItems());
        roomAdapter.notifyDataSetChanged();
    }

    public void showGroupResults(PagedList<GroupInfo> pagedList) {
        pageData = pagedList;

        titleView.setText(R.string.search_title_group);
        updateSeeMore();

        GroupSearchAdapter groupAdapter = new GroupSearchAdapter(getContext());
        groupAdapter.setSearchInfo(new SearchParams(pagedList.getToken()));
        adapter = groupAdapter;
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(groupAdapter);

        groupAdapter.getItems().clear();
        groupAdapter.getItems().addAll(pagedList.getItems());
        groupAdapter.notifyDataSetChanged();
    }

    public void showMomentResults(PagedList<MomentInfo> pagedList) {
        pageData = pagedList;

        titleView.setText(R.string.search_title_moment);
        updateSeeMore();

        SearchMomentListAdapter momentAdapter = new SearchMomentListAdapter(getContext(), 0);
        momentAdapter.setSearchInfo(new SearchParams(pagedList.getToken()));
        // Unlike the other sections, no item click listener is set on the list. Taps on a moment
        // go through this action listener: the edit callback plays the moment and the remove
        // callback opens its details screen.
        momentAdapter.setActionListener(new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentEdit(MomentInfo moment) {
                MomentPlayRecordHelper.getInstance().play(moment);
            }

            @Override
            public void onMomentRemove(MomentInfo moment) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(moment));
            }
        });
        adapter = momentAdapter;
        listView.setAdapter(momentAdapter);

        momentAdapter.getItems().clear();
        momentAdapter.getItems().addAll(pagedList.getItems());
        momentAdapter.notifyDataSetChanged();
    }

    public void showFriendResults(PagedList<Friend> pagedList) {
        pageData = pagedList;

        titleView.setText(R.string.search_title_friend);
        updateSeeMore();

        FriendSearchAdapter friendAdapter = new FriendSearchAdapter(getContext());
        // Friend rows get the token as a plain keyword instead of wrapped in SearchParams.
        friendAdapter.setSearchKeyword(pageData.getToken());
        adapter = friendAdapter;
        adapter = friendAdapter;
        listView.setAdapter(friendAdapter);
        listView.setOnItemClickListener(friendAdapter);

        friendAdapter.getItems().clear();
        friendAdapter.getItems().addAll(pagedList.getItems());
        friendAdapter.notifyDataSetChanged();
    }

    private void updateSeeMore() {
        // Hidden when there is no page or the page reports no more items; the click listener is
        // attached only when the link is visible.
        if (pageData == null || !pageData.getHasMore()) {
            seeMoreView.setVisibility(GONE);
            return;
        }
        seeMoreView.setVisibility(VISIBLE);
        seeMoreView.setOnClickListener(this::onSeeMoreClick);
    }

    private void onSeeMoreClick(View v) {
        openResultList();
    }

    /**
     * 打开搜索列表
     * */
    private void openResultList() {
        if (pageData == null) {
            return;
        }

        int type = 1;
        // Maps the page total onto a result-list type: -1, 2 and 3 pass through, 4 becomes 7, and
        // anything else, such as 0 or 5, keeps the default 1.
        switch (pageData.getTotal()) {
            case -1:
                type = -1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 7;
                break;
            default:
                break;
        }
        SearchParams params = new SearchParams(type, pageData.getToken());
        // showAll is taken from the page's finished flag.
        params.setShowAll(pageData.isFinished());

        SearchResultListUI.start(getContext(), params);
    }

    /**
     * Sort key read by SearchAllLayout; smaller values are placed first.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Passes the event to the current adapter's refresh, so list rows can react without the
     * section being rebuilt.
     */
    public <T> void forwardEvent(T event) {
        if (adapter != null) {
            adapter.refresh(event);
        }
    }

}
