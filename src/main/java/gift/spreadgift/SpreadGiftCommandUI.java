/*
 * Fragment for a command red envelope: the user sets a coin amount, a number of grabbers and a
 * command phrase, then distributes them with GiftRequest.spreadGift as send type 4 and gift id
 * 2001. Watchers on the three fields parse or filter the text into coinCount, grabNum and command.
 * Each change calls refreshSendState, which shows at most one tip and enables the distribute
 * button only when all limits hold. sending is set when a request goes out and cleared in
 * onSendResult, the SpreadGiftSendCallback method. Coin limits use the master's total coin count,
 * refreshed when message 40090003 arrives.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.Payment;
import api.cpp.request.GiftRequest;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import common.ui.BaseFragment;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.BuyCoinActUI;

/**
 * 口令红包
 */
public class SpreadGiftCommandUI extends BaseFragment implements SpreadGiftSendCallback {

    private View grabNumTip;
    private View coinNotEnoughTip;
    private View grabNumZeroTip;
    private View peopleNumTip;
    private EditText commandEdit;
    private EditText coinCountEdit;
    private EditText grabNumEdit;
    private Button distributeButton;
    private TextView chargeCoinButton;
    private TextView myCoinText;

    /**
     * Send type passed to spreadGift; set to 4 in initDefaults.
     */
    private int sendType;
    /**
     * Binds the command field with its 18-character limit and watcher; it is unbound in
     * onDestroyView.
     */
    private TextWatcherBinder inputHelper;

    private int coinCount = 0;
    private int defaultCoinCount = 0;
    private int grabNum = 0;
    private String command = "";
    private boolean sending = false;
    /**
     * Tells an empty grab field apart from a typed 0, so the zero tip only appears after the user
     * enters 0.
     */
    private boolean grabNumEmpty = true;

