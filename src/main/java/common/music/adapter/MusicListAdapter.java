/*
 * Binds MusicItem rows showing a title and a checkbox. A row is checked when its url is a key in
 * the url-keyed map given at construction, so callers that change that map change what the next
 * bind shows. Urls in the optional old-selected set mark a row as chosen earlier: its checkbox is
 * disabled and a marker is shown.
 */
package common.music.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MusicListAdapter extends BaseListAdapter<MusicItem> {

    private Set<String> oldSelectedPaths;
    private Map<String, MusicItem> musicItems;

    /**
     * The map is kept by reference, and containsItem reads it again on every bind.
     */
    public MusicListAdapter(Context context, Map<String, MusicItem> musicItems) {
        super(context);
        this.musicItems = musicItems;
        setItems(new ArrayList<>());
    }

    @Override
    public View getView(MusicItem object, int position, View convertView, ViewGroup parent) {
        return getItemView(object, position, convertView, parent);
    }

    public View getItemView(MusicItem musicItem, int position, View convertView, ViewGroup parent) {
        MusicListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_list, null);
            viewHolder = new MusicListViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_music_list_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_music_list_checkbox);
            viewHolder.oldSelect = convertView.findViewById(R.id.item_music_list_oldselect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicListViewHolder) convertView.getTag();
        }

        String title = musicItem.getTitle();
        // Falls back to the file name taken from the url when an item has no title.
        if (TextUtils.isEmpty(title)) {
            title = StorageUtil.getFileName(musicItem.getUrl());
        }
        viewHolder.name.setText(title);
        // Only rows that are not old-selected refresh their checked state from the map;
        // old-selected rows change just the enabled flag and the marker.
        if (isOldSelected(musicItem)) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.oldSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.oldSelect.setVisibility(View.GONE);
            viewHolder.checkBox.setEnabled(true);
            viewHolder.checkBox.setChecked(containsItem(musicItem));
        }

        return convertView;
    }

    public boolean isOldSelected(MusicItem item) {
        // A null set, which is the state until setOldSelectedPaths is called, means no row is
        // old-selected.
        return oldSelectedPaths == null ? false : oldSelectedPaths.contains(item.getUrl());
    }

    public boolean containsItem(MusicItem musicItem) {
        return musicItems.containsKey(musicItem.getUrl());
    }

    /**
     * Only stored here; rows show the new set the next time they are bound.
     */
    public void setOldSelectedPaths(Set<String> oldselect) {
        this.oldSelectedPaths = oldselect;
    }

    private static class MusicListViewHolder {
        TextView name;
        CheckBox checkBox;
        View oldSelect;
    }
}
