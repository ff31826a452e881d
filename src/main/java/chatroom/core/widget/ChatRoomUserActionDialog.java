/*
 * Shows a chat room member's profile together with a grid of actions for that member, and runs the
 * chosen action. The constructor registers a handler for a fixed set of message ids, and initMenu
 * then sends profile queries. handleMessage applies the replies to profileView or closes the
 * dialog, and onDetachedFromWindow removes the registration. The menu is chosen from the viewer's
 * role and the target's role. Item clicks are dispatched by sort order to requests or proxy
 * messages. dismiss plays an exit animation before closing the window, while dismissWindow closes
 * it at once.
 */
package chatroom.core.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserRequest;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.cache.StatusCache;
import chatroom.cache.model.ItemSelection;
import chatroom.core.RoomNoticeUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomToolMenus;
import chatroom.core.model.MemberInfo;
import chatroom.magic.MagicInfoUI;
import chatroom.music.playback.PlaylistManager;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.music.scan.MusicCache;
import common.prefs.UserSettings;
import common.widget.YWBaseDialog;
import common.widget.glidemenu.YWGlideMenuView;
import common.widget.glidemenu.model.MenuItem2;
import common.widget.glidemenu.model.OnMenuItemClickListener;

import friend.manager.FriendManager2;
import friend.model.FavoriteInfo;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import java.util.ArrayList;
import java.util.List;

import message.ChatUI;

import pet.manager.PetUiHelper;
import pet.model.PetStatusInfo;

public class ChatRoomUserActionDialog extends YWBaseDialog implements View.OnClickListener, OnMenuItemClickListener, MessageListener {
    /**
     * Throttle timestamp held in a static field, so it is shared by every instance: showUserAction
     * ignores any call made within 1200 ms of the last accepted one.
     */
    private static long lastShowTime;

    private int userId;
    /**
     * Set by the first onClick, after which later taps on the background, gift or message views
     * are ignored; nothing in this class clears it.
     */
    private boolean clicked;

    /**
     * The same array is passed to both register and unregister, so the two cover exactly the same
     * message ids.
     */
    private int[] menuMessageIds = {40120219, 40120215, 40120227, 40120249, 40120016, 40120290, 40030034,
            40030035, 40320015, 40320016, 40320010};

    /**
     * Routes messages posted through MessageProxy to this dialog's handleMessage, since the dialog
     * is its MessageListener.
     */
    private Handler handler = new WeakHandler(this);

    public ChatRoomUserActionDialog(Context context, int userId) {
        super(context, R.style.RecommendDialogStyle);
        // On KitKat and later the decor view is allowed to lay out under the status bar.
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.ui_chat_room_user_action);
        setCanceledOnTouchOutside(true);

        clicked = false;
        this.userId = userId;

