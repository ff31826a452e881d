/*
 * A pager indicator row made of a GroupChildrenIndicator and an "order" TextView, both taken from
 * one inflated layout. Selection and child-click calls are forwarded to the indicator. Text,
 * selected state and click calls go to the TextView.
 */
package home.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.groupviewpager.GroupChildrenCallbacks;
import common.widget.groupviewpager.GroupChildrenIndicator;

public class OrderPagerIndicator extends RelativeLayout implements GroupChildrenCallbacks {
    private GroupChildrenIndicator childrenIndicator;
    private TextView orderText;

    public OrderPagerIndicator(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_order_pager_indicator, this);
        childrenIndicator = (GroupChildrenIndicator) view.findViewById(R.id.order_pager_children_indicator);
        orderText = (TextView) view.findViewById(R.id.order_pager_indicator_orderby);
    }

    public TextView getOrderTextView(){
        return orderText;
    }

    public void setOrderText(CharSequence text) {
        orderText.setText(text);
    }

    public void setOrderSelected(boolean selected) {
        // This sets the TextView's selected state, so selector drawables or colors on it switch.
        orderText.setSelected(selected);
    }

    public void setOnClickOrderListener(OnClickListener listener) {
        orderText.setOnClickListener(listener);
    }

    public void setSelection(int index) {
        childrenIndicator.setSelection(index);
    }

    public void setOnClickChildrenListener(GroupChildrenCallbacks.ChildClickListener listener) {
        childrenIndicator.setOnClickChildrenListener(listener);
    }

    /**
     * The indicator is itself the view, so it returns this.
     */
    public View getView() {
        return this;
    }
}
