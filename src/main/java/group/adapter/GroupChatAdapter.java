/*
 * Binds group chat messages to list rows in five layouts: incoming and outgoing chat bubbles, tip
 * rows, gift notices and gift-grab notices, chosen per position by getItemViewType. bindView
 * either inflates a layout and caches its views in a holder on the row's tag, or reuses the tagged
 * holder, then hands off to one bind method per layout. The bubble binders share helpers for date
 * headers, avatars, honor badges, send state and gift-spread bubbles, and wire long presses to a
 * context menu whose chosen item is matched back by its label. Profile and honor data can arrive
 * later through callbacks that update the row on the UI thread. Owner id, manager ids, room type
 * and the two listeners are held in adapter fields set by the constructor and setters.
 */
package group.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.request.GroupApi;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.prefs.UserSettings;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.spreadgift.SpreadGiftResultUI;

import group.chat.GroupChatManager;

import java.util.ArrayList;
import java.util.List;

import message.MessageForwardUI;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TagData;
import message.data.TextData;
import message.data.TeamRankData;
import message.data.VoiceAttachmentData;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;
import message.manager.VoicePlayerManager;
import message.widget.MessageLayout;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

/**
 * Rows are TeamRankData items: getView and getItemViewType both cast each item to that type, so
 * the list must hold nothing else. The context must be an Activity for avatar taps and a
 * BaseActivity for forwarding and the resend toasts, because those paths cast it.
 */
public class GroupChatAdapter extends BaseListAdapter {
    /**
     * Built once in the constructor and reused for every avatar load.
     */
    private ImageOptions avatarOptions;
    /**
     * User ids that get the manager tag. Null means no row gets that tag. The list is stored as
     * given, without copying.
     */
    private List<Integer> managerIds;
    /**
     * A sender whose id equals this gets the owner tag, which takes precedence over the manager
     * tag.
     */
    private int ownerId;
    /**
     * A value of 1 turns name and date text white, but only when a row is first inflated.
     */
    private int roomType;

    /**
     * Told true when a message context menu is shown and false when it is dismissed.
     */
    public static abstract interface VisibilityListener {
        public abstract void onMenuVisibilityChanged(boolean menuShown);
    }

    /**
     * Receives a user id when another user's avatar is long-pressed or when the
     * R.string.chat_room_daodao_alt_ta menu item is chosen.
     */
    public static abstract interface UserLongClickListener {
        public abstract void onUserLongClick(int i);
    }

    /**
     * Holder for incoming bubbles. As a UserHonorListener, it receives the honor data queried by
     * bindHonor and draws the level and tag badges.
     */
    private static class LeftMessageHolder extends BaseHolder implements UserHonorListener {
        int userId;
        TextView nameText;
        TextView ownerTag;
        ImageView wealthIcon;
        ImageView onlineIcon;
        ImageView charmIcon;
        ImageView newIcon;

        private LeftMessageHolder() {
            super();
        }

        @Override
        public int getUserID() {
            // Returns the id stored by bindHonor, which is the user whose honor this holder
            // currently expects.
            return userId;
        }

        @Override
        public void onGetUserHonor(UserHonor honor) {
            // Online minutes and the wealth value, narrowed to int, both go to the same
            // level-badge helper. Charm and gender pick the tag icon.
            UserViewHelper.setLevelBadge(onlineIcon, honor.getOnlineMinutes());
            UserViewHelper.setLevelBadge(wealthIcon, (int) honor.getWealth());
            UserViewHelper.setUserTag(charmIcon, honor.getCharm(), honor.getGender());
        }

