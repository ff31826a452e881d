/*
 * Shows recommended rooms in a RecyclerView. Each row has an avatar, a name filled in later from
 * the user card, a type badge and a checkbox. setRooms replaces the list and marks every room as
 * checked. bindRoom then restores each row's checkbox from checkedRooms, and ticking or unticking
 * a box updates that list and hands it to the OnCheckChangedListener. Checkboxes show only while a
 * listener is set, and tapping a row builds a JoinRoom from the room and its cached user card and
 * passes it to RoomJoinManager.
 */
package message.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.List;

import message.data.RecommendRoomInfo;

public class RecommendRoomAdapter extends RecyclerView.Adapter<RecommendRoomAdapter.RoomViewHolder> {

    /**
     * Rows shown, in order. setRooms copies the caller's rooms into this list rather than keeping
     * the caller's list.
     */
    private List<RecommendRoomInfo> rooms = new ArrayList<>();

    /**
     * Rooms whose box is ticked, matched by RecommendRoomInfo.equals. This same list instance is
     * passed to the listener on every change, not a copy.
     */
    private final List<RecommendRoomInfo> checkedRooms = new ArrayList<>();

    /**
     * When null, bindRoom hides the checkboxes. Setting it does not rebind rows, so set it before
     * the rows are bound or refresh the rows afterwards.
     */
    private OnCheckChangedListener listener;

    /**
     * Built once in the constructor: round avatars that show the same placeholder drawable while
     * loading and on failure.
     */
    private ImageOptions imageOptions;

    public RecommendRoomAdapter() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = builder.build();
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * passed only so the row gets its layout params.
     */
    public RoomViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppUtils.getContext()).inflate(R.layout.item_recommend_room, parent, false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        bindRoom(holder, position);
    }

    /**
     * Binds the room at position. A null entry skips everything below, so a recycled row keeps the
     * views and listeners of whatever it showed before.
     */
    public void bindRoom(RoomViewHolder holder, int position) {
        final RecommendRoomInfo room = rooms.get(position);

        if (room != null) {
            AvatarOrnamentHelper.loadAvatar(room.getRoomId(), holder.avatar, imageOptions);

            // Stored before the query so getUserID returns this row's room id. The room id is
            // passed wherever a user id is expected, both here and for the avatar.
            holder.userId = room.getRoomId();
            UserViewHelper.queryUserInfo(room.getRoomId(), new WeakUserInfoCallback(holder));

            // The old listener from a recycled row is detached before the state is set, so it
            // cannot update checkedRooms for its previous room.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (checkedRooms.contains(room)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The listener is attached only after setChecked above, so restoring the saved state
            // never counts as a user change.
            if (listener != null) {
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onRoomChecked(room, buttonView, isChecked));
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Types 1, 2 and 3 each get their own label and background. Any other type hides the
            // badge with INVISIBLE, which keeps its space in the layout, unlike the checkbox's
            // GONE.
            if (room.getRoomType() == 1) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText("正在视频");
                holder.typeView.setBackgroundResource(R.drawable.bg_recommend_room_type_video);
            } else if (room.getRoomType() == 2) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText("正在听歌");
                holder.typeView.setBackgroundResource(R.drawable.bg_recommend_room_type_music);
            } else if (room.getRoomType() == 3) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText("等待陪伴");
                holder.typeView.setBackgroundResource(R.drawable.bg_recommend_room_type_accompany);
            } else {
                holder.typeView.setVisibility(View.INVISIBLE);
            }

            holder.root.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    UserCard userCard = UserCardManager.getCard(room.getRoomId());
                    RoomInfo2 roomInfo2 = new RoomInfo2(room.getRoomId());
                    // Rank 1 joins with type 39 and every other rank with 40; for example rank 2
                    // gives 40.
                    int joinType;
                    if (room.getRecommendRank() == 1) {
                        joinType = 39;
                    } else {
                        joinType = 40;
                    }
                    JoinRoom joinRoom = new JoinRoom(roomInfo2, joinType);
                    joinRoom.setRelatedId(room.getRoomId());
                    // The related name comes from the card cached for the room id, read at tap
                    // time rather than at bind time.
                    joinRoom.setRelatedName(userCard.getUserName());
                    RoomJoinManager.checkAndJoinRoom(AppUtils.getCurrentActivity(), joinRoom);
                }
            });
        }
    }

    /**
     * Adds the room only once even if it is checked again, removes it on uncheck, then passes the
     * whole list to the listener. Example: with rooms A and B checked, unticking B leaves [A], and
     * the listener receives that list.
     */
    private void onRoomChecked(RecommendRoomInfo room, CompoundButton checkBox, boolean isChecked) {
        if (isChecked) {
            if (!checkedRooms.contains(room)) {
                checkedRooms.add(room);
            }
        } else {
            checkedRooms.remove(room);
        }

        if (listener != null) {
            listener.onCheckChanged(checkedRooms);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise every new room starts checked
     * (three rooms give three entries in checkedRooms), and the listener is not told about this
     * reset.
     */
    public void setRooms(List<RecommendRoomInfo> rooms) {
        if (rooms == null) return;

        this.rooms.clear();
        this.rooms.addAll(rooms);

        checkedRooms.clear();
        checkedRooms.addAll(rooms);

        this.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return rooms == null || rooms.size() == 0;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(List<RecommendRoomInfo> roomSet);
    }


    /**
     * Holds one row's views and also acts as the user-card listener for the room id stored in
     * userId.
     */
    protected static class RoomViewHolder extends RecyclerView.ViewHolder implements UserCardListener {
        private RecyclingImageView avatar;
        private TextView nameView;
        private TextView typeView;
        private CheckBox checkBox;
        private View root;

        private int userId;

        public RoomViewHolder(View itemView) {
            super(itemView);
            root = itemView;

            avatar = (RecyclingImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            typeView = (TextView) itemView.findViewById(R.id.room_type);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            nameView.setVisibility(View.VISIBLE);
            // Shows the display name, ellipsized with 180 as the width argument. genderType 1
            // picks the male icon and any other value picks the female icon.
            UserViewHelper.setDisplayNameEllipsize(nameView, userCard.getUserId(), userCard, AppUtils.getContext(), 180.0F);
            Drawable leftDrawable = AppUtils.getContext().getResources().getDrawable(
                    userCard.getGenderType() == 1 ? R.drawable.friend_gender_male : R.drawable.friend_gender_female);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without them the icon has no size and is not drawn.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            nameView.setCompoundDrawables(leftDrawable, null, null, null);
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
