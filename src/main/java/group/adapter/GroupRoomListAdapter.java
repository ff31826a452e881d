/*
 * Lists groups, one row per group. getView first fills a placeholder, with the group id as the
 * name, zero members and the default avatar, then binds text from GroupInfoManager's cached entry.
 * When that entry is dirty it requests fresh info and binds it through the handler, but only if
 * the row still shows that group. The avatar and its click-through to the group profile are bound
 * only for a clean cached entry or after a load completes, and the category label only when
 * showLabel was set.
 */
package group.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.model2.GroupCategory;
import common.ui.BaseListAdapter;

import group.GroupProfileUI;
import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;

import java.util.ArrayList;

public class GroupRoomListAdapter extends BaseListAdapter<GroupInfo> {
    /**
     * Used to post row binding after a group load returns.
     */
    private Handler handler;
    private boolean isSelectable;
    private boolean showLabel;
    private ImageOptions avatarOptions;

    public GroupRoomListAdapter(Context context, Handler handler, boolean isSelectable, boolean showLabel) {
        super(context);
        // Starts with an empty list so the adapter has a list before any data arrives.
        setItems(new ArrayList<>());
        this.handler = handler;
        this.isSelectable = isSelectable;
        this.showLabel = showLabel;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        // Avatars get rounded corners with a 2 dp radius converted to pixels.
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0f));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(GroupInfo entity, int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder;
        // A new holder is made when the view is absent or its tag is not a RoomViewHolder; an
        // existing view is reused in that case and only its children are looked up again.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RoomViewHolder)) {
            holder = new RoomViewHolder();
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_group_list, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.group_room_name);
            holder.locationView = (TextView) convertView.findViewById(R.id.group_room_location);
            holder.onlineView = (TextView) convertView.findViewById(R.id.group_room_list_item_online_number);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.group_room_description);
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.group_icon_avatar);
            holder.labelView = (TextView) convertView.findViewById(R.id.group_label);
            holder.notifyView = (ImageView) convertView.findViewById(R.id.group_msg_notify);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        // Recorded before loading so the load callback can compare against it.
        holder.roomId = entity.getGroupId();
        showPlaceholder(holder, entity.getGroupId());
        GroupInfo room = GroupInfoManager.getGroupInfoOrDefault(entity.getGroupId());
        // A dirty entry triggers a load and leaves the placeholder avatar in place until the
        // result arrives.
        if (room.isDirty()) {
            loadRoom(entity.getGroupId(), holder);
        } else {
            bindAvatar(holder, room);
        }
        // Text fields are bound from the cached entry in both cases, replacing the placeholder.
        bindRoom(holder, room);
        return convertView;
    }

    private void loadRoom(int roomId, RoomViewHolder viewHolder) {
        GroupInfoManager.getGroupInfo(roomId, new Callback<GroupInfo>() {
            // On timeout nothing changes, so the row keeps its cached or placeholder values.
            @Override
            public void onTimeout(int reqId) {
            }

            @Override
            public void onCallback(int reqId, int result, final GroupInfo room) {
                onRoomInfoReceived(reqId, result, room);
            }

            public void onRoomInfoReceived(int reqId, int res, final GroupInfo room) {
                // ignore results for a view that has been recycled to another room
                if (room == null || room.getGroupId() != viewHolder.roomId) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindRoom(viewHolder, room);
                        bindAvatar(viewHolder, room);
                    }
                });
            }
        }, true);
    }

    /**
     * Resets every field a previous group may have left on a reused row.
     */
    private void showPlaceholder(RoomViewHolder viewHolder, int roomId) {
        viewHolder.nameView.setText(String.valueOf(roomId));
        viewHolder.locationView.setVisibility(View.INVISIBLE);
        String memCount = getString(R.string.group_member_count);
        // The count shows zero until real data is bound.
        viewHolder.onlineView.setText(String.format(memCount, 0));
        viewHolder.descriptionView.setVisibility(View.INVISIBLE);
        viewHolder.labelView.setVisibility(View.GONE);
        viewHolder.avatarView.setImageResource(R.drawable.default_avatar_failed);
    }

    private void bindRoom(RoomViewHolder viewHolder, GroupInfo room) {
        bindName(viewHolder, room);
        bindLocation(viewHolder, room);
        bindDescription(viewHolder, room);
        bindMemberCount(viewHolder, room);
        bindNotifyIcon(viewHolder, room);
        // The category label is bound only when enabled; the placeholder has already hidden it.
        if (showLabel) {
            bindLabel(viewHolder, room);
        }
    }

    private void bindAvatar(final RoomViewHolder viewHolder, final GroupInfo room) {
        GroupAvatarLoader.loadAvatar(room.getGroupId(), viewHolder.avatarView, avatarOptions);
        // The listener is set again on each bind so it opens the profile of the group now shown.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupProfileUI.start(getContext(), room.getGroupId());
            }
        });
    }

    private void bindName(RoomViewHolder viewHolder, GroupInfo room) {
        String roomName = room.getName();
        // The name is trimmed when present; a null name is passed on as null.
        if (roomName != null) roomName = roomName.trim();
        SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContext(), roomName, ParseIOSEmoji.EmojiType.SMALL);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(sb);
    }

    private void bindLabel(RoomViewHolder viewHolder, GroupInfo room) {
        GroupCategory category = GroupCategoryHelper.getCategory(room.getCategoryId());
        if (category == null) {
            viewHolder.labelView.setVisibility(View.GONE);
        } else {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(category.getName());
            viewHolder.labelView.setTextColor(category.getColor());
            // mutate() gives this view its own drawable state, so changing the stroke does not
            // alter other views sharing the same background; the stroke is 0.5 dp in the category
            // colour.
            GradientDrawable drawable = (GradientDrawable) viewHolder.labelView.getBackground().mutate();
            drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), category.getColor());
        }
    }

    private void bindLocation(RoomViewHolder viewHolder, GroupInfo room) {
        String location = room.getArea();
        // INVISIBLE keeps the location's space in the row.
        if (TextUtils.isEmpty(location)) {
            viewHolder.locationView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(room.getArea());
        }
    }

    private void bindMemberCount(RoomViewHolder viewHolder, GroupInfo room) {
        String memCount = getString(R.string.group_member_count);
        // The format receives the member count and then the maximum member count.
        viewHolder.onlineView.setText(String.format(memCount, room.getMemberCount(), room.getMaxMemberCount()));
        viewHolder.onlineView.setVisibility(View.VISIBLE);
    }

    private void bindDescription(RoomViewHolder viewHolder, GroupInfo room) {
        viewHolder.descriptionView.setVisibility(View.VISIBLE);
        // An empty introduction falls back to the default text from GroupCategoryHelper.
        if (TextUtils.isEmpty(room.getIntroduce())) {
            viewHolder.descriptionView.setText(GroupCategoryHelper.getDefaultIntroduce(getContext()));
        } else {
            viewHolder.descriptionView.setText(ParseIOSEmoji.getContainFaceString(getContext(), room.getIntroduce(), ParseIOSEmoji.EmojiType.SMALL));
        }
    }

    private void bindNotifyIcon(RoomViewHolder viewHolder, GroupInfo room) {
        // Setting 1 shows the no-alert icon, 2 the shield icon, and any other value hides the
        // icon.
        if (room.getDisturbSet() == 1) {
            viewHolder.notifyView.setVisibility(View.VISIBLE);
            viewHolder.notifyView.setImageResource(R.drawable.group_chat_icon_noalert);
        } else if (room.getDisturbSet() == 2) {
            viewHolder.notifyView.setVisibility(View.VISIBLE);
            viewHolder.notifyView.setImageResource(R.drawable.group_chat_icon_shield);
        } else {
            viewHolder.notifyView.setVisibility(View.GONE);
        }
    }

    private static class RoomViewHolder {
        /**
         * Group id the row currently shows; load callbacks compare against it.
         */
        int roomId;
        TextView nameView;
        TextView locationView;
        TextView descriptionView;
        RecyclingImageView avatarView;
        TextView onlineView;
        TextView labelView;
        ImageView notifyView;
    }
}
