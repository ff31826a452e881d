/*
 * Static entry points that move between the full room screen and its minimized state. openRoomUi
 * stops the floating view, mutes audio, stores the countdown for the room type, sends a
 * notification and starts the screen for that room type. minimizeRoom, skipped for the room owner,
 * re-enables messages, stops graffiti while live and opens RoomTempSwitchUI with a placeholder
 * room.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.RoomTempSwitchUI;
import chatroom.core.model.RoomInfo2;
import chatroom.musicroom.MusicRoomFrameworkUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.yw.canvas.YWCanvasManager;

import common.stats.StatsHelper;
import common.floatview.FloatViewManager;

/**
 * 房间启动类
 */
public class RoomLauncher {

    public static void openRoomUi(Activity activity, RoomInfo2 room) {
        // A null activity falls back to the current foreground one; if there is none, nothing
        // happens.
        if (activity == null) {
            activity = AppUtils.getCurrentActivity();
            if (activity == null) {
                return;
            }
        }
        FloatViewManager.getInstance().stop(activity);
        RoomUIManager.setAudioMuted(true);
        RoomUIManager.setRoomCountdown(room.getRoomType());
        MessageProxy.sendEmptyMessage(40120303);
        // Types 0, 1 and 2 each open their own screen; any other type starts nothing, although the
        // steps above have already run.
        switch (room.getRoomType()) {
            case 0:
                RoomUIManager.setMessagesEnabled(false);
                activity.startActivity(new Intent(activity, RoomFrameworkUI.class));
                break;
            case 1:
                RoomUIManager.setMessagesEnabled(false);
                activity.startActivity(new Intent(activity, MusicRoomFrameworkUI.class));
                break;
            case 2:
                RoomUIManager.setMessagesEnabled(false);
                AccompanyRoomFrameworkUI.start(activity);
                break;
        }
    }

    public static void minimizeRoom(Context context, boolean audioEnabled, int videoRotation) {
        // The room owner can't minimize; the call returns before any side effect.
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            return;
        }
        StatsHelper.onEvent(context, "room_minimize", "点击收回按钮");
        RoomUIManager.setMessagesEnabled(true);
        if (RoomUIManager.isLiveFlag()) {
            YWCanvasManager.getInstance().stopGraffiti();
        }
        RoomInfo2 room = new RoomInfo2();
        // The placeholder room gets only an id, one of two fixed values chosen by audioEnabled.
        if (audioEnabled) {
            room.setRoomId(2147000004L);
        } else {
            room.setRoomId(2147000005L);
        }
        RoomTempSwitchUI.start(context, audioEnabled, room, videoRotation);
    }

}
