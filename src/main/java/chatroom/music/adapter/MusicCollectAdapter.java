/*
 * Binds RankItem entries to rows of a collection list: the adapter starts with an empty list, and
 * each row shows the item's name and a count string formatted from the item's position value.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.model.RankItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * desc : 音乐收藏列表Item
 */
public class MusicCollectAdapter extends BaseListAdapter {

    public MusicCollectAdapter(Context context) {
        super(context, new ArrayList<RankItem>());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {

        return getCollectItemView((RankItem) item, position, convertView, parent);
    }

    /**
     * Uses the view-holder pattern: a row's child views are looked up once when it is inflated and
     * kept in its tag, so a recycled convertView reuses them. A null item leaves the recycled row
     * showing its previous text.
     */
    public View getCollectItemView(RankItem item, int position, View convertView, ViewGroup parent) {

        CollectItemHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_music_collect_list, null, false);
            holder = new CollectItemHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_music_collect_layout);
            holder.nameText = (TextView) convertView.findViewById(R.id.music_collect_name);
            holder.countText = (TextView) convertView.findViewById(R.id.music_num);
            convertView.setTag(holder);
        } else {
            holder = (CollectItemHolder) convertView.getTag();
        }
        if (null != item) {
            holder.nameText.setText(item.getName());
            // The getPosition value, not a list size, supplies the number placed into the count
            // format string.
            holder.countText.setText(String.format(getContext().getResources().getString(R.string.chat_room_music_collect_music_count), (item.getPosition())));

        }
        return convertView;
    }


    protected static class CollectItemHolder {
        RelativeLayout layout;
        TextView nameText;
        TextView countText;
    }

}
