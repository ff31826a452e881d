/*
 * Dialog that previews one ornament on the user's own avatar, next to the ornaments already
 * pending for the other types, four friend slots and a purchase area. The ornament arrives as a
 * serializable argument from the one-argument constructor. onCreateView reads it, finds the views,
 * binds the listeners and then binds the data; initViews must come first because the other steps
 * use its fields. bindOrnamentData sets the buy button in layers (get type, then detail level,
 * then the recommended flags), and each later layer overwrites the earlier one. The radio buttons
 * swap between the stored permanent and day options and write the chosen option into the ornament.
 */
package ornament;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.widget.OrnamentAvatarView;
import common.widget.dialog.YWDialogFragment;

import friend.FriendSelectorUI;

import java.util.List;

import ornament.manager.OrnamentFlyDisplay;
import ornament.manager.OrnamentManager;
import ornament.model.Ornament;
import ornament.model2.OrnamentPriority;
import ornament.widget.OrnamentFlyView;

import shop.wallet.CoinManager;

@SuppressLint("ValidFragment")
public class MyOrnamentDialog extends YWDialogFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Inflated once per onCreateView. initViews and loadPendant look up child views in it.
     */
    private View rootView;

    private RelativeLayout layoutOrnament; //最上层容器

    private LinearLayout sendGiftLayout; //送礼
    private RadioGroup radioGroup;
    /**
     * Their listeners are set in bindClickListeners. The values they switch between come from
     * permanentOption and dayOption.
     */
    private RadioButton dayRadio, permanentRadio; //按钮
    private LinearLayout moneyLayout; //价钱布局
    private TextView priceText; //价钱
    private TextView buyButton; //购买
    private Button closeButton; // close

    private OrnamentAvatarView avatarView; //头像
    private TextView titleText;
    private OrnamentFlyView flyView; //飞屏

    private TextView friendNameOne, friendNameTwo, friendNameThree, friendNameFour; //好友名称
    private RecyclingImageView friendAvatarOne, friendAvatarTwo, friendAvatarThree, friendAvatarFour; //好友头像
    private ImageView friendSelectOne, friendSelectTwo, friendSelectThree, friendSelectFour; //好友选择按钮


    /**
     * Read from the arguments in onCreateView and cleared in onDestroyView. onCheckedChanged
     * writes the chosen option's values into this object.
     */
    public Ornament ornament;

    /**
     * Set at the start of bindOrnamentData. loadAvatar and bindFriends both use it, so they must
     * run after that.
     */
    private int masterId;

    /**
     * Built in initViews and shared by the own avatar and all friend avatars.
     */
    private ImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title area before the content view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent. The dialog's size comes from the window settings in onStart
        // instead.
        rootView = inflater.inflate(R.layout.dialog_ornament, null);
        // Relies on the arguments written by the one-argument constructor; the framework restores
        // those same arguments when it recreates the fragment.
        ornament = (Ornament) getArguments().getSerializable("ornament");
        initViews();
        bindClickListeners();
        bindOrnamentData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied at start, once the dialog's window exists. The background
        // is made transparent so the layout draws its own, the window fills the screen and the
        // content behind it is dimmed by half.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * The fragment itself is the only click and checked-change listener; onClick and
     * onCheckedChanged tell the views apart by id.
     */
    private void bindClickListeners() {
        layoutOrnament.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sendGiftLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        permanentRadio.setOnCheckedChangeListener(this);
        dayRadio.setOnCheckedChangeListener(this);
    }


    // The framework recreates the dialog through this one, with the arguments the one below set.
    public MyOrnamentDialog() {
    }

    @SuppressLint("ValidFragment")
    public MyOrnamentDialog(Ornament ornament) {
        Bundle args = new Bundle();
        args.putSerializable("ornament", ornament);
        setArguments(args);
    }

    //永久与日用两种购买选项
    private OrnamentPriority permanentOption;
    /**
     * Both are filled only in bindOrnamentData for get type 1. If privileges hold several entries
     * of the same kind, the last one wins.
     */
    private OrnamentPriority dayOption;

    private void bindOrnamentData() {
        // Read before anything else, because loadAvatar and bindFriends below depend on it.
        masterId = MasterManager.getMasterId();

        // With no ornament nothing is bound, and the views keep their layout defaults.
        if (ornament != null) {
            titleText.setText(ornament.getDesc() + "");
            bindFriends();
            // The shown ornament fills the slot for its own type: type 1 goes on the avatar, type
            // 2 on the four pendant views and type 3 in the fly view. The other slots show
            // OrnamentManager's pending id for their type and are skipped when that id is 0,
            // except the avatar, which is always loaded. For example, showing type 2 id 57 with
            // pending type 1 id 12 and pending type 3 id 0 loads the avatar with 12 and the
            // pendants with 57, and leaves the fly view as laid out.
            switch (ornament.getOrnamentType()) {
                case 1: {
                    loadAvatar(ornament.getOrnamentId());
                    if (OrnamentManager.getPendingOrnamentId(2) != 0) {
                        bindPendants(OrnamentManager.getPendingOrnamentId(2));
                    }
                    if (OrnamentManager.getPendingOrnamentId(3) != 0) {
                        //飞屏
                        OrnamentFlyDisplay.displayFlyDrawable(OrnamentManager.getPendingOrnamentId(3), flyView);
                        flyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 2: {
                    loadAvatar(OrnamentManager.getPendingOrnamentId(1));
                    bindPendants(ornament.getOrnamentId());
                    //飞屏
                    if (OrnamentManager.getPendingOrnamentId(3) != 0) {
                        OrnamentFlyDisplay.displayFlyDrawable(OrnamentManager.getPendingOrnamentId(3), flyView);
                        flyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 3: {
                    loadAvatar(OrnamentManager.getPendingOrnamentId(1));
                    if (OrnamentManager.getPendingOrnamentId(2) != 0) {
                        //挂件
                        bindPendants(OrnamentManager.getPendingOrnamentId(2));
                    }
                    //飞屏
                    OrnamentFlyDisplay.displayFlyDrawable(ornament.getOrnamentId(), flyView);
                    flyView.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
            //判断当前道具类型
            if (ornament.getGetType() == 1) {
                if (ornament.getPrivileges().size() > 0) {//如果道具可购买
                    //显示购买选项
                    for (int i = 0; i < ornament.getPrivileges().size(); i++) {
                        OrnamentPriority ornamentPriority = ornament.getPrivileges().get(i);
                        //如果是永久道具
                        if (ornamentPriority.sortKey == 0) {
                            permanentOption = ornamentPriority;
                            //展示单选，注意字段被复用，此处tieBreaker为当前道具价格
                            radioGroup.setVisibility(View.VISIBLE);
                            priceText.setText(String.valueOf(ornamentPriority.tieBreaker));
                            String str = getString(R.string.pay_value);
                            priceText.append(str);
                            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                        } else {
                            //如果是日用道具 非永久道具下需要展示几日几时字段
                            dayOption = ornamentPriority;
                            //此处tieBreaker为当前道具价格，sortKey为道具时长
                            priceText.setText(String.valueOf(ornamentPriority.tieBreaker));
                            // The day duration is turned into text and passed to the pay_valeu
                            // format string.
                            String str = String.format(getString(R.string.pay_valeu), String.valueOf(ornamentPriority.sortKey));
                            priceText.append(str);
                            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                        }
                    }
                }

            } else if (ornament.getGetType() == 3) {
                sendGiftLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                buyButton.setText(getString(R.string.not_reached_unlock));
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            } else if (ornament.getGetType() == 2) {
                sendGiftLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                buyButton.setText(getString(R.string.not_reached_unlock));
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            } else if (ornament.getGetType() == 4) {
                sendGiftLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                buyButton.setText(getString(R.string.not_reached_unlock));
            }


            // The detail level from OrnamentManager replaces the button text and color chosen
            // above. A level not listed below leaves the result of the get-type step in place.
            int state = OrnamentManager.getOrnamentDetail(ornament.getOrnamentId(), ornament.getOrnamentType()).level;
            switch (state) {
                case 8://可使用
                    // A VIP user gets the free-use text when getDisplayType is at most the
                    // configured DRESS_VIP_FREE_GOLE value, with 200 passed as the default. For
                    // example, VIP with a display type of 150 and the default gives 150 ≤ 200, so
                    // the free-use text is shown.
                    if (MasterManager.getMaster().isVip() && ornament.getDisplayType()<= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE,200)) {
                        buyButton.setText(R.string.buy_button_use_by_free);
                    } else
                        buyButton.setText(R.string.buy_button_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                    buyButton.setEnabled(true);
                    break;
                case 9://需要购买
                    // Here the VIP free-use case also turns the button yellow; otherwise it shows
                    // the red buy button.
                    if (MasterManager.getMaster().isVip() && ornament.getDisplayType()<= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE,200)) {
                        buyButton.setText(R.string.buy_button_use_by_free);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                    } else {
                        buyButton.setText(R.string.buy_button_buy);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    }
                    buyButton.setEnabled(true);
                    break;
                case 7://需要解锁
                    buyButton.setText(R.string.buy_button_unlock);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy);
                    // Level 7 is the only listed level that disables the button; the other listed
                    // levels enable it.
                    buyButton.setEnabled(false);
                    break;
                case 10://使用中
                    buyButton.setText(R.string.cancel_the_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                    buyButton.setEnabled(true);
                    break;
                case 12://可解锁
                    buyButton.setText(R.string.ornament_unlock);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    buyButton.setEnabled(true);
                    break;
            }

            // Applied last, so it overrides the level-based text and color. It does not touch the
            // enabled state, so a button disabled for level 7 stays disabled.
            if (ornament.isRecommended2()) {
                ornament.getOriginalPrice();
                if (ornament.isRecommended()) {//使用中，可取消使用
                    buyButton.setText(getString(R.string.cancel_the_use));
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                } else {
                    // The same VIP display-type rule as level 8 chooses between the free-use and
                    // use texts.
                    if (MasterManager.getMaster().isVip() && ornament.getDisplayType()<= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE,200)) {
                        buyButton.setText(R.string.buy_button_use_by_free);
                    } else
                        buyButton.setText(R.string.buy_button_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                }
            }
        }
    }

    /**
     * Every lookup goes through rootView, so this must follow inflation. It also builds
     * imageOptions before any avatar is loaded.
     */
    private void initViews() {
        layoutOrnament = (RelativeLayout) rootView.findViewById(R.id.layout_ornament);
        avatarView = (OrnamentAvatarView) rootView.findViewById(R.id.icon_avatar);
        //好友部分
        friendAvatarOne = (RecyclingImageView) rootView.findViewById(R.id.profile_user_card_friend_avatar_one);
        friendAvatarTwo = (RecyclingImageView) rootView.findViewById(R.id.profile_user_card_friend_avatar_two);
        friendAvatarThree = (RecyclingImageView) rootView.findViewById(R.id.profile_user_card_friend_avatar_three);
        friendAvatarFour = (RecyclingImageView) rootView.findViewById(R.id.profile_user_card_friend_avatar_four);

        friendSelectOne = (ImageView) rootView.findViewById(R.id.profile_user_card_friend_select_one);
        friendSelectTwo = (ImageView) rootView.findViewById(R.id.profile_user_card_friend_select_two);
        friendSelectThree = (ImageView) rootView.findViewById(R.id.profile_user_card_friend_select_three);
        friendSelectFour = (ImageView) rootView.findViewById(R.id.profile_user_card_friend_select_four);

        friendNameOne = (TextView) rootView.findViewById(R.id.profile_user_card_friend_name_one);
        friendNameTwo = (TextView) rootView.findViewById(R.id.profile_user_card_friend_name_two);
        friendNameThree = (TextView) rootView.findViewById(R.id.profile_user_card_friend_name_three);
        friendNameFour = (TextView) rootView.findViewById(R.id.profile_user_card_friend_name_four);

        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
        closeButton = (Button) rootView.findViewById(R.id.btn_close);
        buyButton = (TextView) rootView.findViewById(R.id.tv_buy);
        sendGiftLayout = (LinearLayout) rootView.findViewById(R.id.ll_send_gift);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        dayRadio = (RadioButton) rootView.findViewById(R.id.radio_button_day);
        permanentRadio = (RadioButton) rootView.findViewById(R.id.radio_button_permanet);
        // While loading and on failure the default avatar drawable is shown, and images are fully
        // rounded.
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = optionsBuilder.build();
        flyView = (OrnamentFlyView) rootView.findViewById(R.id.ornament_fly_view);
    }

    //将当前道具套在自己头像上
    private void loadAvatar(int ornamentId) {
        AvatarOrnamentHelper.showOrnamentAvatar(masterId, ornamentId, avatarView, imageOptions);
    }


    /**
     * Clears all four slots first, then fills each friend into the slot given by its relation
     * type, 1 to 4. Other relation types are ignored, and a later friend with the same type
     * overwrites an earlier one. A filled slot hides its select icon and tags the avatar with the
     * friend's relation id.
     */
    private void bindFriends() {
        resetFriendViews();
        UserCard card = UserCardManager.requestCard(masterId, null);
        if (card.getUserRelationList() != null) {
            List<UserRelationFriend> userRelationFriendList = card.getUserRelationList();
            for (int i = 0; i < userRelationFriendList.size(); i++) {
                UserRelationFriend friend = userRelationFriendList.get(i);
                switch (friend.getRelationType()) {
                    case 1:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarOne, imageOptions);
                        friendNameOne.setText(friend.getRelationRemark());
                        friendSelectOne.setVisibility(View.INVISIBLE);
                        friendAvatarOne.setVisibility(View.VISIBLE);
                        friendAvatarOne.setTag(friend.getRelationId());
                        break;
                    case 2:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarTwo, imageOptions);
                        friendNameTwo.setText(friend.getRelationRemark());
                        friendSelectTwo.setVisibility(View.INVISIBLE);
                        friendAvatarTwo.setVisibility(View.VISIBLE);
                        friendAvatarTwo.setTag(friend.getRelationId());
                        break;
                    case 3:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarThree, imageOptions);
                        friendNameThree.setText(friend.getRelationRemark());
                        friendSelectThree.setVisibility(View.INVISIBLE);
                        friendAvatarThree.setVisibility(View.VISIBLE);
                        friendAvatarThree.setTag(friend.getRelationId());
                        break;
                    case 4:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarFour, imageOptions);
                        friendNameFour.setText(friend.getRelationRemark());
                        friendSelectFour.setVisibility(View.INVISIBLE);
                        friendAvatarFour.setVisibility(View.VISIBLE);
                        friendAvatarFour.setTag(friend.getRelationId());
                        break;
                }
            }
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the avatar's space, so the slot layout does not shift while
     * it is empty.
     */
    private void resetFriendViews() {
        friendSelectOne.setVisibility(View.VISIBLE);
        friendAvatarOne.setVisibility(View.INVISIBLE);
        friendNameOne.setText("");

        friendSelectTwo.setVisibility(View.VISIBLE);
        friendAvatarTwo.setVisibility(View.INVISIBLE);
        friendNameTwo.setText("");

        friendSelectThree.setVisibility(View.VISIBLE);
        friendAvatarThree.setVisibility(View.INVISIBLE);
        friendNameThree.setText("");

        friendSelectFour.setVisibility(View.VISIBLE);
        friendAvatarFour.setVisibility(View.INVISIBLE);
        friendNameFour.setText("");
    }


    /**
     * Clearing these means the next onCreateView reads them again from the arguments and
     * MasterManager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ornament = null;
        masterId = 0;
    }


    /**
     * The same pendant id goes to all four pendant views, and each slot's index 1 to 4 is passed
     * as the third argument.
     */
    private void bindPendants(int pendantId) {
        loadPendant(R.id.profile_user_card_friend_pendent_one, pendantId, 1);
        loadPendant(R.id.profile_user_card_friend_pendent_two, pendantId, 2);
        loadPendant(R.id.profile_user_card_friend_pendent_three, pendantId, 3);
        loadPendant(R.id.profile_user_card_friend_pendent_four, pendantId, 4);
    }

    /**
     * The view is looked up again on every call, and the cast assumes the id belongs to a
     * RecyclingImageView.
     */
    private void loadPendant(int viewId, int pendantId, int friendIndex) {
        AvatarOrnamentHelper.loadSizedAvatar(pendantId, (RecyclingImageView) rootView.findViewById(viewId), friendIndex);
    }


    @Override
    public void onClick(View v) {
        // The close button falls through to the outer layout, so both dismiss the dialog.
        switch (v.getId()) {
            case R.id.btn_close://关闭当前弹框
            case R.id.layout_ornament:
                dismiss();
                break;
            case R.id.tv_buy:
                OrnamentManager.onOrnamentClick(getActivity());
                break;
            case R.id.ll_send_gift: //赠送礼物
                // Gifting works on the store's current ornament, not on this dialog's ornament
                // field.
                Ornament ornament = OrnamentManager.getStore().getCurrentOrnament();
                if (ornament == null) return;
                // An ornament whose state is 0 stops here with a toast.
                if (ornament.getState() == 0) {
                    AppUtils.showToast("");
                    return;
                }
                //判断价格
                if (CoinManager.checkCoinEnough(getActivity(), ornament.getDisplayType())) return;
                FriendSelectorUI.FriendSelectorParams params = new FriendSelectorUI.FriendSelectorParams();
                params.topTitle = "";
                params.buttonTitle = getString(R.string.gift_giving_tip);
                // The picker allows only one friend to be chosen.
                params.count = 1;
                FriendSelectorUI.start(getActivity(), params, 1000);
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch acts only when its button becomes checked, because the radio group also
        // fires for the button it unchecks. The chosen option's sortKey, rank and tieBreaker are
        // written into the ornament as expire time, remain count and remain days.
        switch (buttonView.getId()) {
            case R.id.radio_button_day:
                //切换日用选项
                if (isChecked) {
                    // dayOption is non-null only when the privileges held an entry with a non-zero
                    // sortKey.
                    priceText.setText(String.valueOf(dayOption.tieBreaker));
                    String str = String.format(getString(R.string.pay_valeu), String.valueOf(dayOption.sortKey));
                    priceText.append(str);
                    //此处将按钮上文字处理更改
                    ornament.setExpireTime(dayOption.sortKey);
                    ornament.setRemainCount(dayOption.rank);
                    ornament.setRemainDays(dayOption.tieBreaker);
                    // Unlike bindOrnamentData, VIP status alone picks the free-use text here, with
                    // no display-type limit.
                    if (MasterManager.getMaster().isVip()) {
                        buyButton.setText(R.string.buy_button_use_by_free);
                    } else
                        buyButton.setText(R.string.buy_button_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);

                }
                break;
            case R.id.radio_button_permanet:
                if (isChecked) {
                    //切换永久选项
                    priceText.setText(String.valueOf(permanentOption.tieBreaker));
                    String str = getString(R.string.pay_value);
                    priceText.append(str);
                    ornament.setExpireTime(permanentOption.sortKey);
                    ornament.setRemainCount(permanentOption.rank);
                    ornament.setRemainDays(permanentOption.tieBreaker);
                    //此处将按钮上文字处理更改
                    buyButton.setText(R.string.buy_button_buy);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                }
                break;
        }
    }

}
