/*
 * Renders one chat-room seat: it shows whoever or whatever fills the seat (a member, a locked
 * seat, or nothing) and turns taps on it into seat requests, dialogs or member actions. All
 * callbacks read the shared seat field, so it must be assigned before they run; onShow clears it
 * and resets every view to the empty state. Most sub-views come from stubs and stay null until a
 * callback calls inflateStub, so each callback either inflates first or checks for null. The
 * locked flag works like admin rights in the forbid, solo, dice and video checks, and it also
 * chooses between joining a seat and opening the lock dialog. Taps reach the seat through
 * gestureDetector, which calls SeatTouchListener.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.cache.StateCache;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.DiceGame;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.widget.LockConditionDialog;
import chatroom.core.widget.PasswordInputDialog2;
import chatroom.core.widget.ScrawlDotsView;
import chatroom.core.widget.TimeLimitTextView;
import chatroom.expression.widget.ExpressionAnimView;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import api.cpp.request.ChatRoomRequest;
import common.image.AvatarOrnamentHelper;
import common.model.UserInfoListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

import java.util.Set;

import message.ChatUI;

import ornament.model.FrameStyle;

/**
 * Subclasses supply the layout and the stub handling; this class holds the state and display logic
 * shared by every seat style.
 */
public abstract class SeatCommonBaseView extends SeatBaseView implements UserInfoListener {
    /**
     * Looked up in init and used without null checks in onShow and resetToLocked, so every layout
     * must contain this view.
     */
    protected OrnamentAvatarView avatar;
    protected View border;                          // 头像边框
    protected RippleView voiceAnimView;             // 麦序麦克动画
    protected TextView nameView;                    // 昵称
    protected ImageView lockIcon;                   // 锁标识
    protected LinearLayout nameLayout;
    /**
     * Shown only while the seat holds a member whom ChatRoomManager reports as an admin; every
     * reset hides it.
     */
    private TextView managerView;
    /**
     * Hidden in init and shown only by onSpeakStop, when live mode has a doodle color set for this
     * seat's index.
     */
    protected ScrawlDotsView scrawlView;

    // 以下派生类挂载
    protected TextView voteView;                    // 投票图标
    protected ImageButton videoButton;              // 音视频切换按钮
    protected ImageButton soloButton;               // 独唱模式按钮
    protected ImageButton forbidButton;             // 禁言或同意解除禁言按钮
    protected TimeLimitTextView timeLimitView;      // 发言限制时间显示
    protected ImageView diceView;                   // 摇骰子背景
    protected ImageView diceValueView;              // 摇骰子结果
    protected ExpressionAnimView expressionView;    // 表情动画
    protected RecyclingImageView leftTopView;       // 左上麦序需要显示的view
    protected ImageView magicAnimView;              // 趣味动画view
    /**
     * Hidden or cleared together with nameLayout, in both reset paths.
     */
    private LinearLayout userNameRootLayout;
    /**
     * Loaded once in init and reused as the left-hand icon of the name for every super-account
     * user.
     */
    protected Drawable superAccountIcon;

    protected MemberRole seat;                      // 座位对象
    /**
     * Read at call time, never stored, in every click handler. A listener made earlier therefore
     * sees the current value.
     */
    protected boolean locked;
    protected GestureDetectorCompat gestureDetector;  // 麦上长按/短按手势处理


    /**
     * init runs right after the superclass constructor, so the views it looks up must already be
     * present by then.
     */
    public SeatCommonBaseView(Context context) {
        super(context);
        init();
    }

