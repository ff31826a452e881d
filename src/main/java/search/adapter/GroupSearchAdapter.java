/*
 * Shows group search results as list rows and opens a chat or profile screen on tap. Each row is
 * first reset to a placeholder showing the group id, then filled from GroupInfoManager's cached
 * record. If that record is dirty, a fetch starts and its result is bound later on the UI thread.
 * The row's holder stores the group id it currently shows, and every bind checks it, so a late
 * result cannot overwrite a row that has since been recycled for another group. getKeyword, fed by
 * setSearchInfo, supplies the text highlighted in names and descriptions.
 */
package search.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.model2.GroupCategory;
import common.ui.BaseListAdapter;

import group.GroupChatUI;
import group.GroupProfileUI;
import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;
import search.model.SearchParams;

import java.util.ArrayList;

public class GroupSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, Refreshable {

    /**
     * Source of the highlight keyword; may be null, in which case getKeyword yields an empty
     * string.
     */
    private SearchParams searchInfo;
    /**
     * When false, bindTag is skipped and the tag keeps the GONE state set by fillPlaceholder.
     */
    private boolean showTag = true;
    /**
     * Built once in the constructor and shared by every row's avatar load.
     */
    private ImageOptions imageOptions;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getGroupView((GroupInfo) item, position, convertView, parent);
    }

    public GroupSearchAdapter(Context context) {
        super(context, new ArrayList<GroupInfo>());

        // Avatars get 2dp rounded corners and show default_avatar_failed both while loading and on
        // failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public View getGroupView(GroupInfo groupInfo, int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A recycled view brings its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_group_list, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Record the id before any binding: bindGroup and bindAvatar compare against it to drop
        // results meant for an earlier occupant of this row.
        holder.groupId = groupInfo.getGroupId();
        // Resetting first means a recycled row never shows the previous group while this one is
        // loading.
        fillPlaceholder(holder, groupInfo.getGroupId());

        // The cached record decides the path: dirty data starts a fetch and leaves the placeholder
        // up until it returns; otherwise the row is bound at once.
        GroupInfo group = GroupInfoManager.getGroupInfoOrDefault(groupInfo.getGroupId());
        if (group.isDirty()) {
            loadGroup(groupInfo.getGroupId(), holder);
        } else {
            bindAvatar(holder, group);
            bindGroup(holder, group);
        }

        return convertView;
    }

    /**
     * Binding is posted through Dispatcher.runOnUiThread rather than done inside the callback; a
     * null result or a timeout leaves the placeholder in place.
     */
    private void loadGroup(int groupId, GroupViewHolder holder) {
        GroupInfoManager.getGroupInfo(groupId, new Callback() {
            @Override
            public void onCallback(int groupId, int errorCode, Object data) {
                onGroupLoaded(groupId, errorCode, (GroupInfo) data);
            }

            @Override
            public void onTimeout(int groupId) {
            }

            public void onGroupLoaded(int groupId, int errorCode, GroupInfo info) {
                if (info != null) {
                    Dispatcher.runOnUiThread(() -> applyGroup(holder, info));
                }
            }

            private void applyGroup(GroupViewHolder holder, GroupInfo info) {
                bindGroup(holder, info);
                bindAvatar(holder, info);
            }
        }, true);
    }

    private void fillPlaceholder(GroupViewHolder holder, int groupId) {
        // The member count shows 0 until real data arrives; location and description are INVISIBLE
        // rather than GONE, so the row keeps its layout.
        holder.nameView.setText(String.valueOf(groupId));
        holder.locationView.setVisibility(View.INVISIBLE);
        String format = getString(R.string.group_member_count);
        holder.onlineView.setText(String.format(format, 0));
        holder.descriptionView.setVisibility(View.INVISIBLE);
        holder.tagView.setVisibility(View.GONE);
        holder.avatarView.setImageResource(R.drawable.default_avatar_failed);
    }

    private void bindGroup(GroupViewHolder holder, GroupInfo group) {
        // Example: a row first bound to group 10 and then recycled for group 20 has holder.groupId
        // 20, so a late load result for 10 returns here without touching it.
        if (holder.groupId != group.getGroupId()) {
            return;
        }

        bindName(holder, group);
        bindLocation(holder, group);
        bindDescription(holder, group);
        bindOnlineCount(holder, group);
        bindNotifyIcon(holder, group);
        if (showTag) {
            bindTag(holder, group);
        }
    }

    private void bindAvatar(GroupViewHolder holder, GroupInfo group) {
        if (holder.groupId != group.getGroupId()) {
            return;
        }

        GroupAvatarLoader.loadAvatar(group.getGroupId(), holder.avatarView, imageOptions);
        // The listener captures this group, so each re-bind replaces it with one for the current
        // group.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupProfileUI.start(getContext(), group.getGroupId());
            }
        });
    }


    private void bindName(GroupViewHolder holder, GroupInfo group) {
        String groupName = group.getName();
        // Only a non-null name is trimmed; a null name goes to the emoji formatter unchanged.
        if (groupName != null) {
            groupName = groupName.trim();
        }
        SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceColorString(getContext(), groupName, getKeyword(), ParseIOSEmoji.EmojiType.SMALL);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(ssb);
    }

    private void bindTag(GroupViewHolder holder, GroupInfo group) {
        GroupCategory category = GroupCategoryHelper.getCategory(group.getCategoryId());
        // An unknown category id yields null and hides the tag.
        if (category == null) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            // Text and 0.5dp border both take the category color. The background must be a
            // GradientDrawable, and mutate() gives this view its own copy so the stroke change
            // does not spread to other rows sharing that drawable.
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(category.getName());
            holder.tagView.setTextColor(category.getColor());
            (((GradientDrawable) holder.tagView.getBackground().mutate())).setStroke(ViewHelper.dp2px(getContext(), 0.5f), category.getColor());
        }
    }

    private void bindLocation(GroupViewHolder holder, GroupInfo group) {
        // INVISIBLE rather than GONE keeps the location slot's space when no area is set.
        if (TextUtils.isEmpty(group.getArea())) {
            holder.locationView.setVisibility(View.INVISIBLE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(group.getArea());
        }
    }

    private void bindDescription(GroupViewHolder holder, GroupInfo group) {
        holder.descriptionView.setVisibility(View.VISIBLE);

        // An empty introduction falls back to the default text, which gets no highlighting; only a
        // real introduction is highlighted with the keyword.
        if (TextUtils.isEmpty(group.getIntroduce())) {
            holder.descriptionView.setText(GroupCategoryHelper.getDefaultIntroduce(getContext()));
        } else {
            SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceColorString(getContext(), group.getIntroduce(), getKeyword(),
                    ParseIOSEmoji.EmojiType.SMALL);
            holder.descriptionView.setText(ssb);
        }
    }

    private void bindOnlineCount(GroupViewHolder holder, GroupInfo group) {
        String format = getString(R.string.group_member_count);
        // The format string receives the current and maximum member counts as two arguments.
        holder.onlineView.setText(String.format(format, group.getMemberCount(), group.getMaxMemberCount()));
        holder.onlineView.setVisibility(View.VISIBLE);
    }

    private void bindNotifyIcon(GroupViewHolder holder, GroupInfo groupInfo) {
        // Values 1 and 2 each show their own icon; any other value hides the icon.
        if (groupInfo.getDisturbSet() == 1) {
            holder.notifyView.setVisibility(View.VISIBLE);
            holder.notifyView.setImageResource(R.drawable.group_chat_icon_noalert);
        } else if (groupInfo.getDisturbSet() == 2) {
            holder.notifyView.setVisibility(View.VISIBLE);
            holder.notifyView.setImageResource(R.drawable.group_chat_icon_shield);
        } else {
            holder.notifyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter, so the position is resolved against whatever adapter
        // the list view actually holds.
        GroupInfo group = ((GroupInfo) parent.getAdapter().getItem(position));
        if (group != null) {
            // Membership is checked on the cached record, not on the clicked item: members go to
            // the chat screen, everyone else to the profile.
            if (GroupInfoManager.getGroupInfoOrDefault(group.getGroupId()).isMember()) {
                GroupChatUI.start(getContext(), group.getGroupId());
            } else {
                GroupProfileUI.start(getContext(), group.getGroupId());
            }
        }
    }

    public String getKeyword() {
        // Null params and a null keyword both give an empty string, so this method never returns
        // null.
        return searchInfo != null ? (searchInfo.getKeyword() == null ? "" : searchInfo.getKeyword()) : "";
    }

    @Override
    public <T> void refresh(T object) {
        // The argument is ignored; every visible row is rebuilt and re-read from the cache.
        this.notifyDataSetChanged();
    }

    public void setSearchInfo(SearchParams searchInfo) {
        this.searchInfo = searchInfo;
    }

    /**
     * Holds a row's views plus the group id the row currently shows.
     */
    private static class GroupViewHolder {

        int groupId;
        TextView nameView;
        TextView locationView;
        TextView onlineView;
        TextView descriptionView;
        RecyclingImageView avatarView;
        TextView tagView;
        ImageView notifyView;

        public GroupViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.group_room_name);
            locationView = (TextView) view.findViewById(R.id.group_room_location);
            onlineView = (TextView) view.findViewById(R.id.group_room_list_item_online_number);
            descriptionView = (TextView) view.findViewById(R.id.group_room_description);
            avatarView = (RecyclingImageView) view.findViewById(R.id.group_icon_avatar);
            tagView = (TextView) view.findViewById(R.id.group_label);
            notifyView = (ImageView) view.findViewById(R.id.group_msg_notify);
        }
    }
}
