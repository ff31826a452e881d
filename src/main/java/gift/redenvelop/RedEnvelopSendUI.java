/*
 * Activity screen for sending a red envelope into the current chat room: the user enters a number
 * of recipients, a coin total and an optional postscript, then sends them through
 * GiftRequest.spreadGift. Text watchers parse the two number fields into count and totalCoin and
 * then call refreshSendState. That method first picks at most one error tip and then enables the
 * send button only when all limits hold. The sending flag is set when a request goes out and
 * cleared in onSendResult, which handleMessage reaches on message 40150013. Coin figures are read
 * from MasterManager on each refresh.
 */
package gift.redenvelop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.Payment;
import api.cpp.request.GiftRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.redenvelop.util.RedEnvelopUtils;

public class RedEnvelopSendUI extends BaseActivity implements View.OnClickListener {

    /**
     * Message ids registered in onCreate; handleMessage has a case for each of the four, so an id
     * added here needs a matching case there.
     */
    private final int[] messageIds = new int[]{
            40090003,
            40120252,
            40120251,
            40150013
    };

    /**
     * Parsed coin total from totalCoinEdit; it is 0 while the field is empty and keeps its
     * previous value when the text does not parse as an int.
     */
    private long totalCoin = 0;    //金币
    private int count = 0;    //发放人数
    /**
     * countEmpty and coinEmpty tell an empty field apart from a typed 0, so the zero-count and
     * count-versus-coin tips stay hidden until the user has typed something.
     */
    private boolean countEmpty = true;    //发放人数是否为空
    private boolean coinEmpty = true;    //发放金币是否为空
    /**
     * True from a send click until onSendResult; while it is set, refreshSendState keeps the
     * button disabled so a second request cannot be started.
     */
    private boolean sending = false;    //红包正在发送

    private TextView errorText;    //错误提示
    private EditText countEdit;    //设置人数编辑框
    private EditText totalCoinEdit;    //设置金币编辑框
    private TextView myCoinText;    //我的金币
    private EditText postscriptEdit;    //设置附言编辑框
    private Button sendButton;    //发送按钮
    private TextView buyCoinText;    //充值金币按钮
    private LinearLayout container;

    private SimpleTextWatcher countWatcher;    //人数文字监听
    private SimpleTextWatcher coinWatcher;    //金币文字监听
    private SimpleTextWatcher postscriptWatcher;    //附言文字监听

    public static void start(Context context) {
        context.startActivity(new Intent(context, RedEnvelopSendUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // On 40090003 both the coin line and the button are refreshed, because the checks in
        // refreshSendState read the master's coin counts; every case returns false.
        switch (msg.what) {
            case 40090003:
                refreshCoinText();
                refreshSendState();
                break;

            case 40120251:
            case 40120252:
                refreshSendState();
                break;

            case 40150013:
                // arg1 carries the result code that onSendResult switches on.
                onSendResult(msg.arg1);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_red_envelop);
    }

    @Override
    protected void onInitView() {
        setupHeader();

        bindViews();
        // The button starts disabled and the tip hidden; onInitData later recomputes both from the
        // current input.
        setSendEnabled(false);
        errorText.setVisibility(View.INVISIBLE);
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.red_envelop));
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        getHeader().getLeftIconView().setImageResource(R.drawable.common_exit_icon_selector);
        findViewById(R.id.v5_common_header).setBackgroundColor(getResources().getColor(R.color.red_envelop_title));
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        errorText = (TextView) $(R.id.tv_red_envelop_error);
        countEdit = (EditText) $(R.id.et_red_envelop_count);
        totalCoinEdit = (EditText) $(R.id.et_total_coin);
        myCoinText = (TextView) $(R.id.tv_red_envelop_my_coin);
        postscriptEdit = (EditText) $(R.id.et_red_envelop_postscript);
        sendButton = (Button) $(R.id.bt_red_envelop_send);
        buyCoinText = (TextView) $(R.id.tv_red_envelop_buy_coin);
        container = (LinearLayout) $(R.id.ll_container);
    }

