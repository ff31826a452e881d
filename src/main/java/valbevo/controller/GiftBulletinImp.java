/*
 * Shows gift bulletins as child views of a container, with at most maxVisible visible at once.
 * isAllowed first drops children older than displayDuration and refuses when full. It then takes
 * an idle child, a pooled view or a new GiftMessageAnimLayout, tags it with a TimedTask owned by
 * the bulletin, posts a dismiss runnable on the handler and slides the view in. That runnable
 * calls dismiss, which finds the view by its tag, polls the next gift from GiftMessageManager,
 * fades the view out, hides or removes and pools it, and feeds the polled gift back into
 * isAllowed. The tag under R.id.gift_message_info_data is the shared state linking a view to its
 * bulletin.
 */
package valbevo.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.TimedTask;
import chatroom.core.widget.FilterCallback;

import valbevo.widget.GiftMessageAnimLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * describe: 礼物消息视图具体实现：
 */
public class GiftBulletinImp<T extends ViewGroup & FilterCallback> implements FilterCallback {
    /**
     * Parent whose children are the bulletin views; it implements FilterCallback, as each child is
     * expected to.
     */
    private T container;
    /**
     * Receives the delayed dismiss runnables and the cleanup posted after each fade-out.
     */
    private Handler handler;
    /**
     * Detached views kept for reuse; obtainView polls this pool before creating a new view.
     */
    private BlockingQueue<T> recycledViews;
    /**
     * Number of VISIBLE children at which isFull reports true and isAllowed refuses a bulletin.
     */
    private int maxVisible;
    /**
     * Milliseconds a bulletin stays up: both the delay of its dismiss runnable and the age past
     * which recycleExpired drops its view.
     */
    private int displayDuration;

    /**
     * Always returns false, so this level never blocks a bulletin.
     */
    @Override
    public boolean isBlocked(GiftMessageBulletin bulletin) {
        return false;
    }

    public GiftBulletinImp(T container, Handler handler, int maxVisible, int displayDuration) {
        this.container = container;
        this.handler = handler;
        this.maxVisible = maxVisible;
        this.displayDuration = displayDuration;
        recycledViews = new LimitMessageQueue<>(10);
    }

