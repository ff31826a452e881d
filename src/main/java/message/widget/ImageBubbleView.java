/*
 * Clips its children to the shape of a nine-patch bubble. Children are drawn into an offscreen
 * layer, the bubble is drawn over them with DST_IN so only pixels under opaque bubble areas
 * survive, and the layer is then composited. The drawable's bounds follow the view size.
 */
package message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.velmeria.pengpeng.R;

public class ImageBubbleView extends FrameLayout {

    private final NinePatchDrawable bubbleDrawable;

    public ImageBubbleView(Context context) {
        this(context, null);
    }

    public ImageBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageBubbleView);

        // Style attribute at index 0; a missing value is treated as "left".
        String key = typedArray.getString(0);
        if (key == null) {
            key = "left";
        }
        if ("left".equals(key)) {
            bubbleDrawable = (NinePatchDrawable) getResources().getDrawable(cn.jiubanapp.android.R.drawable.message_image_bubble);
        } else {
            bubbleDrawable = (NinePatchDrawable) getResources().getDrawable(cn.jiubanapp.android.R.drawable.message_image_bubble);
        }
        // DST_IN keeps the already-drawn children and scales them by the bubble's alpha.
        bubbleDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the mask the same size as the view, so the nine-patch stretches to every new size.
        bubbleDrawable.setBounds(0, 0, w, h);
    }

    public void setSize(Point size) {
        // Needs existing layout params, so call it only once the view has them.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines DST_IN to this view's children instead of whatever lies
        // beneath them on the canvas.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        bubbleDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
