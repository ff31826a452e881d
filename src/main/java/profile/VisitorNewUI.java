/*
 * Shows one visitor type's list, passed in as the "visitor_type" extra, with today, yesterday and
 * total counts above it. onInitView picks the shared loader for that type and builds the header
 * and footer views. onInitData then wires the adapter, page size and refresh callbacks, shows
 * whatever the loader already holds, and asks for fresh data. Message 40000036 reruns refreshView.
 * refreshView copies the loader's items into the adapter and switches between the list and the
 * empty text. Pull-to-refresh restarts loading, and scrolling to the end requests the next page
 * from the same loader.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.model2.ConfigItem;
import common.model2.MediaResource;
import common.config.ConfigRepository;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import friend.FriendHomeUI;

import java.util.ArrayList;

import privilege.visitor.VisitorPermissionDialog;

import profile.adapter.VisitorAdapter;
import profile.loader.BaseTransactionLoader;
import profile.loader.TransactionManager2;
import profile.label2.VisitorInfo;
import profile.widget.NoWealthLayout;

import shop.BuyCoinActUI;

public class VisitorNewUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
    private int visitorType;
    private BaseTransactionLoader visitorData;
    private NoWealthLayout noWealthLayout;
    private View headerView;
    private PtrWithListView listView;
    private VisitorAdapter visitorAdapter;
    private TextView todayVisitorNum;
    private TextView yesterdayVisitorNum;
    private TextView totalVisitorNum;
    private WealthLevelConfig masterInfoService;
    private ViewGroup wealthContainer;
    private ConfigRepository levelInfoProvider;
    /**
     * The only message this screen subscribes to; handleMessage answers it by redrawing from the
     * loader.
     */
    private int messageIds[] = {40000036};
    private View footerView;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000036:
                refreshView();
                break;
        }
        return false;
    }

    /**
     * The type travels as the "visitor_type" extra; onInitView reads it back with 0 as the
     * default.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, VisitorNewUI.class);
        intent.putExtra("visitor_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_visitor_new);
        // Subscribing here, before any loading starts, lets handleMessage receive 40000036 for the
        // life of the screen.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        visitorType = getIntent().getIntExtra("visitor_type", 0);
        // The loader is shared per type through TransactionManager2, so it can already hold items
        // or be mid-load when this screen opens; every later refresh, load-more and count read
        // goes through it.
        visitorData = TransactionManager2.getInstance().getLoader(visitorType);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        // Type 1 gets the privilege_room title; every other value, including the default 0, gets
        // profile_visitor.
        int title_id = visitorType == 1 ? R.string.privilege_room : R.string.profile_visitor;
        getHeader().getTitleView().setText(title_id);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_coin_ui_help);
        noWealthLayout = findViewById(R.id.no_wealth_layout);
        listView = findViewById(R.id.list);
        // Header and footer are added here, before onInitData calls setAdapter, which older
        // ListView versions require for header and footer views.
        headerView = getLayoutInflater().inflate(R.layout.header_visitor_new_ui, null);
        todayVisitorNum = headerView.findViewById(R.id.today_visitor_num);
        yesterdayVisitorNum = headerView.findViewById(R.id.yesterday_visitor_num);
        totalVisitorNum = headerView.findViewById(R.id.total_visitor_num);
        listView.getListView().addHeaderView(headerView);

        footerView = getLayoutInflater().inflate(R.layout.load_more_default_footer, null);
        listView.getListView().addFooterView(footerView);

        wealthContainer = findViewById(R.id.enhance_wealth);
        wealthContainer.setOnClickListener(this);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        masterInfoService = ConfigTableManager.getTable(WealthLevelConfig.class);
        // Per-type config source consulted by getLevelTip when building the footer text.
        levelInfoProvider = TransactionManager2.getInstance().getDataSource(visitorType);
        visitorAdapter = new VisitorAdapter(VisitorNewUI.this, visitorType, new ArrayList<>());
        listView.getListView().setAdapter(visitorAdapter);
        listView.getListView().setOnItemClickListener(this);
        listView.setPageSize(24);
        listView.setOnRefreshListener(this);
        listView.setEmptyViewEnabled(true);
        listView.setLoadingViewEnabled(true);
        // Draw cached loader state first so counts and items appear at once, then ask for fresh
        // data.
        refreshView();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestData() {
        if (showNetworkUnavailableIfNeed()) {
            // With no network, only the pull indicator is ended, posted so it runs after this call
            // returns rather than inside the refresh callback.
            getHandler().post(this::showRefreshError);
            return;
        }
        // A load already in flight is not restarted; the indicator is just closed.
        if (visitorData.getLoading()) {
            getHandler().post(this::showRefreshComplete);
            return;
        }
        // First-page load; loadMoreData calls the same method with both flags false for later
        // pages.
        visitorData.loadData(true, true);
    }

    private void showRefreshError() {
        // Both completion helpers report whether the loader is empty and pass its loaded flag, so
        // the list can choose its empty or end state.
        listView.onRefreshCompleteError(visitorData.getItems().isEmpty(), visitorData.getLoaded());
    }

    private void showRefreshComplete() {
        listView.onRefreshComplete(visitorData.getItems().isEmpty(), visitorData.getLoaded());
    }

    private void refreshView() {
        // Each count goes through formatCount, so large values show in the 万 form.
        todayVisitorNum.setText(String.format(getString(R.string.profile_today_visitor_num), formatCount(visitorData.getToday())));
        yesterdayVisitorNum.setText(String.format(getString(R.string.profile_yesterday_visitor_num), formatCount(visitorData.getYesterday())));
        totalVisitorNum.setText(String.format(getString(R.string.profile_total_visitor_num), formatCount(visitorData.getSum())));
        if (visitorData.getItems().size() > 0) {
            showVisitorList();
        } else {
            showEmptyView();
        }
    }

    private void showVisitorList() {
        hideAllViews();
        listView.setVisibility(View.VISIBLE);
        // The adapter's list is emptied and refilled from the loader, so after every refresh it
        // mirrors the loader exactly.
        visitorAdapter.getItems().clear();
        visitorAdapter.getItems().addAll(visitorData.getItems());
        visitorAdapter.notifyDataSetChanged();
        if (showNetworkUnavailableIfNeed()) {
            listView.onRefreshCompleteError(visitorAdapter.getItems().isEmpty(), visitorData.getLoaded());
        } else {
            listView.onRefreshComplete(visitorAdapter.getItems().isEmpty(), visitorData.getLoaded());
            // The footer shows only when items exist and the loader's loaded flag is true; its
            // text is a tip built from the current user's wealth.
            if (visitorAdapter.getItems().size() > 0 && visitorData.getLoaded()) {
                footerView.setVisibility(View.VISIBLE);
                String tip = getLevelTip(UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth());
                TextView textView = footerView.findViewById(R.id.load_more_default_footer_text_view);
                textView.setText(tip);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyView() {
        hideAllViews();
        listView.setVisibility(View.VISIBLE);
        // The empty text is prefix, then the current user's name with emoji parsed, then suffix.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.profile_visitor_empty_prefix));
        stringBuilder.append(ParseIOSEmoji.getContainFaceString(getContext(), UserCardManager.getMasterCard().getUserName(), ParseIOSEmoji.EmojiType.SMALL)).
                append(getString(R.string.profile_visitor_empty_suffix));
        listView.setEmptyText(stringBuilder);
        listView.setPullToRefreshEnabled(true);
        if (showNetworkUnavailableIfNeed()) {
            listView.onRefreshCompleteError(true, visitorData.getLoaded());
        } else {
            // Uses the single-argument overload, unlike the error branch, which also passes the
            // loaded flag.
            listView.onRefreshComplete(true);
        }
    }

    /**
     * Walks wealth to a level, the level's id to a config item, and the item's level number back
     * to a level name; a missing provider, level or item yields "". For a name like "X卡Y",
     * splitting on 卡 gives "X", which becomes "X卡". A name without 卡 stays whole and still gets 卡
     * appended. The result is the formatted tip plus "~".
     */
    private String getLevelTip(long wealth) {
        if (levelInfoProvider == null || masterInfoService == null)
            return "";
        MediaResource level = masterInfoService.getLevel(wealth);
        ConfigItem configItem = null;
        if (level == null)
            return "";
        configItem = levelInfoProvider.getItemAt(level.getId());
        if (configItem == null)
            return "";
        String nameSrc = masterInfoService.findLevelByNumber(configItem.getLevelNumber()).getName();
        String[] splitName = nameSrc.split("卡");
        String name = splitName[0] + "卡";
        return String.format(getString(R.string.profile_visitor_level_tip), name, configItem.getCount()) + "~";
    }

    /**
     * Resets every switchable view so each show method starts from a known state before making its
     * own part visible.
     */
    private void hideAllViews() {
        noWealthLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    private void loadMoreData() {
        visitorData.loadData(false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header row, so the header count is subtracted to get the
        // adapter index.
        position = position - listView.getListView().getHeaderViewsCount();
        VisitorInfo info = (VisitorInfo) visitorAdapter.getItem(position);
        if (info != null) {
            FriendHomeUI.start(getContext(), info.getPeerId(), 21, 2, VisitorNewUI.class.getSimpleName());
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        requestData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMoreData();
    }

    /**
     * Values above 9999 are divided by 10000 and shown with two decimals plus 万, for example 12345
     * gives "1.23万"; 9999 and below print as plain integers.
     */
    private String formatCount(int count) {
        if (count > 9999) {
            return String.format("%.2f", (float) count / 10000) + "万";
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    public void onClick(View view) {
        // The wealth-boost area is the only view registered with this listener.
        if (view.getId() == R.id.enhance_wealth) {
            BuyCoinActUI.start(getContext());
        }
    }

    private void showPrivilegeDialog() {
        VisitorPermissionDialog privilegeDialog = new VisitorPermissionDialog(getContext(), visitorType);
        privilegeDialog.setCanceledOnTouchOutside(true);
        privilegeDialog.show();
    }

    /**
     * The right header button carries the help icon set in onInitView and opens the permission
     * dialog for the current type.
     */
    @Override
    public void onHeaderRightButtonClick(View v) {
        showPrivilegeDialog();
    }
}
