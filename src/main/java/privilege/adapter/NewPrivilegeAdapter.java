/*
 * Pages privilege cards in a pager: the card views are built once in the constructor from the
 * privilege manager's current data, and instantiateItem returns each view itself as the page key.
 */
package privilege.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import privilege.event.PrivilegeManager;

public class NewPrivilegeAdapter extends PagerAdapter {
    private List<View> views;

    public NewPrivilegeAdapter(Context context) {
        views = PrivilegeManager.createPrivilegeViews(context);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because the page key returned by instantiateItem is the view.
        return view == object;
    }
}
