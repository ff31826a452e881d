/*
 * Binds the seats of a gift send-to-all dialog and tracks which recipients are chosen. Each
 * GiftSendRequest's sent flag is the selection state, mirrored into a user-id-keyed SparseArray
 * that getSelectedSeats reads. Binding, item clicks and setSelectMode all write both the flag and
 * that map. setSelectMode switches between two presets and rebinds every row; in select mode taps
 * only show a tip.
 */
package gift.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import gift.model.GiftSendRequest;

import java.util.ArrayList;
import java.util.List;

public class SendAllAdapter extends RecyclerView.Adapter<SendAllAdapter.SeatHolder> {
    /**
     * The caller's list itself, not a copy; setSelectMode clears and refills it in place.
     */
    private List<GiftSendRequest> seats;
    /**
     * Keyed by user id, so one entry per user however often a row is rebound.
     */
    private SparseArray<GiftSendRequest> selectedSeats;
    private Context context;
    /**
     * True while the "everyone but me" preset is active; single-row toggling is then refused.
     */
    private boolean selectMode;

    public SendAllAdapter(Context context, List<GiftSendRequest> seats) {
        this.context = context;
        this.seats = seats;
        selectedSeats = new SparseArray<>();
    }

    @Override
    public SeatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_send_all_user_gift, parent, false);
        return new SeatHolder(view);
    }

    @Override
    public void onBindViewHolder(SeatHolder holder, int position) {
        final GiftSendRequest request = seats.get(position);
        AvatarOrnamentHelper.loadAvatar(request.getUser().getUserId(), holder.avatar, ChatRoomHelper.getAvatarOptions());

        updateSelection(request, holder);

        holder.itemView.setOnClickListener(view -> onItemClick(request, position, view));
    }

    /**
     * Toggles one seat, but only outside select mode and with more than one seat; otherwise the
     * tip toast is shown.
     */
    private void onItemClick(GiftSendRequest request, int position, View view) {
        if (!selectMode && seats.size() > 1) {
            // Refuses to deselect the last selected seat, so at least one recipient always stays
            // chosen.
            if (request.isSent() && selectedSeats.size() == 1) {
                AppUtils.showToast(R.string.chat_room_gift_send_all_user_tips_a);
                return;
            }
            request.setSent(!request.isSent());
            if (request.isSent()) {
                selectedSeats.put(request.getUser().getUserId(), request);
            } else {
                selectedSeats.remove(request.getUser().getUserId());
            }
            // Rebinding the row runs updateSelection, which redraws the badge and resyncs the map.
            notifyItemChanged(position);
        } else {
            AppUtils.showToast(R.string.chat_room_gift_send_all_user_tips_a);
        }


    }

    /**
     * Makes the map agree with the request's sent flag each time a row is bound, then styles the
     * seat badge as selected or not.
     */
    private void updateSelection(GiftSendRequest request, SeatHolder holder) {
        if (request.isSent()) {
            selectedSeats.put(request.getUser().getUserId(), request);
            holder.seatNum.setBackgroundResource(R.drawable.bg_send_all_user_gift_selected);
            holder.seatNum.setTextColor(Color.parseColor("#FFFFFF"));
            holder.avatarLayout.setSelected(true);
        } else {
            selectedSeats.remove(request.getUser().getUserId());
            holder.seatNum.setBackgroundResource(R.drawable.bg_send_all_user_gift_txt_unselected);
            holder.seatNum.setTextColor(Color.parseColor("#323232"));
            holder.avatarLayout.setSelected(false);
        }
        // The seat label is count minus one, e.g. count 3 shows "2"; a count of 1 shows the label
        // "主" instead.
        if (request.getCount() == 1) {
            holder.seatNum.setText("主");
        } else {
            holder.seatNum.setText(String.valueOf(request.getCount() - 1));
        }
    }

    /**
     * Copies the map's values into a new list, in ascending user-id order as SparseArray keeps its
     * keys sorted.
     */
    public List<GiftSendRequest> getSelectedSeats() {
        List<GiftSendRequest> selectedReq = new ArrayList<>();
        for (int i = 0; i < selectedSeats.size(); i++) {
            GiftSendRequest request = selectedSeats.valueAt(i);
            selectedReq.add(request);
        }
        return selectedReq;
    }

    public List<GiftSendRequest> getSeats() {
        return seats;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * true selects every seat except the current user's; false selects only the room owner's seat.
     * Each branch updates both the flags and the map, then redraws all rows.
     */
    public void setSelectMode(boolean selected) {
        selectMode = selected;
        if (selectMode) {
            List<GiftSendRequest> temp = new ArrayList<>();
            temp.addAll(seats);
            for (GiftSendRequest request : temp) {
                if (request.getUser().getUserId() == MasterManager.getMasterId()) {
                    request.setSent(false);
                    selectedSeats.remove(request.getUser().getUserId());
                } else {
                    request.setSent(true);
                    selectedSeats.put(request.getUser().getUserId(), request);
                }
            }
            // Refills the list from the snapshot, so order and contents stay the same; only the
            // flags of the shared objects were changed.
            seats.clear();
            seats.addAll(temp);
            this.notifyDataSetChanged();
        } else {
            List<GiftSendRequest> temp = new ArrayList<>();
            temp.addAll(seats);
            for (GiftSendRequest request : temp) {
                if (ChatRoomManager.isOwner(request.getUser().getUserId())) {
                    request.setSent(true);
                    selectedSeats.put(request.getUser().getUserId(), request);
                } else {
                    request.setSent(false);
                    selectedSeats.remove(request.getUser().getUserId());
                }
            }
            seats.clear();
            seats.addAll(temp);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    static class SeatHolder extends RecyclerView.ViewHolder {
        ImageView avatarLayout;
        RecyclingImageView avatar;
        TextView seatNum;
        ImageView selectedImg;

        public SeatHolder(View view) {
            super(view);
            avatarLayout = (ImageView) view.findViewById(R.id.avatar_layout);
            avatar = (RecyclingImageView) view.findViewById(R.id.item_avatar);
            seatNum = (TextView) view.findViewById(R.id.item_seat_num);
            selectedImg = (ImageView) view.findViewById(R.id.item_selected_img);
        }
    }
}
