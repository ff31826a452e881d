/*
 * An abstract overlay activity; each subclass supplies its body through createContentView.
 * onCreate disables the window transition. In onInitView the body is added to a container that
 * animates in on its first layout, and taps on the mask or the order text close the screen. finish
 * plays an exit animation and calls completeFinish when that animation ends. completeFinish then
 * really finishes the activity, again without a window transition. Empty messages are sent when
 * the overlay opens and when it fully closes.
 */
package home.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import common.ui.BaseActivity;

public abstract class OrderUI extends BaseActivity {

    private ViewGroup contentView;

    private TextView orderText;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_order);
        // Passing 0 for both animations turns off the system transition, so only the content
        // animations below are seen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onInitView() {
        contentView = (ViewGroup) findViewById(R.id.order_dialog_content);
        orderText = (TextView) findViewById(R.id.order_dialog_orderText);
        maskView = findViewById(R.id.order_dialog_mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null result leaves the container empty. In that case no enter animation runs, and
        // finish closes without an exit animation.
        View contentView = createContentView();
        if (contentView != null) {
            this.contentView.addView(contentView);
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OrderUI.this.contentView.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.filter_in));
                    // The listener removes itself on its first call, so the enter animation plays
                    // once and not on every later layout pass.
                    OrderUI.this.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }
        MessageProxy.sendEmptyMessage(40000030);
    }

    protected abstract View createContentView();

    @Override
    public void finish() {
        // An exit animation is played only when the container has content. The actual finish waits
        // for filter_out to end through completeFinish.
        if (contentView.getChildCount() > 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.filter_out);
            animation.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    completeFinish();
                }
            });
            contentView.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
            alphaAnimation.setDuration(150);
            // The mask and the order text fade to 0.1 alpha over 150 ms. fillAfter keeps them
            // faded while filter_out finishes.
            alphaAnimation.setFillAfter(true);
            maskView.startAnimation(alphaAnimation);
            orderText.startAnimation(alphaAnimation);
        }else{
            completeFinish();
        }
    }

    public void completeFinish(){
        // super.finish is called directly, skipping the animated override above, so this method
        // never replays the exit animation.
        super.finish();
        MessageProxy.sendEmptyMessage(40000031);
        overridePendingTransition(0,0);
    }
}
