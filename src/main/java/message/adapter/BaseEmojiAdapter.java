/*
 * Serves pre-built page views to a ViewPager and handles clicks, long presses and touches on the
 * emoji cells inside them, which carry a RankEntry as their tag. A long press stores that entry
 * while an input listener is set, and the next touch up or cancel clears it; subclasses decide
 * through canClick whether a tap is acted on.
 */
package message.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.List;

import message.data.RankEntry;

abstract public class BaseEmojiAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Positions from the pager index straight into this list, so the count and the views must stay
     * in step.
     */
    private List<View> pageViews;
    private InputBoxListener inputListener;
    private Context context;
    private RankEntry pressedItem;

    public BaseEmojiAdapter(Context context) {
        this.pageViews = new ArrayList<>();
        this.context = context;
    }

    abstract protected boolean canClick();

    @Override
    public void onClick(View v) {
        if (inputListener != null) {
            RankEntry item = (RankEntry) v.getTag();
            if (canClick()) {
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (inputListener != null) {
            pressedItem = (RankEntry) v.getTag();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (pressedItem != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            pressedItem = null;
        }
        // Returns false so the touch still reaches the view's click and long-click handling.
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
