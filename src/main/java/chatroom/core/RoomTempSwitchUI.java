/*
 * A full-screen screen shown while moving between rooms. start packs the target room, the glide
 * direction and a scroll time into the intent, and onCreate reads them back and listens for three
 * messages. Each onResume posts a task that sends 40120318 after 1000 ms. Handling 40120318
 * cancels the task, shows the switch background, asks RoomJoinManager to enter or switch with code
 * 4 for up-glide or 5 otherwise, and sends 40120317. Message 40120303 cancels the task and closes
 * the screen, and 40120309 repeats the join request when a target room was given.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.FrameLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

public class RoomTempSwitchUI extends BaseActivity {

    private FrameLayout rootLayout;
    private RoomInfo2 joinRoom;
    private int scrollTime;
    private SwitchTimeoutTask timeoutTask;
    private boolean upGlide;

    /**
     * Static, so the posted task holds no reference to the activity. It only sends the message
     * that this activity's handler acts on.
     */
    private static class SwitchTimeoutTask implements Runnable {

        @Override
        public void run() {
            MessageProxy.sendEmptyMessage(40120318);
        }
    }

    private int[] messageIds = new int[]{
            40120303,
            40120309,
            40120318
    };

    public static void start(Context context, boolean isUpGlide, RoomInfo2 joinRoom, int scrollTime) {
        Intent intent = new Intent(context, RoomTempSwitchUI.class);
        intent.putExtra("is_up_glide", isUpGlide);
        intent.putExtra("scroll_time", scrollTime);
        Bundle data = new Bundle();
        // RoomInfo2 travels as a Serializable extra and is read back with get("join_room").
        data.putSerializable("join_room", joinRoom);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120303:
                // The pending timeout is removed before finishing, so 40120318 is not sent for a
                // screen that has closed.
                if (timeoutTask != null) {
                    getHandler().removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                finish();
                break;

            case 40120309:
                if(joinRoom != null){
                    // joinRoom only gates this call. The owner id comes from ChatRoomManager's
                    // current room, not from joinRoom.
                    if (upGlide) {
                        RoomJoinManager.enterRoomOrSwitch((BaseActivity) AppUtils.getCurrentActivity(), 4,
                                ChatRoomManager.getLastRoomType(), ChatRoomManager.getRoomInfo().getOwnerId());
                    } else {
                        RoomJoinManager.enterRoomOrSwitch((BaseActivity) AppUtils.getCurrentActivity(), 5,
                                ChatRoomManager.getLastRoomType(), ChatRoomManager.getRoomInfo().getOwnerId());
                    }
                }

                break;

            case 40120318:
                // The same cancellation as 40120303 covers the case where 40120318 comes from
                // elsewhere before the timer fires.
                if (timeoutTask != null) {
                    getHandler().removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                rootLayout.setBackgroundResource(R.drawable.bg_room_temp_switch);

                if (upGlide) {
                    RoomJoinManager.enterRoomOrSwitch((BaseActivity) AppUtils.getCurrentActivity(), 4,
                            ChatRoomManager.getLastRoomType(), ChatRoomManager.getRoomInfo().getOwnerId());
                } else {
                    RoomJoinManager.enterRoomOrSwitch((BaseActivity) AppUtils.getCurrentActivity(), 5,
                            ChatRoomManager.getLastRoomType(), ChatRoomManager.getRoomInfo().getOwnerId());
                }

                MessageProxy.sendEmptyMessage(40120317);
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        joinRoom = (RoomInfo2) getIntent().getExtras().get("join_room");
        // Defaults to 1 when the extra is absent.
        scrollTime = getIntent().getIntExtra("scroll_time", 1);
        // getBoolean gives false when the extra is absent, which selects code 5 below.
        upGlide = getIntent().getExtras().getBoolean("is_up_glide");

        setContentView(R.layout.ui_temp_room_switch);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);

        registerMessages(messageIds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeoutTask = new SwitchTimeoutTask();
        // Posted 1000 ms after each resume.
        getHandler().postDelayed(timeoutTask, 1000);
    }
}
