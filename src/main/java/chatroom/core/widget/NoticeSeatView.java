/*
 * One seat cell in a picker that chooses which members receive a notice. bindSeat either shows a
 * member, with an avatar, a name and a checkbox mirroring the member's receiveNotice flag, or
 * shows an empty placeholder for any other role. Tapping the avatar or checkbox flips that flag
 * directly on the bound MemberInfo object and swaps the avatar background to match. Tapping
 * anywhere on the cell sends message 1 through MessageProxy. The name is set from the member info
 * first, then set again once the user card callback arrives.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;

import friend.manager.FriendManager2;

public class NoticeSeatView extends RelativeLayout implements View.OnClickListener, ChatRoomHelper.UserCardCallback {

    private RecyclingImageView avatarView;
    private ImageButton checkBox;
    private TextView nameView;

    /**
     * Null while the cell shows an empty seat; the click handler checks it before toggling.
     */
    private MemberInfo seatUser;

    public NoticeSeatView(Context context) {
        super(context);
        initViews();
    }

    public NoticeSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_chat_room_notice_seat, this, true);
        avatarView = (RecyclingImageView) findViewById(R.id.seat_avatar);
        checkBox = (ImageButton) findViewById(R.id.selecte_checkbox);
        nameView = (TextView) findViewById(R.id.name);
    }

    public void bindSeat(MemberRole info, Handler uiHandler, ImageOptions imageOptions) {
        // Any role that is not a MemberInfo is drawn as an empty seat.
        if (info instanceof MemberInfo) {
            checkBox.setVisibility(VISIBLE);
            nameView.setVisibility(VISIBLE);
            seatUser = (MemberInfo) info;

            loadAvatar(seatUser, imageOptions);
            bindNameAndListener(seatUser, uiHandler);
            checkBox.setSelected(seatUser.isReceiveNotice());
            // The background follows the flag: a selected frame when the member receives the
            // notice, an unselected one otherwise.
            avatarView.setBackgroundResource(seatUser.isReceiveNotice() ? R.drawable.chat_room_notice_avatar_bg_selected : R.drawable.chat_room_notice_avatar_bg_unselected);
            avatarView.setEnabled(true);
            // The current user's own seat cannot be toggled. The checkbox is made invisible rather
            // than gone, so it keeps its space, and the avatar stops taking clicks.
            if (seatUser.getUserId() != MasterManager.getMasterId()) {
                checkBox.setOnClickListener(this);
                avatarView.setOnClickListener(this);
            } else {
                checkBox.setVisibility(INVISIBLE);
                avatarView.setOnClickListener(null);
            }
        } else {
            seatUser = null;
            avatarView.setImageResource(R.drawable.chat_room_notice_seat_empty);
            checkBox.setVisibility(GONE);
            nameView.setVisibility(GONE);
            avatarView.setSelected(false);
            avatarView.setEnabled(false);
            // The selection drawable is replaced with transparency so an empty seat shows no
            // frame.
            avatarView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        // Set in both branches, so a tap on the cell outside the avatar or checkbox always sends
        // the message.
        findViewById(R.id.item_root).setOnClickListener(this);
    }

    public void loadAvatar(MemberInfo memberInfo, ImageOptions imageOptions) {
        AvatarOrnamentHelper.loadAvatar(memberInfo.getUserId(), avatarView, imageOptions);
    }

    public void bindNameAndListener(MemberInfo memberInfo, Handler uiHandler) {
        nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), memberInfo.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
        // The name set above is provisional; onCardLoaded replaces it with the fetched card's
        // name.
        ChatRoomHelper.fetchUserCard(memberInfo.getUserId(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root:
                MessageProxy.sendEmptyMessage(1);
                break;
            case R.id.seat_avatar:
            case R.id.selecte_checkbox:
                if (seatUser != null) {
                    // The new state is the opposite of the checkbox state. For example, an
                    // unselected box becomes selected, the flag becomes true, and the selected
                    // background is applied.
                    boolean selected = !checkBox.isSelected();
                    checkBox.setSelected(selected);
                    seatUser.setReceiveNotice(selected);
                    avatarView.setBackgroundResource(seatUser.isReceiveNotice() ? R.drawable.chat_room_notice_avatar_bg_selected : R.drawable.chat_room_notice_avatar_bg_unselected);
                }
                break;
        }
    }

    @Override
    public void onCardLoaded(UserCard userCard) {
        // The name is reset using the card's user id through FriendManager2, replacing the name
        // set earlier in bindNameAndListener.
        FriendManager2.setNameWithEmoji(userCard.getUserId(), nameView, ParseIOSEmoji.EmojiType.SMALL);
    }
}
