/*
 * Renders one seat of an accompany chat room in one of three forms: an empty seat, a locked seat,
 * or a seated member with avatar ornament, name, gift, vote, expression, forbid-speak and
 * live-video controls. bindAvatar is the entry point: it clears the widgets, stores the seat's
 * MemberRole in seatData, picks the member, lock or empty rendering path by runtime type, then
 * builds a gesture detector and attaches it to the avatar through init. seatData is the shared
 * state that onReset, setSpeakingUsers, the seat-kind queries and the click handlers read later,
 * so they reflect the last bind. Taps on empty or locked seats pass through cooldown checks before
 * requestUpSeat or a lock-condition dialog runs.
 */
package chatroom.accompanyroom.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.widget.LockConditionDialog;
import chatroom.core.widget.PasswordInputDialog2;
import chatroom.expression.widget.ExpressionAnimView;
import chatroom.seatview.widget.SeatBaseView;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

import api.cpp.request.ChatRoomRequest;

import java.util.Set;

import message.ChatUI;

import ornament.model.FrameStyle;

/**
 * Seat widget for the accompany room; it is its own click listener only for the two open-video
 * images wired in bindClickListeners.
 */
public class AccompanySeatView extends SeatBaseView implements View.OnClickListener {

    private RelativeLayout avatarLayout;
    private RippleView voiceAnimView;
    private OrnamentAvatarView avatarView;
    private View secondBorder;
    private ImageView magicAnimView;
    private TextView voteView;
    private RecyclingImageView giftView;
    private ImageButton forbidButton;
    private ImageButton liveVideoButton;
    private ImageView rightOpenVideoView;
    private ImageView leftOpenVideoView;
    private TextView userNameView;
    private TextView managerView;
    private ImageView lockView;
    private ImageView offlineView;
    private Drawable superAccountIcon;
    private ExpressionAnimView expressionView;
    /**
     * Recomputed on every bindAvatar from whether the local user owns the room; the tap handlers
     * and requestUpSeat read this field, not a value fixed at construction.
     */
    private boolean isRoomOwner;
    /**
     * Rebuilt on every bind so it carries that bind's seat; it stays null until the first bind,
     * and onAvatarTouch then reports touches as unhandled.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * The seat last passed to bindAvatar; onShow sets it back to null, which is what isEmptySeat
     * tests.
     */
    private MemberRole seatData;

    /**
     * Both constructors run initViews after the superclass constructor, because initViews finds
     * children by id and needs the layout already in place.
     */
    public AccompanySeatView(Context context) {
        super(context);
        initViews();
    }

    public AccompanySeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void initLayout(LayoutInflater inflater) {
        // Attaching to this view as root makes the inflated children direct descendants, so the
        // findViewById calls in initViews can resolve them.
        inflater.inflate(R.layout.accompany_room_seat, AccompanySeatView.this, true);
    }

    private void initViews() {
        // Loaded once and reused by setUserName as the left compound drawable for super accounts.
        superAccountIcon = getResources().getDrawable(R.drawable.icon_user_super_account);

        avatarLayout = (RelativeLayout) findViewById(R.id.accompany_room_avatar_layout);

        voiceAnimView = (RippleView) findViewById(R.id.accompany_room_owner_voice_anim_view);

        avatarView = (OrnamentAvatarView) findViewById(R.id.accompany_room_owner_avatar);
        secondBorder = findViewById(R.id.border_second);

        magicAnimView = (ImageView) findViewById(R.id.accompany_room_owner_magic_animation);
        voteView = (TextView) findViewById(R.id.accompany_room_owner_vote);
        giftView = (RecyclingImageView) findViewById(R.id.accompany_room_owner_gift);

        forbidButton = (ImageButton) findViewById(R.id.accompany_room_owner_forbid);

        rightOpenVideoView = (ImageView) findViewById(R.id.accompany_room_right_open_video);
        leftOpenVideoView = (ImageView) findViewById(R.id.accompany_room_left_open_video);

        userNameView = (TextView) findViewById(R.id.accompany_room_seat_username);
        managerView = (TextView) findViewById(R.id.accompany_room_manager_view);

        lockView = (ImageView) findViewById(R.id.accompany_room_seat_lock);

        liveVideoButton = (ImageButton) findViewById(R.id.chat_room_seat_live_video);

        offlineView = (ImageView) findViewById(R.id.accompany_room_owner_offline);

        // An empty-seat background sits behind the avatar until an ornament loads; the second
        // border stays hidden until loadAvatar shows it for a member.
        avatarView.getAvatarView().setBackgroundResource(R.drawable.accompany_room_null_seat);
        secondBorder.setVisibility(GONE);

        // Lets child views draw past this view's bounds instead of being cut off at its edges.
        setClipChildren(false);

        bindClickListeners();

        // expressionView is assigned only in onInflate for this stub id, and showExpression
        // depends on that assignment after it calls inflateStub.
        setStubListener(R.id.stub_chat_room_expression);
    }

