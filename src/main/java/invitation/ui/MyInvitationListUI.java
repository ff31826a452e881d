/*
 * Lists the people the current user has invited, with pull-to-refresh and paging, above a row of
 * link-share targets. onInitData reads the share params, falling back to ShareParams.buildParams
 * defaults, and the invitation code from the intent. It then loads the first page and builds the
 * share row from an InvitationLinkShareAdapter. loadInvitations calls InviteApi.getInviteList with
 * a date cursor and turns each returned ShareImage into a VisitorInfo. It then switches to the UI
 * thread to show the rows and close the refresh or load-more state. Taps on share items go to
 * linkShareAdapter.onItemSelected.
 */
package invitation.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.InviteApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;

import invitation.model.item.ShareImage;
import invitation.model.item.ShareTemplate;
import invitation.share.ShareParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.adapter.VisitorAdapter;
import profile.label2.VisitorInfo;

import share.ShareListener;
import share.ShareRecycleViewAdapter;
import share.base.ShareItemBuilder;
import share.item.ShareItem;

public class MyInvitationListUI extends BaseActivity implements View.OnClickListener, OnRefreshListener, ShareRecycleViewAdapter.ItemClickListener, ShareListener {

    private VisitorAdapter listAdapter;
    private PtrWithListView list;
    private View emptyView;
    private ImageView emptyImage;
    private View normalView;
    private TextView desc1, desc2;
    /**
     * Read from the "invitation_code" extra and may be null; it is handed to the link share
     * adapter as its invite code.
     */
    private String invitationCode;