    /**
     * Disabling uses setClickable plus colors rather than setEnabled, so the look and the click
     * handling change together; setRoundColor requires the button background to be a
     * GradientDrawable.
     */
    private void setSendEnabled(boolean enable) {
        sendButton.setClickable(enable);
        sendButton.setTextColor(getResources().getColor(enable ? R.color.white : R.color.red_envelop_send_text));
        RedEnvelopUtils.setRoundColor(sendButton, getResources().getColor(enable ? R.color.red_envelop_title : R.color.red_envelop_send_wrong));
    }

    @Override
    protected void onInitData() {

        // Asks for fresh currency info, passing the master id as both arguments; the refresh calls
        // below use the cached counts until message 40090003 triggers another refresh.
        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());

        refreshCoinText();
        refreshSendState();
        //设置输入监听事件
        setupListeners();
    }

    private void refreshCoinText() {
        // Shows the total coins and the recharged coins side by side; only the recharged figure
        // from getGoldCoinCount is used as the spending limit in refreshSendState.
        myCoinText.setText(String.format("当前金币: %d   充值金币: %d", MasterManager.getMaster().getTotalCoinCount(), MasterManager.getMaster().getGoldCoinCount()));
    }

    /**
     * 设置文字输入监听
     */
    private void setupListeners() {

        countWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field resets count to 0 but sets countEmpty, so no zero-count tip
                // appears.
                if (s.toString().equals("")) {    //未输入人数，为空
                    RedEnvelopSendUI.this.count = 0;
                    countEmpty = true;
                } else {
                    // Input too long for an int keeps the previous count.
                    try {
                        RedEnvelopSendUI.this.count = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // The previous count is kept.
                    }
                    countEmpty = false;
                }
                refreshSendState();
                // The watcher detaches itself before rewriting the text, otherwise setText would
                // call onTextChanged again and recurse; normalizing drops leading zeros, e.g.
                // typing 007 gives count 7 and the field shows 7 with the caret after it.
                countEdit.removeTextChangedListener(this);
                // A typed 0 is left as it is, so the field keeps showing 0 and refreshErrorTip
                // reports the zero-count error.
                if (RedEnvelopSendUI.this.count != 0) {    //人数不为0时重新设置规范后的文本
                    countEdit.setText(String.valueOf(RedEnvelopSendUI.this.count));    //重新设置新的文本
                    countEdit.setSelection(String.valueOf(RedEnvelopSendUI.this.count).length());    //设置光标位置
                }
                countEdit.addTextChangedListener(this);
            }
        };

        coinWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {    //未输入金币
                    totalCoin = 0;
                    coinEmpty = true;
                } else {
                    // parseInt limits input to int range even though totalCoin is a long; input
                    // too long for an int keeps the previous value.
                    try {
                        totalCoin = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // The previous value is kept.
                    }
                    coinEmpty = false;
                }
                refreshSendState();
                // Non-empty input is written back as the parsed number, e.g. 05 becomes 5; if the
                // text did not parse, the field is reset to the previous totalCoin.
                if (!s.toString().equals("")) {    //为空不设置
                    totalCoinEdit.removeTextChangedListener(this);
                    totalCoinEdit.setText(String.valueOf(totalCoin));
                    totalCoinEdit.setSelection(String.valueOf(totalCoin).length());
                    totalCoinEdit.addTextChangedListener(this);
                }

            }
        };

        postscriptWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The postscript is rewritten on every change, even when nothing was replaced,
                // which also moves the caret to the end; detaching first stops setText from
                // re-entering this watcher.
                postscriptEdit.removeTextChangedListener(this);
                /* 将制表符及换行符替换为空格 */
                String newPostScript = postscriptEdit.getText().toString().replace("\t", " ").replace("\n", " ");
                postscriptEdit.setText(newPostScript);
                postscriptEdit.setSelection(newPostScript.length());
                postscriptEdit.addTextChangedListener(this);
            }
        };

        totalCoinEdit.addTextChangedListener(coinWatcher);    //金币
        countEdit.addTextChangedListener(countWatcher);    //人数
        postscriptEdit.addTextChangedListener(postscriptWatcher);    //附言

        // A restored non-empty coin field is reset to 0 after the watcher is attached, so the
        // watcher sets totalCoin to 0 and coinEmpty to false.
        if (!totalCoinEdit.getText().toString().equals("")) {
            totalCoinEdit.setText(String.valueOf(0));
        }

        buyCoinText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refreshSendState();
        container.setOnClickListener(this);
    }

    /**
     * 刷新发送按钮状态
     */
    private void refreshSendState() {
        refreshErrorTip();
        // Example: with 200 recharged coins, count 10 and totalCoin 50 enable the button;
        // totalCoin 300, count 0, count 101, or count 60 against totalCoin 50 each disable it.
        if (totalCoin > getGoldCoinCount() || count > 100 || count == 0 || count > totalCoin || sending) {
            setSendEnabled(false);
        } else {
            setSendEnabled(true);
        }
    }

    /**
     * 刷新错误提示
     */
    private void refreshErrorTip() {
        // Checks run in a fixed priority and return at the first hit, so only one tip shows: coin
        // shortfall, then zero count, then more than 100 recipients, then more recipients than
        // coins; the index passed to getErrorMessage selects the text.
        if (totalCoin > getGoldCoinCount()) {    //红包金币大于拥有的金币数量
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(RedEnvelopUtils.getErrorMessage(0));
            return;
        }
        totalCoinEdit.setTextColor(getResources().getColor(R.color.red_envelop_text));
        errorText.setVisibility(View.INVISIBLE);
        if (count == 0 && !countEmpty) {    //人数为0，错误提示
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(RedEnvelopUtils.getErrorMessage(2));
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        if (count > 100) {    //发放人数大于100,错误提示
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(RedEnvelopUtils.getErrorMessage(1));
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        // coinEmpty suppresses this tip while the coin field is blank, even though totalCoin is 0
        // then.
        if (count > totalCoin && !coinEmpty) {    //发放人数大于金币数，错误提示
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(RedEnvelopUtils.getErrorMessage(3));
            return;
        } else {
            errorText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns the master's recharged coin count, not the total shown first in myCoinText.
     */
    public long getGoldCoinCount() {
        return MasterManager.getMaster().getGoldCoinCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the three watchers; removeWatcher ignores a null view or watcher, e.g. when
        // onDestroy runs before setupListeners has created them.
        RedEnvelopUtils.removeWatcher(countEdit, countWatcher);
        RedEnvelopUtils.removeWatcher(totalCoinEdit, coinWatcher);
        RedEnvelopUtils.removeWatcher(postscriptEdit, postscriptWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_container:    //隐藏软键盘
                hideSoftKeyBoard();
                break;

            case R.id.tv_red_envelop_buy_coin:    //充值按钮
                RedEnvelopUtils.openBuyCoin(this);
                break;

            case R.id.bt_red_envelop_send:    //发送按钮
                // The postscript is trimmed and tab/newline-normalized again here, and an empty
                // result falls back to the default postscript string.
                String newPostScript = postscriptEdit.getText().toString().trim().replace("\t", " ").replace("\n", " ");
                String postscript = TextUtils.isEmpty(newPostScript) ? getString(R.string.red_envelop_postscript) : newPostScript;
                // With no network only a toast is shown and sending stays false.
                if (NetworkHelper.isConnected(this)) {

                    // sending is set and the button disabled before the request, and onSendResult
                    // clears them; the request itself is issued only when the chat room info is
                    // present and valid.
                    sending = true;
                    setSendEnabled(false);

                    RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                    if (roomInfo != null && roomInfo.isValid()) {
                        // Sends type 1 with gift id 2002, the value
                        // RedEnvelopUtils.isRedEnvelopSent checks for; the room id and totalCoin
                        // are narrowed to int.
                        GiftRequest.spreadGift(1, (int) roomInfo.getRoomId(), MasterManager.getMasterName(), 2002, (int) totalCoin, count, postscript);
                    }
                } else {
                    showToast(getText(R.string.common_network_unavailable));
                }
                break;
        }

    }

    /**
     * Clears sending first so refreshSendState can enable the button again; code 0 closes the
     * screen, 1020017 shows the not-enough-coins toast, and any other code a generic failure
     * toast.
     */
    public void onSendResult(int errorCode) {
        sending = false;
        refreshSendState();
        switch (errorCode) {
            case 0:
                showToast(getText(R.string.red_envelop_send_success));
                finish();
                break;

            case 1020017:    //金币不足
                showToast(getText(R.string.chat_room_distribute_coin_not_enough));
                break;

                default:
                    showToast(getText(R.string.red_envelop_spread_failed));
                    break;
        }
    }
}
