/*
 * Base wheel that keeps a current index plus a pixel offset, and lets a subclass place item views
 * from those two values. Drags from the gesture detector move the offset and switch the index
 * whenever a whole item has been crossed. Flings and finger lifts start an animator that moves to
 * an exact item boundary and then zeroes the offset. Change listeners hear every index step, and
 * scroll listeners hear one start and one finish per burst of movement. Adapter data changes only
 * trigger a rebuild; they do not clamp the current index.
 */
package cn.velmeria.lmkit.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.velmeria.lmkit.widget.wheel.adapters.AbstractWheelAdapter;

/**
 * 滚轮基类: 当前项位于中间, 拖动或甩动切换, 松手后对齐到最近的项.
 */
public abstract class AbstractWheel extends FrameLayout {

    protected static final int VISIBLE_ITEMS = 5;

    protected AbstractWheelAdapter viewAdapter;
    protected int currentItem;
    /**
     * 相对当前项的滚动偏移 (像素), 正值表示内容向下 (前一项) 移动.
     */
    protected int scrollingOffset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    /**
     * At most one snap animation exists; starting another, or a new press, cancels the previous
     * one.
     */
    private ValueAnimator animator;
    /**
     * Guards the start and finish notices so each fires once per scroll, however many moves occur
     * in between.
     */
    private boolean scrolling;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector reports later scrolls and flings only if the down event is claimed.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distance is the previous position minus the current one, so it is negated: a
                // finger moving down 10px gives -10, and scrollBy(+10) moves the content down.
                scrollBy(-(int) getScrollDelta(distanceX, distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Converts speed to whole items: 4000 px/s with 80px items gives 4000 / 80 / 8 = 6
                // items, so the wheel animates 480px.
                int items = (int) (getScrollDelta(velocityX, velocityY) / Math.max(getItemSize(), 1) / 8);
                animateTo(items * getItemSize());
                return true;
            }
        });
    }

    /**
     * @return 滚动方向上的位移分量
     */
    protected abstract float getScrollDelta(float dx, float dy);

    /**
     * @return 一项的尺寸 (像素)
     */
    protected abstract int getItemSize();

    /**
     * 按 currentItem 与 scrollingOffset 重新放置项视图.
     */
    protected abstract void rebuildItems();

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Switching adapters always restarts at item 0 with no offset, without telling change
        // listeners.
        currentItem = 0;
        scrollingOffset = 0;
        rebuildItems();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range requests are clamped and listeners hear only a real change, but the offset
        // is dropped either way.
        index = Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, index);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * 移动内容, 越过半项时切换当前项; 到头或到尾时不再越过.
     */
    private void scrollBy(int delta) {
        int size = Math.max(getItemSize(), 1);
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the index moves only after a full item. With
        // size 80, item 3, offset 0 and delta +100, the offset becomes 100, the target 2, and then
        // the offset 20.
        int shift = scrollingOffset / size;
        int target = currentItem - shift;
        if (target < 0) {
            target = 0;
            // At either end the offset is capped so the item switch leaves nothing over. For
            // example, item 1 pulled by +200 ends on item 0 with offset 0, and item 8 of 10 pulled
            // by -200 ends on item 9 with offset 0.
            scrollingOffset = Math.min(scrollingOffset, (currentItem) * size);
        } else if (target >= count) {
            target = Math.max(count - 1, 0);
            scrollingOffset = Math.max(scrollingOffset, (currentItem - target) * size);
        }
        if (target != currentItem) {
            scrollingOffset -= (currentItem - target) * size;
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, target);
        }
        rebuildItems();
    }

    /**
     * 以动画滚动 distance 像素后对齐到最近的项.
     */
    private void animateTo(int distance) {
        if (animator != null) {
            animator.cancel();
        }
        startScrolling();
        final int size = Math.max(getItemSize(), 1);
        int total = scrollingOffset + distance;
        // Rounds to the nearest boundary. With 80px items, an offset of 50 rounds to 80, so the
        // wheel moves 30px on and steps to the previous item; an offset of 30 rounds to 0 and
        // springs back.
        int aligned = Math.round(total / (float) size) * size;
        // Holds the previous animated value, so each frame applies only its own increment through
        // scrollBy.
        final int[] last = {0};
        animator = ValueAnimator.ofInt(0, aligned - scrollingOffset);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            scrollBy(value - last[0]);
            last[0] = value;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so a cancelled snap still
                // zeroes the offset and sends the finish notice.
                scrollingOffset = 0;
                rebuildItems();
                finishScrolling();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // A new press stops any running snap before the detector sees the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && animator != null) {
            animator.cancel();
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Runs after the detector, so a fling's animator is already running here; only a plain
            // lift snaps with animateTo(0).
            if (animator == null || !animator.isRunning()) {
                animateTo(0);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch goes to the wheel itself, so item views never receive touches.
        return true;
    }

    protected View obtainItem(int index, View cache) {
        if (viewAdapter == null || index < 0 || index >= getItemsCount()) {
            // Indexes outside the data, used by padding slots, get the adapter's empty item; with
            // no adapter there is no view at all.
            return viewAdapter == null ? null : viewAdapter.getEmptyItem(cache, this);
        }
        return viewAdapter.getItem(index, cache, this);
    }
}
