package home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.time.TimeFormatter;
import common.ui.BaseListAdapter;
import common.widget.RedDotCountView;

import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;

import java.util.List;

import message.data.DraftEntity;
import message.data.Message2;
import message.list.CallLogItem;
import message.list.ImageItem;
import message.list.FriendNoticeItem;
import message.list.MessageListItem;
import message.list.ReferItem;
import message.list.RoomNotifyItem;
import message.list.SystemMessageItem;
import message.list.TextItem;
import message.manager.DraftBoxManager;

/**
 * Adapter for the pending-message list; each row is drawn according to the concrete
 * MessageListItem subclass.
 */
public class PendingMsgAdapter extends BaseListAdapter
{
    private ImageOptions avatarOptions;
    private ImageOptions roundedAvatarOptions;

    @Override
    public View getView(Object item, int position, View contentView, ViewGroup parent)
    {
        return bindItemView((MessageListItem) item, position, contentView, parent);
    }

    public PendingMsgAdapter(Context context, List list)
    {
        super(context, list);
        ImageOptions.Builder avatarOptionsBuilder = new ImageOptions.Builder();
        avatarOptionsBuilder.isRounded(true);
        avatarOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = avatarOptionsBuilder.build();

        ImageOptions.Builder roundedAvatarOptionsBuilder = new ImageOptions.Builder();
        roundedAvatarOptionsBuilder.isRounded(true);
        roundedAvatarOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        roundedAvatarOptionsBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        roundedAvatarOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        roundedAvatarOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        roundedAvatarOptions = roundedAvatarOptionsBuilder.build();
    }

