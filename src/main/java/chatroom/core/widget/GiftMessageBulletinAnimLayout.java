/*
 * Renders one gift bulletin row with a sender avatar, a receiver avatar, a gift image and a
 * gradient-filled count. The FilterCallback pair drives it. isAllowed binds a bulletin to the row,
 * and isBlocked only refreshes the count and plays a short pop-scale on it. isAllowed skips the
 * avatar reloads when an equal bulletin is already tagged on the sender avatar, unless its notify
 * data is silent. The bulletin tags on the avatar and gift views, together with the single
 * scaleAnimator field, are the state carried from call to call.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.PetApi;

import chatroom.core.model.GiftMessageBulletin;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;

import gift.image.GiftImageLoader;

import java.util.Objects;

import message.data.GiftNotifyData;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

public class GiftMessageBulletinAnimLayout extends LinearLayout implements FilterCallback {
    private RecyclingImageView avatarView;
    private RecyclingImageView receiverAvatarView;
    private RecyclingImageView giftView;
    private TextView giftNumText;
    /**
     * Holds the running pop animation so the next call can stop it first. It is reset to null when
     * that animation ends.
     */
    private ObjectAnimator scaleAnimator;
    private ImageOptions imageOptions;
    private TextView tipsTextA;
    private TextView tipsTextB;

    public GiftMessageBulletinAnimLayout(Context context) {
        this(context, null);
    }

    public GiftMessageBulletinAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMessageBulletinAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_message_anim, this);
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Forces a full-width row 34 dp tall, replacing any layout params assigned before init.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(context, 34)));
        avatarView = (RecyclingImageView) findViewById(R.id.avatar);
        receiverAvatarView = (RecyclingImageView) findViewById(R.id.receiver_avatar);
        giftView = (RecyclingImageView) findViewById(R.id.gift);
        giftNumText = (TextView) findViewById(R.id.gift_num);
        tipsTextA = (TextView) findViewById(R.id.tips_a);
        tipsTextB = (TextView) findViewById(R.id.tips_b);
        // Posted rather than called here, because getMeasuredHeight still returns 0 during
        // construction.
        giftNumText.post(this::applyGradient);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * Vertical gradient from the top of the text to its measured height, going from the first
     * color to the second. REPEAT tiles the gradient again below that height.
     */
    private void applyGradient() {
        float y = giftNumText.getMeasuredHeight();
        Shader shader = new LinearGradient(0, 0, 0, y, Color.parseColor("#fef756"), Color.parseColor("#ff8612"), Shader.TileMode.REPEAT);
        giftNumText.getPaint().setShader(shader);
    }

    /**
     * Reloads both avatars when the bulletin is not equal to the one tagged on the sender avatar,
     * or when the notify data is silent. Objects.equals treats a null tag as different from any
     * bulletin, so the first bind always loads.
     */
    @Override
    public boolean isAllowed(GiftMessageBulletin giftMessageBulletin) {
        int senderId = giftMessageBulletin.getSendFromId();
        GiftNotifyData giftNotifyData = giftMessageBulletin.getSender();
        if (!Objects.equals(giftMessageBulletin, avatarView.getTag()) || (giftNotifyData != null && giftNotifyData.isSilent())) {
            // Sender image order: a pet id gets the pet image. Silent, non-anonymous notify data
            // gets a local drawable chosen by isBroadcast. Anything else, including null notify
            // data, loads the user avatar by id.
            if (PetInfoCache.isPetId(senderId)) {
                PetResManager.showPetImage(senderId, avatarView, imageOptions);
            } else if (giftNotifyData != null && giftNotifyData.isSilent() && !giftNotifyData.isAnonymous()) {
                ImageDisplay.display(getContext(), avatarView, getLeftHeadUrl(giftNotifyData.isBroadcast()), imageOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(senderId, avatarView, imageOptions);
            }
            // The receiver follows the same order. Here the local drawable applies to silent,
            // non-VIP data, and isPinned picks which drawable.
            if (PetInfoCache.isPetId(giftMessageBulletin.getSendToId())) {
                PetResManager.showPetImage(giftMessageBulletin.getSendToId(), receiverAvatarView, imageOptions);
            } else if (giftNotifyData != null && giftNotifyData.isSilent() && !giftNotifyData.isVip()) {
                ImageDisplay.display(getContext(), receiverAvatarView, getRightHeadUrl(giftNotifyData.isPinned()), imageOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(giftMessageBulletin.getSendToId(), receiverAvatarView, imageOptions);
            }
        }

        // Tagging after the loads records which bulletin the avatars now show, so a repeat call
        // with an equal, non-silent bulletin skips them.
        avatarView.setTag(giftMessageBulletin);

        // Statuses 3 and 1 show the single tip and hide the count. Every other status shows both
        // tips and the count as "x " plus getCount. For example, 5 gives "x 5".
        if (giftMessageBulletin.getStatus() == 3 || giftMessageBulletin.getStatus() == 1) {
            tipsTextA.setText("赠");
            tipsTextB.setText("");
            giftNumText.setVisibility(View.GONE);
        } else {
            tipsTextA.setText("对");
            tipsTextB.setText("打赏了");
            giftNumText.setVisibility(View.VISIBLE);
            giftNumText.setText("x " + giftMessageBulletin.getCount());
        }

        // Status 3 takes the gift image from a pet URL built from getPriority. All other statuses
        // load the product icon by product id.
        if (giftMessageBulletin.getStatus() == 3) {
            PetResManager.showAvatarUrl(giftView, PetApi.getPetImageUrlType2(giftMessageBulletin.getPriority(), 0));
        } else {
            GiftImageLoader.loadProductIcon(giftMessageBulletin.getProductId(), giftView);
        }
        giftView.setTag(giftMessageBulletin);
        return true;
    }
    /**
     * Builds a res-scheme URI whose path is the drawable's resource id, returned as a string for
     * ImageDisplay. True picks the boy drawable and false the girl drawable.
     */
    public String getLeftHeadUrl(boolean isBroadCast){
        Uri uri;
        if(isBroadCast){
            uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_boy_left_cosmonaut_head))
                    .build();
        }else {
            uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_girl_left_cosmonaut_head))
                    .build();
        }
        return uri.toString();
    }
    /**
     * Mirror of getLeftHeadUrl for the right-hand drawables, with the same true and false choice.
     */
    public String getRightHeadUrl(boolean isBroadCast){
        Uri uri;
        if(isBroadCast){
            uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_boy_right_cosmonaut_head))
                    .build();
        }else {
            uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_girl_right_cosmonaut_head))
                    .build();
        }
        return uri.toString();
    }

    /**
     * Updates only the count text and pops it, leaving the images and tips as isAllowed bound
     * them. Always returns true.
     */
    @Override
    public boolean isBlocked(GiftMessageBulletin giftMessageBulletin) {
        giftNumText.setText("x " + giftMessageBulletin.getCount());
        animateScale(giftNumText);
        return true;
    }

    /**
     * Listeners are removed before end and cancel, so the old animator's onAnimationEnd cannot
     * clear the field after the new one is stored. The view then scales from 1.5 to 1.0 over 200
     * ms with an overshoot.
     */
    private void animateScale(final View view) {
        if (scaleAnimator != null) {
            scaleAnimator.removeAllListeners();
            scaleAnimator.end();
            scaleAnimator.cancel();
        }
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1.0f));
        scaleAnimator.setDuration(200);
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.start();
        // The listener is attached after start and still receives the end event. Clearing the
        // field there means the next call skips the teardown.
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                scaleAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
