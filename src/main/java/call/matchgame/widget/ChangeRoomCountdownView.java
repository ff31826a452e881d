/*
 * Draws a round countdown: while remindValue is positive it shades the elapsed and remaining
 * sectors of a circle and writes the seconds left in the centre; at zero or below it draws the
 * rematch bitmap instead. Each setter stores its value and invalidates the view so onDraw repaints
 * with it, and onMeasure builds the rect that every draw call uses.
 */
package call.matchgame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.pengpeng.R;

/**
 * 换房倒计时View
 */
public class ChangeRoomCountdownView extends View {

    /** 需要绘图的View的宽高 */
    private int viewWidth, viewHeight;
    private int maxValue;
    private int remindValue;
    /** 文字属性 */
    private int textColor;
    private float textSize;

    private Paint paint;
    /** 矩形大小 */
    private RectF rectF;

    public ChangeRoomCountdownView(Context context) {
        super(context);
        refresh();
    }

    public ChangeRoomCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        refresh();
    }

    /**
     * 读取自定义属性配置
     */
    private void readAttributes(AttributeSet attrs) {
        // Attribute index 0 is the text color, default white, and index 1 the text size, default
        // 36 px; only the attribute constructor reads them.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ChangeRoomCountdownView);
        textColor = typedArray.getColor(0, Color.WHITE);
        textSize = typedArray.getDimension(1, 36);
        typedArray.recycle();
    }

    /**
     * 刷新View
     */
    private void refresh() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as given, whatever the measure mode, and spans rectF over the whole
        // view.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        rectF = new RectF(0, 0, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (remindValue <= 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), cn.jiubanapp.android.R.drawable.match_game_rematch);
            canvas.drawBitmap(bitmap, null, rectF, paint);
            return;
        }
        // Integer math: with maxValue 10 and remindValue 3 the angle is 360 * 3 / 10 = 108
        // degrees.
        int currentAngle = 360 * remindValue / maxValue;
        paint.setColor(0x4c000000);
        canvas.drawCircle(viewWidth / 2.0F, viewHeight / 2.0F, viewWidth / 2.0F, paint);
        // Starting at -90 degrees, which is twelve o'clock, the elapsed part sweeps 360 - 108 =
        // 252 degrees clockwise; the next arc starts at 252 - 90 = 162 and covers the remaining
        // 108, ending back at twelve o'clock.
        canvas.drawArc(rectF, -90, 360 - currentAngle, true, paint);
        paint.setColor(0x80000000);
        canvas.drawArc(rectF, (360 - currentAngle) - 90, currentAngle, true, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centres the text vertically, since the baseline is the rect's middle minus half of the
        // font metrics' top plus bottom: height 100, top -30 and bottom 8 give (100 + 30 - 8) / 2
        // = 61.
        int drawY = ((int)(rectF.bottom + rectF.top) - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(remindValue + "s", rectF.centerX(), drawY, paint);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        refresh();
    }

    public int getRemindValue() {
        return remindValue;
    }

    public void setRemindValue(int remindValue) {
        this.remindValue = remindValue;
        refresh();
    }
}
