/*
 * Renders a list of sections. Each list item is a map whose first key is the section title and
 * whose value holds the ornaments shown in a nested MyOrnamentGridAdapter grid. Each bind builds a
 * fresh grid adapter, fills it and clears its selection before attaching it, and the gridAdapter
 * field keeps only the most recently bound one.
 */
package ornament.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ornament.model.OrnamentItem;

public class MyOrnamentListAdapter extends BaseListAdapter {
    MyOrnamentGridAdapter gridAdapter;

    @Override
    public View getView(Object getData, int position, View convertView, ViewGroup parent) {
        return getSectionView((Map<String, List<OrnamentItem>>) getData, position, convertView, parent);
    }


    public MyOrnamentListAdapter(Context context) {
        this(context, new ArrayList());
    }

    public MyOrnamentListAdapter(Context context, List objects) {
        super(context, objects);
    }

    public View getSectionView(Map<String, List<OrnamentItem>> map, int position, View convertView, ViewGroup parent) {
        View view;
        ListViewHolder holder;
        if (convertView == null) {
            holder = new ListViewHolder();
            // Inflated without a parent, so the inflater does not apply the layout's root params.
            view = getLayoutInflater().inflate(R.layout.item_lv_bubble, null);
            holder.titleText = (TextView) view.findViewById(torvedor.base.R.id.title);
            holder.bubbleGrid = (WrapHeightGridView) view.findViewById(R.id.gv_bubble);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListViewHolder) view.getTag();
        }

        bindSection(holder, map);
        return view;
    }

    private void bindSection(ListViewHolder holder, Map<String, List<OrnamentItem>> map) {
        // An empty map leaves the recycled row's previous title and grid as they were.
        if (map.isEmpty()) {
            return;
        }

        // Only the map's first key is used; any further entries are ignored.
        String title = map.keySet().iterator().next();
        List<OrnamentItem> items = map.get(title);
        // Grids default to three columns and one specific title switches to two. The default is
        // set before the check, so a recycled row does not keep two columns.
        holder.bubbleGrid.setNumColumns(3);
        if (title.equals("\u6211\u7684\u6c14\u6ce1")) {
            holder.bubbleGrid.setNumColumns(2);
        }
        holder.titleText.setText(title);
        // Every grid adapter ends its transaction under the same id, so the clearSelection below
        // also ends a selection transaction started by another row's adapter.
        gridAdapter = new MyOrnamentGridAdapter(getContext());
        gridAdapter.getItems().clear();
        gridAdapter.getItems().addAll(items);
        gridAdapter.clearSelection();
        holder.bubbleGrid.setAdapter(gridAdapter);
    }

    private static class ListViewHolder {
        WrapHeightGridView bubbleGrid;
        TextView titleText;
    }

}
