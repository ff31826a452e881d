/*
 * Lets the user pick up to two members from a grid of seat slots, with each slot's occupied flag
 * serving as its selected state. onBindViewHolder draws each slot and collects the selected
 * members into a map keyed by user id, and every bind reports that whole map to the listener. Taps
 * flip the flag through onSeatClicked, which updates the map and redraws all rows, so the map is
 * also rebuilt from the flags during binding.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberSlot;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import java.util.List;

public class SeatSelectAdapter extends RecyclerView.Adapter<SeatSelectAdapter.SeatViewHolder> {

    private Context context;
    /**
     * Holds the caller's list itself, so refreshSeats also changes the list the caller passed in,
     * and getSeats returns that same list.
     */
    private List<MemberSlot> seats;
    /**
     * Selected members are keyed by user id, so a user who appears in two slots counts only once.
     */
    private SparseArray<MemberInfo> selectedSeats;
    private OnSelectionChangeListener listener;

    public SeatSelectAdapter(Context context, List<MemberSlot> seats) {
        this.context = context;
        this.seats = seats;
        this.selectedSeats = new SparseArray<>();
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_room_delivery, parent, false));
    }

    @Override
    public void onBindViewHolder(SeatViewHolder seatViewHolder, int position) {
        MemberSlot memberSlot = seats.get(position);
        MemberInfo info = memberSlot.getMember();
        seatViewHolder.avatar.setBackgroundResource(memberSlot.isOccupied() ? R.drawable.chat_room_notice_avatar_bg_selected : 0);
        seatViewHolder.checkbox.setSelected(memberSlot.isOccupied());
        // A user id of 0 marks an empty seat: the row is disabled and shows the empty-seat image
        // with no checkbox.
        if (info.getUserId() == 0) {//空麦
            seatViewHolder.itemView.setEnabled(false);
            seatViewHolder.avatar.setImageResource(R.drawable.chat_room_notice_seat_empty);
            seatViewHolder.checkbox.setVisibility(View.GONE);
        } else {
            AvatarOrnamentHelper.loadAvatar(info.getUserId(), seatViewHolder.avatar, ChatRoomHelper.getAvatarOptions());
            seatViewHolder.checkbox.setVisibility(View.VISIBLE);
            seatViewHolder.itemView.setEnabled(true);
            if (memberSlot.isOccupied()) {
                selectedSeats.put(info.getUserId(), info);
            }
            seatViewHolder.itemView.setOnClickListener(v -> onSeatClicked(memberSlot, info, v));
        }
        if (listener != null) {
            listener.onChange(selectedSeats);
        }
    }

    // At most two seats can be selected at once
    private void onSeatClicked(MemberSlot memberSlot, MemberInfo memberInfo, View view) {
        // Deselecting is always allowed; selecting is allowed only while fewer than two members
        // are in the map, so with two already chosen a tap on a third seat does nothing.
        if (memberSlot.isOccupied()) {
            memberSlot.setOccupied(!memberSlot.isOccupied());
            selectedSeats.remove(memberInfo.getUserId());
            notifyDataSetChanged();
        } else if (selectedSeats.size() < 2) {
            memberSlot.setOccupied(!memberSlot.isOccupied());
            selectedSeats.put(memberInfo.getUserId(), memberInfo);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    public void refreshSeats(List<MemberSlot> seats) {
        this.seats.clear();
        this.seats.addAll(seats);
        // The map is cleared here because binding refills it from the occupied flags of the new
        // slots after notifyDataSetChanged.
        this.selectedSeats.clear();
        notifyDataSetChanged();
    }

    public List<MemberSlot> getSeats() {
        return seats;
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangeListener {
        void onChange(SparseArray<MemberInfo> mapping);
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        ImageButton checkbox;
        RecyclingImageView avatar;

        public SeatViewHolder(View itemView) {
            super(itemView);
            checkbox = (ImageButton) itemView.findViewById(R.id.selecte_checkbox);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.seat_avatar);
        }

    }
}
