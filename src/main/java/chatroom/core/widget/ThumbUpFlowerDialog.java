/*
 * Sets up a chat-room dialog for sending flower gifts as praise, with a nested Builder that
 * inflates and wires it. The Builder takes the first flower type as the default gift and works out
 * from the user's coins how many of it can be afforded. After that the user can pick another gift,
 * move a 1 to 9 counter and type an amount that AmountWatcher clamps and prices. OK checks the
 * counter against the typed amount, may show a one-time prompt, then sends setPraiseCost and calls
 * the positive listener. The dialog skips showing when its activity is finishing and sends a
 * message code when it stops.
 */
package chatroom.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.adapter.ThumbUpFlowerAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.prefs.UserSettings;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BrowserUI;
import common.widget.WrapHeightGridView;
import common.widget.YWBaseDialog;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftProfile;

import java.util.List;
import java.util.Locale;

public class ThumbUpFlowerDialog extends YWBaseDialog {
    public ThumbUpFlowerDialog(Context context) {
        super(context);
    }

    public ThumbUpFlowerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Showing a dialog for an activity that is finishing is skipped.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        // Any exception from super.show() is printed and swallowed, so the caller does not crash
        // and the dialog simply stays hidden.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent every time the dialog stops, whichever way it was closed.
        MessageProxy.sendEmptyMessage(40120275);
    }


    /**
     * The listeners must be set before build(), since the click handlers read the fields when a
     * button is pressed.
     */
    public static class Builder {
        private Context context;

        private ImageView helpIcon;
        private TextView expendCoinView;    //消耗的魅力值
        private TextView surplusCoinView;   //剩余魅力值
        private EditText countInput;  //输入数量的EditText
        private WrapHeightGridView flowerGrid;

        private ThumbUpFlowerAdapter flowerAdapter;

        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener positiveListener;

        private TextView cancelButton;
        private TextView okButton;

        private ImageView reduceButton;
        private ImageView addButton;
        private TextView countView; //点赞数量选择
        private RecyclingImageView flowerImage;//点赞礼物

        private List<Integer> giftIds;
        private GiftProfile selectedGift;  //选择的礼物
        private final int maxCount = 3;
        private int selectedCount = 0; //选择的某类型礼物的数量
        private int totalCost = 0;    //点赞花费的总魅力值
        /**
         * A snapshot from construction time, used for the surplus text and the OK check, whereas
         * maxAffordable re-reads the coin count each time it is computed.
         */
        private long totalCoins = 0; //总魅力值
        private int maxAffordable = 0;   //最多能购买的数量

        public Builder(Context context) {
            this.context = context;
            this.totalCoins = MasterManager.getMaster().getTotalCoinCount();
        }

        public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        /**
         * The layout is added with MATCH_PARENT in both directions under the DialogVideoChoose
         * style.
         */
        public ThumbUpFlowerDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ThumbUpFlowerDialog dialog = new ThumbUpFlowerDialog(context, R.style.DialogVideoChoose);
            View layout = inflater.inflate(R.layout.chat_room_thumb_up_flower_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bindViews(layout, dialog);

            // Must come after bindViews because it writes into views that bindViews looks up.
            refreshCoins();
            return dialog;
        }

        private void bindViews(View root, Dialog dialog) {
            flowerGrid = root.findViewById(R.id.room_thumb_up_flowers_gridview);
            helpIcon = root.findViewById(R.id.thumb_up_flower_help);
            countInput = root.findViewById(R.id.flower_count);
            expendCoinView = root.findViewById(R.id.expend_coin);
            surplusCoinView = root.findViewById(R.id.surplus_coin);
            reduceButton = root.findViewById(R.id.thumb_one_click_reduce);
            addButton = root.findViewById(R.id.thumb_one_click_add);
            countView = root.findViewById(R.id.thumb_one_click_count);
            flowerImage = root.findViewById(R.id.thumb_one_click_flower);
            reduceButton.setOnClickListener(this::onReduceClick);
            addButton.setOnClickListener(this::onAddClick);
            cancelButton = root.findViewById(R.id.button_cancel);
            okButton = root.findViewById(R.id.button_ok);
            // OK stays disabled until AmountWatcher sees a positive amount whose cost fits within
            // totalCoins.
            okButton.setEnabled(false);
            cancelButton.setOnClickListener((v) -> onCancelClick(dialog, v));
            okButton.setOnClickListener((v) -> onOkClick(dialog, v));

            helpIcon.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Locale.US keeps the %d values in ASCII digits whatever the device locale,
                    // with page 1 and the minimum version code filled in.
                    String help_url = String.format(Locale.US,
                            ApiUrls.getWwwBaseUrl() + "wap/help/%d/?c_ver=%d&lang=zh_CN", 1,
                            VersionManager.getMinVersionCode());
                    BrowserUI.startBrowser(context, help_url, false, true,
                            VersionManager.getMinVersionCode(),
                            MasterManager.getMasterId(),
                            UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                }
            });

            // With no flower types, or a first id missing from GiftCache, selectedGift stays null,
            // no grid adapter is set and maxAffordable stays 0.
            giftIds = RoomUIManager.getFlowerTypes();
            if (!giftIds.isEmpty()) {
                selectedGift = GiftCache.getProp(giftIds.get(0));
                if (selectedGift != null) {
                    showGiftFlower(selectedGift.getId());
                    // Integer division rounds down, so 250 coins at a price of 30 gives 8.
                    maxAffordable = (int) (MasterManager.getMaster().getTotalCoinCount() / selectedGift.getPrice());
                    //初始化点赞礼物的Grid布局
                    flowerAdapter = new ThumbUpFlowerAdapter(context);
                    flowerAdapter.setItems(giftIds);
                    flowerGrid.setAdapter(flowerAdapter);
                    flowerAdapter.setOnSelectedListener(this::selectGift);
                }
            }
            // Added last, after maxAffordable and selectedGift are known, because the watcher
            // reads both.
            countInput.addTextChangedListener(new AmountWatcher());
        }

        private void onReduceClick(View v) {//数量减一
            changeCount(false);
        }

        private void onAddClick(View v) {//数量加一
            changeCount(true);
        }

        private void onCancelClick(Dialog dialog, View v) {
            // The context must be an Activity here, because it is cast to one to hide the
            // keyboard.
            ActivityHelper.hideSoftInput((Activity) context, countInput);
            if (cancelListener != null) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }

        private void onOkClick(Dialog dialog, View v) {
            // The counter (1 to 9) must not be larger than the typed amount selectedCount, so a
            // counter of 3 with 2 typed shows the not-enough toast and stops.
            int count = Integer.valueOf(countView.getText().toString().trim());
            if (count > selectedCount) {
                AppUtils.showToast(context.getString(R.string.chat_room_thumb_up_cost_not_enough));
                return;
            }
            ActivityHelper.hideSoftInput((Activity) context, countInput);
            //点赞礼物
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) { //房主
                // The owner and everyone else each have their own first-time flag and prompt, and
                // the request is sent only after that prompt is confirmed.
                if (UserSettings.isFirstThumbUpFlower()) {
                    showFirstOpenDialog(dialog);
                } else {
                    // With no gift or no listener, OK sends nothing and leaves the dialog open.
                    if (positiveListener != null && selectedGift != null) {
                        ChatRoomRequest.setPraiseCost(selectedGift.getId(), selectedCount, count);
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            } else {    //房管和普通人
                if (UserSettings.isFirstRoomMemberThumbUpFlower()) {
                    showMemberFirstOpenDialog(dialog);
                } else {
                    if (positiveListener != null && selectedGift != null) {
                        ChatRoomRequest.setPraiseCost(selectedGift.getId(), selectedCount, count);
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            }
        }

        private void selectGift(GiftProfile prop) {
            // Picking the gift that is already selected changes nothing, which keeps the counter
            // and typed amount as they were.
            if (selectedGift.getId() != prop.getId()) {
                selectedGift = prop;
                maxAffordable = (int) (MasterManager.getMaster().getTotalCoinCount() / selectedGift.getPrice());
                showGiftFlower(selectedGift.getId());
                // Clearing the text triggers AmountWatcher with an empty string, which sets
                // selectedCount to 0 and disables OK until a new amount is typed.
                resetInput();
            }
        }

        private void showGiftFlower(int giftId) {//显示礼物花瓣样式
            // Each gift change puts the counter back to 1, with minus disabled and plus enabled to
            // match.
            countView.setText(String.valueOf(1));
            GiftImageLoader.loadProductIcon(giftId, flowerImage);
            reduceButton.setActivated(false);
            reduceButton.setEnabled(false);
            addButton.setActivated(true);
            addButton.setEnabled(true);
        }

        private void changeCount(boolean isAdd) {
            int count = Integer.valueOf(countView.getText().toString().trim());
            count = isAdd ? count + 1 : count - 1;
            // Clamped to 1 through 9, so minus at 1 stays at 1 and plus at 9 stays at 9.
            count = count < 1 ? 1 : count;
            count = count >= 9 ? 9 : count;
            countView.setText(String.valueOf(count));
            //设置按钮是否可用
            if (count <= 1) {
                reduceButton.setActivated(false);
                reduceButton.setEnabled(false);
            } else {
                reduceButton.setActivated(true);
                reduceButton.setEnabled(true);
            }
            // The buttons turn off at the ends of the range, which keeps these clamps from being
            // reached by clicking.
            if (count >= 9) {
                addButton.setActivated(false);
                addButton.setEnabled(false);
            } else {
                addButton.setActivated(true);
                addButton.setEnabled(true);
            }
        }

        private void refreshCoins() {
            resetState();

            expendCoinView.setText(String.valueOf(0));
            // Shows the coin snapshot from construction as the remaining balance.
            surplusCoinView.setText(String.valueOf(this.totalCoins));
        }

        private void resetInput() {
            countInput.setText("");
            expendCoinView.setText(String.valueOf(0));
        }

        private void resetState() {

        }

        private void showFirstOpenDialog(Dialog dialog) {//第一次点赞提示
            new AlertDialogEx.Builder(context)
                    .setTitle(R.string.common_prompt)
                    .setMessage(context.getString(R.string.common_chatroom_first_open_thumb_up_flower_tips))
                    .setPositiveButton(R.string.common_ok, (di, which) -> {
                        di.dismiss();
                        dialog.dismiss();
                        // The flag is cleared whichever button is pressed, so this prompt appears
                        // once per user.
                        UserSettings.setFirstThumbUpFlower(false);
                        if (positiveListener != null && selectedGift != null) {
                            int count = Integer.valueOf(countView.getText().toString().trim());
                            ChatRoomRequest.setPraiseCost(selectedGift.getId(), selectedCount, count);
                            // The listener receives the prompt dialog, not the main one, which has
                            // already been dismissed on the line above.
                            positiveListener.onClick(di, DialogInterface.BUTTON_POSITIVE);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, (di, which) -> {
                        // Cancel clears the flag but leaves the main dialog open without sending
                        // anything.
                        UserSettings.setFirstThumbUpFlower(false);
                        di.dismiss();
                    })
                    .create().show();
        }

        private void showMemberFirstOpenDialog(Dialog dialog) {
            new AlertDialogEx.Builder(context)
                    .setTitle(R.string.common_prompt)
                    .setMessage(context.getString(R.string.common_chatroom_room_member_first_open_thumb_up_flower_tips))
                    .setPositiveButton(R.string.common_ok, (di, which) -> {
                        di.dismiss();
                        dialog.dismiss();
                        UserSettings.setFirstRoomMemberThumbUpFlower(false);
                        if (positiveListener != null && selectedGift != null) {
                            int count = Integer.valueOf(countView.getText().toString().trim());
                            ChatRoomRequest.setPraiseCost(selectedGift.getId(), selectedCount, count);
                            positiveListener.onClick(di, DialogInterface.BUTTON_POSITIVE);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, (di, which) -> {
                        // Same as the owner prompt, but this clears the separate flag used for
                        // room members.
                        UserSettings.setFirstRoomMemberThumbUpFlower(false);
                        di.dismiss();
                    })
                    .create().show();
        }

        /**
         * Each setText below fires this watcher again, so every correction is handled by a second
         * pass over the new text.
         */
        private class AmountWatcher extends SimpleTextWatcher {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // An empty field or a lone zero counts as no selection.
                if ("".equals(text) || "0".equals(text)) {
                    okButton.setEnabled(false);
                    expendCoinView.setText(String.valueOf(0));
                    selectedCount = 0;
                    return;
                }
                // More than nine digits may not fit in an int, so the three-digit limit is
                // applied before parsing.
                if (text.length() > 9) {
                    // A 10-digit entry such as 1234567890 becomes 123, and the next pass treats
                    // that as normal input.
                    countInput.setText(text.substring(0, 3));
                    countInput.setSelection(3);
                    return;
                }
                // Several zeros, for example 000, collapse to 0, and the next pass hits the
                // empty-or-zero branch.
                if (Integer.parseInt(text) == 0) {
                    countInput.setText(String.valueOf(0));
                    countInput.setSelection(countInput.length());
                    okButton.setEnabled(false);
                } else if (text.length() > 1 && "0".equals(text.substring(0, 1))
                        && Integer.parseInt(text) > 0) {//第一个字符为0，且其他位有其他数字
                    // Leading zeros are dropped, so 05 becomes 5 and is checked again.
                    countInput.setText(String.valueOf(Integer.parseInt(text)));
                    countInput.setSelection(countInput.getText().length());
                } else if (Integer.parseInt(text) > maxAffordable) {//超过最大值
                    // Amounts over the affordable maximum are replaced by that maximum, and with
                    // no gift selected the maximum is 0, so any amount collapses to 0.
                    String maxText = String.valueOf(maxAffordable);
                    countInput.setText(maxText);
                    if (maxText.length() > 0) {
                        // The cursor goes before the last digit of the maximum, for example
                        // position 0 for 8.
                        countInput.setSelection(maxText.length() - 1);
                    }
                } else {
                    // Reached only when the maximum is at least 1000, for example 1234 with a
                    // maximum of 5000 is cut to 123.
                    if (text.length() > 3) {//最大999
                        countInput.setText(text.substring(0, 3));
                        countInput.setSelection(3);
                    } else {
                        // The price is multiplied by the amount, so 25 at price 10 costs 250, and
                        // if the coin snapshot is 200, OK is disabled.
                        selectedCount = Integer.valueOf(text);
                        totalCost = selectedGift.getPrice() * selectedCount;
                        expendCoinView.setText(String.valueOf(totalCost));
                        if (totalCost > totalCoins) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
