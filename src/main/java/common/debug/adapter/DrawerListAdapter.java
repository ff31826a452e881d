/*
 * Renders string rows for a ListView and highlights the row the ListView reports as checked. The
 * adapter keeps the ListView it serves so that each bind can look up check state by position. Rows
 * cache their TextView in the view tag. Colours are set on every bind, so a recycled row never
 * keeps an old highlight.
 */
package common.debug.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

public class DrawerListAdapter extends BaseListAdapter{

    /**
     * Must be the same ListView that shows this adapter, because check state is read from it using
     * the adapter's positions.
     */
    private ListView listView;

    public DrawerListAdapter(Context context, ListView listView, List<String> itemsList) {
        super(context, itemsList);
        this.listView = listView;
    }

    @Override
    public View getView(Object itemObject, int position, View convertView, ViewGroup parent) {
        return bindView((String) itemObject, position, convertView, parent);
    }

    public View bindView(String item, int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_debug_drawer_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.drawer_list_item_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textView.setText((CharSequence) getItem(position));
        // Checked rows get the theme colour with white text, and all others get the list
        // background drawable with black text. Each branch sets both the background and the text
        // colour, so a recycled row is fully reset.
        if (listView.isItemChecked(position)){
            viewHolder.textView.setBackgroundColor(getContext().getResources().getColor(R.color.v5_theme_color));
            viewHolder.textView.setTextColor(Color.WHITE);
        } else {
            viewHolder.textView.setBackgroundResource(R.drawable.item_debug_drawer_list_bg);
            viewHolder.textView.setTextColor(Color.BLACK);
        }
        return view;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
