/*
 * Pages through its children vertically: they are stacked top to bottom, follow the finger while
 * dragging, and on release snap to the previous, current or next page. Pages are counted from 1,
 * and page n starts at scroll position pageHeight*(n-1). dispatchTouchEvent manages parent
 * interception, onInterceptTouchEvent claims vertical drags beyond the touch slop, and
 * onTouchEvent scrolls and picks the target page. Scroller and computeScroll then animate the snap
 * and report when the page has settled. Touch stays off until banMove is cleared by
 * setIsBanMoveView or by a message arriving through MessageProxy, and the dragging flag freezes
 * measure and layout during a drag.
 */
package common.widget;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 垂直滚动的ViewPager
 */

public class VerticalViewPager extends ViewGroup implements MessageListener {
    private Scroller scroller;
    private int childCount;
    private int topBound;//最上面一页
    private int bottomBound;//最下面一页
    private int pageHeight;

    private int maxFlingVelocity;
    private float yVelocity, xVelocity;
    private float lastRawY, moveRawY, downRawY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * Starts at 0. setToScreen sets it within 1 to the child count.
     */
    private int currentPage = 0;
    private int lastPage = currentPage;
    /**
     * Pixels per second that a vertical release must exceed to count as a fling.
     */
    private int minFlingVelocity = 2500;
    /**
     * Replaced in init by one fifth of the display height.
     */
    private int swipeThreshold = 300;
    private int activePointerId;
    /**
     * pageSettling is true from a page change until its animation ends, and then triggers
     * onPageSettled.
     */
    private boolean swipingDown, dragging = false, pageSettling = false, scrollBanned, fullVideoMode;
    // 自定义的页面监听
    private PageChangeListener pageChangeListener;
    private float downX, upX, upY, downY;
    private int dispatchDownX;
    private int dispatchDownY;
    /**
     * Starts true, so all touch is ignored until it is cleared.
     */
    private boolean banMove = true;
    private int scrollDuration = 0;
    private WeakHandler messageHandler;
    /**
     * Registered with MessageProxy for this view's WeakHandler. handleMessage acts on each of
     * them.
     */
    private int[] messageIds = {40120332, 40120250, 40120336};

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // Registered here already, before the first attach.
        messageHandler = new WeakHandler(this);
        MessageProxy.register(messageIds, messageHandler);
        // 此处使用Android提供的滚动类，也可以自己继承Scroller实现
        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging touch slop is the vertical travel onInterceptTouchEvent needs before it takes
        // over a gesture.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        ViewConfiguration vc = ViewConfiguration.get(context);
        maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        // A 1920-pixel display gives 384 px, the finger travel a fling needs to change page.
        swipeThreshold = ViewHelper.getDefaulDisplayHeight(getContext()) / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取页面的数量
        childCount = getChildCount();
        // While dragging, children keep their last measurement. Otherwise each child gets this
        // view's full specs.
        if (!dragging) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks children with no gap: three 1000-px pages have tops at 0, 1000 and 2000, with
        // topBound 0 and bottomBound 3000. pageHeight comes from the first child, so the snap
        // arithmetic assumes equal page heights.
        if (!dragging) {
            int childTop = 0;
            // 遍历所有子视图
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (i == 0)
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                else {
                    child.layout(0, childTop, child.getMeasuredWidth(),
                            childTop + child.getMeasuredHeight());
                }
                childTop += child.getMeasuredHeight();
            }

