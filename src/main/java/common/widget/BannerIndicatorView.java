/*
 * Shows one dot per ViewPager page and highlights the selected one. Dot images come from styled
 * drawables or, when those are absent, from circles drawn in the configured colours and radius;
 * the normal image sets each item's size. setViewPager registers this view as the pager's listener
 * and fixes the dot count. The dots are created lazily on the first draw, and page selections then
 * switch which dot shows the selected bitmap. In loop mode the pager has one extra page at each
 * end, which setIndicatorState folds back onto the real dots.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

/**
 * 轮播指示器
 */
public class BannerIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Receives the pager events this view relays; onIndexSelected gets the raw pager position, not
     * the loop-adjusted dot index.
     */
    interface PageCallback {
        void onPositionScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onIndexSelected(int index);
        void onScrollStateChanged(int state);
    }

    /**
     * Number of dots, set by setViewPager. It stays 0 until then, so no dots are created and the
     * measured width is 0.
     */
    private int childCount = 0;
    private int currentPosition = 0;

    private int normalColor = 0x40FFFFFF;
    private int selectedColor = 0xFFFFFFFF;

    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private int dotRadius;

    private boolean loop = false;
    private PageCallback pageCallback;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the styleable array: 3 and 5 are the normal and
        // selected drawables, 0 is the spacing (default 8dp), 2 and 4 are the colours, and 1 is
        // the dot radius (default 3.5dp).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView);
        normalBitmap = toBitmap(array.getDrawable(3));
        selectedBitmap = toBitmap(array.getDrawable(5));
        spacing = array.getDimensionPixelOffset(0, ViewHelper.dp2px(context, 8f));
        normalColor = array.getColor(2, normalColor);
        selectedColor = array.getColor(4, selectedColor);
        dotRadius = array.getDimensionPixelOffset(1, ViewHelper.dp2px(context, 3.5f));
        array.recycle();

        // Must run after the radius and colours are read, because the fallback circles are drawn
        // with them.
        init();    // 初始化
    }

    public void setOnPageChangeListener(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    // 初始化
    private void init() {
        if (normalBitmap == null) {
            normalBitmap = createCircleBitmap(normalColor);
        }

        if (selectedBitmap == null) {
            selectedBitmap = createCircleBitmap(selectedColor);
        }

        // Item size comes only from the normal bitmap and is used for measuring, whatever the size
        // of the selected bitmap.
        itemWidth = normalBitmap.getWidth();
        itemHeight = normalBitmap.getHeight();
        AppLogger.d(BannerIndicatorView.class.getSimpleName(), "init() ==> mWidth:" +
                itemWidth + " mHeight:" + itemHeight);
    }

    public void setViewPager(ViewPager viewPager, int currentPostion, boolean isLoop) {
        if (viewPager == null) {
            return;
        }

        // Checked before any field changes, so the exception leaves the previous pager setup in
        // place.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter.");
        }
        this.loop = isLoop;
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);

        int count = viewPager.getAdapter().getCount();

        // 循环模式下首尾各多一页
        childCount = isLoop ? count - 2 : count;


        // Kept for the first draw, where setIndicatorState maps it like any other pager position;
        // in loop mode, 1 selects the first dot.
        this.currentPosition = currentPostion;

        AppLogger.d(BannerIndicatorView.class.getSimpleName(), "setViewPager() ==> childViewCount:" +
                childCount + " mCurrentPostion:" + currentPosition);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = itemWidth;
        int height = itemHeight;

        if (modeWidth == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // AT_MOST and UNSPECIFIED both get the full row width. For example, itemWidth 7 and
            // spacing 16 with 5 dots give (7 + 16) * 5 = 115, including the trailing margin.
            width = ( itemWidth + spacing) * childCount;
        }

        if (modeHeight == MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dots are added only when the layout has no children at all. They are built once from the
        // childCount known at first draw, so a later setViewPager with a different count neither
        // adds nor removes dots.
        if (getChildCount() < childCount) {
            if (getChildCount() == 0) {
                for (int i = 0; i < childCount; i++) {
                    View indicatorView = createIndicatorView();
                    addView(indicatorView);
                }
                setIndicatorState(currentPosition);
            }
        }

        super.dispatchDraw(canvas);
    }

    private View createIndicatorView() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT values are overwritten with the normal bitmap's size, and every dot,
        // including the last, gets spacing as its right margin.
        params.width = normalBitmap.getWidth();
        params.height = normalBitmap.getHeight();
        params.rightMargin = spacing;
        imageView.setImageBitmap(normalBitmap);
        imageView.setLayoutParams(params);

        return imageView;
    }

    private ViewPager viewPager;

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        if (pageCallback != null) {
            pageCallback.onPositionScrolled(i, v, i1);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // The dots are updated before the callback is notified.
        setIndicatorState(i);
        if (pageCallback != null) {
            pageCallback.onIndexSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (pageCallback != null) {
            pageCallback.onScrollStateChanged(i);
        }
    }

    public void setIndicatorState(int selectIndex) {
        int selected;

        if (loop) {
            // Pager position 1 is the first real page. With 5 dots, position 0 wraps to dot 4,
            // position 6 wraps to dot 0, and position 3 selects dot 2.
            selected = selectIndex - 1;

            if (selected < 0) {
                selected = childCount - 1;
            } else if (selected > (childCount - 1)) {
                selected = 0;
            }
        } else {
            // An out-of-range index leaves every dot in the normal state.
            selected = selectIndex;
        }

        // Every child is cast to ImageView, so only children made by createIndicatorView are
        // expected here.
        for(int i = 0; i < getChildCount(); i++) {
            if (i == selected) {
                ImageView imageView = (ImageView)getChildAt(i);
                imageView.setImageBitmap(selectedBitmap);
            } else {
                ImageView imageView = (ImageView)getChildAt(i);
                imageView.setImageBitmap(normalBitmap);
            }
        }
    }

    private Bitmap createCircleBitmap(int color) {
        // A square with side 2 × radius and the circle centred in it; a radius of 0 would make
        // Bitmap.createBitmap throw on the zero size.
        Bitmap bitmap = Bitmap.createBitmap(dotRadius * 2, dotRadius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(dotRadius, dotRadius, dotRadius, paint);
        return bitmap;
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Other drawables are rendered at their intrinsic size. Drawables with no intrinsic size
        // report -1, for which createBitmap throws.
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);

        return bitmap;
    }
}
