/*
 * Draws one standard chat-room seat; SeatViewLinearLayout numbers these from 2. Optional parts sit
 * in view stubs, which are listed at construction and captured in onInflate when they inflate.
 * bindAvatar stores the seat and renders it by model type. It then always ends with onSpeakStop
 * and a fresh touch detector.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.widget.TimeLimitTextView;
import chatroom.expression.widget.ExpressionAnimView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

public class SeatNormalView extends SeatCommonBaseView {

    public SeatNormalView(Context context) {
        super(context);
        resetToLocked();
    }

    /**
     * Layout-inflation constructor; like the one above, it lists the stubs after the base
     * constructor, so both ways of creating the view handle later stub inflation.
     */
    public SeatNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetToLocked();
    }

    @Override
    public void initLayout(LayoutInflater inflater) {
        // Adds the standard seat layout as children of this view.
        inflater.inflate(R.layout.item_chat_room_seat, this, true);
    }

    /**
     * Lists the same nine stubs as the music seat; each one has a case in onInflate.
     */
    public void resetToLocked() {
        setStubListener(R.id.stub_chat_room_seat_magic_animation);
        setStubListener(R.id.stub_chat_room_seat_left_top);
        setStubListener(R.id.stub_chat_room_seat_vote);
        setStubListener(R.id.stub_chat_room_seat_live_video);
        setStubListener(R.id.stub_chat_room_seat_solo);
        setStubListener(R.id.stub_chat_room_seat_forbid_btn);
        setStubListener(R.id.stub_chat_room_seat_time_limit);
        setStubListener(R.id.stub_chat_room_seat_dice);
        setStubListener(R.id.stub_chat_room_expression);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        super.onInflate(stub, inflated);
        int stubId = stub.getId();
        // Stores each inflated stub's child in the inherited field; each field stays unset until
        // its stub inflates.
        switch (stubId) {
            case R.id.stub_chat_room_seat_magic_animation:
                magicAnimView = (ImageView) findViewById(R.id.chat_room_seat_magic_animation);
                break;
            case R.id.stub_chat_room_seat_left_top:
                leftTopView = (RecyclingImageView) findViewById(R.id.chat_room_seat_left_top_gift);
                // The gift corner starts INVISIBLE, so it holds its space until used.
                leftTopView.setVisibility(View.INVISIBLE);
                break;
            case R.id.stub_chat_room_seat_vote:
                voteView = (TextView) findViewById(R.id.chat_room_seat_vote);
                break;
            case R.id.stub_chat_room_seat_live_video:
                videoButton = (ImageButton) findViewById(R.id.chat_room_seat_live_video);
                break;
            case R.id.stub_chat_room_seat_solo:
                soloButton = (ImageButton) findViewById(R.id.chat_room_seat_solo);
                break;
            case R.id.stub_chat_room_seat_forbid_btn:
                forbidButton = (ImageButton) findViewById(R.id.chat_room_seat_forbid_btn);
                break;
            case R.id.stub_chat_room_seat_time_limit:
                timeLimitView = (TimeLimitTextView) findViewById(R.id.chat_room_seat_time_limit);
                break;
            case R.id.stub_chat_room_seat_dice:
                diceView = (ImageView) findViewById(R.id.chat_room_seat_dice_anim);
                diceValueView = (ImageView) findViewById(R.id.chat_room_seat_dice_result);
                break;
            case R.id.stub_chat_room_expression:
                expressionView = (ExpressionAnimView) findViewById(R.id.expression_anim_view);
                break;

            default:
                break;
        }
    }

    @Override
    public void bindAvatar(MemberRole seatInfo, ImageOptions imageOptions) {
        // locked is true when the current user owns the room; it feeds the touch listener built
        // below.
        locked = ChatRoomManager.isOwner(MasterManager.getMasterId());

        this.seat = seatInfo;
        if (seatInfo != null) {
            if (seatInfo instanceof MemberInfo) {
                // For a member seat, the base hooks run in this order: onSeatLocked is followed by
                // onSeatUnlocked, and updateManagerView runs last, once seat is set.
                setViewVisibility(lockIcon, GONE);
                showAvatarAnim(imageOptions);
                onMicOn();
                onMicOff();
                onSpeakStart();
                refreshName();
                onHide();
                onReset();
                onGiftReceived();
                onTalkEnd();
                onSeatLocked();
                onSeatUnlocked();
                updateManagerView();
            } else if (seatInfo instanceof SeatLock) {
                // SeatLock models draw the locked seat; other types and null fall through to
                // onShow.
                handleLockedSeat();
            } else {
                onShow();
            }
        } else {
            onShow();
        }

        // Runs after every branch, lock and empty seats included.
        onSpeakStop();

        // avatar touch
        gestureDetector = new GestureDetectorCompat(getContext(), new SeatTouchListener(seatInfo, locked));
        // The gesture detector is rebuilt on each bind with the new seat and flag.
        setupAvatarTouch();
    }
}
