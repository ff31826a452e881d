/*
 * Shows a grid of ornaments of one kind, picked by the "type" fragment argument, with a bottom bar
 * for buying, using or gifting the selected one. onCreateView registers for a fixed set of message
 * ids, styles the header and grid per type, reads the ornaments from OrnamentManager's store and
 * pushes them through a DiffableList into the adapter. Later changes arrive as messages in
 * onHandleMessage, which refreshes the list, redraws the bottom bar through updateView, shows
 * toasts and drives the fly and SVGA animations. The store's current ornament is shared state read
 * by the click handlers, both popups and the gift flow, and onDestroyView clears it.
 */
package ornament;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.svga.YWSVGAView;
import common.config2.ConfigKey;
import common.ui.BaseFragment;
import common.ui.HeaderMode;
import common.ui.list.RecyclerScrollListener;

import widget.diff.DiffableList;

import friend.FriendSelectorUI;
import friend.manager.FriendManager2;

import gift.GiftGeneratorUI;
import gift.image.GiftImageLoader;

import java.util.ArrayList;
import java.util.List;

import ornament.adapter.OrnamentPlaceholderAdapter;
import ornament.manager.OrnamentFlyDisplay;
import ornament.manager.OrnamentManager;
import ornament.model.OrnamentController;
import ornament.model.Ornament;
import ornament.model2.OrnamentPriority;
import ornament.widget.OrnamentFlyView;

import shop.BuyCoinActUI;
import shop.wallet.CoinManager;

