package ornament.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid layout manager that measures every item itself to work out its own height.
 */
public class MyLayout extends GridLayoutManager {

    private int[] sizes = new int[2];

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public MyLayout(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * @param context     Current context, will be used to access resources.
     * @param spanCount   The number of columns or rows in the grid
     * @param orientation Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public MyLayout(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Constructor used when layout manager is set in XML by RecyclerView attribute
     * "layoutManager".
     */
    public MyLayout(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Measures the height from the sizes of all items
     *
     * @param widthSpec  Width requirements
     * @param heightSpec Height requirements
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int rowHeight = 0;

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // Every item is measured to get the real height.
        for(int i = 0; i < getItemCount(); i++) {
            try{
                // The height spec passed in is UNSPECIFIED with the item index as its size, so the
                // parent height does not limit the item.
                measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), sizes);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }

            int[] currentSize = sizes;
            // When the orientation is 0 the height comes from item 0 alone; otherwise the heights of
            // the rows are summed, each row as tall as its tallest item.
            if(getOrientation() == 0) {
                // The height is taken from the first item only
                width = currentSize[0];
                if(i == 0) {
                    height = currentSize[1];
                }
            } else {
                // The heights of the rows add up, each row as tall as its tallest item
                if(i % getSpanCount() == 0) {
                    rowHeight = 0;
                }
                height += Math.max(0, currentSize[1] - rowHeight);
                rowHeight = Math.max(rowHeight, currentSize[1]);

                if(i == 0) {
                    width = currentSize[0];
                }
            }
        }

        // An exact height spec wins over the computed height
        setMeasuredDimension(widthSpec, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    /**
     * Writes the item's measured width and height plus margins into dest; dest is left unchanged
     * when the recycler returns no view.
     */
    private void measureItem(RecyclerView.Recycler recycler, int pos,
                             int parentWidthMeasureSpec, int parentHeightMeasureSpec, int[] dest) {
        View item = recycler.getViewForPosition(pos);
        if(item != null) {
            RecyclerView.LayoutParams viewLp = (RecyclerView.LayoutParams) item.getLayoutParams();

            // The child height spec is built from the parent spec, minus the top and bottom padding,
            // and the item's own layout height.
            item.measure(parentWidthMeasureSpec, ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), viewLp.height));
            // We add the margin and the size to returns the real item's size.
            dest[0] = item.getMeasuredWidth() + viewLp.leftMargin + viewLp.rightMargin;
            dest[1] = item.getMeasuredHeight() + viewLp.bottomMargin + viewLp.topMargin;

            // The view is handed back to the recycler so measuring does not keep extra views
            // attached.
            recycler.recycleView(item);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

    }


}
