/*
 * A vertical index bar of '#' and A to Z that splits its height evenly among the letters, bolds
 * the letter under the finger, and reports letter changes and the end of a touch to a listener.
 * Touch handling sets chosen, and onDraw reads it to pick the bold letter.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.lmkit.text.LetterListViewListener;

/**
 * 竖排的字母索引条 (# A-Z), 触摸时回调所在的字母.
 */
public class QuickLocateListView extends View {

    /**
     * This order is the top-to-bottom order on screen and the index space used by both drawing and
     * touch.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterListViewListener listener;
    /**
     * Index into LETTERS of the letter under the finger, or -1 when nothing is being touched.
     */
    private int chosen = -1;

    public QuickLocateListView(Context context) {
        // Passing null attrs keeps the paint setup in a single constructor.
        this(context, null);
    }

    public QuickLocateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // A 12sp text size, converted with scaledDensity so it follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(LetterListViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == chosen);
            // The baseline sits at three quarters of each row; a 540px height gives 20px rows, so
            // 'A' (i = 1) is drawn at y = 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row: y = 105 on a 540px view gives 105 / 540 * 27 = 5.25, which is index 5,
        // 'E'; clamping keeps drags above or below the view on '#' or 'Z'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the letter changes, so moving within one row makes
                // no repeat calls.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true here keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and tells the listener that touching
                // is over.
                chosen = -1;
                if (listener != null) {
                    listener.onTouchingLetterOver();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
