/*
 * Places up to nine visible children in a fixed grid chosen by how many of them are visible.
 * Measuring and layout each rebuild the visible-child list, ask LayoutPatternFactory for the
 * pattern for that count, and scale its fractional cells by the container width on both axes.
 * Layout then trims half a gap from each inner edge. Children that are not visible get no cell and
 * are not measured here.
 */
package moment.widget.imagelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;

public class ImageWrapperLayout extends ViewGroup {

    /**
     * Set once in the constructor; onLayout applies it only to left edges above 0 and right edges
     * below the container width.
     */
    private float horizontalGap;
    private float verticalGap;

    public ImageWrapperLayout(Context context) {
        this(context, null);
    }

    public ImageWrapperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Attribute index 1 is read as the horizontal gap and index 0 as the vertical gap; both
        // default to 0 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageWrapperLayout);

        // Each neighbouring cell takes half of the configured gap.
        horizontalGap = typedArray.getDimension(1, 0) / 2;
        verticalGap = typedArray.getDimension(0, 0) / 2;

        // After recycle the TypedArray must not be touched, so both gaps are read first.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by the super call is only provisional and is replaced by
        // setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the size of the width spec is used; the height comes from the pattern, not from
        // heightMeasureSpec.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;

        List<View> children = getVisibleChildren();
        int childCount = children.size();
        // A count of zero gives a null pattern, so the height stays 0 and no child is measured.
        LayoutPattern pattern = LayoutPatternFactory.getPattern(childCount);
        if (pattern != null) {
            float totalHeightPercentage = pattern.getTotalHeight();
            // For example, eight children at 300 px width give 1.16 × 300 = 348 px.
            totalHeight += totalHeightPercentage * parentWidth;

            for (int i = 0; i < childCount; i++) {
                View child = children.get(i);
                NormalizedRect pos = pattern.getCell(i);

                // Both axes are scaled by width, so each cell keeps the pattern's proportions; a
                // 0.33 × 0.33 cell at 300 px width measures 99 × 99 px.
                int desiredWidth = (int) (Math.abs(pos.right() - pos.left()) * parentWidth);
                int desiredHeight = (int) (Math.abs(pos.bottom() - pos.top()) * parentWidth);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }
        }

        setMeasuredDimension(parentWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The visible children and the pattern are recomputed here instead of being carried over
        // from onMeasure.
        List<View> children = getVisibleChildren();
        int childCount = children.size();

        // The pattern is null only when no child is visible; the loop then never runs, so it is
        // never dereferenced. Because addView caps the children at nine, any non-zero count maps
        // to a pattern.
        LayoutPattern pattern = LayoutPatternFactory.getPattern(childCount);

        int parentWidth = getWidth();
        int parentHeight = getHeight();
        for (int i = 0; i < childCount; i++) {
            View child = children.get(i);

            NormalizedRect pos = pattern.getCell(i);

            // Edges lying on the container border get no gap, so the grid stays flush with the
            // outside. Example: with a 10 px attribute, horizontalGap is 5; a cell spanning 0.5 to
            // 1 at 300 px width gets a left edge of 150 + 5 = 155 and keeps its right edge at 300.
            int childLeft = (int) (parentWidth * pos.left());
            if (childLeft > 0)
                childLeft += horizontalGap;

            int childTop = (int) (parentWidth * pos.top());
            if (childTop > 0)
                childTop += verticalGap;

            int childRight = (int) (parentWidth * pos.right());
            if (childRight < parentWidth)
                childRight -= horizontalGap;

            // The bottom is compared with getHeight(), which comes from the pattern height set in
            // onMeasure, so only cells on the last row keep their full bottom edge.
            int childBottom = (int) (parentWidth * pos.bottom());
            if (childBottom < parentHeight)
                childBottom -= verticalGap;

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        int childCount = getChildCount();
        // Counts every child, including invisible ones, so at most nine can be attached; a tenth
        // throws before it is added.
        if (childCount >= 9)
            throw new IllegalStateException("ImageWrapperLayout can host only nine direct children");

        super.addView(child, index, params);
    }

    /**
     * Keeps the child order, so the i-th visible child always takes cell i of the pattern.
     */
    private List<View> getVisibleChildren() {
        int childCount = getChildCount();
        List<View> children = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE)
                children.add(child);
        }

        return children;
    }
}
