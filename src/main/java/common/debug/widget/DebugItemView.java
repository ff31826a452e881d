/*
 * Builds a debug-screen row from an inflated layout with a title, an optional content line and an
 * arrow, filled from XML attributes or from the setters. The arrow follows clickability: it is
 * checked once while the row is built and again whenever a click listener is set.
 */
package common.debug.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class DebugItemView extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;
    private ImageView arrowView;

    public DebugItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public DebugItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with attach set to true puts the layout under this view, so the findViewById
        // calls below find the children and must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_debug_item, this, true);
        titleView = findViewById(R.id.debug_item_title);
        contentView = findViewById(R.id.debug_item_content);
        arrowView = findViewById(R.id.debug_item_arrow);

        // At this point clickability comes only from what the super constructor read, such as
        // android:clickable in XML, so a row built in code starts without the arrow.
        updateArrowVisibility();

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.DebugItemView);
            // index 1 holds the title, index 0 the content
            setTitle(arr.getString(1));
            setContent(arr.getString(0));
            arr.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
        // Null or empty content hides the line with GONE, so a title-only row takes no extra
        // height.
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // View.setOnClickListener makes the view clickable, so checking again here shows the arrow
        // for rows that get a listener after they are built.
        updateArrowVisibility();
    }

    private void updateArrowVisibility() {
        arrowView.setVisibility(isClickable() ? VISIBLE : GONE);
    }
}
