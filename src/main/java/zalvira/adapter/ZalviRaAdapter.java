/*
 * Turns a list of Message2 chat-hall messages into ListView rows. getItemViewType maps each
 * message's msg type, media type and direction to one of seven row kinds. getMessageView inflates
 * the matching layout once, caches a holder in the view tag and sends each bind to a binder for
 * that kind. The binders fill dates, avatars, badges and content, and several start asynchronous
 * lookups (user cards, honors) whose callbacks may re-check the holder before touching it. Long
 * presses open a menu whose choices copy, report or hand the sender to the MessageActionListener,
 * and the menu's opening and closing are reported to MenuVisibilityListener.
 */
package zalvira.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import zalvira.ZalviRaUI;
import zalvira.hall.ZalviRaManager;

import chatroom.core.model.JoinRoom;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.config2.ConfigKey;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.manager.GiftCache;
import gift.image.GiftImageLoader;
import gift.spreadgift.SpreadGiftResultUI;

import java.util.ArrayList;
import java.util.List;

import message.data.EmojiData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.data.VoiceAttachmentData;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;
import message.manager.VoicePlayerManager;
import message.widget.MessageLayout;
import message.widget.MessageLeftInviteView;
import message.widget.MessageRightInviteView;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

/**
 * Starts with an empty list passed to BaseListAdapter; every item is cast to Message2, so only
 * Message2 objects may be added.
 */
public class ZalviRaAdapter extends BaseListAdapter {
    /**
     * Receives the user picked by an avatar long press or the menu's mention item; may be null, in
     * which case notifyAction does nothing.
     */
    private MessageActionListener actionListener;
    /**
     * Told when the item menu dialog shows and when it is dismissed; may be null.
     */
    private MenuVisibilityListener menuListener;

