/*
 * Shows a full-screen, transparent, undimmed dialog that plays one gift animation and names who
 * sent the gift. onCreateView resolves the gift id, binds the views and starts the animation, so
 * the gift id or seat position must be set before the fragment is shown. The sender's details
 * arrive asynchronously, either through the pet loader or the user card callback. Both paths end
 * in showGiftInfo, which builds the caption. Tapping the root view dismisses the dialog.
 */
package chatroom.core.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.SeatPosition;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.image.AvatarOrnamentHelper;
import common.widget.dialog.YWDialogFragment;

import friend.FriendHomeUI;

import gift.manager.GiftCache;
import gift.model.GiftProfile;
import gift.widget.GiftAnimationListener;
import gift.widget.ScaleAnimView;
import gift.widget.ShakeAnimView;
import gift.widget.StarAnimView;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetDetailInfo;

/**
 * 礼物动画效果弹窗
 */

public class MemberGiftAnimationDialog extends YWDialogFragment implements View.OnClickListener, ChatRoomHelper.UserCardCallback, GiftAnimationListener {

    private View rootView;
    private View userInfoView;
    private TextView infoView;
    private RecyclingImageView avatarView;

    /**
     * Zero means unset; resolveGiftId then takes the id from the seat position.
     */
    private int giftId = 0;

    /**
     * Its fields are read as follows: column is the fallback gift id, index is the sender id, and
     * row is compared with the master id to pick the caption wording.
     */
    private SeatPosition giftMessage;

    private StarAnimView starAnimView;
    private ShakeAnimView shakeAnimView;
    private ScaleAnimView scaleAnimView;

    private boolean userInfoClicked = false;

    public void setSeatPosition(SeatPosition seatPosition){this.giftMessage = seatPosition;}

    public void setGiftId(int giftId){
        this.giftId = giftId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        View view = inflater.inflate(R.layout.ui_gift_room_click_animation, container);
        resolveGiftId();
        bindViews(view);
        startAnimation();
        return view;
    }

    protected void resolveGiftId() {
        // When no gift id was set, a seat position is required; otherwise this dereferences null.
        if (giftId == 0) {
            giftId = giftMessage.getSeatColumn();
        }
    }

    protected void bindViews(View view) {
        infoView = (TextView) view.findViewById(R.id.gift_anim_info);
        avatarView = (RecyclingImageView) view.findViewById(R.id.gift_anim_giver_avatar);
        starAnimView = (StarAnimView) view.findViewById(R.id.gift_anim_star_view);
        shakeAnimView = (ShakeAnimView) view.findViewById(R.id.gift_anim_shake_view);
        scaleAnimView = (ScaleAnimView) view.findViewById(R.id.gift_anim_scale_view);
        userInfoView = view.findViewById(R.id.gift_anim_user_info);
        rootView = view.findViewById(R.id.gift_anim_root);

        starAnimView.setOnGiftAnimationListener(this);
        shakeAnimView.setOnGiftAnimationListener(this);
        scaleAnimView.setOnGiftAnimationListener(this);

        rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    protected void startAnimation() {
        playGiftAnimation();
    }

    private void playGiftAnimation() {
        // Resets all three animation views so that only the one chosen below plays.
        starAnimView.hide();
        shakeAnimView.hide();
        scaleAnimView.stopAnimation();

        // Without a seat position, no avatar or caption is loaded and the sender area is not
        // clickable.
        if (giftMessage != null) loadSenderInfo();

        GiftProfile giftProfile = GiftCache.getProp(giftId);
        if (giftProfile != null) {
            // Point 2 shakes, 3 flies the gift to a spot, and 4 flies it across the screen. For
            // example, point 4 calls starAnimView.showGift(id, true). Any other point, or a gift
            // missing from the cache, falls back to the scale view.
            switch (giftProfile.getPoint()) {
                case 2://左右抖动
                    shakeAnimView.showGift(giftId);
                    break;
                case 3://礼物飞往指定位置
                    starAnimView.showGift(giftId, false);
                    break;
                case 4://满屏幕飞动
                    starAnimView.showGift(giftId, true);
                    break;
                default:
                    scaleAnimView.playShake(giftId);
                    break;
            }
        }else {
            scaleAnimView.playShake(giftId);
        }
    }

    private void loadSenderInfo() {
        // Pet senders take a separate path: their avatar and name come from the pet cache instead
        // of the user card.
        if (PetInfoCache.isPetId(giftMessage.getSeatIndex())) {
            PetInfoCache.loadPetInfo(giftMessage.getSeatIndex(), this::onPetUserLoaded);
        }else {
            AvatarOrnamentHelper.loadRoundedAvatar(giftMessage.getSeatIndex(), avatarView);
            ChatRoomHelper.fetchUserCard(giftMessage.getSeatIndex(), this);
        }
        userInfoView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                userInfoClicked = true;
                // The pet check is repeated at click time so the tap opens the pet prompt or the
                // friend page, matching the loading branch.
                if (PetInfoCache.isPetId(giftMessage.getSeatIndex())) {
                    PetUiHelper.showPetPrompt(MemberGiftAnimationDialog.this.getActivity(), giftMessage.getSeatIndex(), -1, 1003);
                }else {
                    FriendHomeUI.start(MemberGiftAnimationDialog.this.getActivity(), giftMessage.getSeatIndex(), 0, 4, MemberGiftAnimationDialog.class.getSimpleName());
                }
            }
        });
    }

    private void onPetUserLoaded(PetDetailInfo petInfo) {
        // If the pet info is null, the avatar and caption stay as they are.
        if (petInfo != null) {
            PetResManager.showPetImage(giftMessage.getSeatIndex(), avatarView);
            showGiftInfo(petInfo.getRemark());
        }
    }

    //给名字着色
    private CharSequence buildNameSpan(String name) {
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFB8CA"));
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // The color covers the whole name; the exclusive-exclusive flags keep the text
        // concatenated after it uncolored.
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCardLoaded(UserCard userCard) {
        // A missing card leaves the caption empty.
        if (userCard == null) return;
        showGiftInfo(userCard.getUserName());
    }

    private void showGiftInfo(String name) {
        String giftName;
        // The gift name comes from the cache, with a default string when the gift is unknown.
        GiftProfile profile = GiftCache.getProp(giftId);
        if (profile != null) {
            giftName = profile.getName();
        }else {
            giftName = getStringRes(R.string.gift_default_gift_name);
        }

        // When the seat row equals the current user's id, the "give" wording is used; any other
        // row gets the "give to other" wording. The colored name comes first in both.
        if (giftMessage.getSeatRow() == MasterManager.getMasterId()) {
            CharSequence text = TextUtils.concat(buildNameSpan(name), getStringRes(R.string.gift_anim_info_give), giftName);
            infoView.setText(text);
        }else {
            CharSequence text = TextUtils.concat(buildNameSpan(name), getStringRes(R.string.gift_anim_info_give_other), giftName);
            infoView.setText(text);
        }
    }

    private String getStringRes(int resId) {
        // Strings are read from the application context, so this does not depend on the fragment
        // still having an activity.
        return AppUtils.getContext().getString(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window may be null, so the animation style is only applied when it exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.CoupleCalenderDialog);//设置动画
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A full-size, transparent, undimmed window lets the animation views cover the screen
            // while the room stays visible.
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.dimAmount = 0.f;
            windowParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Nothing happens when an animation ends; in this class, only a tap on the root dismisses the
     * dialog.
     */
    @Override
    public void onFinished() {
    }
}
