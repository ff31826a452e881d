/*
 * Binds RankItem entries to rows of a quick-add collection picker. One sentinel score turns a row
 * into a "new collection" entry, and every other row shows the collection's name, count and icon.
 * The adapter starts empty, and getView casts each item to RankItem before binding.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.model.RankItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * desc : 音乐收藏列表Item
 */
public class QuickAddCollectAdapter extends BaseListAdapter {

    public QuickAddCollectAdapter(Context context) {
        super(context, new ArrayList<RankItem>());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {

        return getQuickAddItemView((RankItem) item, position, convertView, parent);
    }

    /**
     * Rows are inflated against parent without being attached to it. The three child views are
     * cached in a holder in the view's tag, so a recycled row skips the lookups.
     */
    public View getQuickAddItemView(RankItem item, int postion, View convertView, ViewGroup parent) {
        QuickAddItemHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.quick_add_collect_item, parent, false);
            holder = new QuickAddItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.collect_name);
            holder.countText = (TextView) convertView.findViewById(R.id.music_count);
            holder.iconView = (ImageView) convertView.findViewById(R.id.collect_icon);
            convertView.setTag(holder);
        } else {
            holder = (QuickAddItemHolder) convertView.getTag();
        }
        if (null != item) {

            // -999 marks the entry for creating a new collection list
            if (item.getScore() == -999) {
                holder.nameText.setText(R.string.chat_room_music_new_collect_list);
                holder.iconView.setImageResource(R.drawable.quick_add_collect_add);
                holder.countText.setVisibility(View.GONE);
            } else {
                holder.nameText.setText(item.getName());
                holder.countText.setText(String.format(getContext().getResources().getString(R.string.chat_room_music_collect_music_count), (item.getPosition())));
                holder.iconView.setImageResource(R.drawable.music_collect_icon);
                // Each branch sets the icon and count visibility explicitly, because a recycled
                // row may come from the other kind. Without this VISIBLE reset, a normal row
                // reused from the sentinel row would keep its count hidden.
                holder.countText.setVisibility(View.VISIBLE);
            }
        }



        return convertView;
    }


    protected static class QuickAddItemHolder {
        TextView nameText;
        TextView countText;
        ImageView iconView;
    }


}
