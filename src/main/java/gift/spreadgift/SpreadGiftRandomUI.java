/*
 * Fragment form for spreading a coin gift among a number of grabbers. The user types a coin
 * amount, a grabber count and an optional note, and each edit reparses the numbers into fields and
 * reruns refreshTipsAndButton. That method shows at most one warning and enables the send button
 * only for a valid combination. Clicking send posts GiftRequest.spreadGift with gift id 2001 and
 * keeps sending set until onSendResult reports the outcome. Registered messages re-render the
 * balance and revalidate, since the coin limit depends on it.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.Payment;
import api.cpp.request.GiftRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import common.config2.ConfigKey;
import common.ui.BaseFragment;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import shop.BuyCoinActUI;

/**
 * 分发礼物随机
 *
 */

public class SpreadGiftRandomUI extends BaseFragment implements View.OnClickListener, SpreadGiftSendCallback {

    /**
     * Warning views, checked in this priority order by refreshTipsAndButton; each later one is
     * shown only while the earlier ones are hidden, so at most one is visible at a time.
     */
    private View grabPeopleNumTipView, coinNotEnoughView, grabPeopleNumIsZeroView, peopleNumExceedsWorthView;
    private EditText coinCountEdit, grabPeopleNumEdit, postscriptEdit;
    private TextView myCoinText, roomCoinText, chargeCoinButton;
    private Button distributeGiftButton;
    private TextWatcherBinder inputHelper;
    private int fromType;
    private int roomId;//所在房号
    /**
     * Coin amount parsed from coinCountEdit; 0 while the field is empty.
     */
    private int coinCount = 0;
    private int initialCoinCount = 0;
    private int grabPeopleNum = 0;
    /**
     * True from the send click until onSendResult; keeps the send button disabled while a request
     * is outstanding.
     */
    private boolean sending = false;
    /**
     * Separates an empty grabber field from a typed 0, so the zero warning appears only for an
     * explicit zero.
     */
    private boolean grabPeopleNumEmpty = true;

    // messages that refresh the coin display
    private int[] messageIds = new int[]{
            40090003,
            40120252,
            40120251
    };