        // The handler is registered before initMenu sends its queries, so it is already listening
        // when their replies are posted.
        MessageProxy.register(menuMessageIds, handler);
        initViews();
        initMenu();
    }

    public static void showUserAction(Context context, int userId) {
        if(context == null) {
            return;
        }
        // Example: a call at t=0 shows the dialog, a call at t=800 ms is dropped, and a call at
        // t=1300 ms passes. The timestamp is updated even when the activity check below fails. The
        // cast requires the context to be an Activity.
        if (System.currentTimeMillis() - lastShowTime > 1200l) {
            lastShowTime = System.currentTimeMillis();

            if (ActivityHelper.isActivityRunning((Activity) context)) {
                ChatRoomUserActionDialog userActionDialog = new ChatRoomUserActionDialog(context, userId);
                userActionDialog.show();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Some ids only close the dialog. Most of the others update profileView, and some of those
        // first check arg1 == 0.
        switch (msg.what) {
            case 40120016:
            case 40120215:
            case 40120219:
                dismiss();
                break;

            case 40030034:
                FavoriteInfo info = (FavoriteInfo) msg.obj;
                // The follow result is applied only when it is for the user this dialog shows;
                // replies about other peers are ignored.
                if (info != null && info.getPeerId() == userId){
                    profileView.setInviteButtonHidden(info.getAccepted());
                }
                break;
            case 40120227:
                // Only arg1 == 0 refreshes the counts; any other value leaves the profile as it
                // is.
                if (msg.arg1 == 0) {
                    profileView.updateFlowerCounts((MemberInfo) msg.obj);
                }
                break;
            case 40120249:
                if (msg.arg1 == 0) {
                    profileView.updateMagicCount((MemberInfo) msg.obj);
                }
                break;
            case 40120290:
                dismiss();
                break;

            case 40030035:
                // Here arg1 carries a user id rather than a status code, and arg2 == 1 hides the
                // invite button while any other value shows it.
                if (msg.arg1 == userId) {
                    if (msg.arg2 == 1) {
                        profileView.setInviteButtonHidden(true);
                    } else {
                        profileView.setInviteButtonHidden(false);
                    }
                }
                break;

            case 40320015:
                if (msg.arg1 == 0) {
                    PetStatusInfo statusInfo = (PetStatusInfo) msg.obj;
                    profileView.bindPetBeckon(statusInfo);
                }
                break;

            case 40320016:
                // The object is cast before the status check because the failure branch needs it
                // both for the toast helper and to rebind the beckon button.
                PetStatusInfo petStatusInfo = (PetStatusInfo) msg.obj;
                if (msg.arg1 == 0) {
                    dismiss();
                    AppUtils.showToast(R.string.pet_beckon_success);
                } else {
                    PetUiHelper.showBeckonFailOther(petStatusInfo);
                    profileView.bindPetBeckon(petStatusInfo);
                }
                break;
            case 40320010:
                profileView.refreshBeckonButton();
                break;
            default:
                break;
        }
    }

    private View actionMenuLayout;
    private LinearLayout sendGiftView;
    private LinearLayout sendMessageView;
    private YWGlideMenuView menuView;
    private ChatRoomProfileView profileView;

    @SuppressLint("WrongViewCast")
    private void initViews() {
        menuView = (YWGlideMenuView) findViewById(R.id.chat_room_user_menu_view);
        profileView = (ChatRoomProfileView) findViewById(R.id.chat_room_profile_view);
        // The profile view decides whether the close is animated: true goes through dismiss, and
        // false closes the window at once.
        profileView.setOnCloseClickListener(needDismiss -> {
            onProfileClose(needDismiss);
        });

        actionMenuLayout = findViewById(R.id.chat_room_user_action_menu_layout);
        actionMenuLayout.setVisibility(View.VISIBLE);
        // A tap on the menu layout itself reaches onClick, which has no action for it, so it acts
        // as a plain animated close.
        findViewById(R.id.chat_room_user_action_menu_layout).setOnClickListener(this);
        sendGiftView = (LinearLayout) findViewById(R.id.chat_room_user_menu_send_gift);
        sendGiftView.setOnClickListener(this);
        sendMessageView = (LinearLayout) findViewById(R.id.chat_room_user_menu_send_message);
        sendMessageView.setOnClickListener(this);
    }

    /**
     * needDismiss true plays the exit animation through dismiss; false skips the animation and
     * closes the window directly.
     */
    private void onProfileClose(boolean needDismiss){
        if(needDismiss){
            dismiss();
        }else{
            dismissWindow();
        }
    }

    private void initMenu() {
        // These requests return no data here; their results arrive later as messages in
        // handleMessage.
        ChatRoomRequest.queryUserGiftInfo(userId);
        ChatRoomRequest.queryMagicInfo(userId);
        profileView.setUser(userId);

        // When the viewer opens their own profile, the gift and message buttons are hidden and no
        // follow query is sent.
        if (userId != MasterManager.getMasterId()) {
            UserRequest.queryFocusInfo(userId);
            sendGiftView.setVisibility(View.VISIBLE);
            sendMessageView.setVisibility(View.VISIBLE);
        } else {
            sendGiftView.setVisibility(View.GONE);
            sendMessageView.setVisibility(View.GONE);
        }

        List<? extends MenuItem2> menuItem2s;

        // The branches are tested in order: self, viewer is owner, viewer is admin, viewer is
        // neither. For example, an admin viewing the owner gets buildGuestMenuWithNotice. A
        // non-owner who is not at a seat sees buildGuestMenu. The final else runs only if
        // isOwnerOrAdmin is true while isOwner and isAdmin both returned false.
        if (userId == MasterManager.getMasterId()) {
            menuItem2s = RoomToolMenus.buildSeatTools(userId);
        } else if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            menuItem2s = RoomToolMenus.buildAdminMenu(userId);
        } else if (ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            if (ChatRoomManager.isOwner(userId)) {
                menuItem2s = RoomToolMenus.buildGuestMenuWithNotice(userId);
            } else if (ChatRoomManager.isMemberPresent(userId)) {
                menuItem2s = RoomToolMenus.buildMemberActionTools(userId);
            } else {
                menuItem2s = RoomToolMenus.buildRestrictedMenu(userId);
            }
        } else if (!ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId())) {
            if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
                menuItem2s = RoomToolMenus.buildGuestMenuWithNotice(userId);
            } else {
                menuItem2s = RoomToolMenus.buildGuestMenu(userId);
            }
        } else {
            menuItem2s = RoomToolMenus.buildGuestMenu(userId);
        }

        if (menuItem2s != null) {
            // The wildcard list is copied into a new ArrayList<MenuItem2> because a List<? extends
            // MenuItem2> cannot be passed where List<MenuItem2> is expected. The second argument
            // is 2 when there are more than four items and 1 otherwise, so 6 items give 2 and 3
            // items give 1.
            menuView.setMenuItems(new ArrayList<MenuItem2>(menuItem2s), menuItem2s.size() > 4 ? 2 : 1, 4, R.drawable.icon_room_user_menu_indicator_selected,
                    R.drawable.icon_room_user_menu_indicator_unselected);
            menuView.setOnMenuItemClickListener(this);
            menuView.setOnTouchListener((v, event) -> onMenuTouch(v, event));
        }
    }

    /**
     * Any touch event on the menu view starts the animated dismiss and then calls performClick,
     * and the method returns whatever that call returns.
     */
    private boolean onMenuTouch(View v, MotionEvent event) {
        dismiss();
        return v.performClick();
    }

    @Override
    public void onClick(View v) {
        // Guards against repeated taps, since each handled tap starts a dismiss or a window close.
        if (clicked) {
            return;
        }
        clicked = true;

        // Opening a chat sets dismiss to false, so the window closes immediately through
        // dismissWindow instead of waiting for the exit animation.
        boolean dismiss = true;
        switch (v.getId()) {
            case R.id.chat_room_user_action_menu_layout:
                break;
            case R.id.chat_room_user_menu_send_gift:
                sendGift();
                break;
            case R.id.chat_room_user_menu_send_message:
                ChatUI.startWithCalling(getContext(), userId, false);
                dismiss = false;
                break;
            default:
                break;
        }

        if(dismiss) {
            dismiss();
        }else{
            dismissWindow();
        }
    }

    private void sendGift() {
        // Reads the room id from the current room info, so a room must be active when the gift
        // screen is opened.
        long roomId = ChatRoomManager.getRoomInfo().getRoomId();
        SendGiftUI.startWithRoom(getContext(), userId, roomId, GiftConstants.GiftSource.FROM_ROOM_USER_AVATAR);
    }

    @Override
    public void dismiss() {
        // The exit animation runs on actionMenuLayout. When it ends, hiding the layout and closing
        // the window are posted to the view's queue, so both run after the animation callback has
        // returned.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionMenuLayout.post(() -> {
                    actionMenuLayout.setVisibility(View.INVISIBLE);
                    dismissWindow();
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        actionMenuLayout.startAnimation(animation);
    }

    private void dismissWindow() {
        // The window is checked before closing, and only then is super.dismiss called, so the
        // animated path and the direct path can both reach this method safely.
        if (getWindow() != null) {
            super.dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Undoes the registration made in the constructor; this is the only place it is removed.
        MessageProxy.unregister(menuMessageIds, handler);
        super.onDetachedFromWindow();
    }

    private void leaveSeat() {
        // In a normal room, a confirmation is shown first when the current track has a local music
        // path. Otherwise the playlist is cleared and the empty message is sent at once. Rooms
        // that are not normal call startRecord(0, "") instead.
        if (ChatRoomManager.isNormalRoom()) {
            if (MusicCache.getMusicPath(PlaylistManager.getCurrentMusic().getMusicId()) != null) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(getContext().getResources().getString(R.string.chat_room_music_play_leave_seat_tip));
                builder.setPositiveButton(R.string.common_ok, (di, i) -> onLeaveMusicConfirmed(di,
                        i));
                builder.setNegativeButton(getContext().getResources().getString(R.string.common_cancel), null);
                builder.create().show();
            } else {
                PlaylistManager.clearAll();
                MessageProxy.sendEmptyMessage(40120092);
            }
        } else {
            ChatRoomManager.startRecord(0, "");
        }
    }

    /**
     * Confirming does the same as the branch that needs no confirmation: the playlist is cleared
     * and the same message id is sent.
     */
    private static void onLeaveMusicConfirmed(DialogInterface dialog, int which) {
        PlaylistManager.clearAll();
        MessageProxy.sendEmptyMessage(40120092);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view, int position) {
        // Dispatch is by the item's sort order, and several pairs share one action (101/151,
        // 103/153, 111/157, 163/165).
        switch (item.getSortOrder()) {
            case 101:
            case 151:
                sendGift();
                break;
            case 110:
                // In a normal room, this action is refused with a toast while a video switch is in
                // progress.
                if (ChatRoomManager.isNormalRoom() && VideoStateHelper.isVideoSwitching()) {
                    AppUtils.showToast(R.string.chat_room_start_viedo_is_refuse_when_share_screen);
                    break;
                }
                MemberInfo memberInfo = ChatRoomManager.getMember(userId);
                UserSettings.setShowRedDotLiveVideoInMenu(false);
                // For a muted member the user's video is stopped, and no message is sent.
                // Otherwise the message is sent only when the user is a room member.
                if (ChatRoomManager.isMemberMuted(userId)) {
                    LiveVideoHelper.stopUserVideo(userId);
                    break;
                }
                if (memberInfo != null) {
                    MessageProxy.sendMessage(40122009, userId);
                }
                break;
            case 112:
                ChatRoomManagers.getDecorManager().sendInviteCheck(userId);
                break;
            case 159:
                leaveSeat();
                break;
            case 103:
            case 153:
                // Voting needs the target to be a room member. The request then either supports
                // this user or sends 0, depending on the selection cached for the member's seat.
                MemberInfo roomMem = ChatRoomManager.getMember(userId);
                if (roomMem == null) {
                    AppUtils.showToast(R.string.chat_room_vote_fail_peer_not_at_seat);
                } else {
                    // toggles support: supports this user unless already selected
                    ItemSelection selection = StatusCache.get(roomMem.getUserSeat());
                    if (selection == null || !selection.isSelected()) {
                        ChatRoomRequest.supportSpeaker(userId);
                    } else {
                        ChatRoomRequest.supportSpeaker(0);
                    }
                }
                break;
            case 160:
                FriendManager2.showAddFriendDialog(getContext(), userId,
                        3, false);
                break;
            case 107:
                ChatRoomRequest.kickMemberToListen(userId);
                break;
            case 162:
                ChatRoomRequest.kickOutUser(userId);
                break;
            case 105:
                RoomNoticeUI.launch(getContext(), userId);
                break;
            case 111:
            case 157:
                // Magic info opens only for a user who is a room member; otherwise the same
                // not-at-seat toast is shown.
                if (ChatRoomManager.getMember(userId) == null) {
                    AppUtils.showToast(R.string.chat_room_vote_fail_peer_not_at_seat);
                } else {
                    MagicInfoUI.start(getContext(), userId);
                }
                break;
            case 158:
                MessageProxy.sendMessage(40120410, userId);
                break;
            case 161:
                MessageProxy.sendMessage(40120308, userId);
                break;
            case 163:
                MessageProxy.sendMessage(40122022,userId);
                break;
            case 164:
                MessageProxy.sendMessage(40122023,userId);
                break;
            case 165:
                MessageProxy.sendMessage(40122022,userId);
                break;
        }

        // Every branch ends here, including those that break early after a toast, so any menu
        // click closes the dialog with the exit animation.
        dismiss();
    }
}
