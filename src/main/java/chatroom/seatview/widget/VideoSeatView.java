/*
 * Extends the standard seat with owner-focused controls for video rooms: a forbid button, a solo
 * button and a live-video button. After the normal bind, bindAvatar wires the forbid click and
 * sets the forbid button from the owner's forbid-speak value. It then lets refreshSoloState adjust
 * the solo and forbid buttons. That order matters, because the last call decides the forbid
 * button's final visibility. Each control reads the owner member from the room manager, not the
 * bound seat.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

public class VideoSeatView extends SeatNormalView {

    public VideoSeatView(Context context) {
        super(context);
    }

    public VideoSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAvatar(MemberRole seatInfo, ImageOptions imageOptions) {
        super.bindAvatar(seatInfo, imageOptions);

        // The listener is reattached on each bind, which also restores it after
        // onDetachedFromWindow has cleared it.
        bindForbidClick();
        updateForbidButton();

        // Called last, so its forbid visibility overrides the one set by updateForbidButton.
        refreshSoloState(ChatRoomManager.anyMemberSolo());
    }

    private void bindForbidClick() {
        forbidButton.setOnClickListener(v -> showEmptySeatFail(v));
    }

    /**
     * Does nothing unless the current user owns the room and an owner member exists. It toggles
     * the owner's forbid value, so a value of 1 sends 0 and any other value sends 1, passing the
     * result to setSeatVolume for the owner's user id.
     */
    private static void showEmptySeatFail(View v) {
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            MemberInfo ownerMember = ChatRoomManager.getOwnerMember();
            if (ownerMember != null) {
                int value = ownerMember.getForbidSpeakValue() == 1 ? 0 : 1;
                ChatRoomManager.setSeatVolume(ownerMember.getUserId(), value);
            }
        }
    }

    public void updateForbidButton() {
        if (timeLimitView != null) {
            // Stops any running countdown before the time-limit view is hidden.
            timeLimitView.stopCountdown();
        }
        hideAndClear(timeLimitView);

        // Shown only when the owner's forbid value is exactly 1; a missing owner or any other
        // value hides it.
        forbidButton.setVisibility(GONE);
        MemberInfo ownerMember = ChatRoomManager.getOwnerMember();
        if (ownerMember != null) {
            if (ownerMember.getForbidSpeakValue() == 1) {
                forbidButton.setVisibility(VISIBLE);
            } else {
                forbidButton.setVisibility(GONE);
            }
        } else {
            forbidButton.setVisibility(GONE);
        }
    }

    public void refreshSoloState(boolean anyMemberSolo) {
        // Inflating the solo stub here ensures soloButton is set before it is used below.
        inflateStub(R.id.stub_chat_room_seat_solo);

        MemberInfo ownerMember = ChatRoomManager.getOwnerMember();
        // An owner with isApplyCancelForbid set gets the solo button and no forbid button,
        // whatever anyMemberSolo says. Otherwise solo is hidden, and forbid shows with the
        // selected image only when some member is solo.
        if (ownerMember != null && ownerMember.isApplyCancelForbid()) {
            soloButton.setVisibility(VISIBLE);
            forbidButton.setVisibility(GONE);
        } else {
            if (anyMemberSolo) {
                forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn_sel);
                forbidButton.setVisibility(VISIBLE);
            } else {
                forbidButton.setVisibility(GONE);
            }
            soloButton.setVisibility(GONE);
        }
    }

    @Override
    public void refreshName() {
        super.refreshName();
        // The name row is hidden after the base refresh, as in onSpeakStop.
        nameLayout.setVisibility(GONE);
    }

    /**
     * 直播视频/屏幕共享按钮
     */
    public void refreshLiveVideo() {
        // Full-screen video is checked before speak-forbidden, so an owner with both flags gets
        // the video case.
        MemberInfo member = ChatRoomManager.getOwnerMember();

        if (member != null && member.isVideoFullscreen()) {
            inflateStub(R.id.stub_chat_room_seat_live_video);

            videoButton.setVisibility(View.VISIBLE);
            if (member.isSharingVideo()) {
                // For the image, sharing video comes before hidden video, and anything else gets
                // the small animation. Each of the three resources is cast to AnimationDrawable
                // and started, so all three must be animation drawables.
                videoButton.setImageResource(R.drawable.chat_room_live_video_hidden_animaion);
            } else if (member.isVideoHidden()) {
                videoButton.setImageResource(R.drawable.chat_room_live_video_animation);
            } else {
                videoButton.setImageResource(R.drawable.chat_room_live_video_little_animation);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) videoButton.getDrawable();
            animationDrawable.start();
            // The listener keeps the member read at refresh time and, on a single click, sends
            // that member's user id with the given message code.
            videoButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MessageProxy.sendMessage(40122003, member.getUserId());
                }
            });
        } else if (member != null && member.isSpeakForbidden()) {
            inflateStub(R.id.stub_chat_room_seat_live_video);
            videoButton.setVisibility(View.VISIBLE);
            // Only the non-sharing image is cast and animated here; the sharing icon is set as a
            // still image.
            if (member.isSharingVideo()) {
                videoButton.setImageResource(R.drawable.icon_share_screen_hidden);
            } else {
                videoButton.setImageResource(R.drawable.chat_room_share_screen_animaion);
                AnimationDrawable animationDrawable = (AnimationDrawable) videoButton.getDrawable();
                animationDrawable.start();
            }
            videoButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MessageProxy.sendMessage(40122020, member.getUserId());
                }
            });
        } else {
            // videoButton stays null until its stub inflates, so hiding is skipped if it never
            // did.
            if (videoButton != null) {
                videoButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onSpeakStop() {
        super.onSpeakStop();
        nameLayout.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the forbid click listener on detach; bindForbidClick sets it again on the next
        // bind.
        if (forbidButton != null) {
            forbidButton.setOnClickListener(null);
        }
    }

}
