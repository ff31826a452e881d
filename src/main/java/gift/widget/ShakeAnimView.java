/*
 * Shows a gift icon in an inflated layout that scales and then shakes, and notifies the listener 2
 * s after that animation set ends. showGift creates the handler, the dismiss task and the layout
 * on its first call, then resets and plays. hide only resets, and does nothing before the first
 * showGift because the layout is still null. resetView detaches the layout, restores the default
 * icon and cancels any pending dismiss, so a repeated showGift restarts cleanly instead of firing
 * an earlier finish.
 */
package gift.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import gift.image.GiftImageLoader;

/**
 * 摇一摇礼物显示界面
 */
public class ShakeAnimView extends RelativeLayout {

    /**
     * Created in showGift before any reset. resetView only runs on a non-null layout, which exists
     * only after showGift, so the handler is always set when it is used.
     */
    private Handler handler;
    private Runnable dismissTask;

    private GiftAnimationListener giftAnimationListener;

    /**
     * Inflated once and reused across calls.
     */
    private View animView;

    public ShakeAnimView(Context context) {
        super(context);
    }

    public ShakeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGiftAnimationListener(GiftAnimationListener giftAnimationListener) {
        this.giftAnimationListener = giftAnimationListener;
    }

    public void showGift(int giftId) {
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
        if (animView == null) {
            // Inflated without a parent, then attached in playAnimation with wrap-content params.
            animView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_shake, null);
        }
        resetView(animView);
        playAnimation(animView, giftId);
    }

    public void hide() {
        resetView(animView);
    }

    private void resetView(View view) {
        if (view == null)
            return;

        // Detaching the layout here lets playAnimation add it again. Adding a view that already
        // has a parent throws IllegalStateException.
        removeAllViews();

        ImageView ivFlower = (ImageView) view.findViewById(R.id.gift_anim_flower);
        ivFlower.clearAnimation();
        ivFlower.setImageResource(R.drawable.gift_send_anim_default_icon);

        // Cancels a dismiss still pending from an earlier show, so onFinished doesn't fire in the
        // middle of the new animation.
        handler.removeCallbacks(dismissTask);
    }

    private void playAnimation(View view, int giftId) {
        RecyclingImageView ivFlower = (RecyclingImageView) view.findViewById(R.id.gift_anim_flower);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        Animation flowerScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_scale_anim);
        Animation flowerShakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_shake_anim);
        // The shake waits 500 ms after the set starts, while the scale begins at once.
        flowerShakeAnim.setStartOffset(500L);

        // Passing false lets each child animation keep its own interpolator.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(flowerScaleAnim);
        as.addAnimation(flowerShakeAnim);
        as.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is told the animation has finished 2000 ms after the whole set
                // ends.
                handler.postDelayed(dismissTask, 2000L);
            }
        });

        // The icon load is started before the animation, so the default icon set in resetView is
        // replaced.
        GiftImageLoader.loadProductIcon2(giftId, ivFlower);
        ivFlower.startAnimation(as);
    }


}
