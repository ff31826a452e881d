/*
 * Binds a fixed list of MusicItem rows, each with a title and a checkbox that is ticked when the
 * item's url is in the given selectedPaths set. It reuses the music-list row layout but hides that
 * layout's old-selection marker once, when the row is first inflated, since this adapter never
 * shows it again.
 */
package common.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;

import java.util.List;
import java.util.Set;

public class MusicSelectAdapter extends BaseListAdapter {

    private Set<String> selectedPaths;

    public MusicSelectAdapter(Context context, List<MusicItem> items, Set<String> selectedPaths) {
        super(context, items);
        this.selectedPaths = selectedPaths;
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        // Items are cast to MusicItem, so the list passed to the constructor must hold only those.
        return getItemView((MusicItem) object, position, convertView, parent);
    }

    public View getItemView(MusicItem musicItem, int position, View convertView, ViewGroup parent) {
        MusicSelectViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_list, null);
            viewHolder = new MusicSelectViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_music_list_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_music_list_checkbox);
            convertView.findViewById(R.id.item_music_list_oldselect).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicSelectViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(musicItem.getTitle());
        // The set is queried on every bind, so changes to it appear once the rows are drawn again;
        // a null set would throw here.
        viewHolder.checkBox.setChecked(selectedPaths.contains(musicItem.getUrl()));

        return convertView;
    }

    private static class MusicSelectViewHolder {
        TextView name;
        CheckBox checkBox;
    }
}
