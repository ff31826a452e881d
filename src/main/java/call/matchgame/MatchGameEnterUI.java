/*
 * Shows the waiting screen while a match-game call is being set up, with six avatars circling the
 * user's own avatar. onInitView lays out the avatar views and, once the ring view has a size,
 * builds an endless rotation animator. onInitData first waits for other audio to stop before the
 * music toggle works, then after two seconds starts the call and arms a 30-second timeout message.
 * handleMessage closes the screen on the match result, on a lost connection or on that timeout.
 * All of these share the activity handler's queue, which is why the exits clear it.
 */
package call.matchgame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import booter.config.ConnectionManager;
import booter.config.ConnectionState;

import call.matchgame.controller.MatchGameManager;

import chatroom.core.manager.ChatRoomHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.audio.AudioPlayerManager;
import common.image.AvatarOrnamentHelper;
import common.header.StatusBarUtils;
import common.ui.BaseActivity;
import common.widget.SoundWaveView;

import java.util.Random;

public class MatchGameEnterUI extends BaseActivity {
    private ImageView musicSwitch;
    private RecyclingImageView avatar;
    private TextView tipsText;
    private SoundWaveView voiceWave;
    /**
     * Assigned only inside the first global-layout callback, so it stays null until the ring view
     * has been laid out. It is set back to null on the match result and in onDestroy.
     */
    ValueAnimator animator;
    private View roundView;
    private View[] avatarViews;
    /**
     * Index i fixes each avatar's angle offset at i * 60 degrees, so these six ids fill the whole
     * circle.
     */
    private int[] avatarIds = new int[]{R.id.avatar1, R.id.avatar2, R.id.avatar3, R.id.avatar4, R.id.avatar5, R.id.avatar6};

    public static void start(Context context) {
        context.startActivity(new Intent(context, MatchGameEnterUI.class));
    }

