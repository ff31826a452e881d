/*
 * Shows death cards one after another for a list of items. Each item is shown for 2000 ms and
 * followed by a 200 ms blank, after which the next item appears. showItem sets the shared index
 * and visibility and schedules the next step on a java.util.Timer, posting back to the main looper
 * so the views change on the UI thread. A tap skips ahead. Once the index passes the end, hide
 * cancels the timer and notifies the stop listener.
 */
package werewolf.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import werewolf.model.IntPair;
import werewolf.role.Role;
import werewolf.event.WerewolfManager;

public class WerewolfDeathCardView extends RelativeLayout {
	private Context context;
	private List<IntPair> items;

	private ImageOptions imageOptions;

	private Timer timer;

	private int index;

	private OnStopListener stopListener;

	public WerewolfDeathCardView(Context context, List<IntPair> items){
		super(context);
		this.context = context;
		this.items = items;

		initView();
		try {
			// The sequence starts as soon as the view is built. Exceptions from showItem are only
			// printed.
			showItem(0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Full);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		imageOptions = builder.build();

		LayoutInflater.from(context).inflate(R.layout.wolf_death_card, this);
		setOnClickListener(clickListener);
	}

	private void bindPlayer(Role player) {
		AvatarOrnamentHelper.loadAvatarWithPlaceholder(player.getWolfUser().getPlayerId(), (RecyclingImageView) findViewById(R.id.img_wolf_death_card_avatar), imageOptions);
		((TextView) findViewById(R.id.text_wolf_death_card_name)).setText(player.getWolfUser().getDisplayName());
		((TextView) findViewById(R.id.text_wolf_death_card_seat)).setText(String.valueOf(player.getSeat()));
	}

	/**
	 * Example with 2 items: item 0 shows at 0 ms, a blank at 2000, item 1 at 2200, and at 4200 the
	 * index reaches 2 and the card hides. The blank step already moves the index to the next item.
	 */
	private void showItem(int i, boolean show) throws Exception {
		index = i;
		if (i >= items.size()) {
			hide();
			return;
		}
		IntPair status = items.get(i);
		// Looks up the role by the pair's member id.
		Role player = WerewolfManager.getGame().getPlayer(status.getFirst());
		if (show) {
			setVisibility(View.VISIBLE);
			bindPlayer(player);
		} else {
			setVisibility(View.INVISIBLE);
		}
		long scheduleMillis = show ? 2000 : 200;

		// Cancels the previous timer so only one step is pending at a time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							showItem(show ? index + 1 : index, !show);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, scheduleMillis);
	}

	View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (timer != null) {
				timer.cancel();
			}
			try {
				// A tap starts the blank step for the next item, which then appears after 200 ms.
				showItem(index + 1, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * hide calls the stop listener without a null check, so setOnStopListener must be called
	 * before the sequence ends. The flag passed is whether the view is still attached to a parent.
	 */
	public void hide() {
		setVisibility(View.GONE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopListener.onStop(getParent() != null);
	}

	public void setOnStopListener(OnStopListener listener) {
		this.stopListener = listener;
	}

	public interface OnStopListener {
		void onStop(boolean shouldAnim);
	}

}
