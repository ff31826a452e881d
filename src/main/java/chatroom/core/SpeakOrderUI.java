/*
 * Activity that shows the room's speaking-order queue, kept by SeatOrderManager, and lets a
 * non-owner join or leave it. onCreate registers the listed message codes. onInitData subscribes
 * to speaker-order updates, loads the current room and fills the adapter with a copy of the queue.
 * handleMessage then refreshes the list, the tip and the button as results arrive, or finishes the
 * activity on the exit messages. The owner sees a manage title with no join button and no position
 * tip. On destroy the subscription is dropped unless the user is still in the queue.
 */
package chatroom.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.adapter.SpeakOrderAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.manage.RoomImageHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 房间点麦列表
 */

public class SpeakOrderUI extends BaseActivity implements OnRefreshListener {
    /**
     * Registered in onCreate, and each code has a case in handleMessage; 40120012 and 40120033
     * close the screen outright.
     */
    private int[] messageIds = new int[]{
            40120071,
            40120072,
            40120005,
            40120033,
            40120012,
            40120204,
            40120009

    };
    private RecyclingImageView blurAvatar;
    private RoomInfo2 room;
    private PtrWithListView ptrListView;
    private TextView headerTip;
    private TextView noPeopleTip;
    private TextView speakOrderButton;
    private RelativeLayout speakOrderLayout;
    private SpeakOrderAdapter adapter;
    private ImageOptions blurOptions;

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d("SpeakOrderDialog handleMessage receive msg=" + msg.what);
        switch (msg.what) {
            case 40120005: {
                if (msg.arg1 == 45) {
                    break;
                }
                int result = msg.arg1;
            }
            break;
            case 40120072:
                // arg1 of 0 means success, arg2 is the acting master id and obj carries the
                // operation, unboxed from Integer; the button is refreshed whatever the result.
                onSpeakOrderResult(msg.arg1 == 0, msg.arg2, ((Integer) msg.obj));
                updateSpeakOrderButton();
                break;
            case 40120071:
                // A zero arg1 lets refreshList reload the items; the button and tip are then
                // recomputed from the manager's queue.
                refreshList(msg.arg1 == 0);
                updateSpeakOrderButton();
                refreshSpeakOrderTip();
                // With a non-empty queue, the header's right text is hidden when the user is not
                // in it; with an empty queue, the pull-refresh is completed again from the
                // adapter's emptiness.
                if (SeatOrderManager.getOrderCopy().size() > 0) {
                    if (!SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
                        getHeader().getRightText().setVisibility(View.GONE);
                    }
                } else {
                    if (ptrListView != null) {
                        ptrListView.onRefreshComplete(adapter.isEmpty());
                    }
                    if (room.getOwnerId() == MasterManager.getMasterId()) {
                    }
                }
                break;
            case 40120012:
            case 40120033:
                finish();
                break;
            case 40120009:
                // obj holds the affected master id, and the screen closes only when that id is the
                // current user.
                int optMasterId = (Integer) msg.obj;
                if (optMasterId == MasterManager.getMasterId()) {
                    finish();
                }
                break;
            case 40120204:
                // arg1 is the removed member and arg2 selects the tip text from ChatRoomManager;
                // only that member sees the toast.
                int masterId = msg.arg1;
                if (masterId == MasterManager.getMasterId()) {
                    showToast(ChatRoomManager.getDeleteMemberTip(msg.arg2));
                }
                break;

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_speak_order);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        blurAvatar = (RecyclingImageView) findViewById(R.id.blur_avatar);
        headerTip = (TextView) findViewById(R.id.header_tip);
        ptrListView = (PtrWithListView) findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().setSelector(new ColorDrawable(0));
        ptrListView.getListView().setDivider(getResources().getDrawable(R.drawable.chat_room_user_list_divider));
        ptrListView.getListView().setHeaderDividersEnabled(false);
        ptrListView.getListView().setFooterDividersEnabled(false);
        ptrListView.setEmptyText("");
        ptrListView.setLoadMoreEnabled(false);

