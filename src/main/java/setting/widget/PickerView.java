/*
 * Draws a vertical wheel of strings, with the item at selectedIndex centred and its neighbours
 * spaced out, smaller and fainter with distance. Dragging adds to offset; once it passes half an
 * item spacing, the list is rotated by one and the offset jumps back by a spacing, so
 * selectedIndex stays fixed while the contents move. On release, a Timer runs ScrollTask every 10
 * ms; each tick posts to the handler, and handleMessage steps offset towards zero and notifies the
 * listener once it settles. The list passed to setData is stored and changed directly, not copied.
 */
package setting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View implements MessageListener{
    private OnSelectListener onSelectListener;

    private List<String> items;

    /**
     * Gap between neighbouring items, as a multiple of minTextSize.
     */
    private final float SPACE_TEXTSIZE_RATIO = 2.8f;
    /**
     * Defaults only: onMeasure sets the maximum to a quarter of the height and the minimum to half
     * of that.
     */
    private float maxTextSize = 80;

    private float minTextSize = 40;

    private float maxAlpha = 255;

    private float minAlpha = 120;

    /**
     * The color has no alpha byte, but drawing sets the alpha per item with setAlpha, so the text
     * is still visible.
     */
    private int textColor = 0x333333;

    private int viewHeight;

    private int viewWidth;

    private float lastY = 0;

    /**
     * Pixel shift of the whole wheel from its rest position; positive values move it down.
     */
    private float offset = 0;

    private int selectedIndex = 0;

    private Paint paint;

    private Timer timer;

    private PickerView.ScrollTask scrollTask;

    /**
     * False until the first onMeasure, so onDraw never draws with zero sizes.
     */
    private boolean ready = false;

    /**
     * Handed to each ScrollTask, which sends it one message per tick.
     */
    Handler handler = new WeakHandler(this);

    public PickerView(Context context) {
        super(context);
        initPaint();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // Each timer tick moves the offset 2px back towards zero until the list settles
    @Override
    public void handleMessage(Message msg) {
        // Example: an offset of 7 steps to 5, 3 and 1, then snaps to 0 and notifies, which takes
        // about four 10 ms ticks.
        if (Math.abs(offset) < 2) {
            offset = 0;
            // The null check makes the listener fire once per settle; a message still queued after
            // the task was cancelled only redraws.
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;

                notifySelected();
            }
        } else {
            // offset / |offset| is the sign, so each step moves 2 px towards zero.
            offset -= offset / Math.abs(offset) * 2;
        }
        invalidate();

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void notifySelected() {
        if (onSelectListener != null) {
            // Reports the centre item by value; after rotations, a different string sits at the
            // same index.
            onSelectListener.onSelected(items.get(selectedIndex));
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at the middle, for example 12 for 24 items; call setSelected after this to pick
        // another index.
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setSelected(int index) {
        // Only stores the index, which must lie inside the list because drawing reads
        // items.get(selectedIndex).
        selectedIndex = index;
    }

    public interface OnSelectListener {
        void onSelected(String text);
    }

    private void rotateUp() {
        // Moves the first item to the end, so the item below the centre shifts into selectedIndex.
        String headItem = items.get(0);
        items.remove(0);
        items.add(headItem);
    }

    private void rotateDown() {
        // Moves the last item to the front, so the item above the centre becomes the centre.
        String tailItem = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, tailItem);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Example: a 200 px tall view gets a maximum of 50 and a minimum of 25, giving a spacing
        // of 25 × 2.8 = 70 px.
        maxTextSize = viewHeight / 4.0f;
        minTextSize = maxTextSize / 2f;
        ready = true;
        invalidate();
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // The radius is a quarter of the height. In the 200 px example, the centre item is full
        // size at offset 0 and reaches the minimum size and alpha 120 once it is 50 px away.
        float scale = scaleFactor(viewHeight / 4.0f, offset);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        double x = viewWidth;
        double y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Subtracting the mean of the font's top and bottom centres the text vertically on y.
        canvas.drawText(items.get(selectedIndex), (float) (x/2),(float)(y-(fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0)),paint);


        // Items above the centre are drawn with type -1 and those below with +1, each only while
        // its index stays inside the list.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int delta, int type) {
        // Example: delta 1 at rest is 70 px from the centre, beyond the 50 px radius, so it is
        // drawn at the minimum size and alpha.
        float distance = minTextSize * SPACE_TEXTSIZE_RATIO * delta;
        // Adding offset × type, then multiplying by type again for y, moves every item by the same
        // offset, whether above or below.
        float translate = distance + offset * type;
        float scale = scaleFactor(viewHeight / 4.0f, translate);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        float alpha = ((maxAlpha - minAlpha) * scale + minAlpha);
        paint.setAlpha((int) (alpha));
        double xOff = viewWidth;
        double yOff = (float) (viewHeight / 2.0 + type * translate);

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        canvas.drawText(items.get(selectedIndex + (delta * type)), (float) (xOff/2),(float)(yOff-(fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0)),paint);
    }

    // 1 - (d / r)^2, clamped at 0: items shrink and fade away from the centre
    private float scaleFactor(float r, float d) {
        d = (float) (1.0 - Math.pow(d / r, 2));
        if (d < 0) {
            return 0;
        }
        return d;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private void onTouchDown(MotionEvent e) {
        // Touching stops a running settle so the wheel stays under the finger; offset keeps its
        // current value.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = e.getY();
    }

    private void onTouchMove(MotionEvent e) {
        offset += e.getY() - lastY;
        // Example: with a 70 px spacing, an offset of 40 passes the 35 px threshold, rotates down
        // and becomes -30, so the drawn positions don't jump.
        if (offset > minTextSize * SPACE_TEXTSIZE_RATIO / 2f) {
            rotateDown();
            offset -= minTextSize * SPACE_TEXTSIZE_RATIO;
        } else if (offset < -minTextSize * SPACE_TEXTSIZE_RATIO / 2f) {
            rotateUp();
            offset += minTextSize * SPACE_TEXTSIZE_RATIO;
        }
        lastY = e.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent e) {
        // A touch with no movement ends here, with no timer and no notification.
        if (Math.abs(this.offset) < 0.0001) {
            this.offset = 0;
            return;
        }
        // Any earlier task is cancelled first, so only one task ticks at a time.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new PickerView.ScrollTask(handler);
        // Runs at once and then every 10 ms on the Timer's own thread.
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Static, so it holds only the handler, and sends one empty message per tick.
     */
    static class ScrollTask extends TimerTask {

        Handler handler ;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

}