    /**
     * Both branches revalidate after touching the balance display, because the coin-not-enough
     * check compares against the current balance. 40090003 also rewrites the balance text, while
     * the other two ids only switch which balance view is visible. Returns false for every id.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40090003:
                refreshMyCoin();
                refreshTipsAndButton();
                break;
            case 40120251:
            case 40120252:
                showMyCoinOnly();
                refreshTipsAndButton();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * initViews must run before initWatchers, which attaches listeners to the views found there
     * and reads the arguments; messages are registered last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_send_distribute_gift_random, container, false);
        setFallbackView(view);
        initViews(view);
        initWatchers();
        registerMessages(messageIds);
        return view;
    }

    private void initViews(View view) {
        grabPeopleNumTipView = view.findViewById(R.id.grab_people_num_tip);
        coinNotEnoughView = view.findViewById(R.id.coin_not_enough);
        grabPeopleNumIsZeroView = view.findViewById(R.id.grab_people_num_is_zero);
        peopleNumExceedsWorthView = view.findViewById(R.id.people_num_must_be_more_than_gift_worth);

        coinCountEdit = view.findViewById(R.id.coin_count_edit_text);
        grabPeopleNumEdit = view.findViewById(R.id.grab_people_num_edit_text);
        postscriptEdit = view.findViewById(R.id.postscript_edit_text);
        // The note is capped at 25 by MaxLengthFilter, the same limit passed to TextWatcherBinder
        // in initWatchers.
        postscriptEdit.setFilters(new InputFilter[]{new MaxLengthFilter(25)});

        myCoinText = (TextView) $(R.id.my_coin);
        roomCoinText = (TextView) $(R.id.room_coin);

        chargeCoinButton = view.findViewById(R.id.charge_coin_btn);

        // Hint comes from config, falling back to the default tip string.
        postscriptEdit.setHint(ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, getString(R.string.chat_room_distribute_gift_default_tip)));
        chargeCoinButton.setOnClickListener(this);

        distributeGiftButton = view.findViewById(R.id.distribute_gift_button);
        distributeGiftButton.setOnClickListener(this);
        // Stays disabled until refreshTipsAndButton finds valid input.
        distributeGiftButton.setEnabled(false);

    }


    private void initWatchers() {
        // getArguments() must be non-null; fromType defaults to 1 and roomId to 0.
        fromType = getArguments().getInt("extra_from", 1);
        roomId = getArguments().getInt("extra_room_id", 0);

        SimpleTextWatcher coinWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.toString().equals("")) {
                    coinCount = 0;
                } else {
                    // Integer.parseInt needs the text to be digits within int range.
                    coinCount = Integer.parseInt(text.toString());
                }
                refreshTipsAndButton();
                // Writing the parsed value back normalizes the text, e.g. "007" becomes "7", and
                // puts the cursor at the end. The watcher is detached around setText so its own
                // write does not re-enter it.
                if (!text.toString().equals("")) {
                    coinCountEdit.removeTextChangedListener(this);
                    coinCountEdit.setText(String.valueOf(coinCount));
                    coinCountEdit.setSelection(String.valueOf(coinCount).length());
                    coinCountEdit.addTextChangedListener(this);
                }
            }
        };
        coinCountEdit.addTextChangedListener(coinWatcher);

        grabPeopleNumEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.toString().equals("")) {
                    grabPeopleNum = 0;
                    grabPeopleNumEmpty = true;
                } else {
                    grabPeopleNum = Integer.parseInt(text.toString());
                    grabPeopleNumEmpty = false;
                }
                refreshTipsAndButton();
                // Unlike the coin watcher, the text is rewritten only for nonzero values, so "0"
                // or "00" stays as typed, while "012" becomes "12" with the cursor at the end.
                grabPeopleNumEdit.removeTextChangedListener(this);
                if (grabPeopleNum != 0) {
                    grabPeopleNumEdit.setText(String.valueOf(grabPeopleNum));
                    grabPeopleNumEdit.setSelection(String.valueOf(grabPeopleNum).length());
                }
                grabPeopleNumEdit.addTextChangedListener(this);
            }
        });
        inputHelper = new TextWatcherBinder();
        // Replaces tabs and newlines with spaces. It unbinds itself before setText and rebinds
        // with the same limit of 25 afterwards, so its own edit does not trigger it again.
        inputHelper.bindInputWithCallback(postscriptEdit, 25, null, new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                inputHelper.unbind(postscriptEdit);
                String newText = postscriptEdit.getText().toString();
                newText = newText.replace("\t", " ");
                newText = newText.replace("\n", " ");
                postscriptEdit.setText(newText);
                postscriptEdit.setSelection(newText.length());
                inputHelper.bindInputWithCallback(postscriptEdit, 25, null, this);
            }
        });
        // If the coin field already holds text here, it is reset to initialCoinCount, which is 0.
        if (!coinCountEdit.getText().toString().equals("")) {
            coinCountEdit.setText(String.valueOf(initialCoinCount));
        }
        // Initial render from the cached balance, then a currency-info request passing the current
        // user's id for both parameters.
        refreshMyCoin();
        showMyCoinOnly();
        refreshTipsAndButton();
        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
    }

    private void refreshMyCoin() {
        myCoinText.setText(getString(R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    private void showMyCoinOnly() {
        myCoinText.setVisibility(View.VISIBLE);
        roomCoinText.setVisibility(View.GONE);
    }

    /**
     * Total coin count cast to int for comparison with coinCount.
     */
    public int getMyCoinCount() {
        return (int) MasterManager.getMaster().getTotalCoinCount();
    }

