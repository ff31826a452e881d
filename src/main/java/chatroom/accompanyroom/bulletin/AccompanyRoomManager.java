/*
 * Keeps the accompany room state in static fields shared across the process: the current approach
 * state with the time it was last advanced, the seat and order lists, and a mode.
 * AccompanyRoomEventHandler writes the state and the lists. Reading the state through
 * getCurrentState moves its progress forward by the seconds since the last stamp. reset empties
 * everything without posting, while clearState also posts the cleared message.
 */
package chatroom.accompanyroom.bulletin;

import api.cpp.request.ChatRoomRequest;
import api.request.AvatarBackgroundApi;

import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 陪陪房状态管理
 */
public class AccompanyRoomManager {
    /* 记录用户排期状态 */
    private static AccompanyApproachModel currentState;
    private static boolean stateLoaded;
    private static int mode = 1;
    private static int lastUpdateTime;
    private static List<MemberInfo> seatList;
    /**
     * Never reassigned. getOrderList returns this live list, which the event handler clears and
     * appends to.
     */
    private static List<MemberInfo> orderList = new ArrayList<>();

    public static List<MemberInfo> getOrderList() {
        return orderList;
    }


    public static void setSeatList(List<MemberInfo> seats) {
        seatList = seats;
    }

    public static List<MemberInfo> getSeatList() {

        return seatList;
    }

    /**
     * Unlike clearState, this posts nothing and leaves lastUpdateTime and mode unchanged.
     */
    public static void reset() {
        currentState = null;
        seatList = null;
        orderList.clear();
        stateLoaded = false;
    }


    public static void setRoomBackground(String url) {
        // Uploads the local file. On success the returned path is passed to pictureFight.
        AvatarBackgroundApi.uploadBackgroundImage(MasterManager.getMasterId(), MasterManager.getMasterName(), url, 2, (success, filePath) -> onBackgroundUploaded(success, filePath));
    }

    private static void onBackgroundUploaded(boolean success, String filePath) {
        if (success) {
            AppLogger.d("AccompanyRoomManager  filepath", filePath);
            ChatRoomRequest.pictureFight(filePath);
        } else {
            // A failed upload clears the cache and posts the same two messages as a failed member
            // picture callback in the event handler.
            String failedMsg = AppUtils.getContext().getString(R.string.chat_room_modify_failed);
            AppUtils.showToast(failedMsg);
            RoomUIManager.setCachedString("");
            MessageProxy.sendMessage(40120406);
            MessageProxy.sendMessage(40120264);
        }
    }


    /**
     * Each call adds the whole seconds since lastUpdateTime to curProgress and duration, then
     * restamps, so this getter changes the shared object. Example: stamp 1000 and now 1030 turn
     * curProgress 5 into 35. With stamp 0 nothing is added and only the stamp is set.
     */
    public static AccompanyApproachModel getCurrentState() {
        if (currentState != null) {
            int time = 0;
            if (lastUpdateTime != 0) {
                time = (int) (System.currentTimeMillis() / 1000 - lastUpdateTime);
            }
            currentState.setCurProgress(currentState.getCurProgress() + time);
            currentState.setDuration(currentState.getDuration() + time);
            lastUpdateTime = (int) (System.currentTimeMillis() / 1000);
        }
        return currentState;
    }


    public static void setCurrentState(AccompanyApproachModel state) {
        currentState = state;
    }

    public static void clearState() {
        setCurrentState((AccompanyApproachModel) null);
        setLastUpdateTime(0);
        MessageProxy.sendEmptyMessage(40120402);
    }


    /**
     * After a reconnect, posts again the message that the stored state's reason posted when it
     * arrived, so the views redraw from it; with no stored state, the cleared-state message.
     */
    public static void restore() {
        if (currentState == null) {
            MessageProxy.sendEmptyMessage(40120402);
            return;
        }
        switch (currentState.getReason()) {
            case 0:
                MessageProxy.sendEmptyMessage(40120420);
                break;
            case 1:
                MessageProxy.sendEmptyMessage(40120403);
                break;
            case 2:
                MessageProxy.sendEmptyMessage(40120404);
                break;
            case 3:
                MessageProxy.sendEmptyMessage(40120401);
                break;
            default:
                break;
        }
    }

    public static boolean isCurrentMaster() {
        // True when the current step equals the total, for example step 3 of 3, and false when no
        // state is stored.
        return currentState != null && currentState.getCurStep() == currentState.getTotalStep();
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        AccompanyRoomManager.mode = mode;
    }


    public static void setLastUpdateTime(int lastUpdateTime) {
        AccompanyRoomManager.lastUpdateTime = lastUpdateTime;
    }

    public static void setStateLoaded(boolean stateLoaded) {
        AccompanyRoomManager.stateLoaded = stateLoaded;
    }

}
