/*
 * Feeds the room's extra-tools grid from a list of RoomMenuItem entries and dispatches each tap by
 * the item's sort order. The targets include invites, karaoke, notices, video and screen sharing,
 * recording, dice, gifts and similar room actions. The constructor snapshots the room info and
 * owner flag and registers a Handler with MessageProxy for a fixed set of message ids; unregister
 * drops that registration. While binding, the buttons for sort orders 52, 53 and 6 are kept in
 * fields so the handler can refresh the like countdown, the join/queue button and the
 * queue-management count without a rebind.
 */
package chatroom.core.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.common.util.HelpBrowser;
import chatroom.core.DeliveryUI;
import chatroom.core.RoomChangeBackgroundUI;
import chatroom.core.RoomNoticeUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomToolMenus;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.PowerInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomMenuItem;
import chatroom.core.widget.LimitDialog;
import chatroom.core.widget.SpeakOrderDialog;
import chatroom.core.widget.TimeLimitSettingDialog;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteUI;
import chatroom.movie.util.MovieDialogUtils;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.record.RoomRecorderUI;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.widget.dialog.YWAlertDialog;

import gift.spreadgift.SpreadGiftSetUI;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 房间更多工具界面的列表适配器
 */
public class RoomToolAdapter extends BaseAdapter implements View.OnClickListener {

    private List<RoomMenuItem> tools;
    private BaseActivity activity;
    /**
     * Each of these three button fields holds the most recently bound button for its sort order
     * and stays null until such a row is bound. The update methods return early while the field
     * they need is null.
     */
    private TextView likeButton;// 点赞
    private TextView joinButton;// 加入聊天
    private TextView manageButton;// 管理列表
    /**
     * Computed once in the constructor; it decides whether queue-count messages update the manage
     * button or the join button.
     */
    private boolean isOwner;// 当前用户是否为房主
    /**
     * Snapshot taken at construction and used for the invite limits. Some click paths call
     * ChatRoomManager.getRoomInfo() afresh instead.
     */
    private RoomInfo2 currentUser;// 房间数据

    public RoomToolAdapter(BaseActivity activity, List<RoomMenuItem> tools) {
        this.activity = activity;
        this.tools = tools;
        currentUser = ChatRoomManager.getRoomInfo();
        // getRoomInfo must return non-null here, since getOwnerId is called on it directly.
        isOwner = MasterManager.getMasterId() == currentUser.getOwnerId();

        // messageIds and messageHandler are declared further down, but Java runs field
        // initializers before the constructor body, so both are already set when registering.
        MessageProxy.register(messageIds, messageHandler);
    }

