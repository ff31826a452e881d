/*
 * Frame layout that clips its children to the shape of a right-side chat bubble nine-patch. The
 * drawable's paint uses DST_IN. In dispatchDraw the children are drawn into an offscreen layer,
 * and only the pixels under opaque parts of the bubble survive. onSizeChanged keeps the drawable
 * stretched over the whole view, and onMeasure rebuilds a rounded outline with a bottom-right tail
 * as Path objects.
 */
package message.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class RightImageBubbleView extends FrameLayout {

    private final Path outlinePath = new Path();
    private final Path tailPath = new Path();

    private final float cornerRadius;

    private NinePatchDrawable bubbleDrawable;

    public RightImageBubbleView(Context context) {
        this(context, null, 0);
    }

    public RightImageBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cornerRadius = ViewHelper.dp2px(getContext(), 12);

        Drawable d = getResources().getDrawable(R.drawable.message_normal_image_bubble_right_normal);
        // The cast needs the resource to be a nine-patch; any other drawable type throws
        // ClassCastException.
        bubbleDrawable = (NinePatchDrawable) d;
        bubbleDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        outlinePath.reset();
        tailPath.reset();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Tail: a curved wedge running from half a radius in from the right edge down to the
        // bottom-right corner, lifted one pixel so it overlaps the body.
        tailPath.moveTo(width - cornerRadius * .5F, height - cornerRadius);
        tailPath.quadTo(width - cornerRadius * .5F, height, width, height);
        tailPath.quadTo(width - cornerRadius, height + cornerRadius * .1F, width - cornerRadius, height - cornerRadius * .5F);
        tailPath.offset(0, -1);
        tailPath.close();

        outlinePath.moveTo(0, cornerRadius);
        outlinePath.quadTo(0, 0, cornerRadius, 0);
        // The body's right edge sits half a radius in from the view edge, which leaves room for
        // the tail; with the 12dp radius that inset is 6dp.
        outlinePath.lineTo(width - cornerRadius * 1.5F, 0);
        outlinePath.quadTo(width - cornerRadius * .5F, 0, width - cornerRadius * .5F, cornerRadius);
        outlinePath.lineTo(width - cornerRadius * .5F, height - cornerRadius);
        outlinePath.quadTo(width - cornerRadius * .5F, height, width - cornerRadius * 1.5F, height);
        outlinePath.lineTo(cornerRadius, height);
        outlinePath.quadTo(0, height, 0, height - cornerRadius);
        outlinePath.lineTo(0, cornerRadius);
        outlinePath.close();

        outlinePath.op(tailPath, Path.Op.UNION);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubbleDrawable.setBounds(0, 0, w, h);
    }

    public void setSize(Point size) {
        // Layout params must already exist, for example after the view has been added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        setLayoutParams(params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a separate layer, DST_IN would also erase whatever was drawn behind this view.
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        bubbleDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
