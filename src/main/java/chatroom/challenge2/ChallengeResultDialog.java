/*
 * Shows a challenge outcome: the local player's avatar and choice next to the peer's avatar, name
 * and an animated placeholder, until the peer's choice and a win, lose or draw seal are revealed.
 * onCreate builds the views, loads the data, registers a weak handler for four message codes with
 * MessageProxy and limits speaking through RoomUIManager; onDetachedFromWindow undoes the
 * registration and the limit. When showResultDirectly is false, a countdown of
 * resultIntervalSeconds + 15 seconds runs until message 40120219 triggers showResult; otherwise
 * showResult runs at once. showResult then starts a shorter countdown shown on the "one more play"
 * button. dismiss closes the dialog only while the owning activity is still running.
 */
package chatroom.challenge2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.challenge.ChallengeManager;
import chatroom.core.manager.RoomUIManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.widget.YWBaseDialog;

/**
 * 结果显示
 */

public class ChallengeResultDialog extends YWBaseDialog implements View.OnClickListener, MessageListener {

    private View closeButton;
    private View meContainer;
    private RecyclingImageView selfAvatarView;
    private ImageView meChoiceView;
    private ImageView meResultView;
    private View peerContainer;
    private RecyclingImageView peerAvatarView;
    private TextView peerNameView;
    private ImageView peerChoiceView;
    private ImageView peerChoiceAnimView;
    private ImageView peerResultView;
    private View drawResultView;
    private TextView resultTextView;
    private TextView oneMorePlayButton;
    private View timeCounterContainer;
    private TextView timeDownCounterView;

    /**
     * When this is true, initData skips the waiting countdown and shows the result immediately.
     */
    private boolean showResultDirectly;
    private CountDownTimer displayCountDown;
    private CountDownTimer oneMoreCountDown;
    private ImageOptions imageOptions;
    /**
     * initData replaces both defaults. resultIntervalSeconds comes from config (default 5) and the
     * total is that value plus 15, so 20 when the default is used.
     */
    private int totalCountdownSeconds = 25;
    private int resultIntervalSeconds = 5;
    /**
     * These codes are registered in onCreate and unregistered in onDetachedFromWindow, and
     * handleMessage switches on the same four values.
     */
    private int[] messageCodes = {
            40120219,
            40120220,
            40120218,
            40120215,
    };

    /**
     * The handler is held in a field so that register and unregister are given the same instance;
     * it passes messages to this dialog's handleMessage.
     */
    private Handler handler = new WeakHandler(this);
    private Activity activity;

    public ChallengeResultDialog(Activity context, boolean showResultDirectly) {
        super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
        this.activity = context;
        this.showResultDirectly = showResultDirectly;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages 40120218 and 40120215 close the dialog and 40120220 enables the replay button.
        // Message 40120219 shows the result, unless arg1 is 4 or 5, in which case the dialog
        // closes instead.
        switch (msg.what) {
            case 40120218:
                dismiss();
                break;
            case 40120220:
                oneMorePlayButton.setEnabled(true);
                break;
            case 40120219:
                if (msg.arg1 == 4 || msg.arg1 == 5) {
                    dismiss();
                    return;
                }
                showResult();
                break;
            case 40120215:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_challenge_result);
        initViews();
        initData();
        // Registration comes after initViews and initData, so a message that arrives at once finds
        // the views and the timer already set up.
        MessageProxy.register(messageCodes, handler);
        RoomUIManager.setSpeakLimited(true);
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        meContainer = findViewById(R.id.me);
        selfAvatarView = (RecyclingImageView) findViewById(R.id.self_avatar);
        meChoiceView = (ImageView) findViewById(R.id.me_choice);
        meResultView = (ImageView) findViewById(R.id.me_result);
        peerContainer = findViewById(R.id.peer);
        peerAvatarView = (RecyclingImageView) findViewById(R.id.peer_avatar);
        peerNameView = (TextView) findViewById(R.id.peer_name);
        peerChoiceView = (ImageView) findViewById(R.id.peer_choice);
        peerChoiceAnimView = (ImageView) findViewById(R.id.peer_choice_anim);
        peerResultView = (ImageView) findViewById(R.id.peer_result);
        drawResultView = findViewById(R.id.draw_result);
        resultTextView = (TextView) findViewById(R.id.result_text);
        oneMorePlayButton = (TextView) findViewById(R.id.one_more_play);
        timeCounterContainer = findViewById(R.id.time_counter_container);
        timeDownCounterView = (TextView) findViewById(R.id.time_down_counter);
        oneMorePlayButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The replay button starts disabled while ChallengeManager reports a challenge in
        // progress; message 40120220 can enable it later.
        oneMorePlayButton.setEnabled(!ChallengeManager.isInProgress());
    }

