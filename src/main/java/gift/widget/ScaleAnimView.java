/*
 * Shows a gift icon with a scale animation and notifies a GiftAnimationListener 2 seconds after
 * the animation ends. playShake creates the handler, the finish runnable and the animation view on
 * first use and reuses them afterwards. Each play first resets the view, which drops any finish
 * callback still pending from an earlier run; stopAnimation does the same reset without starting
 * anything.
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
 * 放大缩小动画
 */
public class ScaleAnimView  extends RelativeLayout {

    private GiftAnimationListener listener;
    private Handler               handler;
    private Runnable              hideRunnable;

    /**
     * Inflated once without a parent and re-added to this layout on each play.
     */
    private View animView;

    public ScaleAnimView(Context context) {
        super(context);
    }

    public ScaleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGiftAnimationListener(GiftAnimationListener listener) {
        this.listener = listener;
    }

    public void playShake(int id) {
        // Created on the first play, on the calling thread's looper.
        if (handler == null) handler = new Handler();
        if (hideRunnable == null) hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFinished();
            }
        };
        if(animView==null) {
            animView= LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_shake, null);
        }
        resetView(animView);
        startScaleAnim(animView, id);
    }

    public void stopAnimation() {
        resetView(animView);
    }

    private void resetView(View view) {
        // Does nothing before the first playShake, which also keeps the still-null handler from
        // being used.
        if (view == null) return;
        // Removing all children detaches animView, so startScaleAnim can add it again.
        removeAllViews();
        ImageView flower = (ImageView) view.findViewById(R.id.gift_anim_flower);
        flower.clearAnimation();
        flower.setImageResource(R.drawable.gift_send_anim_default_icon);
        // Cancels a pending onFinished, so a stop or replay within the 2 second window suppresses
        // the earlier notification.
        handler.removeCallbacks(hideRunnable);
    }

    private void startScaleAnim(View view,int id){
        RecyclingImageView flowerView = (RecyclingImageView) view.findViewById(R.id.gift_anim_flower);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_scale_anim);
        // AnimationSet(false) lets the loaded animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // onFinished is sent 2000 ms after the scale ends; the view itself stays in place
                // until the next reset.
                handler.postDelayed(hideRunnable, 2000);
            }
        });
        // The icon load starts after the view is added, and the animation does not wait for it.
        GiftImageLoader.loadProductIcon2(id, flowerView);
        flowerView.startAnimation(animationSet);
    }
}
