/*
 * Lets the user pick two seats from the music room's seat list and request an accompany-room
 * transfer between their users. The adapter reports each selection change to onSeatsSelected,
 * which toggles the button and shows a count. The click handler sends the request only when
 * exactly two seats are chosen. Seat add, remove, swap and reset messages rebuild the list while
 * keeping existing choices, and the transfer reply shows a toast and closes the screen.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.DeliveryUI;
import chatroom.core.adapter.SeatSelectAdapter;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberSlot;
import chatroom.core.model.PeerPairInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.StateButton;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.widget.MapItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房主转让
 */
public class DeliveryPresenter extends Presenter<DeliveryUI> {

    private RecyclerView seatListView = (RecyclerView) findView(R.id.seat_list_view);
    private StateButton deliveryBtn = (StateButton) findView(R.id.delivery_btn);

    private SeatSelectAdapter adapter;

    /**
     * Holds the adapter's last selection of two or more seats. It is not replaced when the
     * selection drops below two, but the button is disabled then.
     */
    private SparseArray<MemberInfo> selectedSeats;

    public DeliveryPresenter(DeliveryUI container) {
        super(container);
        setupSeatList();
        deliveryBtn.setText(getContext().getString(R.string.chat_room_delivery));
        deliveryBtn.setOnClickListener(v -> onDeliveryClick(v));
    }

    private void onDeliveryClick(View v) {
        // The button is enabled at two or more seats, yet the request goes out only for exactly
        // two; the first and second entries supply the two user ids.
        if (selectedSeats != null && selectedSeats.size() == 2) {
            ChatRoomRequest.transferAccompanyRoom(selectedSeats.valueAt(0).getUserId(), selectedSeats.valueAt(1).getUserId());
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40120333, message -> onDeliverySuccess(message))
                .add(40120009, message -> onSeatAddMessage(message))
                .add(40120010, message -> onSeatRemoveMessage(message))
                .add(40120108, message -> onSeatSwapMessage(message))
                .add(40120008, message -> onSeatResetMessage(message))
                .getMessages();
    }

    private void onDeliverySuccess(Message msg) {
        PeerPairInfo info = (PeerPairInfo) msg.obj;
        // On failure only result code 1020052 gets a toast; any other failure closes the screen
        // silently. The screen finishes in every case.
        int resultCode = 0;
        if (info.isSuccess()) {
            getContainer().showToast(R.string.chat_room_delivery_owner_success);
        } else {
            resultCode = info.getResultCode();
            if (resultCode == 1020052) {
                getContainer().showToast(R.string.chat_room_gift_send_all_user_old_version_tips);
            }
        }
        getContainer().finish();
    }

    private void onSeatAddMessage(Message m) {
        refreshSeatList();
    }

    private void onSeatRemoveMessage(Message m) {
        refreshSeatList();
    }

    private void onSeatSwapMessage(Message m) {
        refreshSeatList();
    }

    private void onSeatResetMessage(Message m) {
        refreshSeatList();
    }

    //设置麦位
    private void setupSeatList() {
        adapter = new SeatSelectAdapter(getContext(), ChatRoomManagers.getMusicRoomManager().getSeatSlots());
        // Four seats per grid row; the decoration map passes a bottom_decoration value of 100 to
        // MapItemDecoration.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        seatListView.setLayoutManager(manager);
        Map<String, Integer> decorationMap = new HashMap<>();
        decorationMap.put("bottom_decoration", 100);
        seatListView.addItemDecoration(new MapItemDecoration(decorationMap));
        seatListView.setAdapter(adapter);
        adapter.setListener(selectedSeats -> onSeatsSelected(selectedSeats));
    }

    /**
     * 选中的麦位变化
     */
    private void onSeatsSelected(SparseArray selectedSeats) {
        if (selectedSeats.size() >= 2) {
            this.selectedSeats = selectedSeats;
            deliveryBtn.setEnabled(true);
        } else {
            deliveryBtn.setEnabled(false);
        }

        // Once one seat is picked, the label gets a count suffix, so one selected shows the
        // delivery text followed by （1/2）.
        if (selectedSeats.size() >= 1) {
            deliveryBtn.setText(getContext().getString(R.string.chat_room_delivery) + "（" + selectedSeats.size() + "/" + 2 +
                    "）");
        } else {
            deliveryBtn.setText(getContext().getString(R.string.chat_room_delivery));
        }
    }

    private void refreshSeatList() {
        // Copies each old seat's occupied flag onto the new seat with the same seat id and the
        // same member user id, so a refresh keeps choices on unchanged seats. A seat whose
        // occupant changed does not inherit the flag. The check pairs every old seat with every
        // new seat.
        List<MemberSlot> oldSeats = adapter.getSeats();
        List<MemberSlot> latestSeats = ChatRoomManagers.getMusicRoomManager().getSeatSlots();
        for (MemberSlot oldSeat : oldSeats) {
            for (MemberSlot newSeat : latestSeats) {
                if (newSeat.getSeatId() == oldSeat.getSeatId() && newSeat.getMember().getUserId() == oldSeat.getMember().getUserId()) {
                    newSeat.setOccupied(oldSeat.isOccupied());
                }
            }
        }

        adapter.refreshSeats(latestSeats);
    }
}
