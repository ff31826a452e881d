/*
 * Lists the room background choices that RoomBackgroundManager loads, and reacts to its messages:
 * 40120261 rebuilds the list, 40120264 redraws it, and 40120016 or 40120310 close the screen.
 * onInitData starts the load, and the rows arrive later through a message. A cropped custom image
 * comes back through onActivityResult, which stores its path in AccompanyRoomManager and
 * RoomUIManager and then broadcasts 40120310.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.core.adapter.RoomBgListAdapter;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomBgTypeInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class RoomChangeBackgroundUI extends BaseActivity {

    private ListView bgListView;
    private RoomBgListAdapter bgAdapter;

    private int[] messageIds = {
            40120264,
            40120261,
            40120016,
            40120310
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomChangeBackgroundUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120261:
                refreshBackgroundList();
                break;
            case 40120264:
                bgAdapter.notifyDataSetChanged();
                break;
            case 40120016:
            case 40120310:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the cropped image path is applied and the custom-background flags are set
        // before the broadcast; any other result only clears setFlagAh.
        if (requestCode == 20088 && resultCode == RESULT_OK) {
            String filePath = StoragePaths.getAccompanyBgPath();
            AppLogger.i("AccompanyRoomUI photo crop :", filePath);
            AccompanyRoomManager.setRoomBackground(filePath);
            RoomUIManager.setFlagAh(false);
            RoomUIManager.setAutoFlag(true);
            RoomUIManager.setCachedString(filePath);
            // handleMessage finishes this activity on 40120310 once the broadcast reaches it.
            MessageProxy.sendMessage(40120310, 1);
        } else {
            RoomUIManager.setFlagAh(false);
        }
        // Redraws in both branches so the rows reflect the new flag state.
        bgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_change_background);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.chat_room_background_title));

        bgListView = findViewById(R.id.room_change_bg_list);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        bgAdapter = new RoomBgListAdapter(this);
        bgListView.setAdapter(bgAdapter);
        // Only starts the load; rows are filled when message 40120261 calls refreshBackgroundList.
        RoomBackgroundManager.loadBackgrounds();
    }

    private void refreshBackgroundList() {
        List<RoomBgTypeInfo> bgList = RoomBackgroundManager.getBackgroundList();
        if (!bgList.isEmpty()) {
            // The default entry goes first and the custom entry second, so three fetched types
            // give five rows in that order.
            bgList.add(0, RoomBackgroundManager.createDefaultBackground());
            bgList.add(1, RoomBackgroundManager.createCustomBackground());

            bgAdapter.setItems(bgList);
            bgAdapter.notifyDataSetChanged();
        } else { // 没有背景类型时只加上默认背景
            bgList = new ArrayList<RoomBgTypeInfo>();
            bgList.add(RoomBackgroundManager.createDefaultBackground());

            bgAdapter.setItems(bgList);
            bgAdapter.notifyDataSetChanged();
        }
    }
}
