/*
 * Lists search results for room invites, one row per result. Each row shows the avatar, a nickname
 * with the search keyword highlighted, gender and age, area and signature, plus an invite button.
 * Tapping the avatar opens that user's home screen. Tapping invite disables the button and records
 * the id in this adapter's invitedIds. It then asks InviteSelection which invites to send, so its
 * process-wide static sets also prevent repeat requests across adapters.
 */
package chatroom.invite.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import chatroom.invite.selection.InviteSelection;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import renlalia.model.Renlalia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoomInviteRenlaliaAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    /**
     * Round avatar with the failure drawable used for both loading and failure.
     */
    private ImageOptions mOptions;

    private String nickNameKeyword;
    /**
     * Ids invited from this adapter. Kept so a rebound or recycled row shows its button disabled;
     * emptied only by clearInvited.
     */
    private Set<Integer> invitedIds;// 已经邀请过的人，邀请后设置按钮不可点击
    private int userId;
    private long roomId;
    private int source;

    public RoomInviteRenlaliaAdapter(Context context, List dataList) {
        super(context, dataList);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        mOptions = builder.build();
        builder.isGrayscale(true);
        invitedIds = new HashSet<>();
    }

    /**
     * Inviter id, room and source passed to inviteFriendJoinRoom. Call this before any invite is
     * tapped, since the fields otherwise stay 0.
     */
    public void setInviteParams(int userId, long roomId, int source) {
        this.userId = userId;
        this.roomId = roomId;
        this.source = source;
    }

    private class ViewHolder {
        RecyclingImageView avatar;
        TextView nickname;
        TextView sexAndAge;
        TextView inviteButton;
        ImageView networkType;
        View onlineState;
        TextView location;
        ImageView chatRoomTypeIcon;
        TextView signature;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public View getView(Object adapterData, int position, View view, ViewGroup parent) {
        return bindItemView((Renlalia) adapterData, position, view, parent);
    }

    public View bindItemView(Renlalia item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused: a fresh view is inflated and its holder stored as the tag only when
        // convertView is null. Every field below must therefore be set on each bind, or a reused
        // row shows old data.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_user_search, null);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.query_avatar);
            holder.nickname = convertView.findViewById(R.id.query_nickname);
            holder.sexAndAge = convertView.findViewById(R.id.query_sex_and_age);
            holder.networkType = convertView.findViewById(R.id.query_network_type);
            holder.onlineState = convertView.findViewById(R.id.query_online_state);
            holder.signature = convertView.findViewById(R.id.query_signature);
            holder.location = convertView.findViewById(R.id.query_location);
            holder.chatRoomTypeIcon = convertView.findViewById(R.id.query_icon_chat_room_type);
            holder.inviteButton = convertView.findViewById(R.id.invite_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AvatarOrnamentHelper.loadAvatar(item.getUserId(), holder.avatar, mOptions);

        // Matches of nickNameKeyword are coloured; the nickname is ellipsized at width 180.
        SpannableStringBuilder nickname = ParseIOSEmoji.getContainFaceColorString(getContext(),
                item.getUserName(), nickNameKeyword, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nickname, nickname, 180);

        try {
            // The birthday arrives as a string. A non-numeric value throws NumberFormatException
            // and hides the gender/age view instead of failing the bind.
            UserViewHelper.setGenderAgeColor(holder.sexAndAge, item.getGender(), Integer.valueOf(item.getBirthday()).intValue());
        } catch (NumberFormatException e) {
            holder.sexAndAge.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(item.getArea())) {
            // INVISIBLE rather than GONE keeps the row layout the same when the area is empty; the
            // signature below follows the same rule.
            holder.location.setVisibility(View.INVISIBLE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(item.getArea());
        }

        SpannableStringBuilder sign = ParseIOSEmoji.getContainFaceString(getContext(), item.getSignature(),
                ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(sign)) {
            holder.signature.setVisibility(View.INVISIBLE);
        } else {
            holder.signature.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(holder.signature, sign, 226.7f);
        }

        // The item is stored in the view tag so the listener reads the row's current item, not one
        // captured from an earlier bind.
        holder.avatar.setTag(item);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Renlalia temp = (Renlalia) v.getTag();
                if (temp != null) {
                    // Casts the adapter's context to Activity, so the adapter must be built with
                    // an Activity context.
                    FriendHomeUI.start((Activity) getContext(), temp.getUserId(),
                            16, 2,
                            getContext().getClass().getSimpleName());
                }
            }
        });

        // Disabled for ids already invited from this adapter, even after rows are recycled.
        holder.inviteButton.setEnabled(!invitedIds.contains(item.getUserId()));
        holder.inviteButton.setTag(item);
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, before the requests, so repeat taps cannot send a second
                // invite.
                v.setEnabled(false);
                Renlalia temp = (Renlalia) v.getTag();
                inviteFriend(temp);
            }
        });

        holder.onlineState.setVisibility(View.GONE);
        holder.networkType.setVisibility(View.GONE);
        return convertView;
    }

    private void inviteFriend(Renlalia renlalia) {
        // Example for user 42 on the first tap: sentIds and pendingIds lack 42, so roomInvite gets
        // {42} and inviteFriendJoinRoom gets [42]. After InviteSelection.clearPending alone, only
        // roomInvite is sent again. Once both sets hold 42, only the toast appears.
        invitedIds.add(renlalia.getUserId());
        int[] inputIds = {renlalia.getUserId()};
        Set<Integer> newUserIds = new HashSet<>();
        int[] ids = InviteSelection.collectNewIds(inputIds, newUserIds);
        if (!newUserIds.isEmpty()) {
            ChatRoomRequest.roomInvite(newUserIds);
        }
        // Shown whether or not any request was sent.
        AppUtils.showToast(R.string.friends_invite_success);
        if (ids.length > 0) {
            // The inviter's card is looked up only to pass its user name with the invite.
            UserCard userCard = UserCardManager.requestCard(this.userId, null);
            ChatRoomRequest.inviteFriendJoinRoom(this.userId, userCard.getUserName(), this.roomId, this.source, ids);
        }
    }

    /**
     * Re-enables buttons only on the next bind; InviteSelection keeps its own record, so a
     * re-invite may still send nothing.
     */
    public void clearInvited() {
        invitedIds.clear();
    }

    /**
     * Takes effect when rows are next bound.
     */
    public void setKeyword(String nickNameKeyword) {
        this.nickNameKeyword = nickNameKeyword;
    }
}
