/*
 * Shows gift bulletins as animated child views stacked in a container, each removed again after a
 * set display time. isAllowed takes a view, tags it with a TimedTask that records the gift and the
 * time shown, posts a delayed dismiss and slides the view in. dismiss finds the view by that tag,
 * fetches the next queued gift from GiftMessageDispatcher and fades the view out. After the fade
 * it hides or detaches the view, clears the tag, recycles it and shows the next gift. The per-view
 * tag is the state that expiry, lookup and dismissal all share.
 */
package chatroom.accompanyroom.bulletin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import chatroom.accompanyroom.widget.MagicFingerAnimLayout;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.TimedTask;
import chatroom.core.widget.FilterCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * T is both the container type and the child type, so children taken from the container, the
 * recycle queue or createNewLayout are all cast to T.
 */
public class MagicFingerBulletin<T extends ViewGroup & FilterCallback> implements FilterCallback {

    private Handler handler;
    private int maxVisible;
    private int displayDuration;
    /**
     * Holds detached children for reuse, created with a limit of 10.
     */
    private BlockingQueue<T> recycledViews;
    private T container;
    private LinearLayout.LayoutParams itemLayoutParams;

    public MagicFingerBulletin(T container, Handler handler, int maxVisible, int displayDuration) {
        this.container = container;
        this.handler = handler;
        this.maxVisible = maxVisible;
        this.displayDuration = displayDuration;
        recycledViews = new LimitMessageQueue<T>(10);
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 15 px gap under each bulletin, shared by every child added here.
        itemLayoutParams.bottomMargin = 15;
    }

