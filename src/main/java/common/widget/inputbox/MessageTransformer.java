/*
 * Turns ViewPager page changes into a rotation around the shared page edge. Each call resets the
 * page's transform and rotates it 90 degrees per page of offset. transformExtra then lets
 * subclasses add more, and isFadeEnabled and isSlideEnabled are hooks for subclasses to override.
 */
package common.widget.inputbox;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * @Description:
 *      ViewPager常用的转场翻页效果
 */
public class MessageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        transformBase(view, position);
        transformRotation(view, position);
        transformExtra(view, position);    //自定义其他动画
    }

    @SuppressLint("NewApi")
    protected void transformBase(View view, float position) {

        final int width = view.getWidth();
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        // The horizontal offset set next stays 0 while sliding is enabled; when it is disabled the
        // page is moved back by its offset so it stays in place, so width 1080 at position 0.5
        // gives -540.
        view.setTranslationY(0);

        //allow slide
        view.setTranslationX(isSlideEnabled() ? 0f : -width * position);

        //allow alpha
        if (!isFadeEnabled()) {
            // Alpha is forced to fully opaque only when fading is disabled; by default it is left
            // as it is.
            view.setAlpha(1);
        }
    }

    @SuppressLint("NewApi")
    protected void transformRotation(View view, float position) {

        //以页面边缘为轴旋转切换页面
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        // A page left of centre pivots on its right edge and one on the right pivots on its left
        // edge; at position -0.5 it turns -45 degrees around its right edge.
        view.setRotationY(position * 90f);
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    protected boolean isSlideEnabled() {
        return true;
    }

    protected void transformExtra(View view, float position) {


    }

}