    private void refreshTipsAndButton() {

        // isAdded guards getResources, which needs the fragment attached.
        if (coinCount > getMyCoinCount()) {
            coinNotEnoughView.setVisibility(View.VISIBLE);
            if (isAdded())
                coinCountEdit.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
        } else {
            if (isAdded())
                coinCountEdit.setTextColor(getResources().getColor(R.color.common_red));
            coinNotEnoughView.setVisibility(View.GONE);
        }
        // Example with 300 coins owned: 50 coins for 60 people shows only
        // peopleNumExceedsWorthView, 200 coins for 101 people shows only grabPeopleNumTipView, and
        // 400 coins shows only coinNotEnoughView.
        if (grabPeopleNum == 0 && !grabPeopleNumEmpty && coinNotEnoughView.getVisibility() == View.GONE) {
            grabPeopleNumIsZeroView.setVisibility(View.VISIBLE);
        } else {
            grabPeopleNumIsZeroView.setVisibility(View.GONE);
        }
        if (grabPeopleNum > 100 && coinNotEnoughView.getVisibility() == View.GONE && grabPeopleNumIsZeroView.getVisibility() == View.GONE) {
            grabPeopleNumTipView.setVisibility(View.VISIBLE);
        } else {
            grabPeopleNumTipView.setVisibility(View.GONE);
        }
        if (grabPeopleNum > coinCount && coinNotEnoughView.getVisibility() == View.GONE && grabPeopleNumIsZeroView.getVisibility() == View.GONE && grabPeopleNumTipView.getVisibility() == View.GONE) {
            peopleNumExceedsWorthView.setVisibility(View.VISIBLE);
        } else {
            peopleNumExceedsWorthView.setVisibility(View.GONE);
        }
        // Enabled only when coinCount is within the balance, grabPeopleNum is 1 to 100 and no
        // larger than coinCount, and no send is pending. For example, 50 coins for 50 people
        // passes, but 0 coins never does, since the count must be at least 1 and at most the
        // coins.
        if (coinCount > getMyCoinCount() || grabPeopleNum > 100 || grabPeopleNum == 0 || grabPeopleNum > coinCount || sending) {
            distributeGiftButton.setEnabled(false);
        } else {
            distributeGiftButton.setEnabled(true);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.charge_coin_btn:
                BuyCoinActUI.start(getActivity());
                break;
            case R.id.distribute_gift_button:
                // The note is trimmed and its tabs and newlines become spaces before sending; an
                // empty note is sent as an empty string.
                String postscript = postscriptEdit.getText().toString().trim();
                postscript = postscript.replace("\t", " ");
                postscript = postscript.replace("\n", " ");

                if (NetworkHelper.isConnected(getActivity())) {
                    // Set before the request so refreshTipsAndButton keeps the button off until
                    // onSendResult clears it.
                    sending = true;
                    distributeGiftButton.setEnabled(false);
                    // fromType 1 takes the id of the current chat room and sends only when that
                    // room info is valid. Types 2 and 3 use the roomId argument, and any other
                    // value sends nothing. Gift id 2001 is the same on every path.
                    if (fromType == 1) {
                        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                        if (roomInfo != null && roomInfo.isValid()) {
                            GiftRequest.spreadGift(fromType, (int) roomInfo.getRoomId(),
                                    MasterManager.getMasterName(), 2001, coinCount,
                                    grabPeopleNum, postscript);
                        }
                    } else if (fromType == 2){
                        GiftRequest.spreadGift(fromType, roomId,
                                MasterManager.getMasterName(), 2001, coinCount,
                                grabPeopleNum, postscript);
                    } else if (fromType == 3){
                        GiftRequest.spreadGift(fromType, roomId,
                                MasterManager.getMasterName(), 2001, coinCount,
                                grabPeopleNum, postscript);
                    }
                } else {
                    // Offline: no request is made and sending is left unchanged; only a toast is
                    // shown.
                    AppUtils.showToast(getActivity().getText(R.string.common_network_unavailable));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Clears sending and revalidates first, so the button is usable again after a failure. Code 0
     * closes the hosting activity, 1020017 shows the not-enough-coins toast, and any other code
     * shows a generic failure toast.
     */
    @Override
    public void onSendResult(int code) {
        sending = false;
        refreshTipsAndButton();
        switch (code) {
            case 0:
                getActivity().finish();
                break;
            case 1020017:
                showToast(getText(R.string.chat_room_distribute_coin_not_enough));
                break;
            default:
                showToast(getText(R.string.chat_room_distribute_gift_fail));
                break;
        }
    }

    /**
     * Detaches the postscript binder from its field when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inputHelper != null) {
            inputHelper.unbind(postscriptEdit);
        }
    }
}
