/*
 * A vertical container for gift bulletin rows. It accepts as children only views that implement
 * FilterCallback and animates their arrival and removal with a LayoutTransition. As a
 * FilterCallback itself, it lets every bulletin through and blocks none.
 */
package chatroom.core.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import chatroom.core.model.GiftMessageBulletin;

public class GiftMessageBulletinAnimGroupLayout extends LinearLayout implements FilterCallback {
    public GiftMessageBulletinAnimGroupLayout(Context context) {
        this(context, null);
    }

    public GiftMessageBulletinAnimGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMessageBulletinAnimGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        // The appearing and disappearing animators are null. Added or removed rows therefore show
        // and vanish at once, while the transition's default change animations move the remaining
        // rows.
        LayoutTransition transition = new LayoutTransition();
        transition.setStagger(LayoutTransition.APPEARING, 50);
        transition.setStagger(LayoutTransition.DISAPPEARING, 50);
        transition.setAnimator(LayoutTransition.APPEARING, null);
        transition.setAnimator(LayoutTransition.DISAPPEARING, null);
        setLayoutTransition(transition);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Every addView overload ends here, including adds made during XML inflation. Any child that
     * is not a FilterCallback is silently dropped.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof FilterCallback) {
            super.addView(child, index, params);
        }
    }

    /**
     * Always true here, and isBlocked always returns false, so this container itself filters
     * nothing.
     */
    @Override
    public boolean isAllowed(GiftMessageBulletin giftMessageBulletin) {
        return true;
    }

    @Override
    public boolean isBlocked(GiftMessageBulletin giftMessageBulletin) {
        return false;
    }
}
