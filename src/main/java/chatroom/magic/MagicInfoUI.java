/*
 * A full-screen activity that lists magic items for one target user in two grids, a general one
 * and a special one, each backed by its own MagicAdapter. onInitData shows the master's coin
 * total, sets up the adapters and asks RoomBackgroundManager to load the room list. handleMessage
 * then fills both grids when the matching message arrives. Tapping a grid item checks the network
 * and the cost, sends ChatRoomRequest.useMagic for the stored userId and closes the activity.
 * Tapping the root, the content area or the close button also closes it.
 */
package chatroom.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.magic.adapter.MagicAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import shop.wallet.CoinManager;

public class MagicInfoUI extends BaseActivity {
    //钱
    private TextView coinText;
    private WrapHeightGridView gridView;
    private MagicAdapter adapter;
    private int userId;
    /**
     * These are the ids registered in onCreate. handleMessage switches on exactly these three
     * values.
     */
    private int[] messageIds = {
            40120262,
            40120016,
            40120265
    };

    private WrapHeightGridView specificGridView;

    private MagicAdapter specificAdapter;

    /**
     * The target user id travels as the "userID" extra. onPreInitView reads it back under the same
     * key.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, MagicInfoUI.class);
        intent.putExtra("userID", userId);
        context.startActivity(intent);
    }

    /**
     * Every branch returns false, including the default.
     */
    @Override protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                finish();
                break;
            case 40120262:
                refreshMagicList();
                break;
            case 40120265:
                 // Reloads the list using the current room background id as it stands, without the
                 // 999 mapping that onInitData applies.
                 int roomBgId = ChatRoomManager.getRoomBgId();
                 RoomBackgroundManager.loadRoomList(roomBgId);
                 break;
                default:
                    break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_magic);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Falls back to 0 when the extra is missing. That 0 is then passed to both adapters and to
        // useMagic.
        userId = getIntent().getIntExtra("userID", 0);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        coinText = findViewById(R.id.magic_my_coin);
        gridView = findViewById(R.id.magic_gridview);
        specificGridView = findViewById(R.id.magic_specific_gridview);
        // The root, the content layout and the close button all simply finish the activity.
        findViewById(R.id.magic_root_layout).setOnClickListener(this::onRootClick);
        findViewById(com.torvedor.pushlib.R.id.content_layout).setOnClickListener(this::onContentClick);
        findViewById(R.id.magic_info_ui_close).setOnClickListener(this::onCloseClick);
    }

    private void onRootClick(View v) {
        finish();
    }

    private void onContentClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // The shop_my_coin format string receives the master's total coin count as its only
        // argument.
        coinText.setText(String.format(getString(R.string.shop_my_coin), MasterManager.getMaster().getTotalCoinCount()));
        adapter = new MagicAdapter(this , userId);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this::onGridItemClick);
        specificAdapter = new MagicAdapter(this, userId);
        specificGridView.setAdapter(specificAdapter);
        specificGridView.setOnItemClickListener(this::onSpecificItemClick);
        // A background id of 999 is sent as 0. Any other id is passed unchanged.
        RoomBackgroundManager.loadRoomList(ChatRoomManager.getRoomBgId() != 999 ? ChatRoomManager.getRoomBgId() : 0);
    }

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        purchaseMagic(position, adapter);
    }
    private void onSpecificItemClick(AdapterView<?> parent, View view, int position, long id) {
        purchaseMagic(position ,specificAdapter);
    }

    /**
     * The general grid gets getRoomList() and the special grid gets getSpecialRoomList(). Both
     * adapters must already exist, which onInitData ensures.
     */
    private void refreshMagicList(){
        adapter.setItems(RoomBackgroundManager.getRoomList());
        adapter.notifyDataSetChanged();
        specificAdapter.setItems(RoomBackgroundManager.getSpecialRoomList());
        specificAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the adapter the tap came from, so position indexes into that grid's own items.
     */
    private void purchaseMagic(int position , MagicAdapter adapter){
        // Offline taps do nothing at all: no request is sent and the activity stays open.
        if (NetworkHelper.isConnected(this)) {
            int cost = ((MagicInfo) adapter.getItem(position)).getMagicCost();
            // When checkCoinEnough returns true, the purchase stops here, with no request and no
            // finish().
            if (CoinManager.checkCoinEnough(getContext(), cost)) {
               return;
            }
            // The item is looked up again by position, and its magic id is sent for the target
            // user before the screen closes.
            ChatRoomRequest.useMagic(userId, ((MagicInfo) adapter.getItem(position)).getMagicId() );
            finish();
        }
    }

}
