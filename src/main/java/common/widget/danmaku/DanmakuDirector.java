/*
 * Feeds data items into a DanmakuView by turning each one into a View through the subclass's
 * obtainView, reusing Views from per-index pools whose "idle" or "using" view tag marks their
 * availability. enqueue and enqueueTop post to the UI thread and try to place the View in a free
 * lane. Items that find no lane wait in a bounded normal or priority queue. flushQueue drains
 * those queues, priority first, each time the view reports that an item has freed its lane. Items
 * arriving while the view cannot draw go to cacheItem, which, while active is set, keeps them for
 * a timed replay once the render thread calls flushPending.
 */
package common.widget.danmaku;

import android.content.Context;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class DanmakuDirector<T>
{
    /**
     * Item等待缓存池
     */
    private LinkedBlockingQueue<T> normalQueue;
    /**
     * Backlog of enqueueTop items that found no free lane; it is drained before normalQueue, and
     * both are capped at queueSize.
     */
    private LinkedBlockingQueue<T> priorityQueue;
    /**
     * Items that arrived while the view could not draw; flushPending replays them later.
     */
    private Queue<T> pending;
    /**
     * One list of created Views per pool index; a View's availability comes from its tag, not from
     * whether it is in the list.
     */
    private List<List<View>> viewPools;

    private Context        context;
    private DanmakuView    danmakuView;
    /**
     * While false, cacheItem stores nothing and flushPending replays nothing.
     */
    private boolean        active;

    public DanmakuDirector(Context context)
    {
        this(context, 35);
    }

    public DanmakuDirector(Context context, int queueSize)
    {
        this.context = context;

        // getPoolCount is an overridable call made during construction, so an override runs before
        // the subclass's own fields are assigned and must not depend on them.
        viewPools = new ArrayList<>(getPoolCount());
        for (int i = 0; i < getPoolCount(); i++)
        {
            viewPools.add(new ArrayList<View>());
        }

        // Once a queue holds queueSize items, dispatch drops further items of that kind.
        normalQueue = new LinkedBlockingQueue<>(queueSize);
        priorityQueue = new LinkedBlockingQueue<>(queueSize);

        active = false;
    }

    protected void setDanmakuView(DanmakuView danmakuView)
    {
        this.danmakuView = danmakuView;
        // Passing null clears all queues and pools, so nothing queued for the old view is placed
        // later.
        if (danmakuView == null)
        {
            reset();
        }
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * 从缓存池中获取一个空闲的View
     */
    private View findIdleView(T data)
    {
        // Linear scan of the pool for this data's index, returning the first View whose tag is
        // exactly "idle".
        List<View> viewPool = viewPools.get(getPoolIndex(data));

        for (View v : viewPool)
        {
            if (v.getTag(R.id.tag_danmaku_item_view_state) instanceof String && ((String) v.getTag(R.id.tag_danmaku_item_view_state)).equals("idle"))
            {
                return v;
            }
        }
        return null;
    }

    private void addToPool(T data, View view)
    {
        viewPools.get(getPoolIndex(data)).add(view);
    }

    /**
     * 加入普通弹幕
     */
    public void enqueue(final T data)
    {
        dispatch(data, false);
    }

    /**
     * 加入优先显示的Item
     */
    public void enqueueTop(final T data)
    {
        dispatch(data, true);
    }

    private void dispatch(final T data, final boolean isTop)
    {
        // This check runs on the caller's thread before posting, so an item whose queue is already
        // full never reaches the UI thread; with the default size 35, an item arriving while 35
        // normal items wait is discarded.
        if (isQueueFull(isTop))
        {
            return;
        }
        Dispatcher.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showOnUiThread(data, isTop);
            }
        });
    }

    private void showOnUiThread(T data, boolean isTop)
    {
        if (danmakuView != null)
        {
            // The view is hidden, paused or has no surface, so the item goes to the pending cache
            // and no View is created.
            if (!danmakuView.isDrawable())
            {
                cacheItem(data);
                return;
            }

            View reusedView = findIdleView(data);
            // The subclass binds the data into reusedView, or builds a new View when it is null; a
            // null result drops the item.
            View newView = obtainView(data, reusedView);
            if (newView != null)
            {
                if (reusedView == null)
                {
                    addToPool(data, newView);
                }
                // tryPlaceView fails when no lane is free or no DanmakuItem is idle; the item then
                // waits in its queue and the View is marked idle so the next item can reuse it.
                if (danmakuView.tryPlaceView(newView))
                {
                    // Marked "using" so findIdleView skips it until the item leaves the screen and
                    // onViewStateChanged sets it idle again.
                    newView.setTag(R.id.tag_danmaku_item_view_state, "using");
                }
                else
                {
                    offerToQueue(data, isTop);
                    newView.setTag(R.id.tag_danmaku_item_view_state, "idle");
                    onViewRecycled(newView);
                }
            }
        }
        else
        {
            cacheItem(data);
        }
    }

    private void offerToQueue(T data, boolean isTop)
    {
        if (isTop)
        {
            // offer returns false on a full queue, so the item is not kept.
            priorityQueue.offer(data);
        }
        else
        {
            normalQueue.offer(data);
        }
    }

    public void cacheItem(final T data)
    {
        if (!active)
        {
            return;
        }

        // When the pending queue refuses the item, the oldest entries are discarded one at a time
        // until it fits.
        while (!pending.offer(data))
        {
            pending.poll();
        }

        if (danmakuView != null)
        {
            // Sets needsFlush, so the render thread calls flushPending on its next drawing pass.
            danmakuView.requestFlush();
        }
    }

    public boolean isQueueFull(boolean isTop)
    {
        return isTop ? priorityQueue.remainingCapacity() <= 0 : normalQueue.remainingCapacity() <= 0;
    }

    public void releaseView(View view)
    {
        // Lets a click-stopped item resume moving if its View matches; danmakuView must be
        // attached here.
        danmakuView.onViewRemoved(view);
    }

    protected void onViewStateChanged(View view, int state)
    {
        // Reached through DanmakuView.onStateChanged. During normal scrolling the render thread
        // triggers it inside advanceSegment, and resetItems triggers it with STATE_NONE.
        switch (state)
        {
            case DanmakuItem.STATE_NONE:
                if (view != null)
                {
                    // View不再使用，恢复成初始状态
                    view.setTag(R.id.tag_danmaku_item_view_state, "idle");
                    onViewRecycled(view);
                }

                break;
            // An item has moved far enough to free its lane, so queued items get a chance at it;
            // the flush is posted because placement runs on the UI thread.
            case DanmakuItem.STATE_DETACHED:
                Dispatcher.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        flushQueue();
                    }
                });
                break;
        }
    }

    private void flushQueue()
    {
        View view;
        // The normal queue is tried only when the priority queue is empty. Each loop polls the
        // head only after it is placed and stops at the first failure. For example, with two free
        // lanes and three priority items, two are placed and the third stays at the head.
        if (priorityQueue.size() > 0)
        {
            view = obtainView(priorityQueue.peek(), findIdleView(priorityQueue.peek()));
            while (danmakuView.tryPlaceView(view))
            {
                view.setTag(R.id.tag_danmaku_item_view_state, "using");
                priorityQueue.poll();
                if (priorityQueue.size() < 1)
                {
                    break;
                }
                view = obtainView(priorityQueue.peek(), findIdleView(priorityQueue.peek()));
            }
        }
        else if (normalQueue.size() > 0)
        {
            view = obtainView(normalQueue.peek(), findIdleView(normalQueue.peek()));
            while (danmakuView.tryPlaceView(view))
            {
                view.setTag(R.id.tag_danmaku_item_view_state, "using");
                normalQueue.poll();
                if (normalQueue.size() < 1)
                {
                    break;
                }
                view = obtainView(normalQueue.peek(), findIdleView(normalQueue.peek()));
            }
        }
    }

    protected void flushPending()
    {
        // The queue is copied and emptied before the replay starts, so items cached during a
        // replay form a new batch.
        if (!active || pending == null || pending.isEmpty())
            return;

        Object[] cached = new Object[pending.size()];
        pending.toArray(cached);
        pending.clear();
        scheduleReplay(cached);
    }

    private void scheduleReplay(final Object[] cached)
    {
        // The Timer fires at once and then every 1500 ms, and each run enqueues only the first
        // remaining entry and nulls it. For example, three cached items are enqueued at 0, 1.5 and
        // 3 s, and the run at 4.5 s finds none and cancels the task.
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < cached.length; i++)
                {
                    if (cached[i] != null)
                    {
                        //noinspection unchecked
                        enqueue((T) cached[i]);
                        cached[i] = null;
                        return;
                    }
                }
                // All cached items replayed, stop the timer
                this.cancel();
            }
        }, 0, 1500);
    }

    public void clearAll()
    {
        if (normalQueue != null)
        {
            normalQueue.clear();
        }
        if (priorityQueue != null)
        {
            priorityQueue.clear();
        }
        if (pending != null)
        {
            pending.clear();
        }
        // Pools are emptied too, so later items get newly built Views.
        for (int i = 0; i < viewPools.size(); i++)
        {
            viewPools.get(i).clear();
        }
    }

    public void reset()
    {
        clearAll();
    }

    /**
     * By default every item shares pool 0; an override must return an index below getPoolCount
     * because it indexes viewPools directly.
     */
    public int getPoolIndex(T data)
    {
        return 0;
    }

    public int getPoolCount()
    {
        return 1;
    }

    /**
     * reuse is an idle View from the same pool, or null; in showOnUiThread a null return drops the
     * item.
     */
    public abstract View obtainView(T data, View reuse);

    /**
     * Called after a View is marked idle, both when placement fails and when its item ends; the
     * latter can happen on the render thread.
     */
    protected void onViewRecycled(View view)
    {
        // 子类可在此将View重置
    }
}
