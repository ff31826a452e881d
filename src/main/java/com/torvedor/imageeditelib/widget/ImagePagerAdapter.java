/*
 * Pager adapter over a fixed list of edit views, one per page; each view is handed its bitmap the
 * first time it is shown.
 */
package com.torvedor.imageeditelib.widget;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个 IMGView, 显示对应的位图.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final List<IMGView> views;
    private final List<Bitmap> bitmaps;

    public ImagePagerAdapter(List<IMGView> views, List<Bitmap> bitmaps) {
        this.views = views;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IMGView view = views.get(position);
        // Only an empty view is given a bitmap, so a page recreated after scrolling away keeps its
        // edits; positions beyond the bitmap list stay empty.
        if (view.getImageBitmap() == null && bitmaps != null && position < bitmaps.size()) {
            view.setImageBitmap(bitmaps.get(position));
        }
        // A view still attached to a parent is not added again, since adding a child that already
        // has a parent throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached but stays in the list, ready to be reattached with its edits.
        container.removeView((View) object);
    }
}