    private void bindClickListeners() {
        rightOpenVideoView.setOnClickListener(this);
        leftOpenVideoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both open-video images lead to the same handler; any other view id is ignored.
        int id = view.getId();
        if (id == R.id.accompany_room_left_open_video || id == R.id.accompany_room_right_open_video) {
            handleOpenVideoClick();
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // The superclass handles the stub first; only the expression stub sets a field here, and
        // other stubs need nothing further in this class.
        super.onInflate(stub, inflated);
        if (stub.getId() == R.id.stub_chat_room_expression) {
            expressionView = (ExpressionAnimView) findViewById(R.id.expression_anim_view);
        }
    }

    @Override
    public void bindAvatar(MemberRole info, ImageOptions options) {
        // Clears all widgets before drawing the new seat, so nothing from the previous occupant
        // remains; updateManagerView runs before seatData is replaced, so it sees the previously
        // bound seat.
        resetViews();
        updateManagerView();
        isRoomOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        seatData = info;
        // Member seats get the full render, SeatLock seats get the lock icon, and anything else,
        // including null, goes to onShow, which also clears seatData.
        if (info instanceof MemberInfo) {
            MemberInfo memberInfo = (MemberInfo) info;
            resetViews();
            lockView.setVisibility(INVISIBLE);
            loadAvatar(memberInfo, options);
            setUserName(memberInfo);
            updateMagicAnimation(memberInfo);
            setReceiveGiftInfo(memberInfo);
            setVote(memberInfo);
            // Inflates the expression stub on demand, so the expression view exists only once a
            // member has been bound.
            showExpression(memberInfo.getUserId());
            setForbidSpeak(memberInfo);
            hideOpenVideoButtons(memberInfo);
        } else if (info instanceof SeatLock) {
            showLockedSeat((SeatLock) info);
        } else {
            onShow();
        }

        // A new listener carries this bind's seat; init then routes avatar touches to this
        // detector.
        gestureDetector = new GestureDetectorCompat(getContext(), new SeatGestureListener(info, isRoomOwner));
        init();
    }

    @Override
    public OrnamentAvatarView getAvatar() {
        return avatarView;
    }

    /**
     * Acts only when the bound seat belongs to the local user: it opens the live-video switch
     * dialog and turns off the room's dynamic background.
     */
    private void handleOpenVideoClick() {
        if (seatData != null && seatData instanceof MemberInfo) {
            if (((MemberInfo) seatData).getUserId() == MasterManager.getMasterId()) {
                LiveVideoHelper.showLiveVideoSwitchDialog(getContext());
                ChatRoomManager.setDynamicBgEnabled(false);
            }
        }
    }

    /**
     * Whatever the seat's user and the local user's ownership, both open-video images end up
     * INVISIBLE.
     */
    public void hideOpenVideoButtons(MemberInfo memberInfo) {
        if (isRoomOwner && memberInfo != null && memberInfo.getUserId() == MasterManager.getMasterId()) {
            rightOpenVideoView.setVisibility(INVISIBLE);
            leftOpenVideoView.setVisibility(INVISIBLE);
        } else if (memberInfo != null && memberInfo.getUserId() == MasterManager.getMasterId()) {
            rightOpenVideoView.setVisibility(INVISIBLE);
            leftOpenVideoView.setVisibility(INVISIBLE);
        } else {
            rightOpenVideoView.setVisibility(INVISIBLE);
            leftOpenVideoView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Repeated calls replace the avatar's touch listener; long-clickable is set so long presses
     * can reach the gesture detector.
     */
    public void init() {
        avatarView.setLongClickable(true);
        avatarView.setOnTouchListener((v, motion) -> AccompanySeatView.this.onAvatarTouch(v, motion));
    }

    private boolean onAvatarTouch(View v, MotionEvent motion) {
        // Returns whatever the detector reports; because SeatGestureListener.onDown returns true,
        // the down event counts as handled and the rest of the gesture, taps and long presses,
        // keeps arriving.
        return gestureDetector != null && gestureDetector.onTouchEvent(motion);
    }

    public void loadAvatar(MemberInfo memberInfo, ImageOptions options) {
        // The ornament uses ChatRoomHelper's avatar options rather than the options argument, with
        // a frame labelled "AccompanySeat" scaled 1.15 wide and 1.28 tall.
        avatarView.setLoadSVAGA(true);
        secondBorder.setVisibility(View.VISIBLE);
        AvatarOrnamentHelper.setOrnament(memberInfo.getUserId(), avatarView, ChatRoomHelper.getAvatarOptions(),
                FrameStyle.newBuilder().setLabel("AccompanySeat").setScaleX(1.15f).setScaleY(1.28f).build());
    }

    /**
     * While the local user is in the room, the offline badge is hidden and the seat is rebound
     * from the music room manager's seat at index 1; otherwise the badge is shown and only the
     * owner's ornament is drawn, leaving seatData as it was.
     */
    public void refreshRoomOwner() {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (ChatRoomManager.isCurrentInRoom()) {
            offlineView.setVisibility(GONE);
            if (roomInfo != null) {
                MemberRole memberRole = (MemberRole) ChatRoomManagers.getMusicRoomManager().getSeatAt(1);
                bindAvatar(memberRole, ChatRoomHelper.getAvatarOptions());
            }
        } else {
            offlineView.setVisibility(View.VISIBLE);
            if (roomInfo != null) {
                secondBorder.setVisibility(View.VISIBLE);
                AvatarOrnamentHelper.showOrnament(roomInfo.getOwnerId(), avatarView, ChatRoomHelper.getOverlayAvatarOptions());
            }
        }
    }

    public void setUserName(MemberInfo memberInfo) {
        if (memberInfo != null) {
            // Only the local user's own name gets the highlighted background with 4dp horizontal
            // padding, and only when that user isn't the room owner; the else branch resets
            // padding and background because the view is reused across binds.
            if (memberInfo.getUserId() == MasterManager.getMasterId() && !(ChatRoomManager.isOwner(MasterManager.getMasterId()))) {
                userNameView.setBackgroundResource(R.drawable.chat_room_seat_view_myself_name_bg);
                int paddingH = ViewHelper.dp2px(getContext(), 4);
                userNameView.setPadding(paddingH, 0, paddingH, 0);
            } else {
                userNameView.setPadding(0, 0, 0, 0);
                userNameView.setBackground(null);
            }
            // The raw member name appears at once; when the user card arrives, the callback
            // replaces it with the display name from UserViewHelper, with emoji still parsed.
            userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), memberInfo.getUserName(),
                    ParseIOSEmoji.EmojiType.SMALL));
            ChatRoomHelper.fetchUserCard(memberInfo.getUserId(), new ChatRoomHelper.UserCardCallback() {

                @Override
                public void onCardLoaded(UserCard userCard) {
                    userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(),
                            UserViewHelper.getDisplayName(memberInfo.getUserId(), userCard),
                            ParseIOSEmoji.EmojiType.SMALL));
                }
            });

