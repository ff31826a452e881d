/*
 * Shows the task screen: a sign-in day strip as the list header, a task list that TaskListManager
 * fills through TaskAdapter, and a floating coin label. onInitView builds the views, onInitData
 * loads data and fills the adapter, and every onResume asks the server again for the user's task
 * list and rookie list. Replies arrive as registered messages that refresh the list, play a coin
 * sound, claim share rewards or open follow-up screens. When the adapter reports where a reward
 * was claimed, the coin label pops up over that spot with a sound while touches are blocked, then
 * it is reset and the status is refreshed again.
 */
package task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.SignInPlugin;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.ui.SignInDaysView;

import common.util.BadgeManager;
import common.util.UserCardManager;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

import message.ChatUI;

import profile.helper.LabelManager;

import task.data.TaskContentInfo;
import task.manager.GrowthTaskLoader;
import task.manager.TaskListManager;
import task.manager.TaskManager;
import task.adapter.TaskAdapter;

import werewolf.event.WerewolfManager;

public class TaskUI extends BaseActivity implements TaskAdapter.LocationCallback {

    private TaskAdapter adapter;
    private ListView listView;
    private TextView coinView;

    private int taskCounter = 0;

    private SignInPlugin signInPlugin;
    private SignInDaysView signInDaysView;

    private SoundPool soundPool;
    private int soundId;

    /**
     * True from the moment the coin label appears until resetCoinView runs; while it is true,
     * dispatchTouchEvent swallows every touch.
     */
    private boolean isAnimating = false;