    public SeatCommonBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Finds the fixed child views. The stub-mounted fields below are not touched here and stay
     * null until inflated. The scrawl view is dereferenced directly, so a layout without it throws
     * here.
     */
    protected void init() {
        avatar = findViewById(R.id.chat_room_seat_avatar);
        border = findViewById(R.id.border_second);
        voiceAnimView = findViewById(R.id.chat_room_seat_voice_anim_view);
        lockIcon = findViewById(R.id.chat_room_seat_lock);
        nameView = findViewById(R.id.chat_room_seat_name);
        nameLayout = findViewById(R.id.chat_room_seat_name_layout);
        managerView = findViewById(R.id.chat_room_manager_view);
        scrawlView = findViewById(R.id.seat_view_scrawl_view);
        scrawlView.setVisibility(GONE);
        userNameRootLayout = findViewById(R.id.user_name_root_layout);
        // Lets child views draw outside this view's bounds instead of being cut off at its edge.
        setClipChildren(false);
        superAccountIcon = getResources().getDrawable(R.drawable.icon_user_super_account);
    }

    @Override
    public OrnamentAvatarView getAvatar() {
        return avatar;
    }

    /**
     * Resets the seat to its empty state when the view leaves the window, so no member or lock is
     * still bound or animating.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onShow();
    }

    /**
     * 设置麦序头像手势操作
     */
    public void setupAvatarTouch() {
        // Long-clickable is set so the view is touchable; the listener passes every event to
        // gestureDetector.
        avatar.setLongClickable(true);
        avatar.setOnTouchListener((view, event) -> onAvatarTouch(view, event));
    }

