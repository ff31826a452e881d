/*
 * Lists local music items for the record screen as rows of a single name line, reusing each row's
 * holder through its tag. The name shown is the item's title, or the file name StorageUtil takes
 * from the item's URL when the title is null or empty.
 */
package moment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class RecordMusicListAdapter extends BaseListAdapter{

    public RecordMusicListAdapter(Context baseContext) {
        super(baseContext);
        // Starts with an empty list; getView casts every item to MusicItem, so only such items may
        // be set.
        setItems(new ArrayList<MusicItem>());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getMusicView((MusicItem) item, position, convertView, parent);
    }

    public View getMusicView(MusicItem item, int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder;

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_record_local_music_list, null);
            holder = new MusicItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_music_list_name);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemHolder) convertView.getTag();
        }

        String title = item.getTitle();
        String name = TextUtils.isEmpty(title) ? StorageUtil.getFileName(item.getUrl()) : title;
        holder.nameText.setText(name);

        return convertView;
    }

    private static class MusicItemHolder {
        TextView nameText;
    }
}
