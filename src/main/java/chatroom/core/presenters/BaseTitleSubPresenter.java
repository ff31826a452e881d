/*
 * Drives the chat room title bar: the exit, minimize and invite/follow controls, the network
 * signal dots, the reconnect spinner and the dynamic message banner. The constructor sets the
 * invite control's first look from ownership and room kind, and for non-owners it sends a
 * follow-info query for the room owner. Handlers registered in collectMessages keep the invite
 * button's text and visibility in step with follow-state messages. invite() later reads that text
 * back to choose between following and unfollowing. Leaving goes through tryExit and exitRoom,
 * which may show one of several confirmation dialogs before the exit request is sent.
 */
package chatroom.core.presenters;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserRequest;

import chatroom.core.BaseRoomUI;
import chatroom.core.RoomManagerUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.DynamicMessageInfo;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.widget.DynamicMessageView;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.music.scan.MusicCache;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.ViewMessageHandler;

import friend.manager.FriendManager;
import friend.model.FavoriteInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseTitleSubPresenter extends SubPresenter<BaseRoomUI> {

    private View minimizeBtn = findView(R.id.chat_room_minimize);
    /**
     * Public, and it also holds state: invite() reads its text back to choose follow or unfollow
     * in non-public rooms.
     */
    public TextView inviteBtn = (TextView) findView(R.id.chat_room_invite_btn);
    private View exitBtn = findView(R.id.chat_room_exit_btn);//退出按钮
    private DynamicMessageView dynamicMessageView = (DynamicMessageView) findView(R.id.chat_room_dynamic_msg);
    /**
     * Checked for null before its only use in updateSignalIcon; inviteImg and reconnectLoading are
     * likewise checked everywhere they are touched.
     */
    private ImageView pcsAliveDots = (ImageView) findView(R.id.chat_room_pcs_alive_dots);
    private ImageView inviteImg = (ImageView) findView(R.id.chat_room_invite_img);
    private View reconnectLoading = findView(R.id.chat_room_reconnect_loading);

    public BaseTitleSubPresenter(BaseRoomUI container) {
        super(container);
        // Runs after the field initializers, so inviteBtn and inviteImg are already looked up when
        // initButtons reads them.
        initButtons();

        exitBtn.setOnClickListener(v -> onExitClicked(v));
        inviteBtn.setOnClickListener(v -> onInviteClicked(v));
        if (inviteImg != null) {
            inviteImg.setOnClickListener(v -> onViewClick(v));
        }

        // Room type 1 starts with the reconnect spinner visible; a later loading message whose
        // arg1 is not 1 hides it.
        if (1 == ChatRoomManager.getRoomType()) {
            showReconnectLoading();
        }
    }

    private void onExitClicked(View v) {
        tryExit();
    }

    private void onInviteClicked(View v) {
        invite();
    }

    private void onViewClick(View v) {
        invite();
    }


    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each pair maps a message id to a handler. The two follow-state handlers act only for
        // non-owners, and only when the id in the message is the current room owner's.
        return builder.add(40030035, message -> updateFavoriteState(message))	// 关注状态变更
                .add(40030034, message -> updateFavoriteInfo(message))
                .add(40120043, message -> onLeaveMessage(message))
                .add(40120343, message -> onManagerMessage(message))	// 查询管理员消息返回
                .add(40120045, message -> onDynamicMessage(message))	// 动态显示消息
                .add(40120274, message -> onSignalMessage(message))	// 更新网络状态
                .add(40120354, message -> onLoadingMessage(message))	// 更新loading状态
                .getMessages();
    }

    private void updateFavoriteState(Message msg) {
        // 如果是房主，直接返回
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            return;
        }

        // arg1 is the user whose follow state changed and arg2 the new state: 0 shows the follow
        // prompt, and any other value hides the invite controls.
        int ownerId = msg.arg1;
        int state = msg.arg2;
        // 如果不是房主关注状态变化，直接返回
        if (ownerId != ChatRoomManager.getRoomInfo().getOwnerId()) {
            return;
        }

        if (state == 0) {
            // Public rooms that have an invite image show the image and leave the text button
            // INVISIBLE, so it keeps its layout space. Other rooms show the text button with the
            // follow label.
            if (ChatRoomManager.isPublicRoom() && inviteImg != null) {
                inviteBtn.setVisibility(View.INVISIBLE);
                inviteImg.setVisibility(View.VISIBLE);
                inviteImg.setImageResource(R.drawable.accompany_room_favorite);
            } else {
                inviteBtn.setVisibility(View.VISIBLE);
                setInviteText(getContainer().getString(R.string.chat_room_favorite));
            }
        } else {
            if (ChatRoomManager.isPublicRoom() && inviteImg != null) {
                inviteImg.setVisibility(View.GONE);
            }
            inviteBtn.setVisibility(View.GONE);
            // The label is still set while the button is hidden, because invite() compares this
            // text later to pick follow or unfollow.
            setInviteText(getContainer().getString(R.string.chat_room_cancel_favorite));
        }
    }

    private void updateFavoriteInfo(Message m) {
        // 如果是房主，直接返回
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            return;
        }

        // Makes the same decision as updateFavoriteState, but from a FavoriteInfo: accepted hides
        // the controls and not accepted shows the follow prompt. A null obj leaves every view
        // unchanged.
        FavoriteInfo favoriteInfo = (FavoriteInfo) m.obj;
        if (favoriteInfo != null) {
            if (favoriteInfo.getPeerId() != ChatRoomManager.getRoomInfo().getOwnerId()) {
                return;
            }

            if (favoriteInfo.getAccepted()) {
                if (ChatRoomManager.isPublicRoom() && inviteImg != null) {
                    inviteImg.setVisibility(View.GONE);
                }
                inviteBtn.setVisibility(View.GONE);
                setInviteText(getContainer().getString(R.string.chat_room_cancel_favorite));
            } else {
                if (ChatRoomManager.isPublicRoom() && inviteImg != null) {
                    inviteBtn.setVisibility(View.INVISIBLE);
                    inviteImg.setVisibility(View.VISIBLE);
                    inviteImg.setImageResource(R.drawable.accompany_room_favorite);
                } else {
                    inviteBtn.setVisibility(View.VISIBLE);
                    setInviteText(getContainer().getString(R.string.chat_room_favorite));
                }
            }

        }
    }

    private void onLeaveMessage(Message msg) {
        exitRoom(true);
    }

    private void onManagerMessage(Message msg) {
        // Replaces the invite button's label with the manager label.
        setInviteText(getContainer().getString(R.string.common_manager));
    }

    private void onDynamicMessage(Message msg) {
        CharSequence obj = RoomUIManager.getTipText().getMessageContent();
        AppLogger.i("startDynamicMessage  #handle name: " + obj);
        // When isVipMaster() holds and the tip text is non-empty, this handler does nothing;
        // otherwise the banner is refreshed through updateDynamicMessage.
        if (isVipMaster() && obj.length() > 0) {
        } else {
            updateDynamicMessage();
        }
    }

    private void onSignalMessage(Message msg) {
        updateSignalIcon(msg.arg1);
    }

    private void onLoadingMessage(Message msg) {
        int loadingType = msg.arg1;
        if (loadingType == 1) {
            showReconnectLoading();
        } else {
            hideReconnectLoading();
        }
    }

    private boolean isVipMaster() {
        // Returns true when there is no member wealth info. Otherwise it is true only when that
        // record's user is the current user and the record asks for the dynamic message to be
        // shown.
        MemberWealthInfo memberWealthInfo = RoomUIManager.getTipText().getMemberMsgInfo();
        if (memberWealthInfo == null) {
            return true;
        }
        AppLogger.i("vip_test", memberWealthInfo.toString());
        return memberWealthInfo.getUserId() == MasterManager.getMasterId() && memberWealthInfo.isShowDynamicMessage();
    }

    public void setMinimizeHandler(ViewMessageHandler handler) {
        // Passing null clears the minimize click listener; otherwise each click forwards the
        // clicked view to handler.handle.
        if (handler == null) {
            minimizeBtn.setOnClickListener(null);
        } else {
            minimizeBtn.setOnClickListener(v -> dispatchHandler(handler, v));
        }
    }

    private static void dispatchHandler(ViewMessageHandler handler, View view) {
        handler.handle(view);
    }

    private void initButtons() {
        // 判断是否是房主
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            if (!ChatRoomManager.isPublicRoom()) {
                inviteBtn.setText(getContainer().getString(R.string.common_manager));
            } else {
                inviteBtn.setVisibility(View.INVISIBLE);
                if (inviteImg != null) {
                    inviteImg.setImageResource(R.drawable.accompany_room_manager);
                    inviteImg.setVisibility(View.VISIBLE);
                }
            }
        } else { // 不是房主，请求查询关注信息
            requestRoomInfo();
        }
    }

    private void requestRoomInfo() {
        UserRequest.queryFocusInfo(ChatRoomManager.getRoomInfo().getOwnerId());
    }

    private void setInviteText(CharSequence text) {
        inviteBtn.setText(text);
    }

    /**
     * 是否关注;是否管理员
     */
    protected void invite() {
        // 房主打开设置管理员界面
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            RoomManagerUI.launch(getContainer().getActivity());
        } else {
            // Public rooms send a follow request only while the follow image is visible. Once a
            // follow is reported the image is GONE, so it no longer triggers invite().
            if (ChatRoomManager.isPublicRoom()) {
                if (inviteImg != null && inviteImg.getVisibility() == View.VISIBLE) {
                    FriendManager.changeFollow(getContainer().getActivity(), ChatRoomManager.getRoomInfo().getOwnerId(), 1, 1);
                }
            } else {
                // In non-public rooms the current label stands for the follow state. If it equals
                // the follow label, the call follows (third argument 1); otherwise it unfollows
                // (0). For example, after an accepted follow the label is the cancel-follow text,
                // so the call sends 0.
                String text = getPresenter(BaseTitleSubPresenter.class).getInviteText();
                if (getContainer().getString(R.string.chat_room_favorite).equals(text)) {
                    FriendManager.changeFollow(getContainer().getActivity(), ChatRoomManager.getRoomInfo().getOwnerId(), 1, 1);
                } else {
                    FriendManager.changeFollow(getContainer().getActivity(), ChatRoomManager.getRoomInfo().getOwnerId(), 0, 1);
                }
            }
        }
    }

    /**
     * 获取邀请按钮文字内容
     */
    public String getInviteText() {
        // Gives invite() the label it compares against the follow string.
        return inviteBtn.getText().toString();
    }

    /**
     * 更新动态消息
     */
    public void updateDynamicMessage() {
        DynamicMessageInfo info = RoomUIManager.getTipText();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                dynamicMessageView.getLayoutParams();
        // Only normal rooms move the banner: its top margin is 220dp when no movie playback is
        // active and no video switch is under way, and 130dp otherwise, converted to pixels. Other
        // room kinds keep the layout's margin.
        if (ChatRoomManager.isNormalRoom()) {
            if (!MoviePlaylistManager.getInstance().hasActivePlayback() && !VideoStateHelper.isVideoSwitching()) {
                layoutParams.topMargin = ViewHelper.dp2px(getContainer().getActivity(), 220.0F);
            } else {
                layoutParams.topMargin = ViewHelper.dp2px(getContainer().getActivity(), 130.0F);
            }
            dynamicMessageView.setLayoutParams(layoutParams);
        }
        dynamicMessageView.showMessage(info);
    }

    /**
     * A non-owner whose id matches the room stats praise user id, in a normal room with thumb-up
     * flowers open, is warned before leaving; confirming goes on to exitRoom(true).
     */
    public void tryExit() {
        // 开启动态消息的非房主退出前给出提醒
        if (ChatRoomManager.isNormalRoom()
                && RoomUIManager.getRoomStats().isOpen()
                && (MasterManager.getMasterId() == RoomUIManager.getRoomStats().getPraiseUserId())
                && !ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_room_open_no_enough_time_thumb_up_flowers_tips);
            // Only the positive button continues to exitRoom(true); cancel just dismisses the
            // dialog and the user stays in the room.
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onExitConfirmed(dialog, which));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else {
            // With confirm true, exitRoom can still show its owner or music dialog, but it skips
            // its generic confirmation.
            exitRoom(true);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitRoom(true);
    }

    /**
     * 退出房间
     *
     * @param confirm 为 false 时非房主退出前弹出确认框
     */
    public void exitRoom(final boolean confirm) {
        // The hidden flag is cleared before any dialog appears, so it stays cleared even if the
        // user then cancels.
        if (confirm) {
            ChatRoomManager.setHidden(false);
        }

        // The branches are tried in order: owner, then a cached name for the current track, then
        // confirm being false. Only when none applies is the exit sent at once. A null room info
        // skips the owner branch.
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // 如果是房主
        if (roomInfo != null && roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            // 判断是否正在录音
            int state = RoomRecordManager.getInstance().getState();
            // Recorder states 2 and 3 count as recording, and that changes both the dialog message
            // and the positive button label.
            boolean isRecording = state == 2 || state == 3;
            int msg = isRecording ? R.string.chat_room_owner_exit_tips_during_recording
                    : R.string.chat_room_owner_exit_tips;
            int positive = isRecording ? R.string.chat_room_owner_exit_duration_recording : R.string.common_ok;
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(msg);
            // The listener holds the exit button weakly and disables it on confirm before sending
            // the exit request.
            builder.setPositiveButton(positive, new ExitConfirmListener(exitBtn));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else if (MusicCache.getName(PlaylistManager.getCurrentMusic().getMusicId()) != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(getContainer().getContext().getResources().getString(R.string.chat_room_music_play_clear));
            builder.setPositiveButton(R.string.common_ok, new ExitConfirmListener(exitBtn));
            builder.setNegativeButton(getContainer().getContext().getResources().getString(R.string.common_cancel), null);
            builder.create().show();
        } else if (!confirm) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_exit_tips_2);
            builder.setPositiveButton(R.string.common_ok, new ExitConfirmListener(exitBtn));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else {
            // The exit button is disabled before the request goes out, so further taps cannot send
            // it again.
            exitBtn.setEnabled(false);
            ChatRoomRequest.exitChatRoom();
        }
    }

    public void showReconnectLoading() {
        if (reconnectLoading != null) {
            reconnectLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hideReconnectLoading() {
        if (reconnectLoading != null) {
            reconnectLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 更新网络信号图标
     */
    private void updateSignalIcon(int level) {
        // Level 0 only makes the dots visible and keeps their current image. Levels 1 to 100 are
        // green, 101 to 200 yellow, and anything higher red; negative levels also land in the
        // green branch. For example, 150 shows yellow.
        if (pcsAliveDots == null) {
            return;
        }
        if (level == 0) {
            pcsAliveDots.setVisibility(View.VISIBLE);
        } else if (level <= 100) {
            pcsAliveDots.setImageResource(R.drawable.signal_green);
        } else if (level <= 200) {
            pcsAliveDots.setImageResource(R.drawable.signal_yellow);
        } else {
            pcsAliveDots.setImageResource(R.drawable.signal_red);
        }
    }

    /**
     * Positive-button listener shared by exitRoom's dialogs; the WeakReference lets the dialog
     * hold this listener without keeping the exit button reachable through it.
     */
    private class ExitConfirmListener implements DialogInterface.OnClickListener {
        private WeakReference<View> viewRef;

        public ExitConfirmListener(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final View view = viewRef.get();
            if (view != null) {
                view.setEnabled(false);
            }
            // 关闭涂鸦
            if (ChatRoomManager.isNormalRoom()) {
                ScrawlSubPresenter presenter = getPresenter(ScrawlSubPresenter.class);
                if (presenter != null) {
                    presenter.stopScrawl();
                }
            }
            ChatRoomRequest.exitChatRoom();
        }
    }
}