    /**
     * Round avatar options shared by every avatar and pet image load in this adapter; loading and
     * failure both show the default avatar drawable.
     */
    private ImageOptions imageOptions;
    public ZalviRaAdapter(Context context) {
        super(context, new ArrayList<Message2>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, final int position, View convertView, ViewGroup parent) {
        // The cast assumes every item is a Message2.
        return getMessageView((Message2) item, position, convertView, parent);
    }

    // View types: 0 left message, 1 right message, 2 tips, 3 left invite,
    // 4 right invite, 5 gift ranking, 7 grab gift
    public View getMessageView(final Message2 message, int position, View convertView, ViewGroup parent) {
        // The type chooses both the layout inflated for a new row and the holder class expected in
        // a recycled row's tag; the casts below rely on ListView handing back only views created
        // for the same type.
        int viewType = getItemViewType(position);
        // New row: find each child view once, store the holder in the tag, bind and return.
        if (convertView == null) {
            if (viewType == 0) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_hall_message_left, null, false);
                LeftMessageViewHolder holder = new LeftMessageViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_date);
                holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_avatar);
                holder.genderAgeLayout = (LinearLayout) convertView.findViewById(R.id.item_chat_room_group_chat_left_gender_and_age);
                holder.genderIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_gender);
                holder.ageView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_age);
                holder.superAccountIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_super_account_icon);
                holder.wealthIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_wealth);
                holder.onlineIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_online);
                holder.charmIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_charm);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_name);
                holder.messageLayout = (MessageLayout) convertView.findViewById(R.id.left_message_layout);
                holder.shareLinkView = (MessageShareLinkView) convertView.findViewById(R.id.left_message_share);
                holder.giftBubbleView = convertView.findViewById(R.id.distribute_gift_bubble_left);
                holder.giftImageView = (RecyclingImageView) convertView.findViewById(R.id.gift_image_left);
                holder.postscriptView = (TextView) convertView.findViewById(R.id.postscript_left);
                convertView.setTag(holder);
                bindLeftMessage(message, position, holder);
                return convertView;
            } else if (viewType == 1) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_hall_message_right, parent, false);
                RightMessageViewHolder holder = new RightMessageViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_right_date);
                holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.item_chat_room_group_chat_right_avatar);
                holder.superAccountIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_right_super_account_icon);
                holder.stateView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_right_state);
                holder.messageLayout = (MessageLayout) convertView.findViewById(R.id.right_message_layout);
                holder.shareLinkView = (MessageShareLinkView) convertView.findViewById(R.id.right_message_share);
                holder.giftBubbleView = convertView.findViewById(R.id.distribute_gift_bubble_right);
                holder.giftImageView = (RecyclingImageView) convertView.findViewById(R.id.gift_image_right);
                holder.postscriptView = (TextView) convertView.findViewById(R.id.postscript_right);
                convertView.setTag(holder);
                bindRightMessage(message, position, holder);
                return convertView;
            } else if (viewType == 2) {
                convertView = getLayoutInflater().inflate(R.layout.item_message_tips, parent, false);
                TipsViewHolder holder = new TipsViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                holder.tipsView = (MessageTipsView) convertView.findViewById(R.id.item_tips_view);
                convertView.setTag(holder);
                bindTips(message, position, holder);
                return convertView;
            } else if (viewType == 3) {
                convertView = getLayoutInflater().inflate(R.layout.item_message_invite_left, parent, false);
                LeftInviteViewHolder holder = new LeftInviteViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                holder.inviteView = (MessageLeftInviteView) convertView.findViewById(R.id.item_invite_view);
                holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                holder.genderAgeLayout = (LinearLayout) convertView.findViewById(R.id.item_chat_room_group_chat_left_gender_and_age);
                holder.genderIcon = (ImageView) convertView.findViewById(R.id.item_chat_room_group_chat_left_gender);
                holder.ageView = (TextView) convertView.findViewById(R.id.item_chat_room_group_chat_left_age);
                convertView.setTag(holder);
                bindLeftInvite(message, position, holder);
                return convertView;
            } else if (viewType == 4) {
                convertView = getLayoutInflater().inflate(R.layout.item_message_invite_right, parent, false);
                RightInviteViewHolder holder = new RightInviteViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                holder.inviteView = (MessageRightInviteView) convertView.findViewById(R.id.item_invite_view);
                holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                convertView.setTag(holder);
                bindRightInvite(message, position, holder);
                return convertView;
            } else if(viewType == 5){
                convertView = getLayoutInflater().inflate(R.layout.item_chat_hall_gift_ranking, parent, false);
                GiftRankingViewHolder holder = new GiftRankingViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                holder.sendIconView = (RecyclingImageView) convertView.findViewById(R.id.chat_room_all_send_icon);
                holder.reviveIconView = (RecyclingImageView) convertView.findViewById(R.id.chat_room_all_revice_icon);
                holder.giftPictureView = (RecyclingImageView) convertView.findViewById(R.id.chat_room_all_gift_img);
                holder.giftButton = (TextView) convertView.findViewById(R.id.chat_room_all_gift_btn);
                convertView.setTag(holder);
                GiftRankingViewHolder h = (GiftRankingViewHolder) convertView.getTag();
                bindGiftRanking(message, position, h);
                return convertView;
            } else if (viewType == 7) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_room_daodao_grab_gift, null, false);
                GrabGiftViewHolder holder = new GrabGiftViewHolder();
                holder.prefixView = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_prefix);
                holder.flowerView = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_flower);
                holder.overView = (TextView) convertView.findViewById(R.id.item_chat_room_daodao_grab_gift_notify_over);
                convertView.setTag(holder);
                GrabGiftViewHolder h = (GrabGiftViewHolder) convertView.getTag();
                bindGrabGift(message, position, h);
                return convertView;
            }
        } else {
            // Recycled row: the holder cached in the tag is rebound to the new message, keeping
            // the child views already found.
            if (viewType == 0) {
                LeftMessageViewHolder holder = (LeftMessageViewHolder) convertView.getTag();
                bindLeftMessage(message, position, holder);
            } else if (viewType == 1) {
                RightMessageViewHolder holder = (RightMessageViewHolder) convertView.getTag();
                bindRightMessage(message, position, holder);
            } else if (viewType == 2) {
                TipsViewHolder holder = (TipsViewHolder) convertView.getTag();
                bindTips(message, position, holder);
            } else if (viewType == 3) {
                LeftInviteViewHolder holder = (LeftInviteViewHolder) convertView.getTag();
                bindLeftInvite(message, position, holder);
            } else if (viewType == 4) {
                RightInviteViewHolder holder = (RightInviteViewHolder) convertView.getTag();
                bindRightInvite(message, position, holder);
            } else if (viewType == 5) {
                GiftRankingViewHolder holder = (GiftRankingViewHolder) convertView.getTag();
                bindGiftRanking(message, position, holder);
            } else if (viewType == 7) {
                GrabGiftViewHolder holder = (GrabGiftViewHolder) convertView.getTag();
                bindGrabGift(message, position, holder);
            }
        }
        // Reached only for recycled rows, since each new-row branch returns early.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns; it returns 0 to 5 and 7, so 8 covers
        // them.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and the first match wins, so a message with msg type 3 or 9 or
        // media type 8 is a tips row even if later branches would also match. Example: msg type 1
        // with io type 0 gives 4 (right invite); with any other io type it gives 3.
        if (((Message2) getItem(position)).getMsgType() == 3 ||
                ((Message2) getItem(position)).getMsgType() == 9 ||
                ((Message2) getItem(position)).getMediaType() == 8) {
            return 2;
        } else if (((Message2) getItem(position)).getMsgType() == 1) {
            if (((Message2) getItem(position)).getIoType() == 0) {
                return 4;
            } else {
                return 3;
            }
        } else if (((Message2) getItem(position)).getMsgType() == 8 || ((Message2) getItem(position)).getMediaType() == 23) {
            if (((Message2) getItem(position)).getIoType() == 0) {
                return 4;
            } else {
                return 3;
            }
        } else if(((Message2) getItem(position)).getMsgType() == 2){
            return 5;
        } else if (((Message2) getItem(position)).getMsgType() == 7) {
            return 7;
        } else if(((Message2) getItem(position)).getMsgType() == 5){
            return 5;
        } else if (((Message2) getItem(position)).getIoType() == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Binds a message from another user: name, date, avatar with super-account icon, level badges
     * and gender/age badge, then the content. After reset hides all three content views, the first
     * of share link, gift bubble or message layout that accepts the message is shown; if none
     * accepts it, the row shows no content.
     */
    private void bindLeftMessage(final Message2 message, int position, final LeftMessageViewHolder holder) {
        holder.reset();
        holder.nameView.setText(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
        bindDate(holder, message, position);
        bindAvatarHonor(holder, message);
        loadHonor(holder, message);
        loadUserInfo(holder, message);
        if (holder.shareLinkView.bindShareLink(message)) {
            holder.shareLinkView.setVisibility(View.VISIBLE);
            // Returning false leaves the long press unconsumed, unlike the gift bubble's listener,
            // which returns true.
            holder.shareLinkView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(holder, message);
                    return false;
                }
            });
        } else if (bindGiftBubble(holder, message)) {
            holder.giftBubbleView.setVisibility(View.VISIBLE);
        } else if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(holder, message);
                    return false;
                }
            });
        }
    }

    /**
     * Fills the gender and age badge once the card arrives. A holder reused for another user hides
     * the badge until then, and a null card or a card for a user the holder no longer shows leaves
     * it as it is.
     */
    private void loadUserInfo(final MessageViewHolder holder, final Message2 message) {
        // Boxed so it can be compared with the Integer stored in the layout's tag.
        final Integer userId = message.getUserId();
        // The tag records which user the badge belongs to; a different id hides the old badge
        // before the lookup, while the same user keeps the current badge visible as it refreshes.
        if (!userId.equals(holder.genderAgeLayout.getTag())) {
            holder.genderAgeLayout.setVisibility(View.GONE);
            holder.genderAgeLayout.setTag(userId);
        }
        UserViewHelper.queryUserInfo(message.getUserId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard card, UserHonor honor) {
                if (card != null && userId.equals(holder.genderAgeLayout.getTag())) {
                    holder.genderAgeLayout.setVisibility(View.VISIBLE);
                    // Gender types 1 and 2 get their own background and icon; any other value
                    // keeps whatever the view already had.
                    switch (card.getGenderType()) {
                        case 1:
                            holder.genderAgeLayout.setBackgroundResource(R.drawable.shape_item_discover_searching_male_bg);
                            holder.genderIcon.setImageResource(R.drawable.item_discover_chat_male);
                            break;
                        case 2:
                            holder.genderAgeLayout.setBackgroundResource(R.drawable.shape_item_discover_searching_female_bg);
                            holder.genderIcon.setImageResource(R.drawable.item_discover_chat_female);
                            break;
                    }
                    // birthdayToAge turns the card's birthday into a number, and concatenating it
                    // with an empty string makes it text.
                    String age = "" + DateUtil.birthdayToAge(card.getBirthday());
                    holder.ageView.setText(age);
                }
            }
        }, false);
    }

    /**
     * Binds the local user's own message: same order as the left row but without the name, level
     * and gender badges, and with the send-state label added.
     */
    private void bindRightMessage(final Message2 message, int position, final RightMessageViewHolder holder) {
        holder.reset();
        bindDate(holder, message, position);
        bindAvatarHonor(holder, message);
        bindRightState(holder, message);
        if (holder.shareLinkView.bindShareLink(message)) {
            holder.shareLinkView.setVisibility(View.VISIBLE);
            holder.shareLinkView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(holder, message);
                    return false;
                }
            });
        } else if (bindGiftBubble(holder, message)) {
            holder.giftBubbleView.setVisibility(View.VISIBLE);
        }else if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(holder, message);
                    return false;
                }
            });
        }
    }

    /**
     * Tips rows have only a date and the tips view; 14 is passed through to
     * MessageTipsView.bindMessage unchanged.
     */
    private void bindTips(final Message2 message, int position, final TipsViewHolder holder) {
        bindDate(holder, message, position);
        holder.tipsView.bindMessage(message, 14);
    }

    /**
     * Left invites also get the gender/age badge; right invites, below, do not.
     */
    private void bindLeftInvite(final Message2 message, int position, final LeftInviteViewHolder holder) {
        bindAvatar(holder, message);
        bindDate(holder, message, position);
        loadUserInfo(holder, message);
        holder.inviteView.bind(message);
    }

    private void bindRightInvite(final Message2 message, int position, final RightInviteViewHolder holder) {
        bindAvatar(holder, message);
        bindDate(holder, message, position);
        holder.inviteView.bind(message);
    }

    /**
     * Shows a gift notice: product icon, giver and receiver pictures, and a button that starts a
     * room join. Each side shows a pet image when PetInfoCache marks the id as a pet, otherwise
     * the user's avatar. The message must carry GiftNotifyData, since the result is dereferenced
     * directly.
     */
    private void bindGiftRanking(final Message2 message, int position, final GiftRankingViewHolder holder){
        final GiftNotifyData giftNotify = message.getDataOf(GiftNotifyData.class);
        bindDate(holder, message, position);
        GiftImageLoader.loadProductIcon(giftNotify.getProductId(), holder.giftPictureView);
        if (PetInfoCache.isPetId(giftNotify.getGiverId())) {
            PetResManager.showPetImage(giftNotify.getGiverId(), holder.sendIconView, imageOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(giftNotify.getGiverId(), holder.sendIconView, imageOptions);
        }
        if (PetInfoCache.isPetId(giftNotify.getReceiverId())){
            PetResManager.showPetImage(giftNotify.getReceiverId(), holder.reviveIconView, imageOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(giftNotify.getReceiverId(), holder.reviveIconView, imageOptions);
        }
        holder.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice's getTicketBonus value is the id passed to startChat.
                startChat(giftNotify.getTicketBonus());
            }
        });
    }

    /**
     * Runs three checks in order and stops at the first that fails: the activity's own network
     * check, then whether the master is online, then whether a phone call is in progress. Only
     * when all pass does it build a JoinRoom for the id and ask RoomJoinManager to join. The cast
     * requires the adapter's context to be a BaseActivity.
     */
    private void startChat(final int userId) {
        final BaseActivity context = (BaseActivity) getContext();
        if (context.showNetworkUnavailableIfNeed())
            return;

        if (!MasterManager.isUserOnline()) {
            context.showToast(R.string.common_network_poor);
            return;
        }
        if (PhoneHelper.isSystemCalling(context)) {
            context.showToast(R.string.message_sys_tel_be_used);
            return;
        }
        JoinRoom model=new JoinRoom(userId,32,1,"");
        chatroom.core.manager.RoomJoinManager.requestJoinRoom(context, model);
    }

    /**
     * State 3 makes the label visible; every other state hides it, which also clears a label left
     * over on a recycled row.
     */
    private void bindRightState(final RightMessageViewHolder holder, final Message2 message) {
        if (message.getState() == 3) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("");
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a timestamp on the first row and on any row whose leave time is more than 300 past the
     * previous item's, in getLeaveTime units; other rows hide it. Example: previous 1000 and
     * current 1301 shows the date; current 1300 hides it.
     */
    private void bindDate(final MessageViewHolder holder, final Message2 message, int position) {
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
        } else {
            // Compares with the item just above, whatever that item's row type.
            Message2 prev = (Message2) getItem(position - 1);
            long cur = message.getLeaveTime();
            long prevTime = prev.getLeaveTime();
            if (cur - prevTime > 5 * 60) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), message.getLeaveTime()));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the avatar and decides the super-account icon from UserHonorCache. A dirty entry
     * triggers a fresh request and leaves the icon as it was until the reply. A clean entry shows
     * it only when the account flag is non-zero and the cached honor belongs to this user;
     * otherwise the icon is made invisible, so its space in the layout stays.
     */
    private void bindAvatarHonor(final MessageViewHolder holder, final Message2 message) {
        final int userId = message.getUserId();
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), holder.avatarView, imageOptions);
        UserHonor userHonor = UserHonorCache.getHonor(userId);
        if(userHonor.isDirty()){
            loadSuperAccount(holder, userId);
        } else if (userHonor.getSuperAccount() != 0 && userId == userHonor.getUserId()) {
            holder.superAccountIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        }
        // Tapping the avatar opens the user's home page, passing this screen's class name.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(getContext(), message.getUserId(), 0, 2, ZalviRaUI.class.getSimpleName());
            }
        });
        // The master's own avatar gets no long-press action.
        if (userId != MasterManager.getMasterId()) {
            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    notifyAction(message.getUserId(), message.getUserName());
                    return true;
                }
            });
        }
    }

    /**
     * Same avatar binding as bindAvatarHonor without the super-account icon, used by the invite
     * rows.
     */
    private void bindAvatar(final MessageViewHolder holder, final Message2 message) {
        final int userId = message.getUserId();
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), holder.avatarView, imageOptions);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(getContext(), message.getUserId(), 0, 2, ZalviRaUI.class.getSimpleName());
            }
        });
        if (userId != MasterManager.getMasterId()) {
            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    notifyAction(message.getUserId(), message.getUserName());
                    return true;
                }
            });
        }
    }

    /**
     * Requests the honor and applies the super-account rule on the UI thread by posting through
     * Dispatcher. A null honor or a timeout changes nothing. The two booleans go to
     * UserHonorCache.requestHonor as they stand.
     */
    private void loadSuperAccount(final MessageViewHolder holder, final int userId) {
        UserHonorCache.requestHonor(userId, new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object obj) {
                handleHonor(requestId, result, (UserHonor) obj);
            }

            @Override
            public void onTimeout(int requestId) {
            }

            // A helper, not an override; it only receives the reply after the cast to UserHonor.
            public void handleHonor(int requestId, int result, final UserHonor userHonor) {
                if (userHonor != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the icon only when the reply is for the requested user and its
                            // flag is non-zero.
                            if (userId == userHonor.getUserId() && userHonor.getSuperAccount()!=0) {
                                holder.superAccountIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.superAccountIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }, true, false);
    }

    /**
     * Records the user on the holder before the query, so the holder's getUserID reports the user
     * this row now shows; the holder itself is the UserHonorListener wrapped by
     * WeakUserInfoCallback.
     */
    private void loadHonor(final LeftMessageViewHolder holder, final Message2 message){
        holder.userId = message.getUserId();
        UserViewHelper.queryUserHonor(message.getUserId(), new WeakUserInfoCallback(holder), false);
    }

    /**
     * Holds the child views shared by most row kinds. Fields a row layout lacks stay null, which
     * is why reset checks each one before use.
     */
    static class MessageViewHolder {
        TextView dateView;
        RecyclingImageView avatarView;
        ImageView superAccountIcon;

        MessageLayout messageLayout;
        MessageShareLinkView shareLinkView;

        View giftBubbleView;
        RecyclingImageView giftImageView;
        TextView postscriptView;
        LinearLayout genderAgeLayout;
        ImageView genderIcon;
        TextView ageView;

        /**
         * Hides all three content views and clears the message layout, so a recycled row shows
         * nothing from its last message; the left and right binders call it first and then show
         * one view.
         */
        public void reset() {
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
            }
            if (shareLinkView != null) {
                shareLinkView.setVisibility(View.GONE);
            }
            if(giftBubbleView != null){
                giftBubbleView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adds the name and three level badges; as a UserHonorListener it receives honor replies for
     * the id in userId.
     */
    static class LeftMessageViewHolder extends MessageViewHolder implements UserHonorListener {
        TextView nameView;
        ImageView wealthIcon;
        ImageView onlineIcon;
        ImageView charmIcon;
        /**
         * Set by loadHonor on each bind and returned by getUserID.
         */
        int userId;

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserHonor(UserHonor honor) {
            // Online minutes drive the level badge, wealth the wealth badge, and charm together
            // with gender the charm tag.
            UserViewHelper.setLevelBadge(onlineIcon, honor.getOnlineMinutes());
            UserViewHelper.setUserBadge(wealthIcon, honor.getWealth());
            UserViewHelper.setUserTag(charmIcon, honor.getCharm(), honor.getGender());
        }
    }

    static class RightMessageViewHolder extends MessageViewHolder {
        /**
         * Send-state label set by bindRightState.
         */
        TextView stateView;
    }

    static class TipsViewHolder extends MessageViewHolder {
        MessageTipsView tipsView;
    }

    static class LeftInviteViewHolder extends MessageViewHolder {
        MessageLeftInviteView inviteView;
    }

    static class RightInviteViewHolder extends MessageViewHolder {
        MessageRightInviteView inviteView;
    }

    /**
     * Sender and receiver pictures, gift picture and join button for gift notices.
     */
    static class GiftRankingViewHolder extends MessageViewHolder {
        RecyclingImageView sendIconView;
        RecyclingImageView reviveIconView;
        RecyclingImageView giftPictureView;
        TextView giftButton;
    }

    /**
     * Grab-gift rows use their own holder; message marks the message the row currently shows, so
     * late card replies can tell whether the row was reused.
     */
    private static class GrabGiftViewHolder {
        TextView prefixView;
        TextView flowerView;
        TextView overView;
        Message2 message;
    }

    /**
     * Writes a grab-gift notice whose wording depends on the master's role, then asks for any
     * missing name; the grabber is the id from getGiftGrabId. If the master is both grabber and
     * receiver the prefix needs no name, if only the grabber it names the abbreviated receiver,
     * otherwise it names the abbreviated giver. The extra line shows only when the master is the
     * grabber and the product id is 3. A message without GiftGrabData2 leaves the row's text as
     * last bound.
     */
    private void bindGrabGift(Message2 message, int position, GrabGiftViewHolder holder) {
        // Set before the early return, so pending callbacks for an older message stop rebinding
        // this row.
        holder.message = message;
        GiftGrabData2 grab = message.getDataOf(GiftGrabData2.class);
        if (grab == null) {
            return;
        }
        // Each name is DataUtils.checkStr applied to the name carried in the grab data and
        // UserCardManager's name for that id; an empty result leads to a card request below.
        String giver = DataUtils.checkStr(grab.getGiverName(), UserCardManager.getUserName(grab.getGiftGrabId()));
        String receiver = DataUtils.checkStr(grab.getReceiverName(), UserCardManager.getUserName(grab.getReceiverId()));

        if (grab.getGiftGrabId() == MasterManager.getMasterId() && grab.getReceiverId() == MasterManager.getMasterId()) {
            holder.prefixView.setText(R.string.chat_room_daodao_grab_gift_notify_prefix_format_3);

            if (grab.getProductId() == 3) {
                AppLogger.d("msg.getState()================" + grab.getProductId());
                String format = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                holder.overView.setText(String.format(format));
                holder.overView.setVisibility(View.VISIBLE);
            }else {
                holder.overView.setVisibility(View.GONE);
            }
        } else if (grab.getGiftGrabId() == MasterManager.getMasterId()) {
            String format = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_2);
            holder.prefixView.setText(String.format(format, UserCardManager.abbreviateName(receiver)));

            if (grab.getProductId() == 3) {
                String format1 = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_4);
                holder.overView.setText(String.format(format1));
                holder.overView.setVisibility(View.VISIBLE);
            } else {
                holder.overView.setVisibility(View.GONE);
            }
        } else {
            String format = getString(R.string.chat_room_daodao_grab_gift_notify_prefix_format_1);
            holder.prefixView.setText(String.format(format, UserCardManager.abbreviateName(giver)));
            holder.overView.setVisibility(View.GONE);
        }
        // The flower text is set the same way in every case.
        String flower = getString(R.string.gift_flower);
        holder.flowerView.setText(flower);

        // Missing names are requested. When a card with a non-empty name arrives, the row is
        // rebound on the UI thread if the holder still shows this message. Empty or failed replies
        // and timeouts trigger no rebind.
        if (TextUtils.isEmpty(giver)) {
            UserCardManager.requestCard(grab.getGiftGrabId(), new Callback() {
                @Override
                public void onCallback(int requestId, int result, Object obj) {
                    handleCard(requestId, result, (UserCard) obj);
                }

                @Override
                public void onTimeout(int requestId) {
                }

                // Rebinding reruns the whole method, which reads both names again.
                public void handleCard(int requestId, int result, UserCard card) {
                    if (card != null && !TextUtils.isEmpty(card.getUserName())) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference comparison: the row is rebound only while the holder's
                                // message field still points at this exact message.
                                if (holder.message == message) {
                                    bindGrabGift(message, position, holder);
                                }
                            }
                        });
                    }
                }
            });
        }

        // Same request and rebind for the receiver; when both names are missing, two requests go
        // out and each reply may rebind.
        if (TextUtils.isEmpty(receiver)) {
            UserCardManager.requestCard(grab.getReceiverId(), new Callback() {
                @Override
                public void onCallback(int requestId, int result, Object obj) {
                    handleCard(requestId, result, (UserCard) obj);
                }

                @Override
                public void onTimeout(int requestId) {
                }

                public void handleCard(int requestId, int result, UserCard card) {
                    if (card != null && !TextUtils.isEmpty(card.getUserName())) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.message == message) {
                                    bindGrabGift(message, position, holder);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Handles messages carrying GiftSpreadData and returns false for all others, so the caller
     * tries the next content view. Shows a gift icon when GiftCache has an entry for the id from
     * getGiverId, otherwise a generic drawable, plus a postscript line.
     */
    private boolean bindGiftBubble(final MessageViewHolder holder, final Message2 message) {
        final GiftSpreadData giftSpread = message.getDataOf(GiftSpreadData.class);
        if (giftSpread != null) {
            if (GiftCache.getGift(giftSpread.getGiverId()) != null) {
                GiftImageLoader.loadGiftIcon(giftSpread.getGiverId(), holder.giftImageView);
            } else {
                holder.giftImageView.setImageResource(R.drawable.send_gift_point_icon);
            }
            final String postscript;
            String giverName = giftSpread.getGiverName();
            // An empty giver name falls back to the configured DISTRIBUTE_GIFT_POSTSCRIPT string,
            // which itself defaults to the built-in tip.
            if (giverName.equals("")) {
                postscript = ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, getString(R.string.chat_room_distribute_gift_default_tip));
            } else {
                postscript = giverName;
            }
            holder.postscriptView.setText(postscript);
            // A finished spread opens its result screen; an unfinished one records the spread id
            // as the current room in ZalviRaManager and requests its grab info.
            holder.giftBubbleView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (giftSpread.isDone()) {
                        SpreadGiftResultUI.openResult(getContext(), giftSpread.getGiverId(), giftSpread.getSpreadId(), postscript);
                    } else {
                        ZalviRaManager.setCurrentRoomId(giftSpread.getSpreadId());
                        GiftRequest.getGrabGiftInfo(giftSpread.getSpreadId(), 0);
                    }
                }
            });
            // Unlike the other content views, this long press returns true, so it is consumed.
            holder.giftBubbleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(holder, message);
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Builds the long-press menu: mention and report items for other users (report left out for
     * emoji messages), copy for text or long text, then whatever the message layout adds. Choices
     * are told apart by comparing their labels with string resources, so two items with the same
     * label would both run the first matching branch. An empty list shows no dialog.
     */
    private void showItemMenu(final MessageViewHolder holder, final Message2 message) {
        final List<String> list = new ArrayList<String>();
        if (message.getUserId() != MasterManager.getMasterId()) {
            list.add(getContext().getString(R.string.chat_room_daodao_alt_ta));
        }

        if (message.getDataOf(TextData.class) != null || message.getDataOf(LongTextAttachmentData.class) != null) {
            list.add(getContext().getString(R.string.common_copy));
        }
        if (message.getDataOf(EmojiData.class) == null) {
            if (message.getUserId() != MasterManager.getMasterId()) {
                list.add(getContext().getString(R.string.common_accuse));
            }
        }

        // holder.messageLayout must be set, which holds for the left and right holders whose
        // binders call this.
        list.addAll(holder.messageLayout.getContextMenuItem());
        if (list.size() > 0) {
            final String[] items = new String[list.size()];
            list.toArray(items);
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copy, mention and report are the items added above; the two voice-mode
                    // labels switch playback mode and speaker; any other label goes back to the
                    // message layout.
                    if (items[which].equals(getContext().getString(R.string.common_copy))) {
                        MessageUtils.copyMessageText(getContext(), message);
                    } else if (items[which].equals(getContext().getString(R.string.chat_room_daodao_alt_ta))) {
                        notifyAction(message.getUserId(), message.getUserName());
                    } else if (items[which].equals(getContext().getString(R.string.common_accuse))) {
                        shareMessage(message);
                    } else if (items[which].equals(getContext().getString(R.string.message_voice_mode_in_call))) {
                        // Mode 3 turns the speaker off; mode 0 below turns it back on.
                        UserSettings.setVoicePlayMode(3);
                        VoicePlayerManager.getInstance().setSpeakerOn(false);
                    } else if (items[which].equals(getContext().getString(R.string.message_voice_mode_normal))) {
                        UserSettings.setVoicePlayMode(0);
                        VoicePlayerManager.getInstance().setSpeakerOn(true);
                    } else {
                        holder.messageLayout.handleContextMenuItem(items[which]);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // Show and dismiss both notify menuListener, so a listener sees true and then false
            // for each dialog.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(true);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (menuListener != null) {
                        menuListener.onMenuVisibilityChanged(false);
                    }
                }
            });
            // The back key and outside taps close the dialog, which still fires the dismiss
            // callback.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Reports the message through ZalviRaManager.reportMessage. mediaType is 3 for media types 1
     * and 31 and 1 otherwise. Content comes from the first data present: a voice attachment as web
     * path, '#', file name (path p and file f give "p#f"); long text as its raw text, or the file
     * at its local path when raw text is empty; plain text; or the gift-spread giver name, with
     * the default tip when empty. Any other message is reported with empty content.
     */
    private void shareMessage(Message2 message) {
        int mediaType = 1;
        if(message.getMediaType()==1 || message.getMediaType()==31){
            mediaType=3;
        }
        int userId = message.getUserId();
        String name = message.getUserName();
        String content = "";
        if (message.getDataOf(VoiceAttachmentData.class) != null) {
            VoiceAttachmentData va = message.getDataOf(VoiceAttachmentData.class);
            content = va.getWebPath() + "#" + va.getFileName();
        } else if (message.getDataOf(LongTextAttachmentData.class) != null) {
            LongTextAttachmentData lta = message.getDataOf(LongTextAttachmentData.class);
            if (TextUtils.isEmpty(lta.getRawText())) {
                content = StorageUtil.readText(lta.getLocalPath());
            } else {
                content = lta.getRawText();
            }
        } else if (message.getDataOf(TextData.class) != null) {
            content = message.getDataOf(TextData.class).getText();
        } else if (message.getDataOf(GiftSpreadData.class) != null) {
            content = message.getDataOf(GiftSpreadData.class).getGiverName();
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.chat_room_distribute_gift_default_tip);
            }
        }
        ZalviRaManager.reportMessage(mediaType, userId, name, content);

    }

    /**
     * Forwards a user to the action listener; with none set, the call does nothing.
     */
    private void notifyAction(int userId, String userName) {
        if (actionListener != null) {
            actionListener.onItemAction(userId, userName);
        }
    }


    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setActionListener(MessageActionListener listener) {
        actionListener = listener;
    }

    /**
     * Replaces any earlier listener; null turns the notifications off.
     */
    public void setMenuListener(MenuVisibilityListener listener) {
        menuListener = listener;
    }

    /**
     * Receives true when the item menu is shown and false when it is dismissed.
     */
    public interface MenuVisibilityListener {
        void onMenuVisibilityChanged(boolean visibility);
    }

    /**
     * Receives the id and name of the user chosen by an avatar long press or the menu's mention
     * item.
     */
    public interface MessageActionListener {
        void onItemAction(int userId, String userName);
    }
}
