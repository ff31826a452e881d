/*
 * Overrides the superclass hook a so that the bitmap it receives is stretched over the whole view
 * and clipped to a shape with rounded top corners and square bottom corners. The overlay color is
 * then painted over the same area.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class SpeakOrderDialogBlurBgView extends com.github.mmin18.a.a_2{

    public SpeakOrderDialogBlurBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置顶部两角的圆弧半径为16dp
        float dpz = 16;
        // The integer result of b for 16 becomes the radius of both rounded corners.
        int  dp2px = new com.scwang.smartrefresh.layout.e.c_2().b(dpz);
        float radius = dp2px;
        // Path.addRoundRect reads x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the two top corners are rounded.
        cornerRadii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    /**
     * These initializers run after super() returns but before the constructor body, so the null
     * here is replaced by the array built above, and all three fields are still null while the
     * superclass constructor runs.
     */
    float[] cornerRadii = null;
    Paint paint = new Paint();
    RectF rect = new RectF();


    @Override
    protected void a(Canvas canvas, Bitmap b, int overlayColor) {
        // A null bitmap draws nothing, not even the overlay.
        if (b != null) {
            rect.right = getWidth();
            rect.bottom = getHeight();

            paint.reset();
            paint.setAntiAlias(true);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Scales the bitmap to the view size, for example a 100×50 bitmap in a 400×200 view
            // gets a factor of 4 on both axes, and CLAMP repeats the edge pixels if rounding
            // leaves any gap.
            matrix.postScale(rect.width() / b.getWidth(), rect.height() / b.getHeight());
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            Path path = new Path();
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            // Everything drawn after this clip, the overlay included, stays inside the rounded
            // outline.
            canvas.clipPath(path);
            canvas.drawRect(rect, paint);

            paint.reset();
            paint.setAntiAlias(true);
            // Painted with a second, shader-free paint over the same rectangle, so the overlay
            // tints the bitmap.
            paint.setColor(overlayColor);
            canvas.drawRect(rect, paint);
        }
    }
}
