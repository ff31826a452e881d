/*
 * Shows one gift notice as an overlay. setViewResource loads the giver and receiver images (pet or
 * user avatar) and the gift icon; playShowAnimation then runs a fixed chain of scale animations.
 * The layer grows in for 1 s. The ray background then grows in 0.4 s while the gift image pops to
 * 1.2x in 0.8 s and settles to 1x in 0.4 s. After a 2 s pause the layer shrinks away in 0.8 s,
 * resets its views and calls the AnimatorEndListener. Each step is started from the previous
 * step's end callback.
 */
package zalvira.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;

import common.image.AvatarOrnamentHelper;

import gift.image.GiftImageLoader;

import message.data.GiftNotifyData;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

public class GiftAnimRankingLayer extends RelativeLayout {

    private RelativeLayout rootLayout;

    private LinearLayout bgLayout;

    private RecyclingImageView rayBgImage;

    private RecyclingImageView giftImage;

    private RecyclingImageView sendIconImage;

    private RecyclingImageView receiveIconImage;

    private TextView roomNameText;

    private TextView enterRoomText;

    /**
     * Optional; when null, the end of the chain is not reported.
     */
    private AnimatorEndListener animatorEndListener;

    public void setOnAnimatorEndListener(AnimatorEndListener animatorEndListener) {
        this.animatorEndListener = animatorEndListener;
    }

    /**
     * Last data passed to setViewResource, returned by getGiftData. resetViews does not clear it.
     */
    private GiftNotifyData giftData;

    /**
     * Shared by every avatar load: rounded, with the failure drawable also shown while loading.
     */
    private ImageOptions imageOptions;

    public GiftAnimRankingLayer(Context context) {
        super(context);
        initViews();
    }

    public GiftAnimRankingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so the views looked up below are its children.
        LayoutInflater.from(getContext()).inflate(R.layout.ui_public_room_gift_anim_layer, this);
        rootLayout = (RelativeLayout) findViewById(R.id.public_room_gift_root);
        bgLayout = (LinearLayout) findViewById(R.id.public_room_gift_bg);
        rayBgImage = (RecyclingImageView) findViewById(R.id.public_room_gift_anim_ray_bg);
        giftImage = (RecyclingImageView) findViewById(R.id.public_room_gift_img);

        roomNameText = (TextView) findViewById(R.id.public_roomName);
        enterRoomText = (TextView) findViewById(R.id.public_room_gift_into_room);

        sendIconImage = (RecyclingImageView) findViewById(R.id.chat_hall_gift_send_icon);
        receiveIconImage = (RecyclingImageView) findViewById(R.id.chat_hall_gift_receive_icon);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public void playShowAnimation() {
        setVisibility(View.VISIBLE);
        // Three values make the scale reach full size at the halfway point of the progress and
        // hold it for the rest.
        ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("scaleX", 0F, 1F, 1F),
                PropertyValuesHolder.ofFloat("scaleY", 0F, 1F, 1F)
        ).setDuration(1000);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both start together once the layer is fully shown; only the gift branch
                // continues the chain.
                animateRayBg();
                animateGiftImage();
            }
        });
        showAnimator.start();
    }

    /**
     * Not chained further; its 400 ms finish well before the gift's 800 + 400 ms.
     */
    public void animateRayBg() {
        rayBgImage.setVisibility(View.VISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0F, 1F, 1F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0F, 1F, 1F);
        ObjectAnimator.ofPropertyValuesHolder(rayBgImage, scaleX, scaleY)
                .setDuration(400)
                .start();
    }

    public void animateGiftImage() {
        giftImage.setVisibility(View.VISIBLE);
        // Overshoots to 1.2x. shrinkGiftImage starts from 1.2, so the two end and start values
        // must match.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0F, 1.2F, 1.2F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0F, 1.2F, 1.2F);
        ObjectAnimator giftAnimator = ObjectAnimator.ofPropertyValuesHolder(giftImage, scaleX, scaleY).setDuration(800);
        giftAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shrinkGiftImage();
            }
        });
        giftAnimator.start();
    }

    public void shrinkGiftImage() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2F, 1F, 1F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2F, 1F, 1F);
        ObjectAnimator giftImageGroup = ObjectAnimator.ofPropertyValuesHolder(giftImage, scaleX, scaleY).setDuration(400);
        giftImageGroup.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The 2000 ms pause is scheduled on this view's message queue before the exit
                // animation.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playExitAnimation();
                    }
                }, 2000);
            }
        });
        giftImageGroup.start();
    }

    /**
     * Measured from playShowAnimation, this ends after 1000 + 800 + 400 + 2000 + 800 = 5000 ms.
     */
    public void playExitAnimation() {
        ObjectAnimator exitAnimatorGroup = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat("scaleX", 1F, 0F, 0F),
                PropertyValuesHolder.ofFloat("scaleY", 1F, 0F, 0F)
        ).setDuration(800);
        exitAnimatorGroup.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are reset before the listener is called, so the listener sees the layer
                // hidden with its gift image cleared and ready for another setViewResource.
                resetViews();
                if (animatorEndListener != null) {
                    animatorEndListener.onAnimatorEnd(animation);
                }
            }
        });
        exitAnimatorGroup.start();
    }

    public void setViewResource(GiftNotifyData giftData) {
        this.giftData = giftData;
        // Giver and receiver are checked separately: pet ids load through PetResManager and other
        // ids load a user avatar, both with the rounded options.
        if (PetInfoCache.isPetId(giftData.getGiverId())) {
            PetResManager.showPetImage(giftData.getGiverId(), sendIconImage, imageOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(giftData.getGiverId(), sendIconImage, imageOptions);
        }
        if (PetInfoCache.isPetId(giftData.getReceiverId())) {
            PetResManager.showPetImage(giftData.getReceiverId(), receiveIconImage, imageOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(
                    giftData.getReceiverId(),
                    receiveIconImage,
                    imageOptions);
        }
        AppLogger.i(this.getClass().getSimpleName(), "动效ID ==" + giftData.getProductId());
        GiftImageLoader.loadProductIcon(giftData.getProductId(), giftImage);
    }

    public GiftNotifyData getGiftData() {
        return giftData;
    }

    /**
     * Returns the background container, not the root layout or the gift image.
     */
    public View getIconView() {
        return bgLayout;
    }

    /**
     * Hides the layer, gift and ray views but not the avatars or texts, and releases only the gift
     * drawable. clearAnimation affects view animations only; the property animators have already
     * ended when this runs from the exit callback.
     */
    public void resetViews() {
        setVisibility(View.INVISIBLE);
        giftImage.setVisibility(View.INVISIBLE);
        rayBgImage.setVisibility(View.INVISIBLE);

        giftImage.setImageDrawable(null);

        giftImage.clearAnimation();
        rayBgImage.clearAnimation();
        bgLayout.clearAnimation();
    }

    /**
     * Called once per completed show chain, after resetViews.
     */
    public interface AnimatorEndListener {
        void onAnimatorEnd(Animator animator);
    }
}
