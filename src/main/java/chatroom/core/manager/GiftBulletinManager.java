/*
 * Shows gift bulletins in one container, keeping at most maxCount visible at a time, and dismisses
 * each one through a handler task displayMillis after its last update. isAllowed puts a new
 * bulletin into a reused or new child view, tags that view with a TimedTask holding the owner data
 * and the dismiss runnable, and slides it in. isBlocked and updateExisting find a tagged child and
 * restart its timer. When a timer fires, dismiss polls the next queued bulletin for anchorIndex
 * from GiftBulletinManager2, then either merges it into a shown view or fades the old view out and
 * shows the next one after it. Detached views go to a bounded recycle pool.
 */
package chatroom.core.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.TimedTask;
import chatroom.core.widget.FilterCallback;
import chatroom.core.widget.GiftMessageBulletinAnimLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 管理显示礼物飘屏的容器
 */
public class GiftBulletinManager<T extends ViewGroup & FilterCallback> implements FilterCallback {

    private T container;//承载礼物飘屏的容器
    private Handler handler;
    private int displayMillis;
    private int maxCount;
    /**
     * Pool of detached bulletin views for obtainView to reuse, created with a limit of 10;
     * removeExpired and animateOut add a removed view here once it has no parent.
     */
    private BlockingQueue<T> recycled;
    /**
     * Slot passed to GiftBulletinManager2.pollGiftBulletin to fetch the next bulletin for this
     * container.
     */
    private int anchorIndex;

    public GiftBulletinManager(T container, final Handler handler, int refreshDelay, int displayMillis, int anchorIndex) {
        this.container = container;
        this.handler = handler;
        // The refreshDelay argument is stored as maxCount, the cap on visible children that isFull
        // checks.
        this.maxCount = refreshDelay;
        this.displayMillis = displayMillis;
        this.anchorIndex = anchorIndex;
        recycled = new LimitMessageQueue<>(10);
    }

