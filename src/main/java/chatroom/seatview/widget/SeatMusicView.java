/*
 * Renders one seat in the music-room seat row, and also the room owner's seat. Optional parts such
 * as vote, dice, solo and time-limit views live in view stubs. resetToLocked lists these stubs,
 * and onInflate stores each inflated child in the inherited field once its stub inflates.
 * bindAvatar stores the seat model and refreshes the manager label, then branches on the model
 * type: a member runs the base view's display hooks, a SeatLock draws the locked state, and
 * anything else, null included, calls onShow. bindOwnerSeat is a separate path that builds an
 * owner seat at number 1 from the room info and styles it by whether the user is in the room.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.widget.TimeLimitTextView;
import chatroom.expression.widget.ExpressionAnimView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import ornament.model.FrameStyle;

public class SeatMusicView extends SeatCommonBaseView {

    /**
     * Owner name label; bindOwnerSeat shows it and picks its background by whether the user is in
     * the room.
     */
    private TextView ownerNameView;
    private TextView managerNameView;
    /**
     * Icon over the owner seat, shown only when the user is not in the room.
     */
    private ImageView ownerOfflineView;

    public SeatMusicView(Context context) {
        super(context);
        // The stubs are listed right after construction, so any stub inflated later fills its
        // field through onInflate.
        resetToLocked();
    }

    @Override
    public void initLayout(LayoutInflater inflater) {
        // Attaches the music seat layout directly to this view, so the ids looked up in init are
        // children of this view.
        inflater.inflate(R.layout.music_room_seat, this, true);
    }

    @Override
    protected void init() {
        super.init();

        // These lookups run after super.init, so the base fields are set first; the three ids come
        // from the music seat layout.
        ownerOfflineView = (ImageView) findViewById(R.id.music_room_owner_offline);
        ownerNameView = (TextView) findViewById(R.id.chat_room_owner_name_view);
        managerNameView = (TextView) findViewById(R.id.chat_room_manager_name_view);
    }

    /**
     * Each id listed here has a matching case in onInflate.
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
        // Each case reads the child the stub just added and keeps it in the inherited field. Until
        // its stub inflates, that field stays unset, which is why later code null-checks it or
        // calls inflateStub first.
        switch (stubId) {
            case R.id.stub_chat_room_seat_magic_animation:
                magicAnimView = (ImageView) findViewById(R.id.chat_room_seat_magic_animation);
                break;
            case R.id.stub_chat_room_seat_left_top:
                leftTopView = (RecyclingImageView) findViewById(R.id.chat_room_seat_left_top_gift);
                // The gift corner starts INVISIBLE rather than GONE, so it keeps its space in the
                // layout.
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
        // locked here records whether the current user owns the room, not whether the seat is
        // locked; it goes to the touch listener built at the end.
        locked = ChatRoomManager.isOwner(MasterManager.getMasterId());
        this.seat = seatInfo;

        // Runs after seat is assigned, because updateManagerView reads seat to decide whether to
        // show the manager label.
        updateManagerView();

        if (seatInfo != null) {
            if (seatInfo instanceof MemberInfo) {
                // For a member seat, the lock icon is hidden and the base hooks run in this fixed
                // order, ending with the controls and the solo button hidden.
                setViewVisibility(lockIcon, GONE);
                showAvatarAnim(imageOptions);
                onMicOn();
                onMicOff();
                onSpeakStart();
                onHide();
                refreshControls();
                hideSoloButton();
                onSeatUnlocked();
            } else if (seatInfo instanceof SeatLock) {
                handleLockedSeat();
            } else {
                onShow();
            }
        } else {
            // A null seat is drawn the same way as an unknown model type.
            onShow();
        }

        // avatar touch
        gestureDetector = new GestureDetectorCompat(getContext(), new SeatTouchListener(seat, locked));
        // The gesture detector just above is rebuilt on every bind, so touches use the seat and
        // flag just set rather than those from an earlier binding.
        setupAvatarTouch();
    }

    public void bindOwnerSeat() {
        // Binds the owner seat without bindAvatar. seat becomes a new MemberInfo for the room
        // owner at seat number 1, while locked keeps whatever the last bindAvatar left.
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        MemberInfo ownerSeat = new MemberInfo();
        ownerSeat.setUserId(roomInfo.getOwnerId());
        ownerSeat.setUserSeat(1);
        this.seat = ownerSeat;

        gestureDetector = new GestureDetectorCompat(getContext(), new SeatTouchListener(this.seat, locked));
        setupAvatarTouch();
        // Users in the room get the regular avatar options and owner name background, with the
        // offline icon hidden. Otherwise the overlay options, the other background and the offline
        // icon are used. Both frames scale 1.1 wide and 1.24 tall.
        if (ChatRoomManager.isCurrentInRoom()) {
            AvatarOrnamentHelper.setOrnament(roomInfo.getOwnerId(), avatar, ChatRoomHelper.getAvatarOptions(), FrameStyle.newBuilder().setLabel("MusicSeat").setScaleX(1.1f).setScaleY(1.24f).build());
            ownerNameView.setBackgroundResource(R.drawable.bg_music_room_ower_name);
            ownerNameView.setVisibility(VISIBLE);
            ownerOfflineView.setVisibility(GONE);
        } else {
            AvatarOrnamentHelper.setOrnament(roomInfo.getOwnerId(), avatar, ChatRoomHelper.getOverlayAvatarOptions(), FrameStyle.newBuilder().setLabel("MusicSeat").setScaleX(1.1f).setScaleY(1.24f).build());
            ownerNameView.setBackgroundResource(R.drawable.bg_music_room_ower_name_enable);
            ownerNameView.setVisibility(VISIBLE);
            ownerOfflineView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void updateManagerView() {
        // Returns early while init has not yet found the label.
        if (managerNameView == null) {
            return;
        }
        // Shown only for a member seat whose user the room manager reports as an admin; lock,
        // empty and null seats hide it.
        if (seat instanceof MemberInfo && ChatRoomManager.isAdmin(((MemberInfo) seat).getUserId())) {
            managerNameView.setVisibility(View.VISIBLE);
        } else {
            managerNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Only touches views whose stubs have already inflated; views that were never inflated are
     * left alone rather than inflated.
     */
    public void refreshControls() {
        if (timeLimitView != null) {
            hideAndClear(timeLimitView);
        }
        if (forbidButton != null) {
            forbidButton.setVisibility(View.GONE);
        }
    }

    public void hideSoloButton() {
        // Inflating first makes sure onInflate has set soloButton before it is hidden.
        inflateStub(R.id.stub_chat_room_seat_solo);
        soloButton.setVisibility(View.GONE);
    }

    @Override
    public void refreshName() {
        super.refreshName();

        // Hidden after the base refresh, so nothing that refresh set can leave the name row
        // visible.
        nameLayout.setVisibility(GONE);
    }

    @Override
    public void onSpeakStop() {
        // The base stop handling runs first, so it cannot re-show the row hidden below.
        super.onSpeakStop();
        // hide name view
        nameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