    private void initData() {
        // With a configured interval of 5, the total is 20, so the waiting timer below runs 20150
        // ms and shows 20 down to 1.
        resultIntervalSeconds = ConfigKey.getInt(ConfigKey.CHALLENGE_RES_INTERVAL, 5);
        totalCountdownSeconds = resultIntervalSeconds + 15;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), selfAvatarView, imageOptions);

        // getRounds is read as the local choice, using the same codes as the picker dialog: 1
        // rock, 2 scissors, 3 paper. Any other value leaves the image as laid out.
        switch (ChallengeManager.getRounds()) {
            case 1:
                meChoiceView.setImageResource(R.drawable.chat_room_challenge_rock_icon);
                break;
            case 2:
                meChoiceView.setImageResource(R.drawable.chat_room_challenge_scissors_icon);
                break;
            case 3:
                meChoiceView.setImageResource(R.drawable.chat_room_challenge_paper_icon);
                break;
            default:
                break;
        }
        // getScore() is used as the peer's user id for the avatar and name here, and it is also
        // the value sent with 40120218 when replaying.
        AvatarOrnamentHelper.loadAvatar(ChallengeManager.getScore(), peerAvatarView, imageOptions);
        peerNameView.setText(UserCardManager.getUserName(ChallengeManager.getScore()));
        ((AnimationDrawable) peerChoiceAnimView.getDrawable()).start();

        if (!showResultDirectly) {
            // If no result message arrives, this timer's end closes the dialog after a 100 ms
            // pause that lets "0" be drawn.
            displayCountDown = new CountDownTimer(totalCountdownSeconds * 1000 + 150, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeDownCounterView.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    timeDownCounterView.setText(String.valueOf(0));
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            }.start();
        } else {
            showResult();
        }
    }

    private void showResult() {
        // This can run from initData or from message 40120219. It swaps the close icon and
        // replaces the peer name with ChallengeManager's nickname.
        closeButton.setBackgroundResource(R.drawable.chat_room_challenge_close_icon);
        peerNameView.setText(ChallengeManager.getNickname());
        // The peer's choice uses the same 1 rock, 2 scissors, 3 paper codes. Any other value
        // leaves peerChoiceView without a new image, though it is still made visible.
        switch (ChallengeManager.getOpponentRank()) {
            case 1:
                peerChoiceView.setImageResource(R.drawable.chat_room_challenge_rock_icon);
                break;
            case 2:
                peerChoiceView.setImageResource(R.drawable.chat_room_challenge_scissors_icon);
                break;
            case 3:
                peerChoiceView.setImageResource(R.drawable.chat_room_challenge_paper_icon);
                break;
            default:
                break;
        }
        peerChoiceView.setVisibility(View.VISIBLE);
        Animation sealAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.challenge_seal);
        // State 1 places the seal on the local side, 2 on the peer side and 3 on the draw view. In
        // the win and lose cases the text depends on whether bonus coins are non-zero. Any other
        // state shows neither a seal nor result text.
        switch (ChallengeManager.getState()) {
            case 1:
                if (ChallengeManager.getBonusCoins() != 0) {
                    resultTextView.setText(String.format(getContext().getString(R.string.chat_room_challenge_win_tip), ChallengeManager.getBonusCoins()));
                } else {
                    resultTextView.setText(String.format(getContext().getString(R.string.chat_room_challenge_win_tip_no_wager), ChallengeManager.getNickname()));
                }
                meResultView.setVisibility(View.VISIBLE);
                sealAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        meResultView.setVisibility(View.VISIBLE);
                    }
                });
                meResultView.startAnimation(sealAnimation);
                resultTextView.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (ChallengeManager.getBonusCoins() != 0) {
                    resultTextView.setText(String.format(getContext().getString(R.string.chat_room_challenge_lose_tip), ChallengeManager.getNickname()));
                } else {
                    resultTextView.setText(String.format(getContext().getString(R.string.chat_room_challenge_lose_tip_no_wager), ChallengeManager.getNickname()));
                }
                peerResultView.setVisibility(View.VISIBLE);
                sealAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        peerResultView.setVisibility(View.VISIBLE);
                    }
                });
                peerResultView.startAnimation(sealAnimation);
                resultTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                resultTextView.setText(R.string.chat_room_challenge_draw_tip);
                drawResultView.setVisibility(View.VISIBLE);
                sealAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        drawResultView.setVisibility(View.VISIBLE);
                    }
                });
                drawResultView.startAnimation(sealAnimation);
                resultTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        ((AnimationDrawable) peerChoiceAnimView.getDrawable()).stop();
        // The placeholder animation is stopped and hidden once the peer's actual choice is
        // visible.
        peerChoiceAnimView.setVisibility(View.GONE);
        oneMorePlayButton.setVisibility(View.VISIBLE);
        timeCounterContainer.setVisibility(View.GONE);
        // displayCountDown exists only when showResultDirectly is false, hence the guard.
        // Cancelling it stops the waiting timer from closing the dialog after the result is shown.
        if (!showResultDirectly) {
            displayCountDown.cancel();
        }
        // With an interval of 5, the 5150 ms timer labels the button "(5)" down to "(1)", then
        // "(0)", then the plain label after 100 ms. When it finishes it neither clicks the button
        // nor closes the dialog.
        oneMoreCountDown = new CountDownTimer(resultIntervalSeconds * 1000 + 150, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String text = getContext().getResources().getString(R.string.chat_room_challenge_one_more_play) + "(" + String.valueOf(millisUntilFinished / 1000) + ")";
                oneMorePlayButton.setText(text);
            }

            @Override
            public void onFinish() {
                String text = getContext().getResources().getString(R.string.chat_room_challenge_one_more_play) + "(" + String.valueOf(0) + ")";
                oneMorePlayButton.setText(text);
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        oneMorePlayButton.setText(R.string.chat_room_challenge_one_more_play);
                    }
                }, 100);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.one_more_play:
                // Posts 40120218 carrying the peer id from getScore() before closing.
                MessageProxy.sendMessage(40120218, ChallengeManager.getScore());
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // This pairs with the register and speaking-limit calls in onCreate, so both are undone
        // whichever path closed the dialog.
        MessageProxy.unregister(messageCodes, handler);
        RoomUIManager.setSpeakLimited(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void dismiss() {
        if (ActivityHelper.isActivityRunning(activity)) {
            super.dismiss();
        }
    }

}
