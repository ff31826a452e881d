/*
 * Bottom sheet listing the queue of users waiting for a seat in the current room and letting the
 * signed-in user join or leave it. prepareLayout registers for room messages and wires the list
 * and button. initData then subscribes to queue updates, loads the room and fills the adapter from
 * SeatOrderManager.getOrderCopy. Later updates arrive through handleMessage, which reloads the
 * list, refreshes the header tip and button, and closes the dialog on several room codes. The
 * owner and admins get delete mode in the adapter; queued users see their position. On detach the
 * subscription is dropped unless the user is still queued.
 */
package chatroom.core.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.adapter.SpeakOrderAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.RoomInfo2;

import api.cpp.request.ChatRoomRequest;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.BaseCustomDialog;

public class SpeakOrderDialog extends BaseCustomDialog implements OnRefreshListener {

    /**
     * Codes registered in prepareLayout; handleMessage takes no action for 40120005.
     */
    private int[] messageCodes = new int[]{
            40120071,
            40120072,
            40120005,
            40120033,
            40120012,
            40120204,
            40120009};
    private RoomInfo2 room;

    private RelativeLayout speakOrderLayout;
    private PtrWithListView listView;
    private SpeakOrderAdapter adapter;
    private TextView speakOrderButton;
    private TextView tipText;
    private TextView emptyText;
    /**
     * HTML templates filled with a number by updateOrderHeader; the font tag colours that number
     * once rendered through Html.fromHtml.
     */
    private String aheadFormat = "前面还有<font color='#d88bff'>%s</font>位";
    private String currentFormat = "当前排麦<font color='#d88bff'>%s</font>位";
    private boolean showOrderPanel = false;

    public SpeakOrderDialog(BaseActivity activity) {
        super(activity, R.style.speak_order_dialog_style);

        setupWindow(false);
    }

    public SpeakOrderDialog(BaseActivity activity, boolean showOrderPanel) {
        super(activity, R.style.speak_order_dialog_style);

        setupWindow(showOrderPanel);
    }

