/*
 * Lays out one small arrow-shaped label per seat, for example the seats behind a vote. showVotes
 * copies a list of integers into an array and passes it to showSeats. showSeats rebuilds every
 * child. Each entry is resolved through the current game's player and shown by that player's seat.
 * An empty input hides the layout but keeps its space, because the visibility is set to INVISIBLE.
 */
package werewolf.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;

import werewolf.event.WerewolfManager;

public class TargetLayout extends LinearLayout {

	Context context;

	public TargetLayout(Context context) {
		this(context, null);
	}

	public TargetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void showVotes(List<Integer> votes, boolean left) {
		// A null list returns early and leaves the current labels as they are. An empty list goes
		// on to clear them.
		if (votes == null) {
			return;
		}

		if (votes.size() > 0) {
			int[] seats = new int[votes.size()];
			for (int i = 0; i < votes.size(); i++) {
				seats[i] = votes.get(i);
			}
			showSeats(seats, left);
		} else {
			showSeats(new int[0], left);
		}
	}

	public void showSeats(int[] seats, boolean left) {
		// Clears the old labels first, so an empty input never leaves stale seats behind.
		removeAllViews();
		if (seats == null || seats.length == 0) {
			setVisibility(INVISIBLE);
			return;
		} else {
			setVisibility(VISIBLE);
		}

		StringBuilder seatsTxt = new StringBuilder();

		for (int seat : seats) {
			// Each entry is used as the key for getPlayer, and the label shows that player's seat.
			int playSeat = WerewolfManager.getGame().getPlayer(seat).getSeat();
			seatsTxt.append(playSeat).append(", ");
			addView(createSeatView(playSeat, left));
		}
		AppLogger.e("wolf vote seat: " + seatsTxt.toString());
	}

	/**
	 * Builds a label that fills the width, is 12dp tall, has a 3dp top gap and uses white 8sp
	 * text.
	 */
	private TextView createSeatView(int seat, boolean left) {
		int wh = ViewHelper.dp2px(context, 12);

		int margin = ViewHelper.dp2px(context, 3);

		TextView seatView = new TextView(context);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, wh);
		lp.topMargin = margin;
		seatView.setLayoutParams(lp);
		seatView.setBackgroundResource(R.drawable.wolf_target_item_bg);
		// The arrow side follows the flag. A space is added on the arrow side of the number, as in
		// " 5" for a left arrow.
		if (left) {
			seatView.setBackgroundResource(R.drawable.wolf_vote_arrow_left);
			seatView.setText(" " + seat);
		} else {
			seatView.setBackgroundResource(R.drawable.wolf_vote_arrow_right);
			seatView.setText(seat + " ");
		}

		seatView.setGravity(Gravity.CENTER);
		seatView.setTextColor(Color.WHITE);
		seatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		return seatView;
	}

}
