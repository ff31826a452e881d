/*
 * Builds and updates the seat widgets of a werewolf table. The constructor clears two column
 * containers, then creates one WerewolfMemberItem for each seat number from 1 to seatCount,
 * putting the first half in the left column and the rest in the right, and caches each item in
 * seatViews by seat number. Later calls look seats up in that cache, either by seat number or by
 * scanning for the player id of the role a seat holds. They then push role, speaking and countdown
 * state into the item and call refresh after role changes.
 */
package werewolf.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import werewolf.event.WerewolfManager;
import werewolf.role.Role;
import werewolf.widget.WerewolfMemberItem;

public class WerewolfSeatLayout {
    private ViewGroup container;
    private Context context;

    private int seatCount;

    private LinearLayout leftSeats;
    private LinearLayout rightSeats;
    private SparseArray<WerewolfMemberItem> seatViews;

    private ImageOptions imageOptions;

    /**
     * initViews must run before addSeats, because addSeats fills the containers that initViews
     * clears and needs the imageOptions it builds.
     */
    public WerewolfSeatLayout(Context context, ViewGroup container, int seatCount) {
        this.seatViews = new SparseArray<>(seatCount);
        this.context = context;
        this.container = container;
        this.seatCount = seatCount;
        initViews();
        addSeats();
    }

    public void initViews() {
        leftSeats = (LinearLayout) container.findViewById(R.id.layout_werewolf_left_seats);
        leftSeats.removeAllViews();
        rightSeats = (LinearLayout) container.findViewById(R.id.layout_werewolf_right_seats);
        rightSeats.removeAllViews();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    private void addSeats() {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 1; i <= seatCount; i++) {
            // Integer division puts the odd seat on the right: with 9 seats, seats 1 to 4 go left
            // and 5 to 9 go right.
            if (i <= seatCount / 2) {
                leftSeats.addView(getSeatView(i), lp);
            } else {
                rightSeats.addView(getSeatView(i), lp);
            }
        }
    }

    /**
     * Creates the item on first request and caches it; a seat number outside 1..seatCount gets
     * null and nothing is cached.
     */
    private View getSeatView(int seat) {
        if (seatViews.get(seat) == null) {
            View view = null;
            if (1 <= seat && seat <= seatCount / 2) {
                view = new WerewolfMemberItem(context, seat, imageOptions);
                seatViews.put(seat, (WerewolfMemberItem) view);
            } else if (seat > seatCount / 2 && seat <= seatCount) {
                view = new WerewolfMemberItem(context, seat, imageOptions);
                seatViews.put(seat, (WerewolfMemberItem) view);
            }
            return view;
        } else {
            return seatViews.get(seat);
        }
    }

    /**
     * Re-reads the role of every cached seat from the current game. Any exception stops the loop
     * and is only printed, leaving the remaining seats as they were.
     */
    public void refreshSeats() {
        try {
            for (int i = 0; i < seatViews.size(); i++) {
                int key = seatViews.keyAt(i);
                Role role = WerewolfManager.getGame().getRoleBySeat(key);
                setRole(role, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRole(final Role role, final int seat) {
        WerewolfMemberItem view = seatViews.get(seat);
        if (view == null) {
            return;
        }
        view.setWerewolfRole(role);
        view.refresh();
    }

    /**
     * Clears the item at newSeat and shows the role at originalSeat; a seat missing from the cache
     * is skipped.
     */
    public void swapRoles(Role role, final int newSeat, final int originalSeat) {
        WerewolfMemberItem newMemberView = seatViews.get(newSeat);
        WerewolfMemberItem originalMemberView = seatViews.get(originalSeat);
        if (newMemberView != null) {
            newMemberView.setWerewolfRole(null);
            newMemberView.refresh();
        }
        if (originalMemberView != null) {
            originalMemberView.setWerewolfRole(role);
            originalMemberView.refresh();
        }
    }

    public void moveRole(final Role role) {
        // The player's current seat is looked up before the new seat is set. If the role's seat
        // equals its current seat, the item is cleared and then given the role again, so it ends
        // up showing the role.
        WerewolfMemberItem originalSeatViews = findSeatByPlayer(role.getWolfUser().getPlayerId());
        WerewolfMemberItem newSeatViews = seatViews.get(role.getSeat());
        if (originalSeatViews != null) {
            originalSeatViews.setWerewolfRole(null);
            originalSeatViews.refresh();
        }
        if (newSeatViews != null) {
            newSeatViews.setWerewolfRole(role);
            newSeatViews.refresh();
        }

    }

    public void setSpeaking(Role role, boolean showSpeaking) {
        WerewolfMemberItem view = seatViews.get(role.getSeat());
        if (view == null) {
            return;
        }
        view.setSpeaking(showSpeaking);
    }

    public Point getSeatCenter(final int seat) {
        View seatView = getSeatView(seat);
        if (seatView == null) {
            return null;
        }
        View headView = seatView.findViewById(R.id.layout_werewolf_avatar);
        if (headView == null) {
            return null;
        }
        Point headLocation = ViewHelper.getLocationOnScreen(headView);
        // Gives the on-screen center of the avatar view: location (100, 200) with a measured size
        // of 60x60 gives (130, 230). Before measurement the sizes are 0, so the top-left corner is
        // returned.
        int x = headLocation.x + (headView.getMeasuredWidth() >> 1);
        int y = headLocation.y + (headView.getMeasuredHeight() >> 1);
        return new Point(x, y);
    }

    public void updateSeatState(int mUserId, int interval) {
        WerewolfMemberItem view = findSeatByPlayer(mUserId);
        if (view == null) {
            return;
        }
        if (WerewolfManager.getGame() == null || WerewolfManager.getGame().findPlayer(mUserId) == null) {
            return;
        }
        // A speak state other than 2 always starts the clock, even with interval 0; only state 2
        // with interval 0 stops it.
        if (WerewolfManager.getGame().findPlayer(mUserId).getSpeakState() != 2) {
            view.startSpeakClock(interval);
        } else {
            if (interval == 0) {
                view.stopSpeakClock();
            } else {
                view.startSpeakClock(interval);
            }
        }
    }

    public void resetSeats() {
        for (int i = 0; i < seatViews.size(); i++) {
            WerewolfMemberItem seat = seatViews.valueAt(i);
            // Each seat gets its own try block, so one failing item does not stop the clocks of
            // the others.
            try {
                seat.stopSpeakClock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private WerewolfMemberItem findSeatByPlayer(int mUserId) {
        for (int i = 0; i < seatViews.size(); i++) {
            WerewolfMemberItem seat = seatViews.valueAt(i);
            // Returns the first cached seat whose role has a matching player id, scanning in seat
            // order; empty seats are skipped.
            if (seat != null && seat.getRole() != null && seat.getRole().getWolfUser().getPlayerId() == mUserId) {
                return seat;
            }
        }
        return null;
    }
}
