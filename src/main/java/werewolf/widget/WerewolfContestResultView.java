/*
 * Shows the result of a role contest: a role image and a countdown, both from an inflated layout.
 * showResult stores the role id, picks the image from RoleResources using that id and whether the
 * game's speech order is pending, and then starts the countdown with the remaining time.
 */
package werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jiubanapp.android.R;

import common.widget.CountdownTextView;

import werewolf.display.RoleResources;
import werewolf.event.WerewolfManager;

public class WerewolfContestResultView extends FrameLayout {
    private CountdownTextView countdownView;
    private ImageView roleImage;

    private int roleId;

    public WerewolfContestResultView(Context context) {
        this(context, null);
    }

    public WerewolfContestResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.werewolf_contest_result, this);

        countdownView = findViewById(R.id.tv_countdown);
        roleImage = findViewById(R.id.iv_role_image);
    }

    public void showResult(int remainTime, int roleId) {
        this.roleId = roleId;
        setRoleImage(this.roleId);
        countdownView.setCountdown(remainTime);
    }

    /**
     * The image depends on the game state at the moment of the call, so calling showResult again
     * updates it.
     */
    private void setRoleImage(int roleId) {
        roleImage.setImageResource(RoleResources.getContestResultRes(roleId,
                WerewolfManager.getGame().isSpeechOrderPending()));
    }
}
