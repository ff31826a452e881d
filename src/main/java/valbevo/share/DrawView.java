/*
 * Renders a share image onto whatever canvas it is given, splitting the height into three bands. A
 * 62dp title strip sits at the top, the input bitmap is stretched over the middle, and an 80dp
 * footer holds a logo on the left with name and id lines aligned right. Callers set the bitmap,
 * title, user name and id, then call draw directly with their own canvas. The band sizes come from
 * the canvas size, not from any view layout.
 */
package valbevo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class DrawView extends View {

    private Bitmap inputBitmap;
    private String title;
    private String userName;
    private int userId;
    private int viewHeight;
    private int viewWidth;
    private int imageBottom;

    private Context context;

    public DrawView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * setInputBitmap and setTitle must be called before this, because both values are passed
     * straight to the canvas drawing calls.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        viewHeight = canvas.getHeight();
        viewWidth = canvas.getWidth();
        int titleBottom = dpToPx(62);
        int logoBottom = dpToPx(80);

        // Holds the height of the middle band, not an edge. On a 1920px canvas at density 3 this
        // is 1920 - 186 - 240 = 1494, so the image spans y = 186 to 1680.
        imageBottom = viewHeight - titleBottom - logoBottom;

        Rect rect = new Rect(0, titleBottom, viewWidth, titleBottom + imageBottom);
        // A null source rect draws the whole bitmap scaled to fill the band, which stretches it
        // when the aspect ratios differ.
        canvas.drawBitmap(inputBitmap, null, rect, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPx(20));
        paint.setColor(0xff323232);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        Rect rect1 = new Rect(0, 0, viewWidth, titleBottom);
        // Centers the text vertically in the title strip: fontMetrics top is negative, so (strip
        // top + strip bottom - fm.bottom - fm.top) / 2 puts the middle of the glyph box at the
        // strip's middle.
        int baseline = (rect1.bottom + rect1.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, rect1.centerX(), baseline, paint);

        // The footer starts where the image band ends and runs to the bottom of the canvas.
        int top = titleBottom + imageBottom;
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setTextSize(dpToPx(26));
        paint1.setColor(0xff323232);
        Paint.FontMetricsInt fontMetricsInt1 = paint1.getFontMetricsInt();
        Rect rect2 = new Rect(0, top, viewWidth, viewHeight);
        int baseline1 = (rect2.bottom + rect2.top - fontMetricsInt1.bottom - fontMetricsInt1.top) / 2;
        // Decodes the logo on every draw and recycles it right after drawing, so no bitmap is kept
        // between calls.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_draw_guess_share_logo);
        // Places the logo 10dp from the left edge, centered vertically in the footer.
        canvas.drawBitmap(logo, dpToPx(10), rect2.centerY() - logo.getHeight() / 2, null);
        logo.recycle();
        paint1.setTextAlign(Paint.Align.LEFT);
        // Sets 13dp here, so drawTextLines measures line height and text width at this size, not
        // at the 26dp set above.
        paint1.setTextSize(dpToPx(13));
        // The right edge is 14dp in from the canvas width, so both lines end flush at the same x.
        drawTextLines(new String[]{"by: " + userName, "ID: " + userId}, rect2.centerY(), viewWidth - dpToPx(14), paint1, canvas);

    }

    /**
     * Stacks the lines in a block centered on centerY, each right-aligned to rightX. For two lines
     * with a 40px font height and centerY 1800, start is 1760; with fm.top = -32 the baselines
     * fall at 1792 and 1832.
     */
    private void drawTextLines(String[] lines, int centerY, int rightX, Paint paint, Canvas canvas) {

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;

        // Multiplies before dividing so an odd line count does not lose half a line to integer
        // division.
        int start = centerY - fontHeight * lines.length / 2;

        Rect rect = new Rect();

        for (int i = 0; i < lines.length; i++) {
            int baseLine = start + i * fontHeight - fontMetricsInt.top;
            paint.getTextBounds(lines[i], 0, lines[i].length(), rect);
            int textWidth = rect.right - rect.left;
            // The paint is left-aligned, so the start x is the right edge minus the measured
            // width; this is what makes the lines end at the same point.
            int x = rightX - textWidth;
            canvas.drawText(lines[i], x, baseLine, paint);
        }
    }

    private int dpToPx(float dp) {
        return ViewHelper.dp2px(context, dp);
    }

    public void setInputBitmap(Bitmap inputBitmap) {
        this.inputBitmap = inputBitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
