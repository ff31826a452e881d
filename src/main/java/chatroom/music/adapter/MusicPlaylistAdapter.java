/*
 * Binds a chat room's music playlist into a RecyclerView and marks each row by playback state. The
 * adapter keeps the caller's list and refills it in place through updateItems, and shows or hides
 * an optional empty view whenever the contents change. Each bind resolves a display name, then
 * updateItemState reads the shared PlaylistManager, MusicPlayer and ChatRoomManager state to
 * decide which row shows the playing animation, the next-track icon or the pin icon. Row clicks
 * and long clicks go to an OnItemActionListener, while the pin icon sends a top request directly
 * for owners and admins.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import chatroom.core.manager.ChatRoomManager;
import chatroom.music.MusicUtils;
import chatroom.music.model.MusicItem;
import chatroom.music.model.PlayInfo;
import chatroom.music.playback.MusicPlayer;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.music.scan.MusicCache;

import java.util.List;

/**
 * 播放列表
 *
 */
public class MusicPlaylistAdapter extends RecyclerView.Adapter<MusicPlaylistAdapter.PlaylistViewHolder> {

    private static final int LAYOUT = R.layout.item_chat_room_choose_play_music_list;

    private Context context;
    /**
     * Same list instance the caller passed in; updateItems clears and refills it, so the caller
     * sees the changes too.
     */
    private List<MusicItem> items;
    private OnItemActionListener listener;
    /**
     * Round avatar options, built once in the constructor and shared by every bound row; the
     * failure drawable doubles as the loading placeholder.
     */
    private ImageOptions imageOptions;
    /**
     * Optional view shown while the list is empty; may be null, in which case visibility updates
     * are skipped.
     */
    private View emptyView;

    /**
     * Caches the row's child views once per inflated row so binding does not look them up again.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RecyclingImageView avatarView; // 头像
        TextView nameView;    // 歌曲名
        TextView sourceView;  // 歌曲来源
        TextView shareCountView;  // 分享次数
        ImageView animView;

        ImageView topIconView;    // 置顶图标
        ImageView nextIconView;    // 下一首高亮图标
        ProgressBar loadingView;   // 等待加载

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.chat_room_play_music_list_itwem_avatar);
            nameView = itemView.findViewById(R.id.item_music_playlist_name);
            shareCountView = itemView.findViewById(R.id.item_music_playlist_share_number);
            sourceView = itemView.findViewById(R.id.item_music_playlist_come_from);
            animView = itemView.findViewById(R.id.chat_room_play_music_list_item_anima);
            topIconView = itemView.findViewById(R.id.chat_room_play_music_list_item_top_icon);
            nextIconView = itemView.findViewById(R.id.chat_room_play_music_list_item_next);
            loadingView = itemView.findViewById(R.id.chat_room_play_music_waiting_dialog_progressbar);
        }
    }

    public MusicPlaylistAdapter(List<MusicItem> items, Context context, View emptyView) {
        this.items = items;
        this.context = context;
        this.emptyView = emptyView;
        // Runs before any data change so the empty view matches the initial list, including a null
        // list.
        updateEmptyView();
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    private void updateEmptyView() {
        if (isEmpty()) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LAYOUT, parent, false);
        return new PlaylistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Fills one row: the name comes from the local music cache when it has an entry, otherwise
     * from the item's title, and the indicators come from updateItemState. Listeners are
     * reattached on every bind so they capture this bind's item and position.
     */
    public void bindItem(PlaylistViewHolder holder, final int position) {
        final MusicItem item = items.get(position);

        if (null != item) {
            AvatarOrnamentHelper.loadAvatar(item.getType(), holder.avatarView, imageOptions);
            // A cached name is cut to its file name and then passed through removeMqmsTag before
            // display; an empty or missing cache entry falls back to the title.
            String name = MusicCache.getName(item.getMusicId());
            if (!TextUtils.isEmpty(name)) {
                name = StorageUtil.getFileName(name);
                String nameLabel = MusicUtils.removeMqmsTag(name);
                holder.nameView.setText(nameLabel);
            } else {
                holder.nameView.setText(item.getTitle());
            }
            // Each case of this switch makes the same updateItemState call, so the progress value
            // does not change what is drawn here.
            int type = MusicPlayer.getProgress();
            switch (type) {
                case 1:
                    updateItemState(item, holder, holder.itemView);
                    break;
                case 0:
                    updateItemState(item, holder, holder.itemView);
                    break;
                default:
                    updateItemState(item, holder, holder.itemView);
                    break;
            }
        }

        // Set outside the null check, so a null item still gets listeners; shareMusic ignores a
        // null item.
        holder.topIconView.setOnClickListener(v -> shareMusic(item, v));
        // position is the value captured at bind time, so it stays correct only until the list
        // changes and the row is rebound.
        holder.itemView.setOnClickListener(v -> MusicPlaylistAdapter.this.onItemClick(item, position, holder, v));
        holder.itemView.setOnLongClickListener(v -> MusicPlaylistAdapter.this.onItemLongClick(item, position, holder, v));
    }

