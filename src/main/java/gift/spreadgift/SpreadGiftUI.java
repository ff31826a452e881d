/*
 * Fragment form for sending a spread gift: the user picks a gift from the cached list, sets a
 * count in an edit box kept in step with a 0–1000 seek bar, enters how many people may grab, adds
 * a postscript, and sends with GiftRequest.spreadGift. The fields giftNum, grabPeopleNum,
 * grabPeopleEmpty, selectedGiftIndex and isSending are written by the watchers and click handlers
 * and read by updateButtons, which shows at most one error tip and enables the send button. The
 * coin balance caps the count through getMaxGiftNum, and the registered messages refresh it. The
 * send outcome comes back through onSendResult, which clears isSending and closes the activity on
 * 0.
 */
package gift.spreadgift;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import api.cpp.request.GiftRequest;
import api.cpp.request.Payment;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleSeekBarChangeListener;

import common.config2.ConfigKey;
import common.ui.BaseFragment;
import common.widget.WrapHeightGridView;

import gift.manager.GiftCache;
import gift.model.GiftInfo;
import gift.spreadgift.adapter.ProfileGiftAdapter2;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.List;

import shop.BuyCoinActUI;

public class SpreadGiftUI extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener, AdapterView.OnItemClickListener, SpreadGiftSendCallback {
    private SeekBar giftNumSeekBar;
    private EditText giftNumEdit;
    private TextView giftNumUnit;
    private EditText grabPeopleEdit;
    private EditText postscriptEdit;
    private TextView myCoinText, roomCoinText, chargeCoinButton;
    private Button distributeButton;
    private View grabPeopleTip;
    private View coinNotEnoughTip;
    private View grabZeroTip;
    private View giftNumTooFewTip;
    private ScrollView scrollContainer;
    private ViewGroup mainContainer;
    private ProfileGiftAdapter2 giftAdapter;
    private WrapHeightGridView giftGridView;

    /**
     * Sent with the request; updateGiftSelection sets it from the adapter item.
     */
    private int selectedGiftId = 0;
    /**
     * Count from the edit box or the seek bar; 0 while the box is empty.
     */
    private int giftNum = 0;
    private int grabPeopleNum = 0;
    /**
     * False when the balance cannot buy even one of the selected gift; disables the count box.
     */
    private boolean hasCoin = false;

