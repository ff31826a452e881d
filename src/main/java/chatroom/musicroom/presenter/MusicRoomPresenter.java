/*
 * Handles room-level events for the music room. These cover room setting results, the pending
 * announcement, the idle "no one entered" tip, blacklist results, the owner's user-action dialog
 * and admin role updates. Each event id listed in collectBindings is routed to a small handler
 * that delegates to a show or apply method. The constructor shows any pending announcement, onInit
 * shows the idle tip, and both can be shown again when their messages arrive.
 */
package chatroom.musicroom.presenter;

import android.os.Message;
import android.support.v4.util.Pair;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.ChatRoomUserActionDialog;
import chatroom.invite.selection.InviteSelection;
import chatroom.musicroom.MusicRoomUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;

/**
 * 房间相关
 */
public class MusicRoomPresenter extends Presenter<MusicRoomUI> {

    public MusicRoomPresenter(MusicRoomUI container) {
        super(container);
        // Shown at construction so an announcement set before the room opened is not missed.
        showPendingPrompt();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40120063, this::onRoomSettingUpdated)
                .add(40120281, this::onPromptRefresh)
                .add(40120273, this::onNoPeopleRefresh)
                .add(40120023, this::onBlacklistResult)
                .add(40120293, this::onRoomWidgetUpdate)
                .add(40120308, MusicRoomPresenter::onAdminRoleChanged)
                .getMessages();
    }

    private void onRoomSettingUpdated(Message msg) {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // arg1 carries the result code and arg2 the new limit type.
        applyRoomSetting(roomInfo, msg.arg1, msg.arg2);
    }

    private void onPromptRefresh(Message msg) {
        showPendingPrompt();
    }

    private void onNoPeopleRefresh(Message msg) {
        showNoPeopleTip();
    }

    private void onBlacklistResult(Message msg) {
        showBlacklistResult(msg.arg1, msg.arg2);
    }

    private void onRoomWidgetUpdate(Message msg) {
        ChatRoomUserActionDialog.showUserAction(getContainer().getActivity(), ChatRoomManager.getRoomInfo().getOwnerId());
    }

    private static void onAdminRoleChanged(Message msg) {
        // The role value in arg1 is stored directly with no UI change.
        ChatRoomManager.setAdminRole(msg.arg1);
    }

    /**
     * 显示拉黑结果
     */
    private void showBlacklistResult(int result, int userId) {
        // The waiting dialog is dismissed in every case. The toasts only appear while the
        // container is visible.
        getContainer().dismissWaitingDialog();
        if (result == 0) {
            if (getContainer().isVisible()) {
                AppUtils.showToast(R.string.chat_room_add_blacklist_success);
            }
        } else {
            if (getContainer().isVisible()) {
                // The failure code is appended, so result 5 shows the failed text followed by
                // "(5)".
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_add_blacklist_failed) + "(" + result + ")");
            }
        }
    }

    void showPendingPrompt() {
        String prompt = RoomUIManager.getAnnouncement();
        // An empty announcement shows nothing.
        if ("".equals(prompt)) {
            return;
        }

        getContainer().showAlert(getContainer().getString(R.string.common_prompt), prompt, getContainer().getString(R.string.common_i_known));
        // Cleared after showing so each announcement appears once, including across later refresh
        // messages.
        RoomUIManager.setAnnouncement("");
    }

    void applyRoomSetting(RoomInfo2 roomInfo, int result, int limitType) {
        getContainer().dismissWaitingDialog();
        if (result == 0) {
            // InviteSelection gets the old limit type before roomInfo is overwritten with the new
            // one. Reversing these two lines would pass the new value twice.
            InviteSelection.onStateChanged(roomInfo.getLimitType(), limitType);
            roomInfo.setLimitType(limitType);
            getContainer().showToast(R.string.profile_toast_chat_setting_success);
        } else if (result == 26){
            getContainer().showToast(R.string.chat_room_lock_golden_coin_not_enough_tip);
        } else {
            getContainer().showToast(getContainer().getAppString(R.string.chat_room_forbid_failed) + "(" + result + ")");
        }
        // The title is reloaded from roomInfo whatever the result.
        getContainer().getViewModel(RoomTitleViewModel.class).loadRoomInfo(roomInfo);
    }

    public void showNoPeopleTip() {
        // The tip needs both the idle flag and the user's setting. Clearing the flag keeps the tip
        // from repeating until the flag is set again.
        if (RoomUIManager.isIdleFlag() && UserSettings.isOpenChatRoomOnPeopleEnter()) {
            getContainer().showToast(R.string.common_chatroom_no_people_enter);
            RoomUIManager.setIdleFlag(false);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        showNoPeopleTip();
    }
}