        @Override
        public void reset() {
            // Also hides the owner tag, so a recycled row shows it only if bindLeftHolder sets it
            // again.
            super.reset();
            ownerTag.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for outgoing bubbles. It adds the send progress bar and the tappable state icon that
     * updateSendState controls.
     */
    private static class RightMessageHolder extends BaseHolder {
        ImageView stateIcon;
        ProgressBar progressBar;

        private RightMessageHolder() {
            super();
        }
    }

    /**
     * Holder for tip rows. Only dateText and tipsView are filled, so the bubble fields stay null
     * and reset skips them.
     */
    private static class TipsHolder extends BaseHolder {
        MessageTipsView tipsView;

        private TipsHolder() {
            super();
        }
    }

    /**
     * Shared view references for bubble and tip rows. Fields that a layout lacks stay null, and
     * reset checks for that.
     */
    private static class BaseHolder {
        View giftBubble;
        RecyclingImageView giftImage;
        TextView postscriptText;
        MessageLayout messageLayout;
        MessageShareLinkView shareLinkView;
        ImageView superAccountIcon;
        RecyclingImageView avatarView;
        TextView dateText;

        private BaseHolder() {
        }

        /**
         * Hides every optional content view and clears their long-click listeners, so a recycled
         * row does not keep the previous message's content. Each bubble bind method then reveals
         * at most one of the share link, the gift bubble or the message layout.
         */
        public void reset() {
            if (superAccountIcon != null) {
                dateText.setVisibility(View.GONE);
            }
            if (superAccountIcon != null) {
                superAccountIcon.setVisibility(View.GONE);
            }
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
                messageLayout.setOnLongClickListener(null);
            }
            if (shareLinkView != null) {
                shareLinkView.setVisibility(View.GONE);
                shareLinkView.setOnLongClickListener(null);
            }
            if (giftBubble != null) {
                giftBubble.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for gift notices. It has no reset, because bindGiftNotifyHolder rewrites both texts
     * and the image on every bind.
     */
    private static class GiftNotifyHolder {
        TextView prefixText;
        TextView suffixText;
        RecyclingImageView flowerImage;

        private GiftNotifyHolder() {
        }
    }

    /**
     * Holder for gift-grab notices.
     */
    private static class GrabGiftHolder {
        TextView prefixText;
        TextView flowerText;
        public TextView overText;
        /**
         * The message last bound to this holder. The async card callbacks compare it by identity
         * so they can skip rebinding a row that has since been reused for another message.
         */
        TeamRankData message;

        private GrabGiftHolder() {
        }
    }

    private UserLongClickListener longClickListener;
    private VisibilityListener visibilityListener;

    public GroupChatAdapter(Context context, int ownerId, int roomType) {
        // The list starts empty and is filled through the base adapter.
        super(context, new ArrayList());
        ImageOptions.Builder avatarBuilder = new ImageOptions.Builder();
        avatarBuilder.isRounded(true);
        avatarBuilder.RoundedType(ImageOptions.RoundedType.Full);
        // The same default avatar drawable is shown while loading and after a failure.
        avatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = avatarBuilder.build();
        this.roomType = roomType;
        this.ownerId = ownerId;
    }


    /**
     * Rows already on screen pick up the new list only when they are next bound.
     */
    public void setManagerIds(List<Integer> ids) {
        managerIds = ids;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Delegates to bindView, casting the item to TeamRankData.
        return bindView((TeamRankData) item, position, convertView, parent);
    }

    public View bindView(TeamRankData message, int position, View convertView, ViewGroup parent) {
        // The list hands back a recycled row only for a position of the same view type, so
        // convertView's tag can be cast to the holder class for this type.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                // 左侧的文本和语音item
                convertView = getLayoutInflater().inflate(R.layout.item_group_chat_message_left, parent, false);
                LeftMessageHolder leftHolder = new LeftMessageHolder();
                leftHolder.dateText = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_date);
                leftHolder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_avatar);
                leftHolder.superAccountIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_super_account_icon);
                leftHolder.wealthIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_wealth);
                leftHolder.onlineIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_online);
                leftHolder.charmIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_charm);
                leftHolder.newIcon = (ImageView) convertView.findViewById(R.id.left_new_icon);
                leftHolder.nameText = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_name);
                leftHolder.ownerTag = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_owner_tag);
                leftHolder.messageLayout = (MessageLayout) convertView.findViewById(R.id.left_message_layout);
                leftHolder.shareLinkView = (MessageShareLinkView) convertView.findViewById(R.id.left_message_share);
                leftHolder.giftBubble = convertView.findViewById(R.id.distribute_gift_bubble_left);
                leftHolder.giftImage = (RecyclingImageView) convertView.findViewById(R.id.gift_image_left);
                leftHolder.postscriptText = (TextView) convertView.findViewById(R.id.postscript_left);

                if (roomType == 1) {
                    leftHolder.nameText.setTextColor(Color.WHITE);
                    leftHolder.dateText.setTextColor(Color.WHITE);
                }
                // The holder is stored on the row before binding, so later calls that pass this
                // convertView reuse it instead of looking up views again.
                convertView.setTag(leftHolder);
                bindLeftHolder(message, position, leftHolder);

            } else if (type == 1) {
                //右侧的文本和语音item
                convertView = getLayoutInflater().inflate(R.layout.item_group_chat_message_right, parent, false);
                RightMessageHolder rightHolder = new RightMessageHolder();
                rightHolder.dateText = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_right_date);
                rightHolder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.item_chat_room_group_chat_right_avatar);
                rightHolder.superAccountIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_right_super_account_icon);
                rightHolder.messageLayout = (MessageLayout) convertView.findViewById(R.id.right_message_layout);
                rightHolder.shareLinkView = (MessageShareLinkView) convertView.findViewById(R.id.right_message_share);
                rightHolder.stateIcon = (ImageView) convertView.findViewById(R.id.right_text_state);
                rightHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_text_progress);
                rightHolder.giftBubble = convertView.findViewById(R.id.distribute_gift_bubble_right);
                rightHolder.giftImage = (RecyclingImageView) convertView.findViewById(R.id.gift_image_right);
                rightHolder.postscriptText = (TextView) convertView.findViewById(R.id.postscript_right);

                if (roomType == 1) {
                    rightHolder.dateText.setTextColor(Color.WHITE);
                }
                convertView.setTag(rightHolder);
                bindRightHolder(message, position, rightHolder);

            } else if (type == 2) {
                //tips
                convertView = getLayoutInflater().inflate(R.layout.item_message_tips, parent, false);
                TipsHolder tipsHolder = new TipsHolder();
                tipsHolder.dateText = (TextView) convertView.findViewById(R.id.text_date);
                tipsHolder.tipsView = (MessageTipsView) convertView.findViewById(R.id.item_tips_view);

                if (roomType == 1) {
                    tipsHolder.dateText.setTextColor(Color.WHITE);
                }
                convertView.setTag(tipsHolder);
                bindTipsHolder(message, position, tipsHolder);

            } else if (type == 3) {
                // 到到中的鲜花通知
                convertView = getLayoutInflater().inflate(R.layout.item_chat_room_daodao_gift_notify, parent, false);
                GiftNotifyHolder notifyHolder = new GiftNotifyHolder();
                notifyHolder.prefixText = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_gift_notify_prefix);
                notifyHolder.suffixText = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_gift_notify_suffix);
                notifyHolder.flowerImage = (RecyclingImageView) convertView.findViewById(R.id.item_chat_room_daodao_gift_notify_flower);
                convertView.setTag(notifyHolder);
                bindGiftNotifyHolder(message, notifyHolder);
            } else if (type == 4) {
                // 到到中的鲜花领取通知
                convertView = getLayoutInflater().inflate(R.layout.item_chat_room_daodao_grab_gift, null, false);
                GrabGiftHolder grabHolder = new GrabGiftHolder();
                grabHolder.prefixText = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_prefix);
                grabHolder.flowerText = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_flower);
                grabHolder.overText = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_over);
                convertView.setTag(grabHolder);
                bindGrabGiftHolder(message, position, grabHolder);
            }
        } else if (type == 0) {
            bindLeftHolder(message, position, (LeftMessageHolder) convertView.getTag());
        } else if (type == 1) {
            bindRightHolder(message, position, (RightMessageHolder) convertView.getTag());
        } else if (type == 2) {
            bindTipsHolder(message, position, (TipsHolder) convertView.getTag());
        } else if (type == 3) {
            bindGiftNotifyHolder(message, (GiftNotifyHolder) convertView.getTag());
        } else if (type == 4) {
            bindGrabGiftHolder(message, position, (GrabGiftHolder) convertView.getTag());
        }

        // getItemViewType only yields 0 to 4, so exactly one branch above has run.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins. Media type 8 gives a tip row, message
        // type 1001 gives a gift notice, and media type 14 gives a grab notice. For example, a
        // message with media type 8 and message type 1001 becomes a tip row.
        if (((TeamRankData) getItem(position)).getMediaType() == 8) {
            return 2;
        }
        if (((TeamRankData) getItem(position)).getMsgType() == 1001) {
            return 3;
        }
        if (((TeamRankData) getItem(position)).getMediaType() == 14) {
            return 4;
        }

        // Every other message is a bubble. Io type 0 goes on the right (type 1) and any other
        // value goes on the left (type 0).
        if (((TeamRankData) getItem(position)).getIoType() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Binds an incoming bubble in this order: reset, role tag, name, date header, avatar, honor
     * badges and the new marker, and then a single content view.
     */
    private void bindLeftHolder(final TeamRankData message, int position, final LeftMessageHolder holder) {
        holder.reset();
        // An owner who is also listed in managerIds still gets only the owner tag, because this
        // branch is tested first.
        if (message.getUserId() == ownerId) {
            holder.ownerTag.setVisibility(View.VISIBLE);
            holder.ownerTag.setText(getString(R.string.group_member_list_owner));
            holder.ownerTag.setBackgroundResource(R.drawable.chat_room_user_list_owner_bg);
        } else if (managerIds != null && managerIds.contains(message.getUserId())) {
            holder.ownerTag.setVisibility(View.VISIBLE);
            holder.ownerTag.setText(getString(R.string.chat_room_daodao_room_manager));
            holder.ownerTag.setBackgroundResource(R.drawable.chat_room_user_list_manager_bg);
        } else {
            holder.ownerTag.setVisibility(View.GONE);
        }
        // An empty name in the message is replaced by FriendManager2's name for the user id, with
        // the message's own name passed as the default.
        if (TextUtils.isEmpty(message.getUserName())) {
            holder.nameText.setText(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
        } else {
            holder.nameText.setText(message.getUserName());
        }
        holder.messageLayout.bindMessage(message);
        updateDateHeader(holder, message, position);
        bindAvatar(holder, message);
        bindHonor(holder, message);
        updateNewIcon(holder, message);
        // Content views are tried in priority order: a share link, then a gift-spread bubble, then
        // the ordinary message layout. The first one that binds is shown, and reset has already
        // hidden the others.
        if (holder.shareLinkView.bindShareLink(message)) {
            holder.shareLinkView.setVisibility(View.VISIBLE);
            holder.shareLinkView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    // Returning false leaves the long press unconsumed, unlike the gift bubble
                    // handler, which returns true.
                    return false;
                }
            });
        } else if (bindGiftShare(holder, message)) {
            holder.giftBubble.setVisibility(View.VISIBLE);
        } else if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    return false;
                }
            });
        }
    }

    /**
     * Uses the same content selection as bindLeftHolder, with the send state in place of the name,
     * role tag and honor badges.
     */
    private void bindRightHolder(final TeamRankData message, int position, final RightMessageHolder holder) {
        holder.reset();
        holder.messageLayout.bindMessage(message);
        updateDateHeader(holder, message, position);
        bindAvatar(holder, message);
        updateSendState(holder, message);
        if (holder.shareLinkView.bindShareLink(message)) {
            holder.shareLinkView.setVisibility(View.VISIBLE);
            holder.shareLinkView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    return false;
                }
            });
        } else if (bindGiftShare(holder, message)) {
            holder.giftBubble.setVisibility(View.VISIBLE);
        } else if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    return false;
                }
            });
        }
    }

    /**
     * Tip rows get only a date header and the tips view content.
     */
    private void bindTipsHolder(TeamRankData message, int position, TipsHolder holder) {
        holder.reset();
        updateDateHeader(holder, message, position);
        holder.tipsView.bindMessage(message, 428);
    }

    /**
     * Builds two texts. The prefix comes from the giver and receiver names, and the suffix lists
     * the point and charm amounts. For example, point 10 and charm 0 give the receiver-format text
     * followed by the point text only, and two zero amounts leave the suffix empty.
     */
    private void bindGiftNotifyHolder(Message2 msg, GiftNotifyHolder holder) {
        GiftNotifyData data = msg.getDataOf(GiftNotifyData.class);
        String giverPrefix = getString(R.string.chat_room_daodao_gift_notify_prefix_format);
        String receiverSuffix = "";
        if (data.getProductPoint() > 0) {
            receiverSuffix = receiverSuffix + getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, data.getProductPoint());
        }
        if (data.getProductCharm() > 0) {
            receiverSuffix = receiverSuffix + getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_charm, data.getProductCharm());
        }
        // The receiver-name lead-in is put in front only when at least one amount was appended.
        if (data.getProductPoint() > 0 || data.getProductCharm() > 0) {
            receiverSuffix = String.format(getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format), data.getReceiverName()) + receiverSuffix;
        }
        String prefix = String.format(giverPrefix, data.getGiverName(), data.getReceiverName());
        holder.prefixText.setText(prefix);
        holder.suffixText.setText(receiverSuffix);
        // The icon is chosen by product id alone, whatever the amounts are.
        GiftImageLoader.loadProductIcon(data.getProductId(), holder.flowerImage);
    }

    /**
     * Writes the grab notice from the master user's point of view and requests any missing names
     * asynchronously.
     */
    private void bindGrabGiftHolder(final TeamRankData message, final int position, final GrabGiftHolder holder) {
        // This is set before the null check, so async callbacks from earlier bindings of this
        // holder can see that it has moved on.
        holder.message = message;
        GiftGrabData2 grabData = message.getDataOf(GiftGrabData2.class);
        if (grabData == null) {
            return;
        }
        // Names come from the grab data, and the user card manager's cached name is passed to
        // DataUtils.checkStr as the alternative. The grab id is the id whose name fills giverName.
        String giverName = DataUtils.checkStr(grabData.getGiverName(), UserCardManager.getUserName(grabData.getGiftGrabId()));
        String receiveName = DataUtils.checkStr(grabData.getReceiverName(), UserCardManager.getUserName(grabData.getReceiverId()));
        // There are three cases. The master's id equals both the grab id and the receiver id; it
        // equals only the grab id, and the text names the receiver; or it equals neither, and the
        // text names the giver.
        if (grabData.getGiftGrabId() == MasterManager.getMasterId() && grabData.getReceiverId() == MasterManager.getMasterId()) {
            holder.prefixText.setText(R.string.chat_room_daodao_grab_gift_notify_prefix_format_3);
            // Product id 3 adds the extra line. Other products hide it, so a reused row does not
            // keep it.
            if (grabData.getProductId() == 3) {
                AppLogger.d("msg.getState()================" + grabData.getProductId());
                String bonusprefix = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                String bonusSuffix = String.format(bonusprefix);
                holder.overText.setText(bonusSuffix);
                holder.overText.setVisibility(View.VISIBLE);
            } else {
                holder.overText.setVisibility(View.GONE);
            }
        } else if (grabData.getGiftGrabId() == MasterManager.getMasterId()) {
            String giverPrefix = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_2);
            holder.prefixText.setText(String.format(giverPrefix, UserCardManager.abbreviateName(receiveName)));
            if (grabData.getProductId() == 3) {
                String bonusprefix = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                String bonusSuffix = String.format(bonusprefix);
                holder.overText.setText(bonusSuffix);
                holder.overText.setVisibility(View.VISIBLE);
            } else {
                holder.overText.setVisibility(View.GONE);
            }
        } else {
            String giverPrefix = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_1);
            holder.prefixText.setText(String.format(giverPrefix, UserCardManager.abbreviateName(giverName)));
            // The extra line is never shown when the master is not the grab id.
            holder.overText.setVisibility(View.GONE);
        }

        // The flower label is a fixed string and does not depend on the product.
        String receiverSuffix = getString(R.string.gift_flower);
        holder.flowerText.setText(receiverSuffix);

        // When a name is still empty, its user card is requested. Once a card with a name arrives,
        // the same row is rebound on the UI thread, but only if the holder still shows this
        // message. Timeouts are ignored.
        if (TextUtils.isEmpty(giverName)) {
            UserCardManager.requestCard(grabData.getGiftGrabId(), new Callback() {
                @Override
                public void onCallback(int reason, int userId, Object object) {
                    onUserCard(reason, userId, (UserCard) object);
                }

                public void onUserCard(int reason, int userId, UserCard card) {
                    if (card != null && !TextUtils.isEmpty(card.getUserName())) {
                        Dispatcher.runOnUiThread(() -> {
                            if (holder.message == message) {
                                GroupChatAdapter.this.bindGrabGiftHolder(message, position, holder);
                            }
                        });
                    }
                }

                @Override
                public void onTimeout(int userId) {
                }
            });
        }
        // The receiver's name is fetched separately from the giver's. If both are missing, the row
        // can be rebound twice, once for each reply.
        if (TextUtils.isEmpty(receiveName)) {
            UserCardManager.requestCard(grabData.getReceiverId(), new Callback() {
                @Override
                public void onCallback(int reason, int userId, Object object) {
                    onUserCard(reason, userId, (UserCard) object);
                }

                public void onUserCard(int reason, int userId, UserCard card) {
                    if (card != null && !TextUtils.isEmpty(card.getUserName())) {
                        Dispatcher.runOnUiThread(() -> {
                            if (holder.message == message) {
                                GroupChatAdapter.this.bindGrabGiftHolder(message, position, holder);
                            }
                        });
                    }
                }

                @Override
                public void onTimeout(int userId) {
                }
            });
        }
    }

    /**
     * The new marker shows only for media types 1 and 31 and only when the state is not 4. A null
     * message hides it.
     */
    private void updateNewIcon(LeftMessageHolder holder, Message2 message) {
        if (message == null || (message.getMediaType() != 1 && message.getMediaType() != 31) || message.getState() == 4) {
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a timestamp above the first row and above any row whose leave time is more than 300
     * past the previous row's. For example, with the previous row at 1000, a row at 1301 shows the
     * header and a row at 1300 does not.
     */
    private void updateDateHeader(BaseHolder holder, Message2 message, int position) {
        if (position == 0) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
            return;
        }
        // The comparison is with the item directly above, not with the last row that showed a
        // header, so a steady run of close messages never shows one.
        Message2 lastMessage = (Message2) getItem(position - 1);
        if (message.getLeaveTime() - lastMessage.getLeaveTime() > 300) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
            return;
        }
        holder.dateText.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the message carries GiftSpreadData, after it has filled the bubble's
     * icon, text and handlers. The caller then makes the bubble visible.
     */
    private boolean bindGiftShare(BaseHolder holder, final TeamRankData message) {
        final GiftSpreadData spread = message.getDataOf(GiftSpreadData.class);
        if (spread != null) {
            // 查询gift信息
            if (GiftCache.getGift(spread.getProductId()) != null) {//通过礼物id获取礼物图标
                GiftImageLoader.loadGiftIcon(spread.getProductId(), holder.giftImage);
            } else {//显示金币图标
                holder.giftImage.setImageResource(R.drawable.send_gift_point_icon);
            }

            // Group spreads carry their postscript ("c") in the receiver-name field.
            String postscript = spread.getReceiverName();
            // An empty field falls back to the configured postscript, which in turn defaults to a
            // string resource.
            if (postscript.equals("")) {
                postscript = ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT
                        , getString(R.string.chat_room_distribute_gift_default_tip));
            }
            holder.postscriptText.setText(postscript);

            // Captured for the click handler, so the result screen receives the same text the
            // bubble shows.
            final String text = postscript;
            holder.giftBubble.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A finished spread opens the result screen. An unfinished one records its
                    // spread id as current and then requests its grab info.
                    if (spread.isDone()) {
                        SpreadGiftResultUI.openResult(GroupChatAdapter.this.getContext(), spread.getGiverId(), spread.getSpreadId(), text);
                    } else {
                        GroupChatManager.setCurrentSendId(spread.getSpreadId());
                        GiftRequest.getGrabGiftInfo(spread.getSpreadId(), 0);
                    }
                }
            });
            holder.giftBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, message);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Loads the avatar, sets the super-account icon from cached honor, opens the sender's profile
     * on tap and reports long presses for other users.
     */
    private void bindAvatar(BaseHolder holder, final Message2 message) {
        int userId = message.getUserId();
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), holder.avatarView, avatarOptions);
        UserHonor honor = UserHonorCache.getHonor(userId);
        // A dirty cache entry is refreshed asynchronously. Otherwise the icon shows only when the
        // entry belongs to this user and its super-account value is nonzero. INVISIBLE keeps the
        // icon's space in the layout.
        if (honor.isDirty()) {
            loadSuperAccountIcon(holder, userId);
        } else if (honor.getSuperAccount() == 0 || userId != honor.getUserId()) {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.superAccountIcon.setVisibility(View.VISIBLE);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start((Activity) getContext(), message.getUserId(), 0, 4, getContext().getClass().getSimpleName(), 428);
            }
        });
        // The master's own avatar gets no long-press handler.
        if (userId != MasterManager.getMasterId()) {
            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    notifyUserLongClick(message.getUserId());
                    return true;
                }
            });
        }
    }

    /**
     * Requests fresh honor data. A non-null reply is applied on the UI thread using the same
     * visibility rule as bindAvatar, and a timeout leaves the icon as it is.
     */
    private void loadSuperAccountIcon(BaseHolder holder, final int userId) {
        UserHonorCache.requestHonor(userId, new Callback() {
            @Override
            public void onCallback(int reason, int code, Object object) {
                onHonor(reason, code, (UserHonor) object);
            }

            public void onHonor(int reason, int code, final UserHonor honor) {
                if (honor != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (userId != honor.getUserId() || honor.getSuperAccount() == 0) {
                                holder.superAccountIcon.setVisibility(View.INVISIBLE);
                            } else {
                                holder.superAccountIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onTimeout(int code) {

            }
        }, true, false);
    }


    private void bindHonor(LeftMessageHolder holder, Message2 message) {
        // Stored before the query, so the holder's getUserID reports the user whose honor is being
        // requested.
        holder.userId = message.getUserId();
        // The callback wraps the holder, whose onGetUserHonor fills the badges once the data
        // arrives.
        UserViewHelper.queryUserHonor(message.getUserId(), new WeakUserInfoCallback(holder), false);
    }

    /**
     * Starts with both indicators hidden and then shows at most one of them.
     */
    private void updateSendState(final RightMessageHolder holder, final TeamRankData message) {
        holder.progressBar.setVisibility(View.GONE);
        holder.stateIcon.setVisibility(View.GONE);
        // Only media types 1, 31, 2, 27, 0, 3, 4 and 29 get send indicators. Any other type keeps
        // both hidden.
        if (!(message.getMediaType() == 1 || message.getMediaType() == 31 || message.getMediaType() == 2 ||
                message.getMediaType() == 27 || message.getMediaType() == 0 || message.getMediaType() == 3 ||
                message.getMediaType() == 4 || message.getMediaType() == 29)) {
            return;
        }
        // State 3 with no send in progress shows the state icon, and tapping the icon asks whether
        // to resend.
        if (message.getState()
                == 3 && !GroupChatManager.isSending(message.getSeqId())) {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmResend(holder, message);
                }
            });
        } else if (GroupChatManager.isSending(message.getSeqId())) {
            // While a send is in progress, media types 2 and 27 show no progress bar, and the
            // other listed types do.
            if (message.getMediaType() != 2 && message.getMediaType() != 27) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.stateIcon.setVisibility(View.GONE);
            // Clears the resend handler that was set if this row last showed state 3.
            holder.stateIcon.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the menu labels from the message, shows them in a dialog titled with the sender's
     * name, and lets the show and dismiss handlers report to the visibility listener.
     */
    private void showContextMenu(BaseHolder holder, TeamRankData message) {
        List<String> items = new ArrayList();
        if (message.getUserId() != MasterManager.getMasterId()) {
            items.add(getContext().getString(R.string.chat_room_daodao_alt_ta));
        }
        if (message.hasData(VoiceAttachmentData.class)) {
            int modeStringId;
            // Offers the opposite of the current voice mode. Mode 0 offers the in-call label, and
            // any other mode offers the normal label.
            int mode = UserSettings.getVoicePlayMode();
            if (mode == 0) {
                modeStringId = R.string.message_voice_mode_in_call;
            } else {
                modeStringId = R.string.message_voice_mode_normal;
            }
            items.add(getContext().getString(modeStringId));
        }
        // An own message with state 3 and no send in progress gets copy (when it has text) and
        // resend. Every other message gets copy (when it has text) and, for media types 0, 3, 2,
        // 16 and 27, forward.
        if (message.getIoType() == 0 && message.getState() == 3 && !GroupChatManager.isSending(message.getSeqId())) {
            if (message.getDataOf(TextData.class) != null || message.getDataOf(LongTextAttachmentData.class) != null) {
                items.add(getContext().getString(R.string.common_copy));
            }
            items.add(getContext().getString(R.string.common_resend));
        } else {
            if (message.getDataOf(TextData.class) != null
                    || message.getDataOf(LongTextAttachmentData.class) != null) {
                items.add(getContext().getString(R.string.common_copy));
            }
            if (message.getMediaType() == 0 || message.getMediaType() == 3 || message.getMediaType() == 2
                    || message.getMediaType() == 16 || message.getMediaType() == 27) {
                items.add(getContext().getString(R.string.common_forward));
            }
        }
        // Delete is always offered. Report is added for other users' messages of media types 0, 2,
        // 27, 1, 31 and 3.
        items.add(getContext().getString(R.string.common_delete));
        if (message.getUserId() != MasterManager.getMasterId() &&
                (message.getMediaType() == 0
                        || message.getMediaType() == 2
                        || message.getMediaType() == 27
                        || message.getMediaType() == 1
                        || message.getMediaType() == 31
                        || message.getMediaType() == 3
                )) {
            items.add(getContext().getString(R.string.accuse));
        }
        // The message layout's own items come last, and handleContextMenuItem handles them.
        items.addAll(holder.messageLayout.getContextMenuItem());
        String[] itemArray = new String[items.size()];
        items.toArray(itemArray);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
        // The array is passed to the click handler, so the chosen label can be looked up by its
        // position.
        builder.setItems(itemArray, (di, which) -> GroupChatAdapter.this.onMenuItemClick(itemArray, message, holder, di, which));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialogInterface -> onMenuDismiss(dialogInterface));
        dialog.setOnShowListener(dialogInterface -> onMenuShow(dialogInterface));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Dispatches by comparing the chosen label with each resource string, so the labels must be
     * distinct. A message-layout item whose text equals one of these strings is handled by the
     * matching branch here instead.
     */
    private void onMenuItemClick(String[] itemArray, final TeamRankData message, BaseHolder holder, DialogInterface dialog, int which) {
        if (itemArray[which].equals(getContext().getString(R.string.common_delete))) {
            GroupChatManager.deleteGroupMessage(message.getGroupId(), message.getSmsId());
        } else if (itemArray[which].equals(getContext().getString(R.string.common_copy))) {
            MessageUtils.copyMessageText(getContext(), message);
        } else if (itemArray[which].equals(getContext().getString(R.string.common_resend))) {
            confirmResend(holder, message);
        } else if (itemArray[which].equals(getContext().getString(R.string.common_forward))) {
            forwardMessage(message);
        } else if (itemArray[which].equals(getContext().getString(R.string.message_voice_mode_in_call))) {
            // Choosing in-call stores mode 3 and turns the speaker off, and choosing normal stores
            // mode 0 and turns it on. After in-call the mode is 3, so the next menu offers the
            // normal label.
            UserSettings.setVoicePlayMode(3);
            VoicePlayerManager.getInstance().setSpeakerOn(false);
        } else if (itemArray[which].equals(getContext().getString(R.string.message_voice_mode_normal))) {
            UserSettings.setVoicePlayMode(0);
            VoicePlayerManager.getInstance().setSpeakerOn(true);
        } else if (itemArray[which].equals(getContext().getString(R.string.chat_room_daodao_alt_ta))) {
            notifyUserLongClick(message.getUserId());
        } else if (itemArray[which].equals(getContext().getString(R.string.accuse))) {
            accuseMessage(message);
        } else {
            holder.messageLayout.handleContextMenuItem(itemArray[which]);
        }
    }

    /**
     * Requires setVisibilityListener to have been called before any menu is shown.
     */
    private void onMenuDismiss(DialogInterface dialog) {
        visibilityListener.onMenuVisibilityChanged(false);
    }

    private void onMenuShow(DialogInterface dialog) {
        visibilityListener.onMenuVisibilityChanged(true);
    }

    private void accuseMessage(TeamRankData message) {
        GroupApi.reportGroupMessage(message);
    }

    /**
     * Cancel only closes the dialog. OK calls resendMessage.
     */
    private void confirmResend(final BaseHolder holder, final TeamRankData message) {
        new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt)
                .setMessage(R.string.message_resend_sure)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> GroupChatAdapter.this.resendMessage(holder, message, dialog, which))
                .setNegativeButton(R.string.common_cancel, null).create().show();
    }

    private void resendMessage(BaseHolder holder, TeamRankData message, DialogInterface dialog, int which) {
        // With no network, the unavailable toast is shown. With a network but the master not
        // online, the network error toast is shown. Otherwise only outgoing rows are resent, and
        // incoming rows do nothing.
        if (NetworkHelper.isConnected(getContext())) {
            if (MasterManager.isUserOnline()) {
                if (holder instanceof RightMessageHolder) {
                    // The message's state is set to 1 and the message is cached as sending before
                    // the asynchronous send starts.
                    message.setState(1);
                    GroupChatManager.cacheSendingMessage(message);
                    GroupChatManager.sendMessageAsync(message);
                    return;
                }
                return;
            }
            BaseActivity activity = (BaseActivity) getContext();
            activity.showToast(R.string.common_network_error);
            return;
        }
        BaseActivity activity = (BaseActivity) getContext();
        activity.showToast(R.string.common_network_unavailable);
    }

    private void forwardMessage(TeamRankData message) {
        // 转发的消息不携带TagData
        message.removeDataOfClass(TagData.class);
        // Requires the context to be a BaseActivity.
        MessageForwardUI.start((BaseActivity) getContext(), message);
    }

    /**
     * Does nothing when no long-click listener has been set.
     */
    private void notifyUserLongClick(int userId) {
        if (longClickListener != null) {
            longClickListener.onUserLongClick(userId);
        }
    }

    public void setLongClickListener(UserLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the five values getItemViewType returns, 0 through 4, because the list keeps
        // a separate recycling pool for each type.
        return 5;
    }
}