        noPeopleTip = (TextView) findViewById(R.id.chat_room_no_people_order_list);
        speakOrderLayout = (RelativeLayout) findViewById(R.id.speak_order_layout);
        speakOrderButton = (TextView) findViewById(R.id.speak_order);
        speakOrderButton.setOnClickListener(v -> onSpeakOrderClick(v));
    }

    /**
     * A user already in the queue sends the order request with operation 0, the value
     * onSpeakOrderResult handles in its first branch; anyone else calls applyLock on the music
     * room manager with no callback.
     */
    private void onSpeakOrderClick(View view) {
        boolean containsSeat = SeatOrderManager.containsSeat(MasterManager.getMasterId());
        if (containsSeat) {
            SeatOrderManager.sendOrderNative(room.getOwnerId(), MasterManager.getMasterId(), 0);
        } else {
            ChatRoomManagers.getMusicRoomManager().applyLock(255, null);
        }


    }

    @Override
    protected void onInitData() {
        // The subscription opens before the room check, so it is active even if the screen closes
        // at once; onDestroy closes it again for users who are not in the queue.
        SeatOrderManager.resetUpSeatTip();
        ChatRoomRequest.setSubsSpeakerOrderState(true);
        room = ChatRoomManager.getRoomInfo();
        // A null or invalid room sends 40120033, a code this screen registers and answers with
        // finish(), and skips all view setup.
        if (room == null || !room.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        setupHeader();
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBlur(true);
        optionsBuilder.blurRadius(4);
        blurOptions = optionsBuilder.build();

        RoomImageHelper.showRoomImage(4, blurAvatar, room);

        // The adapter gets this screen's handler and a copy of the queue; later refreshes clear
        // and refill that same item list instead of replacing the adapter.
        adapter = new SpeakOrderAdapter(this, getHandler(), SeatOrderManager.getOrderCopy());
        ptrListView.getListView().setAdapter(adapter);

        refreshSpeakOrderTip();
        // From KitKat onward the status bar is translucent, and the header fits system windows so
        // it is inset below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup header = (ViewGroup) findViewById(R.id.layout_header);
            useTranslucentStatusBar();
            header.setFitsSystemWindows(true);
            header.setClipToPadding(false);
        }
        updateSpeakOrderButton();
    }

    /**
     * Non-owners see their index from indexOfSeat when they are in the queue, or the queue length
     * when they are not, both in the same string format.
     */
    private void refreshSpeakOrderTip() {
        if (room.getOwnerId() == MasterManager.getMasterId()) {
            speakOrderLayout.setVisibility(View.GONE);
            headerTip.setVisibility(View.GONE);
        } else {
            speakOrderLayout.setVisibility(View.VISIBLE);
            if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
                int myOrder = SeatOrderManager.indexOfSeat(MasterManager.getMasterId());
                headerTip.setText(String.format(getString(R.string.chat_room_speak_order_tip), String.valueOf(myOrder)));
            } else {
                int size = SeatOrderManager.getOrderCopy().size();
                headerTip.setText(String.format(getString(R.string.chat_room_speak_order_tip), String.valueOf(size)));
            }
        }
    }

    /**
     * The owner's header has no right slot; everyone else gets a right text view that starts
     * hidden and is styled here.
     */
    private void setupHeader() {
        if (room.getOwnerId() == MasterManager.getMasterId()) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
            getHeader().getTitleText().setText(R.string.chat_room_speak_order_manage_name);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            getHeader().getTitleText().setText(R.string.chat_room_speak_order_show);
            getHeader().getRightText().setVisibility(View.GONE);
            getHeader().getRightText().setTextColor(getResources().getColorStateList(R.color.chat_room_header_text_color));
            getHeader().getRightText().setTextSize(14);
        }
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getRootLayout().setBackgroundResource(android.R.color.transparent);
        getHeader().getLeftImage().setImageResource(R.drawable.common_exit_icon_selector);
    }

    /**
     * Only a successful result (fin true) updates the tip and swaps in a fresh copy of the queue;
     * the pull-refresh is completed and the empty view updated either way.
     */
    private void refreshList(boolean fin) {
        if (fin) {
            int myOrder = SeatOrderManager.indexOfSeat(MasterManager.getMasterId());
            headerTip.setText(String.format(getString(R.string.chat_room_speak_order_tip), String.valueOf(myOrder)));
            adapter.getItems().clear();
            adapter.getItems().addAll(SeatOrderManager.getOrderCopy());
            adapter.notifyDataSetChanged();
        }
        ptrListView.onRefreshComplete(adapter.isEmpty());
        updateEmptyView();
    }

    /**
     * An empty queue hides the tip and shows the no-people text; otherwise the tip is shown only
     * to non-owners, judged here through ChatRoomManager.isOwner.
     */
    private void updateEmptyView() {
        if (SeatOrderManager.getOrderCopy().size() <= 0) {
            headerTip.setVisibility(View.GONE);
            noPeopleTip.setVisibility(View.VISIBLE);
        } else {
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                headerTip.setVisibility(View.VISIBLE);
            } else {
                headerTip.setVisibility(View.GONE);
            }
            noPeopleTip.setVisibility(View.GONE);
        }

    }

    private void updateSpeakOrderButton() {
        if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            speakOrderButton.setBackgroundResource(R.drawable.bg_speak_order_enable);
            speakOrderButton.setText(R.string.chat_room_speak_order_list_cancel);
        } else {
            speakOrderButton.setBackgroundResource(R.drawable.bg_speak_order_red);
            speakOrderButton.setText(R.string.chat_room_speak_order);
        }
    }

    /**
     * Results whose acting id is not the room owner are ignored. For operation 0, success drops
     * the speaker-order subscription. For operation 1, success shows a toast and reloads the list
     * from the manager. A failure in either case shows a toast, and any other operation value does
     * nothing.
     */
    private void onSpeakOrderResult(boolean success, int optMasterId, int opt) {
        if (optMasterId != room.getOwnerId()) {
            return;
        }
        if (opt == 0) {
            if (success) {
                ChatRoomRequest.setSubsSpeakerOrderState(false);
            } else {
                showToast(R.string.chat_room_speak_order_toast_failed);
            }
        } else if (opt == 1) {
            if (success) {
                showToast(R.string.chat_room_speak_order_owner_toast_success);
                adapter.getItems().clear();
                adapter.getItems().addAll(SeatOrderManager.getOrderCopy());
                adapter.notifyDataSetChanged();
            } else {
                showToast(R.string.chat_room_speak_order_toast_failed);
            }
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // The pull only calls leaveRoomNative; the pull indicator is completed later from
        // refreshList or from the empty-queue branch of handleMessage.
        SeatOrderManager.leaveRoomNative();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is kept for a user still in the queue.
        if (!SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            ChatRoomRequest.setSubsSpeakerOrderState(false);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View view) {

    }
}
