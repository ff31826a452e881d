/*
 * A ViewPager that catches any exception thrown by the base class's touch handling and prints its
 * stack trace. A failed event is then reported as neither consumed nor intercepted.
 */
package profile;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AlbumPictureViewPager extends ViewPager {

	public AlbumPictureViewPager(Context context) {
		super(context);
	}

	public AlbumPictureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result stays false when super throws, so the gesture is passed on rather than crashing.
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
