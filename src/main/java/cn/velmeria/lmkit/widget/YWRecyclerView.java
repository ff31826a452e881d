/*
 * Lets a horizontal drag inside a vertical scroll be claimed by this list. dispatchTouchEvent
 * saves the touch-down point and resets the distances. On each move, onInterceptTouchEvent
 * compares the distance from that point with the touch slop. Once the list claims a drag, the
 * parent is told not to intercept it.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class YWRecyclerView extends RecyclerView {
	private int touchSlop;
	private float startX;
	private float startY;
	private float distanceX;
	private float distanceY;

	public YWRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The touch slop is the distance a horizontal move must pass before it is
		// intercepted.
		touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public YWRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public YWRecyclerView(Context context) {
		super(context);
		touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent runs for every event, so the start point is saved even when
		// interception is not consulted.
		if(ev.getActionMasked()==MotionEvent.ACTION_DOWN){
			startY=ev.getY();
			startX=ev.getX();
			distanceX=distanceY=0;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		int action=motionEvent.getActionMasked();
		switch(action){
			case MotionEvent.ACTION_MOVE:
				final float y2 = motionEvent.getY();
				final float x2=motionEvent.getX();
				distanceX=Math.abs(x2-startX);
				distanceY=Math.abs(y2-startY);
				// With a slop of 16, a move of dx 20 and dy 5 is claimed, while dx 20 and dy 30 is
				// left to the default logic.
				if(distanceX>touchSlop&&distanceX>distanceY){
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}

				break;
			case MotionEvent.ACTION_UP:
				// A release is never intercepted, so a child still receives it.
				return false;
		}
		// Moves below the threshold and all other actions go through RecyclerView's own
		// interception.
		return super.onInterceptTouchEvent(motionEvent);
	}
}
