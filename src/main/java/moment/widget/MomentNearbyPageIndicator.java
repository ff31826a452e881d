/*
 * Page indicator whose tabs have equal widths, each built from a layout showing an icon and a
 * title. The constructor turns on drawing and prepares a divider paint and a dot size, while
 * onDraw passes straight to the superclass.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class MomentNearbyPageIndicator extends PageIndicatorImp {

    private Paint dividerPaint;

    public MomentNearbyPageIndicator(Context context) {
        this(context, null);
    }

    public MomentNearbyPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentNearbyPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        // MODE_EQUAL_WIDTH is passed to the superclass to choose equal-width tabs.
        super(context, attrs, defStyle, MODE_EQUAL_WIDTH);

        initAttributes(context, attrs);
    }

    private int dotSize;

    private void initAttributes(Context context, AttributeSet attrs) {
        // Turns drawing on so onDraw is called for this layout.
        setWillNotDraw(false);
        // 3.5 dp converted to pixels for the current screen density.
        dotSize = ViewHelper.dp2px(context, 3.5f);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#f8f8f8"));
    }

    @Override
    protected View createTabView(String title, Drawable icon) {
        // Inflated without a parent, so the superclass is left to attach and size the tab.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_moment_nearby_title, null);
        // The image id comes from the torvedor.base resources and the text id from the app's own.
        ImageView imageView = (ImageView) tabView.findViewById(torvedor.base.R.id.image);
        TextView textView = (TextView) tabView.findViewById(R.id.content);
        imageView.setImageDrawable(icon);
        textView.setText(title);
        return tabView;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
