/*
 * Builds the animated game-over panel for the local player, with team, result, points, streak and
 * star values. init inflates the layout, picks the three images from the player's role type and
 * the record's team value, then requests the player's stats. onLayout runs its setup only once,
 * after the first layout, because the gradients need measured heights; it also moves the images to
 * their starting offsets and hides the result image and streak layout. When the stats arrive, the
 * callback moves to the UI thread, fills the totals, slides the images back in, and starts
 * Handler-driven counters for the streak and points. onDetachedFromWindow removes any counter
 * still pending.
 */
package werewolf.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import werewolf.event.WerewolfManager;
import werewolf.model.PlayerStats;
import werewolf.model.RoleRecord;
import werewolf.role.Role;

/**
 * 狼人游戏结束显示动画View
 *
 * @Description  狼人游戏结束显示动画View
 */
@SuppressLint("ViewConstructor")
public class GameOverStatsView extends RelativeLayout
{

	/**
	 * Local player's Role, read from WerewolfManager in init rather than passed in; used for the
	 * team images, the total and the points delay.
	 */
	Role                     game;
	RoleRecord               result;
	private TextView         totalPointsText;
	private TextSwitcher     pointsSwitcher;
	Context                  context;
	/**
	 * Set from stats.getPenalty() in the stats callback and read again by the streak layout's end
	 * action, so it must be assigned before that animation ends.
	 */
	private int              streak ;

	private ImageView        teamImage;
	private ImageView        textImage;
	private ImageView        resultImage;
	private TextSwitcher     streakSwitcher;
	private TextView         winStreakText;
	private TextSwitcher     starSwitcher;
	private View             streakLayout;
	/**
	 * Lets onLayout do its one-time gradient and offset setup; later layout passes skip it.
	 */
	private boolean          animationPending = true;
	private boolean          showStar;

	private FastOutSlowInInterpolator interpolator;

