/*
 * Shows room background magic options as rows of a cover image plus a description. getView casts
 * each item to MagicInfo and passes it to bindView, which inflates a row once and caches its views
 * in a holder tag; bindMagic then refreshes both views on every call.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

/**
 * 类描述：Magic item adapter
 *
 */

public class RoomBgMagicAdapter extends BaseListAdapter {

    private ImageOptions options;

    @Override
    public View getView(Object item, int index, View convertView, ViewGroup parent) {
        return bindView((MagicInfo) item, index, convertView, parent);
    }

    /**
     * These image options are used for every cover load made by bindMagic.
     */
    public RoomBgMagicAdapter(Context context, ImageOptions options) {
        super(context);
        this.options = options;
    }

    public View bindView(MagicInfo magic, int index, View convertView, ViewGroup parent) {
        MagicViewHolder holder;
        if (convertView == null) {
            holder = new MagicViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_room_bg_list_magic, parent, false);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.magic_view);
            holder.name = (TextView) convertView.findViewById(R.id.magic_name);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag for both new and recycled rows, so the tag set
        // above must stay a MagicViewHolder.
        bindMagic(magic, (MagicViewHolder)convertView.getTag());
        return convertView;
    }

    private void bindMagic(MagicInfo magic, MagicViewHolder holder) {
        RoomBackgroundManager.displayRoomCover(magic.getMagicId(), holder.image, options);
        holder.name.setText(magic.getMagicDescription());
    }

    private static class MagicViewHolder {
        RecyclingImageView image;
        TextView name;
    }
}
