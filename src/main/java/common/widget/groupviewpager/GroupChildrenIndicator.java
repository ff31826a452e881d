/*
 * A LinearLayout whose children act as selectable markers for a group. setSelection marks only the
 * child at the given position as selected. onClick reads the Integer stored in the clicked view's
 * tag under tag_group_children_indicator_child and reports it, with groupIndex, to the registered
 * ChildClickListener.
 */
package common.widget.groupviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

public class GroupChildrenIndicator extends LinearLayout implements View.OnClickListener, GroupChildrenCallbacks {

    private ChildClickListener childClickListener;
    private int groupIndex;

    public GroupChildrenIndicator(Context context) {
        super(context);
    }

    public GroupChildrenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A position outside the child range leaves every child unselected.
     */
    public void setSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnClickChildrenListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    @Override
    public void onClick(View view) {
        if(childClickListener != null) {
            final Object tag = view.getTag(R.id.tag_group_children_indicator_child);
            // Clicks on views without an Integer under that tag key are ignored.
            if(tag instanceof Integer) {
                childClickListener.onChildClick(groupIndex, (Integer) tag);
            }
        }
    }

    public View getView() {
        return this;
    }
}
