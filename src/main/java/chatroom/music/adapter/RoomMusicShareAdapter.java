/*
 * Binds MusicShareInfo entries to a list of rooms sharing music. Each row shows the title, a
 * tinted "from" line built from the artist field, the user's avatar, and play and overlay
 * indicators whose state is read from PlaylistManager and ChatRoomManager at bind time. Avatar
 * options are built once in the constructor and reused for every row. Tapping a row's button opens
 * OtherRoomMusicListUI for that row's user id, using the Activity kept by the adapter.
 */
package chatroom.music.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.music.OtherRoomMusicListUI;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class RoomMusicShareAdapter extends BaseListAdapter<MusicShareInfo> {

    private ImageOptions imageOptions;
    private Activity activity;

    /**
     * The options round the avatar's corners with a 2dp radius converted to pixels, and show the
     * same fallback drawable both while loading and on failure.
     */
    public RoomMusicShareAdapter(Activity activity) {
        super(activity, new ArrayList<MusicShareInfo>());
        this.activity = activity;
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 2f));
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        imageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = imageOptionsBuilder.build();


    }


    @Override
    public View getView(MusicShareInfo item, int position, View convertView, ViewGroup parent) {
        
        return getShareItemView(item, position, convertView, parent);
    }

    /**
     * Child views are cached in a ShareItemHolder on the row's tag, so they are found only when a
     * row is first inflated.
     */
    public View getShareItemView(final MusicShareInfo shareInfo, int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_music_share, parent, false);
            holder = new ShareItemHolder();
            holder.roomMasterInfo = (TextView) convertView.findViewById(R.id.room_master_info);
            holder.musicNameArtist = (TextView) convertView.findViewById(R.id.music_name_artist);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.share_music_room_avatar);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.share_music_room_avatar_play);
            holder.gotoRoomButton = (ImageView) convertView.findViewById(R.id.music_goto_share_room_list);
            holder.overlay = (ImageView) convertView.findViewById(R.id.share_music_room_avatar_overlay);
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }

        holder.musicNameArtist.setText(shareInfo.getTitle());



        // A fresh listener is set on every bind, so a recycled row opens the room of the item it
        // now shows rather than the one it held before.
        holder.gotoRoomButton.setOnClickListener(new OnSingleClickListener(1000) {

            @Override
            public void onSingleClick(View v) {
                OtherRoomMusicListUI.start(activity, shareInfo.getUserId());
            }
        });
        // The avatar view's tag holds the title last used to load it, and the loader runs only
        // when the title differs. Rebinding the same row therefore does not reload the image,
        // while a recycled row with another title does.
        if(!shareInfo.getTitle().equals(holder.avatar.getTag())){
            RoomAvatarLoader.showAvatar(shareInfo.getUserId(), holder.avatar, imageOptions);
            holder.avatar.setTag(shareInfo.getTitle());
        }

        // The overlay's drawable must be an AnimationDrawable or this cast fails. The animation is
        // started or stopped on every bind so that a recycled row does not keep animating.
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.overlay.getDrawable();
        // For an owner or admin, the play icon is shown on rows that are not playing, and the
        // playing row's title is replaced with the next music's title. Other users never see the
        // play icon.
        if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            holder.overlay.setVisibility(View.VISIBLE);
            if (PlaylistManager.isCurrentPlaying(shareInfo.getUserId()) && PlaylistManager.isLocked()) {
                holder.musicNameArtist.setText(PlaylistManager.getNextMusic().getTitle());
                holder.overlay.setVisibility(View.VISIBLE);
                animationDrawable.start();
                holder.playIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.overlay.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
            if (PlaylistManager.isCurrentPlaying(shareInfo.getUserId()) && PlaylistManager.isLocked()) {
                holder.overlay.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                holder.overlay.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
            }
        }

        SpannableStringBuilder styleSpan = new SpannableStringBuilder(getContext().getString(R.string.chat_room_music_come_from_share_room,shareInfo.getArtist()));
        // The span starts at index 3 and ends at 4 plus the artist length. For an artist of length
        // 5 it covers indices 3 up to 9, exclusive, so the tint lands on the artist only if it
        // begins at index 3 of the formatted string.
        styleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#d88bff")), 3, 4 + shareInfo.getArtist().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.roomMasterInfo.setText(styleSpan);

        return convertView;
    }

    protected static class ShareItemHolder {


        TextView roomMasterInfo;
        TextView musicNameArtist;

        RecyclingImageView avatar;

        ImageView gotoRoomButton, playIcon, overlay;
    }
}