    /**
     * Returns false when no detector has been set, so the avatar falls back to its default touch
     * handling.
     */
    private boolean onAvatarTouch(View view, MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * 更新管理标识
     */
    public void updateManagerView() {
        if (managerView == null) {
            return;
        }
        // Compares the seat's user id with the admin check; locks and empty seats always hide the
        // badge.
        if (seat instanceof MemberInfo && ChatRoomManager.isAdmin(((MemberInfo) seat).getUserId())) {
            managerView.setVisibility(View.VISIBLE);
        } else {
            managerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示头像和相框动画
     */
    public void showAvatarAnim(ImageOptions imageOptions) {
        if (avatar == null) {
            return;
        }
        if (seat instanceof MemberInfo) {
            avatar.setVisibility(VISIBLE);
            if (border != null) {
                border.setVisibility(VISIBLE);
            }
            avatar.setLoadSVAGA(true);
            // The frame uses the seat's user id, so a later call with a different member replaces
            // the ornament.
            AvatarOrnamentHelper.setOrnament(((MemberInfo) seat).getUserId(), avatar, imageOptions, FrameStyle.newBuilder().setLabel("NormalSeat").setScaleX(1.15f).setScaleY(1.27f).build());
        }
    }

    @Override
    public void onMicOn() {
        // Inflates the expression stub on demand and shows that member's expression; non-member
        // seats are ignored.
        if (seat instanceof MemberInfo) {
            inflateStub(R.id.stub_chat_room_expression);
            if (expressionView != null) {
                expressionView.showExpression(((MemberInfo) seat).getUserId(), false);
            }
        }
    }

    @Override
    public void onMicOff() {
        // Inflates the magic-animation stub and plays the gift animation for the member in it.
        if (seat instanceof MemberInfo) {
            inflateStub(R.id.stub_chat_room_seat_magic_animation);
            playGiftAnimation(((MemberInfo) seat).getUserId(), magicAnimView);
        }
    }

    @Override
    public void onHide() {
        // 用户在麦上时显示左上角图标
        if (seat instanceof MemberInfo) {
            inflateStub(R.id.stub_chat_room_seat_left_top);
            bindGiftView((MemberInfo) seat, leftTopView);
        }
    }

    @Override
    public void onSpeakStart() {
        if (seat instanceof MemberInfo) {
            // Inflates the vote stub before binding, because voteView is null until then.
            inflateStub(R.id.stub_chat_room_seat_vote);
            bindVoteView((MemberInfo) seat, voteView);
        }
    }

    @Override
    public void setSpeakingUsers(Set<Integer> speakingUsers) {
        // A missing ripple view ends the call; otherwise updateRipple decides from the set whether
        // this seat's member is speaking.
        if (voiceAnimView == null) {
            return;
        }

        updateRipple(speakingUsers, seat, voiceAnimView);
    }

    /**
     * Shows the cached user name at once, then asks for full user info; the answer comes back in
     * onUserInfoLoaded, which replaces the text with the display name.
     */
    public void refreshName() {
        if (nameView == null || nameLayout == null) {
            return;
        }

        if (seat instanceof MemberInfo) {
            MemberInfo memberInfo = (MemberInfo) seat;
            // The signed-in user's own seat gets a special name background and 1 dp of right
            // padding; other seats lose the background.
            if (memberInfo.getUserId() == MasterManager.getMasterId()) {
                nameLayout.setBackgroundResource(R.drawable.chat_room_seat_view_myself_name_bg);
                int padding = ViewHelper.dp2px(getContext(), 1);
                nameLayout.setPadding(0, 0, padding, 0);
            } else {
                nameView.setPadding(0, 0, 0, 0);
                nameLayout.setBackgroundDrawable(null);
            }
            nameLayout.setVisibility(VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(), UserCardManager.getUserName(memberInfo.getUserId()), ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(nameView, builder, 48);
            // The callback wraps this view, so a late reply still lands in onUserInfoLoaded and
            // rewrites nameView.
            UserViewHelper.queryUserInfo(memberInfo.getUserId(), new WeakUserInfoCallback(this));
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Cleared first, so every later check in this reset and in later callbacks sees an empty
        // seat until a new one is set.
        seat = null;
        avatar.reset();
        if (lockIcon != null) {
            lockIcon.setImageDrawable(null);
        }

        setViewVisibility(voiceAnimView, GONE);
        setViewVisibility(avatar, VISIBLE);
        setViewVisibility(border, GONE);
        setViewVisibility(lockIcon, GONE);
        setViewVisibility(managerView, GONE);
        // In a private room the name views are only hidden; otherwise they go through hideAndClear
        // like the optional overlays.
        if (ChatRoomManager.isPrivateRoomType()) {
            setViewVisibility(nameLayout, GONE);
            setViewVisibility(userNameRootLayout, GONE);
        } else {
            hideAndClear(nameLayout);
            hideAndClear(userNameRootLayout);
        }
        hideAndClear(voteView);
        hideAndClear(magicAnimView);
        hideAndClear(videoButton);
        hideAndClear(soloButton);
        hideAndClear(forbidButton);
        hideAndClear(timeLimitView);
        hideAndClear(diceView);
        hideAndClear(diceValueView);
        hideAndClear(expressionView);
        hideAndClear(leftTopView);

        // Runs after forbidButton has been cleared; in speak state 1 an empty seat still ends up
        // with a visible, selected forbid button.
        updateForbidButton();
    }

    /**
     * Like onShow, but the avatar is GONE and the border VISIBLE, the bound seat stays, and the
     * forbid button survives while speak state is 1.
     */
    private void resetToLocked() {
        avatar.reset();
        avatar.reset();
        if (lockIcon != null) {
            lockIcon.setImageDrawable(null);
        }
        setViewVisibility(voiceAnimView, GONE);
        setViewVisibility(avatar, GONE);
        setViewVisibility(border, VISIBLE);
        setViewVisibility(lockIcon, GONE);
        setViewVisibility(managerView, GONE);
        if (ChatRoomManager.isPrivateRoomType()) {
            setViewVisibility(nameLayout, GONE);
            setViewVisibility(userNameRootLayout, GONE);
        } else {
            hideAndClear(nameLayout);
            hideAndClear(userNameRootLayout);
        }
        hideAndClear(voteView);
        hideAndClear(magicAnimView);
        hideAndClear(videoButton);
        hideAndClear(soloButton);
        hideAndClear(timeLimitView);
        hideAndClear(diceView);
        hideAndClear(diceValueView);
        hideAndClear(expressionView);
        hideAndClear(leftTopView);

        if (ChatRoomManager.getSpeakState() != 1) {
            hideAndClear(forbidButton);
        }
    }

    /**
     * 处理加锁坐席
     */
    public void handleLockedSeat() {
        if (seat instanceof SeatLock) {
            SeatLock lock = (SeatLock) seat;
            // 加锁默认不显示麦上头像和用户信息，加锁重置一遍避免麦上的残留
            resetToLocked();
            // Set after resetToLocked so avatar and border become INVISIBLE, keeping their layout
            // space with nothing drawn.
            avatar.setVisibility(View.INVISIBLE);
            border.setVisibility(INVISIBLE);
            lockIcon.setVisibility(View.VISIBLE);
            lockIcon.setImageResource(lock.getIconResId());

            // The view tag must hold the seat index as an Integer; any other tag makes this cast
            // throw.
            final int seatIndex = (int) getTag();
            lockIcon.setOnClickListener(new OnSingleClickListener(200) {
                @Override
                public void onSingleClick(View view) {
                    // Without lock rights the click tries to join. A cooldown above zero only
                    // shows a toast with the remaining seconds, for example 15.
                    if (!locked) {
                        // 先判断是否处于禁止单带时间
                        int pkLockedTime = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
                        if (pkLockedTime > 0) {
                            AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), pkLockedTime));
                        } else {
                            // The lock is checked against the signed-in user's card; if it passes,
                            // the join is sent with no password.
                            if (lock.canUse(UserCardManager.getMasterCard())) {
                                // 满足条件直接上座
                                requestUpSeat(null, seatIndex);
                            } else {
                                if (lock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                                    // 输入密码
                                    Object password = lock.getValue();
                                    if (password != null) {
                                        requestUpSeat(password.toString(), seatIndex);
                                    } else {
                                        showPasswordDialog(lock, seatIndex);
                                    }
                                } else if (lock.getLockType() == SeatLock.LockType.ALL_FRIENDS) {
                                    // 不满足好友条件，不能上麦
                                    AppUtils.showToast(R.string.chat_room_lock_not_friend);
                                } else {
                                    AppUtils.showToast(R.string.chat_room_lock_limit);
                                }
                            }
                        }
                    } else {
                        // With lock rights the click opens the lock settings menu for this seat.
                        showLockConditionDialog(true, seatIndex, lock);
                    }
                }
            });
        }
    }

    /**
     * The menu is built by the music-room manager from the lock flag and the current SeatLock,
     * which may be null for an unlocked seat.
     */
    private void showLockConditionDialog(boolean lock, int pos, SeatLock seatLock) {
        LockConditionDialog lockDialog = new LockConditionDialog(getContext(), pos, ChatRoomManagers.getMusicRoomManager().buildLockMenu(getContext(), lock, seatLock));
        lockDialog.setCanceledOnTouchOutside(true);
        lockDialog.show();
    }

    /**
     * Does nothing when locked is set. A user who is not yet a room member only needs a zero
     * cooldown. A member must not be speech-forbidden, speak state must not be 1, and the manager
     * must allow the click before applyLock is called; each failure posts its own message.
     */
    private void requestUpSeat(String password, int pos) {
        if (!locked) {
            MemberInfo memberInfo = ChatRoomManager.getMember(MasterManager.getMasterId());
            if (memberInfo == null) {
                // 先判断是否处于禁止单带时间
                int pkLockedTime = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
                if (pkLockedTime > 0) {
                    AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), pkLockedTime));
                } else {
                    ChatRoomManagers.getMusicRoomManager().applyLock(pos, password);
                }
            } else {
                // A forbid value other than 0 blocks any seat change for this member.
                if (memberInfo.getForbidSpeakValue() == 0) {
                    if (ChatRoomManager.getSpeakState() == 1) {
                        MessageProxy.sendMessage(40120075, R.string.chat_room_chg_seat_limit_mode);
                    } else {
                        if (ChatRoomManagers.getMusicRoomManager().isClickAllowed()) {
                            ChatRoomManagers.getMusicRoomManager().applyLock(pos, password);
                        } else {
                            MessageProxy.sendMessage(40120075, R.string.chat_room_change_seat_more);
                        }
                    }
                } else {
                    MessageProxy.sendMessage(40120075, R.string.chat_room_can_not_change_seat_now);
                }
            }
        }
    }

    /**
     * Opens an empty password dialog and brings up the soft keyboard on its input field; the
     * entered text goes to submitPassword together with this seat and lock.
     */
    private void showPasswordDialog(SeatLock lock, int seatIndex) {
        PasswordInputDialog2 inputDialog = new PasswordInputDialog2(getContext(), "");
        inputDialog.setListener(password -> submitPassword(seatIndex, lock, password));
        inputDialog.show();
        ActivityHelper.showSoftInput(getContext(), inputDialog.getInput());
    }

    /**
     * Sends the join first and then saves the password on the lock, so later clicks on this lock
     * reuse it without asking.
     */
    private void submitPassword(int seatIndex, SeatLock lock, String password) {
        try {
            String pw = String.valueOf(password);
            requestUpSeat(pw, seatIndex);
            lock.setValue(pw);
        } catch (NumberFormatException e) {
            // Do nothing
        }
    }

    @Override
    public void onUserInfoLoaded(UserCard user, UserHonor honor) {
        if (user == null) {
            return;
        }

        SpannableStringBuilder builder = UserViewHelper.getDisplayNameSpannable(user.getUserId(), user, getContext());
        ViewHelper.setEllipsize(nameView, builder, 48);
        if (honor != null && honor.getSuperAccount() != 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(superAccountIcon, null, null, null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public int getUserID() {
        return 0;
    }

    /**
     * True only for a member; a lock, any other role, or null counts as unoccupied.
     */
    public boolean isSeatOccupied() {
        return seat instanceof MemberInfo;
    }

    @Override
    public void onSpeakStop() {
        if (!(seat instanceof MemberInfo)) {
            nameView.setVisibility(GONE);
            nameLayout.setBackgroundDrawable(null);
        }
        if (scrawlView != null) {
            if (RoomUIManager.isLiveFlag()) {
                ScrawlStartModel model = RoomUIManager.getRoomInfo();
                if (model != null && !model.getInitColorList().isEmpty()) {
                    for (ScrawlColorModel scrawlColorModel : model.getInitColorList()) {
                        // Only the first matching entry is used. If no entry matches, the doodle
                        // view keeps its previous visibility.
                        if ((int) getTag() == scrawlColorModel.getSeatId()) {
                            int color = scrawlColorModel.getColor();
                            // Takes the low 24 bits and rebuilds them as an opaque color, dropping
                            // any alpha: 0x80FF8800 becomes red 0xFF, green 0x88, blue 0x00,
                            // giving 0xFFFF8800.
                            color = Color.rgb((color & 0xff0000) >> 16, (color & 0xff00) >> 8, color & 0xff);
                            nameLayout.setVisibility(VISIBLE);
                            scrawlView.setVisibility(VISIBLE);
                            scrawlView.setDotsColor(color);
                            break;
                        }
                    }
                } else {
                    scrawlView.setVisibility(GONE);
                }
            } else {
                scrawlView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onReset() {
        if (!(seat instanceof MemberInfo)) {
            hideAndClear(videoButton);
            return;
        }

        final MemberInfo member = (MemberInfo) seat;
        // Each of the four branches calls inflateStub and then uses videoButton without a null
        // check, so it relies on the stub assigning that field.
        if (member.isVideoFullscreen()) {
            //显示正在通话中图标
            inflateStub(R.id.stub_chat_room_seat_live_video);
            videoButton.setVisibility(VISIBLE);
            if (member.isSharingVideo()) {
                videoButton.setImageResource(R.drawable.chat_room_live_video_hidden_animaion);
            } else if (member.isVideoHidden()) {
                videoButton.setImageResource(R.drawable.chat_room_live_video_animation);
            } else {
                videoButton.setImageResource(R.drawable.chat_room_live_video_little_animation);
            }
            ((AnimationDrawable) videoButton.getDrawable()).start();
            videoButton.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    MessageProxy.sendMessage(40122003, member.getUserId());
                }
            });
        } else if (member.isVideoInvited()) {
            //邀请麦上用户开启视频
            inflateStub(R.id.stub_chat_room_seat_live_video);
            // Stops an animation left from an earlier state before the static invite icon replaces
            // it.
            if (videoButton.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) videoButton.getDrawable()).stop();
            }
            videoButton.setVisibility(VISIBLE);
            videoButton.setImageResource(R.drawable.icon_chat_room_seat_video_invite);
            videoButton.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    // The user's own seat opens the video switch dialog; for others only a user
                    // with lock rights changes the send mode, and everyone else gets a toast.
                    if (member.getUserId() == MasterManager.getMasterId()) {
                        LiveVideoHelper.showLiveVideoSwitchDialog(getContext());
                    } else {
                        if (locked) {
                            VideoManager.setVideoSendMode(member.getUserId(), member.isVideoInvited());
                        } else {
                            AppUtils.showToast(R.string.chat_room_live_video_invite_toast);
                        }
                    }
                }
            });
        } else if (member.isSpeakForbidden()) {
            inflateStub(R.id.stub_chat_room_seat_live_video);
            videoButton.setVisibility(VISIBLE);
            if (member.isSharingVideo()) {
                videoButton.setImageResource(R.drawable.icon_share_screen_hidden);
            } else {
                // Only the non-sharing image is animated; the sharing image is set as a still icon
                // and never started.
                videoButton.setImageResource(R.drawable.chat_room_share_screen_animaion);
                ((AnimationDrawable) videoButton.getDrawable()).start();
            }
            videoButton.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    MessageProxy.sendMessage(40122020, member.getUserId());
                }
            });
        } else if (member.isSpeakAllowedPending()) {
            //邀请麦上用户开启屏幕
            inflateStub(R.id.stub_chat_room_seat_live_video);
            if (videoButton.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) videoButton.getDrawable()).stop();
            }
            videoButton.setVisibility(VISIBLE);
            videoButton.setImageResource(R.drawable.icon_chat_room_seat_share_screen_invite);
            videoButton.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    MessageProxy.sendMessage(40122021, member.getUserId());
                }
            });
        } else {
            // Null check is needed here because nothing inflated the stub on this path.
            if (videoButton != null) {
                videoButton.setVisibility(GONE);
                videoButton.setOnClickListener(null);
            }
        }
    }

    /**
     * In speak state 1 the forbid button is shown selected, and only users with lock rights get a
     * click action (a failure toast). In any other state an inflated button becomes INVISIBLE,
     * keeping its space.
     */
    private void updateForbidButton() {
        if (ChatRoomManager.getSpeakState() == 1) {
            inflateStub(R.id.stub_chat_room_seat_forbid_btn);
            forbidButton.setVisibility(VISIBLE);
            forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
            forbidButton.setSelected(true);

            if (locked) {
                forbidButton.setOnClickListener(v -> showEmptySeatFail(v));
            } else {
                forbidButton.setOnClickListener(null);
            }
        } else {
            if (forbidButton != null) {
                forbidButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void showEmptySeatFail(View v) {
        AppUtils.showToast(R.string.chat_room_empty_seat_fail);
    }

    @Override
    public void onGiftReceived() {
        updateForbidButton();

        if (!(seat instanceof MemberInfo)) {
            return;
        }
        final MemberInfo memberInfo = (MemberInfo) seat;
        inflateStub(R.id.stub_chat_room_seat_forbid_btn);
        // A forbid value of 1 always shows the button: the apply-to-unforbid image when the member
        // has applied, otherwise the selected forbid image.
        if (memberInfo.getForbidSpeakValue() == 1) {
            forbidButton.setVisibility(VISIBLE);
            if (memberInfo.isApplyCancelForbid()) {
                forbidButton.setImageResource(R.drawable.chat_room_seat_apply_cancel_forbid_btn);
            } else {
                forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                forbidButton.setSelected(true);
            }
        } else {
            if (forbidButton != null) {
                // Users with lock rights or admin rights see an unselected button on any member
                // seat that is not forbidden.
                if (locked || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                    forbidButton.setVisibility(View.VISIBLE);
                    forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                    forbidButton.setSelected(false);
                } else {
                    // Reached only when the forbid value is neither 0 nor 1, for example 2, in
                    // speak state 1; otherwise the button turns invisible.
                    if (ChatRoomManager.getSpeakState() == 1 && memberInfo.getForbidSpeakValue() != 0) {
                        forbidButton.setVisibility(View.VISIBLE);
                        forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                        forbidButton.setSelected(false);
                    } else {
                        forbidButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // The click handler is attached whatever the visibility; onForbidClick checks rights again
        // when it runs.
        if (forbidButton != null) {
            forbidButton.setOnClickListener((view) -> onForbidClick(memberInfo, view));
        }
    }

    /**
     * With rights it toggles the seat: a forbid value of 1 sends 0, any other value sends 1.
     * Without rights, only the user's own seat acts: it sends an apply-to-unforbid request, or
     * withdraws one already pending.
     */
    private void onForbidClick(MemberInfo memberInfo, View btn) {
        if (locked || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            int result;
            if (memberInfo.getForbidSpeakValue() == 1) {
                result = 0;
            } else {
                result = 1;
            }
            ChatRoomManager.setSeatVolume(memberInfo.getUserId(), result);
        } else {
            if (memberInfo.getUserId() == MasterManager.getMasterId()) {
                if (!memberInfo.isApplyCancelForbid()) {
                    ChatRoomRequest.applyCancelForbid();
                } else {
                    ChatRoomRequest.unApplyCancelForbidSpeak();
                }
            }
        }
    }

    @Override
    public void onTalkEnd() {
        if (!(seat instanceof MemberInfo)) {
            hideAndClear(soloButton);
            return;
        }
        final MemberInfo memberInfo = (MemberInfo) seat;
        if (memberInfo.isInSoloMode()) {
            inflateStub(R.id.stub_chat_room_seat_solo);
            soloButton.setImageResource(R.drawable.icon_chat_room_seat_solo);
            soloButton.setVisibility(VISIBLE);
            if (locked || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                inflateStub(R.id.stub_chat_room_seat_forbid_btn);
                forbidButton.setVisibility(GONE);
            }
            soloButton.setOnClickListener((view) -> showSoloToast(memberInfo, view));
        } else {
            // The forbid button is only touched when the solo stub was inflated earlier, meaning
            // the seat was in solo mode at some point.
            if (soloButton != null) {
                soloButton.setVisibility(GONE);
                soloButton.setOnClickListener(null);
                inflateStub(R.id.stub_chat_room_seat_forbid_btn);
                if (ChatRoomManager.anyMemberSolo()) {
                    forbidButton.setVisibility(VISIBLE);
                } else {
                    if (locked || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                        forbidButton.setVisibility(VISIBLE);
                    } else {
                        forbidButton.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * The user's own seat gets a fixed toast; other seats prefix the member's name to the
     * solo-mode text.
     */
    private void showSoloToast(MemberInfo member, View view) {
        if (member.getUserId() == MasterManager.getMasterId()) {
            AppUtils.showToast(R.string.chat_room_solo_in_solo);
        } else {
            AppUtils.showToast(TextUtils.concat(member.getUserName(), getContext().getString(R.string.chat_room_solo_open_mode)));
        }
    }

    @Override
    public void onSeatLocked() {
        if (!(seat instanceof MemberInfo)) {
            hideAndClear(timeLimitView);
            return;
        }
        final MemberInfo memberInfo = (MemberInfo) seat;
        // 1.单带限制模式
        if (ChatRoomManager.getSpeakState() == 1
                // 2.不是禁麦席位
                && memberInfo.getForbidSpeakValue() == 0
                // 3.尚未达到限制时长
                && memberInfo.getSpeakState().getTimeSpent() < memberInfo.getSpeakState().getForbidDuration()) {
            inflateStub(R.id.stub_chat_room_seat_time_limit);
            timeLimitView.setVisibility(VISIBLE);
            timeLimitView.startCountdownWithLimit(memberInfo.getSpeakState().getStartSpeakDate(), memberInfo.getSpeakState().getForbidDuration());
        } else {
            if (timeLimitView != null) {
                timeLimitView.setVisibility(GONE);
                timeLimitView.stopCountdown();
            }
        }
    }

    @Override
    public void onSeatUnlocked() {
        if (!(seat instanceof MemberInfo)) {
            hideAndClear(diceView);
            hideAndClear(diceValueView);
            return;
        }

        DiceGame game = StateCache.getState(((MemberInfo) seat).getUserId());
        if (game == null) {
            hideAndClear(diceView);
            hideAndClear(diceValueView);
            return;
        }

        if (game.getDiceStatus() == 1) {
            inflateStub(R.id.stub_chat_room_seat_dice);
            diceView.setVisibility(VISIBLE);
            diceValueView.setVisibility(GONE);
        } else if (game.getDiceStatus() == 2) {
            inflateStub(R.id.stub_chat_room_seat_dice);
            diceView.setVisibility(GONE);
            diceValueView.setVisibility(VISIBLE);
            diceValueView.setImageResource(ChatRoomHelper.getDiceResultIcon(game.getDiceNumber()));
        } else {
            // Both dice views come from the same stub, so checking diceView alone covers
            // diceValueView.
            if (diceView != null) {
                diceView.setVisibility(GONE);
                diceValueView.setVisibility(GONE);
            }
        }

        // Loads the animation list on first use, then keeps it running only while the background
        // is visible, starting it once and stopping it when the view is GONE.
        if (diceView != null) {
            AnimationDrawable ad = (AnimationDrawable) diceView.getDrawable();
            if (ad == null) {
                diceView.setImageResource(R.drawable.anim_list_chat_room_dice);
                ad = (AnimationDrawable) diceView.getDrawable();
            }
            if (diceView.getVisibility() == View.VISIBLE && !ad.isRunning()) {
                ad.start();
            } else if (diceView.getVisibility() == View.GONE && ad.isRunning()) {
                ad.stop();
            }
        }
    }

    /**
     * 麦克座位触摸监听
     */
    public class SeatTouchListener extends GestureDetector.SimpleOnGestureListener {
        private MemberRole seat;
        private boolean lockable;

        public SeatTouchListener(MemberRole seat, boolean lockable) {
            this.seat = seat;
            this.lockable = lockable;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!isSeatOccupied()) {
                return;
            }
            if (seat instanceof MemberInfo) {
                MemberInfo member = (MemberInfo) seat;
                if (!MasterManager.isMaster(member.getUserId())) {
                    ChatUI.startWithCalling(getContext(), member.getUserId(), false);
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!isSeatOccupied()) {
                // Checks the cooldown here as well as in requestUpSeat, and passes no password
                // because the seat is not locked.
                if (!locked) {
                    // 先判断是否处于禁止单带时间
                    int pkLockedTime = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
                    if (pkLockedTime > 0) {
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), pkLockedTime));
                    } else {
                        requestUpSeat(null, (int) getTag());
                    }
                } else {
                    showLockConditionDialog(false, (int) getTag(), null);
                }
                return true;
            }

            if (seat instanceof MemberInfo) {
                final MemberInfo member = (MemberInfo) seat;
                MemberInfo ownerInfo = ChatRoomManager.getOwnerMember();
                // A user with rights who taps seat index 1, held by the room owner, while a dice
                // result is showing in a dice room starts a new roll instead of opening the
                // dialog.
                if ((locked || ChatRoomManager.isAdmin(MasterManager.getMasterId()))
                        && diceValueView != null
                        && ChatRoomManager.isDice()
                        && diceValueView.getVisibility() == View.VISIBLE
                        && ((int) getTag()) == 1
                        && ownerInfo != null
                        && member.getUserId() == ownerInfo.getUserId()) {
                    ChatRoomRequest.playDiceGame(1);
                } else {
                    ChatRoomHelper.showRoomDialog(getContext(), member.getUserId());
                }
            }

            return true;
        }
    }
}
