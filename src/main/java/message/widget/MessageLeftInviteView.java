/*
 * Renders an invite message as a card with a fixed width of 240dp. bind() hides the avatar, join
 * button and detail text, stores the message, and runs four binders in turn. Each binder returns
 * early unless the message carries the data it handles (room type 0, 2 or 3 in RoomUriData, or
 * GroupUriData); a binder that matches shows the views, fills the text and wires the clicks. Group
 * and room info may be fetched asynchronously, and their callbacks move to the UI thread before
 * touching views. Join clicks cast the context to BaseActivity, check network and online state,
 * then hand off to the room or group managers.
 */
package message.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.util.UserCardManager;

import valbevo.controller.ValbeVoManager;

import friend.manager.FriendManager2;

import group.GroupChatUI;
import group.GroupProfileUI;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;

import message.data.GroupUriData;
import message.data.Message2;
import message.data.RoomUriData;

import werewolf.WerewolfEntryUI;

public class MessageLeftInviteView extends RelativeLayout  {

    private ImageOptions imageOptions;

    private TextView titleText;
    private RecyclingImageView avatarView;
    private TextView joinButton;
    private TextView detailText;
    /**
     * The message most recently passed to bind. Join handlers read it, and the room-info callback
     * compares against it to drop results for a message that has since been replaced.
     */
    private Message2 message;

    public MessageLeftInviteView(Context context) {
        super(context);
        init();
    }

