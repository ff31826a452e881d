/*
 * Network-error header that inflates its layout, forwards taps on the reload view to an optional
 * listener, and plays or stops a frame animation on the error icon. Every constructor runs
 * initViews, which caches the icon that setTopMargin and startErrorAnim both use. The animation
 * object is fetched on the first start and reused by later starts and by stop.
 */
package cn.velmeria.lmkit.widget.ultraptr.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.R;

public class PtrErrorHeader extends FrameLayout {

    private ImageView mErrorIcon;
    private AnimationDrawable mAnimationDrawable;
    private OnReloadClickListener mOnReloadClickListener;

    public interface OnReloadClickListener {
        void reload();
    }

    public void setOnReloadClickListener(OnReloadClickListener onReloadClickListener) {
        this.mOnReloadClickListener = onReloadClickListener;
    }

    public PtrErrorHeader(Context context) {
        super(context);
        initViews(null);
    }

    public PtrErrorHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public PtrErrorHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    protected void initViews(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.ptr_with_list_net_error, this);
        mErrorIcon = (ImageView) findViewById(R.id.ptr_with_list_view_network_error_icon);
        // With no listener set, taps on the reload view do nothing.
        findViewById(R.id.ptr_with_list_view_network_error_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReloadClickListener != null) {
                    mOnReloadClickListener.reload();
                }
            }
        });
    }

    public void setTopMargin(int topMargin) {
        // The cast requires the icon's parent in the inflated layout to be a LinearLayout;
        // reassigning the params makes the new margin take effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mErrorIcon.getLayoutParams();
        lp.topMargin = topMargin;
        mErrorIcon.setLayoutParams(lp);
    }


    /**
     * 开始执行网络错误动画
     */
    public void startErrorAnim() {
        if (mErrorIcon != null) {
            mErrorIcon.setBackgroundResource(R.drawable.ptr_with_list_network_error_anim);
            // Only the first call reads the background back, and the cast assumes the drawable
            // resource is a frame animation.
            if (mAnimationDrawable == null) {
                mAnimationDrawable = (AnimationDrawable) mErrorIcon.getBackground();
            }
            // Skipping start while the animation is running stops repeated calls from restarting
            // the sequence.
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
    }

    /**
     * 停止网络错误动画
     */
    public void stopErrorAnim() {
        // If start was never called there is no drawable, so stopping does nothing.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }
}
