/*
 * Lists lock entries as simple text rows, each showing the entry's password string. The base list
 * adapter hands each item to getView, which casts it and delegates to bindView, and rows are
 * recycled through a holder stored in the view tag.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.model.lock.LockEntry;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

public class LockConditionAdapter extends BaseListAdapter {

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // The cast assumes every item in the list given to the constructor is a LockEntry.
        return bindView((LockEntry) item, position, convertView, parent);
    }

    public LockConditionAdapter(Context context, List<LockEntry> list) {
        super(context, list);
    }

    public View bindView(LockEntry entry, int position, View convertView, ViewGroup parent) {
        LockConditionHolder holder;
        // A fresh row is inflated only when no recycled view is offered; otherwise the holder
        // saved in its tag avoids repeating the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_conditin, parent, false);
            holder = new LockConditionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LockConditionHolder) convertView.getTag();
        }
        holder.content.setText(entry.getPassword());
        return convertView;
    }

    public static class LockConditionHolder {
        public View itemView;
        public TextView content;

        public LockConditionHolder(View itemView) {
            this.itemView = itemView;
            this.content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
