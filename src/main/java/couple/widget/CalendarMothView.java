/*
 * Draws the cells of a MonthView for the check-in calendar. The constructor converts dp sizes to
 * pixels and decodes the mark bitmaps once. The five-argument override fills an inset rectangle.
 * For a cell with a scheme, the six-argument override draws a bitmap chosen by selectBitmap from
 * calendar.g(), adds a badge when CalenderDialog.isSupplementScheme accepts that string, and then
 * draws calendar.c() as text. The type strings are the ones PunchDay produces.
 */
package couple.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.jiubanapp.android.R;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.b_2;

public class CalendarMothView extends MonthView {

    private Bitmap bitmapBothPunch;
    private Bitmap bitmapOnePunch;
    private Bitmap bitmapCurrent;
    private Bitmap bitmapBothPunchYellow;
    private Bitmap bitmapPunchYellow;
    private Bitmap bitmapPunchYellowRight;
    private Bitmap bitmapPunchNone;
    private Bitmap bitmapSupplement;
    private int padding;
    private float iconSize;
    private float textY;

    public CalendarMothView(Context context) {
        super(context);
        Paint mSelectedPaint = new Paint();
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(0xFF333333);
        mSelectedPaint.setFakeBoldText(true);

        padding = dp2px(getContext(), 4f);
        iconSize = dp2px(getContext(), 7f);
        Paint.FontMetrics textMetrics = i.getFontMetrics();
        textY = iconSize - textMetrics.descent
                + (textMetrics.bottom - textMetrics.top) / 2
                + dp2px(getContext(), 1f);
        // Decodes all the bitmaps up front, so no resource decoding happens while cells are drawn.
        initBitmaps();
    }

    @Override
    protected void a(Canvas canvas, b_2 calendar, int x, int y) {

    }

    @Override
    protected boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme) {
        // Fills a rectangle inset by padding on every side, from (x, y) to (x + w, y + v), with
        // paint o, and returns true.
        o.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + padding, y + padding, x + w - padding, y + v - padding, o);
        return true;
    }

    @Override
    protected void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The text is centred at x + w / 2 and drawn at y + this.x, where this.x is the inherited
        // field, not the x parameter.
        int cx = x + w / 2;
        int halfHeight = v / 2;
        float top = y + this.x;
        if (hasScheme) {
            // selectBitmap also stores its result in bitmapCurrent. Every branch there assigns a
            // decoded bitmap, so this null check matters only if decodeResource returned null.
            bitmapCurrent = selectBitmap(calendar.g());
            if (bitmapCurrent != null) {
                // The bitmap's offsets are both fractions of w: w / 8 from the left and w / 6 from
                // the top of the cell.
                canvas.drawBitmap(bitmapCurrent, x + w / 8, y + w / 6, this.i);
            }

            // Types "4" and "5" get the supplement badge at the top right. Its left edge sits
            // padding + 1.5 × iconSize in from x + w; for example, with padding 11 and iconSize 19
            // px it is at x + w − 39.5.
            if (CalenderDialog.isSupplementScheme(calendar.g())) {
                canvas.drawBitmap(bitmapSupplement, x + w - padding - iconSize / 2 - iconSize, y + padding, this.i);
            }
            // The day text is drawn after any bitmaps, so it sits on top of them.
            canvas.drawText(String.valueOf(calendar.c()), cx, top, this.i);
        } else {
            canvas.drawText(String.valueOf(calendar.c()), cx, top, this.i);
        }
    }

    /**
     * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11.0 + 0.5, truncated to 11, and at
     * density 3.0 gives 12.5, truncated to 12.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initBitmaps() {
        if (null == bitmapBothPunch) {
            bitmapBothPunch = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_both);
        }

        if (null == bitmapOnePunch) {
            bitmapOnePunch = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_one);
        }

        if (null == bitmapBothPunchYellow) {
            bitmapBothPunchYellow = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_both_yellow);
        }

        if (null == bitmapPunchYellow) {
            bitmapPunchYellow = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_yellow);
        }

        if (null == bitmapPunchYellowRight) {
            bitmapPunchYellowRight = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_yellow_right);
        }

        if (null == bitmapPunchNone) {
            bitmapPunchNone = BitmapFactory.decodeResource(getResources(), R.drawable.cp_details_punch_none);
        }

        if (null == bitmapSupplement) {
            bitmapSupplement = BitmapFactory.decodeResource(getResources(), R.drawable.cp_punch_supplement);
        }
    }

    /**
     * Maps "0" to the joint bitmap, "1" to self-only, "2" to joint yellow, "4" to yellow with a
     * right border and "5" to none. Every other string, "3" included, gets bitmapPunchYellow. A
     * null type throws NullPointerException at equals.
     */
    private Bitmap selectBitmap(String schemeType) {
        if (schemeType.equals("0")) {
            bitmapCurrent = bitmapBothPunch;
        } else if (schemeType.equals("1")) {
            bitmapCurrent = bitmapOnePunch;
        } else if (schemeType.equals("2")) {
            bitmapCurrent = bitmapBothPunchYellow;
        } else if (schemeType.equals("4")) {
            bitmapCurrent = bitmapPunchYellowRight;
        } else if (schemeType.equals("5")) {
            bitmapCurrent = bitmapPunchNone;
        } else {
            bitmapCurrent = bitmapPunchYellow;
        }

        return bitmapCurrent;
    }
}