    private int[] messageIds = new int[] {
            40090003,
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40090003:
                refreshMyCoin();
                refreshSendState();
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ui_spread_gift_command, container, false);
        // Views are bound before initDefaults because it reads coinCountEdit and the refresh
        // methods touch the tip views.
        bindViews(contentView);
        initDefaults();
        registerMessages(messageIds);
        return contentView;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View contentView) {
        //口令红包
        grabNumTip = contentView.findViewById(R.id.grab_people_num_tip);    //抢红包人数超过100人
        coinNotEnoughTip = contentView.findViewById(R.id.coin_not_enough);    //金币不足提示
        grabNumZeroTip = contentView.findViewById(R.id.grab_people_num_is_zero);    //抢红包人数为0
        peopleNumTip = contentView.findViewById(R.id.people_num_must_be_more_than_gift_worth);    //人数>金币数
        commandEdit = (EditText) contentView.findViewById(R.id.set_command);    //口令红包，最多18个字符
        // Limits the command to 18 characters, the same limit used by the caret check in the
        // command watcher and by bindInputWithCallback.
        commandEdit.setFilters(new InputFilter[]{new MaxLengthFilter(18)});
        coinCountEdit = (EditText) contentView.findViewById(R.id.coin_count_edit_text);    //红包金币数
        grabNumEdit = (EditText) contentView.findViewById(R.id.grab_people_num_edit_text);    //抢红包人数
        myCoinText = (TextView) contentView.findViewById(R.id.my_coin);    //我的金币数
        chargeCoinButton = (TextView) contentView.findViewById(R.id.charge_coin_btn);    //充值
        chargeCoinButton.setOnClickListener(this::onChargeClick);
        distributeButton = (Button) contentView.findViewById(R.id.distribute_gift_button);    //发放
        distributeButton.setOnClickListener(this::onDistributeClick);

        SimpleTextWatcher coinCountWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    coinCount = 0;
                } else {
                    // Digits beyond int range keep the previous count.
                    try {
                        coinCount = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // The previous count is kept.
                    }
                }

                refreshSendState();
                // Non-empty input is written back as the parsed number, e.g. 012 becomes 12, and
                // the watcher detaches first so setText does not re-enter it; there is no empty
                // flag here, so an empty field counts as 0 coins.
                if (!s.toString().equals("")) {
                    coinCountEdit.removeTextChangedListener(this);
                    coinCountEdit.setText(String.valueOf(coinCount));
                    coinCountEdit.setSelection(String.valueOf(coinCount).length());
                    coinCountEdit.addTextChangedListener(this);
                }
            }
        };
        coinCountEdit.addTextChangedListener(coinCountWatcher);

        SimpleTextWatcher grabNumWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    SpreadGiftCommandUI.this.grabNum = 0;
                    grabNumEmpty = true;
                } else {
                    try {
                        SpreadGiftCommandUI.this.grabNum = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Input too long for an int keeps the previous number.
                    }
                    grabNumEmpty = false;
                }

                refreshSendState();
                grabNumEdit.removeTextChangedListener(this);
                // A typed 0 is left in the field so the zero tip can show; other values drop
                // leading zeros, e.g. 050 becomes 50 with the caret at the end.
                if (SpreadGiftCommandUI.this.grabNum != 0) {
                    grabNumEdit.setText(String.valueOf(SpreadGiftCommandUI.this.grabNum));
                    grabNumEdit.setSelection(String.valueOf(SpreadGiftCommandUI.this.grabNum).length());
                }
                grabNumEdit.addTextChangedListener(this);
            }
        };
        grabNumEdit.addTextChangedListener(grabNumWatcher);

        TextWatcher commandWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, filters it and writes it back only when filtering
                // changed it; that setText calls this watcher again, but the text is then already
                // filtered, so the recursion stops after one pass.
                String commandStr = SpreadGiftCommandUI.this.commandEdit.getText().toString();
                String newStr = filterCommand(commandStr.toString());
                if (!commandStr.equals(newStr)) {
                    commandEdit.setText(newStr);
                    // The caret is moved only when the filtered text fits the 18-character field
                    // limit.
                    if (newStr.length() <= 18) {
                        commandEdit.setSelection(newStr.length());
                    }
                }
                // command holds the trimmed text, and an empty command keeps the distribute button
                // disabled without showing any tip.
                if ("".equals(newStr.trim())) {
                    SpreadGiftCommandUI.this.command = "";
                } else {
                    SpreadGiftCommandUI.this.command = newStr.trim();
                }
                refreshSendState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputHelper = new TextWatcherBinder();
        inputHelper.bindInputWithCallback(commandEdit, 18, null, commandWatcher);
    }

    private void onChargeClick(View v) {
        BuyCoinActUI.start(getActivity());
    }

    private void onDistributeClick(View v) {
        sendGift();
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {

        // Type 4 is sent with every distribute request from this fragment.
        sendType = 4;

        // A restored non-empty coin field is reset to defaultCoinCount, which is 0; this runs the
        // coin watcher.
        if (!coinCountEdit.getText().toString().equals("")) {
            coinCountEdit.setText(String.valueOf(defaultCoinCount));
        }

        refreshMyCoin();
        refreshSendState();

        // Requests fresh currency info for the master after the first refresh, which used the
        // cached counts.
        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
    }

    /**
     * 发送礼物
     */
    private void sendGift(){
        // The room id is read before the network check and narrowed to int.
        int roomId = (int) ChatRoomManager.getRoomInfo().getRoomId();
        if (NetworkHelper.isConnected(getActivity())) {
            // sending is set and the button disabled until onSendResult; when offline, only a
            // toast is shown and both stay unchanged.
            sending = true;
            distributeButton.setEnabled(false);
            GiftRequest.spreadGift(sendType,roomId,MasterManager.getMasterName(),2001, coinCount, grabNum, command);
        } else {
            AppUtils.showToast(getActivity().getText(R.string.common_network_unavailable));
        }
    }

    /**
     * 刷新我的金币
     */
    private void refreshMyCoin() {
        myCoinText.setText(getString(R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    /**
     * 刷新发放按钮状态
     */
    private void refreshSendState() {
        // Tinting is guarded by isAdded because getResources throws when the fragment is not
        // attached to an activity.
        if (coinCount > getMyCoin()) {
            coinNotEnoughTip.setVisibility(View.VISIBLE);
            if (isAdded()) {
                coinCountEdit.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            }
        } else {
            if (isAdded()) {
                coinCountEdit.setTextColor(getResources().getColor(R.color.common_red));
            }
            coinNotEnoughTip.setVisibility(View.GONE);
        }

        // Tips are ordered as coin shortfall, zero grabbers, more than 100 grabbers, then more
        // grabbers than coins; each later tip appears only while all earlier ones are GONE, so at
        // most one is visible.
        if (grabNum == 0 && !grabNumEmpty && coinNotEnoughTip.getVisibility() == View.GONE) {
            grabNumZeroTip.setVisibility(View.VISIBLE);
        } else {
            grabNumZeroTip.setVisibility(View.GONE);
        }

        if (grabNum > 100 && coinNotEnoughTip.getVisibility() == View.GONE && grabNumZeroTip.getVisibility() == View.GONE) {
            grabNumTip.setVisibility(View.VISIBLE);
        } else {
            grabNumTip.setVisibility(View.GONE);
        }

        if (grabNum > coinCount && coinNotEnoughTip.getVisibility() == View.GONE && grabNumZeroTip.getVisibility() == View.GONE && grabNumTip.getVisibility() == View.GONE) {
            peopleNumTip.setVisibility(View.VISIBLE);
        } else {
            peopleNumTip.setVisibility(View.GONE);
        }

        // Example: with 100 total coins and a command, coinCount 10 with grabNum 20 shows only
        // peopleNumTip and disables the button, while grabNum 5 enables it.
        if (coinCount > getMyCoin() || grabNum > 100 || grabNum == 0 || grabNum > coinCount || sending || "".equals(command)) {
            distributeButton.setEnabled(false);
        } else {
            distributeButton.setEnabled(true);
        }
    }

    public int getMyCoin() {
        // The long total coin count is narrowed to int so it can be compared with coinCount.
        return (int) MasterManager.getMaster().getTotalCoinCount();
    }

    public String filterCommand(String str) {
        // Removes every character that is not an ASCII letter, digit or CJK ideograph in U+4E00 to
        // U+9FA5, e.g. "ab c!1" becomes "abc1"; the pattern is compiled again on each call.
        Pattern p = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void onSendResult(int errorCode) {
        // Clears sending first so the button can be enabled again; 0 closes the host activity,
        // 1020017 and 1020047 show their own toasts, and any other code a generic failure toast.
        sending = false;
        refreshSendState();
        switch (errorCode) {
            case 0:
                getActivity().finish();
                break;

            case 1020017:    //金币不足
                showToast(getText(R.string.chat_room_distribute_coin_not_enough));
                break;

            case 1020047:    //口令含敏感词
                showToast(R.string.chat_room_distribute_gift_sensitive);
                break;

            default:
                showToast(getText(R.string.chat_room_distribute_gift_fail));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the command field from inputHelper when the view is torn down.
        if (inputHelper != null) {
            inputHelper.unbind(commandEdit);
        }
    }
}
