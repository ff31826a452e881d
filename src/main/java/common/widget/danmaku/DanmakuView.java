/*
 * A transparent SurfaceView that scrolls comment Views across a fixed number of lanes. It owns a
 * fixed pool of DanmakuItem objects and a render thread that, once the surface has existed for 2
 * s, advances each moving item, draws each active one and posts the frame. A DanmakuDirector
 * supplies Views through tryPlaceView, which binds the View to an idle item in the first free
 * lane. The director hears back through onStateChanged when an item frees its lane or leaves the
 * screen. A touch freezes the item and locks its lane, and click or long-click listeners decide
 * whether it stays frozen until the director releases it.
 */
package common.widget.danmaku;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DanmakuView extends SurfaceView implements SurfaceHolder.Callback, DanmakuItem.DanmakuItemListener
{
    /**
     * Holds the same DanmakuItem objects as itemPool, filled once in the constructor; the render
     * loop and hit testing iterate this list.
     */
    private final List<DanmakuItem> items        = new ArrayList<>();
    private       DanmakuDirector   director;
    private       boolean           surfaceReady = false;
    /**
     * Set by requestFlush; the render thread then calls director.flushPending and clears it.
     */
    private       boolean           needsFlush   = true;
    /**
     * Pixel height of one lane: view height divided by laneCount, using integer division.
     */
    private int        slotHeight;
    /**
     * Time surfaceCreated ran; the render loop waits 2000 ms past it before drawing.
     */
    private long       lastSurfaceTime;
    private Timer      longPressTimer;
    private RectF      bounds;
    private RenderThread renderThread;
    private SurfaceHolder              surfaceHolder;
    private OnDanmakuClickListener     clickListener;
    private OnDanmakuLongClickListener longClickListener;
    /**
     * The item under a held finger; cleared on release or once a long click claims it.
     */
    private DanmakuItem                touchedItem;
    /**
     * Stays frozen until onViewRemoved receives its View.
     */
    private DanmakuItem                clickedItem; // 上一次点击抬起事件的item

    // Pool
    private List<DanmakuItem> itemPool;

    /**
     * 滚动同是占用多行的弹幕数
     */
    private int laneCount;
    /**
     * 一个弹幕从屏幕一边到另一边的时间
     */
    private long danmakuDuration;
    /**
     * 屏幕上最大可能的item
     */
    private int       maxItems;
    private float     itemHeight;
    private float     speed;
    /**
     * Lane status per lane: STATE_NONE free, STATE_SETTING occupied by an entering item,
     * STATE_MOVING locked by a touch.
     */
    private int[]     laneState;
    /**
     * Count of bound items that have not yet ended; the render loop draws while it is positive and
     * sleeps otherwise.
     */
    private volatile int activeCount;

    public DanmakuView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (isInEditMode())
            return;

        // The render thread draws the surface instead of onDraw; top Z-order with a transparent
        // format lets content beneath show through.
        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        setZOrderOnTop(true);

        // Attributes are read by index: 0 lane count (default 1), 1 duration in ms (4000), 2 item
        // height in px (40), 3 max items (15), 4 speed scale (1).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DanmukuView);
        laneCount = a.getInt(0, 1);
        danmakuDuration = a.getInt(1, 4000);
        maxItems = a.getInt(3, 15);
        itemHeight = a.getDimensionPixelSize(2, 40);
        speed = a.getFloat(4, 1f);
        a.recycle();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        itemPool = new ArrayList<>(maxItems);
        for (int i = 0; i < maxItems; i++)
        {
            itemPool.add(new DanmakuItem());
        }

        DanmakuItem item;
        // obtainItem moves each pool item to STATE_SETTING, so this loop takes every pooled item
        // once and stops at null.
        while ((item = obtainItem()) != null)
        {
            items.add(item);
        }

        // Scale relative to 240 dpi; for example, 480 dpi gives 2.
        float hScale = context.getResources().getDisplayMetrics().densityDpi / 240f;

        for (DanmakuItem danmakuItem : items)
        {
            danmakuItem.setSpacing(itemHeight);
            danmakuItem.setDuration(danmakuDuration);
            danmakuItem.setScale(hScale);
            danmakuItem.setDirection(DanmakuItem.RIGHT_TO_LEFT);
            // Reset to STATE_NONE before setListener, so this call does not reach onStateChanged
            // and activeCount is untouched.
            danmakuItem.setState(DanmakuItem.STATE_NONE);
            danmakuItem.setListener(this);
            danmakuItem.setSpeedScale(speed);
        }

        activeCount = 0;
        laneState = new int[laneCount];
        touchedItem = null;
    }

    /**
     * First-fit search for an idle item. Moving it to STATE_SETTING claims it, so a second call
     * does not return the same item. Returns null when every item is busy, or after release has
     * emptied the pool.
     */
    public DanmakuItem obtainItem()
    {
        for (int i = 0; i < itemPool.size(); i++)
        {
            if (itemPool.get(i).getState() == DanmakuItem.STATE_NONE)
            {
                DanmakuItem item = itemPool.get(i);
                // 在未被使用的情况下一定要给一个新的状态
                item.setState(DanmakuItem.STATE_SETTING);
                return item;
            }
        }
        return null;
    }

    public void setDanmakuDirector(DanmakuDirector stateCircle)
    {
        director = stateCircle;
        // Both sides keep a reference; detachDirector undoes this and makes the director clear its
        // queues.
        if (director != null)
            director.setDanmakuView(this);
    }

    public void detachDirector()
    {
        if (director != null)
        {
            director.setDanmakuView(null);
            director = null;
        }
    }

    public boolean isDrawable()
    {
        // Placement is allowed only while rendering is not paused, because the render loop draws
        // frames only inside its unpaused inner loop.
        return (getVisibility() == VISIBLE && surfaceReady && renderThread != null && !renderThread.paused);
    }

    public void startRenderThread()
    {
        // At most one render thread runs from this view; once stopRendering drops it, a later call
        // starts a new one.
        if (this.renderThread == null)
        {
            renderThread = new RenderThread();
            new Thread(renderThread).start();
        }
    }

    public void pauseRendering()
    {
        // The thread stays alive in its outer loop, and isDrawable turns false, so the director
        // caches new items instead of placing them.
        if (renderThread != null)
            renderThread.paused = true;
    }

    public void resumeRendering()
    {
        if (renderThread != null)
            renderThread.paused = false;
    }

    /**
     * Clears running and sets paused so the loop exits. The thread itself then calls resetItems
     * once more.
     */
    public void stopRendering()
    {
        if (renderThread != null)
        {
            renderThread.paused = true;
            renderThread.running = false;
            renderThread = null;
        }
        // Clear all items
        resetItems();
        // Queued and pending items are dropped as well, so nothing from before is replayed when
        // rendering restarts.
        if (director != null)
        {
            director.clearAll();
        }
    }

    public void release()
    {
        stopRendering();
        if (director != null)
        {
            director.reset();
        }
        // Clearing itemPool makes obtainItem return null, so no later placement succeeds; items
        // still holds its objects.
        resetItems();
        itemPool.clear();
    }

    public void setDanmakuDuration(long duration)
    {
        this.danmakuDuration = duration;
        // Only later placements use the new value, because velocity is derived in
        // DanmakuItem.start.
        for (DanmakuItem danmakuItem : items)
        {
            danmakuItem.setDuration(this.danmakuDuration);
        }
    }

    public long getDanmakuDuration()
    {
        return danmakuDuration;
    }

    public void clearAll()
    {
        resetItems();
        if (director != null)
        {
            director.clearAll();
        }
        if (renderThread != null)
        {
            // The render thread wipes the surface only after its inner loop exits, that is, while
            // paused.
            renderThread.clearPending = true;
        }
    }

    private void bindItem(final DanmakuItem danmakuItem, final View viewObj, final int lane)
    {
        danmakuItem.setView(viewObj);
        danmakuItem.setBounds(bounds);
        danmakuItem.setLane(lane);
        // Lane i is drawn at top i × slotHeight; for example, slotHeight 133 puts lane 2 at y 266.
        danmakuItem.setTopOffset(lane * slotHeight);

        // start needs the View and bounds set first; bounds come from surfaceCreated, which
        // isDrawable requires to have run.
        danmakuItem.start();
    }

    protected boolean tryPlaceView(final View view)
    {
        if (!isDrawable() || view == null)
            return false;

        int idx;
        // Takes the lowest-numbered free lane, so low lanes fill first.
        for (idx = 0; idx < laneCount; idx++)
        {
            if (laneState[idx] == DanmakuItem.STATE_NONE)
                break;
        }

        if (idx < laneCount)
        {
            DanmakuItem danmakuItem = obtainItem();
            if (danmakuItem != null)
            {
                // The lane stays SETTING until its item detaches, so each lane admits one entering
                // item at a time; if obtainItem returns null, the lane is left free.
                updateLane(idx, DanmakuItem.STATE_SETTING);
                activeCount++;
                bindItem(danmakuItem, view, idx);
                // MOVING makes the render loop advance the item from its next frame.
                danmakuItem.setState(DanmakuItem.STATE_MOVING);
                return true;
            }
        }
        return false;
    }

    private void resetItems()
    {
        for (int i = 0; i < items.size(); i++)
        {
            DanmakuItem item = items.get(i);
            if (item != null)
            {
                // setState(NONE) reaches onStateChanged, which notifies the director and unbinds
                // the View; afterwards activeCount is set to 0 regardless.
                item.setState(DanmakuItem.STATE_NONE);
                item.clearBitmaps();
            }
        }
        activeCount = 0;

        for (int i = 0; i < laneCount; i++)
        {
            laneState[i] = DanmakuItem.STATE_NONE;
        }
    }

    private void lockLane(int laneIdx)
    {
        // updateLane skips lanes in this state, so no new item enters a lane while one of its
        // items is held.
        laneState[laneIdx] = DanmakuItem.STATE_MOVING;
    }

    private void setLaneState(int lane, int state)
    {
        laneState[lane] = state;
    }

    /**
     * 更新车道占用状态
     *
     * @param lane 车道
     * @param newState 更新后的占用状态
     */
    private void updateLane(int lane, int newState)
    {
        if (laneState[lane] != DanmakuItem.STATE_MOVING) // 被按住锁定的车道保持不变
            laneState[lane] = newState;
    }

    /** ------------------- Touch Process Start ----------------- **/

    private void scheduleLongPress()
    {
        // Restarts the 600 ms countdown, which is only armed when a long-click listener is set.
        cancelLongPressTimer();

        if (longClickListener != null)
        {
            longPressTimer = new Timer();
            longPressTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    cancelLongPressTimer();
                    if (longClickListener != null && touchedItem != null)
                    {
                        // The TimerTask runs on a timer thread, so the listener is called through
                        // the view's handler, and touchedItem is checked again there because an
                        // ACTION_UP may have cleared it.
                        getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (longClickListener != null && touchedItem != null && longClickListener.onLongClick(touchedItem.getView(), director))
                                {
                                    // A consumed long press keeps the item frozen as clickedItem;
                                    // nulling touchedItem stops the following ACTION_UP from
                                    // restarting it.
                                    clickedItem = touchedItem;
                                    touchedItem = null;
                                }
                            }
                        });
                    }
                }
            }, 600);
        }
    }

    private void cancelLongPressTimer()
    {
        if (longPressTimer != null)
        {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    public void setOnDanmakuLongClickListener(OnDanmakuLongClickListener l)
    {
        longClickListener = l;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener l)
    {
        clickListener = l;
    }

    /**
     * 释放被点击停住的弹幕，恢复车道占用并让其继续移动
     */
    protected void onViewRemoved(View view)
    {
        // Only the current clickedItem's View is released: its lane goes back to occupied and the
        // item resumes; any other View is ignored.
        if (clickedItem != null && clickedItem.getView() == view)
        {
            setLaneState(clickedItem.getLane(), DanmakuItem.STATE_SETTING);
            clickedItem.setState(DanmakuItem.STATE_MOVING);
            clickedItem = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Items are drawn in list order, so scanning from the end picks the item drawn on
                // top where items overlap.
                for (int i = items.size() - 1; i >= 0; i--)
                {
                    DanmakuItem item = items.get(i);
                    if (item.containsPoint(ev.getX(), ev.getY()))
                    {
                        touchedItem = item;
                        items.get(i).setState(DanmakuItem.STATE_TOUCHED);
                        lockLane(touchedItem.getLane());
                        scheduleLongPress();
                        // Returning true claims the gesture, so this view also receives the
                        // matching ACTION_UP or ACTION_CANCEL.
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPressTimer();
                if (touchedItem != null)
                {
                    // A press shorter than 400 ms whose listener returns true keeps the item
                    // frozen; a longer press or a declined click resumes it. For example, down at
                    // 1000 ms and up at 1300 ms is a 300 ms tap.
                    if (ev.getEventTime() - ev.getDownTime() < 400 && (clickListener != null && clickListener.onClick(touchedItem.getView(), director)))
                    {
                        clickedItem = touchedItem;
                    }
                    else
                    {
                        setLaneState(touchedItem.getLane(), DanmakuItem.STATE_SETTING);
                        touchedItem.setState(DanmakuItem.STATE_MOVING);
                    }
                    touchedItem = null;
                }
                break;
        }
        return false;
    }

    /** ------------------- Touch Process End ----------------- **/

    @Override
    public void onStateChanged(DanmakuItem danmakuItem, int lane)
    {
        // Runs on the thread that changed the state: the render thread inside advanceSegment, or
        // the caller of resetItems.
        switch (danmakuItem.getState())
        {
            case DanmakuItem.STATE_NONE:
                // Clamped because resetItems also sends STATE_NONE for items that were never
                // bound.
                activeCount--;
                if (activeCount < 0)
                    activeCount = 0;
                if (director != null)
                    director.onViewStateChanged(danmakuItem.getView(), danmakuItem.getState());
                danmakuItem.setView(null);
                break;
            case DanmakuItem.STATE_DETACHED:
                // Frees the lane unless a touch has locked it; the director then tries to place
                // queued items.
                updateLane(lane, DanmakuItem.STATE_NONE);
                if (director != null)
                    director.onViewStateChanged(danmakuItem.getView(), danmakuItem.getState());
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // These bounds span the whole view and are shared by reference with every item bound
        // later. For example, height 400 with 3 lanes gives slotHeight 133.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        slotHeight = getHeight() / laneCount;

        surfaceReady = true;
        lastSurfaceTime = System.currentTimeMillis();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
    }

    protected void requestFlush()
    {
        needsFlush = true;
    }

    public interface OnDanmakuClickListener
    {
        /**
         * 点击弹幕的Item后回调，
         *
         * @param danmakuView  点击的Item的View
         * @param manager 所有View的管理者
         */
        boolean onClick(View danmakuView, DanmakuDirector manager);
    }

    public interface OnDanmakuLongClickListener
    {
        /**
         * 长按弹幕的Item后回调
         *
         * @param danmakuView  点击的Item的View
         * @param manager 所有View的管理者
         */
        boolean onLongClick(View danmakuView, DanmakuDirector manager);
    }

    private class RenderThread implements Runnable
    {
        public boolean running      = true;
        /**
         * When true, frame production stops and isDrawable reports false, while the outer loop
         * keeps idling.
         */
        public boolean paused       = false;
        /**
         * Requests a one-time transparent wipe, performed in the outer loop.
         */
        public boolean clearPending = false;
        public Paint   clearPaint;

        public RenderThread()
        {
            clearPaint = new Paint();
            clearPaint.setStyle(Paint.Style.FILL);
            // The CLEAR transfer mode sets pixels to transparent instead of painting over them.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public void run()
        {
            double delta = 0;
            while (running)
            {
                // Reset on every outer pass, so the first delta after a pause covers only the time
                // since this line, not the whole pause.
                long st = System.currentTimeMillis();
                // Frames are produced only while paused is false. Setting paused stops drawing and
                // idles the outer loop.
                while (!paused)
                {
                    long ts = System.currentTimeMillis();
                    // Seconds since the previous inner pass, used as the step for advanceSegment.
                    delta = (ts - st) / 1000.0;

                    // Clamp long pauses to a fixed step
                    if (delta >= 1.0) {
                        // For example, a 1.2 s stall advances items as if 0.16 s had passed, while
                        // a 0.9 s gap is used unchanged.
                        delta = 0.16;
                    }

                    // Waits while the surface is missing and for 2 s after it is created, polling
                    // every 100 ms.
                    if (!surfaceReady || ts - lastSurfaceTime < 2000)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Check if view queue needs flush
                        if (needsFlush && director != null)
                        {
                            // 显示对列中缓存的弹幕
                            director.flushPending();
                            needsFlush = false;
                        }
                        // With no bound items the loop sleeps instead of locking the canvas.
                        if (activeCount <= 0)
                        {
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Canvas canvas = surfaceHolder.lockCanvas();
                            if (canvas != null)
                            {
                                // Clear the canvas paint
                                // 清楚画布内容
                                canvas.drawPaint(clearPaint);
                                try
                                {
                                    // Draw the Item view
                                    for (DanmakuItem item : items)
                                    {
                                        // Frozen items are drawn but not advanced. Advancing can
                                        // change an item's state and call onStateChanged and the
                                        // director on this thread.
                                        if (item.isMoving())
                                            item.advanceSegment(0, delta);
                                        if (item.isActive())
                                            item.draw(canvas);
                                        // Drops the references to bitmaps that a newer render or
                                        // an ended item replaced.
                                        item.clearBitmaps();
                                    }
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                    }
                    // st takes this pass's timestamp, so the next delta measures the gap between
                    // consecutive passes.
                    st = ts;
                }

                if (clearPending)
                {
                    clearPending = false;
                    Canvas canvas = surfaceHolder.lockCanvas();
                    if (canvas != null)
                    {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        try
                        {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Runs once the loop ends after stopRendering, resetting the items again from this
            // thread.
            resetItems();
        }
    }


}