    /**
     * Must run in the constructor, because requestFeature is only allowed before content is set
     * and setContentView follows it. The window is full width, wraps its content, sits at the
     * bottom with its own animation, and has a transparent background and zero decor padding so
     * the layout reaches the screen edges.
     */
    public void setupWindow(boolean showOrderPanel) {
        Window window = getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chat_room_speak_order);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = R.style.speak_order_dialog_anim;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.showOrderPanel = showOrderPanel;
    }

    @Override
    public void handleMessage(Message msg) {
        AppLogger.d("SpeakOrderDialog handleMessage receive msg=" + msg.what);
        switch (msg.what) {
            case 40120071:
                // arg1 of 0 means the queue query succeeded, and only then is the adapter
                // reloaded; refreshList stops the pull-to-refresh spinner either way.
                refreshList(msg.arg1 == 0);
                updateSpeakButton();
                updateOrderHeader();
                if (SeatOrderManager.getOrderCopy().size() > 0) {
                    SeatOrderManager.containsSeat(MasterManager.getMasterId());
                    break;
                }
                if (listView != null) listView.onRefreshComplete(false);
                room.getOwnerId();
                break;
            case 40120072:
                // arg2 is matched against the owner id inside onOrderResult; obj must be an
                // Integer for the cast.
                onOrderResult(msg.arg1 == 0, msg.arg2, (int) msg.obj);
                updateSpeakButton();
                break;
            case 40120005:
                break;
            case 40120033:
            case 40120012:
                this.dismiss();
                break;
            case 40120009:
                // Closes only when the id carried in obj is the signed-in user; obj must be an
                // Integer for the cast.
                if ((Integer) msg.obj == MasterManager.getMasterId()) {
                    this.dismiss();
                }
                break;
            case 40120204:
                // Shows the removal tip only to the user whose id is in arg1, with the reason code
                // taken from arg2.
                if (msg.arg1 != MasterManager.getMasterId()) {
                    break;
                }
                showToastText(ChatRoomManager.getDeleteMemberTip(msg.arg2));
                break;
        }
    }

    public final void showToastRes(int id) {
        AppUtils.showToast(id);
    }

    public final void showToastText(String text) {
        AppUtils.showToast(text);
    }

    @Override
    protected void prepareLayout() {
        registerMessages(messageCodes);
        tipText = (TextView) findViewById(R.id.header_tip);
        listView = (PtrWithListView) findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        listView.getListView().setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        listView.getListView().setHeaderDividersEnabled(false);
        listView.getListView().setFooterDividersEnabled(false);
        listView.setEmptyText("");
        listView.setLoadMoreEnabled(false);
        emptyText = (TextView) findViewById(R.id.chat_room_no_people_order_list);
        speakOrderLayout = (RelativeLayout) findViewById(R.id.speak_order_layout);
        speakOrderButton = (TextView) findViewById(R.id.speak_order);
        // The button toggles: a queued user sends a cancel order, anyone else applies for a seat.
        speakOrderButton.setOnClickListener(view -> onSpeakOrderClick(view));
        initData();
    }

    private void onSpeakOrderClick(View view) {
        if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            // A user already in the queue sends sendOrderNative with the owner id, their own id
            // and 0.
            SeatOrderManager.sendOrderNative(room.getOwnerId(), MasterManager.getMasterId(), 0);
        } else {
            // A user not in the queue applies through the music room manager's applyLock, passing
            // 255 and a null string.
            ChatRoomManagers.getMusicRoomManager().applyLock(255, (String) null);
        }
    }

    /**
     * Runs from prepareLayout once the views exist. The tip reset and queue subscription happen
     * before the room check. With no valid room it posts 40120033, which handleMessage answers by
     * dismissing, and the adapter stays unset.
     */
    protected void initData() {
        SeatOrderManager.resetUpSeatTip();
        ChatRoomRequest.setSubsSpeakerOrderState(true);
        room = ChatRoomManager.getRoomInfo();
        if (room == null || !room.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        onEmptyHook();
        // The adapter gets a copy of the queue plus this dialog's handler; later reloads clear and
        // refill its item list rather than replace it.
        adapter = new SpeakOrderAdapter(getContext(), getHandler(), SeatOrderManager.getOrderCopy());
        listView.getListView().setAdapter(adapter);
        updateOrderHeader();
        // From API 19 the header fits system windows and does not clip to padding, so its content
        // can draw into the inset area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup headerView = (ViewGroup) findViewById(R.id.layout_header);
            headerView.setFitsSystemWindows(true);
            headerView.setClipToPadding(false);
        }
        updateSpeakButton();
    }

    private void onEmptyHook() {
    }

    /**
     * The empty label is re-evaluated whether or not the query succeeded.
     */
    private void refreshList(boolean success) {
        if (success) {
            adapter.getItems().clear();
            adapter.getItems().addAll(SeatOrderManager.getOrderCopy());
            adapter.notifyDataSetChanged();
        }
        listView.onRefreshComplete(false);
        updateEmptyView();
    }

    /**
     * There are three viewer roles. The owner sees the total queue length and the join layout is
     * hidden. An admin has the layout shown only while holding no seat, with INVISIBLE keeping its
     * space otherwise, and anyone else always sees it. Queued admins and others get aheadFormat
     * filled with indexOfSeat, e.g. 2; otherwise they get the queue length. Only owner and admins
     * get delete mode.
     */
    private void updateOrderHeader() {
        if (room.getOwnerId() == MasterManager.getMasterId()) {
            speakOrderLayout.setVisibility(View.GONE);
            adapter.setDeleteMode(true);
            tipText.setText(Html.fromHtml(String.format(currentFormat, String.valueOf(SeatOrderManager.getOrderCopy().size()))));
        } else if (ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            speakOrderLayout.setVisibility(View.GONE);
            adapter.setDeleteMode(true);
            // 管理员自己没有麦位时才显示排麦按钮
            if (ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(MasterManager.getMasterId()) == null) {
                speakOrderLayout.setVisibility(View.VISIBLE);
            } else {
                speakOrderLayout.setVisibility(View.INVISIBLE);
            }
            if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
                tipText.setText(Html.fromHtml(String.format(aheadFormat, String.valueOf(SeatOrderManager.indexOfSeat(MasterManager.getMasterId())))));
            } else {
                tipText.setText(Html.fromHtml(String.format(currentFormat, String.valueOf(SeatOrderManager.getOrderCopy().size()))));
            }
        } else {
            adapter.setDeleteMode(false);
            speakOrderLayout.setVisibility(View.VISIBLE);
            if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
                tipText.setText(Html.fromHtml(String.format(aheadFormat, String.valueOf(SeatOrderManager.indexOfSeat(MasterManager.getMasterId())))));
            } else {
                tipText.setText(Html.fromHtml(String.format(currentFormat, String.valueOf(SeatOrderManager.getOrderCopy().size()))));
            }
        }
    }

    private void updateEmptyView() {
        // An empty queue shows the empty label; otherwise the label is hidden and the tip is made
        // visible for anyone but the owner.
        if (SeatOrderManager.getOrderCopy().size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                tipText.setVisibility(View.VISIBLE);
            }
            emptyText.setVisibility(View.GONE);
        }
    }

    private void updateSpeakButton() {
        // Background and text follow queue membership, so the button reads as cancel for a queued
        // user and join for everyone else.
        if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            speakOrderButton.setBackgroundResource(R.drawable.bg_speak_order_enable);
            speakOrderButton.setText(R.string.chat_room_speak_order_list_cancel);
        } else {
            speakOrderButton.setBackgroundResource(R.drawable.bg_speak_order_red);
            speakOrderButton.setText(R.string.chat_room_speak_order);
        }

    }

    /**
     * roomId comes from the message's arg2 and must equal the owner id, or the result is ignored.
     * Types 0 and 1 both reload the list on success and toast a failure otherwise; only type 1
     * also toasts success, and any other type does nothing.
     */
    private void onOrderResult(boolean success, int roomId, int orderType) {
        if (roomId != room.getOwnerId()) {
            return;
        }
        if (orderType == 0) {
            if (success) {
                adapter.getItems().clear();
                adapter.getItems().addAll(SeatOrderManager.getOrderCopy());
                adapter.notifyDataSetChanged();
            } else {
                showToastRes(R.string.chat_room_speak_order_toast_failed);
            }
        } else if (orderType == 1) {
            if (success) {
                showToastRes(R.string.chat_room_speak_order_owner_toast_success);
                adapter.getItems().clear();
                adapter.getItems().addAll(SeatOrderManager.getOrderCopy());
                adapter.notifyDataSetChanged();
            } else {
                showToastRes(R.string.chat_room_speak_order_toast_failed);
            }
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        SeatOrderManager.leaveRoomNative();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps receiving queue updates while the user is still queued; otherwise it undoes the
        // subscription set to true in initData.
        if (!SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
            ChatRoomRequest.setSubsSpeakerOrderState(false);
        }
    }
}
