package chatroom.challenge2;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import chatroom.challenge.ChallengeManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.widget.YWBaseDialog;

/**
 * 挑战邀请弹窗
 */

public class ChallengeInviteDialog extends YWBaseDialog implements View.OnClickListener {

    private RecyclingImageView avatarView;
    private TextView nameView;
    private TextView playTimesView;
    private TextView winRateView;
    private TextView coinNumView;
    private TextView timeDownCounterView;
    private TextView avoidView;
    private Button refuseButton;
    private Button acceptButton;

    private int countdownSeconds;
    private ImageOptions imageOptions;
    private CountDownTimer countDownTimer;

    /**
     * The dialog cannot be cancelled by back or outside touch; it closes only through its buttons
     * or the countdown, and then only when dismiss() allows it.
     */
    public ChallengeInviteDialog(Activity context, int countdownSeconds) {
        super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // countdownSeconds sets the invite timer length; for example 10 gives a 10150 ms timer.
        this.countdownSeconds = countdownSeconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_challenge_invite);
        initViews();
        showInviteInfo();
        // Guest mode stays on while the invite is shown and is turned off again in
        // onDetachedFromWindow.
        RoomUIManager.setGuestMode(true);
        // Window width is widened to full screen after setContentView, so the layout's own width
        // does not limit it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    private void initViews() {
        avatarView = (RecyclingImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        playTimesView = (TextView) findViewById(R.id.play_times);
        winRateView = (TextView) findViewById(R.id.win_rate);
        coinNumView = (TextView) findViewById(R.id.coin_num);
        timeDownCounterView = (TextView) findViewById(R.id.time_down_counter);
        avoidView = (TextView) findViewById(R.id.avoid);
        refuseButton = (Button) findViewById(R.id.refuse);
        acceptButton = (Button) findViewById(R.id.accept);
        avoidView.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        // 宽度为 480 像素的屏幕隐藏挑战图标
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Only an exact width of 480 pixels hides the icon; narrower and wider screens keep it.
        findViewById(R.id.challenge_icon).setVisibility(dm.widthPixels == 480 ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the bet area, so the layout does not shift
        // when there is no wager.
        findViewById(R.id.bet_coin_container).setVisibility(ChallengeManager.getPeerCoins() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void showInviteInfo() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        AvatarOrnamentHelper.loadAvatar(ChallengeManager.getOpponentId(), avatarView, imageOptions);
        nameView.setText(String.format(getContext().getString(R.string.chat_room_challenge_invite), UserCardManager.getUserName(ChallengeManager.getOpponentId())));
        playTimesView.setText(String.format(getContext().getString(R.string.chat_room_challenge_match_unit), ChallengeManager.getHostCoins()));
        if (ChallengeManager.getWinRate() != 0) {
            // The win rate is scaled by 100 before formatting, so 0.25 is shown through the string
            // format as 25.
            winRateView.setText(String.format(getContext().getString(R.string.chat_room_challenge_win_rate_percent), (ChallengeManager.getWinRate() * 100)));
        } else {
            // A zero rate skips the format and shows a fixed "0%".
            winRateView.setText("0%");
        }
        coinNumView.setText(String.valueOf(ChallengeManager.getPeerCoins()));

        // The extra 150 ms lets the first tick read a full second count: 10 seconds gives 10150
        // ms, so ticks show 10 down to 1 instead of starting at 9.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000 + 150, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick text is the invite text plus the remaining seconds and a closing ")",
                // written into nameView.
                nameView.setText(String.format(getContext().getString(R.string.chat_room_challenge_invite), UserCardManager.getUserName(ChallengeManager.getOpponentId())) + String.valueOf(millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                timeDownCounterView.setText(String.valueOf(0));
                // Dismissal waits 100 ms so the final "0" can be drawn first.
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avoid:
                // Each button tells ChallengeManager the choice before asking the dialog to close.
                ChallengeManager.forceStopChallenge();
                AppUtils.showToast(R.string.chat_room_challenge_to_remove_avoiding_status);
                dismiss();
                break;
            case R.id.refuse:
                ChallengeManager.timeoutChallenge();
                dismiss();
                break;
            case R.id.accept:
                ChallengeManager.checkPeerCoins();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The timer is cancelled here so its ticks and onFinish never touch views of a detached
        // dialog.
        countDownTimer.cancel();
        RoomUIManager.setGuestMode(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the button and timer ones, is ignored unless the single match
        // is blocked, so the dialog can stay open after a click.
        if (ChatRoomManager.isSingleMatchBlocked()) {
            super.dismiss();
        }
    }
}
