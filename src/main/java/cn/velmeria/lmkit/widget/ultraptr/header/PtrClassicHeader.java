/*
 * Builds a centred row holding a spinner and one status label, and drives both from the
 * pull-to-refresh UI callbacks. Prepare and reset show the pull text with the spinner hidden.
 * Begin shows the spinner with the refreshing text, and complete hides it again with the done
 * text. During a touch in the prepare state, each position change swaps between pull and release
 * text by asking the indicator whether the refresh threshold is passed. An optional listener is
 * handed the header's current offset on every position change.
 */
package cn.velmeria.lmkit.widget.ultraptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrUIHandler;
import cn.velmeria.lmkit.widget.ultraptr.indicator.PtrIndicator;

/**
 * 默认下拉刷新头部: 进度圈和状态文字 (下拉刷新 / 松开刷新 / 正在刷新 / 刷新完成).
 */
public class PtrClassicHeader extends LinearLayout implements PtrUIHandler {

    /**
     * 头部露出高度变化回调.
     */
    public interface OnHeaderHeightChangeListener {
        void onHeightChange(int height);
    }

    private ProgressBar mProgressBar;
    private TextView mTitleView;
    private Object mLastUpdateTimeRelateObject;
    private OnHeaderHeightChangeListener mHeightChangeListener;

    public PtrClassicHeader(Context context) {
        super(context);
        init();
    }

    public PtrClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrClassicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds the child views in code, so every constructor calls it before any callback can touch
     * mProgressBar or mTitleView.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = ViewHelper.dp2px(getContext(), 12);
        setPadding(0, padding, 0, padding);
        int size = ViewHelper.dp2px(getContext(), 20);
        mProgressBar = new ProgressBar(getContext());
        // INVISIBLE rather than GONE keeps the spinner's 20dp slot, so the label does not shift
        // sideways when refreshing starts and stops.
        mProgressBar.setVisibility(INVISIBLE);
        addView(mProgressBar, new LayoutParams(size, size));
        mTitleView = new TextView(getContext());
        mTitleView.setPadding(ViewHelper.dp2px(getContext(), 8), 0, 0, 0);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView.setText(R.string.ptr_pull_down_to_refresh);
    }

    /**
     * 按该对象区分上次刷新时间.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateTimeRelateObject = object;
    }

    public void setHeaderHeightChangeListener(OnHeaderHeightChangeListener listener) {
        mHeightChangeListener = listener;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgressBar.setVisibility(INVISIBLE);
        mTitleView.setText(R.string.ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgressBar.setVisibility(INVISIBLE);
        mTitleView.setText(R.string.ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgressBar.setVisibility(VISIBLE);
        mTitleView.setText(R.string.ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgressBar.setVisibility(INVISIBLE);
        mTitleView.setText(R.string.ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The text only follows the pull while the finger is down in the prepare state; after
        // release the other callbacks own the label. With header height 100 and the indicator's
        // default ratio 1.2 the threshold is 120, so position 130 shows the release text and 110
        // the pull text.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            mTitleView.setText(indicator.isOverOffsetToRefresh()
                    ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down_to_refresh);
        }
        // Fires on every position change, touched or not, with the raw current offset in pixels.
        if (mHeightChangeListener != null) {
            mHeightChangeListener.onHeightChange(indicator.getCurrentPosY());
        }
    }
}
