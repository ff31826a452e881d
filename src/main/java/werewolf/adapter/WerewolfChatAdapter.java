/*
 * Feeds a werewolf game room's chat list. getExtraItemType turns each Message2's media type,
 * message type and direction into a view-type code, createExtraViewHolder turns that code into one
 * of the nested holders, and each holder's bindData fills its layout from the data objects
 * attached to the message. Every holder first runs MessageHolder.bindData, which tells the
 * OnLastItemBoundListener when the final position is bound. Long-pressing a left or right chat
 * message opens a copy/report menu whose visibility is reported through
 * OnDialogVisibilityListener. The gift-ranking and vote-result holders share the rounded avatar
 * ImageOptions built once in the constructor.
 */
package werewolf.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.StateButton;

import zalvira.hall.ZalviRaManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.util.UserCardManager;
import common.widget.recyclerview.AdvancedAdapter;
import common.widget.recyclerview.AdvancedViewHolder;
import friend.manager.FriendManager2;
import gift.image.GiftImageLoader;
import message.data.BubbleData;
import message.data.EmojiData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.IntMessageData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.data.VoiceAttachmentData;
import message.data.WerewolfVoteData;
import message.manager.MessageUtils;
import message.manager.VoicePlayerManager;
import message.widget.MessageLayout;
import message.widget.MessageLeftInviteView;
import message.widget.MessageTipsView;
import werewolf.widget.VoteResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Starts with an empty list; getExtraItemType reads items by position from the base adapter's
 * differ.
 */
public class WerewolfChatAdapter extends AdvancedAdapter<Message2> {
    /**
     * Optional; while null, dialog show and dismiss events are not reported.
     */
    private OnDialogVisibilityListener dialogVisibilityListener;
    /**
     * Built once so every avatar load here gets the same fully rounded style and the same
     * placeholder for loading and failure.
     */
    private ImageOptions imageOptions;

    /**
     * Optional callback fired from MessageHolder.bindData; while null it is skipped.
     */
    private OnLastItemBoundListener lastItemListener;