    /**
     * Message codes registered in onCreate and handled in handleMessage.
     */
    private int[] taskMessageIds = {
            40140040,
            40140018,
            40040005,
            40140029,
            40140042,
            40140046,
            40140048
    };

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TaskUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_task_new);
        registerMessages(taskMessageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.task_1));
        coinView = findViewById(R.id.task_coin);
        signInDaysView = new SignInDaysView(this);
        initSignIn();
        listView = (ListView) findViewById(R.id.new_task_list);
        // The header is added as not selectable, so tapping the sign-in strip does not reach the
        // adapter's item click listener.
        listView.addHeaderView(signInDaysView, null, false);
    }

    @Override
    protected void onPreInitView() {
        // A single-stream pool on the music stream: API 21 and later use the builder, and older
        // releases use the legacy constructor with the same stream count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        soundId = soundPool.load(getContext(), R.raw.task_receive_coin, 1);
    }

    @Override
    protected void onInitData() {
        SignInManager.initDailyImage();
        LabelManager.loadAllLabels();
        GrowthTaskLoader.loadProgressItems();
        // The task type is set to 0 before the adapter is created and the list is filled.
        TaskManager.getInstance().setTaskType(0);
        adapter = new TaskAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        refreshTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        // Nothing is requested while the network is unavailable, that is, while
        // showNetworkUnavailableIfNeed returns true.
        if (!showNetworkUnavailableIfNeed()) {
            TaskRequest.queryUserTaskList();
            TaskRequest.getRookieList();
        }
    }

    private void refreshTasks() {
        // Group and disabled positions are set before the items, so they are already in place when
        // notifyDataSetChanged redraws the list.
        adapter.setGroupPositions(TaskListManager.getGroupStartIndexes());
        adapter.setDisabledPositions(TaskListManager.getSpecialIndexes());
        List<TaskContentInfo> tasks = TaskListManager.getTaskItems();
        adapter.setItems(tasks);
        adapter.notifyDataSetChanged();
        boolean hasBonus = false;
        // Any task with status 2 sets hasBonus; for statuses [1, 2, 0] the loop stops at the
        // second item. Tasks with null status info never count.
        for (TaskContentInfo taskInfo : tasks) {
            if (taskInfo.getTaskStatusInfo() != null && taskInfo.getTaskStatusInfo().getStatus() == 2) {
                hasBonus = true;
                break;
            }
        }
        // The bonus flag updates the badge and is also stored in TaskListManager.
        BadgeManager.setFlagAndRefresh(hasBonus);
        TaskListManager.setHasBonus(hasBonus);
    }

    private void initSignIn() {
        signInPlugin = new SignInPlugin(this, signInDaysView);
        signInPlugin.initSignInPlugin();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40040005: {
                // arg1 0 means the share succeeded; arg2 6 or 7 chooses which stats event is
                // logged, and both claim the pending reward. A success with any other arg2 does
                // nothing, and a non-zero arg1 shows the failure toast.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 6) {
                        StatsHelper.onEvent(getContext(), "event_task_share_to_wx", "从任务分享语玩到微信好友");
                        adapter.claimPendingReward();
                    } else if (msg.arg2 == 7) {
                        StatsHelper.onEvent(getContext(), "event_task_share_to_wx_zone", "从任务分享语玩到微信朋友圈");
                        adapter.claimPendingReward();
                    }
                } else {
                    showToast(R.string.share_toast_failed);
                }
                break;
            }
            case 40140040: {
                playCoinSound();
                break;
            }
            case 40140042: {
                refreshTasks();
                break;
            }
            case 40140048: {
                TaskListManager.cancelTaskRequest();
                break;
            }
            case 40140046: {
                // The task status is refreshed before the result is checked, so it is refreshed
                // for failures too.
                refreshStatus();
                if (msg.arg1 == 0) {
                    if (msg.obj != null) {
                        try {
                            // msg.obj must hold an Integer; any exception from the cast or from
                            // opening the chat is printed and ignored.
                            ChatUI.startWithCalling(this, (int) msg.obj, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.arg1 == 1020034) {
                    AppUtils.showToast(getString(R.string.invitation_fail_already_done));
                } else if (msg.arg1 == 1020050) {
                    // A master card gender type of 1 selects the male-master wording of the tip.
                    boolean isMaleMaster = UserCardManager.getMasterCard().getGenderType() == 1;
                    AppUtils.showToast(TaskListManager.getApprenticeNoDataTip(isMaleMaster));
                } else {
                    AppUtils.showToast(getString(R.string.invitation_fail));
                }
                break;
            }
            case 40140018: {
                if (msg.arg1 == 0) {
                    // Both 0 and 1020036 open the limited-time task screen.
                    LimitTimeTaskUI.start(TaskUI.this);
                } else if (msg.arg1 == 1020036) {
                    LimitTimeTaskUI.start(TaskUI.this);
                } else if (msg.arg1 == 1020049) {
                    // 非搭讪人数不足
                    showToast(R.string.task_limit_stranger_no_enough);
                } else {
                    showToast(R.string.chat_room_game_start_fail_tip);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a coin animation runs, this returns true without dispatching, so the screen
        // ignores all touches.
        return isAnimating || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLocationReady(int x, int y, Point coin, int value) {
        startCoinAnimation(x, y, coin, value);
    }

    private void startCoinAnimation(int width, int height, Point coin, int value) {
        // The coin origin is centred in the area the adapter reported and converted to coordinates
        // relative to the label; the target is one label height above it.
        Point basePoint = computeCoinOrigin(width, height, coin);
        Point origin = toLocalPoint(basePoint);
        Point target = new Point(origin);
        target.y -= coinView.getHeight();
        animateCoinTo(origin, target, value);
    }

    private void animateCoinTo(Point point, Point endPoint, int coinValue) {
        try {
            // Moves the coin label to its start position at once, then shows and pops it up
            PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("x", point.x);
            PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat("y", point.y);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(coinView, valuesHolder1, valuesHolder2);
            // A zero duration moves the label instantly; the visible part of the effect starts in
            // onAnimationEnd.
            animator.setDuration(0);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Touch blocking begins only once the label has been moved and is about to
                    // appear.
                    isAnimating = true;
                    playCoinSound();
                    coinView.setText("+" + String.valueOf(coinValue));
                    coinView.setVisibility(View.VISIBLE);
                    fadeOutCoin(endPoint);
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the label is reset, which also clears isAnimating so touches are not left
            // blocked.
            resetCoinView();
        }
    }

    private void fadeOutCoin(Point point) {
        try {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_up_task_coin);
            fadeOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the pop-up animation the label is reset and the task status is
                    // requested again.
                    resetCoinView();
                    refreshStatus();
                }
            });
            coinView.startAnimation(fadeOutAnim);
        } catch (Exception e) {
            e.printStackTrace();
            resetCoinView();
        }
    }

    private void resetCoinView() {
        // Returning the label to 0,0 matters for toLocalPoint, which measures the label's own
        // screen position as the reference point.
        coinView.setX(0);
        coinView.setY(0);
        coinView.setAlpha(1);
        coinView.setText("");
        coinView.setVisibility(View.INVISIBLE);
        isAnimating = false;
    }

    private Point toLocalPoint(Point point) {
        if (point == null) {
            return null;
        }
        Point p = ViewHelper.getLocationOnScreen(coinView);
        // With the label resting at 0,0, its screen position is the offset of its parent, so the
        // subtraction gives coordinates in the parent. Example: a point at (300, 500) and a label
        // at (40, 120) on screen give (260, 380).
        return new Point(point.x - p.x, point.y - p.y);
    }

    private Point computeCoinOrigin(int widthSpace, int heightSpace, Point location) {
        // Example: location (100, 200), area width 120, label width 40 and 6 dp equal to 18 px
        // give x = 100 + 40 - 18 = 122; y is computed the same way with an 8 dp shift.
        int x = location.x + (widthSpace - coinView.getWidth()) / 2 - ViewHelper.dp2px(getContext(), 6);
        int y = location.y + (heightSpace - coinView.getHeight()) / 2 - ViewHelper.dp2px(getContext(), 8);
        return new Point(x, y);
    }

    private void playCoinSound() {
        // The sound is suppressed when the single match is blocked, a call is active, the match
        // game is supported, a single match is in progress or a werewolf game is being joined.
        boolean flag = !ChatRoomManager.isSingleMatchBlocked() && !CallManager.isInCall()
                && !MatchGameManager.isSupported() && !SingleMatchManager.isMatching() && !WerewolfManager.isJoining();
        if (flag && soundPool != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0F);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are handed straight to the adapter.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance is handled by the adapter.
        adapter.handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The sign-in plugin is cleared and the sound pool released after super.onDestroy; release
        // is skipped if the pool is already null.
        super.onDestroy();
        signInPlugin.clear();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

}
