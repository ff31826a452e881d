package cn.velmeria.lmkit.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 动态设置ShapeDrawable，不需要在xml中硬编码
 */

public class ShapeDrawableUtils {

    /**
     * 设置圆角实心Drawable
     *
     * @param color             填充颜色
     * @param leftTopRadis      左上角弧度
     * @param rightTopRadis     右上角弧度
     * @param leftBottomRadis   左下角弧度
     * @param rightBottonRadis  右下角弧度
     * @return                  Drawable
     */
    public static Drawable getRoundCornerDrawable(int color, int leftTopRadis, int rightTopRadis, int leftBottomRadis, int rightBottonRadis) {
        // Each call creates a new GradientDrawable, so callers can mutate the result without
        // affecting other views that use the same style.
        GradientDrawable drawable = new GradientDrawable();
        //填充颜色
       
drawable.setColor(color);
        //四个圆角
        drawable.setCornerRadii(new float[]{leftTopRadis, leftTopRadis, rightTopRadis, rightTopRadis, rightBottonRadis, rightBottonRadis, leftBottomRadis, leftBottomRadis});
        // setCornerRadii takes eight floats, an x and y radius per corner, ordered top-left,
        // top-right, bottom-right, bottom-left. So bottom-right comes before bottom-left even
        // though the parameters list them the other way round.
        return drawable;

    }

    /**
     * 设置圆角实心Drawable
     *
     * @param color     中心填充颜色
     * @param radis     四个角的弧度
     * @return          Drawable
     */
    public static Drawable getRoundCornerDrawable(int color, int radis) {
        // setCornerRadius applies one radius to all four corners; 8 gives the same result as
        // passing 8 for every corner to the five-argument overload.
        GradientDrawable drawable = new GradientDrawable();
        //填充颜色
        drawable.setColor(color);
        //四个圆角
        drawable.setCornerRadius(radis);
        return drawable;

    }


    /**
     * 设置圆角空心Drawable
     *
     * @param color             中心填充颜色
     * @param strokeColor       边颜色
     * @param strokeWidth       boderwidth
     * @param leftTopRadis      左上圆角
     * @param rightTopRadis     右上圆角
     * @param leftBottomRadis   左下圆角
     * @param rightBottonRadis  右下圆角
     */
    public static Drawable getRoundCornerFrameDrawable(int color,int strokeColor,int strokeWidth ,int leftTopRadis, int rightTopRadis, int leftBottomRadis, int rightBottonRadis) {
        // The stroke is drawn over the filled shape and follows the same corner radii as the fill.
        GradientDrawable drawable = new GradientDrawable();
        //填充颜色
       
drawable.setColor(color);

        //设置外边框
        drawable.setStroke(strokeWidth, strokeColor);
        //四个圆角
        drawable.setCornerRadii(new float[]{leftTopRadis, leftTopRadis, rightTopRadis, rightTopRadis, rightBottonRadis, rightBottonRadis, leftBottomRadis, leftBottomRadis});
        return drawable;

    }

    /**
     * 设置圆角空心Drawable
     *
     * @param color         中心填充颜色
     * @param strokeColor   边的颜色
     * @param strokeWidth   边的宽度
     * @param radis         四角弧度
     */
    public static Drawable getRoundCornerFrameDrawable(int color,int strokeColor,int strokeWidth ,int radis) {
        // strokeWidth is in pixels, the same unit as the radius; the caller converts from dp if
        // needed.
        GradientDrawable drawable = new GradientDrawable();
        //填充颜色
       
drawable.setColor(color);

        //设置外边框
        drawable.setStroke(strokeWidth, strokeColor);
        //四个圆角
        drawable.setCornerRadius(radis);
        return drawable;

    }


    /**
     * 设置圆Drawable
     * @param color  中心填充颜色
     */
    public static Drawable getRoundDrawable(int color){
        // OVAL fits an ellipse to the bounds, so the result is only a circle when the view is
        // square.
        GradientDrawable drawable=new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
    /**
     * 设置圆空心Drawable
     *
     * @param color             中心填充颜色
     * @param strokeColor       边颜色
     * @param strokeWidth       boderwidth
     */
    public static Drawable getRoundFrameDrawable(int color,int strokeColor,int strokeWidth) {
        // Same oval as getRoundDrawable with an outline added; corner radii have no effect on an
        // OVAL shape.
        GradientDrawable drawable = new GradientDrawable();
        //moren形状
        drawable.setShape(GradientDrawable.OVAL);
        //填充颜色
       
drawable.setColor(color);
        //设置外边框
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;

    }


    /**
     * 设置渐变Drawable
     * @param orientation   渐变方向，如：Orientation.LEFT_RIGHT，Orientation.BOTTOM_TOP
     *                                      Orientation.TOP_BOTTOM，Orientation.RIGHT_LEFT
     * @param colors        渐变颜色数组
     */
    public static Drawable getGradualchangeDrawable(GradientDrawable.Orientation orientation,int []colors){
         // colors needs at least two entries to form a gradient; orientation sets the direction
         // the colors run.
         return new GradientDrawable(orientation,colors);
    }


    /**
     * 设置圆角渐变形
     * @param orientation       渐变方向
     * @param colors            颜色
     * @param leftTopRadis      左上角弧度
     * @param rightTopRadis     右上角弧度
     * @param leftBottomRadis   左下角弧度
     * @param rightBottonRadis  右下角弧度
     */
    public static Drawable getRoundCornerGradualchangeDrawable(GradientDrawable.Orientation orientation,int []colors,int leftTopRadis ,int rightTopRadis,int leftBottomRadis,int rightBottonRadis){
        // Corner values follow the same top-left, top-right, bottom-right, bottom-left order as
        // the solid variant, even though the parameters list bottom-left before bottom-right.
        GradientDrawable gradientDrawable=new GradientDrawable(orientation,colors);
        // 设置矩形四个角的弧度
        gradientDrawable.setCornerRadii(new float[] { leftTopRadis, leftTopRadis,
                rightTopRadis, rightTopRadis, rightBottonRadis, rightBottonRadis,
                 leftBottomRadis, leftBottomRadis});
        return gradientDrawable;

    }

    /**
     * Gradient fill with one radius applied to all four corners.
     */
    public static Drawable getRoundGradualchangeDrawable(GradientDrawable.Orientation orientation,int []colors,int radis){
        GradientDrawable gradientDrawable=new GradientDrawable(orientation,colors);
        // 设置矩形四个角的弧度
        gradientDrawable.setCornerRadius( radis);
        return gradientDrawable;

    }

    /**
     * 设置圆形渐变形
     * @param orientation       渐变方向
     * @param colors            颜色
     */
    public static Drawable getRoundDrawable(GradientDrawable.Orientation orientation,int []colors){
        // Oval gradient; like getRoundDrawable, it is only circular when the view's bounds are
        // square.
        GradientDrawable gradientDrawable=new GradientDrawable(orientation,colors);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;

    }


}