public class OrnamentTypeFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout userCardLayout;
    private TextView buyText;
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclingImageView buyTypeIcon;
    /**
     * Snapshot taken once by loadOrnaments; becomes an empty list when the store lookup throws a
     * NullPointerException.
     */
    private List<Ornament> ornaments;
    private TextView buyTypeText;
    private TextView durationText;
    private TextView vipUseText;
    private LinearLayout bottomLayout;
    private LinearLayout vipBottomLayout;
    private GridLayoutManager layoutManager;
    /**
     * Read from the "type" argument; picks the header style, column count and which store manager
     * is read. The cases handled are 10000, 1, 2, 3 and 4.
     */
    private int type;
    private OrnamentPlaceholderAdapter adapter;
    private YWSVGAView svgaView;
    /**
     * Working copy of the ornaments that is pushed into the adapter with applyDiff; setupRecycler
     * clears and refills it.
     */
    private final DiffableList<Ornament> selection = new DiffableList<>();
    private RecyclerView.OnScrollListener scrollListener;
    private OrnamentFlyView flyView;
    private TextView sendGiftText;
    // 需要监听的消息
    private final static int[]ornamentIds = new int[]{40300002, 40300003, 40300005,
            40300004, 40300008, 40300010, 40300011,40300005,40300015};

    /**
     * Handles the messages registered in onCreateView and returns false for every one of them.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40300002:
                // When arg2 is 4 the animation part is skipped but the list is still refreshed.
                // When arg2 is 3 the fly drawable is shown for arg1, or for the pending kind-3 id
                // if arg1 is 0. When both args are 0 the particles and the SVGA view are stopped
                // and the SVGA view is hidden.
                if(msg.arg2 != 4){
                    if(msg.arg2 == 3){
                        int playId = msg.arg1!=0?msg.arg1:OrnamentManager.getPendingOrnamentId(msg.arg2);
                        OrnamentFlyDisplay.displayFlyDrawable(playId, flyView);
                    } else if(msg.arg1 == 0 && msg.arg2 == 0){
                        flyView.stopParticles();
                        svgaView.stopAnimation();
                        svgaView.setVisibility(View.GONE);
                    }
                }
                // notifyDataSetChanged after the diff rebinds every row, so rows whose ornament
                // changed in place are redrawn even when the diff finds no structural change.
                selection.applyDiff(adapter);
                adapter.notifyDataSetChanged();
                break;
            case 40300003:
                // Closes the waiting dialog opened before sendEffect in the gift confirmation.
                dismissWaitingDialog();
                updateView(msg.arg1, msg.arg2, false);
                Ornament ornament = getOrnamentData().findOrnament(msg.arg2, msg.arg1);
                if (ornament != null) {
                    // msg.obj holds a user id. A non-null id that differs from the master's counts
                    // as a gift to someone else. A null id, or the master's own id, counts as the
                    // master's own purchase.
                    if (msg.obj != null&&((Integer) msg.obj).intValue()!= MasterManager.getMasterId()) { // 赠送成功
                        showToast(R.string.gift_giving_success);
                    } else { // 购买成功
                        // Get type 1 is a purchase. A VIP whose ornament price (getDisplayType) is
                        // at or below DRESS_VIP_FREE_GOLE, default 200, gets the use-success
                        // toast. Other get types get the unlock toast.
                        if (ornament.getGetType() == 1) {
                            if(MasterManager.getMaster().isVip()
                                    && ornament.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)){
                                showToast(R.string.bubble_use_success);
                            }else{
                                showToast(R.string.buying_tips_success);
                            }

                        } else {
                            showToast(R.string.unlock_tips_success);
                        }
                    }
                }
                break;

            case 40300005:
                // Nothing happens unless both arguments are non-zero. When both are, the bar is
                // redrawn and, for kind 3, the pending kind-3 ornament is flown.
                if (msg.arg1 != 0 && msg.arg2 != 0) {
                    updateView(msg.arg1, msg.arg2, false);
                    if (msg.arg2 == 3) {
                        if (msg.arg1 == 0) {
                            flyView.stopParticles();
                        } else {
                            int ornamentId = OrnamentManager.getPendingOrnamentId(3);
                            OrnamentFlyDisplay.displayFlyDrawable(ornamentId, flyView);
                        }
                    }
                    // Toast rule, traced: arg1=5 and arg2=3 gives use-success. arg1=2 and
                    // arg2=10000 gives use-success. arg1=1 and arg2=10000 fails both tests and
                    // reaches the else branch, where arg1 is not 0, so no toast is shown.
                    if ((msg.arg1 != 0 && msg.arg2 != 10000)
                            || (msg.arg1 > 1 && msg.arg2 == 10000)) {
                        showToast(R.string.bubble_use_success);
                    } else {
                        if(msg.arg1==0) {
                            showToast(R.string.bubble_use_end_success);
                        }
                    }
                }
                break;
            case 40300004:
                // arg1 carries the result code that showBuyFailure switches on.
                showBuyFailure(msg.arg1);
                break;
            case 40300010:
                // isOpen=true makes updateView copy the last privilege entry into the current
                // ornament before drawing.
                updateView(msg.arg1, msg.arg2, true);
                break;
            case 40300008:
                // Acts only for the master's own id: it flies the pending kind-3 ornament, or
                // stops the particles when the pending id is 0.
                if (msg.arg1 == MasterManager.getMasterId()) {
                    int ornamentId = OrnamentManager.getPendingOrnamentId(3);
                    if (ornamentId != 0) {
                        OrnamentFlyDisplay.displayFlyDrawable(ornamentId, flyView);
                    } else {
                        flyView.stopParticles();
                    }
                }
                break;
            case 40300011:
                // onDestroyView of any instance of this fragment sends this id, so every
                // registered instance stops its particles.
                releaseFlyView();
                break;
            case 40300015:
                if(msg.arg2 == 4){
                    // The SVGA animation plays only for kind 4.
                    OrnamentFlyDisplay.showFlyAnimation(svgaView, getActivity(), msg.arg1, msg.arg2);
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before anything that can post the listed ids, or those messages never reach
        // onHandleMessage.
        registerMessages(ornamentIds);
        rootView = inflater.inflate(R.layout.layout_ornament_framgnet, null);
        // initViews must run before setupRecycler, because the type switch creates layoutManager.
        // A missing argument reads as 0, which hits the default case and leaves layoutManager
        // unset. loadOrnaments must also run before setupRecycler so the selection has data to
        // copy.
        type = getArguments().getInt("type");
        initViews();
        loadOrnaments();
        setupRecycler();
        return rootView;
    }

    /**
     * A fresh adapter is created on each call. The selection is cleared first so no stale entries
     * from an earlier view survive. The scroll listener reapplies the diff whenever scrolling
     * comes to rest, through the RecyclerScrollListener wrapper.
     */
    private void setupRecycler() {
        this.selection.clear();
        this.adapter = new OrnamentPlaceholderAdapter();
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        if (this.ornaments != null) {
            this.selection.addAll(this.ornaments);
            // Skipped only when ornaments is null; an empty list from loadOrnaments still diffs
            // into an empty grid.
            this.selection.applyDiff(adapter);
        }
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    OrnamentTypeFragment.this.selection.applyDiff(adapter);
                }
            }
        };
        recyclerView.addOnScrollListener(new RecyclerScrollListener(scrollListener));
    }

    /**
     * Both bottom bars start hidden and stay hidden until updateView picks one. Types 1, 2 and 3
     * share the same transparent header with white text, a three-column grid, the user card and a
     * fly drawable queued on the fragment's handler. Types 10000 and 4 use a back icon, two
     * columns, and hide the user card and fly view.
     */
    public void initViews() {
        setupHeader(rootView, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ornament_fragment_rl);
        buyTypeText = (TextView) rootView.findViewById(R.id.tv_buy_type);
        buyTypeIcon = (RecyclingImageView) rootView.findViewById(R.id.iv_buy_type_icon);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        sendGiftText = (TextView) rootView.findViewById(R.id.tv_send_gift);
        sendGiftText.setOnClickListener(this);
        userCardLayout = (RelativeLayout) rootView.findViewById(R.id.layout_usercard);
        buyText = (TextView) rootView.findViewById(R.id.tv_buy);
        buyText.setOnClickListener(this);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_ornament_bottom);
        bottomLayout.setVisibility(View.GONE);
        vipBottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_ornament_vip_bottom);
        vipBottomLayout.setVisibility(View.GONE);
        vipUseText = (TextView) rootView.findViewById(R.id.tv_vip_use);
        vipUseText.setOnClickListener(this);
        rootView.findViewById(R.id.ll_send_gift).setOnClickListener(this);
        flyView = (OrnamentFlyView) rootView.findViewById(R.id.ornament_fly_view);
        svgaView = (YWSVGAView) rootView.findViewById(R.id.ornament_monuts_svag_view);
        // This right-hand text acts as the header's right button, which opens MyOrnamentUI in
        // onHeaderRightButtonClick.
        getHeader().getRightText().setText("我的");
        getHeader().getRightText().setVisibility(View.VISIBLE);
        switch (type) {
            case 10000:
                getHeader().getTitleText().setText(R.string.bubble);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
                layoutManager = new GridLayoutManager(getContext(), 2);
                userCardLayout.setVisibility(View.GONE);
                flyView.setVisibility(View.GONE);
                break;
            case 1:
                getHeader().getTitleText().setText(R.string.headwear);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setTextColor(getResources().getColor(R.color.white));
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getHeaderLayout().setBackgroundColor(Color.TRANSPARENT);
                layoutManager = new GridLayoutManager(getContext(), 3);
                // showUserCard attaches the preview card into layout_usercard. Only the card-style
                // types keep that layout visible.
                OrnamentFlyDisplay.showUserCard(getActivity(), R.id.layout_usercard);
                // The fly drawable for the pending kind-3 ornament is posted to the handler rather
                // than called inline.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        OrnamentFlyDisplay.displayFlyDrawable(OrnamentManager.getPendingOrnamentId(3), flyView);
                    }
                });
                break;
            case 2:
                getHeader().getTitleText().setText(R.string.pendant);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setTextColor(getResources().getColor(R.color.white));
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getHeaderLayout().setBackgroundColor(Color.TRANSPARENT);
                layoutManager = new GridLayoutManager(getContext(), 3);
                OrnamentFlyDisplay.showUserCard(getActivity(), R.id.layout_usercard);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        OrnamentFlyDisplay.displayFlyDrawable(OrnamentManager.getPendingOrnamentId(3), flyView);
                    }
                });
                break;
            case 3:
                getHeader().getTitleText().setText(R.string.homepage);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setTextColor(getResources().getColor(R.color.white));
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getHeaderLayout().setBackgroundColor(Color.TRANSPARENT);
                layoutManager = new GridLayoutManager(getContext(), 3);
                OrnamentFlyDisplay.showUserCard(getActivity(), R.id.layout_usercard);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        OrnamentFlyDisplay.displayFlyDrawable(OrnamentManager.getPendingOrnamentId(3), flyView);
                    }
                });
                break;
            case 4:
                getHeader().getTitleText().setText(R.string.auto);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
                userCardLayout.setVisibility(View.GONE);
                layoutManager = new GridLayoutManager(getContext(), 2);
                // Particles are started and the fly view is then hidden, so they run with the view
                // invisible until something shows it.
                flyView.startParticles();
                flyView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Any NullPointerException along the chain (store, per-type manager or its map) falls back to
     * an empty list, so the grid shows no items instead of the fragment failing.
     */
    public void loadOrnaments() {
        try {
            ornaments = OrnamentManager.getStore().getManager(type).getOrnaments().values();
        } catch (NullPointerException e) {
            e.printStackTrace();
            ornaments = new ArrayList<>();
        }
    }

    /**
     * Buy and VIP-use both hand off to OrnamentManager.onOrnamentClick. Gifting needs a current
     * ornament whose state is not 0, and it stops when checkCoinEnough returns true. It then opens
     * the friend selector for a single friend with request code 1000, which onActivityResult picks
     * up.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buy:
            case R.id.tv_vip_use:
                OrnamentManager.onOrnamentClick(getActivity());
                break;
            case R.id.ll_send_gift:
            case R.id.tv_send_gift:
                Ornament orna = getOrnamentData().getCurrentOrnament();
                if (orna == null) {
                    return;
                }
                if (orna.getState() == 0) {
                    showToast("该操作仅支持金币购买哦~");
                    return;
                }
                if (CoinManager.checkCoinEnough(getContext(), orna.getDisplayType())) {
                    return;
                }
                FriendSelectorUI.FriendSelectorParams params=new FriendSelectorUI.FriendSelectorParams();
                params.topTitle="赠送好友";
                params.buttonTitle=getString(R.string.gift_giving_tip);
                params.count=1;
                FriendSelectorUI.start(this, params, 1000);
                break;
        }
    }

    /**
     * The texts shown are read from the store's current ornament. The ornamentId and type
     * arguments are used only for the (0,0) reset and for the level lookup that labels the
     * buttons. Steps run in order: grid margin, optional privilege copy, price label, duration
     * label, popup arrows, gift/price/duration visibility, VIP versus normal bar, then the button
     * state by level.
     */
    private void updateView(int ornamentId, int type, boolean isOpen) {
        // (0,0) means nothing is selected, so both bars are hidden and the grid's bottom margin
        // goes back to 0.
        if (ornamentId == 0 && type == 0) {
            bottomLayout.setVisibility(View.GONE);
            vipBottomLayout.setVisibility(View.GONE);
            setBottomMargin(false);
            return;
        }
        Ornament ornament = getOrnamentData().getCurrentOrnament();
        if (ornament == null) {
            bottomLayout.setVisibility(View.GONE);
            vipBottomLayout.setVisibility(View.GONE);
            setBottomMargin(false);
            return;
        }else {
            // A 50dp bottom margin is kept on the grid while a bar can be shown.
            setBottomMargin(true);
        }
        List<OrnamentPriority> prices = ornament.getPrivileges();
        // With isOpen, the last privilege entry is copied over: tieBreaker goes to remain days,
        // rank to remain count, sortKey to expire time. An empty list skips the copy.
        if (isOpen && prices.size() > 0) {
            OrnamentPriority price = prices.get(prices.size() - 1);
            ornament.setRemainDays(price.tieBreaker);
            ornament.setRemainCount(price.rank);
            ornament.setExpireTime(price.sortKey);
        }
        if (ornament.getDisplayType() == 0) {
            ornament.setOrnamentId(0);
        } else if (ornament.getDisplayType() == 0) {
            ornament.setOrnamentId(1);
        }
        // State 1 shows the coin price from getDisplayType with a coin icon. State 0 shows "x"
        // plus the weight and a gift icon loaded by getDuration. Any other state leaves the
        // previous text and icon in place.
        if (ornament.getState() == 1) {
            buyTypeText.setText(String.valueOf(ornament.getDisplayType()) + "金币");
            buyTypeIcon.setImageResource(R.drawable.icon_shop_coin_padding);
        } else if (ornament.getState() == 0) {
            buyTypeText.setText("x " + String.valueOf(ornament.getWeight()));
            GiftImageLoader.loadGiftIcon(ornament.getDuration(), buyTypeIcon);
        }
        // 0 displays as permanent and any other value as a day count; for example, 30 becomes
        // "30天".
        if (ornament.getDiscountPrice() == 0) {
            durationText.setText("永久");
        } else {
            durationText.setText(String.valueOf(ornament.getDiscountPrice()) + "天");
        }
        // The up arrow and the coin popup are offered only when both the display type and the
        // weight are non-zero.
        if (ornament.getDisplayType() == 0 || ornament.getWeight() == 0) {
            buyTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            $(R.id.ll_buy_type).setOnClickListener(null);
        } else {
            buyTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            $(R.id.ll_buy_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCoinPopup();
                }
            });
        }
        // The duration picker appears only when there are two or more privilege options; with one
        // or none, its arrow and listener are removed.
        if (prices.size() > 1) {
            durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            durationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDurationPopup();
                }
            });
        } else {
            durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            durationText.setOnClickListener(null);
        }
        // A get type other than 1, or a zero display type together with a zero weight, hides the
        // gift, price and duration views. A zero display type alone makes the gift entry
        // INVISIBLE, so it keeps its space. Otherwise all three are shown.
        if ((ornament.getDisplayType() == 0 && ornament.getWeight() == 0)
                || ornament.getGetType() != 1) {
            $(R.id.tv_send_gift).setVisibility(View.GONE);
            $(R.id.ll_buy_type).setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        } else if (ornament.getDisplayType() == 0) {
            $(R.id.tv_send_gift).setVisibility(View.INVISIBLE);
            $(R.id.ll_buy_type).setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        } else {
            $(R.id.tv_send_gift).setVisibility(View.VISIBLE);
            $(R.id.ll_buy_type).setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        }
        // Example with the default threshold of 200: a VIP viewing an ornament priced 150 gets the
        // VIP bar, while 300 or 0 gets the normal bar.
        if(MasterManager.getMaster().isVip() 
            && ornament.getDisplayType() != 0
                && ornament.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)){
                bottomLayout.setVisibility(View.GONE);
                vipBottomLayout.setVisibility(View.VISIBLE);
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
            vipBottomLayout.setVisibility(View.GONE);
        }
        // The level from getOrnamentDetail sets the label, colour and enabled state. Case 9
        // repeats the VIP test without the non-zero price check and sets bar visibility itself,
        // overriding the choice above. Case 7 disables the buy button. Levels not listed leave the
        // buttons as they were.
        switch (OrnamentManager.getOrnamentDetail(ornamentId, type).level) {
            // 可解锁
            case 12:
                buyText.setText(R.string.ornament_unlock);
                buyText.setBackgroundResource(R.color.ornament_normal_red);
                buyText.setEnabled(true);
                break;
            case 8:
                buyText.setText(R.string.buy_button_use);
                buyText.setBackgroundResource(R.color.ornament_normal_orange);
                buyText.setEnabled(true);
                if(MasterManager.getMaster().isVip() 
                    && ornament.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)){
                    
                    vipUseText.setText(R.string.buy_button_use_by_free);
                }else{
                    vipUseText.setText(R.string.buy_button_using);
                }
                vipUseText.setBackgroundResource(R.color.ornament_normal_orange);
                vipUseText.setEnabled(true);
                break;
            // 可使用
            case 9:
                if(MasterManager.getMaster().isVip() 
                    && ornament.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)){
                    bottomLayout.setVisibility(View.GONE);
                    vipBottomLayout.setVisibility(View.VISIBLE);
                    vipUseText.setText(R.string.buy_button_use_by_free);
                    vipUseText.setBackgroundResource(R.color.ornament_normal_orange);
                }else{
                    bottomLayout.setVisibility(View.VISIBLE);
                    vipBottomLayout.setVisibility(View.GONE);
                    buyText.setText(R.string.buy_button_buy);
                    buyText.setBackgroundResource(R.color.ornament_normal_red);
                }
                buyText.setEnabled(true);


                break;
            // 使用中
            case 10:
                buyText.setText(R.string.buy_button_using);
                buyText.setBackgroundResource(R.color.ornament_normal_gray);
                buyText.setEnabled(true);
                vipUseText.setText(R.string.buy_button_using);
                vipUseText.setBackgroundResource(R.color.ornament_normal_gray);
                vipUseText.setEnabled(true);
                break;
            case 7:
                buyText.setText(R.string.buy_button_unlock);
                buyText.setBackgroundResource(R.color.ornament_normal_gray);
                buyText.setEnabled(false);
                break;
        }
    }

    /**
     * Builds one row per privilege option, labelled permanent when sortKey is 0 and otherwise as
     * sortKey days. The popup is 94dp wide and focusable. The y offset of -40 - 44·n dp lifts it
     * above durationText: three options give -172dp. Tapping a row goes to onPriceOptionSelected.
     */
    private void showDurationPopup() {
        final Ornament ornament = OrnamentManager.getStore().getCurrentOrnament();
        List<OrnamentPriority> prices = ornament.getPrivileges();
        LinearLayout popView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ornament_popup_buy_options, null);
        popView.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.common_horizontal_divider));
        popView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        popView.setDividerPadding(ViewHelper.dp2px(getContext(), 8));
        final PopupWindow popupWindow = new PopupWindow(popView, ViewHelper.dp2px(getContext(), 94), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        for (final OrnamentPriority price : prices) {
            View levelItem = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_buy_option, null);
            levelItem.findViewById(R.id.iv_type_icon).setVisibility(View.GONE);
            if (price.sortKey == 0) {
                ((TextView) levelItem.findViewById(R.id.tv_type_value)).setText("永久");
            } else {
                ((TextView) levelItem.findViewById(R.id.tv_type_value)).setText(String.valueOf(price.sortKey) + "天");
            }
            levelItem.setOnClickListener(view -> onPriceOptionSelected(ornament, price, popupWindow, view));
            popView.addView(levelItem);
        }
        popupWindow.showAsDropDown(durationText, 0,
                ViewHelper.dp2px(getContext(), -40 - 44 * ornament.getPrivileges().size()), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Copies the chosen option into the ornament, then redraws with the ornament's own id and
     * type. Because that pair is not (0,0), the bar stays visible.
     */
    private void onPriceOptionSelected(Ornament ornament, OrnamentPriority price, PopupWindow popupWindow, View view) {
        ornament.setExpireTime(price.sortKey); // 设置时间到期时间
        ornament.setRemainCount(price.rank); // 设置剩余个数
        ornament.setRemainDays(price.tieBreaker); // 设置剩余天数
        updateView(ornament.getOrnamentId(), ornament.getOrnamentType(), false);
        popupWindow.dismiss();
    }

    /**
     * Shows a single-row popup. State 0 labels the row with the coin price and coin icon; state 1
     * labels it with "x" plus the weight and the gift icon. The y offset of -75dp (-30-45) lifts
     * it above buyTypeText by roughly one row, and x is shifted -32dp.
     */
    private void showCoinPopup() {
        final Ornament ornament = OrnamentManager.getStore().getCurrentOrnament();
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ornament_popup_buy_options, null);
        final PopupWindow popupWindow = new PopupWindow(itemView, ViewHelper.dp2px(getContext(), 94), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        String buyTypeTextStr = "";
        View levelItem = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_buy_option, null);
        RecyclingImageView typeIcon = (RecyclingImageView) levelItem.findViewById(R.id.iv_type_icon);
        if (ornament.getDisplayType() == 0) {
            ornament.setOrnamentId(0);
        } else if (ornament.getDisplayType() == 0) {
            ornament.setOrnamentId(1);
        }
        switch (ornament.getState()) {
            case 0:
                buyTypeTextStr = ornament.getDisplayType() + "金币";
                typeIcon.setImageResource(R.drawable.icon_shop_coin_padding);
                break;
            case 1:
                buyTypeTextStr = "x " + ornament.getWeight();
                GiftImageLoader.loadGiftIcon(ornament.getDuration(), typeIcon);
                break;
        }
        itemView.addView(levelItem);
        ((TextView) levelItem.findViewById(R.id.tv_type_value)).setText(buyTypeTextStr);
        // Tapping sets ornamentId to 1 for state 0 and to 0 otherwise, then redraws and closes the
        // popup.
        levelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ornament.getState() == 0) {
                    ornament.setOrnamentId(1);
                } else {
                    ornament.setOrnamentId(0);
                }
                updateView(ornament.getOrnamentId(), ornament.getOrnamentType(), false);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(buyTypeText, ViewHelper.dp2px(getContext(), -32),
                ViewHelper.dp2px(getContext(), -30 - 45), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 1020017 shows a dialog whose OK opens BuyCoinActUI. 1020063 shows only a toast when the user
     * lacks the gift ornament for getDuration; otherwise it shows a dialog whose OK opens
     * GiftGeneratorUI. 1020055 shows only a toast. Any other code shows the dialog with no
     * message, and its OK does nothing further.
     */
    private void showBuyFailure(int resultCode) {
        dismissWaitingDialog();
        String message = null;
        if (resultCode == 1020017) {
            message = getString(R.string.buying_tips_no_gold);
        } else if (resultCode == 1020063) {
            message = getString(R.string.buying_tips_no_flower);
            if (!OrnamentManager.hasGiftOrnament(getOrnamentData().getCurrentOrnament().getDuration())) {
                showToast(R.string.buying_tips_no_flower_ex);
                return;
            }
        } else if (resultCode == 1020055) {
            showToast("这个土豪都有这个永久装扮啦, 换个人送吧...");
            return;
        }
        final int finalResultCode = resultCode;
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (finalResultCode == 1020017) {
                    BuyCoinActUI.start(getContext());
                } else if (finalResultCode == 1020063) {
                    GiftGeneratorUI.start(getContext());
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        // Back can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Stops particles, clears the store's current ornament (quietly first, then for this type),
     * broadcasts 40300011 so other listeners stop their particles, and finally syncs the saved
     * ornaments.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseFlyView();
        if (getOrnamentData() != null) {
            getOrnamentData().setCurrentQuietly(null);
            getOrnamentData().setCurrent(type, null);
        }
        scrollListener = null;
        MessageProxy.sendMessage(40300011);
        OrnamentManager.syncSavedOrnaments();
    }

    private void releaseFlyView() {
        if (flyView != null) {
            flyView.stopParticles();
        }
    }

    /**
     * Each lookup goes to the shared store, so the selection there outlives this fragment until
     * onDestroyView clears it.
     */
    private OrnamentController getOrnamentData() {
        return OrnamentManager.getStore();
    }


    /**
     * Continues the gift flow started with request code 1000. It stops unless exactly one user id
     * is returned and a current ornament exists. Only state-1 ornaments reach the confirm dialog;
     * other states return silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 赠送装扮
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    final int userIds[] = data.getIntArrayExtra("friend_selector_userid_list");
                    if (userIds == null || userIds.length != 1) {
                        return;
                    }
                    final Ornament ornament = getOrnamentData().getCurrentOrnament();
                    if (ornament == null) {
                        return;
                    }
                    if (ornament.getState() == 1) { // 金币赠送
                        String name = FriendManager2.getUserName(userIds[0]);
                        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("确定花费%d金币购买个性装扮赠送给", ornament.getDisplayType()));
                        // The colour span starts at the text length before the name is appended,
                        // so only the name is tinted.
                        int start = builder.length();
                        builder.append(name);
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), start, builder.length(), 0);
                        builder.append("吗");
                        AlertDialogEx.Builder Mbuilder = new AlertDialogEx.Builder(getContext());
                        Mbuilder.setTitle(R.string.common_prompt);
                        Mbuilder.setMessage(builder);
                        Mbuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // sendEffect is sent only with a connection. Its waiting dialog is
                                // closed by message 40300003 or by showBuyFailure. The discount
                                // price is narrowed to int for the call.
                                if (!NetworkHelper.isConnected(getContext())) {
                                    showToast(R.string.common_network_unavailable);
                                } else {
                                    showWaitingDialog(R.string.loading);
                                    OrnamentManager.getStore().sendEffect(ornament.getOrnamentType(), ornament.getOrnamentId(), ornament.getState(), userIds[0], (int) ornament.getDiscountPrice());
                                }
                            }
                        });
                        Mbuilder.setNegativeButton(R.string.common_cancel, null);
                        Dialog Mdialog = Mbuilder.create();
                        Mdialog.setCancelable(true);
                        Mdialog.setCanceledOnTouchOutside(false);
                        Mdialog.show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        super.onHeaderLeftButtonClick(v);
        // Closing the header also finishes the host activity, not just this fragment.
        getActivity().finish();
    }


    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        MyOrnamentUI.startFrom(getContext(), 18);
    }
    /**
     * true gives the grid a 50dp bottom margin and false gives 0. The params are set again so the
     * new margin takes effect on the next layout.
     */
    private void setBottomMargin(boolean resize){
        RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
        param.bottomMargin =ViewHelper.dp2px(getContext(), resize?50:0);
        recyclerView.setLayoutParams(param);
    }
}
