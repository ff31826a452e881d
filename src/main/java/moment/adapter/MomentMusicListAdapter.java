/*
 * Lists music tracks for the recording screen. Each row shows the title and artist, an optional
 * section letter, a highlight when the track is RecordManager's current music, and a new-tag dot.
 * The host supplies indexMap, which maps each section key to the position of its first row; every
 * bind recomputes the row's key and shows the label only on that first row.
 */
package moment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;
import common.widget.RedDotView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import moment.data.RecordManager;

/**
 * The base adapter is raw, and getView casts every item to MusicItem, so the list may hold only
 * MusicItem objects.
 */
public class MomentMusicListAdapter extends BaseListAdapter {

    private Map<String, Integer> indexMap;
    /**
     * When null, every row hides the new tag; when set, any track whose URL is missing from it
     * shows the tag.
     */
    private Set<String> seenMusicIds;

    public MomentMusicListAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getMusicView((MusicItem) item, position, convertView, parent);
    }

    public View getMusicView(MusicItem musicItem, int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_moment_record_music_list, null, false);
            holder = new MusicViewHolder();
            holder.playingTag = convertView.findViewById(R.id.item_music_playlist_playing_tag);
            holder.nameText = convertView.findViewById(R.id.item_music_playlist_name);
            holder.artistText = convertView.findViewById(R.id.item_music_playlist_artist);
            holder.newTagView = convertView.findViewById(R.id.item_music_playlist_new_tag);
            holder.indexLabel = convertView.findViewById(R.id.alpha);

            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        // The key is "★" when the map sends "★" to this exact position. Otherwise it is the first
        // character of the sort name if that character is a letter, and "#" for an empty or
        // non-letter sort name. For example, "abc" gives "a" and "1abc" gives "#".
        String index = null;
        if (indexMap != null) {
            if (indexMap.containsKey("★") && indexMap.get("★") == position) {
                index = "★";
            } else {
                if (TextUtils.isEmpty(musicItem.getSortName())) {
                    index = "#";
                } else {
                    char firstChar = musicItem.getSortName().charAt(0);
                    if (Character.isLetter(firstChar)) {
                        index = String.valueOf(firstChar);
                    } else {
                        index = "#";
                    }
                }
            }
            // The label is hidden first so a recycled row loses its old letter. It is then shown
            // only on the position the map gives for this key: with {"a"=3}, rows 3 and 4 both
            // have the key "a", but only row 3 shows it. Keys must match the map exactly,
            // including letter case.
            holder.indexLabel.setVisibility(View.GONE);
            if (indexMap.containsKey(index) && indexMap.get(index) == position) {
                holder.indexLabel.setVisibility(View.VISIBLE);
                holder.indexLabel.setText(index);
            }
        }

        holder.nameText.setText(musicItem.getTitle());
        holder.artistText.setText(musicItem.getArtist());
        // MusicItem.equals decides which row counts as playing, and that row gets the marker and a
        // fixed highlight colour instead of the normal list background.
        MusicItem currentMusic = RecordManager.getCurrentMusic();
        if (currentMusic != null && currentMusic.equals(musicItem)) {
            holder.playingTag.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#FFF9FA"));
        } else {
            holder.playingTag.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.common_list_item_background);
        }

        holder.newTagView.setVisibility(musicItem.isSelected() ? View.VISIBLE : View.GONE);
        // 判断是否需要显示新标记
        if (seenMusicIds != null && !seenMusicIds.contains(musicItem.getUrl())) {
            holder.newTagView.setVisibility(View.VISIBLE);
        } else {
            holder.newTagView.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * With a null map the whole index block is skipped, and the label's visibility is left as the
     * recycled row had it.
     */
    public void setIndexMap(Map<String, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    protected static class MusicViewHolder {
        private View playingTag;
        private TextView nameText;
        private TextView artistText;
        private RedDotView newTagView;
        public TextView indexLabel;
    }
}