    /**
     * Separates an empty box from a typed 0: only a typed 0 brings up grabZeroTip.
     */
    private boolean grabPeopleEmpty = true;
    private TextWatcherBinder postscriptLimiter;
    /**
     * True from the send click until onSendResult, and keeps the send button disabled meanwhile.
     */
    private boolean isSending = false;
    private int fromSource;
    private int roomId;
    private int[] messageIds = {40090003, 40120252, 40120251};
    /**
     * Position in giftAdapter; starts at 0 to match the updateGiftSelection(0) call in
     * setupInputListeners.
     */
    private int selectedGiftIndex;

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            // After a balance change the maximum for the current gift is worked out again; a
            // non-empty box is then rewritten, which runs its watcher so giftNum and the seek bar
            // follow the new maximum.
            case 40090003:
                refreshMyCoin();
                updateGiftSelection(selectedGiftIndex);
                updateButtons();
                if (!giftNumEdit.getText().toString().equals("")) {
                    giftNumEdit.setText(String.valueOf(giftNum));
                }
                break;
            case 40120251:
            // Both ids show the user's own coin text in place of the room coin text and recheck
            // the send button.
            case 40120252:
                showMyCoinText();
                updateButtons();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_send_distribute_gift, container, false);
        setFallbackView(rootView);
        // bindViews runs first because setupInputListeners uses the views and the grid it looks
        // up.
        bindViews(rootView);
        setupInputListeners();
        registerMessages(messageIds);
        return rootView;
    }

    protected void bindViews(View rootView) {
        grabPeopleTip = rootView.findViewById(R.id.grab_people_num_tip);

        coinNotEnoughTip = rootView.findViewById(R.id.coin_not_enough);
        grabZeroTip = rootView.findViewById(R.id.grab_people_num_is_zero);
        giftNumTooFewTip = rootView.findViewById(R.id.gift_num_must_be_more_than_people_num);
        mainContainer = (ViewGroup) rootView.findViewById(R.id.main_container);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);
        // Layout changes of the scroll view, such as when the keyboard opens, are handled in
        // onLayoutChange.
        scrollContainer.addOnLayoutChangeListener(this);
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.hideSoftInput(getActivity());
            }
        });
        giftGridView = (WrapHeightGridView) rootView.findViewById(R.id.profile_flower_list);
        // A fully transparent selector, so the adapter's selected position is the only visible
        // mark.
        giftGridView.setSelector(new ColorDrawable(0));
        giftGridView.setOnItemClickListener(this);
        giftNumSeekBar = (SeekBar) rootView.findViewById(R.id.gift_num_seek_bar);
        giftNumEdit = (EditText) rootView.findViewById(R.id.gift_num_edit_text);
        giftNumUnit = (TextView) rootView.findViewById(R.id.gift_num_unit);
        grabPeopleEdit = (EditText) rootView.findViewById(R.id.grab_people_num_edit_text);
        postscriptEdit = (EditText) rootView.findViewById(R.id.postscript_edit_text);
        // The postscript is capped at 25 characters, the same limit given to postscriptLimiter.
        postscriptEdit.setFilters(new InputFilter[] { new MaxLengthFilter(25) });
        myCoinText = (TextView) rootView.findViewById(R.id.my_coin);
        roomCoinText = (TextView) $(R.id.room_coin);
        chargeCoinButton = (TextView) rootView.findViewById(R.id.charge_coin_btn);



        // Hint comes from the config value, with the built-in tip string as the default.
        postscriptEdit.setHint(ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT,
                getString(R.string.chat_room_distribute_gift_default_tip)));
        chargeCoinButton.setOnClickListener(this);
        distributeButton = (Button) rootView.findViewById(R.id.distribute_gift_button);
        distributeButton.setOnClickListener(this);
        // Stays disabled until updateButtons finds valid input.
        distributeButton.setEnabled(false);
    }

    protected void setupInputListeners() {
        // Arguments must be set, since getArguments is used without a null check.
        fromSource = getArguments().getInt("extra_from", 1);
        roomId = getArguments().getInt("extra_room_id", 0);
        // The adapter must exist before updateGiftSelection(0), which reads item 0 from it.
        loadGiftList();
        updateGiftSelection(0);
        final SimpleTextWatcher giftNumEditWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    giftNum = 0;
                } else {
                    // Input that is too long to fit in an int keeps the previous count, and the
                    // text is rewritten to it below.
                    try {
                        giftNum = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // The previous count is kept.
                    }
                }
                // Seek position is the count as a share of 1000; for example giftNum 50 with a
                // maximum of 200 gives progress 250.
                giftNumSeekBar.setProgress((int) ((float) giftNum / (float) getMaxGiftNum() * 1000));
                updateButtons();
                // Non-empty text is rewritten from the parsed value, so "007" becomes "7". The
                // watcher is detached around setText so the rewrite does not run it again.
                if (!s.toString().equals("")) {
                    giftNumEdit.removeTextChangedListener(this);
                    giftNumEdit.setText(String.valueOf(giftNum));
                    giftNumEdit.setSelection(String.valueOf(giftNum).length());
                    giftNumEdit.addTextChangedListener(this);

                }
            }
        };
        giftNumEdit.addTextChangedListener(giftNumEditWatcher);
        giftNumSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the thumb snaps to the spot that matches the rounded count.
                seekBar.setProgress((int) ((float) giftNum / (float) getMaxGiftNum() * 1000));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back; setProgress calls made from the edit box watcher are
                // ignored, so the two views do not update each other in a loop.
                if (fromUser) {
                    giftNumEdit.removeTextChangedListener(giftNumEditWatcher);
                    // Progress is turned into a count and rounded up only when the fraction is
                    // above 0.5; with a maximum of 10, progress 333 gives 3.33 and so 3, while 360
                    // gives 3.6 and so 4.
                    float weight = (float) progress / 1000 * getMaxGiftNum();
                    weight = (int) (weight % 1 > 0.5 ? weight + 1 : weight);
                    // Only a changed count touches the box and the buttons; the watcher is
                    // detached so setText does not move the seek bar during the drag.
                    if ((int) weight != giftNum) {
                        giftNumEdit.setText(String.valueOf((int) weight));
                        giftNum = (int) weight;
                        updateButtons();
                    }
                    giftNumEdit.addTextChangedListener(giftNumEditWatcher);
                }
            }
        });


        grabPeopleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    grabPeopleNum = 0;
                    grabPeopleEmpty = true;
                } else {
                    try {
                        // Text that is too long for an int leaves grabPeopleNum unchanged and is
                        // replaced by that value below.
                        grabPeopleNum = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Input too long for an int keeps the previous number.
                    }
                    grabPeopleEmpty = false;
                }
                updateButtons();
                grabPeopleEdit.removeTextChangedListener(this);
                // An empty box or a value of 0 is left as typed; other values are rewritten, so
                // "012" becomes "12", with the watcher detached so the rewrite does not run it
                // again.
                if (grabPeopleNum != 0) {
                    grabPeopleEdit.setText(String.valueOf(grabPeopleNum));
                    grabPeopleEdit.setSelection(String.valueOf(grabPeopleNum).length());
                }
                grabPeopleEdit.addTextChangedListener(this);
            }
        });

        postscriptLimiter = new TextWatcherBinder();
        // Calls back on each change within the 25-character limit; the callback unbinds itself
        // before setText so replacing tabs and newlines with spaces does not run it again, then
        // binds again.
        postscriptLimiter.bindInputWithCallback(postscriptEdit, 25, null, new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                postscriptLimiter.unbind(postscriptEdit);
                // 先强制替换换行符.
                String text = postscriptEdit.getText().toString().replace("\t", " ").replace("\n", " ");
                postscriptEdit.setText(text);
                postscriptEdit.setSelection(text.length());
                postscriptLimiter.bindInputWithCallback(postscriptEdit, 25, null, this);
            }
        });

        // Sets the first state from the cached balance before asking for fresh currency info, with
        // the current user passed as both ids.
        refreshMyCoin();
        showMyCoinText();
        updateButtons();

        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
    }

    private void refreshMyCoin() {
        myCoinText.setText(getString(R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    private void showMyCoinText() {
        myCoinText.setVisibility(View.VISIBLE);
        roomCoinText.setVisibility(View.GONE);
    }


    /**
     * The maximum count is the balance divided by the selected gift's price, with a price of 0
     * counted as 1, and capped at 999. For example 2500 coins at price 10 gives 250, 50000 gives
     * 999, and 5 gives 0.
     */
    public int getMaxGiftNum() {
        GiftInfo giftInfo = (GiftInfo) giftAdapter.getItems().get(selectedGiftIndex);
        return Math.min((int) MasterManager.getMaster().getTotalCoinCount() / (giftInfo.getPrice() == 0 ? 1 : giftInfo.getPrice()), 999);
    }

    private void updateGiftSelection(int index) {
        selectedGiftId = ((GiftInfo) giftAdapter.getItems().get(index)).getId();
        // A maximum of 0 gives the seek bar a range of 0 and disabled drawables and greys out the
        // count; otherwise the bar gets a range of 0–1000 and the theme colours.
        if (getMaxGiftNum() == 0) {
            giftNumSeekBar.setMax(0);
            hasCoin = false;
            giftNumSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.moment_record_preview_player_seekbar_progress));
            giftNumSeekBar.setThumb(getResources().getDrawable(R.drawable.icon_distribute_gift_seekbar_thumb_disable));
            //余额为0时禁用红包弹框控件
            giftNumEdit.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
            giftNumUnit.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
        } else {
            giftNumSeekBar.setMax(1000);
            hasCoin = true;
            giftNumSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.distribute_gift_gift_num_seek_bar_bg));
            giftNumSeekBar.setThumb(getResources().getDrawable(R.drawable.distribute_gift_seek_bar_thumb_selector));
            giftNumEdit.setTextColor(getResources().getColor(R.color.v5_theme_color));
            giftNumUnit.setTextColor(getResources().getColor(R.color.v5_font_level_1_color));
        }
        giftNumEdit.setEnabled(hasCoin);
    }

    private void loadGiftList() {
        // A new adapter is built from GiftCache on each call; selectedGiftIndex indexes into this
        // list.
        List<GiftInfo> giftInfoList = GiftCache.getAllGifts();
        giftAdapter = new ProfileGiftAdapter2(getActivity(), giftInfoList);
        giftGridView.setAdapter(giftAdapter);
    }

    private void updateButtons() {
        // Tips are checked in order: coin shortage, zero grabbers, more than 100 grabbers, fewer
        // gifts than grabbers. Each one shows only when the earlier ones are hidden, so at most
        // one is visible. For example 150 grabbers and 100 gifts within the balance shows only the
        // over-100 tip.
        if (giftNum > getMaxGiftNum() || getMaxGiftNum() == 0) {
            coinNotEnoughTip.setVisibility(View.VISIBLE);
            giftNumEdit.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
        } else {
            coinNotEnoughTip.setVisibility(View.GONE);
            giftNumEdit.setTextColor(getResources().getColor(R.color.common_red));
        }
        if (this.grabPeopleNum == 0 && !grabPeopleEmpty && coinNotEnoughTip.getVisibility() == View.GONE) {
            grabZeroTip.setVisibility(View.VISIBLE);
        } else {
            grabZeroTip.setVisibility(View.GONE);
        }
        if (this.grabPeopleNum > 100 && coinNotEnoughTip.getVisibility() == View.GONE && grabZeroTip.getVisibility() == View.GONE) {
            grabPeopleTip.setVisibility(View.VISIBLE);
        } else {
            grabPeopleTip.setVisibility(View.GONE);
        }
        if (this.grabPeopleNum > giftNum && coinNotEnoughTip.getVisibility() == View.GONE && grabZeroTip.getVisibility() == View.GONE
                && grabPeopleTip.getVisibility() == View.GONE) {
            giftNumTooFewTip.setVisibility(View.VISIBLE);
        } else {
            giftNumTooFewTip.setVisibility(View.GONE);
        }
        // Also disabled when the grab box is empty (grabPeopleNum 0) or a send is in progress; for
        // example 10 gifts, 5 people and a maximum of 20 enables it.
        if (this.giftNum > getMaxGiftNum() || this.grabPeopleNum > 100 || this.grabPeopleNum == 0 || this.grabPeopleNum > this.giftNum || isSending) {
            distributeButton.setEnabled(false);
        } else {
            distributeButton.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        giftAdapter.setSelectedPosition(position);
        giftAdapter.notifyDataSetChanged();
        // The index is set before the box is cleared, so the watcher run by setText(null) already
        // computes getMaxGiftNum for the new gift.
        selectedGiftIndex = position;
        giftNumEdit.setText(null);
        giftNum = 0;
        updateGiftSelection(position);
        updateButtons();
        giftNumEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_coin_btn:
                BuyCoinActUI.start(getActivity());
                break;
            case R.id.distribute_gift_button:
                // Trimmed, and tabs and newlines become spaces, matching what the postscript
                // watcher does during typing.
                String postscript = postscriptEdit.getText().toString().trim();
                postscript = postscript.replace("\t", " ").replace("\n", " ");
                // With no connection nothing is sent and isSending stays false.
                if (NetworkHelper.isConnected(getActivity())) {
                    // Set before sending so updateButtons keeps the button disabled until
                    // onSendResult.
                    isSending = true;
                    distributeButton.setEnabled(false);
                    // Source 1 takes the room id from the current chat room and sends only if that
                    // room info is valid; sources 2 and 3 use the room id from the arguments.
                    if (fromSource == 1) {

                        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                        if (roomInfo != null && roomInfo.isValid()) {
                            GiftRequest.spreadGift(fromSource, (int) roomInfo.getRoomId(),
                                    MasterManager.getMasterName(), selectedGiftId, giftNum, grabPeopleNum, postscript);
                        }
                    } else if (fromSource == 2) {
                        GiftRequest.spreadGift(fromSource, roomId, MasterManager.getMasterName(), selectedGiftId, giftNum, grabPeopleNum, postscript);
                    } else if (fromSource == 3) {
                        GiftRequest.spreadGift(fromSource, roomId, MasterManager.getMasterName(), selectedGiftId, giftNum, grabPeopleNum, postscript);

                    }
                }
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only acts while the postscript box has focus.
        if (getActivity().getCurrentFocus() == postscriptEdit) {
            // 附言输入框获得焦点时滚动到底部，避免被软键盘遮挡
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The target leaves four button heights of room below; for example content
                    // 1800, viewport 1000 and button 100 scroll to 400. Negative targets are
                    // clamped to 0.
                    int maxScroll = mainContainer.getMeasuredHeight() - scrollContainer.getHeight() - distributeButton.getMeasuredHeight() * 4;
                    maxScroll = maxScroll < 0 ? 0 : maxScroll;
                    scrollContainer.scrollTo(0, maxScroll);
                }
            });
        }
    }

    @Override
    public void onSendResult(int result) {
        // isSending is cleared before the result is checked, so the button can be enabled again
        // whatever the outcome.
        isSending = false;
        updateButtons();
        switch (result) {
            // This code shows the not-enough-coin toast; 0 closes the host activity; any other
            // code shows the generic failure toast.
            case 1020017:
                showToast(getText(R.string.chat_room_distribute_coin_not_enough));
                break;
            case 0:
                getActivity().finish();
                break;
            default:
                showToast(getText(R.string.chat_room_distribute_gift_fail));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // postscriptLimiter is still null if setupInputListeners never ran.
        if (postscriptLimiter != null) {
            postscriptLimiter.unbind(postscriptEdit);
        }
    }
}
