/*
 * Lays out up to nine images in a grid whose cell size depends on how many there are. onMeasure
 * picks the column count and one shared cell width and height, sizes every child to that cell, and
 * sets the view's height from the row count. onLayout then places children row by row, using the
 * columns and cell size left by that measure pass. A single image is sized from an aspect ratio
 * read from its tag, which picks a half-width cell or a wider fixed-width one.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片布局显示。根据图片数量自动选择显示形式：
 * 单张图片时按图片比例决定显示尺寸，多张图片时按正方形显示
 */
public class ImageNewLayout extends ViewGroup {

    private int smallSize;
    /**
     * Fixed 240dp width used for a single image whose ratio is 4:3 or more.
     */
    private int largeSize;//宽图的显示宽度
    private int verticalSpacing = 0;//上下间距
    private int horizontalSpacing = 0;//左右间距
    private int columns = 3;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * These four bounds split the single-image case into size classes; a ratio of exactly 1 is
     * checked before them.
     */
    private float minRatio=2.0f/3.0f;
    private float lowRatio=3.0f/4.0f;
    private float highRatio=4.0f/3.0f;
    private float maxRatio=3.0f/2.0f;//注意这里的算法需要与给图片设置的tag值相适应

    public ImageNewLayout(Context context) {
        this(context, null);
    }

    public ImageNewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageNewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ImageWrapperLayout);
        // Styleable index 1 is read as vertical spacing and index 0 as horizontal; both default to
        // 0.
        verticalSpacing = ta.getDimensionPixelSize(1, 0);
        horizontalSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        smallSize=ViewHelper.dp2px(context, 140f);
        largeSize=ViewHelper.dp2px(context,240f);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Rejects a tenth child; the other addView overloads pass through this one.
        if (getChildCount() >= 9) {
            throw new IllegalStateException(
                    "ImageWrapperLayout can host only nine direct children");
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a default size, which stands when there are no children, since
        // setMeasuredDimension below only runs for count > 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();

        // Two and four images use two columns, so four form a 2x2 block; one image uses one
        // column, and every other count uses three.
        if (count == 1) {
            columns = 1;
        } else if (count == 4 || count == 2) {
            columns = 2;
        } else {
            columns = 3;
        }

        if (count > 0) {

            int availableWidth = widthSize - (columns - 1) * horizontalSpacing;
            int totalHeight;
            int heightCount;


            if(count == 1){
                // The child must carry a Float under moment_img_attach_size; unboxing a missing
                // tag or another type fails here.
                float ratio = (float) getChildAt(0).getTag(cn.jiubanapp.android.R.id.moment_img_attach_size);
                if(ratio == 1){
                    // A ratio of exactly 1 gets a half-width square, as does any ratio between 3:4
                    // and 4:3.
                    itemWidth=(availableWidth- horizontalSpacing)/2;
                    itemHeight=itemWidth;
                }else if(ratio<=minRatio){//2:3
                    // Example: a 1000-pixel width with 10-pixel spacing gives itemWidth (1000 -
                    // 10) / 2 = 495. A ratio of 0.6, at most 2:3, then gives itemHeight 495 /
                    // (2/3) = 742.
                    itemWidth=(availableWidth- horizontalSpacing)/2;
                    itemHeight=(int)(itemWidth/minRatio);
                }else if(ratio<=lowRatio){//3:4
                    itemWidth=(availableWidth- horizontalSpacing)/2;
                    itemHeight=(int)(itemWidth/lowRatio);
                }else if(ratio<highRatio){//4:3
                    itemWidth=(availableWidth- horizontalSpacing)/2;
                    itemHeight=itemWidth;
                }else if(ratio<maxRatio){
                    // Ratios of 4:3 and up use the fixed 240dp width whatever the available width.
                    // The height is width × 3/4 below 3:2 and width × 2/3 from 3:2 on.
                    itemWidth=largeSize;
                    itemHeight=(int)(itemWidth/highRatio);
                }else {
                    itemWidth=largeSize;
                    itemHeight=(int)(itemWidth/maxRatio);
                }
            }else if (count == 2) {
                itemWidth = availableWidth / 2;
                itemHeight = itemWidth;
            } else if (count == 4) {
                // Four images use a three-column cell size while sitting two per row, so the 2x2
                // block spans about two thirds of the width.
                itemWidth = (availableWidth - horizontalSpacing) / 3;
                itemHeight = itemWidth;
            } else {
                // For three and for five to nine images, for example width 1000 with spacing 10:
                // (1000 - 20) / 3 = 326 per cell.
                itemWidth = availableWidth / 3;
                itemHeight = itemWidth;
            }
            if(count<columns){
                widthSize=(itemHeight+verticalSpacing)*count;
            }

            // Rows round up. Five images in three columns make 2 rows, so with 326-pixel cells and
            // 10-pixel spacing the height is 2 × 326 + 10 = 662.
            heightCount = count / columns + (count % columns != 0 ? 1 : 0);
            totalHeight = heightCount * itemHeight + (heightCount > 0 ? heightCount - 1 : 0) * verticalSpacing;

            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                LayoutParams params = view.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;

                view.setLayoutParams(params);
            }
            // Exact specs make each child take the cell size, even if it ignores the LayoutParams
            // set above.
            measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

            // The width is the full size from the parent's spec, even when the cells use less of
            // it.
            setMeasuredDimension(widthSize, totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Relies on columns, itemWidth and itemHeight from the last measure pass. GONE children
        // still take a cell, as they did in measuring.
        int count = getChildCount();
        int row;
        int col;

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            /** 计算所在的行和列 */
            row = i / columns;
            col = i % columns;
            /** 计算图片的左上角的位置 */
            int l = col * itemWidth + (col > 0 ? col * horizontalSpacing : 0);
            int t = row * itemHeight + (row > 0 ? row * verticalSpacing : 0);

            /** 计算图片的右下角的位置 */
            int r = l + itemWidth;
            int b = t + itemHeight;

            child.layout(l, t, r, b);
        }
    }

    /**
     * Collects the children whose visibility is VISIBLE, keeping child order.
     */
    private List<View> getVisibleChildren() {
        int childCount = getChildCount();
        View child;
        List<View> childList = new ArrayList<View>(childCount);
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                childList.add(child);
            }
        }
        return childList;
    }
}