    /**
     * Undoes the constructor's registration with the same id array and handler instance. Nothing
     * else in this class calls it.
     */
    public void unregister() {
        MessageProxy.unregister(messageIds, messageHandler);
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        TextView button;
        // The button is stored as the row's tag and the RoomMenuItem as the button's own tag.
        // These are different views, so getView reads the button back from the row while onClick
        // reads the item back from the clicked button.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.item_chat_room_tool, null);
            // Every row gets a fixed height of 100 dp converted to pixels for the activity's
            // density.
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(activity, 100.0f)));
            button = (TextView) contentView.findViewById(R.id.room_tool);

            contentView.setTag(button);
        } else {
            button = (TextView) contentView.getTag();
        }

        RoomMenuItem tool = (RoomMenuItem) getItem(position);
        // Decoding the icon can fail with OutOfMemoryError. The error is only logged, and the
        // button keeps whatever top drawable a recycled row had.
        try {
            Drawable drawable = activity.getResources().getDrawable(tool.getIconRes());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            button.setCompoundDrawables(null, drawable, null, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Every button shares this adapter as its click listener; the item set as the tag just
        // below tells onClick which tool was tapped.
        button.setOnClickListener(this);
        button.setEnabled(tool.isEnabled());
        button.setText(tool.getTitleRes());
        button.setSelected(tool.isSelected());
        button.setActivated(tool.isChecked());
        button.setTag(tool);
        // 点赞
        if (tool.getSortOrder() == 52) {
            likeButton = button;
            updateLikeButton();
        }
        // 加入聊天/排麦
        if (tool.getSortOrder() == 53) {
            joinButton = button;
            updateJoinButton(SeatOrderManager.getOrderCopy().size());
        }
        // 排麦管理
        if (tool.getSortOrder() == 6) {
            manageButton = button;
        }

        // The new badge is set in both directions because rows are recycled.
        if (tool.isNew()) {
            contentView.findViewById(R.id.tag_new).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.tag_new).setVisibility(View.GONE);
        }

        return contentView;
    }

    private int[] messageIds = {
            40120061,
            40120005,
            40120009,
            40120013,
            40120090,
            40120230};

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the adapter. That thread must have a Looper, such as the main thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 40120061:
                    updateLikeButton();
                    break;
                // 40120013 carries the queue size in arg1. 40120005 and 40120009 pass -1, which
                // refreshes the seated and queued states and the icon but leaves a no-queue label
                // as it was.
                case 40120013:
                    updateJoinButton(msg.arg1);
                    break;
                case 40120005:
                case 40120009:
                    updateJoinButton(-1);
                    break;
                // Only arg1 == 0 is handled. arg2 is the count, shown on the manage button for the
                // owner and on the join button for everyone else.
                case 40120230:
                    if (msg.arg1 == 0) {
                        if (isOwner)
                            updateManageNumber(msg.arg2);
                        else updateOrderNumber(msg.arg2);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        RoomMenuItem tool = (RoomMenuItem) v.getTag();

        // Logged before the null check, so a tap on a view without a tool logs the text null.
        RoomToolMenus.logRoomTool("Room Tool Click " + (tool == null ? null : activity.getString(tool.getTitleRes())));

        if (tool == null)
            return;

        // 隐藏底部按钮栏
        MessageProxy.sendEmptyMessage(40120094);
        switch (tool.getSortOrder()) {
            case 51:
                // 限制进入的房间不能邀请
                int limitType = currentUser.getLimitType();
                if (limitType == 2 || limitType == 3 || limitType == 4) {
                    AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                    return;
                }

            case 2:
                // Limit types 0 and 1 share directly through RoomInviteUI; any other type goes
                // through InviteController with that type. For example, limitType 1 leads to
                // shareNow and limitType 5 leads to launchRoomInvite.
                if (currentUser.getLimitType() == 0 || currentUser.getLimitType() == 1) {
                    // 邀请好友进入房间
                    RoomInviteUI inviteUI = new RoomInviteUI(activity, (int) currentUser.getRoomId(), currentUser.getRoomType(), currentUser.getPcmsAddress(), currentUser.getPcmsPort());
                    inviteUI.shareNow();

                } else {
                    // 邀请好友进入房间
                    InviteController.launchRoomInvite(activity, currentUser.getLimitType(), (int) currentUser.getRoomId(), currentUser.getPcmsAddress(), currentUser.getPcmsPort());

                }

                break;
            case 1: // 道具
                showToolDialog();
                break;
            case 14: // 单独K歌
                // A running solo is stopped by pressing this item. Otherwise music mode is
                // toggled, after a prompt that cannot be cancelled; the prompt's flag is cleared
                // only when the user confirms.
                if (ChatRoomManager.anyMemberSolo()) {
                    ChatRoomRequest.stopSolo();
                } else {
                    if (UserSettings.isShowPromptWhenFirstStartSolo()) {
                        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                        builder.setTitle(R.string.common_prompt);
                        builder.setMessage(R.string.chat_room_solo_prompt);
                        builder.setPositiveButton(R.string.common_i_known, (dialog, which) -> {
                            UserSettings.setShowPromptWhenFirstStartSolo(false);
                            ChatRoomManager.toggleMusicMode();
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    } else {
                        ChatRoomManager.toggleMusicMode();
                    }
                }
                break;
            case 7:// 公告墙
                activity.startActivity(new Intent(activity, RoomNoticeUI.class));
                break;
            case 57:// 房间公告
                activity.startActivity(new Intent(activity, RoomNoticeUI.class));
                break;
            case 5:
                ChatRoomRequest.requestRoomFunction(3);
                break;
            case 13://分享视频
            case 59://分享视频
                // Video sharing is refused only in a normal room while a video switch is in
                // progress; other room types go straight on.
                if (ChatRoomManager.isNormalRoom() && VideoStateHelper.isVideoSwitching()) {
                    AppUtils.showToast(R.string.chat_room_start_viedo_is_refuse_when_share_screen);
                    return;
                }
                startVideoShare();
                break;
            case 12:
            case 58://显示所有用户
                MessageProxy.sendEmptyMessage(40120223);
                break;
            case 9:// 定时奖励
                TimeLimitSettingDialog.showThrottled(activity);
                break;
            case 53://排麦
                MessageProxy.sendEmptyMessage(40120092);
                break;
            case 6:// 排麦管理
                SpeakOrderDialog dialog = new SpeakOrderDialog(activity, true);
                dialog.show();
                break;
            case 15://摇一摇上麦
                // Shake 0 is sent while the user is speaking. Otherwise shake 1 is sent only if a
                // seat change is allowed, and nothing happens if it is not.
                if (ChatRoomManager.getSeatManager().isSpeaking()) {
                    ChatRoomRequest.chatroomShake(0);
                } else {
                    if (ChatRoomManager.canChangeSeat()) {
                        ChatRoomRequest.chatroomShake(1);
                    }
                }
                break;
            case 16:
                RoomChangeBackgroundUI.start(activity);
                break;
            case 19:
                // 权限控制
                PowerInfo mic = ChatRoomManager.findMic(4);
                if (mic != null) {
                    if (mic.getPower() < mic.getRequiredPower()) {
                        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                        builder.setTitle(R.string.common_prompt);
                        builder.setMessage(R.string.profile_my_custom_label_no_power);
                        builder.setPositiveButton(R.string.room_expression_power_more, (dialog1, which) -> onMovieCancel(dialog1, which));
                        builder.setNegativeButton(R.string.common_close, null);
                        builder.create().show();

                        return;
                    } else {
                        DeliveryUI.start(activity);
                    }
                }
                break;
            case 17:
                if (RoomUIManager.isLiveFlag()) {
                    ChatRoomRequest.stopGraffiti();
                } else {
                    // Permission query type 1: data 0 starts graffiti and data 1 shows the
                    // returned extra text as a toast. A failed call or any other value is ignored.
                    // getData is cast to int, so it must be an Integer.
                    CommonWebApi.queryUserFunctionPermission(1, new CompletionCallback<Object>() {
                        @Override
                        public void onCompleted(ApiResult2<Object> result) {
                            if (result.isSuccess() && (int) result.getData() == 0) {
                                ChatRoomRequest.startGraffiti();
                            } else if (result.isSuccess() && (int) result.getData() == 1) {
                                AppUtils.showToast(String.valueOf(result.getExtra()));
                            }
                        }
                    });
                }
                break;
            case 18: { // 分享屏幕
                if (VideoStateHelper.isVideoSwitching()) {
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_share_screen_is_sharing));
                    return;
                }
                RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                if (roomInfo != null) {
                    RoomWebApi.insertRoomActionLog((int) roomInfo.getRoomId(), roomInfo.getRoomType(), roomInfo.getLimitType(), 1);
                }

                // A false return from showPromptDialog means no prompt was shown, so playback
                // starts at once; otherwise it starts only from the dialog's confirm button.
                if (!MovieDialogUtils.showPromptDialog(this.activity, R.string.pause_mic_tips_before_play_movie,
                        (dialog1, which) -> playMovieShareOnConfirm(dialog1, which))) {
                    playMovieShare();
                }
                break;
            }
            case 8:
                ChatRoomHelper.showRecordingChooser(activity);
                break;
            case 20:// 开播录屏
                // While a recording or playback is active, request type 2 reopens the recorder
                // screen, and request type 3 in state 2 offers to stop. Other combinations do
                // nothing.
                if (ChatRoomManager.isRecordingOrPlaying()) {
                    if (RoomRecordManager.getInstance().getRequestType() == 2) {
                        activity.startActivity(new Intent(activity, RoomRecorderUI.class));
                    } else if (RoomRecordManager.getInstance().getRequestType() == 3
                            && RoomRecordManager.getInstance().getState() == 2) {
                        // Recordings under 4 seconds cannot be stopped. At 3 elapsed seconds, for
                        // example, the toast is shown and recording continues unpaused.
                        if (RoomRecordManager.getInstance().getElapsedSeconds() < 4) {
                            AppUtils.showToast(AppUtils.getContext().getString(R.string.screen_record_time_too_short, 4));
                            return;
                        }
                        // Paused before the dialog appears. Done then stops with true, and
                        // Continue resumes.
                        ChatRoomHelper.pauseRecordScreen();
                        YWAlertDialog.AlertBuilder alertBuilder = new YWAlertDialog.AlertBuilder();
                        alertBuilder.setTitle(R.string.room_stop_screen_dialog_title);
                        alertBuilder.setPositiveButton(R.string.common_done, (view, optionChecked) -> finishScreenRecord(view, optionChecked));
                        alertBuilder.setNegativeButton(R.string.common_continue, (view, optionChecked) -> resumeScreenRecord(view, optionChecked));
                        alertBuilder.build(false).showSafely(activity, "StopRecordScreenDialog");
                    }
                } else {
                    ChatRoomHelper.showRecordingChooser(activity);
                }
                break;
            case 164:// 房间显示分红点
                MessageProxy.sendMessage(40122025, MasterManager.getMasterId());
                break;
            case 163:
                UserSettings.setShowNewTagVideoInTools(false);
                ChatRoomManager.setDynamicBgEnabled(false);
                LiveVideoHelper.showLiveVideoSwitchDialog(activity);
                break;
            case 3:
                // Toggles the dice game: sends 1 when none is running and 0 when one is.
                if (!ChatRoomManager.isDice()) {
                    ChatRoomRequest.playDiceGame(1);
                } else {
                    ChatRoomRequest.playDiceGame(0);
                }
                break;
            case 11: //发送礼物
            case 56: //发送礼物
                // Reads the room id from a fresh getRoomInfo call rather than the constructor
                // snapshot.
                SpreadGiftSetUI.openSetInChatRoom(activity, 1, (int) ChatRoomManager.getRoomInfo().getRoomId(), true);
                break;
            default:
                break;
        }
    }

    private void playMovieShareOnConfirm(DialogInterface dialog, int which) {
        playMovieShare();
    }

    private static void onMovieCancel(DialogInterface dialog, int which) {
        HelpBrowser.openRoomCommendHelp();
    }

    private void playMovieShare() {
        MessageProxy.sendMessage(40120329);
        MoviePlaylistManager.getInstance().setPendingStart(true);
        UserSettings.setShowRedDotLiveVideoInTools(false);
        MessageProxy.sendEmptyMessage(40120331);
    }

    private void startVideoShare() {
        // Same switch dialog as sort order 163, but here the dynamic background is disabled after
        // the dialog is shown and the new-video tag flag is left as it is.
        LiveVideoHelper.showLiveVideoSwitchDialog(activity);
        ChatRoomManager.setDynamicBgEnabled(false);
    }

    private static void finishScreenRecord(View view, boolean optionChecked) {
        ChatRoomHelper.stopRecordScreen(true);

    }

    private static void resumeScreenRecord(View view, boolean optionChecked) {
        ChatRoomHelper.resumeRecordScreen();
    }

    /**
     * 显示道具对话框
     */
    private void showToolDialog() {
        // Can be dismissed by back press or by touching outside.
        LimitDialog dialog = new LimitDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 点赞相关画面更新
     */
    private void updateLikeButton() {
        if (likeButton == null)
            return;
        // 显示计时
        if (RoomUIManager.canClaimLike()) {
            likeButton.setEnabled(true);
            likeButton.setText(R.string.chat_room_tools_like);
        } else {
            likeButton.setEnabled(false);
            // The countdown is split into minutes and zero-padded seconds. For example, 125 gives
            // 2 and 05, so the text becomes the like label followed by (2'05").
            int countdown = RoomUIManager.getLikeCountdown();
            DecimalFormat df = new DecimalFormat("00");
            int minute = countdown / 60;
            int second = countdown % 60;
            String text = activity.getString(R.string.chat_room_tools_like) + "(" + minute + "'" + df.format(second) + "\")";
            likeButton.setText(text);
        }

    }

    /**
     * 排麦相关画面更新
     */
    private void updateJoinButton(int number) {
        if (joinButton == null)
            return;
        Drawable d = null;

        // States are checked in priority order: seated, then queued, then the queue count. The
        // seated branch changes the text and icon but not the enabled state.
        if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) { // 用户已在麦，显示下麦
            joinButton.setText(R.string.group_voice_self_leave_seat);
            d = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_exit_chat_selector);
        } else if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) { // 用户排麦列表里
            joinButton.setText(R.string.chat_room_speak_order_show);
            joinButton.setEnabled(true);
            SeatOrderManager.leaveRoomNative();
            d = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_speak_order_selector);
        } else { // 排麦无人时显示，有人时显示人数
            // A positive number shows the count and disables the button; for example, 3 gives the
            // join text followed by (3). Zero enables it with join or order text depending on
            // canSitDown. A negative number, as sent for 40120005 and 40120009, leaves the text
            // and enabled state unchanged.
            if (number > 0) {
                String orderNumberText = activity.getString(R.string.chat_room_join_chat) + "(" + number + ")";
                joinButton.setText(orderNumberText);
                joinButton.setEnabled(false);
            } else if (number == 0) {
                if (ChatRoomManagers.getMusicRoomManager().canSitDown()) {
                    joinButton.setText(R.string.chat_room_join_chat);
                } else {
                    joinButton.setText(R.string.chat_room_order_chat);
                    SeatOrderManager.leaveRoomNative();
                }
                joinButton.setEnabled(true);
            }
            d = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_join_chat_selector);
        }

        // Every branch assigns d, so a top drawable is always set here.
        joinButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    /**
     * 更改底部按钮人数
     */
    private void updateOrderNumber(int number) {
        if (joinButton == null)
            return;
        // Not queued shows the order-count string, and queued shows the speak-order-count string.
        // Both colour and halve everything from index 4 to the end, so the formatted text must be
        // at least four characters long or setSpan throws.
        if (!SeatOrderManager.containsSeat(MasterManager.getMasterId())) { // 用户不在排麦列表里, 显示加入聊天
            String orderNumberText = String.format(activity.getString(R.string.chat_room_order_chat_number), number);
            SpannableString text = new SpannableString(orderNumberText);
            text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.5f), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            joinButton.setText(text);
        } else { // 用户在排麦列表里, 显示排麦
            String orderNumberText = String.format(activity.getString(R.string.chat_room_speak_order_show_number), number);
            SpannableString text = new SpannableString(orderNumberText);
            text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.5f), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            joinButton.setText(text);
            joinButton.setText(text);
        }
    }

    /**
     * 更改管理排麦人数
     */
    private void updateManageNumber(int number) {
        if (manageButton == null)
            return;
        // Uses the same styling rule as the join button: characters from index 4 to the end get
        // the tip colour at half size.
        String orderText = String.format(activity.getString(R.string.chat_room_speak_order_manage_number), number);
        SpannableString text = new SpannableString(orderText);
        text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.5f), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        manageButton.setText(text);
    }

}
