/*
 * Shows one ornament passed in by the caller inside a YWDialog. It sizes the picture area by
 * ornament type, loads the image, and sets the price and buy-button label from the ornament's get
 * type, its detail level from OrnamentManager and its recommended flags. onCreateView runs setup
 * in a fixed order: find views, attach listeners, fill data, because later steps read the views
 * and the image options built earlier. Clicks open a preview activity, hand off to
 * OrnamentManager, or start a friend selector whose reply returns through onActivityResult under
 * request code 1000 and leads to a confirmation before sendEffect. The two radio buttons swap the
 * shown price between the two priority entries collected during setup and copy the chosen entry's
 * values into the ornament.
 */
package ornament;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config2.ConfigKey;
import common.widget.dialog.YWDialog;

import friend.FriendSelectorUI;
import friend.manager.FriendManager2;

import ornament.manager.OrnamentFlyDisplay;
import ornament.manager.OrnamentManager;
import ornament.model.Ornament;
import ornament.model2.OrnamentPriority;

import privilege.imagecache.PrivilegeImageLoader;

import shop.wallet.CoinManager;

@SuppressLint("ValidFragment")
public class MyOtherDialog extends YWDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
private TextView reviewAnimView;//查看动画按钮
    private RecyclingImageView ornamentImage;//装饰品图片
    private RelativeLayout imageContainer;//装饰品图片容器
    private LinearLayout moneyLayout;//金币布局
    private TextView buyButton;//购买按钮
    private LinearLayout sendGiftLayout;//送给好友布局
    private TextView priceView;//装饰品价格
    private TextView titleView;//装饰品描述
    /**
     * Set from the constructor's context and used for dp conversion, screen width and starting the
     * preview activity.
     */
    private Activity activity;

    /**
     * Built in initViews and read only by loadImage's type 10000 branch.
     */
    private ImageOptions imageOptions;//图片设置
    private Ornament ornamentInfo;//装饰品
    /**
     * Filled by bindData's loop; if several non-zero entries exist, the last one in the list is
     * kept.
     */
    private OrnamentPriority dayItem;//包天价格 sortKey != 0
    /**
     * Filled by bindData's loop; if several zero entries exist, the last one is kept.
     */
    private OrnamentPriority permanentItem;//永久价格 sortKey == 0
    /**
     * Shown or hidden by each priority entry in bindData's loop, so the last entry decides its
     * final visibility.
     */
    private RadioGroup radioGroup;
    private RadioButton dayRadio;//包天价格按钮
    private RadioButton permanentRadio;//永久价格按钮

    @SuppressLint("ValidFragment")
    public MyOtherDialog(Context context, Ornament orname) {
        this.ornamentInfo = orname;
        activity = (Activity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the one from super; the dialog layout is placed into it through
        // addContentView.
        View decorView = super.onCreateView(inflater, container, savedInstanceState);
        View view = addContentView(R.layout.dialog_other_dress_up);
        // If addContentView returns null, no views are looked up, every view field stays null, and
        // no listeners or data are set.
        if (view != null) {
            initViews(view);
            bindListeners();
            bindData();
        }
        return decorView;

    }

    /**
     * Depends on initViews having found every view; a layout missing one of these ids leaves a
     * null field and throws NullPointerException here.
     */
    private void bindListeners() {
        reviewAnimView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sendGiftLayout.setOnClickListener(this);
        permanentRadio.setOnCheckedChangeListener(this);
        dayRadio.setOnCheckedChangeListener(this);
    }


    /**
     * The buy-button label is decided in three passes that overwrite one another: the get-type
     * branch, then the detail-level switch, then the isRecommended2 check, so the last pass that
     * matches wins.
     */
    private void bindData() {
        loadImage();
        // Default picture height is 160dp; two ornament types replace it below.
        int height = ViewHelper.dp2px(activity, 160);
        if (ornamentInfo.getOrnamentType() == 4) {
            // Type 4 uses half of the screen width less 8dp; for example, a 1080px screen at
            // density 3 gives (1080 - 24) / 2 = 528px.
            int width = (ViewHelper.getDefaultDisplayWidth(activity) - ViewHelper.dp2px(activity, 8));
            height = width / 2;
        } else if (ornamentInfo.getOrnamentType() == 10000) {
            height = ViewHelper.dp2px(activity, 150);
        }

        titleView.setText(ornamentInfo.getDesc());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int leftMargin = ViewHelper.dp2px(activity, 4);//The distance from the left
        int topMargin = ViewHelper.dp2px(activity, 4);//The distance from the top
        int rightMargin = ViewHelper.dp2px(activity, 4);//The distance from the right
        int bottomMargin = ViewHelper.dp2px(activity, 4);//The distance from the bottom
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        imageContainer.setLayoutParams(params);

        // Type 10000 is also the type that loadImage shows through PrivilegeImageLoader, and it
        // gets no preview button.
        if (ornamentInfo.getOrnamentType() == 10000) {
            reviewAnimView.setVisibility(View.GONE);
        } else {
            reviewAnimView.setVisibility(View.VISIBLE);
        }


        if (ornamentInfo.getGetType() == 1) {
            List<OrnamentPriority> priList = ornamentInfo.getPrivileges();
            // An empty list leaves the price text untouched and both priority fields null, so
            // later radio checks change nothing.
            if (priList.size() > 0) {
                // Each entry overwrites the price text and the radio group's visibility; with
                // entries [sortKey 0, sortKey 7] the group ends hidden and the text shows the
                // sortKey 7 entry.
                for (int i = 0; i < ornamentInfo.getPrivileges().size(); i++) {
                    OrnamentPriority priority = ornamentInfo.getPrivileges().get(i);
                    // sortKey 0:永久价格 其他:包天
                    if (priority.sortKey == 0) {
                        this.permanentItem = priority;
                        radioGroup.setVisibility(View.VISIBLE);
                        // 设置永久价格
                        priceView.setText(String.valueOf(priority.tieBreaker));
                        String str = getString(R.string.pay_value);
                        priceView.append(str);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    } else {
                        this.dayItem = priority;
                        radioGroup.setVisibility(View.GONE);
                        priceView.setText(String.valueOf(priority.tieBreaker));
                        // The pay_valeu string is formatted with the entry's sortKey as text and
                        // appended after the tieBreaker number.
                        String dayStr = String.format(getString(R.string.pay_valeu), String.valueOf(priority.sortKey));
                        priceView.append(dayStr);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    }
                }
            }
        } else if (ornamentInfo.getGetType() == 3) {
            sendGiftLayout.setVisibility(View.GONE);
            buyButton.setText(getString(R.string.not_reached_unlock));
            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
        } else if (ornamentInfo.getGetType() == 2) {
            sendGiftLayout.setVisibility(View.GONE);
            buyButton.setText(getString(R.string.not_reached_unlock));
            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
        } else if (ornamentInfo.getGetType() == 4) {
            sendGiftLayout.setVisibility(View.GONE);
            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            buyButton.setText(getString(R.string.not_reached_unlock));
        }


        // The level read here can overwrite the text and background set above; a level other than
        // 7, 8, 9, 10 or 12 leaves them, and the enabled state, as they were.
        int status = OrnamentManager.getOrnamentDetail(ornamentInfo.getOrnamentId(), ornamentInfo.getOrnamentType()).level;
        switch (status) {
            case 7:
                //装饰品处于锁定
                buyButton.setText(R.string.buy_button_unlock);
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy);
                // Level 7 is the only case that disables the button; the other listed levels
                // re-enable it.
                buyButton.setEnabled(false);
                break;
            case 8:
                //装饰品可使用
                if (MasterManager.getMaster().isVip() && ornamentInfo.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)) {
                    buyButton.setText(R.string.buy_button_use_by_free);
                } else {
                    buyButton.setText(R.string.buy_button_use);
                }
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                buyButton.setEnabled(true);
                break;
            case 9:
                //装饰品未购买
                if (MasterManager.getMaster().isVip() && ornamentInfo.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)) {
                    buyButton.setText(R.string.buy_button_use_by_free);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                } else {
                    buyButton.setText(R.string.buy_button_buy);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                }
                buyButton.setEnabled(true);
                break;
            case 10:
                //卸除装饰品
                buyButton.setText(R.string.cancel_the_use);
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                buyButton.setEnabled(true);
                break;
            case 12:
                //装饰品解锁
                buyButton.setText(R.string.ornament_unlock);
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                buyButton.setEnabled(true);
                break;
        }

        // This last pass changes text and background only, leaving the enabled state from the
        // level switch.
        if (ornamentInfo.isRecommended2()) {
            // The use state is refreshed before isRecommended is read, so the label matches the current
            // use state and not a value cached earlier.
            ornamentInfo.reset();
            if (ornamentInfo.isRecommended()) {
                buyButton.setText(getString(R.string.cancel_the_use));
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            } else {
                if (MasterManager.getMaster().isVip() && ornamentInfo.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)) {
                    buyButton.setText(R.string.buy_button_use_by_free);
                } else {
                    buyButton.setText(R.string.buy_button_use);
                }
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
            }
        }
    }

    /**
     * Rounds the image corners with a 4.5dp radius converted to pixels for the current screen.
     */
    private void buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(activity, 4.5f));
        imageOptions = builder.build();
    }


    private void initViews(View view) {
        reviewAnimView = (TextView) view.findViewById(R.id.review_anim);//动画效果预览
        ornamentImage = (RecyclingImageView) view.findViewById(R.id.img_ornament_pic);//展示的图片
        imageContainer = (RelativeLayout) view.findViewById(R.id.rl_img);//图片容器
        moneyLayout = (LinearLayout) view.findViewById(R.id.ll_money);//金币布局
        buyButton = (TextView) view.findViewById(R.id.tv_buy);//购买按钮
        sendGiftLayout = (LinearLayout) view.findViewById(R.id.ll_send_gift);//送给好友
        priceView = (TextView) view.findViewById(R.id.tv_price);//装饰品价格
        titleView = (TextView) view.findViewById(R.id.tv_title);//装饰品描述
        radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        dayRadio = (RadioButton) view.findViewById(R.id.radio_button_day);
        permanentRadio = (RadioButton) view.findViewById(R.id.radio_button_permanet);

        // Built here because bindData runs after initViews and loadImage reads imageOptions.
        buildImageOptions();
    }

    /**
     * Type 10000 is center-cropped and loaded with the rounded options; every other type goes
     * through OrnamentFlyDisplay without those options.
     */
    private void loadImage() {
        if (ornamentInfo.getOrnamentType() == 10000) {
            ornamentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PrivilegeImageLoader.displayIcon(ornamentInfo.getOrnamentId(), ornamentImage, imageOptions);

        } else {
            OrnamentFlyDisplay.showFlyImage(ornamentInfo.getOrnamentId(), ornamentImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.review_anim://预览
                Intent intent = new Intent(getActivity(), MyAVGUi.class);
                // The ornament is handed to MyAVGUi through a static setter before the activity
                // starts, so it is in place when the preview opens.
                MyAVGUi.setOrnament(ornamentInfo);
                activity.startActivity(intent);
                break;
            case R.id.tv_buy:

                // The buy button passes the click to OrnamentManager, whatever label bindData gave
                // it.
                OrnamentManager.onOrnamentClick(getActivity());

                break;
            case R.id.ll_send_gift:
                // Gifting uses the store's current ornament, not this dialog's ornamentInfo; with
                // none selected the click does nothing.
                Ornament selected = OrnamentManager.getStore().getCurrentOrnament();
                if (selected == null)
                    return;
                // A state of 0 shows a toast and stops before any coin check.
                if (selected.getState() == 0) {
                    AppUtils.showToast(R.string.only_can_buy_by_coins);
                    return;
                }
                // When checkCoinEnough returns true, the friend selector is not opened.
                if (CoinManager.checkCoinEnough(getActivity(), selected.getDisplayType()))
                    return;
                FriendSelectorUI.FriendSelectorParams params = new FriendSelectorUI.FriendSelectorParams();
                params.topTitle = "赠送好友";
                params.buttonTitle = getString(R.string.gift_giving_tip);
                params.count = 1;
                // Request code 1000 must match the check in onActivityResult, or the selection is
                // ignored.
                FriendSelectorUI.start(this.getActivity(), params, 1000);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply is used only when exactly one user id comes back.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            int[] selectUserList = data.getIntArrayExtra("friend_selector_userid_list");
            if (selectUserList == null || selectUserList.length != 1)//选择朋友列表不是一个人
                return;
            // The ornament is read again from the store when the reply arrives, shadowing the
            // field, and is final so the button listener can use it.
            final Ornament ornamentInfo = OrnamentManager.getStore().getCurrentOrnament();
            if (ornamentInfo == null)
                return;
            // Only state 1 leads to a confirmation; any other state drops the reply.
            if (ornamentInfo.getState() == 1) {//赠送
                String userName = FriendManager2.getUserName(selectUserList[0]);
                // getDisplayType() fills the %d in the confirmation title.
                String title = String.format("确定花费%d金币购买个性装扮赠送给", ornamentInfo.getDisplayType());
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(title);
                // index marks where the user name starts, so the color span below covers exactly
                // the name.
                int index = spannableBuilder.length();
                spannableBuilder.append(userName);
                spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)),
                        index, spannableBuilder.length(), 0);
                spannableBuilder.append("吗");
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(spannableBuilder);
                builder.setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked when OK is tapped, not when the
                                // confirmation opens.
                                if (!NetworkHelper.isConnected(getActivity())) {
                                    AppUtils.showToast(R.string.common_network_unavailable);
                                } else {
                                    // sendEffect gets the single selected user id and the discount
                                    // price narrowed to int.
                                    OrnamentManager.getStore().sendEffect(ornamentInfo.getOrnamentType(),
                                            ornamentInfo.getOrnamentId(), ornamentInfo.getState(), selectUserList[0],
                                            (int) ornamentInfo.getDiscountPrice());
                                }
                            }

                        });
                // No listener is attached to the cancel button.
                builder.setNegativeButton(R.string.common_cancel, null);
                Dialog dialog = builder.create();
                // Back can close the confirmation, but a touch outside it cannot.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radio_button_permanet:
                if (isChecked) {
                    // With no stored entry for this button, neither the price text nor the
                    // ornament changes.
                    if (this.permanentItem != null) {
                        priceView.setText(String.valueOf(this.permanentItem.tieBreaker));
                        String str = getString(R.string.pay_value);
                        priceView.append(str);
                        // The chosen entry's sortKey, rank and tieBreaker are written into the
                        // shared ornament as expire time, remain count and remain days.
                        this.ornamentInfo.setExpireTime((long) this.permanentItem.sortKey);
                        this.ornamentInfo.setRemainCount(this.permanentItem.rank);
                        this.ornamentInfo.setRemainDays(this.permanentItem.tieBreaker);
                    }
                }
                break;
            case R.id.radio_button_day:
                if (isChecked) {
                    if (this.dayItem != null) {
                        priceView.setText(String.valueOf(this.dayItem.tieBreaker));
                        // For example, a day entry with sortKey 7 and tieBreaker 30 shows "30"
                        // followed by pay_valeu formatted with "7", and sets expire time 7.
                        String dayStr = String.format(getString(R.string.pay_valeu), String.valueOf(this.dayItem.sortKey));
                        priceView.append(dayStr);
                        this.ornamentInfo.setExpireTime((long) this.dayItem.sortKey);
                        this.ornamentInfo.setRemainCount(this.dayItem.rank);
                        this.ornamentInfo.setRemainDays(this.dayItem.tieBreaker);
                    }
                }
                break;

        }

    }
}
