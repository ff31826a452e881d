/*
 * Shows another room's shared tracks in a list view, built on BaseListAdapter with an initially
 * empty list. Each row shows the title and an avatar loaded by the item's type. The row whose
 * music id matches PlaylistManager's next music gets a tinted background and a running play
 * animation, and every other row has both cleared.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.music.model.MusicItem;
import chatroom.music.playback.PlaylistManager;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class OtherRoomMusicAdapter extends BaseListAdapter {

    private ImageOptions imageOptions;
    private int roomId;

    /**
     * Avatar options are built once here: round, with the failure drawable as both placeholder and
     * error image.
     */
    public OtherRoomMusicAdapter(Context context,int roomId) {
        super(context, new ArrayList<>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions=builder.build();
        this.roomId = roomId;
    }

    @Override
    public View getView(Object o, int position, View view, ViewGroup parent) {
        // Every element of the backing list must be a MusicItem, since this cast throws otherwise.
        return fillItemView((MusicItem) o, position, view, parent);
    }

    /**
     * Reuses convertView when given and reads the holder from its tag; only a fresh inflation
     * creates the holder and looks up the child views.
     */
    public View fillItemView(final MusicItem item, int position, View convertView, ViewGroup parent) {
        OtherRoomViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_other_room_music, parent, false);
            holder = new OtherRoomViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.music_name_artist);
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.share_music_room_avatar);
            holder.playingButton = (ImageView) convertView.findViewById(R.id.share_music_playing_button);
            convertView.setTag(holder);
        } else {
            holder = (OtherRoomViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.getTitle());
        AvatarOrnamentHelper.loadAvatar(item.getType(),holder.avatarView, imageOptions);
        // Both branches act on this one drawable, and stopping it in the else branch keeps a
        // recycled row from going on with the previous item's animation.
        AnimationDrawable animation = (AnimationDrawable) holder.playingButton.getDrawable();
        if (PlaylistManager.getNextMusic().getMusicId() == item.getMusicId()) {
            convertView.setBackgroundColor(getResources().getColor(R.color.two_white));
            holder.playingButton.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            convertView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
            holder.playingButton.setVisibility(View.GONE);
            animation.stop();
        }
        return convertView;
    }

    /**
     * Child views cached on each row through setTag.
     */
    protected static class OtherRoomViewHolder {
        TextView nameView;
        RecyclingImageView avatarView;
        ImageView playingButton;
    }
}
