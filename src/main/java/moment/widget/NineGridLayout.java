/*
 * Lays out up to nine children in a grid whose shape depends on how many are visible. One child
 * fills a half-width square, two or three share one row, four make a 2x2, five make a row of two
 * over a row of three, and six to nine use three columns. onMeasure picks the columns row by row,
 * gives each child an exact square size and writes its row and column into GridLayoutParams.
 * onLayout then reads those values to place children, so it relies on the measure pass having run
 * first. gridMargin is the gap both between columns and between rows.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.pengpeng.R;

public class NineGridLayout extends ViewGroup {
    //子view间隔
    private int gridMargin;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return newLayoutParams(p);
    }

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout,
                defStyleAttr, 0);
        // Index 0 is the first attribute of the NineGridLayout styleable, read as a pixel size
        // with 0 as the default.
        gridMargin = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public void setGridMargin(int gridMargin) {
        if (this.gridMargin != gridMargin) {
            this.gridMargin = gridMargin;
            requestLayout();
        }
    }

    public int getGridMargin() {
        return gridMargin;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Counts all children, including GONE ones, so a tenth addView throws even when some are
        // hidden.
        if (this.getChildCount() >= 9) {
            throw new IllegalStateException("NineGridLayout can host only nine direct children");
        }

        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = 0;
        int heightPadding = getPaddingTop() + getPaddingBottom();

        int rows = -1;
        // With no room left after padding, no child is measured and the height is just the
        // padding.
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        if (maxWidth > 0) {
            View[] visibleChildren = getVisibleChildren();
            int count = visibleChildren.length;

            int i = 0;
            while (count > 0) {
                int columns;
                // The switch is on the total visible count, while count is how many children are
                // still unplaced. For five, the first row gets 2 columns and the remaining 3 then
                // take the count < 4 branch.
                switch (visibleChildren.length) {
                    case 1:
                    case 2:
                    case 3:
                        columns = count;
                        break;
                    case 4:
                        columns = 2;
                        break;
                    case 5:
                        if (count < 4) {
                            columns = count;
                            break;
                        }

                        columns = 2;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        columns = 3;
                        break;
                    default:
                        columns = 1;
                        break;
                }

                // Width left for the children after the gaps between columns.
                int rowWidth = maxWidth - (columns - 1) * gridMargin;
                int childSize;
                int extraWidth;
                int childHeightSpec;
                if (rowWidth >= 0) {
                    // A single child uses half the inner width minus half a gap, as if it sat in a
                    // two-column row.
                    if (visibleChildren.length == 1) {
                        childSize = (maxWidth - gridMargin) / 2;
                    } else {
                        childSize = rowWidth / columns;
                    }
                    //计算余量
                    extraWidth = rowWidth % columns;

                    // 1073741824 is MeasureSpec.EXACTLY, so each child's height is forced to
                    // childSize.
                    childHeightSpec = MeasureSpec.makeMeasureSpec(childSize, 1073741824);
                } else {
                    // When the gaps alone exceed the width, children get size 0 and a spec of 0,
                    // which is UNSPECIFIED mode.
                    childSize = 0;
                    extraWidth = 0;
                    childHeightSpec = 0;
                }

                heightSize += childSize;
                // Rows starts at -1, so after the loop it holds the number of rows minus one,
                // which is also the number of row gaps.
                rows++;
                int includeTail = i + columns;
                for (int j = 1; i < includeTail && i < visibleChildren.length; ++j) {
                    View child = visibleChildren[i];
                    int childWidthSize = childSize;
                    // 余量补给第二列或最后一列
                    if (extraWidth > 0 && (j == 2 && extraWidth == 2 || j == columns)) {
                        ++childWidthSize;
                    }

                    int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, 1073741824);
                    child.measure(childWidthSpec, childHeightSpec);
                    NineGridLayout.GridLayoutParams params = (NineGridLayout.GridLayoutParams) child.getLayoutParams();
                    params.row = rows;
                    params.column = j - 1;

                    ++i;
                }
                count -= columns;
            }
        }

        int maxHeight = rows >= 0 ? rows : 0;
        // Height is the row sizes plus vertical padding plus one gap per row boundary; for
        // example, two rows of 30 with gap 4 and no padding give 64. An EXACTLY height spec
        // overrides this.
        setMeasuredDimension(widthSize, chooseSize(heightSize + heightPadding + gridMargin * maxHeight, heightMeasureSpec));
    }

    /**
     * Returns the spec size only in EXACTLY mode; UNSPECIFIED and AT_MOST both return the computed
     * size without capping it.
     */
    protected static int chooseSize(int defaultSize, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                result = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = defaultSize;
                break;
        }

        return result;
    }

    /**
     * Collects non-GONE children in child order, so INVISIBLE children still take a cell.
     */
    private View[] getVisibleChildren() {
        int childCount = getChildCount();
        View[] childrenBuffer = new View[childCount];
        int numVisibleChildren = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                childrenBuffer[numVisibleChildren++] = child;
            }
        }

        View[] visibleChildren = new View[numVisibleChildren];
        if (visibleChildren.length > 0) {
            System.arraycopy(childrenBuffer, 0, visibleChildren, 0, visibleChildren.length);
        }

        return visibleChildren;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed when this view has zero width or height.
        if (r - l != 0 && b - t != 0) {
            int startX = getPaddingLeft();
            int startY = getPaddingTop();
            int lastRight = 0;
            int maxHeight = 0;
            int dimension = this.gridMargin;
            View[] visibleChildren = this.getVisibleChildren();
            int childCount = visibleChildren.length;

            for (int i = 0; i < childCount; ++i) {
                View child = visibleChildren[i];
                NineGridLayout.GridLayoutParams params = this.getLayoutParamsOf(child);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int top;
                int left;

                // Row 0 starts at the top padding; later rows start one gap below maxHeight, the
                // bottom of the row before.
                if (params.row == 0) {
                    top = startY;
                } else {
                    top = maxHeight + dimension;
                }

                // Column 0 restarts at the left padding; later columns start one gap to the right
                // of the previous child.
                if (params.column == 0) {
                    left = startX;
                } else {
                    left = lastRight + dimension;
                }

                if (visibleChildren.length == 1) {
                    child.layout(left, top, left + childWidth, top + childHeight);
                } else {
                    child.layout(left, top, left + childWidth, top + childHeight);
                }

                lastRight = left + childWidth;

                // maxHeight moves only when the next child opens a new row, and then takes this
                // child's bottom, so each row is placed below the last child of the row before.
                if (i + 1 < childCount) {
                    NineGridLayout.GridLayoutParams nextParams = this.getLayoutParamsOf(visibleChildren[i + 1]);
                    if (nextParams.column == 0) {
                        maxHeight = top + childHeight;
                    }
                }
            }
        }
    }

    private final NineGridLayout.GridLayoutParams getLayoutParamsOf(View view) {
        LayoutParams viewLayoutParams = view.getLayoutParams();
        return (NineGridLayout.GridLayoutParams) viewLayoutParams;
    }

    /**
     * Any other params type makes the framework call generateLayoutParams, which replaces it with
     * fresh GridLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NineGridLayout.GridLayoutParams;
    }

    protected NineGridLayout.GridLayoutParams newDefaultLayoutParams() {
        return new NineGridLayout.GridLayoutParams();
    }

    /**
     * XML attributes and source params are ignored; every child gets width and height 0, and its
     * size comes only from onMeasure.
     */
    public NineGridLayout.GridLayoutParams newLayoutParams(AttributeSet attrs) {
        return new NineGridLayout.GridLayoutParams();
    }

    protected NineGridLayout.GridLayoutParams newLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new NineGridLayout.GridLayoutParams();
    }

    /**
     * Row and column start at -1 and are set during onMeasure.
     */
    public static class GridLayoutParams extends ViewGroup.LayoutParams {
        private int row = -1;
        private int column = -1;

        public GridLayoutParams() {
            super(0, 0);
        }
    }
}
