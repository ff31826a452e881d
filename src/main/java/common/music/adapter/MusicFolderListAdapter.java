/*
 * Binds MusicPlaylist folders into rows showing the title, an info line built from the item count
 * and description, and a count of locked items. When a playlist has locked items, the row is set
 * activated and its icon selected so the layout's state drawables can highlight it. Otherwise both
 * flags and the count text are cleared, so a recycled row does not keep an earlier highlight.
 */
package common.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.model.MusicItem;
import common.music.model.MusicPlaylist;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderListAdapter extends BaseListAdapter {

    public MusicFolderListAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        // Every item must be a MusicPlaylist, because it is cast without a check.
        return getFolderView((MusicPlaylist) object, position, convertView, parent);
    }

    public View getFolderView(final MusicPlaylist playlist, int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_folder, null);
            viewHolder = new FolderViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.folder_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
            viewHolder.info = (TextView) convertView.findViewById(R.id.folder_info);
            viewHolder.count = (TextView) convertView.findViewById(R.id.choose_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(playlist.getTitle());
        // The item count is passed as a string, so the format resource needs a string placeholder
        // in that position.
        viewHolder.info.setText(getContext().getString(R.string.chat_room_music_folder_info_label, String.valueOf(playlist.getItems().size()), playlist.getDescription()));

        List<MusicItem> chooseList = new ArrayList<>();
        // The playlist's items are walked on every bind, so the cost grows with playlist size each
        // time the row is drawn.
        for (MusicItem item : playlist.getItems()) {
            if (item.isLocked()) {
                chooseList.add(item);
            }
        }
        // Counts the playlist's locked items; any positive total highlights the
        // row and its icon.
        int count = chooseList.size();
        if (count > 0) {
            viewHolder.count.setText(getContext().getString(R.string.chat_room_music_choose_music, count));
            convertView.setActivated(true);
            viewHolder.icon.setSelected(true);
        } else {
            // Cleared to an empty string rather than hidden, so the count view keeps its place in
            // the layout.
            viewHolder.count.setText("");
            convertView.setActivated(false);
            viewHolder.icon.setSelected(false);
        }

        return convertView;
    }

    private static class FolderViewHolder {
        View icon;
        TextView name;
        TextView info;
        TextView count;
    }
}
