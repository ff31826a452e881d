/*
 * Shows a list of rooms ranked by a value, one row per RoomRankInfo. getView reuses convertView
 * through a tagged ViewHolder. bindViewHolder fills the rank, room avatar and value at once, then
 * fetches room details asynchronously through RoomInfoManager and applies them on the UI thread. A
 * recycled holder may be rebound before a fetch returns, so each holder records the room id it
 * shows and stale results are dropped. Clicking a row opens the room's offline info screen with
 * RankUI as the source.
 */
package chatroom.roomrank.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import call.discover.RankUI;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo;
import chatroom.roomrank.model.RoomRankInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import java.util.List;

/**
 * 房间 排行榜 adapter
 */

public class RoomRankAdapter extends BaseListAdapter<RoomRankInfo> {

    /**
     * Stays 0 until setRankType is called; only 1 switches the value label to the like string, and
     * every other value uses the cost string.
     */
    private int rankType;
    private ImageOptions imageOptions;

    public RoomRankAdapter(Context context, List<RoomRankInfo> list) {
        super(context, list);

        // Built once and shared by every row: corners rounded by 2dp, with the same failure
        // drawable used while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();

    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public View getView(RoomRankInfo info, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored as the tag. Otherwise the tag is cast back to a holder, which relies on every row
        // having been created here.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_rank, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, info);
        return convertView;
    }

    private void bindViewHolder(ViewHolder holder, final RoomRankInfo info) {
        holder.rankView.setText(String.valueOf(info.getOrderId()));
        holder.rankView.setTextColor(getContext().getResources().getColor(R.color.rank_room_gold));
        RoomAvatarLoader.showAvatar(info.getRoomId(), holder.avatarView, imageOptions);
        // Marks the room this holder now shows; both async callbacks compare against it before
        // touching any view.
        holder.userId = info.getRoomId();
        RoomInfoManager.getRoomInfo(info.getRoomId(), new Callback<RoomInfo>() {
            @Override
            public void onCallback(int id, int result, final RoomInfo data) {
                // Dispatcher.runOnUiThread moves the view updates onto the UI thread, where
                // Android views must be changed.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the holder was rebound to another room in the meantime, this result
                        // belongs to a row no longer shown and is dropped.
                        if (holder.userId != info.getRoomId()) {
                            return;
                        }
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(data.getRoomName());
                        // An empty or null intro hides the location view instead of leaving a
                        // blank line.
                        if (TextUtils.isEmpty(data.getRoomIntro())) {
                            holder.locationView.setVisibility(View.GONE);
                        } else {
                            holder.locationView.setText(data.getRoomIntro());
                            holder.locationView.setVisibility(View.VISIBLE);
                        }

                        if (TextUtils.isEmpty(data.getTopicType())) {
                            holder.introView.setVisibility(View.GONE);
                        } else {
                            holder.introView.setVisibility(View.GONE);
                            holder.introView.setText(data.getTopicType());
                        }
                    }
                });
            }

            @Override
            public void onTimeout(int id) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.userId != info.getRoomId()) {
                            return;
                        }
                        // On timeout only the text views are hidden; the rank, avatar and value
                        // set earlier stay.
                        holder.nameView.setVisibility(View.GONE);
                        holder.locationView.setVisibility(View.GONE);
                        holder.introView.setVisibility(View.GONE);
                    }
                });
            }
        });

        setValueText(holder, info.getRankValue(), info);
        holder.valueNameView.setText(rankType == 1 ? R.string.rank_room_like : R.string.rank_room_cost);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomOfflineInfoUI.start(getContext(), info.getRoomId(), RankUI.class);
            }
        });

        // Stores the same room id again and requests user info with it. The holder, as a
        // UserCardListener, receives the card and updates the location view.
        holder.userId = info.getRoomId();
        UserViewHelper.queryUserInfo(info.getRoomId(), new WeakUserInfoCallback(holder));
    }

    /**
     * Values of 10000 and up are shown in units of 万 with one decimal: 12345 gives 12345 / 10000F
     * = 1.2345, formatted as "1.2万". 9999 stays "9999".
     */
    private void setValueText(ViewHolder holder, int value, RoomRankInfo info) {
        String text = String.valueOf(value);
        if (value >= 10000) {
            text = String.format("%.1f万", value / 10000F);
        }
        holder.valueView.setText(text);
    }

    /**
     * Holds the row's views and, as a UserCardListener, reports userId as the id it wants a card
     * for.
     */
    private static class ViewHolder implements UserCardListener {
        View itemView;
        TextView rankView;
        RecyclingImageView avatarView;
        TextView nameView;
        TextView locationView;
        TextView introView;
        TextView valueView;
        TextView valueNameView;

        /**
         * The id the holder is currently bound to. Here it is set to a room id and used to discard
         * late callbacks.
         */
        int userId;

        ViewHolder(View convertView) {
            this.itemView = convertView;
            rankView = (TextView) convertView.findViewById(R.id.rank);
            avatarView = (RecyclingImageView) convertView.findViewById(R.id.room_avatar);
            nameView = (TextView) convertView.findViewById(R.id.room_name);
            locationView = (TextView) convertView.findViewById(R.id.location);
            introView = (TextView) convertView.findViewById(R.id.intro);
            valueView = (TextView) convertView.findViewById(R.id.value);
            valueNameView = (TextView) convertView.findViewById(R.id.value_name);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            // An empty area hides the location view; otherwise the area replaces whatever text it
            // showed.
            if(TextUtils.isEmpty(userCard.getArea())) {
                locationView.setVisibility(View.GONE);
            }else {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(userCard.getArea());
            }
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }

}