    /**
     * Sends a request to pin the item's music id, but only when the signed-in user is the room
     * owner or an admin; taps by other users do nothing.
     */
    private static void shareMusic(MusicItem item, View view) {
        if (!(ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId()))) {
            return;
        }
        if (item != null) {
            ChatRoomRequest.topMusic(item.getMusicId());
        }
    }


    /**
     * Forwards to the listener with holder.itemView as the view; without a listener the click is
     * dropped.
     */
    private void onItemClick(MusicItem item, int index, PlaylistViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemClicked(item, index, holder.itemView);
        }
    }

    /**
     * Returns the listener's answer, so the listener decides whether the long click is consumed;
     * with no listener it returns false.
     */
    private boolean onItemLongClick(MusicItem item, int index, PlaylistViewHolder holder, View view) {
        if (listener != null) {
            return listener.onItemLongClicked(item, index, holder.itemView);
        }
        return false;
    }

    /**
     * Chooses one of four row states from the active track: playing, next up, pinnable or plain.
     * Every branch sets the background and icon visibilities explicitly, because a recycled row
     * keeps whatever the previous item left.
     */
    private void updateItemState(MusicItem item, PlaylistViewHolder holder, View view) {
        final PlayInfo activeMusic = PlaylistManager.getActiveMusic();
        // Share count and source start hidden for every row and are shown again only by the
        // branches below.
        holder.shareCountView.setVisibility(View.GONE);
        holder.sourceView.setVisibility(View.GONE);
        // A music id of 0 means nothing is active, which falls to the final else and clears every
        // indicator.
        if (activeMusic.getMusicId() != 0) {
            if (PlaylistManager.getPlayList().contains(item)) {
                holder.sourceView.setVisibility(View.VISIBLE);
            } else {
                holder.sourceView.setVisibility(View.GONE);
            }
            if (activeMusic.getMusicId() == item.getMusicId()) {
                holder.topIconView.setVisibility(View.GONE);
                holder.nextIconView.setVisibility(View.GONE);
                holder.animView.setVisibility(View.VISIBLE);
                // Heat is shown only when the active track was shared by the room owner and its
                // heat is above 0; the text uses the heat of PlaylistManager.getCurrentMusic().
                if ((activeMusic.getUserId() == ChatRoomManager.getRoomInfo().getOwnerId()) && (activeMusic.getHeat() > 0)) {
                    holder.shareCountView.setVisibility(View.VISIBLE);
                    holder.shareCountView.setText(context.getString(R.string.chat_room_music_shared_hot, PlaylistManager.getCurrentMusic().getHeat()));
                }
                // The animation runs while the playlist is locked and is stopped otherwise.
                AnimationDrawable animation = (AnimationDrawable) holder.animView.getDrawable();
                if (PlaylistManager.isLocked()) {
                    animation.start();
                } else {
                    if (animation != null) {
                        if (animation.isRunning()) {
                            animation.stop();
                        }
                    }
                }
                view.setBackgroundColor(context.getResources().getColor(R.color.two_white));
                // Only the room owner sees the loading spinner; once the recent action settles,
                // the spinner hides and the room limit flag is cleared.
                if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    if (PlaylistManager.isRecentlyActed()) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                    } else {
                        holder.loadingView.setVisibility(View.GONE);
                        PlaylistManager.setRoomLimited(false);
                    }
                }
            } else if ((MusicPlayer.getProgress() == 0 && item.getMusicId() == PlaylistManager.getNextMusicId(activeMusic.getMusicId()))
                    || (item.getMusicId() == PlaylistManager.getNextMusic().getMusicId()) && (PlaylistManager.getNextMusic().getUserId() == 0)) {
                // Reached when the item is next up: either playback progress is 0 and the item
                // follows the active id, or it matches the next music and that music's user id is
                // 0. Because && binds before ||, the user id check applies only to the second
                // test. The next icon appears only for items whose type equals the room owner id.
                holder.nextIconView.setVisibility(item.getType() == ChatRoomManager.getRoomInfo().getOwnerId() ? View.VISIBLE : View.GONE);
                holder.animView.setVisibility(View.GONE);
                holder.topIconView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                view.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            } else if (ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId()) && (PlaylistManager.getNextMusic().getUserId() == 0)) {
                // For owners and admins while the next music has user id 0, rows whose type equals
                // the room owner id show the pin icon that triggers shareMusic.
                holder.topIconView.setVisibility(item.getType() == ChatRoomManager.getRoomInfo().getOwnerId() ? View.VISIBLE : View.GONE);
                holder.nextIconView.setVisibility(View.GONE);
                holder.animView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                view.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            } else {
                holder.topIconView.setVisibility(View.GONE);
                holder.nextIconView.setVisibility(View.GONE);
                holder.animView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                view.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            }
        } else {
            holder.topIconView.setVisibility(View.GONE);
            holder.nextIconView.setVisibility(View.GONE);
            holder.animView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            view.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies list into the held list after clearing it, so passing the list returned by getItems
     * would leave it empty. The empty view is updated before the full redraw.
     */
    public void updateItems(List<MusicItem> list) {
        this.items.clear();
        this.items.addAll(list);
        updateEmptyView();
        notifyDataSetChanged();
    }

    public List<MusicItem> getItems() {
        return items;
    }

    /**
     * Treats a null list and a list of size 0 alike.
     */
    public boolean isEmpty() {
        return (items == null || items.size() <= 0);
    }

    /**
     * Returns null only when the list is empty; a position outside a non-empty list still throws
     * from List.get.
     */
    public MusicItem getItem(int position) {
        return isEmpty() ? null : items.get(position);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps; the view passed is always the row's root view.
     */
    public interface OnItemActionListener {
        void onItemClicked(MusicItem item, int index, View view);

        boolean onItemLongClicked(MusicItem item, int index, View view);
    }


}
