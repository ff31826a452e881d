/*
 * Shows the outcome of one spread gift session: a header fragment with the gift summary and, below
 * it, a list of grab records. Intent extras are read in onPreInitView, views are built in
 * onInitView, and onInitData sends the first GiftRequest.getGrabGiftInfo call. Each reply arrives
 * in handleMessage as message 40150011 with arg1 0 and a GrabGiftEntity; the entity is bound to
 * the header, its records are merged into the adapter, and the footer tip is shown only to the
 * user who spread the gift. Further pages are asked for from onLoadMore, using the last record's
 * user id as the starting point, and message 40120016 closes the screen.
 */
package gift.spreadgift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.header.StatusBarUtils;
import common.ui.BaseActivity;

import gift.redenvelop.util.RedEnvelopUtils;
import gift.spreadgift.adapter.GiftListAdapter;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.GrabRecord;

public class SpreadGiftResultUI extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    /**
     * Session whose grab records are requested; 0 when the intent carries no session id.
     */
    private long sessionId;
    private int userId;
    private String postscript;
    /**
     * 0 when opened through openResult; decides red envelope or gift styling through
     * RedEnvelopUtils and is passed on to the header fragment.
     */
    private int giftId;
    private RelativeLayout headerLayout;
    private ImageButton exitButton;
    private TextView titleText;
    private PtrWithListView listView;
    private GiftListAdapter adapter;
    private View footerView;
    private GrabGiftEntity giftInfo;
    /**
     * Set by loadGiftList before each request and read by refreshGiftList when the reply arrives:
     * true appends the new records, false replaces all rows.
     */
    private boolean hasLoadedMore;
    private SpreadGiftResultHeader headerFragment;

    /**
     * Registered in onCreate; handleMessage acts on exactly these two ids.
     */
    private int[] handledMessageIds = new int[]{40150011, 40120016};


    /**
     * Starts the screen without a gift id, so onPreInitView reads giftId as 0.
     */
    public static void openResult(Context context, int userId, long sessionId, String postscript) {
        Intent intent = new Intent(context, SpreadGiftResultUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("gift_session_id", sessionId);
        intent.putExtra("gift_postscript", postscript);
        context.startActivity(intent);
    }

    /**
     * Same as openResult, but also passes the gift id that picks the red envelope styling and tip
     * texts.
     */
    public static void openResultWithGift(Context context, int userId, long sessionId, String postscript, int giftId) {
        Intent intent = new Intent(context, SpreadGiftResultUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("gift_session_id", sessionId);
        intent.putExtra("gift_postscript", postscript);
        intent.putExtra("gift_id", giftId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40150011:
                dismissWaitingDialog();
                // Only arg1 0 carries a GrabGiftEntity in obj; any other value just dismisses the
                // dialog and leaves the list and header as they were.
                if (msg.arg1 == 0) {
                    giftInfo = (GrabGiftEntity) msg.obj;
                    if (headerFragment != null) {
                        headerFragment.bindData(giftInfo);
                    }

                    // refreshGiftList reads giftInfo, so giftInfo has to be assigned before this
                    // call.
                    refreshGiftList();

                    // The footer holds the refund or not-received tip, so only the spreader sees
                    // it.
                    if (giftInfo.getSpreadUserId() == MasterManager.getMasterId()) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
                break;
            case 40120016:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_distribute_gift_result);
        // Registering here means the reply to the request sent from onInitData reaches
        // handleMessage.
        registerMessages(handledMessageIds);

        // The dialog stays up until the 40150011 reply dismisses it in handleMessage.
        showWaitingDialog(R.string.common_loading_data);
    }

    @Override
    protected void onPreInitView() {
        // Keys match the ones written by openResult and openResultWithGift; a missing number falls
        // back to 0 and a missing postscript to null.
        sessionId = getIntent().getLongExtra("gift_session_id", 0);
        userId = getIntent().getIntExtra("userId", 0);
        postscript = getIntent().getStringExtra("gift_postscript");
        giftId = getIntent().getIntExtra("gift_id", 0);
    }

    @Override
    protected void onInitView() {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) findViewById(R.id.v5_common_header));
        headerLayout = (RelativeLayout) findViewById(R.id.profile_common_header);
        exitButton = (ImageButton) findViewById(R.id.profile_header_left_icon_btn);
        titleText = (TextView) findViewById(R.id.profile_header_text_title);
        listView = (PtrWithListView) findViewById(R.id.distribute_flower_stat_list);
        // The footer is created here, after onPreInitView has set giftId, so createFooterView
        // picks the right tip text.
        footerView = createFooterView();
        // The header and footer views are added to the list before the adapter is set below.
        listView.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.ui_chat_room_distribute_gift_result_fragment, null));
        listView.getListView().addFooterView(footerView);
        setupHeader();
        adapter = new GiftListAdapter(getContext());
        listView.getListView().setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Pull-to-refresh is off, so onLoadMore is the only path that asks for more records.
        listView.setPullToRefreshEnabled(false);
        listView.setEmptyViewEnabled(false);

        // Title background and text both follow isRedEnvelop, which depends on giftId having been
        // read already.
        headerLayout.setBackgroundResource(isRedEnvelop() ?
                R.color.red_envelop_title : R.color.chat_room_distribute_gift_header_color);
        titleText.setText(isRedEnvelop() ? R.string.red_envelop : R.string.gift_distribute_gift);
        titleText.setTextColor(getResources().getColor(R.color.white));
        exitButton.setImageResource(R.drawable.common_exit_icon_selector);

        exitButton.setOnClickListener(this);
        exitButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    private boolean isRedEnvelop() {
        return RedEnvelopUtils.isRedEnvelopSent(giftId);
    }

    @Override
    protected void onInitData() {
        // The adapter is still empty here, so loadGiftList sends the first-page request with 0.
        loadGiftList();
    }

    private void setupHeader() {
        // Reuses an existing fragment instance instead of creating a second one.
        if (headerFragment == null) {
            headerFragment = SpreadGiftResultHeader.newInstance(userId, postscript, giftId);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.distribute_gift_list_header_container, headerFragment);
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

    private View createFooterView() {
        // Plain centred grey tip text, 14sp, with 20dp padding above and 10dp below, added as the
        // list footer.
        TextView view = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        int paddingTop = ViewHelper.dp2px(this, 20.0F);
        int paddingBottom = ViewHelper.dp2px(this, 10.0F);
        view.setPadding(0, paddingTop, 0, paddingBottom);
        view.setTextColor(Color.parseColor("#a9a9a9"));
        view.setText(isRedEnvelop() ?
                R.string.red_envelop_have_not_receive
                : R.string.chat_room_distribute_gift_refund_tip);
        view.setTextSize(14);
        return view;
    }

    /**
     * Pages by cursor: with rows present, the last row's user id is sent as the starting point,
     * otherwise 0 asks for the first page. Example: rows for users 5 and 9 give
     * getGrabGiftInfo(sessionId, 9) with hasLoadedMore true.
     */
    private void loadGiftList() {
        if (adapter.getItems().size() > 0) {
            hasLoadedMore = true;
            GiftRequest.getGrabGiftInfo(sessionId, ((GrabRecord) adapter.getItem(adapter.getCount() - 1)).getUserId());
        } else {
            hasLoadedMore = false;
            GiftRequest.getGrabGiftInfo(sessionId, 0);
        }
    }

    private void refreshGiftList() {
        // A first-page reply clears the old rows so they are not shown twice; a load-more reply
        // keeps them and appends.
        if (!hasLoadedMore) {
            adapter.getItems().clear();
        }
        adapter.getItems().addAll(giftInfo.getGifts());
        adapter.setGiftEntity(giftInfo);
        adapter.notifyDataSetChanged();
        // Tells the list whether it ended up empty and whether getTotalGrabbed is exactly 1.
        listView.onRefreshComplete(adapter.isEmpty(), giftInfo.getTotalGrabbed() == 1);
    }

    @Override
    public void onClick(View v) {
        // The exit button is the only view that uses this listener.
        switch (v.getId()) {
            case R.id.profile_header_left_icon_btn:
                finish();
                break;
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        loadGiftList();
    }
}
