/*
 * Renders a fixed-width invite card inside a chat message for four kinds of invite: a plain room,
 * a werewolf game, a ValbeVo room and a group. bind hides the optional views and then calls every
 * bind method in turn. Each method returns early unless the message carries its data type, and for
 * rooms the matching room type: 0, 2 or 3. The method that matches makes the avatar, join button
 * and detail text visible and wires their clicks. Group and room bindings can refresh
 * asynchronously. A stale group triggers a fetch and a later rebind, and a room name arriving late
 * overwrites the title only if the card still shows the same message.
 */
package message.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

public class MessageRightInviteView extends RelativeLayout {
    private TextView titleText;
    private RecyclingImageView avatar;
    private TextView joinButton;
    private TextView detailText;
    private Message2 message;

    /**
     * Built once per view and shared by every avatar load: rounded corners of 5dp, with the same
     * placeholder drawable while loading and on failure.
     */
    private ImageOptions avatarOptions;

    public MessageRightInviteView(Context context) {
        super(context);
        initViews();
    }

    public MessageRightInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so the child views and avatarOptions exist before bind can run.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_item_right_invite, this);

        setGravity(Gravity.CENTER);

        titleText = findViewById(R.id.message_invite_title);
        avatar = findViewById(R.id.message_invite_avatar);
        joinButton = findViewById(R.id.message_invite_join);
        detailText = findViewById(R.id.message_invite_detail);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 5));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always forced to exactly 240dp, whatever the parent offers, while the
        // height spec passes through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(ViewHelper.dp2px(getContext(), 240), MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    /**
     * Only visibility and the avatar and detail click listeners are reset here; the title text and
     * the join button's listener are left for the bind methods to overwrite.
     */
    public void resetViews() {
        avatar.setVisibility(INVISIBLE);
        joinButton.setVisibility(INVISIBLE);
        detailText.setVisibility(INVISIBLE);

        avatar.setOnClickListener(null);
        detailText.setOnClickListener(null);
    }

    public void bind(Message2 message) {
        // Resetting first keeps a recycled card from showing another message's avatar or buttons
        // when none of the bind methods match.
        resetViews();
        this.message = message;
        bindRoomInvite();
        bindGroupInvite();
        bindWerewolfInvite();
        bindValbeVoInvite();
    }

    private void bindWerewolfInvite() {
        final RoomUriData uri = message.getDataOf(RoomUriData.class);
        if (uri == null) return;
        // Only room type 2 is a werewolf invite; types 0 and 3 are handled by bindRoomInvite and
        // bindValbeVoInvite.
        if (uri.getRoomType() != 2) return;

        avatar.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);

        avatar.setImageResource(R.drawable.chat_hall_invite_werewolf_icon);

        // A tap on the avatar and a tap on the join button both open the werewolf entry screen for
        // the same room id.
        avatar.setOnClickListener(v -> onWerewolfAvatarClick(uri,v));

        titleText.setText(R.string.chat_hall_invite_werewolf_title);
        detailText.setText(R.string.chat_hall_invite_werewolf_detail);

        joinButton.setText(R.string.chat_hall_invite_join_game);
        joinButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WerewolfEntryUI.start(getContext(), uri.getRoomId());
            }
        });
    }

    private void onWerewolfAvatarClick(RoomUriData uri, View view){
        WerewolfEntryUI.start(getContext(), uri.getRoomId());
    }

    private void bindValbeVoInvite() {
        final RoomUriData uri = message.getDataOf(RoomUriData.class);
        if (uri == null) return;
        // Only room type 3 reaches the ValbeVo binding.
        if (uri.getRoomType() != 3) return;

        avatar.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), avatar, avatarOptions);
        avatar.setImageResource(R.drawable.chat_hall_invite_valbevo_icon);

        titleText.setText(R.string.chat_hall_invite_valbevo_title);
        detailText.setText(R.string.chat_hall_invite_valbevo_detail);

        joinButton.setText(R.string.chat_hall_invite_join_game);

        // One listener is shared by the avatar and the join button, so both try to join the same
        // room.
        View.OnClickListener valbeVoClick = v -> onValbeVoClick(uri,v);

        avatar.setOnClickListener(valbeVoClick);
        joinButton.setOnClickListener(valbeVoClick);
    }

    private void onValbeVoClick(RoomUriData uri, View view){
        // The join is attempted only when the context is a BaseActivity; otherwise the click does
        // nothing.
        if (getContext() instanceof BaseActivity) {
            ValbeVoManager.tryJoinRoom(((BaseActivity) getContext()), uri.getRoomId());
        }
    }

    private void bindGroupInvite() {
        final GroupUriData groupUri = message.getDataOf(GroupUriData.class);
        if (groupUri == null) return;

        // getGroupInfoOrDefault always yields an object here, so the dirty flag, not a null check,
        // decides whether the data is usable.
        final GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupUri.getGroupId());
        if(groupInfo.isDirty()){
            // The card stays hidden until the refreshed info arrives, so stale group data is never
            // shown.
            resetViews();
            // Rebind once fresh group info has arrived
            GroupInfoManager.getGroupInfo(groupUri.getGroupId(), new Callback() {
                @Override
                public void onCallback(int requestId, int result, Object data) {
                    handleGroupInfo(requestId, result, (GroupInfo) data);
                }

                @Override
                public void onTimeout(int requestId) {

                }

                public void handleGroupInfo(int requestId, int result, GroupInfo groupInfo){
                    // A null result leaves the card hidden, and onTimeout does nothing either.
                    if(groupInfo != null){
                        // Posting runs the rebind on this view's UI thread. The rebind reads the
                        // current message field again and calls getGroupInfoOrDefault afresh.
                        MessageRightInviteView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                bindGroupInvite();
                            }
                        });
                    }
                }
            }, true);
            return;
        }
        avatar.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);

        GroupAvatarLoader.loadAvatar(groupUri.getGroupId(), avatar, avatarOptions);

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupProfileUI.start(getContext(), groupUri.getGroupId());
            }
        });

        // The friend lookup falls back to the sender name stored in the message, and a null result
        // becomes an empty title.
        String name = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName());
        titleText.setText(name == null ? "" : name);

        String text = String.format(getContext().getString(R.string.group_invite_message), groupInfo.getName());
        final String prefix = getContext().getString(R.string.group_invite_message_prefix);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GroupProfileUI.start(getContext(), groupUri.getGroupId());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link look is kept except for the underline, so the group name shows only in
                // the highlight colour.
                ds.setUnderlineText(false);
            }
        };
        // The clickable and coloured range runs from the end of the prefix string to the end of
        // the formatted text, so the formatted group_invite_message is expected to begin with that
        // prefix. For example, a 6-character prefix and 14 characters of text give the range 6 to
        // 14.
        spannableString.setSpan(clickableSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan.
        detailText.setMovementMethod(LinkMovementMethod.getInstance());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.group_tips_name_highlight));
        spannableString.setSpan(colorSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        detailText.setText(builder);

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The membership check uses groupInfo as captured at bind time, not at click time.
                if (groupInfo.isMember()) {
                    GroupChatUI.start(getContext(), groupUri.getGroupId());
                } else {
                    // A uriValue of 0 is passed as an invite, which accepts directly; any other
                    // value opens the group profile instead.
                    joinGroup(groupUri.getGroupId(), groupUri.getUriType(), groupUri.getUriValue() == 0);
                }
            }
        });

        // The label is chosen in priority order. A group already known to GroupManager is shown as
        // dealt and keeps the listener. A uriValue of 1 shows the invalid label and removes the
        // listener, so taps do nothing. Anything else shows the actionable label.
        if (GroupManager.containsGroupId(groupUri.getGroupId())) {
            joinButton.setText(R.string.group_invite_message_dealt);
        } else if (groupUri.getUriValue() == 1) {
            joinButton.setText(R.string.group_invite_message_invalid);
            joinButton.setOnClickListener(null);
        } else {
            joinButton.setText(R.string.group_invite_message_deal);
        }
    }

    private void bindRoomInvite() {
        final RoomUriData uri = message.getDataOf(RoomUriData.class);
        if (uri == null) return;
        if (uri.getRoomType() != 0) return;

        // Used as the title only when no cached RoomInfo is returned below.
        String userName = getContext().getString(R.string.profile_accompany_rank_title_ta);
        // A cached RoomInfo, if present, names the title at once. The callback then overwrites the
        // title on the UI thread when it returns, unless the view has since been rebound.
        final Message2 boundMessage = message;
        // fetchRoomInfo returns any cached RoomInfo at once and also reports later through the
        // callback. Capturing boundMessage lets the callback detect that this recycled view now
        // shows another message.
        RoomInfo roomInfo = RoomInfoManager.fetchRoomInfo(uri.getRoomId(), new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object data) {
                handleRoomInfo(requestId, result, (RoomInfo) data);
            }

            public void handleRoomInfo(int requestId, int result, RoomInfo data) {
                Dispatcher.runOnUiThread(() -> showRoomName(data));
            }


            @Override
            public void onTimeout(int requestId) {

            }

            private void showRoomName(RoomInfo data) {
                // If the late result has no room name, the title falls back to the sender's name.
                if (data != null && titleText != null && message != null && message == boundMessage) {
                    String roomName = data.getRoomName();
                    titleText.setText(roomName == null ? message.getUserName() : roomName);
                }
            }
        }, false);

        // A cached RoomInfo replaces the default string with its room name, which may be null and
        // then falls back to the message's user name.
        if(roomInfo != null){
            userName = roomInfo.getRoomName();
        }
        titleText.setText(userName == null ? message.getUserName() : userName);
        avatar.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);

        RoomAvatarLoader.showAvatar(uri.getRoomId(), avatar, avatarOptions);

        // The avatar opens the room's offline info screen, while the join button below starts the
        // join flow.
        avatar.setOnClickListener(v -> onRoomAvatarClick(uri,v));

        detailText.setText(R.string.chat_hall_invite_room_detail);

        joinButton.setText(R.string.chat_hall_invite_join_room);
        joinButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                joinRoom(uri.getRoomId());
            }
        });
    }

    private void onRoomAvatarClick(RoomUriData uri, View view){
        RoomOfflineInfoUI.start(getContext(), uri.getRoomId());
    }

    /**
     * The context must be a BaseActivity, because the cast has no check. The checks run in order
     * and each stops the join: network unavailable, user not online, then a system phone call in
     * progress, with a toast for the last two.
     */
    private void joinRoom(int roomId) {
        BaseActivity activity = (BaseActivity) getContext();
        if (activity.showNetworkUnavailableIfNeed()) return;

        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }

        if (PhoneHelper.isSystemCalling(activity)) {
            activity.showToast(R.string.message_sys_tel_be_used);
            return;
        }

        // Message type 13 joins with room type 33, all others with 2
        int roomType = 2;
        if (message.getMsgType() == 13) {
            roomType = 33;
        }

        ChatRoomManager.isOwnerAtLevel(roomId);
        // The inviter's user id and card name go with the join request alongside the room id and
        // chosen room type.
        JoinRoom joinRoom = new JoinRoom(roomId, roomType, message.getUserId(), UserCardManager.getUserName(message.getUserId()));
        RoomJoinManager.requestJoinRoom(activity, joinRoom);
    }

    /**
     * Uses the same cast and the same network and online checks as joinRoom, but has no phone-call
     * check.
     */
    private void joinGroup(int groupId, int uriType, boolean isInvite) {
        BaseActivity activity = (BaseActivity) getContext();
        if (activity.showNetworkUnavailableIfNeed()) return;

        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }

        if (isInvite) {
            // Accepting sends the current user's gender type and name with the group id; uriType
            // is not used in this method.
            GroupRequest.dealInviteJoinGroup(groupId, UserCardManager.getMasterCard().getGenderType(), MasterManager.getMasterName());
        } else {
            GroupProfileUI.start(getContext(), groupId);
        }
    }
}