    private RecyclerView shareRecyclerView;
    private ShareRecycleViewAdapter shareAdapter;
    /**
     * The same map is given to InvitationLinkShareAdapter, which unboxes its "share_type" and
     * "share_entry" values as ints.
     */
    private HashMap<String, Object> params;
    private InvitationLinkShareAdapter linkShareAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_list);
    }

    @Override
    protected void onInitView() {
        TextView title = (TextView) findViewById(R.id.common_header_text_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.invitation_mylist_title));

        View back = findViewById(R.id.common_header_left_icon_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        emptyView = findViewById(R.id.invitation_list_empty);
        emptyImage = (ImageView) findViewById(R.id.invitation_list_empty_imge);
        normalView = findViewById(R.id.invitation_list_normal);

        desc1 = (TextView) findViewById(R.id.invitation_list_my_list_des_n1);
        desc2 = (TextView) findViewById(R.id.invitation_list_my_list_des_n2);

        shareRecyclerView = (RecyclerView) findViewById(R.id.share_mode_recycler_view);

        list = (PtrWithListView) findViewById(R.id.list);
        list.setPullToRefreshEnabled(true);
        list.setLoadingViewEnabled(false);
        list.setLoadMoreEnabled(true);
        list.setOnRefreshListener(this);

        findViewById(R.id.invitation_list_back).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // The "params" extra must be a HashMap<String, Object>; any other serializable type fails
        // this cast.
        params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
        if (params == null) params = ShareParams.buildParams(2, 3, 0, 1, "");
        invitationCode = getIntent().getStringExtra("invitation_code");
        listAdapter = new VisitorAdapter(this, 0, new ArrayList<>());
        listAdapter.setNameMode(true);
        list.getListView().setAdapter(listAdapter);
        // Only this first call passes firstPage as true, so only an empty first page swaps in the
        // empty view.
        loadInvitations(true, true);

        setupShare();
    }

    private void setupShare() {
        // The share adapter is created once and reused if setupShare runs again.
        if (shareAdapter == null) shareAdapter = new ShareRecycleViewAdapter(this);
        InvitationLinkShareAdapter inviteShareAdapter = new InvitationLinkShareAdapter(this, 4);
        inviteShareAdapter.setShareParams(params);
        inviteShareAdapter.setInviteCode(invitationCode);
        // The share message is filled before the items are built, so the first tap already has the
        // icon, URL, title and content.
        inviteShareAdapter.onPrepareShareData();

        ShareItemBuilder itemBuilder = new ShareItemBuilder(this, this);
        shareAdapter.addItems(inviteShareAdapter.buildFirstItems(itemBuilder));
        shareAdapter.setRecyclerView(shareRecyclerView);
        shareAdapter.setItemClickListener(this);

        // Kept so onItemClick can forward taps. It stays null until this method has run, which is
        // what the null check in onItemClick covers.
        linkShareAdapter = inviteShareAdapter;
    }

    private void loadInvitations(boolean firstPage, boolean refresh) {
        // The cursor is 0 for a refresh or an empty list. Otherwise it is the last row's visit
        // date; with 20 rows loaded, load-more sends the date of item 19.
        long date = 0L;
        if (!(refresh || listAdapter.getItems().isEmpty())) {
            int size = listAdapter.getItems().size();
            date = ((VisitorInfo) listAdapter.getItems().get(size - 1)).getVisitDate();
        }

        InviteApi.getInviteList(date,
                (result) -> {
                    // The reply can arrive after the screen has closed, and it is then dropped.
                    if (isDestroyed() || isFinishing()) return;
                    List<VisitorInfo> invitations = new ArrayList<>();
                    ShareTemplate template = result.getData();
                    // 首次加载没有数据时显示空视图
                    if (firstPage && (template == null || template.images.isEmpty())) {
                        Dispatcher.runOnUiThread(() -> showEmptyState());
                        return;
                    }

                    // A failed result adds no rows, but the finishLoading post below still runs.
                    if (result.isSuccess()) {
                        // 解析
                        if (template != null) {
                            for (ShareImage si : template.images) {
                                // si.url must be a decimal integer, because Integer.valueOf throws
                                // NumberFormatException otherwise. si.path becomes the visitor
                                // name, and si.size, narrowed to int, becomes the visit count.
                                VisitorInfo info = new VisitorInfo(MasterManager.getMasterId(),
                                        Integer.valueOf(si.url),
                                        0L);
                                info.setVisitorName(si.path);
                                info.setVisitCount((int) si.size);
                                invitations.add(info);
                            }
                        }
                        // 切换到UI线程显示邀请列表数据
                        Dispatcher.runOnUiThread(() -> showInvitations(refresh, invitations, template));
                    }
                    // 切换到UI线程关闭加载进度
                    Dispatcher.runOnUiThread(() -> finishLoading(template, refresh));
                });
    }

    private void showEmptyState() {
        showEmptyView();
    }

    private void showInvitations(boolean refresh, List<VisitorInfo> invitations, ShareTemplate template) {
        // A refresh with an empty result keeps the old rows and header texts. A non-empty one
        // replaces all rows and sets both descriptions from the template.
        if (refresh) {
            if (!invitations.isEmpty()) {
                desc1.setText(template.title);
                desc2.setText(template.content);
                listAdapter.getItems().clear();
                listAdapter.getItems().addAll(invitations);
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // Load-more appends after the existing rows, in line with the last-row date cursor.
            listAdapter.getItems().addAll(invitations);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void finishLoading(ShareTemplate template, boolean refresh) {
        // A null template, from a failed or empty reply, leaves load-more enabled. Otherwise the
        // template's enabled flag decides.
        boolean enabled = true;
        if (template != null) {
            enabled = template.enabled;
        }
        list.setLoadMoreEnabled(enabled);
        // The refresh and load-more indicators are closed separately, matching which gesture
        // started the load.
        if (refresh) {
            list.onRefreshComplete(false);
        } else {
            list.getLoadMore().loadMoreFinish(false, true);
        }
    }

    private void showEmptyView() {
        normalView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_icon_btn:
            case R.id.invitation_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptr) {
        // firstPage is false here, so an empty refresh keeps the list view instead of switching to
        // the empty state.
        loadInvitations(false, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMore) {
        loadInvitations(false, false);
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onShareFailed() {
    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        if (linkShareAdapter != null)
            linkShareAdapter.onItemSelected(item);
    }

    @Override
    public void onShareResult(int type, int code, Object data) {
    }

    @Override
    public void onShareCancelled() {
    }
}
