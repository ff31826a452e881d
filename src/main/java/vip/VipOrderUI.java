/*
 * Lets the master user buy or renew a VIP package with coins. onCreate inflates the layout, binds
 * views, starts loading products and registers three VIP message ids. The product list arrives
 * asynchronously, is moved to the UI thread and becomes a row of selectable tiles with the first
 * selected. A purchase runs from a buy button through a coin-balance check, a confirmation dialog
 * and submitOrder. Every order result and registered message triggers fetchVipInfo, which
 * refreshes the cached membership and can switch the screen to its VIP state; selectedProduct and
 * the tiles' Boolean tags carry the selection into the purchase.
 */
package vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.OrnamentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ApiUrls;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;
import common.util.LogTraceHelper;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.dialog.CustomDialog;
import common.widget.dialog.CustomDialogController;

import java.util.List;

import ornament.model.VipGoldInfo;
import shop.pay.AlipayPayment;
import shop.wallet.CoinManager;

import vip.manager.VipManager;
import vip.model.MemberShipInfo;

/**
 * VIP包月/会员包月界面
 */
public class VipOrderUI extends BaseActivity implements View.OnClickListener {

    /**
     * A null context is ignored; otherwise a trace event is logged before the activity is
     * launched.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        LogTraceHelper.logTraceTemp(7);
        context.startActivity(new Intent(context, VipOrderUI.class));
    }

    private ImageView headImage;
    private ImageView contHelpIcon;
    private ImageView flagImage;
    private TextView descText;
    private TextView typeText;
    private TextView buyLayoutText;

    private TextView contText;
    private LinearLayout monthLayout;

    private View buyLayout;
    private View buySeriesLayout;
    /**
     * Product the buy buttons act on: the first loaded item, replaced when another tile is tapped.
     * It stays null until a successful load, and both buy branches in onClick do nothing while it
     * is null.
     */
    private VipGoldInfo selectedProduct;

    /**
     * Registered in onCreate; handleMessage lists the same ids as its cases.
     */
    private int[] vipMessageIds = new int[] {
            40090021,
            40090029,
            40090030
    };

    /**
     * All three ids refetch membership info, and only 40090021 also shows the payment-success
     * toast; the method returns false for every message.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40090021:
            case 40090029:
            case 40090030:
                if (msg.what == 40090021) {
                    showToast(R.string.payment_success);
                }
                fetchVipInfo();
                return false;
        }
        return false;
    }

    /**
     * setContentView must come before initViews, and initViews before loadProducts, which changes
     * visibility and listeners on the views bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_order_ui);
        initViews();
        loadProducts();
        registerMessages(vipMessageIds);
    }

    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.vip_ui_title);
        headImage = (ImageView) findViewById(R.id.vip_order_head_lay_img);
        typeText = (TextView) findViewById(R.id.vip_order_head_lay_type);
        flagImage = (ImageView) findViewById(R.id.vip_order_head_lay_flag);

        contText = (TextView) findViewById(R.id.vip_order_head_lay_cont);
        contHelpIcon = (ImageView) findViewById(R.id.vip_order_head_lay_cont_help);

        descText = (TextView) findViewById(R.id.vip_order_head_lay_desc);
        monthLayout = (LinearLayout) findViewById(R.id.vip_cont_order_month_lay);
        buyLayout = findViewById(R.id.vip_order_buy_lay);
        buySeriesLayout = findViewById(R.id.vip_order_buy_series_lay);
        buyLayoutText = (TextView) findViewById(R.id.vip_order_buy_lay_txt);

        // The four benefit rows and the help icon all route to onClick through
        // OnSingleClickListener.wrap; onClick tells them apart by view id.
        findViewById(R.id.vip_cont_lay).setOnClickListener(OnSingleClickListener.wrap(this));
        findViewById(R.id.vip_cont_lay3).setOnClickListener(OnSingleClickListener.wrap(this));
        findViewById(R.id.vip_cont_lay4).setOnClickListener(OnSingleClickListener.wrap(this));
        findViewById(R.id.vip_cont_lay5).setOnClickListener(OnSingleClickListener.wrap(this));
        contHelpIcon.setOnClickListener(OnSingleClickListener.wrap(this));
    }

    /**
     * Both buy buttons start hidden and are revealed by onProductsLoaded. A non-VIP gets the buy
     * button's listener at once, while a VIP is switched to the VIP state immediately, which shows
     * and wires the renewal layout before the products arrive.
     */
    private void loadProducts() {
        showWaitingDialog(R.string.common_data_loading);
        buyLayout.setVisibility(View.GONE);
        buySeriesLayout.setVisibility(View.GONE);

        // dispatchProducts reposts the result to the UI thread because onProductsLoaded touches
        // views.
        OrnamentApi.getVipGoldInfo(result -> dispatchProducts(result));

        if (!MasterManager.getMaster().isVip()) {
            buyLayout.setOnClickListener(this);
        } else {
            showVipState();
        }
    }

