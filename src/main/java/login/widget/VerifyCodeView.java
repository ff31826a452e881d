/*
 * Draws a text verification code as an image: the characters are spread evenly across the view
 * with random skew, then covered with randomly colored dots and lines. Layout attributes set the
 * size, colors and noise amounts, and any that are zero are filled in on the first onDraw from the
 * view's size, since width and height are not known in the constructor. Every redraw picks new
 * skew, positions and colors, so each invalidate changes the picture.
 */
package login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import java.util.Random;

public class VerifyCodeView extends View {

    private Paint paint;
    private int textSize;
    private int textColor;
    private int noiseCount;
    private int noiseRadius;
    private int lineCount;
    private int lineWidth;
    private int backgroundColor;
    private String verifyText;

    private boolean initialized;
    private Random random;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialized = false;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeView);
        // Attributes are read by styleable index; a zero result means the size or count is
        // computed later in setupDefaults.
        textSize = array.getDimensionPixelSize(7, 0);
        textColor = array.getColor(6, Color.BLACK);
        noiseCount = array.getInt(3, 0);
        noiseRadius = array.getDimensionPixelSize(4, 0);
        lineCount = array.getInt(1, 0);
        lineWidth = array.getDimensionPixelSize(2, 0);
        backgroundColor = array.getColor(0, Color.WHITE);
        verifyText = array.getString(5);
        array.recycle();

        //when text=null
        if(verifyText==null) {
            verifyText = "";
        }
    }

    /**
     * Runs only once, from the first onDraw; the defaults are not recomputed if the view is later
     * resized or the text changes.
     */
    private void setupDefaults() {
        initialized = true;
        if(textSize==0) {
            if(TextUtils.isEmpty(verifyText)) {
                textSize = (int)(getWidth()*0.6) + ViewHelper.sp2px(getContext(), 1);
            } else {
                // Spreads 60% of the width over the characters and adds 1sp. Example: a width of
                // 300 and four characters give 300*0.6/4=45, plus 1sp in pixels.
                textSize = (int)(getWidth()*0.6/verifyText.length()) + ViewHelper.sp2px(getContext(), 1);
            }
        }

        if(noiseCount==0) {
            // Gives about one dot per 5dp square. Example: 300x100 pixels at 10 pixels per 5dp
            // give 30000/100=300, plus 1, so the count is never zero.
            noiseCount = (int) ((getWidth() * getHeight()) / Math.pow(ViewHelper.dp2px(getContext(), 5), 2)) + 1;
        }

        if(noiseRadius==0) {
            noiseRadius = ViewHelper.dp2px(getContext(), 1);
        }

        if(lineCount==0) {
            lineCount = 5;
        }

        if(lineWidth==0) {
            lineWidth = ViewHelper.dp2px(getContext(), 1);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(lineWidth);

        random = new Random();
    }

    public String getVerifyText() {
        return verifyText;
    }

    public void setVerifyText(String verifyText) {
        this.verifyText = verifyText;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!initialized) {
            setupDefaults();
        }

        canvas.drawColor(backgroundColor);

        drawVerifyText(canvas);
        drawNoiseDots(canvas);
        drawNoiseLines(canvas);
    }

    private void drawVerifyText(Canvas canvas) {
        if (!TextUtils.isEmpty(verifyText)) {
            paint.setColor(textColor);
            Point point = new Point();
            for (int i = 0; i < verifyText.length(); i++) {
                applyRandomSkew(paint);
                calculateCharPosition(i, verifyText.length(), point);
                canvas.drawText(verifyText, i, i + 1, point.x, point.y, paint);
            }
            // Clears the skew so the paint is left unskewed for later text drawing.
            resetSkew(paint);
        }
    }

    /**
     * Divides 90% of the width into equal cells and centers each character in its cell, shifted
     * right by 5% of the width. Example: a width of 300 and four characters give cells of 67, so x
     * is 48 for the first character and 249 for the last; y puts the baseline half the text size
     * below the vertical center.
     */
    private void calculateCharPosition(int charIndex, int charCount, Point outPoint) {
        int charWidth = (int)(getWidth()*0.9/charCount);

        outPoint.x = charIndex*charWidth + charWidth/2 + getWidth()/20;
        outPoint.y = getHeight()/2 + textSize/2;
    }

    private void applyRandomSkew(Paint paint) {
        // Skew is one of 0 to 0.6 in steps of 0.1 and is negated half the time, giving a range of
        // -0.6 to 0.6.
        float skew = random.nextInt(7)/10f;
        if(!random.nextBoolean()) {
            skew = 0f - skew;
        }
        paint.setTextSkewX(skew);
    }

    private void resetSkew(Paint paint) {
        paint.setTextSkewX(0);
    }

    private void drawNoiseDots(Canvas canvas) {
        Point point = new Point();
        for(int i=0; i<noiseCount; i++) {
            randomDotPosition(point);
            paint.setColor(getNoisyColor());
            canvas.drawCircle(point.x, point.y, noiseRadius, paint);
        }
    }

    private void randomDotPosition(Point outPoint) {
        // Random.nextInt needs a positive bound, so drawing requires a width and height above
        // zero.
        outPoint.x = random.nextInt(getWidth());
        outPoint.y = random.nextInt(getHeight());
    }

    private int getNoisyColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    private void drawNoiseLines(Canvas canvas) {
        Point pointA = new Point();
        Point pointB = new Point();
        for(int i=0; i<lineCount; i++) {
            randomLineStart(pointA);
            randomLineEnd(pointB);
            paint.setColor(getNoisyColor());
            canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paint);
        }
    }

    private void randomLineStart(Point outPoint) {
        outPoint.x = random.nextInt(getWidth());
        outPoint.y = random.nextInt(getHeight());
    }

    private void randomLineEnd(Point outPoint) {
        outPoint.x = random.nextInt(getWidth());
        outPoint.y = random.nextInt(getHeight());
    }

}
