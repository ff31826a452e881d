/*
 * A list adapter for one page of the glide menu. It inflates the item layout, caches the title and
 * icon views in a ViewHolder kept in the view's tag, fills them from the MenuItem2, and sends
 * clicks to a single listener. onItemClick calls that listener without checking for null, so it
 * has to be set before the first click; YWGlideMenuView sets it right after creating the adapter.
 */
package common.widget.glidemenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;
import common.widget.glidemenu.model.MenuItem2;
import common.widget.glidemenu.model.OnMenuItemClickListener;

import java.util.List;

public class GlideMenuAdapter extends BaseListAdapter {

    private OnMenuItemClickListener<MenuItem2> clickListener;

    public GlideMenuAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        final MenuItem2 menuItem = (MenuItem2) item;
        return bindItemView(menuItem, position, convertView, parent);
    }

    public View bindItemView(final MenuItem2 item, final int position, View itemView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached. A reused row already carries its holder in the tag.
        if (itemView == null) {
            itemView = getLayoutInflater().inflate(R.layout.item_yw_glide_menu_recycle, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.title.setText(item.getTitle());

        holder.icon.setImageResource(item.getIconRes());

        // The click listener is replaced on every bind, so a recycled row always reports the item
        // and position it currently shows.
        View finalItemView = itemView;
        itemView.setOnClickListener((View v) -> onItemClick(item, finalItemView, position, v));
        return itemView;
    }

    private void onItemClick(MenuItem2 item, View itemView, int position, View view) {
        clickListener.onMenuItemClick(item, itemView, position);
    }

    public void setClickListener(OnMenuItemClickListener<MenuItem2> clickListener) {
        this.clickListener = clickListener;
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;

        public ViewHolder(View view) {
            title = view.findViewById(R.id.share_name);
            icon = view.findViewById(R.id.share_icon);
        }
    }
}
