/*
 * Shows a limited-time task screen with a selectable grid of recent user ids. The user can send
 * friend requests to every selected id that is not already a friend, and the screen counts down
 * the task's remaining time. onInitData fills the grid from TaskListManager and sends requests
 * whose replies come back through handleMessage: message 40140017 refreshes the user ids, and
 * message 40140010 supplies the seconds left. A java.util.Timer then decrements leftTime once a
 * second on its own thread and posts message 1, which handleMessage turns into the formatted time
 * label. The countdown closes the screen once it passes zero, and onDestroy cancels it.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.config2.ConfigKey;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.LogTraceHelper;
import common.widget.WrapHeightGridView;

import friend.manager.FriendManager2;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import task.adapter.UserSelectAdapter;
import task.manager.TaskListManager;

public class LimitTimeTaskUI extends BaseActivity {
    public static boolean isPendingTask = false;
    public static boolean isTaskReady = false;

    private TextView timeText;
    private TextView tipText;
    private WrapHeightGridView taskGrid;

    private UserSelectAdapter adapter;


    private int leftTime;
    private Timer timer = null;
    private TimerTask timerTask = null;



    /**
     * Message ids this screen registers for; each has a case in handleMessage, and 1 is also the
     * id the countdown task posts to itself.
     */
    private int[] messageIds = new int[]{
            40140017,
            40060008,
            40140010,
            1
    };


    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40140017: {
                // An arg1 of 0 is treated as success; any other value leaves the grid and the
                // apply button unchanged.
                if (message.arg1 == 0) {
                    // The apply button is hidden in onInitData when there were no recent ids, so
                    // it is revealed here once the reply brings at least one.
                    if (TaskListManager.getRecentIds().size() > 0)
                        findViewById(R.id.task_apply_all_friend).setVisibility(View.VISIBLE);
                    adapter.updateUserIds(TaskListManager.getRecentIds());
                }
            }
            break;
            case 40140010: {
                if (message.arg1 == 0) {
                    Map<String, Object> map = (Map<String, Object>) message.obj;
                    int taskId = (int) map.get("task_id");
                    int taskType = (int) map.get("task_type");
                    // Only the reply for task type 2 and task id 1 starts the countdown, the same
                    // pair passed to querySpecialTaskInfo in onInitData; replies for other tasks
                    // are ignored.
                    if (taskType == 2) {
                        if (taskId == 1) {
                            leftTime = (int) map.get("left_time");
                            startCountdown();
                        }
                    }
                } else {
                    // A failed query leaves no time to count down, so the screen closes.
                    finish();
                }
            }
            break;
            case 1:
                // Posted once per second by the countdown task; updateTimeText reads the leftTime
                // field, not the message argument.
                updateTimeText();
                break;
            case 40060008:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Context context) {
        LogTraceHelper.logTraceTemp(1);
        Intent intent = new Intent(context, LimitTimeTaskUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_limit_time_task);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.task_time_limit_task_title));

        timeText = findViewById(R.id.text_limit_task_time);
        tipText = findViewById(R.id.text_limit_task_time_tip);
        taskGrid = findViewById(R.id.limit_task_list);

        timeText.setVisibility(View.GONE);

        // Sends a default friend request to each selected id, skipping ids that FriendManager2
        // reports as normal friends; a null or empty selection sends nothing.
        findViewById(R.id.task_apply_all_friend).setOnClickListener(new OnSingleClickListener(5000) {
            @Override
            public void onSingleClick(View v) {
                LogTraceHelper.logTraceTemp(2);

                Set<Integer> ids = adapter.getSelectedIds();
                if (ids != null && ids.size() > 0) {
                    for (int id : ids) {
                        if (FriendManager2.isNormalFriend(id)) {
                            continue;
                        }
                        FriendManager2.sendDefaultFriendRequest(LimitTimeTaskUI.this, id,
                                7, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        List<Integer> recentId = TaskListManager.getRecentIds();
        // Shown by default and hidden only when there are no recent ids; in that case the guide
        // rookie list is requested, and its 40140017 reply can make the button visible again.
        findViewById(R.id.task_apply_all_friend).setVisibility(View.VISIBLE);
        if (recentId == null || recentId.size() <= 0) {
            findViewById(R.id.task_apply_all_friend).setVisibility(View.GONE);
            requestGuideRookieList();
        }
        // handleMessage also uses this adapter for messages 40140017 and 40060008.
        adapter = new UserSelectAdapter(this, recentId);
        taskGrid.setAdapter(adapter);
        taskGrid.setOnItemClickListener(adapter);
        updateTipText();
        // The remaining time is queried only when the network check passes; otherwise no countdown
        // starts and the time label stays hidden.
        if (!showNetworkUnavailableIfNeed()) {
            TaskRequest.querySpecialTaskInfo(2, 1);
        }

        adapter.setSelectionCallback(new Callback() {
            @Override
            public void onCallback(int code, int msg, Object object) {
                updateApplyButton(code, msg, (Boolean)object);
            }

            @Override
            public void onTimeout(int code) {

            }

            // Enables the apply button only while at least one user is selected; the callback's
            // type, time and state arguments are not used.
            public void updateApplyButton(int type, int time, Boolean state) {
                if (adapter.getSelectedIds().size() == 0) {
                    findViewById(R.id.task_apply_all_friend).setEnabled(false);
                } else {
                    findViewById(R.id.task_apply_all_friend).setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops decrementing and posting messages after the screen
        // is destroyed.
        stopCountdown();
    }

    private void requestGuideRookieList() {
        if (!showNetworkUnavailableIfNeed()) {
            TaskRequest.getGuideRookieList();
        }
    }

    private void updateTipText() {
        // A non-empty configured text overrides the built-in tip string resource.
        String content = ConfigKey.getString(ConfigKey.TASK_TIME_LIMIT_TEXT_NEW, "");
        if (!TextUtils.isEmpty(content)) {
            tipText.setText(content);
        } else {
            tipText.setText(R.string.task_limit_time_task_tip);
        }
    }


    private void startCountdown() {
        // Clearing both fields first forces a new Timer and TimerTask, because a cancelled Timer
        // or an already scheduled TimerTask cannot be scheduled again. This also makes the null
        // checks below always true here.
        stopCountdown();
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Decrements before posting. A starting leftTime of 3 posts 2, 1 and 0 at
                    // one-second intervals, and on the fourth tick, at -1, the activity finishes.
                    // This runs on the timer thread, not the UI thread.
                    leftTime--;
                    if (leftTime >= 0) {
                        MessageProxy.sendMessage(1, leftTime);
                    } else {
                        LimitTimeTaskUI.this.finish();
                    }
                }
            };
        }
        if (timer != null && timerTask != null)
            timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Does nothing when no countdown is running; resetting both fields to null lets startCountdown
     * build new objects.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void updateTimeText() {
        timeText.setVisibility(View.VISIBLE);
        String hour = "00:";
        String min = "00:";
        String sec = "00";

        // Splits the seconds into hours, minutes and seconds, zero-padding parts below 10. For
        // example, 3725 gives hInt 1, mInt 62 - 60 = 2 and sInt 3725 - 3600 - 120 = 5, shown as
        // 01:02:05. A value of zero or less keeps the default 00:00:00.
        if (leftTime > 0) {
            int hInt = leftTime/3600;
            hour = hInt < 10 ? "0" + hInt + ":" : hInt + ":";

            int mInt = leftTime / 60 - hInt * 60;
            min = mInt < 10 ? "0"+mInt+":" : mInt+":";

            int sInt = leftTime - 3600 * hInt - 60 * mInt;
            sec = sInt < 10 ? "0"+sInt : "" + sInt;
        }

        String time = hour + min + sec;
        String text = String.format(getString(R.string.task_time_limit_task_time), time);
        timeText.setText(text);
    }
}
