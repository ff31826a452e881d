/*
 * Runs a pull-to-refresh state machine over two children, a header and a content view.
 * dispatchTouchEvent turns vertical drags into movePos calls, and animations later drive the same
 * updatePos. updatePos shifts both children, stores the position in the indicator, advances the
 * status and notifies every PtrUIHandler. The PtrHandler decides whether a pull may start and is
 * told when loading begins. The owner must call refreshComplete to close the header and return to
 * INIT.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.velmeria.lmkit.widget.ultraptr.indicator.PtrIndicator;

/**
 * 下拉刷新容器: 一个头部 View 和一个内容 View. 内容滚到顶部时向下拖动, 头部随之露出;
 * 拉过刷新距离松手即开始刷新, 调用 {@link #refreshComplete()} 后收回.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status order: INIT; PREPARE when the header first leaves the start position; LOADING after a
     * release past the refresh offset or after autoRefresh; COMPLETE after refreshComplete; and
     * INIT again once the position is back at the start.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private static final int DURATION_TO_CLOSE = 200;
    private static final int DURATION_TO_HEADER = 300;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private PtrIndicator mIndicator = new PtrIndicator();
    private byte mStatus = PTR_STATUS_INIT;
    private boolean mDisableWhenHorizontalMove;
    private boolean mPreventForHorizontal;
    private boolean mDragging;
    /**
     * Non-null only while a position animation runs. A new touch, a new animation or detachment
     * cancels it.
     */
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is the first child that is not the header; if no header has been set
            // yet, that is child 0.
            if (child != mHeaderView) {
                mContent = child;
                break;
            }
        }
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null && header != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        if (header == null) {
            return;
        }
        if (header.getLayoutParams() == null) {
            // onLayout casts every child's params to MarginLayoutParams, so a header without
            // params gets params that support margins.
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        if (header.getParent() == null) {
            addView(header);
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getContentView() {
        return mContent;
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void removePtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.remove(handler);
    }

    public void setPtrIndicator(PtrIndicator indicator) {
        // The new indicator takes over the header height and the current position, so layout
        // offsets stay consistent after the swap.
        indicator.setHeaderHeight(mIndicator.getHeaderHeight());
        indicator.setCurrentPos(mIndicator.getCurrentPosY());
        mIndicator = indicator;
    }

    public float getResistance() {
        return mIndicator.getResistance();
    }

    public void setResistance(float resistance) {
        mIndicator.setResistance(resistance);
    }

    public float getRatioOfHeaderToHeightRefresh() {
        return mIndicator.getRatioOfHeaderToHeightRefresh();
    }

    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        if (mHeaderView != null) {
            // The header's measured height is where the header is held while loading, and the
            // position autoRefresh(true) jumps to.
            mIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            // The header sits its own height above the content. A 150px header at offset 60 has
            // its top at -90 and the content top at 60; at offset 0 the header is fully hidden.
            int childTop = child == mHeaderView
                    ? top + lp.topMargin + offset - child.getMeasuredHeight()
                    : top + lp.topMargin + offset;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running animation, so the finger takes over from the current
                // position.
                cancelAnimation();
                mIndicator.onPressDown(e.getX(), e.getY());
                mPreventForHorizontal = false;
                mDragging = false;
                // Children still get the down event, but returning true keeps this layout
                // receiving the gesture even if no child consumed it.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                mIndicator.onMove(e.getX(), e.getY());
                float offsetX = mIndicator.getOffsetX();
                float offsetY = mIndicator.getOffsetY();
                // With horizontal blocking on, a drag whose first movement is more sideways than
                // vertical is left to the children for the rest of the gesture.
                if (mDisableWhenHorizontalMove && !mPreventForHorizontal && !mDragging
                        && Math.abs(offsetX) > Math.abs(offsetY) && Math.abs(offsetX) > 0) {
                    mPreventForHorizontal = true;
                }
                if (mPreventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = mIndicator.hasLeftStartPosition();
                // A downward pull from the start is taken only if the PtrHandler allows it;
                // otherwise the content handles the move.
                if (moveDown && !canMoveUp && (mPtrHandler == null
                        || !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView))) {
                    return super.dispatchTouchEvent(e);
                }
                // The move is taken when pulling down (except while COMPLETE) or when pushing up
                // with the header already out.
                if ((moveDown && mStatus != PTR_STATUS_COMPLETE) || (!moveDown && canMoveUp)) {
                    if (!mDragging) {
                        mDragging = true;
                        // Sent once per drag, so children drop their pressed or scrolling state
                        // before this layout takes over.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    movePos(offsetY);
                    return true;
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIndicator.onRelease();
                // Release handling runs only if the header moved. A drag this layout took over is
                // consumed, because children already got a cancel.
                if (mIndicator.hasLeftStartPosition()) {
                    onRelease();
                    if (mDragging) {
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void movePos(float deltaY) {
        // The delta is truncated and the position never goes below 0: at 10 with delta -25.6,
        // (int) gives -25 and the result is 0.
        int to = Math.max(0, mIndicator.getCurrentPosY() + (int) deltaY);
        updatePos(to);
    }

    private void updatePos(int to) {
        int current = mIndicator.getCurrentPosY();
        if (to == current) {
            return;
        }
        // Stored before the handlers run, so they read the new position from the indicator.
        mIndicator.setCurrentPos(to);
        // Only the first move off the start while idle enters PREPARE. autoRefresh has already set
        // PREPARE, so it gets no second callback.
        if (current == PtrIndicator.POS_START && to > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }
        int delta = to - current;
        if (mHeaderView != null) {
            // Children are shifted by the delta instead of laid out again; onLayout derives the
            // same positions from the stored offset.
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(delta);
        }
        invalidate();
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIPositionChange(this, mIndicator.isUnderTouch(), mStatus, mIndicator);
        }
        // Back at the start, any status except LOADING returns to INIT; this is how COMPLETE ends
        // after the closing animation.
        if (to == PtrIndicator.POS_START && mStatus != PTR_STATUS_LOADING) {
            reset();
        }
    }

    private void onRelease() {
        // Releasing past the refresh offset while in PREPARE starts loading. While loading, the
        // header returns to its full height; any other state closes.
        if (mStatus == PTR_STATUS_PREPARE && mIndicator.isOverOffsetToRefresh()) {
            startRefresh();
        } else if (mStatus == PTR_STATUS_LOADING) {
            animateTo(mIndicator.getHeaderHeight(), DURATION_TO_HEADER);
        } else {
            animateTo(PtrIndicator.POS_START, DURATION_TO_CLOSE);
        }
    }

    private void startRefresh() {
        // The status is set first so the opening animation's updatePos calls cannot reset it, and
        // the PtrHandler is told after the UI handlers.
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        animateTo(mIndicator.getHeaderHeight(), DURATION_TO_HEADER);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * 刷新完成, 收起头部.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            // When not loading, a pull left open after the finger lifted is closed, and nothing
            // else changes.
            if (mStatus == PTR_STATUS_PREPARE && !mIndicator.isUnderTouch()) {
                animateTo(PtrIndicator.POS_START, DURATION_TO_CLOSE);
            }
            return;
        }
        // COMPLETE blocks new downward drags until the position reaches the start and reset runs.
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        // While the finger is still down the header stays out, and the next release closes it
        // through onRelease.
        if (mIndicator.hasLeftStartPosition() && !mIndicator.isUnderTouch()) {
            animateTo(PtrIndicator.POS_START, DURATION_TO_CLOSE);
        } else if (!mIndicator.hasLeftStartPosition()) {
            // Already at the start, no animation will end in reset, so reset is called directly.
            reset();
        }
    }

    /**
     * 自动开始刷新.
     *
     * @param atOnce 为 true 时头部立即展开, 否则以动画展开
     */
    public void autoRefresh(boolean atOnce) {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshPrepare(this);
        }
        if (atOnce) {
            // Jumps straight to the header height, so startRefresh's animation then has from equal
            // to to and only returns.
            updatePos(mIndicator.getHeaderHeight());
        }
        startRefresh();
    }

    private void reset() {
        if (mStatus == PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_INIT;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIReset(this);
        }
    }

    private void animateTo(int to, int duration) {
        cancelAnimation();
        int from = mIndicator.getCurrentPosY();
        if (from == to) {
            // When already at the target, this performs the reset that an animation reaching the
            // start would have triggered.
            if (to == PtrIndicator.POS_START && mStatus != PTR_STATUS_LOADING) {
                reset();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, to).setDuration(duration);
        // Every frame goes through updatePos, so animated moves cause the same status changes and
        // callbacks as drags.
        mAnimator.addUpdateListener(animation -> updatePos((Integer) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer moves a detached view.
        cancelAnimation();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Together with the generate methods, this ensures every child has the MarginLayoutParams
        // that onLayout and measureChildWithMargins need.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
