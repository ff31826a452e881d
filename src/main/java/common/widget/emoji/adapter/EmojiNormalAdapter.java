/*
 * Feeds a ViewPager with prebuilt emoji page layouts. Each page key is the layout view itself,
 * added to the container when the pager creates the page and removed when the pager drops it.
 */
package common.widget.emoji.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import common.widget.emoji.layout.EmojiBaseLayout;

import java.util.List;

public class EmojiNormalAdapter extends PagerAdapter {

    private List<EmojiBaseLayout> layouts;

    public EmojiNormalAdapter(List<EmojiBaseLayout> layouts) {
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same layout instance is added each time its page is created, so it must not still be
        // attached to another parent at that point.
        View view = layouts.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == o;
    }
}
