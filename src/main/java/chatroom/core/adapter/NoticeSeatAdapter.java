/*
 * Builds an eight-slot seat list for a notice grid. reload pulls the current seats from the music
 * room manager, fillSeats lays out role placeholders and overlays occupied seats, and getView
 * binds each slot to a NoticeSeatView, which it also collects in seatViews.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberRole;
import chatroom.core.widget.NoticeSeatView;

import cn.velmeria.lmkit.graphics.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NoticeSeatAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private ImageOptions options;

    private List<NoticeSeatView> seatViews;

    private List<MemberRole> seats;

    @Override
    public int getCount() {
        return seats != null ? seats.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return seats != null ? seats.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new NoticeSeatView(context);
        }
        // A seat is bound and recorded only when the parent currently holds exactly i children;
        // any other call returns the view unbound.
        if (viewGroup.getChildCount() == i) {
            NoticeSeatView noticeSeatView = (NoticeSeatView) view;
            noticeSeatView.bindSeat(seats.get(i), handler, options);
            if (!seatViews.contains(noticeSeatView)) {
                seatViews.add(noticeSeatView);
            }
        }

        return view;
    }

    public NoticeSeatAdapter(Context context, Handler handler, ImageOptions options) {
        this.context = context;
        this.handler = handler;
        this.options = options;

        seats = new ArrayList<>(8);
        seatViews = new ArrayList<>(8);
    }

    /**
     * When the manager returns null, the existing seat list and views stay unchanged.
     */
    public void reload() {
        List<MemberInfo> decorManager = ChatRoomManagers.getMusicRoomManager().getSeats();
        if (decorManager != null) {
            fillSeats(decorManager);
        }
    }

    private void fillSeats(List<MemberInfo> seats) {
        // The parameter seats shadows the field; this.seats is emptied and rebuilt to exactly
        // eight entries.
        this.seats.clear();

        // Example: if getMaxMic() returns 6, max is 5, so positions 0 to 4 get RoleMember,
        // position 5 gets RoleGuest, and positions 6 and 7 get RoleAdmin.
        int max = ChatRoomManager.getMaxMic() - 1;
        for (int i = 0; i < 8; i++) {
            if (i < max) {
                this.seats.add(new MemberRole.RoleMember());
            } else if (i == max) {
                this.seats.add(new MemberRole.RoleGuest());
            } else {
                this.seats.add(new MemberRole.RoleAdmin());
            }
        }

        // Seats 2..9 map onto list positions 0..7
        for (MemberInfo memberInfo : seats) {
            // Members whose seat is outside 2..9 are ignored; a member on seat 4 replaces the
            // placeholder at position 2.
            if (memberInfo.getUserSeat() > 1 && memberInfo.getUserSeat() <= 9) {
                this.seats.set(memberInfo.getUserSeat() - 2, memberInfo);
            }
        }
        notifyDataSetChanged();
    }
}