    /**
     * Returns false only when maxVisible views are still visible after expired ones are cleared.
     * Otherwise the bulletin is bound to a view, scheduled for dismissal and animated in, and true
     * is returned. With maxVisible 2 and two VISIBLE children, a third bulletin is refused and
     * nothing here stores it.
     */
    @Override
    public boolean isAllowed(GiftMessageBulletin bulletin) {
        AppLogger.d("GiftBulletinImp", "show: giftMessageInfoData  " + bulletin);
        // 删除过期消息
        recycleExpired();
        // No bulletin is shown while maxVisible views are already visible.
        if (isFull()) {
            return false;
        }
        // step1: 获取一个可用视图
        T child = obtainView(container);
        // Hands the bulletin to the child through the child's own FilterCallback before it is
        // attached or made visible; the result is not used.
        child.isAllowed(bulletin);
        // step2: 显示到界面上
        if (child.getParent() == null) {
            // Pooled and new views have no parent and must be attached; an idle child chosen by
            // obtainView is already in the container and is reused in place.
            container.addView(child);
        }
        // An idle child may still be INVISIBLE from an earlier fade-out, so visibility is set on
        // each obtained view.
        child.setVisibility(View.VISIBLE);

        // step3: 关联并开始该视图上的定时消失任务
        // 消息消失的任务
        Runnable dismissTask = createDismissTask(bulletin);
        // All three times are the same instant. recycleExpired measures age from getInterval, and
        // the slide-in listener compares getStartTime with getInterval. The owner lets
        // findViewByGift match this view to the bulletin later.
        TimedTask task = new TimedTask();
        long now = System.currentTimeMillis();
        task.setStartTime(now);
        task.setInterval(now);
        task.setEndTime(now);
        task.setAction(dismissTask);
        task.setOwner(bulletin);
        // 绑定消息到视图
        child.setTag(R.id.gift_message_info_data, task);
        // 开始任务
        handler.postDelayed(dismissTask, displayDuration);

        // step4: 执行入场动画
        ObjectAnimator slideInAnimator = createSlideInAnimator((View) child);
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The tag is read again when the slide-in ends because animateOutAndRecycle may
                // already have cleared it to null. In that case the instanceof check fails and the
                // child's isBlocked is skipped.
                Object gamePropInfoData = child.getTag(R.id.gift_message_info_data);
                if (gamePropInfoData instanceof TimedTask) {
                    TimedTask _task = (TimedTask) gamePropInfoData;
                    if (_task.getStartTime() == _task.getInterval()) {
                        child.isBlocked(bulletin);
                    }
                }
            }
        });
        slideInAnimator.start();
        return true;
    }

    /**
     * Runs from the runnable posted in isAllowed, displayDuration ms after a bulletin was shown.
     * It does nothing when the bulletin is null or when no child is tagged with it, as after
     * recycleExpired has removed the view. The next gift is polled only when a tagged view is
     * found.
     */
    public void dismiss(GiftMessageBulletin bulletin) {
        AppLogger.d("GiftBulletinImp", "dismiss: giftMessageInfoData  " + bulletin);
        if (bulletin == null) {
            return;
        }
        // Counted before the fade starts; animateOutAndRecycle compares the view's index with this
        // count to decide whether to keep it attached.
        int childCount = container.getChildCount();
        T viewByGift = findViewByGift(container, bulletin);
        if (viewByGift != null) {
            // The poll takes the gift from GiftMessageManager. Null means none is waiting, and
            // animateOutAndRecycle then only retires the view.
            GiftMessageBulletin bulletin1 = GiftMessageManager.getInstance().pollGift();
            if (bulletin1 == null) {
                animateOutAndRecycle(childCount, viewByGift, bulletin1);
            } else {
                animateOutAndRecycle(childCount, viewByGift, bulletin1);
            }
        }

    }

    // 创建一个消失任务
    private Runnable createDismissTask(GiftMessageBulletin bulletin) {
        // Wraps dismiss so the handler can run it once the display time has passed.
        return new Runnable() {
            @Override
            public void run() {
                dismiss(bulletin);
            }
        };
    }

    // 回收过期消息视图
    private void recycleExpired() {
        // Expired views are gathered first and removed afterwards, since removing inside the index
        // loop would shift later children down and skip one. A view shown at 1000 ms with
        // displayDuration 3000 counts as expired from 4001 ms on. Children without a TimedTask
        // tag, like those left INVISIBLE after a fade, are never expired here.
        ArrayList<View> expired = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object gamePropInfoData = container.getChildAt(i).getTag(R.id.gift_message_info_data);
            if (gamePropInfoData instanceof TimedTask) {
                TimedTask task = (TimedTask) gamePropInfoData;
                if (System.currentTimeMillis() - task.getInterval() > displayDuration) {
                    expired.add(container.getChildAt(i));
                }
            }
        }

        for (View child : expired) {
            container.removeView(child);
            // Only a view that has actually left the container goes to the pool.
            if (child.getParent() == null) {
                recycledViews.add((T) child);
            }
        }
    }

    // 淡出动画并仅仅回收
    private void animateOutAndRecycle(int childCount, T child, GiftMessageBulletin bulletin) {
        // Fades the view over 200 ms, then hides or removes it, clears its tag, pools it if
        // detached and shows the polled bulletin if there is one.
        ObjectAnimator fadeOutAnimator = createFadeOutAnimator((View) child);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The cleanup is posted to the handler rather than done inside the animator
                // callback, so the container changes only after that callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With more than one slot, the view that was the last child when dismiss
                        // began stays attached but INVISIBLE. It keeps its layout space and
                        // becomes the idle child obtainView picks next; any other view is removed.
                        // With maxVisible 2 and childCount 2, a view at index 1 is hidden and one
                        // at index 0 is removed; with maxVisible 1 the view is always removed.
                        if (maxVisible > 1 && container.indexOfChild(child) == childCount - 1) {
                            child.setVisibility(View.INVISIBLE);
                        } else {
                            container.removeView(child);
                        }
                        // Clearing the tag stops findViewByGift, recycleExpired and the slide-in
                        // listener from treating this view as still bound.
                        child.setTag(R.id.gift_message_info_data, null);
                        if (child.getParent() == null) {
                            recycledViews.add(child);
                        }
                        if (bulletin != null) {
                            // Shows the next gift in the freed slot; isAllowed runs its own expiry
                            // and capacity checks again.
                            isAllowed(bulletin);
                        }
                    }
                });
            }
        });
        fadeOutAnimator.start();
    }

    // 是否显示已满
    private boolean isFull() {
        // Counts only VISIBLE children, so INVISIBLE ones kept for reuse free a slot. With
        // maxVisible 3 and children VISIBLE, INVISIBLE, VISIBLE, the count is 2 and the container
        // is not full.
        int visibleCount = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        if (visibleCount > 0) {
            Object tag = container.getChildAt(0).getTag(R.id.gift_message_info_data);
        }
        return visibleCount >= maxVisible;
    }

    // 获取容器
    public T getContainer() {
        return container;
    }


    // 从左侧滑入并淡入，未测量宽度时按 600 计算
    private ObjectAnimator createSlideInAnimator(View child) {
        // Before the view is measured its width is 0, so the slide starts 600 px to the left
        // instead. A 420 px wide view slides from -420 to 0 while fading in over 500 ms.
        int start = -child.getWidth();
        if (start == 0) {
            start = -600;
        }
        PropertyValuesHolder positionHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, start, 0);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(child, alphaHolder, positionHolder);
        animator.setDuration(500);
        return animator;
    }


    /**
     * Only alpha changes, so the view keeps its position while it fades out over 200 ms.
     */
    private ObjectAnimator createFadeOutAnimator(View child) {
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(child, alphaHolder);
        animator.setDuration(200);
        return animator;
    }

    // 根据消息找到视图
    private T findViewByGift(T container, GiftMessageBulletin giftMessageInfoData) {
        // Returns the first child whose TimedTask owner equals the bulletin by equals, or null
        // when none does; untagged children are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object gamePropInfoData = child.getTag(R.id.gift_message_info_data);
            if (gamePropInfoData instanceof TimedTask) {
                TimedTask task = (TimedTask) gamePropInfoData;
                if (giftMessageInfoData.equals(task.getOwner())) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /**
     * 从空闲视图中选择一个，如果都在使用，则从回收池中取出或者创建新视图
     *
     * @return 待显示视图
     */
    private T obtainView(T container) {
        // 优先选择空闲 view
        for (int i = 0; i < container.getChildCount(); i++) {
            // Any attached child that is not VISIBLE counts as idle, whether INVISIBLE or GONE.
            // The returned child still has its parent.
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                return (T) child;
            }
        }
        // 若没有空闲, 尝试从回收池中取出一个可用 view
        T view = recycledViews.poll();
        if (view != null) {
            return view;
        }
        // 若池中都没有可用 view, 则新建一个
        return newGiftLayout(container);
    }


    private T newGiftLayout(T container) {
        GiftMessageAnimLayout raw = new GiftMessageAnimLayout(container.getContext());
        // A pivot at the top-left corner anchors any scaling or rotation of the layout there.
        raw.setPivotX(0.0f);
        raw.setPivotY(0.0f);
        return (T) raw;
    }

}