    private void dispatchProducts(ApiResult2 result) {
        Dispatcher.runOnUiThread(() -> onProductsLoaded(result));
    }

    /**
     * The waiting dialog is dismissed and the expiry text refreshed whatever the outcome; on
     * failure, or on an empty list, no tiles are added and the buy buttons stay as loadProducts
     * left them.
     */
    @SuppressWarnings("unchecked")
    private void onProductsLoaded(ApiResult2 result) {
        dismissWaitingDialog();
        updateExpiryText();
        if (result.isSuccess()) {
            List<VipGoldInfo> listVipInfo = (List<VipGoldInfo>) result.getData();
            if (listVipInfo == null || listVipInfo.isEmpty()) {
                return;
            }
            // The first product becomes the default selection, matching the first tile that
            // addProductViews marks selected; for a non-VIP its coin price replaces the membership
            // text and the help icon is hidden.
            VipGoldInfo goldInfo = listVipInfo.get(0);
            if (goldInfo != null) {
                selectedProduct = goldInfo;
                onProductReady(goldInfo);
                if (!MasterManager.getMaster().isVip()) {
                    contHelpIcon.setVisibility(View.GONE);
                    contText.setText(String.format(getString(R.string.monthly_package_price),
                            goldInfo.getCoin()));
                }
            }
            // After the tiles are built, the renewal layout is shown for a VIP and the one-off buy
            // button for everyone else.
            addProductViews(listVipInfo);
            if (MasterManager.getMaster().isVip()) {
                buySeriesLayout.setVisibility(View.VISIBLE);
                showVipState();
            } else {
                buyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each product gets its own inflated tile with weight 1 and a 10dp left margin, so the tiles
     * split the row width evenly; tiles are added in list order, which onProductSelected relies on
     * when it matches child indices to list positions.
     */
    private void addProductViews(final List<VipGoldInfo> listVipInfo) {
        if (listVipInfo == null || listVipInfo.isEmpty()) {
            return;
        }

        for (final VipGoldInfo chlInfo : listVipInfo) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_cont_order_month, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = ViewHelper.dp2px(getContext(), 10f);
            view.setLayoutParams(params);
            bindProductView(view, chlInfo, listVipInfo);

            if (listVipInfo.indexOf(chlInfo) == 0) {
                setMonthSelected(view, true);
            } else {
                setMonthSelected(view, false);
            }

            monthLayout.addView(view);
        }
    }

    /**
     * The selection lives in two places: the inner container's selected state drives its look, and
     * the Boolean tag on the tile is what onProductSelected checks.
     */
    private void setMonthSelected(View view, boolean selected) {
        view.findViewById(R.id.vip_cont_order_month_container).setSelected(selected);
        if (selected) {
            view.setTag(true);
        } else {
            view.setTag(false);
        }
    }

    /**
     * 获取vip信息
     */
    private void fetchVipInfo() {
        // Only a zero result code with a non-null result updates the master's VIP state and the
        // cached membership; other results and timeouts leave the screen as it is.
        VipManager.requestMemberShip(MasterManager.getMasterId(), new Callback<MemberShipInfo>() {
            @Override
            public void onCallback(final int requestId, final int resultCode, final MemberShipInfo result) {
                if (resultCode == 0 && result != null) {
                    MasterManager.getMaster().setVipState(result.getVipState());
                    VipManager.setMemberShip(result);
                    Dispatcher.runOnUiThread(() -> refreshVipUi());
                }
            }

            @Override
            public void onTimeout(final int requestId) {

            }

            // Runs on the UI thread and only switches to the VIP state, never back, so a lapsed
            // membership does not reset the header here.
            private void refreshVipUi() {
                if (MasterManager.getMaster().isVip()) {
                    showVipState();
                }
            }
        });
    }

    /**
     * 展示vip已开通的相关信息
     */
    private void showVipState() {
        // Swaps the header art and text to the VIP versions, shows the renewal layout with this
        // activity as its listener, hides the one-off buy button and its text and clears that
        // button's listener.
        buySeriesLayout.setVisibility(View.VISIBLE);
        buySeriesLayout.setOnClickListener(this);
        headImage.setImageResource(R.drawable.bg_vip_yes_top);
        flagImage.setImageResource(R.drawable.icon_yes_vip_flag);
        typeText.setText(getResources().getString(R.string.vip_type_yes));
        descText.setText(getResources().getString(R.string.vip_type_yes_des));
        buyLayout.setVisibility(View.GONE);
        buyLayoutText.setVisibility(View.GONE);
        buyLayout.setOnClickListener(null);

        updateExpiryText();
    }

    /**
     * 展示vip到期时间
     */
    private void updateExpiryText() {
        // Does nothing for a non-VIP or when no membership has been cached yet; states other than
        // 1 and 2 leave the text untouched.
        if (!MasterManager.getMaster().isVip()) {
            return;
        }

        MemberShipInfo memberShip = VipManager.getMemberShip();
        if (memberShip == null) {
            return;
        }

        if (memberShip.getVipState() == 1) {
            // Remaining seconds become whole days rounded up: 90000 seconds is about 1.04 days,
            // shown as 2.
            double day = memberShip.getRemainingSeconds() / 60.0 / 60 / 24;
            AppLogger.e("memberShip " + memberShip.getMemberShipId() + ",day=" + day);
            day = Math.ceil(day);
            contText.setText(String.format(getString(R.string.monthly_package_time), (int) day));
            contHelpIcon.setVisibility(View.GONE);
        } else if (memberShip.getVipState() == 2) {
            // State 2 shows the auto-renew text and reveals the help icon, which opens
            // showVipHelpDialog.
            contText.setText(R.string.is_vip_auto_renew);
            contHelpIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one tile from its product and shows the recommend badge only when getIsRecom() is 1;
     * the tap handler captures the product, the full list and the tapped view.
     */
    @SuppressLint("SetTextI18n")
    private void bindProductView(View monthView, VipGoldInfo vipGoldInfo, final List<VipGoldInfo> listVipInfo) {
        TextView titleText = (TextView) monthView.findViewById(R.id.vip_cont_order_month_title);
        TextView contentText = (TextView) monthView.findViewById(R.id.vip_cont_order_month_price);
        TextView descText = (TextView) monthView.findViewById(R.id.vip_cont_order_month_desc);
        ImageView vipRecommend = (ImageView) monthView.findViewById(R.id.vip_recommend);
        titleText.setText(vipGoldInfo.getTitle());
        contentText.setText("" + vipGoldInfo.getCoin());
        descText.setText(vipGoldInfo.getDescription());
        if (vipGoldInfo.getIsRecom() == 1) {
            vipRecommend.setVisibility(View.VISIBLE);
        } else {
            vipRecommend.setVisibility(View.GONE);
        }
        monthView.setOnClickListener(v -> onProductSelected(listVipInfo, vipGoldInfo, v));
    }

    private void onProductSelected(List<VipGoldInfo> listVipInfo, VipGoldInfo chlInfo, View view) {
        // Taps on the tile already selected are ignored through its tag. Otherwise every tile is
        // walked, the tapped one selected and the rest cleared, and selectedProduct becomes the
        // tapped product when the list entry at the same index is non-null.
        if (view.getTag() instanceof Boolean && !((Boolean) view.getTag())) {
            for (int i = 0; i < monthLayout.getChildCount(); i++) {
                View backView = monthLayout.getChildAt(i);
                if (view == backView) {
                    setMonthSelected(backView, true);
                    if (listVipInfo.get(i) != null) {
                        selectedProduct = chlInfo;
                    }
                } else {
                    setMonthSelected(backView, false);
                }
            }
        }
    }

    /**
     * Request code 1001 is passed to the Alipay result handler; every request code still reaches
     * the superclass afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d(VipOrderUI.this.getClass().getSimpleName() + " onActivityResult requestCode="
                + requestCode + ",resultCode=" + resultCode);
        if (data != null) {
            AppLogger.d("data.str =" + data.toString());
        }
        switch (requestCode) {
            case 1001:
                AlipayPayment.handleAlipayResult(this, resultCode, 0);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Benefit rows log their own trace id and open a help page. Both buy buttons compare the
     * master's total coins with the selected product's price and show the not-enough-coins dialog
     * when short; otherwise the one-off button calls purchase(false) and the renewal layout
     * purchase(true).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vip_cont_lay:
                LogTraceHelper.logTraceTemp(8);
                openHelpPage("/help/vip_intoRoom");
                break;
            case R.id.vip_cont_lay3:
                LogTraceHelper.logTraceTemp(10);
                openHelpPage("/help/vip_attire");
                break;
            case R.id.vip_cont_lay4:
                LogTraceHelper.logTraceTemp(9);
                openHelpPage("/help/vip_clearFoot");
                break;
            case R.id.vip_cont_lay5:
                LogTraceHelper.logTraceTemp(11);
                openHelpPage("/help/vip_inlineHint");
                break;
            case R.id.vip_order_head_lay_cont_help:
                showVipHelpDialog();
                break;
            case R.id.vip_order_buy_lay:
                if (selectedProduct == null) {
                    break;
                }
                if (MasterManager.getMaster().getTotalCoinCount() < selectedProduct.getCoin()) {
                    CoinManager.showNotEnoughDialog(this);
                } else {
                    purchase(false);
                }
                break;
            case R.id.vip_order_buy_series_lay:
                if (selectedProduct == null) {
                    break;
                }
                if (MasterManager.getMaster().getTotalCoinCount() < selectedProduct.getCoin()) {
                    CoinManager.showNotEnoughDialog(this);
                } else {
                    purchase(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开帮助页面
     */
    private void openHelpPage(String url) {
        // The argument is a path such as "/help/vip_attire", appended to the client API base.
        String myurl = ApiUrls.getApiClientUrl() + url;
        BrowserUI.startBrowser(getContext(), myurl, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    /**
     * 展示vip是否自动续费的提示
     */
    private void showVipHelpDialog() {
        // A single acknowledgment button with no listener; the dialog is shown under this class's
        // simple name as its tag.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder
                .setCancelable(false)
                .setFocusable(false)
                .addText(R.string.vip_order_head_lay_cont_help_message)
                .setTitle(R.string.vip_order_head_lay_cont_help_title)
                .addButton(R.string.common_i_known, (CustomDialog.ButtonClickListener) null)
                .setMessageEnabled(false);

        builder.show(this, VipOrderUI.class.getSimpleName());
    }

    /**
     * 确认购买流程
     * 购买的是不是包月vip
     */
    private void purchase(boolean isVipSeries) {
        int messageId;
        // For a renewal while the master's VIP state is 2, a toast is shown and no dialog opens;
        // otherwise the message names either a renewal or a plain purchase.
        if (isVipSeries) {
            if (MasterManager.getMaster().getVipState() == 2) {
                AppUtils.showToast(R.string.is_vip_auto_renew_description);
                return;
            }
            messageId = R.string.vip_sure_renewal_fee;
        } else {
            messageId = R.string.vip_sure_buy;
        }

        // Confirm hands the dialog to onConfirmPurchase; the cancel button, added first, has no
        // listener.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder
                .setCancelable(false)
                .setTitle("")
                .addText(getApplicationContext().getString(messageId),
                        true,
                        new CustomDialogController.TextViewElement(getContext())
                                .setTextColor(ContextCompat.getColor(getContext(), R.color.single_match_report_dialog_text))
                                .setMargins(0, ViewHelper.dp2px(getContext(), 20),
                                        0, ViewHelper.dp2px(getContext(), 8))
                                .setTextSize(15f))
                .setFocusable(false)
                .setCancelable(true)
                .addButton(R.string.common_confirmation, dialog -> onConfirmPurchase(dialog))
                .addButtonFirst(R.string.common_cancel, null)
                .setMessageEnabled(false);
        builder.show(this, "");
    }

    /**
     * The confirmation dialog is dismissed before the order is sent.
     */
    private void onConfirmPurchase(CustomDialog dialog) {
        dialog.dismiss();
        submitOrder();
    }

    /** 提交vip购买订单 */
    private void submitOrder() {
        // Stops when showNetworkUnavailableIfNeed reports no network; a missing product or empty
        // buy id also sends nothing, and the server's reply is reposted to the UI thread.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (selectedProduct != null && !TextUtils.isEmpty(selectedProduct.getBuyId())) {
            OrnamentApi.buyVip(selectedProduct.getBuyId(),
                    result -> Dispatcher.runOnUiThread(() -> onOrderResult(result)));
        }
    }

    private void onOrderResult(ApiResult2 result) {
        // Membership is refetched on every reply; a data value of -3 opens the not-enough-coins
        // dialog, 0 shows the success toast, and any other value, including null, shows nothing.
        Integer data = (Integer) result.getData();
        fetchVipInfo();
        if (data != null && data == -3) {
            CoinManager.showNotEnoughDialog(this);
        } else if (data != null && data == 0) {
            AppUtils.showToast(R.string.vip_sure_buy_vip_success);
        }
    }

    private void onProductReady(VipGoldInfo goldInfo) {

    }
}
