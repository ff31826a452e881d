/*
 * Header view that inflates an empty-state layout into itself and lets callers push its icon down
 * with a top margin. Every constructor runs initViews, so the layout exists before setTopMargin is
 * called.
 */
package cn.velmeria.lmkit.widget.ultraptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.R;

public class PtrEmptyHeader extends FrameLayout {

    /**
     * Holds what View.inflate returns when this header is the root, which is the header itself
     * rather than the inflated child.
     */
    private View mEmptyHeaderView;

    public PtrEmptyHeader(Context context) {
        super(context);
        initViews(null);
    }

    public PtrEmptyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public PtrEmptyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    protected void initViews(AttributeSet attrs) {
        mEmptyHeaderView = View.inflate(getContext(), R.layout.ptr_with_list_empty, this);
    }

    public void setTopMargin(int topMargin) {
        // The cast to LinearLayout params requires the icon's parent in the layout to be a
        // LinearLayout; setting the params again applies the new margin.
        ImageView empty_icon = (ImageView) mEmptyHeaderView.findViewById(R.id.ptr_with_list_view_empty_icon);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) empty_icon.getLayoutParams();
        lp.topMargin = topMargin;
        empty_icon.setLayoutParams(lp);
    }
}