            // A nonzero superAccount honor puts the cached super-account icon left of the name;
            // otherwise compound drawables are cleared so an earlier icon doesn't stick.
            if (UserHonorCache.getHonor(memberInfo.getUserId()).getSuperAccount() != 0) {
                userNameView.setCompoundDrawablesWithIntrinsicBounds(superAccountIcon, null, null, null);
            } else {
                userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            userNameView.setVisibility(VISIBLE);
        } else {
            userNameView.setVisibility(INVISIBLE);
        }
    }

    /**
     * A null member hides the magic animation; otherwise the base class plays the gift animation
     * for that user id into magicAnimView.
     */
    public void updateMagicAnimation(MemberInfo memberInfo) {
        if (memberInfo == null) {
            magicAnimView.setVisibility(INVISIBLE);
            return;
        }
        playGiftAnimation(memberInfo.getUserId(), magicAnimView);
    }

    public void setReceiveGiftInfo(MemberInfo memberInfo) {
        bindGiftView(memberInfo, giftView);
    }

    public void setVote(MemberInfo memberInfo) {
        bindVoteView(memberInfo, voteView);
    }

    /**
     * Picks one live-video button state by priority: fullscreen video, then video invite, then
     * speak forbidden, then speak-allowed pending, else hidden. For a member who is both
     * fullscreen and speak-forbidden, only the fullscreen branch runs.
     */
    @Override
    public void onReset() {
        if (seatData != null && seatData instanceof MemberInfo) {
            MemberInfo memberInfo = (MemberInfo) seatData;
            // In fullscreen the icon depends on sharing first, then hidden video, else the small
            // view; each resource is cast to AnimationDrawable and started, and a tap sends a
            // proxy message carrying the user id.
            if (memberInfo.isVideoFullscreen()) {
                liveVideoButton.setVisibility(View.VISIBLE);
                if (memberInfo.isSharingVideo()) {
                    liveVideoButton.setImageResource(R.drawable.chat_room_live_video_hidden_animaion);
                } else if (memberInfo.isVideoHidden()) {
                    liveVideoButton.setImageResource(R.drawable.chat_room_live_video_animation);
                } else {
                    liveVideoButton.setImageResource(R.drawable.chat_room_live_video_little_animation);
                }
                ((AnimationDrawable) liveVideoButton.getDrawable()).start();
                liveVideoButton.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View view) {
                        MessageProxy.sendMessage(40122003, memberInfo.getUserId());
                    }
                });
            } else if (memberInfo.isVideoInvited()) {
                // Any running animation is stopped before the static invite icon replaces it.
                if (liveVideoButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) liveVideoButton.getDrawable()).stop();
                }
                liveVideoButton.setVisibility(View.VISIBLE);
                liveVideoButton.setImageResource(R.drawable.icon_chat_room_seat_video_invite);
                liveVideoButton.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // On the invite button, the seat's own user gets the switch dialog; for
                        // another user the room owner toggles the video send mode, and everyone
                        // else sees a toast.
                        if (memberInfo.getUserId() == MasterManager.getMasterId()) {
                            LiveVideoHelper.showLiveVideoSwitchDialog(getContext());
                        } else {
                            if (isRoomOwner) {
                                VideoManager.setVideoSendMode(memberInfo.getUserId(), memberInfo.isVideoInvited());
                            } else {
                                AppUtils.showToast(R.string.chat_room_live_video_invite_toast);
                            }
                        }
                    }
                });
            } else if (memberInfo.isSpeakForbidden()) {
                // Makes sure the live-video stub is inflated before the button is shown in this
                // state.
                inflateStub(R.id.stub_chat_room_seat_live_video);
                liveVideoButton.setVisibility(View.VISIBLE);
                // While sharing, a static hidden icon is shown; otherwise the share-screen
                // animation is started.
                if (memberInfo.isSharingVideo()) {
                    liveVideoButton.setImageResource(R.drawable.icon_share_screen_hidden);
                } else {
                    liveVideoButton.setImageResource(R.drawable.chat_room_share_screen_animaion);
                    ((AnimationDrawable) liveVideoButton.getDrawable()).start();
                }
                liveVideoButton.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View view) {
                        MessageProxy.sendMessage(40122020, memberInfo.getUserId());
                    }
                });
            } else if (memberInfo.isSpeakAllowedPending()) {
                inflateStub(R.id.stub_chat_room_seat_live_video);
                if (liveVideoButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) liveVideoButton.getDrawable()).stop();
                }
                liveVideoButton.setVisibility(View.VISIBLE);
                liveVideoButton.setImageResource(R.drawable.icon_chat_room_seat_share_screen_invite);
                liveVideoButton.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View view) {
                        MessageProxy.sendMessage(40122021, memberInfo.getUserId());
                    }
                });
            } else {
                // None of the states apply, so the button is hidden and its listener dropped;
                // without that, a tap could still trigger the action from an earlier state.
                if (liveVideoButton != null) {
                    liveVideoButton.setVisibility(GONE);
                    liveVideoButton.setOnClickListener(null);
                }
            }
        } else {
            // Seats without a member hand the button to the base class's hideAndClear.
            hideAndClear(liveVideoButton);
        }
    }

    public void setForbidSpeak(MemberInfo memberInfo) {
        if (memberInfo == null) {
            return;
        }

        // The button is hidden when the forbid value isn't 1 and the seat is the room owner's, the
        // local user's own, or the local user has no valid seat index. So it shows when the value
        // is 1, or for another non-owner member while the local user holds a seat.
        if (memberInfo.getForbidSpeakValue() != 1 && (memberInfo == null || memberInfo.getUserId() == ChatRoomManager.getRoomInfo().
                getOwnerId() || memberInfo.getUserId() == MasterManager.getMasterId() || !(ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())))) {
            forbidButton.setVisibility(INVISIBLE);
            return;
        }

        // Captured now and passed into the click lambda, so the click acts on ownership as it was
        // at bind time.
        boolean isOwner = MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId();

        // A value of 1 shows the button: in solo mode as apply-cancel, otherwise as the selected
        // forbid image. Any other value shows the unselected forbid image.
        if (memberInfo.getForbidSpeakValue() == 1) {
            forbidButton.setVisibility(VISIBLE);
            if (memberInfo.isInSoloMode()) {
                forbidButton.setImageResource(R.drawable.chat_room_seat_apply_cancel_forbid_btn);
            } else {
                forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                forbidButton.setSelected(true);
            }
        } else {
            if (forbidButton != null) {
                forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                forbidButton.setSelected(false);
                forbidButton.setVisibility(View.VISIBLE);
            }
        }

        if (forbidButton != null) {
            // The listener holds this bind's memberInfo, so it reads that object's forbid value
            // when clicked.
            forbidButton.setOnClickListener(v -> onForbidClick(isOwner, memberInfo, v));
        }
    }

    /**
     * An owner toggles the seat: forbid value 1 sends setSeatVolume(uid, 0), anything else sends
     * 1. A non-owner acts only on their own seat, applying to cancel the forbid outside solo mode
     * or withdrawing that application in solo mode; clicks on other seats do nothing.
     */
    private static void onForbidClick(boolean isOwner, MemberInfo memberInfo, View v) {
        if (isOwner) {
            int state = memberInfo.getForbidSpeakValue() == 1 ? 0 : 1;
            ChatRoomManager.setSeatVolume(memberInfo.getUserId(), state);
        } else {
            if (memberInfo.getUserId() == MasterManager.getMasterId()) {
                if (!memberInfo.isInSoloMode()) {
                    ChatRoomRequest.applyCancelForbid();
                } else {
                    ChatRoomRequest.unApplyCancelForbidSpeak();
                }
            }
        }
    }

    @Override
    public void setSpeakingUsers(Set<Integer> speakingUsers) {
        // The ripple starts only on the change to visible, so repeated speaking updates don't
        // restart it; its color comes from the level of the seat found by user id. Non-speaking or
        // non-member seats stop and hide the ripple.
        if (isUserSeat() && speakingUsers.contains(((MemberInfo) seatData).getUserId())) {
            if (voiceAnimView.getVisibility() != VISIBLE) {
                voiceAnimView.setVisibility(VISIBLE);

                MemberInfo userInfo = ChatRoomManagers.getMusicRoomManager().getSeatByUid(((MemberInfo) seatData).getUserId());
                voiceAnimView.setColor(ChatRoomHelper.getLevelColor(userInfo));
                voiceAnimView.start();
            }
        } else {
            voiceAnimView.stop();
            voiceAnimView.setVisibility(GONE);
        }
    }

    /**
     * True only after onShow or before any bind, since onShow is the only path that nulls seatData
     * once a seat is set.
     */
    public boolean isEmptySeat() {
        return seatData == null;
    }

    public boolean isUserSeat() {
        return seatData != null && seatData instanceof MemberInfo;
    }

    public boolean isLockedSeat() {
        return seatData != null && seatData instanceof SeatLock;
    }

    public void showExpression(int userId) {
        // The stub is inflated first so expressionView has been assigned by onInflate before it is
        // used.
        inflateStub(R.id.stub_chat_room_expression);
        expressionView.showExpression(userId, false);
    }

    /**
     * Screen-space bounds of the avatar, not of the whole seat view.
     */
    public RectF getSeatViewRectF() {
        return ViewHelper.calcViewScreenLocation(avatarView);
    }

    /**
     * Holds the seat from the bind that created it; isUserSeat and isLockedSeat read the outer
     * view's current seatData, and the empty-seat tap reads the outer isRoomOwner field.
     */
    private class SeatGestureListener extends GestureDetector.SimpleOnGestureListener {

        private MemberRole seatData;
        private boolean isRoomOwner;

        private SeatGestureListener(MemberRole seatData, boolean isRoomOwner) {
            this.seatData = seatData;
            this.isRoomOwner = isRoomOwner;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on another member's seat starts a chat with calling, passing false;
            // long presses on the local user's seat, empty seats or locked seats do nothing.
            if (isUserSeat() && seatData != null) {
                int userId = ((MemberInfo) seatData).getUserId();
                if (!MasterManager.isMaster(userId)) {
                    ChatUI.startWithCalling(getContext(), userId, false);
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A member seat opens the room dialog for that user. An empty seat sends a non-owner
            // through the cooldown check before requesting the seat, and gives the owner the lock
            // menu. Taps on locked seats are left to lockView's own listener.
            if (isUserSeat()) {
                if (seatData != null) {
                    ChatRoomHelper.showRoomDialog(getContext(), ((MemberInfo) seatData).getUserId());
                }
            } else if (!isLockedSeat()) {
                if (!AccompanySeatView.this.isRoomOwner) {
                    int waitIndex = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
                    if (waitIndex > 0) {
                        // The cooldown in seconds is formatted into the localized tip; for
                        // example, 5 remaining seconds fills the placeholder with 5.
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), waitIndex));
                    } else {
                        // A manual tap turns off automatic seat-taking before the request is sent
                        // without a password.
                        ChatRoomManagers.getMusicRoomManager().setAutoUpSeat(false);
                        requestUpSeat((String) null);
                    }
                } else {
                    showSeatDialog(false, 2, null);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * The menu comes from the music room manager and is built from the owner flag and the lock,
     * which may be null; touching outside dismisses the dialog.
     */
    private void showSeatDialog(boolean isRoomOwner, int type, SeatLock seatLock) {
        LockConditionDialog dialog = new LockConditionDialog(getContext(), type, ChatRoomManagers.getMusicRoomManager()
                .buildLockMenu(getContext(), isRoomOwner, seatLock));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Renders the empty seat and clears seatData, so isEmptySeat turns true; unlike resetViews, it
     * also hides the live-video button.
     */
    @Override
    public void onShow() {
        seatData = null;
        avatarView.reset();
        avatarView.setVisibility(VISIBLE);
        secondBorder.setVisibility(View.GONE);
        userNameView.setVisibility(INVISIBLE);
        leftOpenVideoView.setVisibility(INVISIBLE);
        rightOpenVideoView.setVisibility(INVISIBLE);
        forbidButton.setVisibility(INVISIBLE);
        giftView.setImageDrawable(null);
        giftView.setVisibility(INVISIBLE);
        magicAnimView.setImageDrawable(null);
        magicAnimView.setVisibility(INVISIBLE);
        voteView.setText("");
        voteView.setVisibility(INVISIBLE);
        lockView.setVisibility(INVISIBLE);
        liveVideoButton.setVisibility(INVISIBLE);
    }

    /**
     * Hides every member widget without touching seatData or the live-video button; bindAvatar
     * calls it before drawing a new seat.
     */
    private void resetViews() {
        avatarView.reset();
        avatarView.setVisibility(VISIBLE);
        secondBorder.setVisibility(GONE);
        userNameView.setVisibility(INVISIBLE);
        leftOpenVideoView.setVisibility(INVISIBLE);
        rightOpenVideoView.setVisibility(INVISIBLE);
        forbidButton.setVisibility(INVISIBLE);
        giftView.setImageDrawable(null);
        giftView.setVisibility(INVISIBLE);
        magicAnimView.setImageDrawable(null);
        magicAnimView.setVisibility(INVISIBLE);
        voteView.setText("");
        voteView.setVisibility(INVISIBLE);
        lockView.setVisibility(INVISIBLE);
    }

    /**
     * Admins get the badge, and the name's max width shrinks from 55dp to 45dp while it shows; the
     * null checks return early or skip when the views aren't present.
     */
    public void updateManagerView() {
        if (managerView == null) return;
        if ((seatData instanceof MemberInfo) && ChatRoomManager.isAdmin(((MemberInfo) seatData).getUserId())) {
            managerView.setVisibility(VISIBLE);
            if (userNameView != null) {
                userNameView.setMaxWidth(ViewHelper.dp2px(getContext(), 45));
            }
        } else {
            managerView.setVisibility(GONE);
            if (userNameView != null) {
                userNameView.setMaxWidth(ViewHelper.dp2px(getContext(), 55));
            }
        }
    }

    /**
     * Hides every member widget, including the avatar and second border, and shows only the lock
     * icon chosen by the SeatLock.
     */
    public void showLockedSeat(SeatLock seatLock) {
        avatarView.reset();
        userNameView.setVisibility(INVISIBLE);
        leftOpenVideoView.setVisibility(INVISIBLE);
        rightOpenVideoView.setVisibility(INVISIBLE);
        forbidButton.setVisibility(INVISIBLE);
        giftView.setImageDrawable(null);
        giftView.setVisibility(INVISIBLE);
        magicAnimView.setImageDrawable(null);
        magicAnimView.setVisibility(INVISIBLE);
        avatarView.setVisibility(INVISIBLE);
        secondBorder.setVisibility(INVISIBLE);
        voteView.setText("");
        voteView.setVisibility(INVISIBLE);
        lockView.setVisibility(VISIBLE);

        lockView.setImageResource(seatLock.getIconResId());

        // The owner gets the lock menu for this lock. Others pass the cooldown check, then either
        // take the seat directly when the lock admits the local user's card, or fall back by lock
        // type: password, friends only, or a generic limit toast.
        lockView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isRoomOwner) {
                    showSeatDialog(true, 2, seatLock);
                } else {
                    int waitIndex = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
                    if (waitIndex > 0) {
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), waitIndex));
                    } else {
                        if (seatLock.canUse(UserCardManager.getMasterCard())) {
                            requestUpSeat((String) null);
                        } else {
                            if (seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                                // A value stored on the lock by showPasswordInput is reused, so
                                // after one entry the next tap asks again without prompting.
                                Object value = seatLock.getValue();
                                if (value != null) {
                                    requestUpSeat(value.toString());
                                } else {
                                    showPasswordInput(seatLock);
                                }
                            } else if (seatLock.getLockType() == SeatLock.LockType.ALL_FRIENDS) {
                                AppUtils.showToast(R.string.chat_room_lock_not_friend);
                            } else {
                                AppUtils.showToast(R.string.chat_room_lock_limit);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Owners never request seats, and the request is sent only when the local user holds no valid
     * seat index. The cooldown is checked again because callers reach this from more than one
     * path; the password is null for unlocked seats.
     */
    private void requestUpSeat(String password) {
        if (isRoomOwner) {
            return;
        }

        if (!(ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId()))) {
            int waitIndex = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
            if (waitIndex > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), waitIndex));
            } else {
                ChatRoomManagers.getMusicRoomManager().applyLock(2, password);
            }
        }
    }

    private void showPasswordInput(SeatLock seatLock) {
        // After the entry is sent as the seat request, it is stored on the lock so the next tap on
        // this lock reuses it.
        PasswordInputDialog2 dialog = new PasswordInputDialog2(getContext(), "");
        dialog.setListener(new PasswordInputDialog2.InputListener() {

            @Override
            public void onClick(String input) {
                try {
                    String value = String.valueOf(input);
                    requestUpSeat(value);
                    seatLock.setValue(value);
                } catch (NumberFormatException e) {
                }
            }
        });
        dialog.show();
        // Shows the keyboard for the dialog's input right after showing, so the user can type at
        // once.
        ActivityHelper.showSoftInput(getContext(), dialog.getInput());
    }
}
