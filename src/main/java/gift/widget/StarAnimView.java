/*
 * Shows a gift icon that scales while three stars fade in one after another, using either a
 * one-star or a many-star layout, and notifies the listener 2 s after the third star's animation
 * ends. showGift creates the handler and dismiss task on first use, then inflates the chosen
 * layout once and stores a holder of its subviews as the layout's tag. It then resets and plays
 * that layout. Both layouts share the handler and dismiss task. Only one layout is attached at a
 * time, because resetView removes every child of this view. hide resets both layouts.
 */
package gift.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import gift.image.GiftImageLoader;

/**
 * 礼物星星动画视图
 */
public class StarAnimView extends RelativeLayout {

    private Handler handler;
    private Runnable dismissTask;

    private GiftAnimationListener giftAnimationListener;

    /**
     * Each layout is inflated on first use of its mode and kept for later calls.
     */
    private View oneStarView, manyStarView;

    public StarAnimView(Context context) {
        super(context);
    }

    public StarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGiftAnimationListener(GiftAnimationListener giftAnimationListener) {
        this.giftAnimationListener = giftAnimationListener;
    }

    public void showGift(int giftId, boolean multiStar) {
        if (handler == null)
            handler = new Handler();
        if (dismissTask == null) {
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    if (giftAnimationListener != null)
                        giftAnimationListener.onFinished();
                }
            };
        }
        if (multiStar) {
            if (manyStarView == null) {
                manyStarView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_many_star, null);
                // Binding right after inflation guarantees that getTag in resetView and
                // playAnimation returns a StarViewHolder.
                bindViews(manyStarView);
            }
            resetView(manyStarView);
            playAnimation(manyStarView, giftId);
        } else {
            if (oneStarView == null) {
                oneStarView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_one_star, null);
                bindViews(oneStarView);
            }
            resetView(oneStarView);
            playAnimation(oneStarView, giftId);
        }
    }

    public void hide() {
        resetView(oneStarView);
        resetView(manyStarView);
    }

    /**
     * Caches the flower and star lookups so a reset or replay doesn't search the layout again.
     */
    private static class StarViewHolder {
        RecyclingImageView flower;
        ImageView star1, star2, star3;
    }

    private void bindViews(View view) {
        StarViewHolder viewHolder = new StarViewHolder();
        viewHolder.flower = (RecyclingImageView) view.findViewById(R.id.gift_anim_flower);
        viewHolder.star1 = (ImageView) view.findViewById(R.id.gift_anim_star_1);
        viewHolder.star2 = (ImageView) view.findViewById(R.id.gift_anim_star_2);
        viewHolder.star3 = (ImageView) view.findViewById(R.id.gift_anim_star_3);
        view.setTag(viewHolder);
    }

    private void resetView(View view) {
        if (view == null)
            return;

        // Removes whichever layout is attached, so switching between one-star and many-star
        // doesn't stack both.
        removeAllViews();

        StarViewHolder viewHolder = (StarViewHolder) view.getTag();
        viewHolder.star1.clearAnimation();
        viewHolder.star2.clearAnimation();
        viewHolder.star3.clearAnimation();
        viewHolder.flower.clearAnimation();
        viewHolder.flower.setImageResource(R.drawable.gift_send_anim_default_icon);

        // Drops any pending dismiss, so the listener isn't told a finished state during a new
        // animation.
        handler.removeCallbacks(dismissTask);
    }

    private void playAnimation(View view, int giftId) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);

        Animation flowerScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_scale_anim);
        Animation starAlphaAnim1 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        Animation starAlphaAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        Animation starAlphaAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        // All three stars load the same animation, and the third has the largest start offset.
        // Timing the dismiss from its end therefore counts from the last star.
        starAlphaAnim3.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(dismissTask, 2000L);
            }
        });

        StarViewHolder viewHolder = (StarViewHolder) view.getTag();

        // Stars begin 500, 1000 and 1500 ms after the flower, so they appear in order.
        starAlphaAnim1.setStartOffset(500L);
        starAlphaAnim2.setStartOffset(1000L);
        starAlphaAnim3.setStartOffset(1500L);

        // The gift icon load starts before the animations, replacing the default flower image.
        GiftImageLoader.loadProductIcon2(giftId, viewHolder.flower);

        viewHolder.flower.startAnimation(flowerScaleAnim);
        viewHolder.star1.startAnimation(starAlphaAnim1);
        viewHolder.star2.startAnimation(starAlphaAnim2);
        viewHolder.star3.startAnimation(starAlphaAnim3);
    }

}
