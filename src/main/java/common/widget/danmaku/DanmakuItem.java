/*
 * Models one on-screen comment as a rectangle inside the view bounds, with a horizontal velocity,
 * a lifecycle state and a bitmap snapshot of its View. start measures and renders the View, places
 * it just outside the entry edge and derives the velocity. The render loop then calls
 * advanceSegment each frame, which moves the item and, through checkBoundary, switches it to
 * STATE_DETACHED once it has opened spacing behind it and to STATE_NONE once it is off screen.
 * Each state change is reported to the listener with the item's lane. draw blits the cached bitmap
 * and queues a background re-render when the View is dirty.
 */
package common.widget.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单条弹幕的位置、状态和绘制缓存
 */
public class DanmakuItem {
    public static final int STATE_NONE = 0;
    public static final int STATE_SETTING = 1;
    public static final int STATE_MOVING = 2;
    public static final int STATE_DETACHED = 3;
    public static final int STATE_TOUCHED = 4;

    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;

    /**
     * Milliseconds for one crossing; computeVelocity is the only reader.
     */
    private long duration = 1000L;

    private RectF bounds;

    private View view;

    /**
     * Bitmaps replaced by a newer render or dropped on STATE_NONE; the render loop empties this
     * list after each frame.
     */
    private final List<Bitmap> recycledBitmaps = new ArrayList<>();
    private Bitmap cachedBitmap;
    /**
     * Keeps repeated dirty frames from queuing more than one background render.
     */
    private boolean renderPending;
    /**
     * Guards view so setView cannot swap it while renderToBitmap measures and draws it.
     */
    private final Object viewLock;
    // Adjust
    private int state;
    /**
     * Each entry holds the visible part of the item clipped to bounds; the render loop writes
     * index 0.
     */
    private List<RectF> segments;
    private int direction;
    private RectF position;
    private int lane;
    private float topOffset;
    private float scale;
    /**
     * Pixels per second along x, negative for RIGHT_TO_LEFT.
     */
    private float velocity;
    /**
     * Gap in pixels the item must open behind it before its lane is freed; DanmakuView sets it to
     * the item height.
     */
    private float spacing;
    private float speedScale;
    // Listener
    private DanmakuItemListener listener;

    private void initLayout()
    {
        position = new RectF();
        segments = new ArrayList<>(2);
        segments.add(new RectF());
        segments.add(new RectF());
        state = STATE_NONE;
    }

    public DanmakuItem() {
        viewLock = new Object();
        initLayout();
    }