	public GameOverStatsView(Context context, RoleRecord result, boolean showStar)
	{
		super(context);
		this.context = context;
		this.result = result;
		this.showStar = showStar;
		init();
	}

	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.layout_werewolf_gameover, this);
		game = WerewolfManager.getGame().getMasterPlayer();
		interpolator = new FastOutSlowInInterpolator();

		winStreakText = (TextView) findViewById(R.id.tv_win_streak_text);

		int resTeam ;// 阵营图片
		int resText ;// 胜负文字
		int resResult ;// 中间结果图片

		// Role type 1 selects the wolf images; any other value falls to the village set. In both
		// branches a team value above 0 counts as a win, and 0 or below as a loss.
		if (game.getRoleType() == 1)
		{
			// 狼队
			resTeam = R.drawable.werewolf_img_team_werewolf; // 狼
			if (result.getTeam() > 0)
			{
				resText = R.drawable.werewolf_img_win; // 胜利
				resResult = R.drawable.werewolf_img_werewolf_win; // 狼人胜利
			}
			else
			{
				resText = R.drawable.werewolf_img_lose; // 失败
				resResult = R.drawable.werewolf_img_werewolf_lose; // 村民胜利
			}
		}
		else
		{
			// 村民队
			resTeam = R.drawable.werewolf_img_team_village;
			if (result.getTeam() > 0)
			{
				resText = R.drawable.werewolf_img_win; // 胜利
				resResult = R.drawable.werewolf_img_village_win; // 村民胜利
			}
			else
			{
				resText = R.drawable.werewolf_img_lose; // 失败
				resResult = R.drawable.werewolf_img_village_lose; // 狼人胜利
			}
		}

		teamImage = (ImageView) findViewById(R.id.iv_werewolf_result_team);
		textImage = (ImageView) findViewById(R.id.iv_werewolf_result_text);
		resultImage = (ImageView) findViewById(R.id.iv_werewolf_result_img);
		starSwitcher = (TextSwitcher) findViewById(R.id.text_wolf_game_over_star);
		// The star row is shown or hidden only by the constructor flag, but the star switcher's
		// animations and text are still set either way.
		if (showStar)
		{
			findViewById(R.id.ll_star).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.ll_star).setVisibility(View.GONE);
		}

		starSwitcher.setInAnimation(getContext(), R.anim.werewolf_game_point_in);
		starSwitcher.setOutAnimation(getContext(), R.anim.werewolf_game_point_out);

		teamImage.setImageResource(resTeam);
		textImage.setImageResource(resText);
		resultImage.setImageResource(resResult);

		pointsSwitcher = (TextSwitcher) findViewById(R.id.text_wolf_game_over_cent_this);
		// The points switcher starts at the team value because animatePoints later counts up from
		// that same value.
		pointsSwitcher.setText(String.valueOf(result.getTeam()));
		pointsSwitcher.setInAnimation(getContext(), R.anim.werewolf_game_point_in);
		pointsSwitcher.setOutAnimation(getContext(), R.anim.werewolf_game_point_out);
		totalPointsText = (TextView) findViewById(R.id.text_wolf_game_over_cent_total);
		streakLayout = findViewById(R.id.ll_win_streak);
		streakSwitcher = (TextSwitcher) findViewById(R.id.tw_win_streak);
		// Starts at 0 so that animateStreak, which counts from 1, shows a rising sequence.
		streakSwitcher.setText("0");
		streakSwitcher.setInAnimation(getContext(), R.anim.werewolf_streak_point_in);
		streakSwitcher.setOutAnimation(getContext(), R.anim.werewolf_streak_point_out);
		// Views are touched only inside Dispatcher.runOnUiThread, because the request reports
		// through this Callback.
		WerewolfManager.queryGamePlayInfo(game.getWolfUser().getPlayerId(), new Callback()
		{

			@Override
			public void onTimeout(int data)
			{
				// On timeout only a toast appears; the images keep the hidden, offset state set by
				// onLayout.
				AppUtils.showToastInCenter(R.string.common_network_error);

			}

			@Override
			public void onCallback(int apiId, int code, Object data)
			{
				onStatsLoaded(apiId, code, (PlayerStats) data);
			}

			public void onStatsLoaded(int apiId, int code, final PlayerStats stats)
			{
				Dispatcher.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
					    //如果赢了，判断连胜状态
					    int totalPoint = game.getWolfUser().getWins();
						totalPointsText.setText(String.valueOf(totalPoint));
						// Example: a streak of 3 with a team value of 5 shows the streak layout,
						// while a streak of 1, or any team value of 0 or below, hides it.
						streak = stats.getPenalty();
						if (streak < 2 || result.getTeam() <= 0) {
						    //输了或者连胜小于2次
						    streakLayout.setVisibility(View.GONE);
						}else{
						    streakLayout.setVisibility(View.VISIBLE);
						}
						// Animates translation back to 0 from the offsets onLayout applied, so the
						// images slide in from the edges over 800 ms.
						teamImage.animate().translationX(0).setDuration(800).setInterpolator(interpolator).start();
						textImage.animate().translationX(0).setDuration(800).setInterpolator(interpolator).start();
						resultImage.animate().alpha(1).setDuration(800).setInterpolator(interpolator).start();
						// A positive rank paints the star digits with a gold gradient sized to the
						// points switcher's height; otherwise the two children get flat grey
						// colours and no shader.
						if (result.getRank() > 0)
						{
							LinearGradient linearGradient = new LinearGradient(0, 0, 0, pointsSwitcher.getMeasuredHeight(), 0xfffef756, 0xffff8612, TileMode.CLAMP);
							((TextView) starSwitcher.getChildAt(0)).getPaint().setColor(0xffffffff);
							((TextView) starSwitcher.getChildAt(1)).getPaint().setColor(0xffffffff);
							((TextView) starSwitcher.getChildAt(0)).getPaint().setShader(linearGradient);
							((TextView) starSwitcher.getChildAt(1)).getPaint().setShader(linearGradient);
						}
						else
						{
							((TextView) starSwitcher.getChildAt(0)).getPaint().setColor(0xfff4f4f4);
							((TextView) starSwitcher.getChildAt(1)).getPaint().setColor(0xffc1c1c1);
						}
						// Shows level minus rank first, for example level 5 and rank 2 give "3".
						// When the rank is nonzero, it switches 300 ms later to the stats streak
						// clamped at zero, so -1 shows as "0".
						starSwitcher.setText(String.valueOf(result.getLevel() - result.getRank()));
						if (result.getRank() != 0)
						{
							postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									starSwitcher.setText(String.valueOf(Math.max(0, stats.getStreak())));
								}
							}, 300);
						}

						//根据连胜情况展示胜利次数图标
						streakLayout.animate().alpha(1).scaleX(1).scaleY(1).withEndAction(new Runnable()
						{

							@Override
							public void run()
							{
								if (streak >= 2)
								{
									animateStreak(streak);
									streakLayout.setAlpha(1);
								}
							}
						}).setDuration(200).setInterpolator(interpolator).start();
						//如果有新增分数，就播放数字变化
						if (result.getCount() > 0 && getHandler() != null)
						{
							getHandler().postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									animatePoints(result.getTeam(), result.getTeam() + result.getCount());
								}
							}, (game.getWolfUser().getPenalty() + 3) * 200);
						}
					}

				});
			}
		});
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (animationPending)
        {
            animationPending = false;
            // The streak gradient spans the switcher's measured height minus 40 px.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, streakSwitcher.getMeasuredHeight() - 40, 0xfff4f4f4, 0xffc1c1c1, TileMode.CLAMP);
            ((TextView) streakSwitcher.getChildAt(0)).getPaint().setShader(linearGradient);
            ((TextView) streakSwitcher.getChildAt(1)).getPaint().setShader(linearGradient);
            LinearGradient linearGradient2 = new LinearGradient(0, 0, 0, pointsSwitcher.getMeasuredHeight(), 0xfffef756, 0xffff8612, TileMode.CLAMP);
            ((TextView) pointsSwitcher.getChildAt(0)).getPaint().setColor(0xffffffff);
            ((TextView) pointsSwitcher.getChildAt(1)).getPaint().setColor(0xffffffff);
            ((TextView) pointsSwitcher.getChildAt(0)).getPaint().setShader(linearGradient2);
            ((TextView) pointsSwitcher.getChildAt(1)).getPaint().setShader(linearGradient2);
            totalPointsText.getPaint().setShader(linearGradient2);
            LinearGradient linearGradient3 = new LinearGradient(0, 0, 0, winStreakText.getMeasuredHeight(), 0xfffef756, 0xffff8612, TileMode.CLAMP);
            winStreakText.getPaint().setShader(linearGradient3);

            // Sets the starting state that the stats callback animates from: result image
            // transparent, streak layout invisible and enlarged to 1.5×.
            resultImage.setAlpha(0);
            streakLayout.setAlpha(0);
            streakLayout.setScaleX(1.5f);
            streakLayout.setScaleY(1.5f);
            // l - r is minus this view's width, so a 1080 px wide view places the team image 1080
            // px to the left. The text image is shifted so that its left edge sits on the right
            // edge of this view.
            teamImage.setTranslationX(l - r);
            textImage.setTranslationX(getMeasuredWidth() - textImage.getLeft());
        }
    }

    /**
     * Counter state shared between the animate methods and their self-reposting runnables; a
     * runnable is set to null once its count finishes.
     */
    int                      pointCounter = 0;
    int                      pointTarget  = 0;
    int                      streakCounter = 0;
    int						  streakTarget = 0;
    private Runnable         pointsRunnable;
    private Runnable         streakRunnable;



    /**
     * Shows start, then adds one per tick until end; the first tick is posted at once and later
     * ticks every 100 ms. Example: start 10, end 13 shows 11, 12 and 13 at 0, 100 and 200 ms, and
     * the next tick finds 14 and stops. If the view detaches, getHandler returns null and
     * rescheduling stops.
     */
    private void animatePoints(int start, int end)
    {
        pointsSwitcher.setText(String.valueOf(start));
        pointTarget = end;
        pointCounter = start;
        pointsRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                pointCounter += 1;
                if (pointCounter <= pointTarget)
                {
                    pointsSwitcher.setText(String.valueOf(pointCounter));
                    if (getHandler() != null)
                    {
                        getHandler().postDelayed(pointsRunnable, 100);
                    }
                }
                else
                {
                    pointsRunnable = null;
                }
            }
        };
        if (getHandler() != null)
        {
            getHandler().post(pointsRunnable);
        }
    }

   

    /**
     * Counts from 1 to end, one step every 200 ms, with the first step delayed as well. Example:
     * end 3 shows 1, 2 and 3 at 200, 400 and 600 ms.
     */
    private void animateStreak(int end)
    {
    	streakTarget = end;
    	streakCounter = 0;
    	streakRunnable = new Runnable()
    	{

    		@Override
    		public void run()
    		{
    			streakCounter += 1;
    			if (streakCounter <= streakTarget)
    			{
    				streakSwitcher.setText(String.valueOf(streakCounter));
    				if (getHandler() != null)
    				{
    					getHandler().postDelayed(streakRunnable, 200);
    				}
    			}
    			else
    			{
    				streakRunnable = null;
    			}
    		}
    	};
    	if (getHandler() != null)
    	{
    		getHandler().postDelayed(streakRunnable, 200);
    	}
    }

    /**
     * A non-null runnable means its count has not finished, so only those runnables are removed;
     * finished counts already cleared their reference.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (getHandler() != null)
        {
            if(pointsRunnable != null){
                getHandler().removeCallbacks(pointsRunnable);
            }
            if(streakRunnable != null){
                getHandler().removeCallbacks(streakRunnable);
            }
        }
    }

}
