/*
 * Shows rooms in a RecyclerView as tiles with an avatar background, an online count and an
 * emoji-parsed name. When the type set through setType is 14, a tile also shows a gift icon with a
 * praise count. onBindViewHolder stores each RoomInfo2 as its row view's tag, and the click
 * listener installed in onCreateViewHolder reads that tag back to report the room to a
 * RoomClickListener. SpacingItemDecoration adds horizontal gaps between tiles.
 */
package search.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.model.RoomInfo2;
import gift.image.GiftImageLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import java.util.List;

/**
 * Description : 搜索房间(类型)
 */

public class RoomTypeAdapter extends RecyclerView.Adapter<RoomTypeAdapter.RoomTypeViewHolder> {
    /**
     * Rounded 6dp corners, with the same placeholder while loading and on failure; built once and
     * shared by every tile.
     */
    private final ImageOptions avatarOptions;
    private Context context;
    /**
     * The caller's list itself is kept, not copied, so after changing it the caller has to notify
     * this adapter for the rows to match.
     */
    private List<RoomInfo2> rooms;
    /**
     * Read on every bind; setType does not notify, so a new value shows only on rows bound after
     * the change.
     */
    private int type = 0;
    private RoomClickListener listener;

    public RoomTypeAdapter(Context context, List<RoomInfo2> rooms) {
        this.context = context;
        this.rooms = rooms;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(context, 6));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    public void setListener(RoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RoomTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_type, parent, false);
        // Attached once per created row. It reads the room from the tag at click time, so it
        // follows whatever room the row is bound to later.
        view.setOnClickListener(v -> dispatchClick(view, v));
        return new RoomTypeViewHolder(view);
    }

    /**
     * Ignores clicks when the row has no tag or no listener is set.
     */
    private void dispatchClick(View root, View v) {
        RoomInfo2 roomInfo2 = (RoomInfo2) root.getTag();
        if (roomInfo2 != null && listener != null) {
            listener.onItemClick(v, roomInfo2);
        }
    }

    public interface RoomClickListener {
        void onItemClick(View v, RoomInfo2 roomInfo2);
    }

    @Override
    public void onBindViewHolder(RoomTypeViewHolder holder, int position) {
        RoomInfo2 info = rooms.get(position);
        if (info != null) {
            RoomAvatarLoader.showAvatar((int) info.getRoomId(), holder.background, avatarOptions);

            // The gift line shows "x" followed by the count, for example 3 gives "x3"; a gift id
            // of 0 skips the icon load.
            if (type == 14) {
                holder.flowerLayout.setVisibility(View.VISIBLE);
                if (info.getGiftId() != 0) {
                    GiftImageLoader.loadProductIcon(info.getGiftId(), holder.flowerIcon);
                }
                String text = "x" + info.getPraiseOnceGiftCount();
                holder.praiseText.setText(text);
            } else {
                holder.flowerLayout.setVisibility(View.GONE);
            }

            // The online count fills the search_room_people format string.
            String people = String.format(AppUtils.getContext().getString(R.string.search_room_people), info.getOnlineNum());
            holder.peopleNumText.setText(people);

            // Null or empty names are set as they are; other names are trimmed, so " Room "
            // becomes "Room", and are then parsed for small emoji.
            if (TextUtils.isEmpty(info.getName())) {
                holder.contentText.setText(info.getName());
            } else {
                String name = info.getName().trim();
                SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                holder.contentText.setText(builder);
            }

            holder.itemView.setTag(info);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public void setType(int type) {
        this.type = type;
    }

    public class RoomTypeViewHolder extends RecyclerView.ViewHolder {
        RecyclingImageView background;
        LinearLayout flowerLayout;
        RecyclingImageView flowerIcon;
        TextView praiseText;
        TextView peopleNumText;
        TextView contentText;

        public RoomTypeViewHolder(View itemView) {
            super(itemView);

            background = (RecyclingImageView) itemView.findViewById(R.id.item_search_type_bg);
            flowerLayout = (LinearLayout) itemView.findViewById(R.id.layout_flower);
            flowerIcon = (RecyclingImageView) itemView.findViewById(R.id.item_search_type_flower_icon);
            praiseText = (TextView) itemView.findViewById(R.id.item_search_type_praise_and_flower);
            peopleNumText = (TextView) itemView.findViewById(R.id.item_search_type_people_num);
            contentText = (TextView) itemView.findViewById(R.id.item_search_type_content);
        }
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets spacing on its right and the first item also gets it on its left.
            // With spacing 8, the row starts 8px in and every gap between tiles is 8px.
            outRect.right = spacing;
            // 与第一个item间距一样
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing;
            }
        }
    }
}
