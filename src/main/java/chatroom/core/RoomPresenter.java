/*
 * Reacts to chat-room messages for a RoomUI container by turning each message code into a toast, a
 * dialog, a state change on ChatRoomManager or RoomUIManager, or a request to leave the room.
 * collectBindings connects the message system to this class: it pairs each code with a handler.
 * Most handlers unpack arg1 and arg2 and pass them to a named method. Instance handlers reach the
 * screen through getContainer(), while the static ones call managers or requests and never touch
 * the view. The owner-switch dialog shares one HandlerTimer with its two button listeners, and
 * each tick of that timer rewrites the dialog text.
 */
package chatroom.core;

import android.app.AlertDialog;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.ChatRoomUserActionDialog;
import chatroom.invite.selection.InviteSelection;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.HandlerTimer;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 房间交互逻辑
 */
class RoomPresenter extends Presenter<RoomUI> {
    RoomPresenter(RoomUI view) {
        super(view);
    }

    /**
     * Each add binds one message code to one handler, and getMessages returns the collected pairs;
     * handlers that need no container are bound as static method references.
     */
    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40120063, (MessageHandler) this::onEnterRoom)
                .add(40120284, (MessageHandler) this::onOwnerSwitch)
                .add(40120281, (MessageHandler) this::onPromptMessage)
                .add(40120273, (MessageHandler) this::onNoPeopleMessage)
                .add(40120023, (MessageHandler) this::onBlacklistMessage)
                .add(40000006, RoomPresenter::onDisconnect)
                .add(40120293, (MessageHandler) this::onRoomWidgetMessage)
                .add(40120097, (MessageHandler) this::onApplyResult)
                .add(40120308, RoomPresenter::onBlockResult)
                .getMessages();
    }

    /**
     * arg1 is the status code and arg2 the lock type, both applied to the room the manager holds
     * at that moment.
     */
    private void onEnterRoom(Message message) {
        onChatSettingResult(ChatRoomManager.getRoomInfo(), message.arg1, message.arg2);
    }

    private void onOwnerSwitch(Message message) {
        showOwnerSwitchDialog(message.arg1);
    }

    private void onPromptMessage(Message message) {
        showPendingPrompt();
    }

    private void onNoPeopleMessage(Message message) {
        checkNoPeopleEnter();
    }

    private void onBlacklistMessage(Message message) {
        onBlacklistResult(message.arg1, message.arg2);
    }

    private static void onDisconnect(Message message) {
        ChatRoomRequest.exitChatRoom();
    }

    private void onRoomWidgetMessage(Message message) {
        ChatRoomUserActionDialog.showUserAction(getContext(), ChatRoomManager.getRoomInfo().getOwnerId());
    }


    private void onApplyResult(Message message) {
        if (message.arg1 == 0) {
            getContainer().showToast(R.string.friends_toast_task_friend_apply_success);
        }
    }


    /**
     * arg1 is stored as the admin role unchanged; nothing on screen is updated here.
     */
    private static void onBlockResult(Message message) {
        ChatRoomManager.setAdminRole(message.arg1);

    }

    /**
     * The waiting dialog is dismissed in every case, but toasts appear only while the container is
     * visible; a failure with statusCode 5 shows the failed text followed by "(5)".
     */
    private void onBlacklistResult(int statusCode, int masterId) {
        getContainer().dismissWaitingDialog();
        if (statusCode == 0) {
            if (getContainer().isVisible()) {
                AppUtils.showToast(R.string.chat_room_add_blacklist_success);
            }
        } else {
            if (getContainer().isVisible()) {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_add_blacklist_failed) + "(" + statusCode + ")");
            }

        }
    }

    /**
     * On success InviteSelection receives the old limit type before roomInfo takes lockType, so
     * swapping those two lines would pass the new value twice. Status 26 gets its own toast; any
     * other failure code is appended in parentheses and shown as online status rather than as a
     * toast. Whatever the outcome, the title view model then reloads from roomInfo.
     */
    void onChatSettingResult(RoomInfo2 roomInfo, int statusCode, int lockType) {
        getContainer().dismissWaitingDialog();
        if (statusCode == 0) {
            InviteSelection.onStateChanged(roomInfo.getLimitType(), lockType);
            roomInfo.setLimitType(lockType);
            getContainer().showToast(R.string.profile_toast_chat_setting_success);
        } else {
            if (statusCode == 26) {
                getContainer().showToast(R.string.chat_room_lock_golden_coin_not_enough_tip);
            } else {
                getContainer().setOnlineStatus(getContainer().getAppString(R.string.chat_room_forbid_failed) + "(" + statusCode + ")");
            }
        }
        RoomTitleViewModel viewModel = getContainer().getViewModel(RoomTitleViewModel.class);
        viewModel.loadRoomInfo(roomInfo);
    }

    /**
     * An empty announcement means nothing is pending. After the alert is shown the announcement is
     * cleared, so a repeated prompt message does not show the same alert again.
     */
    void showPendingPrompt() {
        String s = RoomUIManager.getAnnouncement();
        if ("".equals(s)) {
            return;
        }
        getContainer().showAlert(getContainer().getString(R.string.common_prompt), s, getContainer().getString(R.string.common_i_known));
        RoomUIManager.setAnnouncement("");
    }

    void checkNoPeopleEnter() {
        // The toast needs both the idle flag and the user setting; clearing the flag means it
        // appears once each time the flag is set.
        if (RoomUIManager.isIdleFlag() && UserSettings.isOpenChatRoomOnPeopleEnter()) {
            getContainer().showToast(R.string.common_chatroom_no_people_enter);
            RoomUIManager.setIdleFlag(false);
        }
    }

    /**
     * Nothing is shown if the activity is no longer running or the layout fails to inflate.
     */
    private void showOwnerSwitchDialog(int second) {
        if (!ActivityHelper.isActivityRunning(getContainer().getActivity())) {
            return;
        }
        View view = LayoutInflater.from(getContainer().getActivity()).inflate(R.layout.custom_dialog_text_view, null);
        if (view == null) {
            return;
        }
        HandlerTimer handlerTimer = new HandlerTimer();
        TextView textView = (TextView) view.findViewById(R.id.text_custom);
        textView.setText(getContainer().getString(R.string.chat_room_deal_owner_switch_tips, second));
        // Both buttons share one weak reference, so the listeners alone do not keep the timer
        // reachable; they differ only by their first argument, 1 for OK and 0 for cancel.
        WeakReference<HandlerTimer> handlerTimerWeakReference = new WeakReference<>(handlerTimer);
        RoomUI.CallbackClickListener canBtnListener = new RoomUI.CallbackClickListener(1, handlerTimerWeakReference);
        RoomUI.CallbackClickListener canceBtnlListener = new RoomUI.CallbackClickListener(0, handlerTimerWeakReference);
        AlertDialog dialog = DialogUtil.showCustomDialog(getContainer().getActivity(), view, getContainer()
                .getString(R.string.common_prompt), getContainer().getString(R.string.common_ok),
                getContainer().getString(R.string.common_cancel), canBtnListener, canceBtnlListener);

        handlerTimer.start(time -> updateCountdown(second, dialog, textView, time), 1000, second + 1);

    }

    private static void updateCountdown(int second, AlertDialog dialog, TextView textView, long time) {
        AppLogger.e("handlerTimer onTime: time = " + time);
        // time is rounded up to whole thousands: with second = 10 and time = 2500, ceil(2.5) = 3
        // and count = 7. Once count reaches 0 or less the dialog is dismissed, and the text is
        // still rebuilt with that count.
        int count = second - (int) Math.ceil((float) time / 1000);
        if (count <= 0) {
            dialog.dismiss();
        }
        textView.setText(ParseIOSEmoji.getColorString(AppUtils.getContext().getString(R.string.chat_room_deal_owner_switch_tips, count), "" + count, 0xFFF23A4B));
    }
}
