/*
 * Shows the user's coin, gold bean and cash balances, a list of coin packages to buy, and the cash
 * exchange and withdrawal flows. onInitView builds the views and registers messageIds, and
 * handleMessage reacts to those ids by refreshing balances or showing toasts. A purchase starts
 * when onOrder receives an OrderItem: the item is stored in paymentMethod and handed to a
 * PaymentChannel, and onPaymentTypeChosen can pay the same stored item through another channel.
 * Tapping the cash area fetches fresh honor data and, after an online-time check, offers a coin
 * exchange or an Alipay withdrawal through Payment.exchangeCash. Both of those show a waiting
 * dialog that the 40090026 and 40090027 cases dismiss.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.request.Payment;
import common.ApiUrls;
import common.model2.MediaResource;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;
import common.util.UserHonorCache;
import common.util.VersionManager;

import shop.adapter.BuyCoinAdapter;
import shop.order.OrderCallback;
import shop.order.OrderItem;
import shop.order.VoidCallback;
import shop.pay.AlipayPayment;
import shop.pay.PaymentChannel;
import shop.pay.PaymentChannels;
import shop.wallet.CoinManager;
import shop.wallet.ShopGoodsManager;

public class BuyCoinActUI extends BaseActivity implements View.OnClickListener, PaymentSelectorDialog.PaymentSelectListener, OrderCallback {

    private ListView listView;
    private BuyCoinAdapter adapter;
    private TextView coinNumText;
    private TextView pointText;
    private TextView expireTipText;
    private TextView nextLevelTipText;
    private TextView cashText;
    /**
     * Channel used for the latest payment, replaced on every onOrder or onPaymentTypeChosen call.
     */
    private PaymentChannel paymentHandler;
    /**
     * Order item saved by onOrder and reused by onPaymentTypeChosen; it is null until onOrder has
     * run once.
     */
    private OrderItem paymentMethod;
    /**
     * Ids passed to registerMessages in onInitView; 40090018 has no case in handleMessage and
     * falls to default.
     */
    private int[] messageIds = new int[]{
            40090018,
            40090021,
            40090003,
            40090026,
            40090027
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyCoinActUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every branch returns false, including unlisted ids.
        switch (msg.what) {
            case 40090003:
                refreshCoinInfo();
                // refreshCoinInfo already sets the cash label through refreshCoinCounts, so on
                // this id the cash text is written twice with the same value.
                refreshCashText();
                break;
            case 40090021:
                showToast(R.string.payment_success);
                UserSettings.setHasFirstBuy(0);
                break;
            case 40090026:
                refreshCashText();
                dismissWaitingDialog();
                break;
            case 40090027:
                // arg1 of zero means the exchange succeeded; any other value shows the failure
                // toast.
                if (msg.arg1 == 0) {
                    showToast(R.string.shop_exchange_coin_success);
                } else {
                    showToast("兑换失败");
                }
                dismissWaitingDialog();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_buy_coin_act);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.buy_coin_title);
        getHeader().getRightView().setText(R.string.buy_coin_detail);
        getHeader().getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WalletTradeRecordActUI.launch(BuyCoinActUI.this);
            }
        });
        coinNumText = findViewById(R.id.remainder_coin_num);
        pointText = findViewById(R.id.reminder_point);
        expireTipText = findViewById(R.id.ui_my_wallet_expire_tip);
        nextLevelTipText = (TextView) $(R.id.ui_my_wallet_next_level_tip);
        cashText = findViewById(R.id.tv_cash);
        listView = findViewById(R.id.coin_list_view);
        adapter = new BuyCoinAdapter(this, CoinManager.getCoinInfoList());
        listView.setAdapter(adapter);
        // Rows are not clickable through the ListView itself, so purchases have to reach the
        // activity through the adapter listener set below.
        listView.setEnabled(false);
        findViewById(R.id.layout_coin_exchange).setOnClickListener(this);
        View cashBackLayout = findViewById(R.id.layout_cash_back);
        // Visibility is decided once, from the cash value at view creation, and is not updated
        // when cash changes later.
        if (MasterManager.getMaster().getCash() == 0) {
            cashBackLayout.setVisibility(View.GONE);
        }
        cashBackLayout.setOnClickListener(this);
        // The adapter receives this activity as its listener, and the activity implements
        // OrderCallback, whose onOrder starts a purchase.
        adapter.setListener(this);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // Cached balances are drawn before the network check, so the header is filled even when
        // offline and the method returns early.
        refreshCoinInfo();
        AppLogger.d("demo_wallet", "initData()...");
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        CoinManager.loadCoinInfoList(new VoidCallback() {
            @Override
            public void onDone() {
                // The adapter is only touched on the UI thread, so the callback posts its notify
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.d("demo_wallet", "initData()...run()");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void refreshCoinInfo() {
        // 小金币过期信息
        if (MasterManager.getMaster().getExpireCoinCoinCount() > 0) {
            String expireCoin = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getExpireCoinCoinCount()));
            SpannableStringBuilder text = new SpannableStringBuilder(String.format(getString(R.string.coin_expire_tip), expireCoin));
            // The colour span starts at fixed offset 12 of the formatted tip and ends at 13 plus
            // the number's length. For expireCoin "1,234" (length 5) it covers offsets 12 to 17,
            // so it lines up only while coin_expire_tip places the number at offset 12.
            text.setSpan(new ForegroundColorSpan(0xfff23a4b), 12, 13 + expireCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            expireTipText.setVisibility(View.VISIBLE);
            expireTipText.setText(text);
        } else {
            expireTipText.setVisibility(View.GONE);
        }
        // 金币和金豆数
        refreshCoinCounts();
        // 财富等级提示
        UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
        long currentWealth = honor.getWealth();
        WealthLevelConfig table = ConfigTableManager.getTable(WealthLevelConfig.class);
        MediaResource nextLevel = table.getNextLevel(honor.getWealth());
        if (nextLevel != null) {
            // Remaining wealth is the next level's threshold (getStartTime) minus current wealth;
            // for example 5000 - 3200 gives 1800.
            long wealthCountLeft = nextLevel.getStartTime() - currentWealth;
            String nextLevelName = nextLevel.getName();
            nextLevelTipText.setText(getString(R.string.coin_next_level_tips, String.valueOf(wealthCountLeft), nextLevelName));
            // The tip text is prepared only when a next level exists, but both branches leave the
            // view hidden.
            nextLevelTipText.setVisibility(View.GONE);
        } else {
            nextLevelTipText.setVisibility(View.GONE);
        }
    }

    private void refreshCashText() {
        String cashCountStr = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getCash()));
        String cashStr = "现金" + cashCountStr;
        cashText.setText(cashStr);
    }

    private void refreshCoinCounts() {

        // The three balances come from the same master object, so one refresh shows a consistent
        // snapshot.
        String smallCoinCountStr = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getTotalCoinCount()));
        String pointStr = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String cashStr = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getCash()));
        String point = getString(R.string.shop_gold_beans_meui) + pointStr;

        coinNumText.setText(smallCoinCountStr);
        pointText.setText(point);
        String cash = "现金" + cashStr;
        cashText.setText(cash);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_coin_exchange:
                BrowserUI.startBrowser(this, ApiUrls.getWwwBaseUrl() + "client-point-store/dist/",
                        false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), false);
                break;
            case R.id.layout_cash_back:
                int cash = MasterManager.getMaster().getCash();
                // Repeats the zero check because the layout's visibility was fixed in onInitView
                // and cash may have changed since then.
                if (cash == 0) {
                    showToast("没有现金可以兑换");
                    return;
                }
                showWaitingDialog(R.string.loading);
                // The waiting dialog is dismissed in both onCallback and onTimeout, so it cannot
                // outlive the request; a non-zero errCode ends silently with no message.
                UserHonorCache.requestHonor(MasterManager.getMasterId(), new Callback<UserHonor>() {
                    @Override
                    public void onCallback(int requestId, int errCode, UserHonor honor) {
                        dismissWaitingDialog();
                        if (errCode != 0) {
                            return;
                        }
                        int onlineMinutes = honor.getOnlineMinutes();
                        // Withdrawal needs at least 30 online minutes; with 12 minutes the toast
                        // reads 18 minutes remaining.
                        if (onlineMinutes < 30) {
                            int minutesLeft = 30 - onlineMinutes;
                            showToast(minutesLeft + "分钟后可提现");
                        } else {
                            BottomSheetDialog dialog = new BottomSheetDialog(BuyCoinActUI.this);
                            dialog.setContentView(R.layout.dialog_cash_back);
                            dialog.findViewById(R.id.tv_exchange_coin).setOnClickListener((View v) -> {
                                dialog.dismiss();
                                new AlertDialogEx.Builder(BuyCoinActUI.this)
                                        .setMessage(String.format("确定把%d元现金兑换%d金币吗？", cash, cash * 20))
                                        .setPositiveButton(R.string.common_ok, (dialog1, which) -> {
                                            // Mode 0 with an empty account is the coin exchange,
                                            // while the Alipay path uses mode 1 with the typed
                                            // account.
                                            Payment.exchangeCash(0, "");
                                            dialog1.dismiss();
                                            // Shown after the request is sent; the 40090026 or
                                            // 40090027 case in handleMessage dismisses it.
                                            showWaitingDialog(R.string.loading);
                                        })
                                        .setNegativeButton(R.string.common_cancel, (dialog12, which) -> dialog12.dismiss())
                                        .create().show();
                            });
                            dialog.findViewById(R.id.tv_cash_back).setOnClickListener((View v) -> {
                                dialog.dismiss();
                                View alipayView = LayoutInflater.from(BuyCoinActUI.this)
                                        .inflate(R.layout.dialog_cash_back_alipay, null, false);
                                AlertDialog alipayDialog = new AlertDialog.Builder(BuyCoinActUI.this, R.style.DimDialogStyle)
                                        .setView(alipayView)
                                        .show();
                                View okButton = alipayView.findViewById(R.id.btn_ok);
                                EditText accountInput = (EditText) alipayView.findViewById(R.id.et_pay_id);
                                accountInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // The OK button is enabled only while the account field
                                        // has at least one character.
                                        okButton.setEnabled(charSequence.length() > 0);
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                                okButton.setOnClickListener(v2 -> {
                                    // The account is read untrimmed and is shown as typed in the
                                    // confirmation text.
                                    String account = accountInput.getText().toString();
                                    new AlertDialogEx.Builder(BuyCoinActUI.this)
                                            .setMessage("确定您的支付宝账号为" + account + "吗？")
                                            .setPositiveButton(R.string.common_ok, (dialog14, which) -> {
                                                Payment.exchangeCash(1, account);
                                                // The input dialog closes only on confirmation;
                                                // cancelling the confirmation leaves it open so the
                                                // account can be edited.
                                                alipayDialog.dismiss();
                                                showWaitingDialog(R.string.loading);
                                            })
                                            .setNegativeButton(R.string.common_cancel, (dialog13, which) -> dialog13.dismiss())
                                            .create().show();
                                });
                                alipayView.findViewById(R.id.btn_cancel).setOnClickListener(v2 -> alipayDialog.dismiss());
                            });
                            dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
                            dialog.show();
                        }
                    }

                    @Override
                    public void onTimeout(int requestId) {
                        dismissWaitingDialog();
                    }
                }, true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOrder(OrderItem orderItem) {
        // Returns before paymentMethod is replaced, so an offline attempt keeps the previous order
        // item.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        paymentMethod = orderItem;
        // The VIP build always pays through the Huawei channel and skips Alipay; getSelfActivity
        // returns this same activity.
        if (VersionManager.isVipChannel()) {
            paymentHandler = PaymentChannels.getHuaweiChannel();
            paymentHandler.pay(getSelfActivity(), paymentMethod);
            return;
        }
        paymentHandler = PaymentChannels.getAlipayChannel();
        paymentHandler.pay(this, orderItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("BuyCoinActUI onActivityResult requestCode=" + requestCode + ",resultCode="
                + resultCode);
        if (data != null) {
            AppLogger.d("data.str =" + data.toString());
        }

        // Only request code 1001 is treated as an Alipay result; all codes still reach super
        // afterwards.
        if (requestCode == 1001) {
            AlipayPayment.showPayResult(this, resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatsHelper.onPause so each visible period is reported as one session.
        StatsHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onPause(this);
    }

    @Override
    public void onPaymentTypeChosen(int type) {
        // 1 selects WeChat, 2 Alipay and 3 Huawei, each paying the stored paymentMethod; any other
        // value does nothing.
        switch (type) {
            case 1:
                paymentHandler = PaymentChannels.getWeixinChannel();
                paymentHandler.pay(this, paymentMethod);
                break;
            case 2:
                paymentHandler = PaymentChannels.getAlipayChannel();
                paymentHandler.pay(this, paymentMethod);
                break;
            case 3:
                paymentHandler = PaymentChannels.getHuaweiChannel();
                paymentHandler.pay(this, paymentMethod);
                break;
        }
    }

    private BaseActivity getSelfActivity() {
        return this;
    }
}
