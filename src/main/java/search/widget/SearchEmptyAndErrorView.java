/*
 * Switches between an empty-results view and a network-error view with a retry button, both from
 * one inflated layout. Showing the error starts a frame animation on the error icon; showing empty
 * or hiding the whole view stops it.
 */
package search.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class SearchEmptyAndErrorView extends FrameLayout {
    /** 空布局 */
    private View emptyView;
    /** 网络异常布局 */
    private View errorView;

    /** 网络异常的图标 */
    private ImageView errorIcon;
    /** 网络异常的重试按钮 */
    private TextView reloadButton;
    /** 网络异常的帧动画 */
    private AnimationDrawable errorAnim;

    public SearchEmptyAndErrorView(Context context) {
        super(context);
        init(context);
    }

    public SearchEmptyAndErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_search_empty, this);

        emptyView = findViewById(R.id.ptr_with_list_view_empty_view);
        errorView = findViewById(R.id.ptr_with_list_view_network_error_view);

        // The icon is looked up inside errorView using an id from the library's resources; if none
        // is found, the animation steps are skipped.
        errorIcon = (ImageView) errorView.findViewById(cn.velmeria.lmkit.R.id.ptr_with_grid_view_network_error_icon);
        reloadButton = (TextView) findViewById(R.id.ptr_with_list_view_network_error_reload);
    }

    /**
     * 显示空布局
     * */
    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        stopErrorAnim();
    }

    /**
     * 显示网络异常布局
     * */
    public void showError(OnClickListener onRetryListener) {
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        // The listener is replaced on every call, so only the latest retry callback fires.
        reloadButton.setOnClickListener(onRetryListener);
        startErrorAnim();
    }

    private void startErrorAnim() {
        if (errorIcon != null) {
            // The image is reset on each call, but the AnimationDrawable is captured only the
            // first time and started only when it is not already running.
            errorIcon.setImageResource(R.drawable.ptr_with_list_network_error_anim);
            if (errorAnim == null) {
                errorAnim = (AnimationDrawable) errorIcon.getDrawable();
            }
            if (!errorAnim.isRunning()) {
                errorAnim.start();
            }
        }
    }

    private void stopErrorAnim() {
        if (errorAnim != null && errorAnim.isRunning()) {
            errorAnim.stop();
        }
    }

    public void hide() {
        // Hides this whole view; the two inner views keep their visibility until the next show
        // call.
        setVisibility(GONE);
        stopErrorAnim();
    }

}
