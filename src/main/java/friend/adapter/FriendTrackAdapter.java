/*
 * Binds a mixed list of TrackInfo entries to list rows. Entries of type 0 become chat-room rows
 * and entries of type 1 become user rows, each with its own recycled layout and view holder. A
 * room row is first drawn from the cached RoomInfo, then refreshed on the UI thread when
 * RoomListManager's asynchronous property load answers. A user row is filled by a user-info query
 * whose replies land on the row's holder. Both asynchronous paths check that the row still shows
 * the same room or user before writing, because ListView reuses rows while requests are in flight.
 */
package friend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.adapter.RoomListAdapter.RoomViewHolder;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomTagModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import chatroom.roomlist.manage.RoomListManager;

import friend.manager.FriendManager2;
import friend.model.TrackInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class FriendTrackAdapter extends BaseListAdapter {
    /**
     * Circular avatar options for user rows, with one fallback drawable shown both while loading
     * and on failure.
     */
    private ImageOptions avatarOptions;
    /**
     * Options for room covers, built from the same builder after avatarOptions, with corner
     * rounding of 2 dp added.
     */
    private ImageOptions roomCoverOptions;
    /**
     * Placeholder cover for rooms whose name is not known yet; it is created on first use in
     * getDecoratingBitmap and reused afterwards.
     */
    private Bitmap decoratingBitmap;


    public FriendTrackAdapter(Context context, List list) {
        super(context, list);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        // Built before the corner type and radius below are added to the same builder.
        avatarOptions = builder.build();

        builder.RoundedType(ImageOptions.RoundedType.Corner);
        int radius = ViewHelper.dp2px(getContext(), 2);
        builder.RoundedRadius(radius);
        roomCoverOptions = builder.build();
    }

    // type 0: room item, type 1: tracked user item
    public View createItemView(TrackInfo info, int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is supplied. Because getItemViewType returns
        // the entry type, ListView hands back only a row inflated for the same type, so the holder
        // casts in the bind methods match.
        if (convertView == null) {
            if (info.getType() == 0){
                convertView = getLayoutInflater().inflate(R.layout.item_chat_room_list, null);
                // Room rows get a fixed height of 70 dp. The params are set here because the
                // layout was inflated without a parent, so the root's layout params from the XML
                // are not applied.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ViewHelper.dp2px(getContext(), 70));
                convertView.setLayoutParams(params);
                // The holder is stored as the row's tag. Both the bind methods and the
                // asynchronous callbacks read it back from there.
                convertView.setTag(new RoomItemViewHolder(convertView));
            }else if (info.getType() == 1){
                convertView = getLayoutInflater().inflate(R.layout.item_track_user, null);
                convertView.setTag(new TrackUserViewHolder(convertView));
            }
        }

        // Binding runs on every call, for fresh and recycled rows alike, so each bind step must
        // reset every view an earlier entry may have changed.
        if (info.getType() == 0){
            bindRoomItem(convertView,info);
        }else if (info.getType() == 1){
            bindTrackItem(convertView,info);
        }
        return convertView;
    }

    /**
     * 绑定布局数据
     */
    private void bindTrackItem(View convertView,TrackInfo info){
        TrackUserViewHolder holder = (TrackUserViewHolder) convertView.getTag();
        // The avatar is loaded by srcId, which for type 1 entries is the user id.
        AvatarOrnamentHelper.loadAvatar(info.getSrcId(), holder.avatarView, avatarOptions);

        // Seconds since the entry's time, taken as epoch milliseconds. For example, an entry
        // stored 90,000 ms ago gives 90.
        long beforeTime = (System.currentTimeMillis() - info.getTime()) / 1000;
        holder.lastLoginView.setText(ChatRoomHelper.formatElapsedTimeLong(beforeTime));
        // bindUserCard compares this tag with each arriving card, and getUserID reports the holder
        // field. Both must therefore be set before the query starts.
        holder.nameView.setTag(info.getSrcId());
        holder.userId = info.getSrcId();
        // The holder implements UserCardListener and UserHonorListener, and is handed to the query
        // wrapped in a WeakUserInfoCallback.
        UserViewHelper.queryUserInfo(info.getSrcId(),new WeakUserInfoCallback(holder));
    }


    /**
     * Draws a room row in two passes. The first pass uses whatever RoomInfoManager has cached. The
     * second runs when RoomListManager delivers the online properties, and updates the type icon,
     * member count, unread label and speak icon.
     */
    private void bindRoomItem(View convertView,TrackInfo info){
        // The tag is the RoomItemViewHolder created in createItemView. boundRoomId records which
        // room this row now shows, so a late callback for an earlier room can be dropped.
        final RoomViewHolder holder = (RoomViewHolder) convertView.getTag();
        ((RoomItemViewHolder) holder).boundRoomId = info.getSrcId();

        // The ranking and rookie views of the shared room layout are hidden on every bind.
        holder.rankingLayout.setVisibility(android.view.View.GONE);
        holder.rookieIcon.setVisibility(View.GONE);

        // The bind helpers below read a RoomInfo2 assembled here from the cached RoomInfo. Fields
        // not copied keep whatever a new RoomInfo2 starts with.
        RoomInfo2 roomInfo = new RoomInfo2();
        roomInfo.setRoomId(info.getSrcId());
        // The cache is read with a null callback. An empty name is how this method detects a room
        // whose details are not in hand yet.
        final RoomInfo room = RoomInfoManager.getRoomInfo(info.getSrcId(), (Callback) null);
        roomInfo.setName(room.getRoomName());
        roomInfo.setIntro(room.getTopicType());
        roomInfo.setCharge(room.getRoomAvatarToken());
        // The view time comes from the track entry rather than the room; bindRoomActiveTime turns
        // it into the elapsed-time label.
        roomInfo.setRecentlyViewTime(info.getTime());//最近浏览时间
        AppLogger.d("room.id="+roomInfo.getRoomId()+",room.isopen="+roomInfo.isOpen());
        // Empty or null name: the room details are requested with fetchRoomInfo, and the no-info
        // layout with the decorating cover replaces the room lines.
        if (TextUtils.isEmpty(roomInfo.getName())) {
            RoomInfoManager.fetchRoomInfo(info.getSrcId(), null, true);

            holder.noInfoLayout.setVisibility(View.VISIBLE);

            holder.firstLine.setVisibility(View.GONE);
            holder.secondLine.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.gamingIcon.setVisibility(View.GONE);
            holder.avatar.setImageBitmap(getDecoratingBitmap());

            // Called in both branches, so a recycled row never keeps the subscribe listener from
            // an earlier room.
            clearRoomClickListener(holder, roomInfo);
        } else {
            holder.noInfoLayout.setVisibility(View.GONE);

            holder.firstLine.setVisibility(View.VISIBLE);
            holder.secondLine.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);

            //set icon
            RoomAvatarLoader.showAvatar((int) roomInfo.getRoomId(), holder.avatar, roomCoverOptions);
            bindRoomName(holder, roomInfo);
            bindRoomTopic(holder, roomInfo);
            bindRoomOwner(holder, roomInfo);
            bindRoomActiveTime(holder, roomInfo);

            //hide some views
            hideRoomPlaceholder(holder, roomInfo);

            //remove click listener
            clearRoomClickListener(holder, roomInfo);

            holder.rankingLayout.setVisibility(android.view.View.GONE);

            //set properties
            bindRoomTypeIcon(holder, roomInfo.getLimitType());
            // These first values come from RoomInfo2. The type icon, unread label, member count
            // and speak icon are overwritten once loadRoomProperty answers successfully.
            bindRoomPrivateFlag(holder, roomInfo.getState());
            bindRoomUnreadCount(holder, roomInfo.getOnlineNum());
            bindRoomMemberCount(holder, roomInfo.getCharge());
            bindRoomMuteIcon(holder, roomInfo.isOpen());
            bindRoomDescription(holder, roomInfo);

            // Captured before the async call. The UI-thread task compares it with the holder's
            // boundRoomId at the moment the task runs.
            final long requestedRoomId = roomInfo.getRoomId();
            // The callback holds the row only through a weak reference, so a pending load does not
            // keep a scrolled-away row from being collected.
            RoomListManager.loadRoomProperty(roomInfo.getRoomId(), false, new ViewWeakCallback(convertView) {
                @Override
                public void onCallback(boolean success, RoomOnlineInfo onlineInfo) {
                    onRoomDetailLoaded(success, onlineInfo);
                }

                public void onRoomDetailLoaded(boolean success, final RoomOnlineInfo onlineInfo) {
                    // Failed loads are ignored, as are rows that were collected or no longer match
                    // the recorded hash. The synchronous values then stay on screen.
                    if (!success || isViewStale()) {
                        return;
                    }

                    // The holder is read from the row's current tag. The row may have been rebound
                    // since the request, which the UI-thread task checks through boundRoomId.
                    final RoomViewHolder viewHolder = (RoomViewHolder) getHeldView().getTag();
                    if (viewHolder != null) {
                        // The view updates are posted to the UI thread, since the thread the
                        // callback runs on is decided by RoomListManager.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row may now be bound to another room.
                                if (((RoomItemViewHolder) viewHolder).boundRoomId != requestedRoomId) {
                                    return;
                                }
                                bindRoomTypeIcon(viewHolder, onlineInfo.getLimitType());
                                // Passing 0 hides chargeText for every room whose properties have
                                // loaded.
                                bindRoomUnreadCount(viewHolder, 0);
                                bindRoomMemberCount(viewHolder, onlineInfo.getMemberCount());
                                bindRoomMuteIcon(viewHolder, onlineInfo.isOpen());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * On first use, decodes the placeholder drawable and rounds it with the room cover options.
     * Every later placeholder row of this adapter gets that same bitmap.
     */
    private Bitmap getDecoratingBitmap() {
        if (decoratingBitmap == null) {
            Bitmap origin = BitmapGenerator.decodeResource(getContext().getResources(), R.drawable.icon_chat_room_decorating);
            decoratingBitmap = ImageHelper.roundedIfNeeded(getContext().getResources(), origin, roomCoverOptions);
        }
        return decoratingBitmap;
    }

    private void bindRoomName(RoomViewHolder holder, RoomInfo2 roomInfo) {
        String roomName = roomInfo.getName();
        // A null name goes to the emoji parser untrimmed. Any other name has surrounding
        // whitespace cut before the parser builds the spannable text.
        if (roomName != null) {
            roomName = roomName.trim();
        }

        SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString(getContext(), roomName, ParseIOSEmoji.EmojiType.SMALL);
        holder.name.setText(text);
    }

    private void bindRoomDescription(RoomViewHolder humanHolder, RoomInfo2 roomInfo) {
        // The location line is hidden when the area is null or empty.
        humanHolder.location.setVisibility(TextUtils.isEmpty(roomInfo.getArea()) ? View.GONE : View.VISIBLE);
        humanHolder.location.setText(roomInfo.getArea());
    }

    private void bindRoomMemberCount(RoomViewHolder roomHolder, int count) {
        // Shows the count followed by the localized person suffix, so 12 becomes "12" plus that
        // suffix. A zero or negative count hides the label.
        if (count > 0) {
            roomHolder.onlineNumber.setVisibility(android.view.View.VISIBLE);
            roomHolder.onlineNumber.setText(String.valueOf(count) + getContext().getString(R.string.chat_room_person_suffix));
        } else {
            roomHolder.onlineNumber.setVisibility(android.view.View.GONE);
        }
    }

    private void bindRoomTopic(RoomViewHolder roomHolder, RoomInfo2 roomInfo) {
        String roomTopic = roomInfo.getIntro();
        // A null or empty topic is shown as an empty string.
        roomHolder.description.setText(TextUtils.isEmpty(roomTopic) ? "" : roomTopic);

        //make sure the room topic is in one line
        if (roomHolder.secondLine.getWidth() > 0) {
            float contentWidthDp = ViewHelper.px2dp(getContext(), roomHolder.secondLine.getWidth());
            ViewHelper.setEllipsize(roomHolder.description, roomHolder.description.getText(), contentWidthDp);
        }
    }

    private void bindRoomOwner(RoomViewHolder roomHolder, RoomInfo2 roomInfo) {
        // Shows the room tag's name in topicLabel, or hides the label when there is no tag model.
        final RoomTagModel roomTagInfo = roomInfo.getRoomTagInfo();
        if (roomTagInfo != null) {
            roomHolder.topicLabel.setVisibility(View.VISIBLE);
            roomHolder.topicLabel.setText(roomTagInfo.getTagName());
        } else {
            roomHolder.topicLabel.setVisibility(View.GONE);
        }
    }

    private void bindRoomTypeIcon(RoomViewHolder roomUIHolder, int type) {
        // Type 0 and any value outside 1 to 4 hide the lock icon, while 1 to 4 each pick their own
        // drawable. Both the cached limit type and the one from the online info pass through here.
        switch (type) {
            case 0:
                roomUIHolder.lockIcon.setVisibility(View.GONE);
                break;
            case 1:
                roomUIHolder.lockIcon.setVisibility(View.VISIBLE);
                roomUIHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock);
                break;
            case 2:
                roomUIHolder.lockIcon.setVisibility(View.VISIBLE);
                roomUIHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_member);
                break;
            case 3:
                roomUIHolder.lockIcon.setVisibility(View.VISIBLE);
                roomUIHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend);
                break;
            case 4:
                roomUIHolder.lockIcon.setVisibility(View.VISIBLE);
                roomUIHolder.lockIcon.setImageResource(R.drawable.icon_chat_room_notification_invite);
                break;
            default:
                roomUIHolder.lockIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void bindRoomPrivateFlag(RoomViewHolder roomHolder, int roomStatus) {
        // Only status 1 shows gamingIcon; every other value hides it.
        roomHolder.gamingIcon.setVisibility(roomStatus == 1 ? View.VISIBLE : View.GONE);
    }

    private void bindRoomUnreadCount(RoomViewHolder roomUINewHolder, int unReadCount) {
        // A zero or negative count hides chargeText. A positive count shows the number, so 3 shows
        // "3".
        if (unReadCount <= 0) {
            roomUINewHolder.chargeText.setVisibility(android.view.View.GONE);
            return;
        }
        roomUINewHolder.chargeText.setVisibility(android.view.View.VISIBLE);
        roomUINewHolder.chargeText.setText(String.valueOf(unReadCount));
    }

    private void bindRoomMuteIcon(RoomViewHolder roomUINewHolder, boolean isAllowSpeak) {
        // onlineIcon is shown when speaking is allowed and hidden otherwise.
        roomUINewHolder.onlineIcon.setVisibility(isAllowSpeak ? View.VISIBLE : View.GONE);
    }

    private void bindRoomActiveTime(RoomViewHolder roomHolder, RoomInfo2 roomInfo) {
        roomHolder.orderData.setVisibility(View.GONE);//不显示排序时间
        roomHolder.createDate.setVisibility(View.VISIBLE);
        // Seconds since the recently-viewed time, formatted the same way as the user rows'
        // last-login label.
        roomHolder.createDate.setText(ChatRoomHelper.formatElapsedTimeLong((System.currentTimeMillis() - roomInfo.getRecentlyViewTime()) / 1000));
    }

    private void hideRoomPlaceholder(RoomViewHolder roomHolder, RoomInfo2 roomInfo) {
        roomHolder.tag.setVisibility(View.GONE);
    }

    private void clearRoomClickListener(RoomViewHolder roomHolder, RoomInfo2 roomInfo) {
        roomHolder.subscribe.setVisibility(android.view.View.GONE);
        roomHolder.subscribeClock.setOnClickListener(null);
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type is returned directly as the view type, so it must be 0 or 1 to stay
        // below getViewTypeCount.
        TrackInfo item = (TrackInfo) getItem(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of rows: rooms and users.
        return 2;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Entry point from BaseListAdapter. Every item is cast to TrackInfo, so any other item
        // type throws ClassCastException.
        return createItemView((TrackInfo) item, position, convertView, parent);
    }

    /**
     * Base for RoomListManager callbacks that must not hold a list row strongly. It keeps the row
     * in a WeakReference, together with the row's hashCode at creation.
     */
    private abstract static class ViewWeakCallback implements CallbackCache.Callback<RoomOnlineInfo> {
        private int viewHash;
        private WeakReference<View> viewRef;

        public ViewWeakCallback(View view) {
            viewHash = view.hashCode();
            viewRef = new WeakReference<View>(view);
        }

        protected boolean isViewStale() {
            View view = viewRef.get();
            // Stale when the row has been collected or its hashCode differs from the recorded one.
            // A row recycled for another room is the same View object, so that case is covered by
            // the boundRoomId check in bindRoomItem.
            return view == null || view.hashCode() != viewHash;
        }

        protected View getHeldView() {
            // Can return null if the row is collected after isViewStale was checked.
            return viewRef.get();
        }
    }

    /**
     * Room holder that also records the id of the room last bound to the row.
     */
    static class RoomItemViewHolder extends RoomViewHolder {
        /**
         * Written on every room bind, and compared with the requested id in the UI-thread task.
         */
        long boundRoomId;

        public RoomItemViewHolder(View root) {
            super(root);
        }

    }

    /**
     * User row holder. It also receives the asynchronous user card and honor replies for the user
     * it was last bound to.
     */
    static class TrackUserViewHolder implements UserCardListener, UserHonorListener {
        public RecyclingImageView avatarView;
        public TextView nameView;
        public TextView genderAgeView;
        public TextView locationView;
        public ImageView networkIconView;
        public TextView officialIconView;
        public TextView lastLoginView;

        public ImageView charmView;
        public ImageView onlineView;
        public ImageView wealthView;

        public View layoutItem;
        /**
         * Set in bindTrackItem and returned by getUserID.
         */
        int userId;

        public TrackUserViewHolder(View root) {
            layoutItem = root.findViewById(R.id.layout_item);
            avatarView = (RecyclingImageView) root.findViewById(R.id.friend_avatar);
            nameView = (TextView) root.findViewById(R.id.friend_name);
            genderAgeView = (TextView) root.findViewById(R.id.friend_gender_and_age);
            locationView = (TextView) root.findViewById(R.id.friend_location);
            networkIconView = (ImageView) root.findViewById(R.id.icon_network_type);
            officialIconView = (TextView) root.findViewById(R.id.torvedor_official_icon);
            lastLoginView = (TextView) root.findViewById(R.id.friend_last_login_time);

            charmView = (ImageView) root.findViewById(R.id.charm_image);
            onlineView = (ImageView) root.findViewById(R.id.online_image);
            wealthView = (ImageView) root.findViewById(R.id.wealth_image);
        }

        private void bindUserCard(UserCard userCard) {
            // The nameView tag holds the user id set by bindTrackItem. A card for another user
            // means the row was rebound in the meantime, so that card is dropped. A null tag would
            // fail the Integer unboxing, so bindTrackItem must run first.
            int userId = (Integer) nameView.getTag();
            if (userId != userCard.getUserId()) {
                return;
            }

            // When FriendManager2 has no name for the user, the numeric id is shown instead, so
            // user 1234 shows "1234". Otherwise the display name is ellipsized with a limit of
            // 150f.
            if (TextUtils.isEmpty(FriendManager2.getUserName(userCard.getUserId()))){
                nameView.setText(String.valueOf(userId));
            }else {
                UserViewHelper.setDisplayNameEllipsize(nameView, userId, userCard, AppUtils.getContext(), 150f);
            }
            UserViewHelper.setGenderAgeColor(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
            bindLocation(userCard);
            hideNetworkIcon(userCard);
        }

        private void bindLocation(UserCard userCard) {
            if (TextUtils.isEmpty(userCard.getArea())) {
                locationView.setVisibility(View.GONE);
            } else {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(userCard.getArea());
            }
        }

        private void hideNetworkIcon(UserCard userCard) {
            networkIconView.setVisibility(View.GONE);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            bindUserCard(userCard);
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            UserViewHelper.setUserTag(charmView, userHonor.getCharm(), userHonor.getGender());
            UserViewHelper.setLevelBadge(onlineView, userHonor.getOnlineMinutes());
            UserViewHelper.setUserBadge(wealthView, userHonor.getWealth());
            // Each badge view is shown only if the helper above left it a drawable, and is hidden
            // otherwise.
            onlineView.setVisibility(onlineView.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthView.setVisibility(wealthView.getDrawable() != null ? View.VISIBLE : View.GONE);
            charmView.setVisibility(charmView.getDrawable() != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
