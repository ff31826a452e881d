/*
 * Lays out a ClearableEditText at 600 by 120 and sends touches at its right edge, where the clear
 * icon sits. A down followed by a cancel must keep the text, and a down followed by an up must
 * clear it.
 */
package cn.velmeria.lmkit.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only a tap on the clear icon empties the field; a touch that the parent takes over keeps the text. */
@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {
    /**
     * Touches one pixel inside the right edge at half height, then recycles the event after
     * dispatch.
     */
    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() - 1, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aCancelledTouchOnTheClearIconKeepsTheText() {
        ClearableEditText edit = new ClearableEditText(RuntimeEnvironment.getApplication());
        edit.setLayoutParams(new ViewGroup.LayoutParams(600, 120));
        edit.setText("hello");
        // Shows the icon so that a touch on it is handled.
        edit.setClearIconVisibility(true);
        // Measures and lays out the field so that getWidth and getHeight give the touch point.
        edit.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 600, 120);

        touch(edit, MotionEvent.ACTION_DOWN);
        // A cancel is what arrives when a parent takes the touch over.
        touch(edit, MotionEvent.ACTION_CANCEL);
        assertEquals("hello", edit.getText().toString());

        touch(edit, MotionEvent.ACTION_DOWN);
        touch(edit, MotionEvent.ACTION_UP);
        assertEquals("", edit.getText().toString());
    }
}
