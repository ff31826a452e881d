/*
 * Shows one list that mixes friend requests (FriendApply) and group join requests (GroupRole),
 * both handled as FriendMessage. Binding picks a branch by runtime type and then by the item's
 * message type, which decides whether a coloured status label or an accept button is shown.
 * Accepting goes through onClick, which reads the item back from the clicked view's tag and sends
 * the matching request. A long press deletes the record on a background thread, and a tap opens a
 * user or group profile. Group names may load later, and they are applied only if the holder still
 * shows that group.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.time.TimeFormatter;
import common.ui.BaseListAdapter;

import database.FunctionDb;
import database.group.MemberApplyTable;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;
import friend.manager.FriendMediaChecker;
import friend.model.FriendApply;
import friend.model.FriendMessage;

import group.GroupProfileUI;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupRole;
import group.photo.GroupAvatarLoader;

import java.util.List;

/**
 * 好友申请列表适配器
 */
public class FriendApplyAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Round avatar style for user rows.
     */
    private ImageOptions avatarOptions;
    /**
     * Avatar style for group rows.
     */
    private ImageOptions cornerOptions;
    public FriendApplyAdapter(Context context, List<?> list) {
        super(context, list);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		avatarOptions = builder.build();

        // The same builder is reused, so cornerOptions keeps the rounded flag and both placeholder
        // drawables and only switches to corner rounding with a 2dp radius.
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        cornerOptions = builder.build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(Object data, int pos, View view, ViewGroup p) {
        // The list must hold FriendMessage objects, or this cast throws.
        return bindView((FriendMessage) data, pos, view, p);
    }

    @SuppressLint("InflateParams")
    public View bindView(FriendMessage message, int pos, View view, ViewGroup p) {
        View convertView;
        FriendApplyViewHolder holder;
        getItemViewType(pos);

        // New rows inflate the layout and build the holder once; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend_apply, null);
            holder = new FriendApplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (FriendApplyViewHolder) convertView.getTag();
        }

        // The time must be set first, because bindFriendApply appends the request source to the
        // same view. setText here also drops the suffix a recycled row had appended.
        bindTime(message, holder);
        // Only the branches that show the accept button set the layout's tag and listener again,
        // so an earlier item's are cleared here.
        holder.actionLayout.setTag(null);
        holder.actionLayout.setOnClickListener(null);

        // Any other FriendMessage subtype gets only its time set.
        if (message instanceof FriendApply) {
            bindFriendApply((FriendApply) message, holder);
        } else if (message instanceof GroupRole) {
            bindGroupApply((GroupRole) message, holder);
        }

        return convertView;
    }

    private void bindTime(FriendMessage message, FriendApplyViewHolder holder){
        // Seconds are turned into milliseconds. The 1000L factor makes the product a long, so
        // 3,000,000 seconds gives 3,000,000,000 ms instead of overflowing int.
        holder.timeView.setText(TimeFormatter.fullFormatter().formatTime(message.getTimestamp() * 1000L));
    }

    private void bindFriendApply(FriendApply apply, FriendApplyViewHolder holder) {
        AvatarOrnamentHelper.loadAvatar(apply.getUserId(), holder.avatarView, avatarOptions);
        // The request's title is passed as the fallback name.
        String userName = FriendManager2.getUserNameOrDefault(apply.getUserId(), apply.getTitle());
        SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
        // Emoji codes in the name become small images before the text is ellipsized to fit the
        // view.
        ViewHelper.setEllipsize(holder.nicknameView, sb, 180);


        // The tag is hidden on every friend row, since a recycled group row may have left it
        // visible.
        holder.groupTagView.setVisibility(View.GONE);

        // Types 1, 3 and 4 show a coloured status label, and only type 2 shows the accept button.
        // Any other value leaves the label and button as the recycled row had them.
        switch (apply.getMessageType()) {
            case 1:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.friend_apply_wait_verify);
                holder.actionView.setTextColor(0xFFFF6C00);
                break;
            case 2:
                holder.actionView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setTag(apply);
                holder.actionLayout.setTag(apply);
                // The button and the layout around it both carry the apply and this listener, so a
                // tap on either reaches onClick.
                holder.actionButton.setOnClickListener(this);
                holder.actionLayout.setOnClickListener(this);

                break;
            case 3:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.friend_apply_already_add);
                holder.actionView.setTextColor(0xFF9D9D9D);
                break;
            case 4:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.friend_apply_already_add);
                holder.actionView.setTextColor(0xFF9D9D9D);
                break;
            default:
                break;
        }
        // The applicant's message is shown as the detail line.
        holder.detailView.setText(apply.getApplyMessage());
        // Appended after the time bindTime set, separated by four spaces.
        holder.timeView.append("    " + FriendManager2.getApplyFromText(apply.getMode()));
    }

    private void bindGroupApply(final GroupRole apply, final FriendApplyViewHolder holder) {


        // Types 2 and 3 show the group, keyed by getLevel; all other types show the applicant,
        // keyed by getRank. targetId records the id shown, so a late group load can tell whether
        // the holder still belongs to this row.
        if (apply.getMessageType() == 2 || apply.getMessageType() == 3) {
            holder.targetId = apply.getLevel();
            GroupAvatarLoader.loadAvatar(apply.getLevel(), holder.avatarView, cornerOptions);
            GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(apply.getLevel());
            // A dirty cached entry starts a fetch, and the cached entry is still bound just below,
            // so the row shows the cached name while the fetch runs.
            if (groupInfo.isDirty())
                GroupInfoManager.getGroupInfo(apply.getLevel(), new Callback<GroupInfo>() {
                    @Override
                    public void onCallback(int requestId, int code, GroupInfo result) {
                        onGroupLoaded(requestId, code, result);
                    }

                    @Override
                    public void onTimeout(int requestId) {

                    }

                    public void onGroupLoaded(int requestId, int code, final GroupInfo result) {
                        // the holder may have been recycled for another item meanwhile
                        if (result == null || result.getGroupId() != holder.targetId) return;
                        // The view change is posted to the UI thread, and the callback's thread is
                        // not relied on.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindGroupName(holder, result);
                            }
                        });
                    }
                }, true);
            bindGroupName(holder, groupInfo);
        } else {
            holder.targetId = apply.getRank();
            AvatarOrnamentHelper.loadAvatar(apply.getRank(), holder.avatarView, avatarOptions);
            String userName = FriendManager2.getUserNameOrDefault(apply.getRank(), apply.getTitle());
            SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(holder.nicknameView, sb, 180);

        }


        // Types 1 and 3 show the grey added label. Type 2 shows added when GroupManager already
        // holds the group and waiting otherwise. Any other type shows the accept button.
        switch (apply.getMessageType()) {
            case 1:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.friend_apply_already_add);
                holder.actionView.setTextColor(0xFF9D9D9D);

                // Type 1 rows show the applicant, so the detail line uses the room-apply tip, not
                // the my-apply text.
                holder.detailView.setText(R.string.chat_room_apply_tip);

                break;
            case 2:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                if (GroupManager.containsGroupId(apply.getLevel())) {
                    holder.actionView.setText(R.string.friend_apply_already_add);
                    holder.actionView.setTextColor(0xFF9D9D9D);
                    holder.detailView.setText(R.string.group_my_apply);
                } else {
                    holder.actionView.setText(R.string.friend_apply_wait_verify);
                    holder.actionView.setTextColor(0xFFFF6C00);
                    holder.detailView.setText(R.string.group_my_apply);
                }
                break;
            case 3:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.friend_apply_already_add);
                holder.actionView.setTextColor(0xFF9D9D9D);

                holder.detailView.setText(R.string.group_my_apply);

                break;
            default:
                // The button and layout carry the GroupRole as tag, so onClick takes its group
                // branch.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                holder.actionButton.setTag(apply);
                holder.actionLayout.setTag(apply);
                holder.actionButton.setOnClickListener(this);
                holder.actionLayout.setOnClickListener(this);

                holder.detailView.setText(R.string.chat_room_apply_tip);
                break;
        }
        // The group tag is shown on every group row, undoing the hide from friend rows that used
        // this view before.
        holder.groupTagView.setVisibility(View.VISIBLE);
    }

    private void bindGroupName(final FriendApplyViewHolder holder, GroupInfo info) {


        // Surrounding whitespace is trimmed, and a null name is passed on unchanged.
        String groupName = info.getName() == null ? info.getName() : info.getName().trim();
        SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContext(),
                groupName, ParseIOSEmoji.EmojiType.SMALL);
		holder.nicknameView.setVisibility(View.VISIBLE);
        holder.nicknameView.setText(sb);
    }


    @Override
    public void onClick(View v) {
        // When offline, only a toast is shown and the request is not sent.
        if (!NetworkHelper.isAvailable(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        // The tag is the item bound in bindFriendApply or bindGroupApply; a null tag matches
        // neither branch, so nothing is sent.
        FriendMessage message = (FriendMessage) v.getTag();
        if (message instanceof FriendApply) {
            FriendApply apply = (FriendApply) v.getTag();
            FriendMediaChecker.hasLocalMediaFile(apply);
            // Accepts the request, passing the request's title and mode along with the user id.
            Friends.dealFriendApply(apply.getUserId(), apply.getTitle(), true, apply.getMode());
        } else if (message instanceof GroupRole) {
            GroupRole apply = (GroupRole) v.getTag();
            // Group requests are answered with the applicant id from getRank.
            GroupRequest.dealGroupApply(apply.getRank(), 1, "");
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Made final so the dialog listener and the background runnable can use it after this
        // method returns.
        final FriendMessage message = (FriendMessage) getItem(i);

        String[] items = {getString(R.string.common_delete)};
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0, the single delete entry, is handled.
                switch (which) {
                    case 0: {
                        // Database work runs on the common background thread, not the UI thread.
                        Dispatcher.runOnCommonThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message instanceof GroupRole) {
                                    // The group record is removed by applicant (getRank) and group
                                    // (getLevel), and then a message is sent through MessageProxy.
                                    DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).deleteByUserAndGroup(((GroupRole) message).getRank(), ((GroupRole) message).getLevel());
                                    MessageProxy.sendMessage(40130010, 0);
                                } else if (message instanceof FriendApply) {
                                    // Friend requests are not deleted here; the user's stored type
                                    // is updated with the item's message type.
                                    FriendManager2.updateFriendType(message.getUserId(), message.getMessageType());
                                }
                            }
                        });

                        break;
                    }
                }
            }
        });

        Dialog dialog = builder.create();
        // Back and outside taps both dismiss the dialog without deleting anything.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Consumes the long press, so onItemClick does not also run.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Friend requests open the user's home. Group rows open the group profile when getLevel is
        // non-zero, else the applicant's home when getRank is non-zero, and do nothing when both
        // are 0.
        if (getItem(i) instanceof FriendApply) {
            FriendHomeUI.start(getContext(), ((FriendMessage) getItem(i)).getUserId(), 9, 2, getContext().getClass().getSimpleName());
        } else if (getItem(i) instanceof GroupRole) {
            GroupRole apply = (GroupRole) getItem(i);
            if (apply.getLevel() != 0) {
                GroupProfileUI.start(getContext(), apply.getLevel());
            } else if (apply.getRank() != 0) {
                FriendHomeUI.start(getContext(), apply.getRank(), 0, 2, getContext().getClass().getSimpleName());
            }
        }
    }

    /**
     * Holds a row's child views, looked up once at inflation.
     */
    private static class FriendApplyViewHolder {
        RecyclingImageView avatarView;
        TextView nicknameView;
        TextView detailView;
        TextView actionView;
        TextView timeView;
        View actionButton;
        View groupTagView;
        View actionLayout;
        /**
         * The group or user id the row shows now; the group load callback compares it with the
         * loaded group id to skip rows that were recycled.
         */
        int targetId;

        public FriendApplyViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            nicknameView = (TextView) view.findViewById(R.id.text_nickname);
            detailView = (TextView) view.findViewById(R.id.text_detail);
            actionView = (TextView) view.findViewById(R.id.text_action);
            actionButton = view.findViewById(R.id.btn_action);
            timeView = (TextView) view.findViewById(R.id.friend_apply_time);
            groupTagView = view.findViewById(R.id.group_tag);
            actionLayout = view.findViewById(R.id.btn_action_layout);
        }
    }
}
