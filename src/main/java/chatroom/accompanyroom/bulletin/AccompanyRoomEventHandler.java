/*
 * Receives the accompany room's server callbacks and turns each one into shared state in
 * AccompanyRoomManager and RoomUIManager, plus bus messages for the views. A result of 0 means
 * success. Most callbacks do nothing on any other result, while the member picture callback also
 * reports failure. Approach events store the new state together with a timestamp in seconds, which
 * AccompanyRoomManager.getCurrentState later uses to advance progress by the elapsed time.
 */
package chatroom.accompanyroom.bulletin;

import api.request.AvatarBackgroundApi;

import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

/**
 * 陪陪房事件处理者
 */
public class AccompanyRoomEventHandler implements AccompanyRoomEventListener {

    @Override
    public void onSelfPictureFight(int result, String desc, int filesize, int filetype) {
        // Only a toast is shown; desc, filesize and filetype are not used.
        if (result == 0) {
            AppUtils.showToast(R.string.chat_room_background_setting_success);
        } else {
            AppUtils.showToast(R.string.chat_room_background_setting_faild);
        }
    }

    @Override
    public void onMemberPictureFight(int result, int masterId, String avatar) {
        if (result == 0) {
            AvatarBackgroundApi.getImageUrl(avatar);
            if (!"".equals(avatar)) {
                // This branch is taken only when the avatar belongs to the current user and a
                // cached string already exists, and then only the background id is set. Otherwise
                // the avatar is also cached and the auto flag cleared.
                if (masterId == MasterManager.getMasterId() && (masterId != MasterManager.getMasterId() || !"".equals(RoomUIManager.getCachedString()))) {
                    ChatRoomManager.setRoomBgId(999);
                } else {
                    ChatRoomManager.setRoomBgId(999);
                    RoomUIManager.setCachedString(avatar);
                    RoomUIManager.setAutoFlag(false);
                }
            } else {
                // An empty avatar clears the cached string instead.
                RoomUIManager.setCachedString("");
            }
            RoomUIManager.setFlagAh(false);

            // Views are told only about other members' changes. For the current user nothing is
            // posted on success.
            if (masterId != MasterManager.getMasterId()) {
                MessageProxy.sendMessage(40120406, masterId);
                MessageProxy.sendMessage(40120264);
            }

        } else {
            // On failure the cache is cleared and both messages are posted, the first without a
            // member id.
            RoomUIManager.setCachedString("");
            MessageProxy.sendMessage(40120406);
            MessageProxy.sendMessage(40120264);
        }
    }

    @Override
    public void onMemberAccompanyApproach(int result, AccompanyApproachModel state) {
        if (result == 0) {
            // The flag is cleared on the incoming object before the switch, so even an ignored
            // reason leaves it false on that object.
            state.setCanClickApproach(false);
            // Reasons 0 to 3 store the state, restart the elapsed-time clock and each post their
            // own message. AccompanyRoomManager.restore maps the same reasons to the same
            // messages, so the two switches must change together. Reason 4 does what clearState
            // does, and any other reason is ignored.
            switch (state.getReason()) {
                case 0:
                    AccompanyRoomManager.setCurrentState(state);
                    AccompanyRoomManager.setLastUpdateTime((int) (System.currentTimeMillis() / 1000));
                    MessageProxy.sendEmptyMessage(40120420);
                    break;
                case 1:
                    AccompanyRoomManager.setCurrentState(state);
                    AccompanyRoomManager.setLastUpdateTime((int) (System.currentTimeMillis() / 1000));
                    MessageProxy.sendEmptyMessage(40120403);
                    break;
                case 2:
                    AccompanyRoomManager.setCurrentState(state);
                    AccompanyRoomManager.setLastUpdateTime((int) (System.currentTimeMillis() / 1000));
                    MessageProxy.sendEmptyMessage(40120404);
                    break;
                case 3:
                    AccompanyRoomManager.setCurrentState(state);
                    AccompanyRoomManager.setLastUpdateTime((int) (System.currentTimeMillis() / 1000));
                    MessageProxy.sendEmptyMessage(40120401);
                    break;
                case 4:
                    AccompanyRoomManager.setCurrentState((AccompanyApproachModel) null);
                    AccompanyRoomManager.setLastUpdateTime(0);
                    MessageProxy.sendEmptyMessage(40120402);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMemberAccompanyApproachTime(int result, int curProgress, int masterId) {
        if (result == 0) {
            // Applies to the current user's own progress, or to any member's when the current user
            // owns the room.
            if (masterId == MasterManager.getMasterId() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                // getCurrentState returns null when nothing is stored; the event is then ignored.
                AccompanyApproachModel currentState = AccompanyRoomManager.getCurrentState();
                if (currentState == null) {
                    return;
                }

                // getCurrentState has just added elapsed time to curProgress, and that value is
                // overwritten here. Total progress is set to the same number, so curProgress 120
                // gives 120 of 120.
                currentState.setCanClickApproach(true);
                currentState.setCurProgress(curProgress);
                currentState.setTotalProgress(curProgress);
                currentState.setClickApproach(false);

                AccompanyRoomManager.setCurrentState(currentState);
                // Restarts the clock so the next getCurrentState adds only seconds counted from
                // this update.
                AccompanyRoomManager.setLastUpdateTime((int) (System.currentTimeMillis() / 1000));

                MessageProxy.sendMessage(40120405, curProgress, masterId);
            }
        }


    }


    @Override
    public void onSelfAccompanyApproach(int result, int position, int masterId) {
        if (result == 0) {
            MessageProxy.sendMessage(40120414, position, masterId);
        }
    }

    @Override
    public void onMemberAddAccompany(int result, int masterId, int position, int action) {
        if (result == 0) {
            // Only action is forwarded; masterId and position are not used.
            MessageProxy.sendMessage(40120415, action);
        }
    }

    @Override
    public void onMemberApproachClick(int result, int flag) {
        if (result == 0) {
            MessageProxy.sendMessage(40120416, flag);
        }
    }

    @Override
    public void onMemberListenList(int result, boolean isReconnect, List<MemberInfo> orderList) {
        // Only result 0 is accepted. The first page (isReconnect true) replaces the shared list;
        // later pages append. Listeners get 1 or 0 for the first-page flag.
        if (result == 0) {
            if (isReconnect) {
                AccompanyRoomManager.getOrderList().clear();
            }
            AccompanyRoomManager.getOrderList().addAll(orderList);
            MessageProxy.sendMessage(40120419, isReconnect ? 1 : 0, orderList);
        }

    }
}
