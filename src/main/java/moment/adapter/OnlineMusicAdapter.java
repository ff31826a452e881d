/*
 * Lists online music entries as rows, recycling each row's views through a holder kept in the
 * row's tag. Binding reads the AudioPlayerManager singleton to pick a play, pause or buffering
 * icon, and as a side effect it changes the item's own checked and enabled flags. Use-button
 * clicks go to onUseClicked, while clicks on the cover and on the row both go to onPlayClicked of
 * the listener given to setOnMusicActionListener. With no listener set, clicks do nothing.
 */
package moment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.common.util.TimeFormatter;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import moment.data.AudioPlayerManager;
import moment.data.MomentManager;
import moment.manager.MomentImageLoader;
import moment.model.ListItem;

public class OnlineMusicAdapter extends BaseListAdapter {
    private OnMusicActionListener listener;
    private ImageOptions options;

    /**
     * Starts with an empty list; the loading and failure placeholder are the same default cover.
     */
    public OnlineMusicAdapter(Context baseContext) {
        super(baseContext, new ArrayList<ListItem>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_online_music_bg);
        builder.showImageOnFail(R.drawable.default_online_music_bg);
        options = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getMusicView((ListItem) item, position, convertView, parent);
    }

    public View getMusicView(ListItem item, int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_record_online_music_list, null);
            holder = new MusicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }
        bindItem(item, holder);

        return convertView;
    }

    private void bindItem(final ListItem item, MusicViewHolder holder) {
        // Listeners are rebound on every bind, so a recycled row always acts on the item it now
        // shows.
        holder.useText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseButtonClick(item, v);
            }
        });
        holder.coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClick(item, v);
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, v);
            }
        });
        // A null or empty name is shown as an empty string.
        String name = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
        holder.nameText.setText(name);
        int audioTime = (int) item.getTime();
        holder.timeText.setText(TimeFormatter.formatDuration(audioTime));
        // The download tip shows for hidden items and for items whose file MomentManager reports
        // valid, which are also marked enabled; other rows hide it but keep its space with
        // INVISIBLE.
        if (item.isHidden()) {
            holder.downloadTip.setVisibility(View.VISIBLE);
        } else if(MomentManager.isMomentFileValid(item)){
            item.setEnabled(true);
            holder.downloadTip.setVisibility(View.VISIBLE);
        }else {
            holder.downloadTip.setVisibility(View.INVISIBLE);
        }

        // The icon is reset to play first, so a recycled row does not keep an earlier state.
        holder.playIcon.clearAnimation();
        holder.playIcon.setImageResource(R.drawable.icon_chat_room_bgm_player_play_normal);
        // Only an item whose id matches the playing ListItem changes state. If it is playing, the
        // row shows pause and marks the item checked. If it is not playing but already checked,
        // the row spins a loading icon, e.g. row id 5, playing item id 5, isPlaying false, checked
        // true. Any other row is unchecked.
        if (AudioPlayerManager.getInstance().getPlayingItem() != null) {
            if (AudioPlayerManager.getInstance().getPlayingItem() instanceof ListItem) {
                ListItem playingItem = (ListItem) AudioPlayerManager.getInstance().getPlayingItem();
                if (playingItem.getId() == item.getId() && AudioPlayerManager.getInstance().isPlaying()) {
                    item.setChecked(true);
                    holder.playIcon.setImageResource(R.drawable.icon_chat_room_bgm_player_pause_normal);
                } else if (playingItem.getId() == item.getId() && item.isChecked()) {
                    // A linear interpolator keeps the buffering rotation at a constant speed.
                    Animation operatingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.moment_record_buffering_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnimation.setInterpolator(lin);
                    holder.playIcon.setImageResource(R.drawable.moment_record_view_loading);
                    holder.playIcon.startAnimation(operatingAnimation);
                } else {
                    item.setChecked(false);
                    holder.playIcon.setImageResource(R.drawable.icon_chat_room_bgm_player_play_normal);
                }
            }
        }

        if(!TextUtils.isEmpty(item.getAvatar())){
            // cachedUrl holds the item id as a string, so the cover is reloaded only when the
            // recycled row last showed a different id, e.g. a row that held id 7 and binds id 7
            // again skips the load.
            if(TextUtils.isEmpty(holder.cachedUrl) || !String.valueOf(item.getId()).equals(holder.cachedUrl)){
                MomentImageLoader.loadUri(item.getAvatar(),holder.cover,options);
                holder.cachedUrl = String.valueOf(item.getId());
            }
        }else {
            holder.cover.setImageResource(R.drawable.default_online_music_bg);
            // Clearing the key forces a load the next time this row binds an item with an avatar.
            holder.cachedUrl = null;
        }
    }

    /**
     * Built once per inflated row and reused for every later bind of that row.
     */
    private static class MusicViewHolder {
        String cachedUrl;
        private RelativeLayout itemLayout;
        private RelativeLayout coverLayout;
        private RecyclingImageView cover;
        private ImageView playIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView useText;
        private ImageView downloadTip;

        public MusicViewHolder(View rootView) {
            itemLayout = rootView.findViewById(R.id.item_music_list_itemview);
            coverLayout = rootView.findViewById(R.id.item_music_list_cover_layout);
            cover = rootView.findViewById(R.id.item_music_list_cover);
            playIcon = rootView.findViewById(R.id.item_music_list_cover_play);
            nameText = rootView.findViewById(R.id.item_music_list_name);
            timeText = rootView.findViewById(R.id.item_music_list_time);
            useText = rootView.findViewById(R.id.item_music_list_use);
            downloadTip = rootView.findViewById(R.id.item_music_list_download_tip);
        }
    }

    private void onUseButtonClick(ListItem item, View v) {
        if (listener != null) {
            listener.onUseClicked(item);
        }
    }

    private void onCoverClick(ListItem item, View v) {
        if (listener != null) {
            listener.onPlayClicked(item);
        }
    }

    /**
     * Tapping anywhere on the row does the same as tapping the cover.
     */
    private void onItemClick(ListItem item, View v) {
        if (listener != null) {
            listener.onPlayClicked(item);
        }
    }

    public void setOnMusicActionListener(OnMusicActionListener listener) {
        this.listener = listener;
    }

    public interface OnMusicActionListener {
        void onUseClicked(ListItem item);

        void onPlayClicked(ListItem item);
    }
}