    @Override
    public boolean isAllowed(GiftMessageBulletin giftMessageInfoData) {
        AppLogger.d("MagicFingerBulletinImp", "show: giftMessageInfoData  " + giftMessageInfoData);
        // Stale children are dropped first so their slots and views can be reused for this gift.
        removeExpiredViews();
        isMaxVisibleReached();
        final T view = obtainView(container);
        // Hands the gift to the child view, which is itself a FilterCallback.
        view.isAllowed(giftMessageInfoData);
        // A reused invisible child is still attached, so only recycled or newly built views are
        // added.
        if (view.getParent() == null) {
            container.addView(view, itemLayoutParams);
        }
        view.setVisibility(View.VISIBLE);
        Runnable task = createDismissTask(giftMessageInfoData);

        // Start, interval and end all get the same timestamp. removeExpiredViews ages the view
        // from the interval, and the slide-in listener tests start against interval.
        TimedTask timedTask = new TimedTask();
        long current = System.currentTimeMillis();
        timedTask.setStartTime(current);
        timedTask.setInterval(current);
        timedTask.setEndTime(current);
        timedTask.setAction(task);
        timedTask.setOwner(giftMessageInfoData);
        view.setTag(R.id.gift_message_info_data, timedTask);

        // The dismiss for this gift runs displayDuration ms later on the handler.
        handler.postDelayed(task, displayDuration);
        ObjectAnimator animator = createSlideInAnimator(view);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Object taskTag = view.getTag(R.id.gift_message_info_data);
                if (taskTag instanceof TimedTask) {
                    TimedTask record = (TimedTask) taskTag;
                    // This holds for a record set in isAllowed. If dismiss has already cleared the
                    // tag, the instanceof test fails and isBlocked is not sent.
                    if (record.getStartTime() == record.getInterval()) {
                        view.isBlocked(giftMessageInfoData);
                    }
                }
            }
        });
        animator.start();

        return true;
    }

    public void dismiss(final GiftMessageBulletin giftMessageInfoData) {
        AppLogger.d("MagicFingerBulletinImp", "dismiss: giftMessageInfoData  " + giftMessageInfoData);
        if (giftMessageInfoData == null) {
            return;
        }
        // Captured before the fade so the later check compares against the count at dismiss time.
        final int childCount = container.getChildCount();
        final T view = findViewForGift(container, giftMessageInfoData);
        if (view != null) {
            // The next queued gift is shown only after this view's fade finishes, so a freed slot
            // is reused at once.
            GiftMessageBulletin nextGift = GiftMessageDispatcher.getInstance().pollGift();
            if(nextGift == null) {
                fadeOutAndRecycle(childCount, view, nextGift);
            } else {
                fadeOutAndRecycle(childCount, view, nextGift);
            }
        }
    }

    private Runnable createDismissTask(final GiftMessageBulletin giftMessageInfoData) {
        return () -> dismissDelayed(giftMessageInfoData);
    }

    private void dismissDelayed(GiftMessageBulletin giftMessageInfoData) {
        dismiss(giftMessageInfoData);
    }

    /**
     * A child expires when more than displayDuration ms have passed since its tagged time. Matches
     * are collected first, because removing inside the loop would shift the indices.
     */
    private void removeExpiredViews() {
        List<View> holder = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object taskTag = container.getChildAt(i).getTag(R.id.gift_message_info_data);
            if (taskTag instanceof TimedTask) {
                TimedTask task = (TimedTask) taskTag;
                if (System.currentTimeMillis() - task.getInterval() > displayDuration) {
                    holder.add(container.getChildAt(i));
                }
            }
        }
        for (View expiredView : holder) {
            container.removeView(expiredView);
            // Only views that really left the container are queued for reuse.
            if (expiredView.getParent() == null) {
                recycledViews.add((T) expiredView);
            }
        }
    }


    private void fadeOutAndRecycle(final int childCount, final T view, final GiftMessageBulletin nextGift) {
        ObjectAnimator animator = createFadeOutAnimator(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With maxVisible above 1, a view that is still the last child stays
                        // attached but invisible, so obtainView can reuse it. For example, with 3
                        // children at dismiss time and the view at index 2, it is hidden.
                        // Otherwise it is removed.
                        if (maxVisible > 1 && container.indexOfChild(view) == childCount - 1) {
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            container.removeView(view);
                        }
                        // With the tag cleared, findViewForGift, isDuplicate and
                        // removeExpiredViews all skip this view.
                        view.setTag(R.id.gift_message_info_data, null);
                        if (view.getParent() == null) {
                            recycledViews.add(view);
                        }
                        if (nextGift != null) {
                            // Shows the polled gift through the same path as a new one.
                            isAllowed(nextGift);
                        }
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * Counts only VISIBLE children, so views hidden after a fade do not take up a slot.
     */
    private boolean isMaxVisibleReached() {
        // 当前可见数量
        int visibleCount = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        if (visibleCount > 0) {
            container.getChildAt(0).getTag(R.id.gift_message_info_data);
        }
        return visibleCount >= maxVisible;
    }

    public T getContainer() {
        return container;
    }

    private ObjectAnimator createSlideInAnimator(View view) {
        // A view not yet laid out has width 0, so it starts 600 px off to the left. Otherwise it
        // starts one full width to the left.
        int startX = -view.getWidth() == 0 ? -600 : -view.getWidth();
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, 0f);
        PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, fadeIn, transX);
        animator.setDuration(500);
        return animator;
    }

    private ObjectAnimator createFadeOutAnimator(View view) {
        PropertyValuesHolder fadeout = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, fadeout);
        animator.setDuration(200);
        return animator;
    }

    /**
     * Matches the gift with equals against each tag's owner and returns the first hit, or null.
     */
    private T findViewForGift(T container, GiftMessageBulletin giftMessageInfoData) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Object tag = view.getTag(R.id.gift_message_info_data);
            if (tag instanceof TimedTask) {
                TimedTask task = (TimedTask) tag;
                if (giftMessageInfoData.equals(task.getOwner())) {
                    return (T) view;
                }
            }
        }
        return null;
    }

    /**
     * A bulletin that one of the container's children already shows is not posted again.
     */
    public boolean isDuplicate(GiftMessageBulletin giftMessageInfoData) {
        return findViewForGift(container, giftMessageInfoData) != null;
    }

    @Override
    public boolean isBlocked(GiftMessageBulletin giftMessageInfoData) {
        return false;
    }

    /**
     * Reuse order is an invisible attached child first, then a recycled view, and only then a new
     * layout.
     */
    private T obtainView(T container) {
        // 判断容器内有没有不可见的view可复用
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                return (T) child;
            }
        }
        // 从回收container中查找可复用的
        T view = recycledViews.poll();
        if (view == null) {
            view = createNewLayout(container);
        }
        return view;
    }

    private T createNewLayout(T container) {
        MagicFingerAnimLayout result = new MagicFingerAnimLayout(container.getContext());
        // Puts the pivot at the top-left corner for any scale or rotation of the new layout.
        result.setPivotX(0);
        result.setPivotY(0);
        return (T) result;
    }
}