    public View bindItemView(MessageListItem item, int position, View contentView, ViewGroup parent)
    {
        final PendingViewHolder holder;

        if (contentView == null)
        {
            // Inflated without a parent, so the root layout parameters of the item layout are not
            // applied.
            contentView = getLayoutInflater().inflate(R.layout.item_pending_msgs, null);
            holder = new PendingViewHolder();
            holder.rootView         = contentView.findViewById(R.id.pending_root);
            holder.iconView         = (RecyclingImageView) contentView.findViewById(R.id.pending_event_icon);
            holder.subIconView      = (ImageView) contentView.findViewById(R.id.pending_event_sub_icon);
            holder.stateView        = (ImageView) contentView.findViewById(R.id.pending_event_state);
            holder.titleView        = (TextView) contentView.findViewById(R.id.pending_event_title);
            holder.detailView       = (TextView) contentView.findViewById(R.id.pending_event_detail);
            holder.dateView         = (TextView) contentView.findViewById(R.id.pending_event_date);
            holder.redDotView       = (RedDotCountView) contentView.findViewById(R.id.pending_event_red_dot);
            holder.groupNotifyDot  =  contentView.findViewById(R.id.pending_group_msg_notify_red_dot);
            holder.groupNotifyIcon = (ImageView) contentView.findViewById(R.id.pending_group_msg_notify_single);
            holder.altMeView = (TextView) contentView.findViewById(R.id.alt_me);

            // One listener per row view; each item rebinds this holder when it changes, always on
            // the UI thread.
            holder.listener = new MessageListItem.Listener()
            {
                @Override
                public void onChanged(final MessageListItem item)
                {
                    Dispatcher.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            bindRow(item, holder);
                        }
                    });
                }
            };
            contentView.setTag(holder);
        }
        else
        {
            holder = (PendingViewHolder) contentView.getTag();
        }

        if (item != null)
        {
            // A recycled row hands its listener to the new item; the old item may still hold the
            // same listener and redraw this row if it changes later.
            item.setListener(holder.listener);
            bindRow(item, holder);
        }

        return contentView;
    }

    private void bindRow(MessageListItem item, PendingViewHolder viewHolder)
    {
        // Every view state that a branch below may change is reset first, because rows are
        // recycled between item types.
        viewHolder.titleView.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        viewHolder.detailView.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
        viewHolder.subIconView.setVisibility(View.GONE);
        viewHolder.groupNotifyIcon.setVisibility(View.GONE);
        viewHolder.groupNotifyDot.setVisibility(View.GONE);
        viewHolder.altMeView.setVisibility(View.GONE);
        viewHolder.stateView.setVisibility(View.GONE);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.detailView.setText(item.getContent());
        // A time of 0 hides the date; ReferItem rows turn it back on regardless.
        viewHolder.dateView.setVisibility(item.getTime() == 0 ? View.GONE : View.VISIBLE);
        // Item times are in seconds; formatTime multiplies by 1000 for the millisecond formatter.
        viewHolder.dateView.setText(formatTime(item.getTime()));
        // Read rows get a fixed ARGB background color; unread rows clear the background.
        if (item.isRead())
            viewHolder.rootView.setBackgroundColor(-789769);
        else
            viewHolder.rootView.setBackground(null);

        viewHolder.redDotView.reset();

        // Negative counts are treated as 0.
        if(item.getCount() > 0)
            viewHolder.redDotView.setCount(item.getCount());
        else
            viewHolder.redDotView.setCount(0);

        if (item instanceof SystemMessageItem)
        {
            ViewExtension.setImageResource(viewHolder.iconView, R.drawable.icon_message_sys_msg);
            viewHolder.titleView.setTextColor(Color.parseColor("#323232"));
        }
        else if (item instanceof TextItem)
        {
            ViewExtension.setImageResource(viewHolder.iconView, R.drawable.torvedor_official_avatar);
            showDraft(viewHolder, ((TextItem) item).getMessage(), 3);
        }
        else if (item instanceof CallLogItem)
        {
            ViewExtension.setImageResource(viewHolder.iconView, R.drawable.icon_message_call_log);
            if(item.getCount() > 0)
                viewHolder.detailView.setTextColor(Color.parseColor("#F2854C"));
        }
        else if (item instanceof RoomNotifyItem)
        {
            ViewExtension.setImageResource(viewHolder.iconView, R.drawable.icon_message_room_notify);
        }
        else if (item instanceof ReferItem)
        {
            // For ReferItem and ImageItem, getType() is passed as the group or user id for the
            // avatar.
            GroupAvatarLoader.loadAvatar(item.getType(), viewHolder.iconView, roundedAvatarOptions);
            viewHolder.subIconView.setVisibility(View.VISIBLE);
            viewHolder.subIconView.setImageResource(R.drawable.pending_msg_sub_group);
            viewHolder.dateView.setVisibility(View.VISIBLE);
            if(GroupChatManager.getReceivingMessage(item.getType()) != null)
                viewHolder.altMeView.setVisibility(View.VISIBLE);
            GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(item.getType());
            if (groupInfo != null)
            {
                // Any non-zero disturb setting swaps the numeric badge for a plain dot when
                // unread, or shows the mute icon when nothing is unread.
                if(groupInfo.getDisturbSet() != 0)
                {
                    if(item.getCount() > 0)
                    {
                        viewHolder.redDotView.setCount(0);
                        viewHolder.groupNotifyDot.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewHolder.groupNotifyIcon.setVisibility(View.VISIBLE);
                    }
                }
                // 1 selects the no-alert icon and 2 the shield icon; other non-zero values show
                // the icon without setting its image here.
                if(groupInfo.getDisturbSet() == 1)
                    viewHolder.groupNotifyIcon.setImageResource(R.drawable.group_chat_icon_noalert);
                else if(groupInfo.getDisturbSet() == 2)
                    viewHolder.groupNotifyIcon.setImageResource(R.drawable.group_chat_icon_shield);
            }
            // The send state is shown first so that a draft, if found, can hide it afterwards.
            showSendState(viewHolder, item);
            showDraft(viewHolder, ((ReferItem) item).getMessage(), 2);
        }
        else if (item instanceof FriendNoticeItem)
        {
            ViewExtension.setImageResource(viewHolder.iconView, R.drawable.icon_message_interaction_notify);

            FriendNoticeItem inter = (FriendNoticeItem) item;
            if (inter.getUnreadCount() > 0)
            {
                viewHolder.groupNotifyDot.setVisibility(View.VISIBLE);
            }

            // Notice type 4 shows the online text and 3 the room text; any other type keeps the
            // default content.
            if (inter.getNotice() != null && inter.getNotice().getExtra() == 4)
            {
                String detail = AppUtils.getContext().getString(R.string.message_chat_friend_notice_online, inter.getNotice().getTitle());
                viewHolder.detailView.setText(detail);
            }
            else if (inter.getNotice() != null && inter.getNotice().getExtra() == 3)
            {
                String detail = AppUtils.getContext().getString(R.string.message_chat_friend_notice_room, inter.getNotice().getTitle());
                viewHolder.detailView.setText(detail);
            }

        }
        else if (item instanceof ImageItem)
        {
            ImageItem image = (ImageItem) item;
            AvatarOrnamentHelper.loadAvatar(image.getType(), viewHolder.iconView, avatarOptions);
            showSendState(viewHolder, item);
            showDraft(viewHolder, image.getMessage(), 1);
        }
    }

    /**
     * When a draft exists for this chat, its text replaces the detail with a colored prefix and
     * hides the send-state mark; otherwise nothing changes.
     */
    private void showDraft(PendingViewHolder viewHolder, Message2 item, int type)
    {
        DraftEntity draft = DraftBoxManager.findDraftFor(type, item);
        if (draft != null)
        {
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.stateView.setImageResource(0);
            Resources resources = viewHolder.detailView.getContext().getResources();
            String draf = resources.getString(R.string.message_chat_draft_pre);
            String full = draf + draft.getMsg();
            ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.profile_red));
            SpannableString str = new SpannableString(full);
            // Only the prefix is colored, e.g. a 3-char prefix gets the span over 0..3.
            str.setSpan(span, 0, draf.length(), 0);
            // Emoji parsing runs after the span is set so the colored prefix is kept in the
            // result.
            SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), str, ParseIOSEmoji.EmojiType.SMALL);
            viewHolder.detailView.setText(text);
        }
    }

    // 3 shows the send-failed mark, 1 and 5 the sending arrow
    private void showSendState(PendingViewHolder viewHolder, MessageListItem item)
    {
        if(item.getPriority() == 3)
        {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setImageResource(R.drawable.message_send_fail);
        }
        else if((item.getPriority() == 1 || item.getPriority() == 5))
        {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setImageResource(R.drawable.arrow_sending);
        }
        else
        {
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.stateView.setImageResource(0);
        }
    }

    private String formatTime(long timeSeconds)
    {
        // Seconds to milliseconds; e.g. 1700000000 becomes 1700000000000.
        return TimeFormatter.shortFormatter().formatTime(timeSeconds * 1000L);
    }

    private static class PendingViewHolder
    {
        MessageListItem.Listener listener;
        View                     rootView;
        RecyclingImageView       iconView;
        ImageView                subIconView;
        ImageView                stateView;
        TextView                 titleView;
        TextView                 detailView;
        TextView                 dateView;
        RedDotCountView          redDotView;
        View                     groupNotifyDot;
        ImageView                groupNotifyIcon;
        TextView altMeView;
    }
}
