/*
 * Backs a list or grid of emoji cells, each showing an emoji's image and name from the list given
 * to the constructor. getView inflates a cell once and caches its two child views in a ViewHolder
 * stored as the view's tag. When the framework passes back a recycled view, it reuses that holder.
 * bindView then loads the image through EmojiImageLoader and sets the name text.
 */
package common.widget.emoji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.image.EmojiImageLoader;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in, so the adapter reads whatever the list holds when the
     * framework asks; a null list makes getCount throw.
     */
    private List<EmojiInfo> emojis;

    @Override
    public Object getItem(int position) {
        return getEmojiAt(position);
    }

    public EmojiAdapter(List<EmojiInfo> emojis) {
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    public EmojiInfo getEmojiAt(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false);
            holder = new ViewHolder();
            holder.iconView = (RecyclingImageView) convertView.findViewById(R.id.iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set on its first inflation, so the child
            // lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(getEmojiAt(position), holder);
        return convertView;
    }

    private void bindView(EmojiInfo emoji, ViewHolder holder) {
        // displayEmoji resolves the static image and, when it is not on disk yet, queues its
        // download and shows the remote URL meanwhile.
        EmojiImageLoader.displayEmoji(holder.iconView, emoji);
        holder.nameView.setText(emoji.getName());
    }

    private static class ViewHolder {
        RecyclingImageView iconView;
        TextView nameView;
    }
}