    /**
     * Registered in onCreate so handleMessage receives them. Message 1 is not listed because it is
     * sent straight to this activity's own handler.
     */
    private int[] messageIds = new int[]{
            40250002,
            40000026
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // Message 1 is the local timeout posted in onInitData. Both the match result and a
        // connection failure remove it, the music poll and the pending call start, so none of
        // them runs after this screen has already closed.
        switch (msg.what) {
            case 40250002:
                animator.cancel();
                animator = null;
                getHandler().removeCallbacksAndMessages(null);
                // Only result code 0 opens the game screen. Any other code just closes this
                // screen.
                if (msg.arg1 == 0) {
                    MatchGameUI.startMatchGame(this);
                }
                // Match music is stopped before finishing, whatever the result was.
                MatchGameManager.playMatchSound(false);
                finish();
                break;
            case 40000026: {
                // Only these three states end the wait. Any other connection state leaves the wait
                // and the 30-second timeout running.
                if (ConnectionManager.getState() == ConnectionState.FAILED
                        || ConnectionManager.getState() == ConnectionState.OFFLINE
                        || ConnectionManager.getState() == ConnectionState.UNREACHABLE) {
                    AppUtils.showToast(R.string.common_network_error);
                    MatchGameManager.exitMatch();
                    getHandler().removeCallbacksAndMessages(null);
                    MatchGameManager.setStarting(false);
                    finish();
                }
                break;
            }
            case 1:
                // matching timed out
                MatchGameManager.exitMatch();
                MatchGameManager.setStarting(false);
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_match_game_enter);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        musicSwitch = findViewById(R.id.enter_music_switch);
        StatusBarUtils.applyStatusBarPaddingSdk23(musicSwitch);
        avatar = findViewById(R.id.avatar);
        voiceWave = findViewById(R.id.self_voice_anim_view);
        tipsText = findViewById(R.id.tips);
        roundView = findViewById(cn.velmeria.lmkit.R.id.round);
        avatarViews = new View[avatarIds.length];
        for (int i = 0; i < avatarIds.length; i++) {
            avatarViews[i] = findViewById(avatarIds[i]);
        }
        // The icon starts from the stored sound setting, so it matches whatever was chosen on an
        // earlier visit.
        musicSwitch.setImageResource(MatchGameManager.isSoundEnabled() ? R.drawable.match_game_enter_music_enable : R.drawable.match_game_enter_music_disable);
        musicSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Flips the stored setting, then updates the icon and starts or stops the match
                // sound to agree with it.
                boolean enable = !MatchGameManager.isSoundEnabled();
                MatchGameManager.setSoundSetting(enable);
                musicSwitch.setImageResource(enable ? R.drawable.match_game_enter_music_enable : R.drawable.match_game_enter_music_disable);
                MatchGameManager.playMatchSound(enable);
            }
        });
        // Stays disabled until musicSettingRunnable sees no other audio playing, so the toggle
        // cannot start match sound on top of it.
        musicSwitch.setEnabled(false);
        roundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the animator is built once. Later layout
                // passes would otherwise create and start more animators.
                roundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // halfWidth is both the radius and the centre offset. Each result is the avatar's
                // top-left corner. With halfWidth 100 and progress 0, avatar 0 goes to (100, 0).
                // Avatar 1 gets sin(-60°) = -0.866 and cos = 0.5, which gives (186, 50).
                int halfWidth = roundView.getWidth() / 2;
                // rotates the avatars around the circle, 60 degrees apart
                animator = ObjectAnimator.ofFloat(null, new com.transitionseverywhere.utils.FloatProperty() {
                    @Override
                    public void setValue(Object target, float progress) {
                        for (int i = 0; i < avatarViews.length; i++) {
                            placeAvatar(avatarViews[i], (int) (halfWidth - halfWidth * Math.sin(0 - progress - Math.toRadians(i * 60))), (int) (halfWidth - halfWidth * Math.cos(0 - progress - Math.toRadians(i * 60))));
                        }
                    }
                }, 0, (float) (2 * Math.PI)
                ).setDuration(8000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setStartDelay(500);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });
            }
        });
    }

    @Override
    protected void onInitData() {
        // Checks every 300 ms while the shared audio player is busy. Only once it is idle is the
        // toggle enabled and match sound started, and that happens only if sound is on.
        Runnable musicSettingRunnable = new Runnable() {
            @Override
            public void run() {
                if (AudioPlayerManager.getInstance().isPlaying()) {
                    getHandler().postDelayed(this, 300);
                } else {
                    musicSwitch.setEnabled(true);
                    if (MatchGameManager.isSoundEnabled()) {
                        MatchGameManager.playMatchSound(true);
                    }
                }
            }
        };
        getHandler().postDelayed(musicSettingRunnable, 300);
        // After two seconds, a connected device starts the call and arms the 30-second timeout.
        // Without a network the starting flag is cleared and the music poll is removed before the
        // screen closes, so nothing runs on a finished activity.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkHelper.isConnected(MatchGameEnterUI.this)) {
                    MatchGameManager.startCall(MatchGameManager.getSceneId());
                    getHandler().sendEmptyMessageDelayed(1, 30 * 1000);
                } else {
                    MatchGameEnterUI.this.showToast(R.string.common_network_error);
                    MatchGameManager.setStarting(false);
                    getHandler().removeCallbacks(musicSettingRunnable);
                    finish();
                }
            }
        }, 2000);
        AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), avatar, ChatRoomHelper.getAvatarOptions());
        voiceWave.setVisibility(View.VISIBLE);
        voiceWave.start();
        String[] arr = getResources().getStringArray(R.array.match_game_enter_tips);
        // The tips array must not be empty, because nextInt rejects a bound of zero. A bound of 5,
        // for example, picks an index from 0 to 4.
        tipsText.setText(arr[new Random().nextInt(arr.length)]);
    }

    @Override
    protected void onDestroy() {
        // This can already be null if layout never happened or the match result cleared it.
        if (animator != null) {
            animator.end();
            animator = null;
        }
        // Match sound is stopped on every way out, including the network and timeout exits that do
        // not stop it themselves.
        MatchGameManager.playMatchSound(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the user cannot leave mid-match. Only the match result,
            // a connection failure, a missing network or the timeout close the screen.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the view's bounds directly, keeping its current width and height, with (l, t) as its
     * top-left corner. This runs on every animation frame.
     */
    private void placeAvatar(View view, int l, int t) {
        view.layout(l, t, l + view.getWidth(), t + view.getHeight());
    }
}