    public MessageLeftInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.message_item_left_invite, this);
        setGravity(Gravity.CENTER);

        titleText = (TextView) findViewById(R.id.message_invite_title);
        avatarView = (RecyclingImageView) findViewById(R.id.message_invite_avatar);
        joinButton = (TextView) findViewById(R.id.message_invite_join);
        detailText = (TextView) findViewById(R.id.message_invite_detail);


        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 5));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact width of 240dp whatever the parent offers; the height follows the
        // parent's spec.
        int newWidthSpec = MeasureSpec.makeMeasureSpec(ViewHelper.dp2px(getContext(), 240), MeasureSpec.EXACTLY);
        super.onMeasure(newWidthSpec, heightMeasureSpec);
    }

    public void hideViews() {
        // INVISIBLE keeps the card's layout size while a binder decides what to show. The title is
        // not touched, and the join button's listener is left for each binder to replace.
        avatarView.setVisibility(INVISIBLE);
        joinButton.setVisibility(INVISIBLE);
        detailText.setVisibility(INVISIBLE);

        avatarView.setOnClickListener(null);
        detailText.setOnClickListener(null);
    }

    public void bind(Message2 message) {
        // Starts every bind from the hidden state; a binder that matches shows the views again.
        hideViews();
        this.message = message;
        bindRoomInvite();
        bindGroupInvite();
        bindWerewolfInvite();
        bindValbeVoInvite();
    }

    private void bindWerewolfInvite() {
        // Each room binder reads RoomUriData anew; a message without it leaves the card as bind()
        // hid it.
        final RoomUriData roomUriData = message.getDataOf(RoomUriData.class);
        if (roomUriData == null) {
            return;
        }
        // Room type 2 only. The three room binders each exit on the others' types, so at most one
        // of them fills the card.
        if (roomUriData.getRoomType() != 2) {
            return;
        }
        avatarView.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);

        avatarView.setImageResource(R.drawable.chat_hall_invite_werewolf_icon);
        // Both the avatar and the join button open the entry screen for the same room id.
        avatarView.setOnClickListener(v -> onWerewolfClick(roomUriData, v));
        titleText.setText(R.string.chat_hall_invite_werewolf_title);
        detailText.setText(R.string.chat_hall_invite_werewolf_detail);
        joinButton.setText(R.string.chat_hall_invite_join_game);
        joinButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WerewolfEntryUI.start(getContext(),roomUriData.getRoomId());
            }
        });
    }


    private void onWerewolfClick(final RoomUriData roomUriData, View v) {
        WerewolfEntryUI.start(getContext(),roomUriData.getRoomId());

    }

    private void bindValbeVoInvite() {
        final RoomUriData roomUriData = message.getDataOf(RoomUriData.class);
        if (roomUriData == null) {
            return;
        }
        if (roomUriData.getRoomType() != 3) {
            return;
        }
        avatarView.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);

        AvatarOrnamentHelper.loadAvatar(message.getUserId(), avatarView, imageOptions);
        avatarView.setImageResource(R.drawable.chat_hall_invite_valbevo_icon);
        titleText.setText(R.string.chat_hall_invite_valbevo_title);
        detailText.setText(R.string.chat_hall_invite_valbevo_detail);
        joinButton.setText(R.string.chat_hall_invite_join_game);
        // One listener serves both the avatar and the join button, so either one tries to join the
        // room.
        OnClickListener listener = v -> onValbeVoClick(roomUriData, v);
        avatarView.setOnClickListener(listener);
        joinButton.setOnClickListener(listener);
    }

    private void onValbeVoClick(RoomUriData roomUriData, View view) {
        // Does nothing unless the view sits in a BaseActivity.
        if (getContext() instanceof BaseActivity) {
            ValbeVoManager.tryJoinRoom((BaseActivity) getContext(), roomUriData.getRoomId());
        }
    }

    private void bindGroupInvite() {
        final GroupUriData groupUriData = message.getDataOf(GroupUriData.class);
        if (groupUriData == null) {
            return;
        }
        // This is never null here, because it is dereferenced straight away. A dirty entry
        // triggers a fetch while the views stay hidden.
        final GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupUriData.getGroupId());
        if (groupInfo.isDirty()) {
            hideViews();
            GroupInfoManager.getGroupInfo(groupUriData.getGroupId(), new Callback() {
                @Override
                public void onCallback(int requestId, int resultCode, Object args) {
                    onGroupInfo(requestId, resultCode, (GroupInfo) args);
                }

                public void onGroupInfo(int requestId, int resultCode, GroupInfo groupInfo) {
                    if (groupInfo == null) {
                        return;
                    }
                    // Rebinds on the view's thread once fresh info arrives; a null result or a
                    // timeout leaves the card hidden.
                    MessageLeftInviteView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            bindGroupInvite();
                        }
                    });
                }

                @Override
                public void onTimeout(int requestId) {
                }
            }, true);
            // Returns without filling the card; the posted rebind fills it once the info arrives.
            return;
        }

        avatarView.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);

        // Tapping the avatar opens the group profile, and so does tapping the group name in the
        // detail text.
        GroupAvatarLoader.loadAvatar(groupUriData.getGroupId(), avatarView, imageOptions);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupProfileUI.start(getContext(), groupUriData.getGroupId());
            }
        });

        String userName = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName());
        // The title is the sender's name from FriendManager2, or empty if none is known.
        titleText.setText(userName == null ? "" : userName);

        // The span starts at the prefix string's length, so the group_invite_message format must
        // begin with exactly that prefix. Example: a 5-character prefix and the group name "Cats"
        // give a span from character 5 to the end, covering the name and anything formatted after
        // it.
        String bottomMessage = String.format(getContext().getString(R.string.group_invite_message), groupInfo.getName());
        String bottomPrefixMessage = getContext().getString(R.string.group_invite_message_prefix);
        int offset = bottomPrefixMessage.length();

        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        SpannableString groupNameSpannable = new SpannableString(bottomMessage);

        groupNameSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GroupProfileUI.start(getContext(), groupUriData.getGroupId());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, offset, bottomMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the detail text to the ClickableSpan.
        detailText.setMovementMethod(LinkMovementMethod.getInstance());
        groupNameSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.group_tips_name_highlight)), offset, bottomMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableText.append(groupNameSpannable);

        detailText.setText(spannableText);


        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is read from the group info captured at bind time and is not
                // refreshed on click.
                if (groupInfo.isMember()) {
                    GroupChatUI.start(getContext(), groupUriData.getGroupId());
                } else {
                    // A URI value of 0 accepts the invite directly; otherwise the group's profile
                    // opens.
                    joinGroup(groupUriData.getGroupId(), groupUriData.getUriType(), groupUriData.getUriValue() == 0);
                }
            }
        });

        // A group already known to GroupManager shows the dealt label but keeps its click
        // listener. URI value 1 shows the invalid label and removes the listener. Any other value
        // shows the deal label.
        if (GroupManager.containsGroupId(groupUriData.getGroupId())) {
            joinButton.setText(R.string.group_invite_message_dealt);
        } else {
            if (groupUriData.getUriValue() == 1) {
                joinButton.setText(R.string.group_invite_message_invalid);
                joinButton.setOnClickListener(null);
            } else {
                joinButton.setText(R.string.group_invite_message_deal);
            }
        }
    }

    private void bindRoomInvite() {

        final RoomUriData roomUriData = message.getDataOf(RoomUriData.class);
        if (roomUriData == null) {
            return;
        }
        if (roomUriData.getRoomType() != 0) {
            return;
        }

        // Default title, replaced by a cached room name when fetchRoomInfo returns one; a null
        // name falls back to the sender's user name.
        String title = getContext().getString(R.string.profile_accompany_rank_title_ta);
        // Uses any cached room info now and updates the title again when the fetch calls back on
        // the UI thread, unless the view has since been rebound.
        final Message2 boundMessage = message;
        RoomInfo roomInfo = RoomInfoManager.fetchRoomInfo(roomUriData.getRoomId(), new Callback() {
            @Override
            public void onCallback(int requestId, int resultCode, Object args) {
                onRoomInfo(requestId, resultCode, (RoomInfo) args);
            }

            public void onRoomInfo(int requestId, int resultCode, final RoomInfo roomInfo) {
                Dispatcher.runOnUiThread(() -> updateRoomName(roomInfo));
            }

            private void updateRoomName(RoomInfo roomInfo) {
                // A null room info is ignored, so the cached or default title stays.
                if (roomInfo == null || titleText == null || message == null || message != boundMessage) {
                    return;
                }

                String roomName = roomInfo.getRoomName();
                titleText.setText(roomName == null ? message.getUserName() : roomName);
            }

            @Override
            public void onTimeout(int requestId) {

            }
        }, false);
        if (roomInfo != null) {
            title = roomInfo.getRoomName();
        }
        titleText.setText(title == null ? message.getUserName() : title);

        avatarView.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);

        RoomAvatarLoader.showAvatar(roomUriData.getRoomId(), avatarView, imageOptions);
        avatarView.setOnClickListener(v -> onRoomClick(roomUriData, v));
        detailText.setText(R.string.chat_hall_invite_room_detail);
        joinButton.setText(R.string.chat_hall_invite_join_room);
        joinButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                joinRoom(roomUriData.getRoomId());
            }
        });
    }

    private void onRoomClick(RoomUriData roomUriData, View v) {
        RoomOfflineInfoUI.start(getContext(),roomUriData.getRoomId());

    }

    private void joinRoom(int roomId) {
        // The context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        BaseActivity uiBase = (BaseActivity) getContext();
        // The checks run in order and each can stop the join: network unavailable (the activity
        // shows its own notice), user not online, then a system phone call in progress.
        if (uiBase.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            uiBase.showToast(R.string.common_network_poor);
            return;
        }

        if (PhoneHelper.isSystemCalling(uiBase)) {
            uiBase.showToast(R.string.message_sys_tel_be_used);
            return;
        }

        // Join type is 2 by default and 33 for message type 13; the inviter's id and name go with
        // the request.
        int joinRoomType = 2;
        if (message.getMsgType() == 13) {
            joinRoomType = 33;
        }

        ChatRoomManager.isOwnerAtLevel(roomId);
        RoomJoinManager.requestJoinRoom(uiBase, new JoinRoom(roomId, joinRoomType,
                message.getUserId(), UserCardManager.getUserName(message.getUserId())));
    }

    private void joinGroup(final int groupId, int uriType, boolean inviteJoin) {
        BaseActivity uiBase = (BaseActivity) getContext();
        if (uiBase.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            uiBase.showToast(R.string.common_network_poor);
            return;
        }
        // inviteJoin is true when bindGroupInvite saw a URI value of 0. In that case the invite is
        // answered with the current user's gender and name; otherwise the group profile opens.
        if (inviteJoin) {
            GroupRequest.dealInviteJoinGroup(groupId, UserCardManager.getMasterCard().getGenderType(), MasterManager.getMasterName());
        } else {
            GroupProfileUI.start(getContext(), groupId);
        }
    }

}
