/*
 * Lists strings as plain text rows using the view-holder pattern. The first bind of a row inflates
 * its layout and caches the TextView in the row's tag. Later binds of a recycled row read that
 * cached view back.
 */
package common.debug.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

public class DatabaseTablesAdapter extends BaseListAdapter{

    public DatabaseTablesAdapter(Context context, List itemsList) {
        super(context, itemsList);
    }

    @Override
    public View getView(Object itemObject, int position, View convertView, ViewGroup parent) {
        // Items must be Strings; any other type fails this cast with ClassCastException.
        return bindView((String) itemObject, position, convertView, parent);
    }

    public View bindView(String item, int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_debug_database_tables, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.debug_db_tables_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag set at inflation holds the cached TextView, so a rebind skips findViewById.
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textView.setText(item);
        return view;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
