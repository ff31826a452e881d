/*
 * Plays a simpler game-over animation for a given Role and RoleRecord, reusing the stats panel's
 * layout but showing only the team, win/lose and result images. init hides the points, streak and
 * star views and chooses the drawables by the same rules as the stats panel. On the first layout,
 * onLayout moves the images off the left and right edges, makes the result image transparent and
 * slides and fades everything in over 800 ms. There is no network request and no Handler counter.
 */
package werewolf.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.StateButton;

import werewolf.model.RoleRecord;
import werewolf.role.Role;

/**
 * 狼人游戏结束显示动画View
 *
 * @Description 狼人游戏结束显示动画View
 */
@SuppressLint("ViewConstructor")
public class GameOverView extends RelativeLayout {

    Role game;
    RoleRecord result;
    Context context;

    private ImageView teamImage;
    private ImageView textImage;
    private ImageView resultImage;

    /**
     * Makes onLayout's start-and-animate block run only on the first layout, so later layouts do
     * not restart the animation.
     */
    private boolean animationPending = true;

    private FastOutSlowInInterpolator interpolator;

    public GameOverView(Context context, Role game, RoleRecord result) {
        super(context);
        this.context = context;
        this.result = result;
        this.game = game;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_werewolf_gameover, this);
        interpolator = new FastOutSlowInInterpolator();
        StateButton sbTotalText = (StateButton) findViewById(R.id.sb_total_text);
        StateButton sbCurrentText = (StateButton) findViewById(R.id.sb_current_text);
        View llWinStreak = findViewById(R.id.ll_win_streak);
        TextSwitcher centThis = (TextSwitcher) findViewById(R.id.text_wolf_game_over_cent_this);
        TextView centTotal = (TextView) findViewById(R.id.text_wolf_game_over_cent_total);
        View llStar = findViewById(R.id.ll_star);
        // INVISIBLE keeps these views' space in the layout, so the images keep their positions;
        // only the star row uses GONE and gives up its space.
        centThis.setVisibility(View.INVISIBLE);
        sbTotalText.setVisibility(View.INVISIBLE);
        sbCurrentText.setVisibility(View.INVISIBLE);
        llWinStreak.setVisibility(View.INVISIBLE);
        centTotal.setVisibility(View.INVISIBLE);
        llStar.setVisibility(View.GONE);
        int resTeam ;// 阵营图片
        int resText ;// 胜负文字
        int resResult ;// 中间结果图片

        // Role type 1 selects the wolf images and any other value the village ones; a team value
        // above 0 is shown as a win.
        if (game.getRoleType() == 1) {
            // 狼队
            resTeam = R.drawable.werewolf_img_team_werewolf; // 狼
            if (result.getTeam() > 0) {
                resText = R.drawable.werewolf_img_win; // 胜利
                resResult = R.drawable.werewolf_img_werewolf_win; // 狼人胜利
            } else {
                resText = R.drawable.werewolf_img_lose; // 失败
                resResult = R.drawable.werewolf_img_werewolf_lose; // 村民胜利
            }
        } else {
            // 村民队
            resTeam = R.drawable.werewolf_img_team_village;
            if (result.getTeam() > 0) {
                resText = R.drawable.werewolf_img_win; // 胜利
                resResult = R.drawable.werewolf_img_village_win; // 村民胜利
            } else {
                resText = R.drawable.werewolf_img_lose; // 失败
                resResult = R.drawable.werewolf_img_village_lose; // 狼人胜利
            }
        }

        teamImage = (ImageView) findViewById(R.id.iv_werewolf_result_team);
        textImage = (ImageView) findViewById(R.id.iv_werewolf_result_text);
        resultImage = (ImageView) findViewById(R.id.iv_werewolf_result_img);

        teamImage.setImageResource(resTeam);
        textImage.setImageResource(resText);
        resultImage.setImageResource(resResult);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The offsets depend on getLeft and the measured widths, which are valid only after
        // layout, so the setup waits for onLayout.
        if (animationPending) {
            animationPending = false;
            resultImage.setAlpha(0);
            // Places the image's right edge at x = 0; for example, left 40 and width 200 give
            // -240.
            teamImage.setTranslationX(-(teamImage.getLeft() + teamImage.getMeasuredWidth()));
            // Places the text image's left edge on this view's right edge; for example, width 1080
            // and left 600 give 480.
            textImage.setTranslationX(getMeasuredWidth() - textImage.getLeft());

            teamImage.animate().translationX(0).setDuration(800).setInterpolator(interpolator).start();
            textImage.animate().translationX(0).setDuration(800).setInterpolator(interpolator).start();
            resultImage.animate().alpha(1).setDuration(800).setInterpolator(interpolator).start();
        }
    }

}