            topBound = getChildAt(0).getTop();
            bottomBound = getChildAt(getChildCount() - 1).getBottom();
            pageHeight = getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down, the parent is asked not to intercept. On each move, if horizontal travel from
        // the down point exceeds vertical travel (e.g. 30 px across and 10 down), the parent may
        // take the gesture again.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dispatchDownX = (int) ev.getX();
                dispatchDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                if (Math.abs(moveY - dispatchDownY) < Math.abs(moveX - dispatchDownX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // In full-video mode, or when RoomUIManager.isFlagAk() is true, a message is sent on every
        // event and nothing is intercepted, so touches stay with the children.
        if (fullVideoMode || RoomUIManager.isFlagAk()) {
            MessageProxy.sendEmptyMessage(40122005);
            return false;
        }
        if (!isTouchAllowed()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                downRawY = ev.getRawY();
                downX = ev.getX();
                downY = ev.getY();
                lastRawY = downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawY = ev.getRawY();
                float diff = Math.abs(moveRawY - downRawY);
                lastRawY = moveRawY;
                // Past touchSlop this view takes over and later events go to onTouchEvent.
                // lastRawY is kept current, so the first scroll step there starts from the last
                // seen position.
                if (diff > touchSlop) {
                    return true;
                }
                break;
            // A gesture that was never taken over still clears dragging and re-runs layout.
            case MotionEvent.ACTION_UP:
                dragging = false;
                requestLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fullVideoMode)
            return false;
        if (!isTouchAllowed()) {
            return false;
        }
        // Every event is added before the switch, so the tracker is non-null in the move case.
        trackVelocity(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestLayout();
                break;

            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Velocities are kept in fields from the latest move, because the tracker is
                // recycled on release before they are read.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                yVelocity = velocityTracker.getYVelocity(activePointerId);
                xVelocity = velocityTracker.getXVelocity();
                moveRawY = ev.getRawY();
                // 得到想要滚动y轴长度
                // 相对于屏幕左上角的位置
                int scrollY = (int) (lastRawY - moveRawY);

                // scrollY is positive when the finger moves up, which scrolls toward later pages.
                // A step past the first page's top or the last page's bottom is cut to that edge
                // and returns early, without updating swipingDown or lastRawY.
                if ((getScrollY() + scrollY) < topBound) {
                    scrollTo(0, topBound);
                    return true;
                }

                if ((getScrollY() + getHeight() + scrollY) > bottomBound) {
                    scrollTo(0, bottomBound - getHeight());
                    return true;
                }
                scrollBy(0, scrollY);

                // Direction is judged from the down point, not from the last step.
                if (downRawY <= moveRawY) {
                    swipingDown = true;
                } else {
                    swipingDown = false;
                }
                // 手指移动时,把当前的坐标的值设给lastRawY
                lastRawY = moveRawY;
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                upX = ev.getX();
                upY = ev.getY();

                recycleVelocityTracker();

                // Release cases are tested in order and the first match wins. A sideways fling
                // (over 4000 px/s and more than 200 px across) snaps back to the current page
                // without any notification.
                if (xVelocity > 4000 && Math.abs(upX - downX) > 200) {
                    pageSettling = false;
                    smoothScrollTo(pageHeight * (currentPage - 1) - getScrollY(), false);
                    requestLayout();
                } else if (Math.abs(yVelocity) > minFlingVelocity
                        && swipingDown && downY < upY && Math.abs(upY - downY) > swipeThreshold && currentPage > 1) {

                    // Fast fling down goes to the previous page. Arguments are evaluated left to
                    // right, so the listener gets the old page first and then the decremented one.
                    smoothScrollTo(pageHeight * (currentPage - 2) - getScrollY(), true);
                    notifyPageChanged(currentPage, --currentPage);

                } else if (Math.abs(yVelocity) > minFlingVelocity && !swipingDown
                        && downY > upY && Math.abs(downY - upY) > swipeThreshold && currentPage < childCount) {

                    // Fast fling up goes to the next page, but only while a later child exists.
                    smoothScrollTo(pageHeight * (currentPage) - getScrollY(), true);
                    notifyPageChanged(currentPage, ++currentPage);

                } else if (getScrollY() >= pageHeight * (currentPage - 1) + pageHeight / 2 && !swipingDown) {

                    // The position cases compare against the midpoint of the adjacent page. With
                    // pageHeight 1000 and currentPage 2 (top at 1000), moving up: scrollY 1600
                    // passes 1500 and goes to page 3 with fy 400, while 1300 returns with fy -300.
                    // Moving down: 400 is under 500 and goes to page 1, while 700 returns to 1000.
                    smoothScrollTo(pageHeight * (currentPage) - getScrollY(), true);
                    notifyPageChanged(currentPage, ++currentPage);

                } else if (getScrollY() < pageHeight * (currentPage - 1) + pageHeight / 2 && !swipingDown) {

                    // Snapping back clears pageSettling, so no onPageSettled follows.
                    pageSettling = false;
                    smoothScrollTo(pageHeight * (currentPage - 1) - getScrollY(), false);
                    requestLayout();

                } else if (getScrollY() <= pageHeight * (currentPage - 2) + pageHeight / 2 && swipingDown) {

                    smoothScrollTo(pageHeight * (currentPage - 2) - getScrollY(), true);
                    notifyPageChanged(currentPage, --currentPage);

                } else if (getScrollY() > pageHeight * (currentPage - 2) + pageHeight / 2 && swipingDown) {

                    pageSettling = false;
                    smoothScrollTo(pageHeight * (currentPage - 1) - getScrollY(), false);
                    requestLayout();
                }
                invalidate();
                break;

            // Cancel drops the tracker and the drag state without moving, so the scroll position
            // stays where the drag left it.
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                dragging = false;
                requestLayout();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * fy is relative to the current scroll position. The duration in ms is the distance divided by
     * 5 for page changes and by 2 for snap-backs: 400 px takes 80 ms or 200 ms.
     */
    private void smoothScrollTo(int fy, boolean isFast) {

        if (isFast)
            scrollDuration = Math.abs(fy) / 5;
        else
            scrollDuration = Math.abs(fy) / 2;

        // fy是将要滚动的距离,也就是当前位置到最后位置的距离
        // 该函数还有delta再封装前的原生函数,设定一个duration时间值
        scroller.startScroll(0, getScrollY(), 0, fy, scrollDuration);
    }

    @Override
    public void computeScroll() {
        // Scroller的高效之处就在于此,将需要滚动的距离按照一定的时间间隔多次传递给View
        if (scroller.computeScrollOffset()) {
            // 如果返回值为true,那么表示系统中动画还没有结束.
            // 重绘页面,才能实现滚动,才会不断调用该方法
            // 滚动到开始设定的X和Y位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // 重绘
            invalidate();
        } else if (pageSettling && scroller.isFinished()) {
            // Fires onPageSettled once per page change, on the first frame after the animation has
            // finished.
            pageSettling = false;

            if (pageChangeListener != null)
                pageChangeListener.onPageSettled();
        }
    }

    /**
     * As called, the first argument is the page being left and the second the page reached; the
     * third is always 0. With no listener, pageSettling stays false.
     */
    private void notifyPageChanged(int currentPage, int lastPage) {
        if (pageChangeListener != null) {
            pageSettling = true;
            AppLogger.i("VerticalViewPager : ", "currentPage=" + currentPage + "" + "   indexPage=" + lastPage);
            pageChangeListener.onPageChanged(currentPage, lastPage, 0);
        } else {
            pageSettling = false;
        }
    }

    /**
     * Clamps to the range 1 to the child count: with three children, 5 becomes 3 and 0 becomes 1.
     * It jumps there immediately using the view height, with no animation and no listener call.
     */
    public void setToScreen(int whichScreen) {
        // 防止下标越界
        currentPage = Math.max(1, Math.min(whichScreen, getChildCount()));
        scrollTo(0, (currentPage - 1) * getHeight());
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Released on every release or cancel, and trackVelocity obtains a fresh tracker on the next
     * touch.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 控制滑动页面
     */
    public void setIsBanMoveView(boolean banMove) {
        this.banMove = banMove;
    }

    /**
     * 控制滚动
     */
    public void setIsBanScroll(boolean scrollBanned) {
        this.scrollBanned = scrollBanned;
    }

    private boolean isTouchAllowed() {
        // All three conditions must hold, and only room type 0 from ChatRoomManager allows paging.
        return !banMove && !scrollBanned && ChatRoomManager.getRoomType() == 0;
    }

    public void setIsFullVideo(boolean fullVideo) {
        this.fullVideoMode = fullVideo;
    }

    /**
     * 设置页面滚动事件的监听器
     */
    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps the registration made in init and this one from stacking.
        MessageProxy.unregister(messageIds, messageHandler);
        MessageProxy.register(messageIds, messageHandler);
    }

    /**
     * Resets the state to its defaults, banMove included. The handler is unregistered here and
     * registered again when the view is re-attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The page listener is dropped as well, so it must be set again after re-attach.
        if (pageChangeListener != null)
            pageChangeListener = null;
        banMove = true;
        dragging = false;
        scrollBanned = false;
        fullVideoMode = false;
        MessageProxy.unregister(messageIds, messageHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Two of the ids end any drag and let measure and layout run again.
            case 40120250:
                dragging = false;
                requestLayout();
                break;
            case 40120332:
                dragging = false;
                requestLayout();
                break;
            case 40120336:
                // msg.obj must be a Boolean; a null obj makes this unboxing cast throw.
                banMove = (boolean) msg.obj;
                break;

            default:
                break;

        }

    }
}