    public void draw(Canvas canvas) {
        if (view == null) {
            return;
        }

        canvas.save();
        // 平移，弹幕的左侧移动到View的原点与画布对齐。
        canvas.translate(position.left, topOffset);
        // A missing bitmap or a dirty View, or any dirty descendant, queues an asynchronous
        // re-render; this frame still draws the old bitmap if there is one.
        if (cachedBitmap == null || view.isDirty()) {
            scheduleRender();
        } else {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                // 如果View是由多个子View组成，检查子View是否需要重绘
                if (hasDirtyChild(vg)) {
                    scheduleRender();
                }
            }
        }
        try {
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                canvas.drawBitmap(cachedBitmap, 0, 0, null);
            } else {
                // 缓存位图不可用时直接绘制View
                view.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    /**
     * checkBoundary runs before the move, so any state change reflects the position reached in the
     * previous frame. The position then moves by velocity times delta seconds; for example,
     * velocity -330 and delta 0.016 shift it left by about 5.3 pixels.
     */
    public void advanceSegment(int idx, double delta) {
        checkBoundary();
        // 插值
        RectF rect = segments.get(idx);
        rect.top = position.top;
        rect.bottom = position.bottom;
        rect.left = (position.left > bounds.left ? position : bounds).left;
        rect.right = (position.right < bounds.right ? position : bounds).right;
        position.offset(((float) (velocity * delta)), 0);
    }

    public void clearBitmaps() {
        synchronized (recycledBitmaps) {
            if (!recycledBitmaps.isEmpty())
                recycledBitmaps.clear();
        }
    }

    /**
     * Recurses into nested groups and tests the dirty flag of leaf views only.
     */
    private boolean hasDirtyChild(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (hasDirtyChild((ViewGroup)child)) {
                    return true;
                }
            } else if (child.isDirty()) {
                return true;
            }
        }
        return false;
    }

    // 根据位置更新状态：移出间距后让出车道，移出屏幕后结束
    private void checkBoundary() {
        if (listener == null)
            return;
        switch (direction) {
            case LEFT_TO_RIGHT:
                if (state == STATE_MOVING && position.left > spacing) {
                    setState(STATE_DETACHED);
                }
                if (state == STATE_DETACHED && position.left > bounds.right) {
                    setState(STATE_NONE);
                }
                break;
            case RIGHT_TO_LEFT:
                if (state == STATE_MOVING && bounds.width() - position.right > spacing) {
                    setState(STATE_DETACHED);
                }
                if (state == STATE_DETACHED && position.right < bounds.left) {
                    setState(STATE_NONE);
                }
                break;
        }
    }

    /**
     * TOUCHED counts as active, so a held item is still drawn and hit-tested, while isMoving
     * excludes it, which is what freezes it.
     */
    public boolean isActive() {
        if (view == null) {
            return false;
        }

        switch (state) {
            case STATE_TOUCHED:
            case STATE_DETACHED:
            case STATE_MOVING:
                return true;
            default:
                return false;
        }
    }

    public boolean isMoving() {
        switch (state) {
            case STATE_MOVING:
            case STATE_DETACHED:
                return true;
            default:
                return false;
        }
    }

    public boolean containsPoint(float x, float y) {
        return isActive() && position.contains(x, y);
    }

    private void scheduleRender() {
        if (renderPending) {
            return;
        }
        renderPending = true;
        // Measuring and drawing into a bitmap runs on the danmaku worker thread rather than in the
        // render loop.
        Dispatcher.runOnDanmakuThread(new Runnable() {
            @Override
            public void run() {
                renderNow();
            }
        });
    }

    private void renderNow() {
        renderToBitmap();
        renderPending = false;
    }

    private void renderToBitmap() {
        synchronized (viewLock) {
            if (view == null) {
                return;
            }
            // A measure spec of 0 means UNSPECIFIED, so the View reports its natural size; a
            // zero-sized result keeps the previous bitmap.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0,0, width, height);
            if (width <= 0 || height <= 0) {
                return;
            }

            // ARGB_4444 keeps the alpha channel the transparent surface needs, at half the memory
            // of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // The tree was laid out here away from the UI, so each View in it gets a global-layout
            // dispatch posted to the UI thread, held through a weak reference.
            notifyLayoutRecursive(view);
            Bitmap oldBm = cachedBitmap;
            cachedBitmap = bitmap;

            if (oldBm != null) {
                recycledBitmaps.add(oldBm);
            }
        }
        // Runs outside the lock and sizes position to the new measurement, keeping its left and
        // top.
        updatePositionSize();
    }

    private void notifyLayoutRecursive(View child) {
        if (child instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) child;
            for (int i = 0; i < vg.getChildCount(); i++) {
                notifyLayoutRecursive(vg.getChildAt(i));
            }
        }
        final WeakReference<View> weakRef = new WeakReference<>(child);
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchLayout(weakRef);
            }
        });
    }

    private static void dispatchLayout(WeakReference ref) {
        View ref_v = (View) ref.get();
        if (ref_v != null) {
            ref_v.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    /**
     * The order matters. The synchronous render supplies the measured size, updatePositionSize
     * turns it into the width of position, and both placeAtStart and computeVelocity read that
     * width.
     */
    public void start() {
        if (!renderIfAttached()) {
            return;
        }
        updatePositionSize();
        placeAtStart();
        computeVelocity();
    }

    public void setState(int newState) {
        // Dropping the bitmap on STATE_NONE means the next View bound to this item does not start
        // out showing the old image.
        if (newState == STATE_NONE && cachedBitmap != null) {
            Bitmap b = cachedBitmap;
            cachedBitmap = null;
            if (b != null)
                recycledBitmaps.add(b);
        }
        state = newState;
        // DanmakuView frees the lane on DETACHED and hands the View back to the director on NONE.
        if (listener != null) {
            listener.onStateChanged(this, lane);
        }
    }

    public int getState() {
        return state;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setView(View view) {
        synchronized (viewLock) {
            this.view = view;
        }
    }

    public View getView() {
        return view;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }

    public int getLane() {
        return lane;
    }

    public void setBounds(RectF bounds) {
        // Stores the caller's RectF instance unless an equal rectangle is already held.
        if (this.bounds == null || !this.bounds.equals(bounds)) {
            this.bounds = bounds;
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    private float getViewWidth() {
        return view != null ? view.getMeasuredWidth() : 0;
    }

    private float getViewHeight() {
        return view != null ? view.getMeasuredHeight() : 0;
    }

    public float getItemWidth() {
        // Before the first size update the rectangle has zero width, so the measured View width is
        // used.
        if (position.width() == 0) {
            return getViewWidth();
        } else {
            return position.width();
        }
    }

    private boolean renderIfAttached() {
        if (this.view == null) {
            return false;
        }
        renderToBitmap();
        return true;
    }

    private void updatePositionSize() {
        position.right = position.left + getViewWidth();
        position.bottom = position.top + getViewHeight();
    }

    private void computeVelocity() {
        // The distance is view width plus spacing plus item width times speedScale, covered in
        // duration ms. For example, width 1080, spacing 40, item 200, speedScale 1 and duration
        // 4000 give 1320 / 4000 × 1000 = 330 px/s. The fall-through makes that -330 for
        // RIGHT_TO_LEFT, and any other direction keeps velocity 1.
        velocity = 1;
        switch (direction) {
            case RIGHT_TO_LEFT:
                velocity = -1;
                // fall through
            case LEFT_TO_RIGHT:
                float speed = bounds.width();
                float delta = speed + spacing + getItemWidth() * speedScale;
                velocity *= (delta / duration) * 1000;
                break;
        }
    }

    private void placeAtStart() {
        switch (direction) {
            // The right edge lands on bounds.left, so the item starts fully hidden.
            case LEFT_TO_RIGHT:
                // Move item just past the left screen edge
                position.offsetTo(bounds.left - getItemWidth(), topOffset);
                break;
            case RIGHT_TO_LEFT:
                // Move item to right hide screen edge
                position.offsetTo(bounds.right, topOffset);
                break;
        }
    }

    public void setListener(DanmakuItemListener listener) {
        this.listener = listener;
    }

    public interface DanmakuItemListener {
        void onStateChanged(DanmakuItem danmakuItem, int lane);
    }
}
