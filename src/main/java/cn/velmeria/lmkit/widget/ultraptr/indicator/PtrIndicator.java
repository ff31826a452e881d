/*
 * Tracks one pull gesture: the last touch point, the damped per-move offset, the header's current
 * and previous positions, and the threshold derived from header height. Touch handling feeds
 * onPressDown, onMove and onRelease in that order, while setCurrentPos records where the header
 * actually is.
 */
package cn.velmeria.lmkit.widget.ultraptr.indicator;

/**
 * 记录下拉过程中的触摸位置与头部位置.
 */
public class PtrIndicator {

    public static final int POS_START = 0;

    private float mLastMoveX;
    private float mLastMoveY;
    private float mOffsetX;
    private float mOffsetY;
    private int mCurrentPos = POS_START;
    private int mLastPos = POS_START;
    private int mHeaderHeight;
    private boolean mIsUnderTouch;
    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        mLastMoveX = x;
        mLastMoveY = y;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    /**
     * Offsets are deltas from the previous move, not from the press, and only Y is damped. A 34px
     * finger move with resistance 1.7 yields a Y offset of 20.
     */
    public final void onMove(float x, float y) {
        float offsetX = x - mLastMoveX;
        float offsetY = y - mLastMoveY;
        setOffset(offsetX, offsetY / mResistance);
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    protected void setOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    /**
     * Shifts the old current value into the last position, so callers can compare the two ends of
     * a single step.
     */
    public void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > POS_START;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * @return 松手即刷新的下拉距离
     */
    public int getOffsetToRefresh() {
        // The cast truncates toward zero: height 100 times ratio 1.2 gives 120. With height 0 the
        // threshold is 0, so any position from 0 up counts as over it.
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= getOffsetToRefresh();
    }

    public float getResistance() {
        return mResistance;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public float getRatioOfHeaderToHeightRefresh() {
        return mRatioOfHeaderHeightToRefresh;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }
}