    public WerewolfChatAdapter() {
        super(new ArrayList<>(), Message2.class);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public void setLastItemListener(OnLastItemBoundListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    @Override
    public AdvancedViewHolder<Message2> createExtraViewHolder(ViewGroup parent, int viewType) {
        // Each code that getExtraItemType can return needs a case here; a code without a case
        // returns null.
        switch (viewType) {
            case 0:
                return new LeftMessageHolder(parent);
            case 1:
                return new RightMessageHolder(parent);
            case 2:
                return new TipsHolder(parent);
            case 3:
                return new LeftInviteHolder(parent);
            case 4:
                return new GiftRankingHolder(parent);
            case 6:
                return new GrabGiftHolder(parent);
            case 7:
                return new VoteResultHolder(parent);
            case 8:
                return new JudgeHolder(parent);
            default:
                return null;
        }
    }

    @Override
    protected boolean areContentsTheSame(Message2 oldItem, Message2 newItem) {
        // Content equality rests only on the sequence id, so two messages with the same seq id
        // count as unchanged even if their attached data differ.
        return oldItem.getSeqId() == newItem.getSeqId();
    }

    @Override
    protected int compareItems(Message2 oldItem, Message2 newItem) {
        return -1;
    }

    @Override
    protected boolean areItemsTheSame(Message2 oldItem, Message2 newItem) {
        return false;
    }

    @Override
    public int getExtraItemType(int position) {
        int itemType;
        // Checks run in order and the first match wins. Media type 20 is tested before message
        // type, so a message with msgType 3 and mediaType 20 becomes a judge item (8), not a tip
        // (2).
        if (differ.get(position).getMediaType() == 20) {
            itemType = 8;
        } else if (differ.get(position).getMsgType() == 3 || differ.get(position).getMediaType() == 8) {
            itemType = 2;
        } else if (differ.get(position).getMsgType() == 5) {
            itemType = 4;
        } else if (differ.get(position).getMsgType() == 7) {
            itemType = 6;
        } else if (differ.get(position).getMediaType() == 1001) {
            itemType = 7;
        } else {
            // Ordinary chat falls through to direction: ioType 0 maps to the right-hand holder (1)
            // and any other ioType maps to the left-hand holder (0).
            itemType = differ.get(position).getIoType() == 0 ? 1 : 0;
        }
        return itemType;
    }


    /**
     * Joins a chat room from the gift-ranking button and stops at the first failing precondition,
     * which shows a notice instead.
     */
    private void enterChatRoom(Context context, int roomId) {
        // The cast requires the item view's context to be a BaseActivity; any other context throws
        // ClassCastException.
        BaseActivity hostActivity = (BaseActivity) context;
        // The network check comes first; if it reports a problem, nothing after it runs.
        if (hostActivity.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            hostActivity.showToast(R.string.common_network_poor);
            return;
        }

        // A system phone call in progress blocks joining, with its own toast.
        if (PhoneHelper.isSystemCalling(hostActivity)) {
            hostActivity.showToast(R.string.message_sys_tel_be_used);
            return;
        }

        JoinRoom joinRoom = new JoinRoom(roomId, 2, 1, "");
        RoomJoinManager.requestJoinRoom(hostActivity, joinRoom);
    }

    /**
     * State 3 shows the state view with empty text. Every other state hides it, which also resets
     * a recycled holder that showed it before.
     */
    private void updateRightStateView(RightMessageHolder holder, Message2 msg) {
        if (msg.getState() == 3) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("");
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
    }

    private void hideDateView(MessageHolder holder) {
        holder.dateView.setVisibility(View.GONE);
    }

    /**
     * Builds the long-press menu from what the message carries. Copy is added only for text or
     * long-text content. Report is added only for non-emoji messages from someone other than the
     * current user and other than user 10033. When neither item applies, no dialog is shown.
     */
    private void showMessageMenu(MessageHolder holder, Message2 message) {
        List<String> items = new ArrayList<>();
        Context context = holder.itemView.getContext();

        if (message.getDataOf(TextData.class) != null || message.getDataOf(LongTextAttachmentData.class) != null) {
            items.add(context.getString(R.string.common_copy));
        }

        if (message.getDataOf(EmojiData.class) == null && message.getUserId() != MasterManager.getMasterId()
                && message.getUserId() != 10033) {
            items.add(context.getString(R.string.common_accuse));
        }

        if (items.size() > 0) {
            // The array is final so the click listener can map the tapped index back to its label.
            final String[] items2 = new String[items.size()];
            items.toArray(items2);

            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
            builder.setTitle(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
            builder.setItems(items2, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A choice is matched by comparing its label against the same string
                    // resources, so the order in which items were added does not matter.
                    if (items2[which].equals(context.getString(R.string.common_copy))) {
                        MessageUtils.copyMessageText(context, message);
                    } else if (items2[which].equals(context.getString(R.string.common_accuse))) {
                        showZalviRaNotice(context, message);
                    } else if (items2[which].equals(context.getString(R.string.message_voice_mode_in_call))) {
                        UserSettings.setVoicePlayMode(3);
                        VoicePlayerManager.getInstance().setSpeakerOn(false);
                    } else if (items2[which].equals(context.getString(R.string.message_voice_mode_normal))) {
                        UserSettings.setVoicePlayMode(0);
                        VoicePlayerManager.getInstance().setSpeakerOn(true);
                    } else {
                        // A label that matches none of the known strings is handed to the message
                        // layout.
                        holder.messageLayout.handleContextMenuItem(items2[which]);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // Both show and dismiss go to the listener, so it receives true and then false for
            // each menu, including one cancelled by a tap outside.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    if (dialogVisibilityListener != null) {
                        dialogVisibilityListener.onDialogVisibilityChanged(true);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialogVisibilityListener != null) {
                        dialogVisibilityListener.onDialogVisibilityChanged(false);
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Reports the message's sender, name and content; the chat type is 3 for media types 1 and 31
     * and 1 for everything else.
     */
    private void showZalviRaNotice(Context context, Message2 message) {
        int chatType = (message.getMediaType() == 1 || message.getMediaType() == 31) ? 3 : 1;
        int uId = message.getUserId();
        String nName = message.getUserName();
        // The report text stays empty when the message carries none of the data types checked
        // below.
        String txt = "";
        // Data types are tried in priority order: voice, then long text, then text, then gift
        // spread. Voice is reported as web path, a hash sign, then duration, so path p with
        // duration 12 gives p#12.
        if (message.getDataOf(VoiceAttachmentData.class) != null) {
            VoiceAttachmentData attachmentData = message.getDataOf(VoiceAttachmentData.class);
            txt = attachmentData.getWebPath() + "#" + attachmentData.getDuration();
        } else if (message.getDataOf(LongTextAttachmentData.class) != null) {
            LongTextAttachmentData attachmentData = message.getDataOf(LongTextAttachmentData.class);
            // Long text not held in memory is read from its local file.
            if (TextUtils.isEmpty(attachmentData.getText())) {
                txt = StorageUtil.readText(attachmentData.getLocalPath());
            } else {
                txt = attachmentData.getText();
            }
        } else if (message.getDataOf(TextData.class) != null) {
            txt = message.getDataOf(TextData.class).getText();
        } else if (message.getDataOf(GiftSpreadData.class) != null) {
            txt = message.getDataOf(GiftSpreadData.class).getGiverName();
            // A gift spread without a giver name reports the default tip string instead.
            if (TextUtils.isEmpty(txt)) {
                txt = context.getString(R.string.chat_room_distribute_gift_default_tip);
            }
        }
        ZalviRaManager.reportMessage(chatType, uId, nName, txt);
    }

    public void setDialogVisibilityListener(OnDialogVisibilityListener dialogVisibilityListener) {
        this.dialogVisibilityListener = dialogVisibilityListener;
    }

    public interface OnDialogVisibilityListener {
        void onDialogVisibilityChanged(boolean visibility);
    }

    public interface OnLastItemBoundListener {
        void onLastItemBound();
    }

    /**
     * Base class for every holder. Only subclasses whose layouts have the four view fields fill
     * them, so code that uses those fields must allow for null.
     */
    abstract class MessageHolder extends AdvancedViewHolder<Message2> {
        TextView dateView;
        MessageLayout messageLayout;
        StateButton seatButton;
        TextView nameView;

        MessageHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        /**
         * Resets and hides the message layout, so a recycled holder shows nothing of its previous
         * message until bindMessage succeeds again.
         */
        public void clearMessage() {
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void bindData(Message2 message) {
            // Fires each time the last row is bound, including rebinds, not just the first time.
            if (getAdapterPosition() == getItemCount() - 1) {
                if (lastItemListener != null) {
                    lastItemListener.onLastItemBound();
                }
            }
        }
    }

    private class LeftMessageHolder extends MessageHolder {

        LeftMessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_werewolf_message_left);
            dateView = itemView.findViewById(R.id.item_chat_room_group_chat_left_date);
            seatButton = itemView.findViewById(R.id.item_left_seat);
            nameView = itemView.findViewById(R.id.item_chat_room_group_chat_left_name);
            messageLayout = itemView.findViewById(R.id.left_message_layout);
        }

        /**
         * Clears the holder first, then strips BubbleData from the message, so the layout is bound
         * without it.
         */
        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            clearMessage();
            message.removeDataOfClass(BubbleData.class);
            seatButton.setEnabled(false);
            nameView.setEnabled(false);
            seatButton.setUnableBackgroundColor(0xFFE5A402);
            IntMessageData intMessageData = message.getDataOf(IntMessageData.class);
            // Seat label: a missing IntMessageData or a value of 0 shows the auditor string. Any
            // other value shows the number followed by a fixed suffix, so 5 is shown as 5 plus the
            // suffix.
            if (intMessageData != null) {
                if (intMessageData.getValue() == 0) {
                    seatButton.setText(R.string.werewolf_auditor);
                } else {
                    seatButton.setText(intMessageData.getValue() + "号");
                }
            } else {
                seatButton.setText(R.string.werewolf_auditor);
            }
            nameView.setText(message.getUserName());
            hideDateView(this);
            // The long-click listener is attached only when bindMessage reports success; otherwise
            // the layout stays hidden by clearMessage.
            if (messageLayout.bindMessage(message)) {
                messageLayout.setVisibility(View.VISIBLE);
                messageLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(LeftMessageHolder.this, message);
                        // Returning false leaves the long press unconsumed, so other handlers on
                        // the view can still react.
                        return false;
                    }
                });
            }
        }
    }

    private class RightMessageHolder extends MessageHolder {
        TextView stateView;

        RightMessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_werewolf_message_right);
            dateView = itemView.findViewById(R.id.item_chat_room_group_chat_right_date);
            seatButton = itemView.findViewById(R.id.item_right_seat);
            nameView = itemView.findViewById(R.id.item_chat_room_group_chat_right_name);
            messageLayout = itemView.findViewById(R.id.right_message_layout);
            stateView = itemView.findViewById(R.id.item_chat_room_group_chat_right_state);
        }

        /**
         * Follows the same steps as the left holder, plus the send-state indicator set by
         * updateRightStateView.
         */
        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            clearMessage();
            message.removeDataOfClass(BubbleData.class);
            seatButton.setEnabled(false);
            seatButton.setUnableBackgroundColor(0xFFE5A402);
            nameView.setEnabled(false);
            IntMessageData intMessageData = message.getDataOf(IntMessageData.class);
            if (intMessageData != null) {
                if (intMessageData.getValue() == 0) {
                    seatButton.setText(R.string.werewolf_auditor);
                } else {
                    seatButton.setText(intMessageData.getValue() + "号");
                }
            } else {
                seatButton.setText(R.string.werewolf_auditor);
            }
            nameView.setText(message.getUserName());
            hideDateView(this);
            updateRightStateView(this, message);
            if (messageLayout.bindMessage(message)) {
                messageLayout.setVisibility(View.VISIBLE);
                messageLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(RightMessageHolder.this, message);
                        return false;
                    }
                });
            }
        }
    }

    private class TipsHolder extends MessageHolder {
        MessageTipsView tipsView;

        TipsHolder(ViewGroup parent) {
            super(parent, R.layout.item_message_tips);
            dateView = itemView.findViewById(R.id.text_date);
            tipsView = itemView.findViewById(R.id.item_tips_view);
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            hideDateView(this);
            tipsView.bindMessage(message, 8);
        }
    }

    private class LeftInviteHolder extends MessageHolder {
        MessageLeftInviteView inviteView;

        LeftInviteHolder(ViewGroup parent) {
            super(parent, R.layout.item_message_invite_left);
            dateView = itemView.findViewById(R.id.text_date);
            inviteView = itemView.findViewById(R.id.item_invite_view);
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            hideDateView(this);
            inviteView.bind(message);
        }
    }

    private class GiftRankingHolder extends MessageHolder {
        RecyclingImageView sendIconView;
        RecyclingImageView reviveIconView;
        RecyclingImageView giftImageView;
        TextView giftButton;

        GiftRankingHolder(ViewGroup parent) {
            super(parent, R.layout.item_chat_hall_gift_ranking);
            dateView = itemView.findViewById(R.id.text_date);
            sendIconView = itemView.findViewById(R.id.chat_room_all_send_icon);
            reviveIconView = itemView.findViewById(R.id.chat_room_all_revice_icon);
            giftImageView = itemView.findViewById(R.id.chat_room_all_gift_img);
            giftButton = itemView.findViewById(R.id.chat_room_all_gift_btn);
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            // Requires every message routed here by msgType 5 to carry GiftNotifyData; a missing
            // one throws NullPointerException on the next line.
            final GiftNotifyData notifyData = message.getDataOf(GiftNotifyData.class);
            hideDateView(this);

            GiftImageLoader.loadProductIcon(notifyData.getProductId(), giftImageView);
            AvatarOrnamentHelper.loadAvatar(notifyData.getGiverId(), sendIconView, imageOptions);
            AvatarOrnamentHelper.loadAvatar(notifyData.getReceiverId(), reviveIconView, imageOptions);

            // Each bind replaces the listener, so the button joins the room whose id comes from
            // getTicketBonus of the message currently shown.
            giftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    enterChatRoom(itemView.getContext(), notifyData.getTicketBonus());
                }
            });
        }
    }

    private class GrabGiftHolder extends MessageHolder {
        TextView prefixView;
        TextView flowerView;
        TextView overView;
        /**
         * Remembers the last bound message so late user-card callbacks can tell whether this
         * holder still shows it.
         */
        Message2 boundMessage;

        GrabGiftHolder(ViewGroup parent) {
            super(parent, R.layout.item_chat_room_daodao_grab_gift);
            prefixView = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_prefix);
            flowerView = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_flower);
            overView = itemView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_over);
            prefixView.setTextColor(itemView.getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_3_color));
            overView.setTextColor(itemView.getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_3_color));
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            boundMessage = message;
            GiftGrabData2 data = message.getDataOf(GiftGrabData2.class);
            // Without GiftGrabData2 the text views keep whatever the previous binding set.
            if (data == null) {
                return;
            }

            // Each name comes from DataUtils.checkStr over the name in the data and the cached
            // user name; an empty result triggers a card request below.
            String giverName = DataUtils.checkStr(data.getGiverName(), UserCardManager.getUserName(data.getGiftGrabId()));
            String receiverName = DataUtils.checkStr(data.getReceiverName(), UserCardManager.getUserName(data.getReceiverId()));
            // Three cases by who is involved: the current user as both grabber and receiver, the
            // current user as grabber only, or anyone else. The over line appears only in the
            // first two cases, and only when the product id is 3.
            if (data.getGiftGrabId() == MasterManager.getMasterId() && data.getReceiverId() == MasterManager.getMasterId()) {
                prefixView.setText(R.string.chat_room_daodao_grab_gift_notify_prefix_format_3);
                if (data.getProductId() == 3) {
                    AppLogger.d("msg.getState()================" + data.getProductId());
                    String overViewText = itemView.getContext().getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                    overView.setText(String.format(overViewText));
                    overView.setVisibility(View.VISIBLE);
                } else {
                    overView.setVisibility(View.GONE);
                }
            } else if (data.getGiftGrabId() == MasterManager.getMasterId()) {
                String value = itemView.getContext().getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_2);
                // The receiver name is shortened by abbreviateName before it is formatted into the
                // prefix.
                prefixView.setText(String.format(value, UserCardManager.abbreviateName(receiverName)));
                if (data.getProductId() == 3) {
                    String overViewText = itemView.getContext().getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                    overView.setText(String.format(overViewText));
                    overView.setVisibility(View.VISIBLE);
                } else {
                    overView.setVisibility(View.GONE);
                }
            } else {
                String value = itemView.getContext().getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_1);
                prefixView.setText(String.format(value, UserCardManager.abbreviateName(giverName)));
                overView.setVisibility(View.GONE);
            }
            String flowerValue = itemView.getContext().getString(R.string.gift_flower);
            flowerView.setText(flowerValue);

            // Names not cached yet: rebind once the user card arrives
            if (TextUtils.isEmpty(giverName)) {
                // Timeouts are ignored, so a row whose card never arrives keeps the empty name
                // until it is bound again.
                UserCardManager.requestCard(data.getGiftGrabId(), new Callback() {
                    @Override
                    public void onCallback(int what, int resultCode, Object obj) {
                        handleUserCard(what, resultCode, (UserCard) obj);
                    }

                    public void handleUserCard(int what, int resultCode, UserCard userCard) {
                        if (userCard != null && !TextUtils.isEmpty(userCard.getUserName())) {
                            Dispatcher.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The rebind runs on the UI thread, and only if the holder
                                    // still shows the message captured at request time.
                                    if (boundMessage == message) {
                                        bindData(message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout(int what) {
                    }
                });
            }
            // The receiver lookup mirrors the giver lookup. When both names are missing, two
            // requests go out, and each successful one rebinds the row, which checks both names
            // again.
            if (TextUtils.isEmpty(receiverName)) {
                UserCardManager.requestCard(data.getReceiverId(), new Callback() {
                    @Override
                    public void onCallback(int what, int resultCode, Object obj) {
                        handleUserCard(what, resultCode, (UserCard) obj);
                    }

                    public void handleUserCard(int what, int resultCode, UserCard userCard) {
                        if (userCard != null && !TextUtils.isEmpty(userCard.getUserName())) {
                            Dispatcher.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (boundMessage == message) {
                                        bindData(message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout(int what) {
                    }
                });
            }
        }
    }

    private class JudgeHolder extends MessageHolder {
        TextView messageView;

        JudgeHolder(ViewGroup parent) {
            super(parent, R.layout.item_message_werewolf_judge);
            messageView = itemView.findViewById(R.id.tv_message);
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            clearMessage();
            message.removeDataOfClass(BubbleData.class);
            TextData textData = message.getDataOf(TextData.class);
            // Requires every media-type-20 message to carry TextData; its text is shown unchanged.
            messageView.setText(textData.getText());
        }
    }

    private class VoteResultHolder extends MessageHolder {
        LinearLayout voteLayout;
        TextView voteTitleView;

        VoteResultHolder(ViewGroup parent) {
            super(parent, R.layout.werewolf_vote_result);
            voteLayout = itemView.findViewById(R.id.layout_werewolf_voted);
            voteTitleView = itemView.findViewById(R.id.tv_vote_result_title);
            voteLayout.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        protected void bindData(Message2 message) {
            super.bindData(message);
            WerewolfVoteData data = message.getDataOf(WerewolfVoteData.class);
            if (data == null) {
                return;
            }
            SparseArray<Set<Integer>> votes = data.getVotes();
            // An empty vote map returns early and leaves the rows from the previous binding in
            // place.
            if (votes.size() <= 0) {
                return;
            }
            // Seat count 0 sets a title that includes the room id, and 1 sets the police-vote
            // string. Any other value keeps the title from the previous binding.
            switch (data.getSeatCount()) {
                case 0:
                    voteTitleView.setText(itemView.getContext().getString(R.string.vote_result, data.getRoomId()));
                    break;
                case 1:
                    voteTitleView.setText(R.string.werewolf_vote_police_result);
                    break;
            }
            // Rows from the previous binding are removed before the layout is rebuilt.
            voteLayout.removeAllViewsInLayout();
            for (int i = 0; i < votes.size(); i++) {
                int seat = votes.keyAt(i);
                if (seat == 0) {
                    continue;
                }
                // Seats are added in SparseArray key order, which is ascending, and each row
                // receives its voters as a new list.
                VoteResultView voteResultView = new VoteResultView(itemView.getContext(), imageOptions, new ArrayList<>(votes.valueAt(i)), seat, data);
                voteLayout.addView(voteResultView);
            }
            // Votes stored under seat 0 are added last
            Set<Integer> skipVotes = votes.get(0);
            if (skipVotes != null && skipVotes.size() > 0) {
                VoteResultView voteResultView = new VoteResultView(itemView.getContext(), imageOptions, new ArrayList<>(skipVotes), 0, data);
                voteLayout.addView(voteResultView);
            }
        }
    }
}
