/*
 * Backs a grid of built-in emoji cells where each item is an Android drawable resource id shown in
 * a single ImageView. A cell is inflated once and reused through a ViewHolder kept in the view's
 * tag, and each bind only swaps the image resource.
 */
package common.widget.emoji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jiubanapp.android.R;

import java.util.ArrayList;

public class EmojiDefaultAdapter extends BaseAdapter {

    /**
     * Drawable resource ids, one per cell, in display order.
     */
    private ArrayList<Integer> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public EmojiDefaultAdapter(ArrayList<Integer> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Integer getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_dafault, parent, false);
            holder.image = (ImageView) view.findViewById(R.id.emoji);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Integer emoji = getItemAt(position);
        // The Integer is unboxed here, so a null entry in the list throws.
        holder.image.setImageResource(emoji);
        return view;
    }

    private static class ViewHolder {
        ImageView image;
    }
}