    /**
     * 展示礼物飘屏
     *
     */
    @Override
    public boolean isAllowed(final GiftMessageBulletin giftMessageInfoData) {
        AppLogger.d("GiftBulletinImp", "show: giftMessageInfoData  " + giftMessageInfoData);
        // Expired children are purged first so they don't count toward isFull.
        removeExpired();
        if (isFull()) {
            return false;
        }
        // obtainView prefers a non-visible child already in the container, so the addView below
        // runs for pooled or newly built views.
        final T child = obtainView(container);
        child.isAllowed(giftMessageInfoData);
        if (child.getParent() == null) {
            container.addView(child);
        }
        child.setVisibility(View.VISIBLE);
        final Runnable task = createDismissTask(giftMessageInfoData);
        // All three times start equal; bindExisting later moves interval and endTime forward, and
        // removeExpired measures expiry from interval.
        TimedTask curTask = new TimedTask();
        long now = System.currentTimeMillis();
        curTask.setStartTime(now);
        curTask.setInterval(now);
        curTask.setEndTime(now);
        curTask.setAction(task);
        curTask.setOwner(giftMessageInfoData);
        child.setTag(R.id.gift_message_info_data, curTask);
        handler.postDelayed(task, displayMillis);
        ObjectAnimator objectAnimator = createShowAnimator(child);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                Object tag = child.getTag(R.id.gift_message_info_data);
                if (tag instanceof TimedTask) {
                    TimedTask timedTask = (TimedTask) tag;
                    // startTime equals interval when no hit arrived during the 500 ms slide-in.
                    // Example: shown at t=1000 and hit at t=1300 gives interval 1300, so this
                    // end-of-animation isBlocked call is skipped because bindExisting already made
                    // it.
                    if (timedTask.getStartTime() == timedTask.getInterval()) {
                        child.isBlocked(giftMessageInfoData);
                    }
                }
            }
        });
        objectAnimator.start();
        return true;
    }

    /**
     * 清除容器内部已到期的飘屏
     */
    private void removeExpired() {
        // Expired views are collected first and removed afterwards, since removing inside the
        // index loop would shift later children and skip some.
        List<View> expired = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag(R.id.gift_message_info_data);
            if (tag instanceof TimedTask) {
                TimedTask timedTask = (TimedTask) tag;
                // Example: with displayMillis 3000 and interval 10000, a time of 13001 gives 3001
                // > 3000, so the view is expired; a gap of exactly 3000 is kept.
                if (System.currentTimeMillis() - timedTask.getInterval() > displayMillis) {
                    expired.add(container.getChildAt(i));
                }
            }
        }
        for (View view : expired) {
            container.removeView(view);
            if (view.getParent() == null) {
                recycled.add((T) view);
            }
        }
    }


    /**
     * 关闭礼物飘屏
     *
     * @param giftMessageInfoData 礼物数据实体类
     */
    public void dismiss(final GiftMessageBulletin giftMessageInfoData) {
        AppLogger.d("GiftBulletinImp", "dismiss: giftMessageInfoData  " + giftMessageInfoData);
        if (giftMessageInfoData == null) {
            return;
        }
        // The child count is captured before the hide animation, so animateOut can tell whether
        // this view was the last child when it was dismissed.
        final int childCount = container.getChildCount();
        final T group = findByInfo(container, giftMessageInfoData);
        if (group != null) {
            // The next queued bulletin for this slot decides how the current view leaves.
            final GiftMessageBulletin next = GiftBulletinManager2.getInstance().pollGiftBulletin(anchorIndex);
            if (next == null) {
                animateOut(childCount, group, next);
            } else if (!updateExisting(next)) {
                animateOut(childCount, group, next);
            } else if (findByGiftId(container, next) != group) {
                animateOut(childCount, group, null);
            }
        }
    }

    /**
     * 动画关闭
     *
     * @param childCount 容器的子控件的数量
     * @param group      子控件
     * @param next       礼物数据实体类
     */
    private void animateOut(int childCount, final T group, final GiftMessageBulletin next) {
        // The tag is cleared before the hide so that finders and removeExpired no longer match
        // this view.
        group.setTag(R.id.gift_message_info_data, null);
        ObjectAnimator animator = createHideAnimator(group);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When more than one slot is allowed and the view was the last child, it
                        // stays in place but invisible so obtainView can reuse it; otherwise it
                        // leaves the container.
                        if (maxCount > 1 && container.indexOfChild(group) == childCount - 1) {
                            group.setVisibility(View.INVISIBLE);
                        } else {
                            container.removeView(group);
                        }
                        // A view kept invisible still has a parent and is not pooled.
                        if (group.getParent() == null) {
                            recycled.add(group);
                        }
                        if (next != null) {
                            // The freed slot is filled at once; isAllowed purges and checks
                            // capacity again, so next can still be refused.
                            isAllowed(next);
                        }
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * 礼物连击
     *
     */
    @Override
    public boolean isBlocked(final GiftMessageBulletin giftMessageInfoData) {
        if (giftMessageInfoData == null) {
            return false;
        }
        AppLogger.d("GiftBulletinImp", "hit: giftMessageInfoData  " + giftMessageInfoData);
        // Hits match by exact bulletin equality, unlike updateExisting, which first searches by
        // sender id.
        final T child = findByInfo(container, giftMessageInfoData);
        return bindExisting(giftMessageInfoData, child);
    }

    /**
     * 对已存在的礼物飘屏进行数据更新以及动画（比如数量叠加，播放动画）
     *
     * @param giftMessageInfoData 礼物数据实体类
     * @return 是否更新成功
     */
    private boolean updateExisting(final GiftMessageBulletin giftMessageInfoData) {
        if (giftMessageInfoData == null) {
            return false;
        }
        // Takes the first child whose owner has the same sender id; bindExisting then still
        // requires the bulletin to equal that owner, or it returns false.
        final T child = findByGiftId(container, giftMessageInfoData);
        return bindExisting(giftMessageInfoData, child);
    }

    /**
     * Refreshes a shown bulletin: makes it visible and opaque, passes the data to the child's
     * isBlocked, moves interval and endTime to now, and re-posts the dismiss task so it fires
     * displayMillis from now rather than from the first show. Returns false when child is null,
     * untagged or owned by other data.
     */
    private boolean bindExisting(GiftMessageBulletin giftMessageInfoData, T child) {
        if (child != null) {
            Object tag = child.getTag(R.id.gift_message_info_data);
            if (tag instanceof TimedTask) {
                TimedTask timedTask = (TimedTask) tag;
                if (giftMessageInfoData.equals(timedTask.getOwner())) {
                    child.setVisibility(View.VISIBLE);
                    child.setAlpha(1.0F);
                    child.isBlocked(giftMessageInfoData);
                    long now = System.currentTimeMillis();
                    timedTask.setInterval(now);
                    timedTask.setEndTime(now);
                    Runnable task = timedTask.getAction();
                    if (task != null) {
                        // The pending dismiss is removed before re-posting, so one dismiss stays
                        // queued per view.
                        handler.removeCallbacks(task);
                    } else {
                        task = createDismissTask(giftMessageInfoData);
                    }
                    timedTask.setAction(task);
                    handler.postDelayed(task, displayMillis);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 容器是否已装满
     *
     * @return 是否已装满
     */
    private boolean isFull() {
        // Only VISIBLE children count, so invisible ones kept by animateOut are free slots.
        // Example: maxCount 2 with two visible children and one invisible child counts as full.
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count >= maxCount;
    }

    public T getContainer() {
        return container;
    }

    private Runnable createDismissTask(final GiftMessageBulletin giftMessageInfoData) {
        return new Runnable() {
            @Override
            public void run() {
                dismiss(giftMessageInfoData);
            }
        };
    }

    private ObjectAnimator createShowAnimator(View view) {
        // Slides in from one view width to the left while fading in over 500 ms.
        int from = -view.getWidth();
        if (from == 0) {
            // 尚未测量出宽度时使用默认偏移
            from = -600;
        }
        PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from, 0.0F);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0F, 1.0F);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translateX);
        objectAnimator.setDuration(500L);
        return objectAnimator;
    }

    private ObjectAnimator createHideAnimator(View view) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0F, 0.0F);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha);
        objectAnimator.setDuration(200L);
        return objectAnimator;
    }

    /**
     * 根据 数据实体类 匹配相关礼物飘屏布局
     *
     * @param container           承载礼物飘屏的容器
     * @param giftMessageInfoData 数据实体类
     * @return 礼物飘屏的布局
     */
    private T findByInfo(T container, GiftMessageBulletin giftMessageInfoData) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag(R.id.gift_message_info_data);
            if (tag instanceof TimedTask && giftMessageInfoData.equals(((TimedTask) tag).getOwner())) {
                return (T) child;
            }
        }
        return null;
    }

    /**
     * 根据礼物ID，匹配相同的礼物布局
     *
     * @param container           承载礼物飘屏的容器
     * @param giftMessageInfoData 数据实体类
     * @return 礼物飘屏的布局
     */
    private T findByGiftId(T container, GiftMessageBulletin giftMessageInfoData) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag(R.id.gift_message_info_data);
            if (tag instanceof TimedTask) {
                TimedTask timedTask = (TimedTask) tag;
                // Sender ids are compared with ==, and the first match in child order wins.
                if (giftMessageInfoData.getSendFromId() == timedTask.getOwner().getSendFromId()) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /**
     * Reuse order: a non-visible child of the container, then the recycle pool, then a new layout.
     */
    private T obtainView(T container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                return (T) child;
            }
        }
        T child = recycled.poll();
        if (child == null) {
            child = createView(container);
        }
        return child;
    }

    private T createView(T parent) {
        GiftMessageBulletinAnimLayout view = new GiftMessageBulletinAnimLayout(parent.getContext());
        // The pivot sits at the top-left corner, so any scale or rotation is anchored there.
        view.setPivotX(0.0F);
        view.setPivotY(0.0F);
        return (T) view;
    }

}
