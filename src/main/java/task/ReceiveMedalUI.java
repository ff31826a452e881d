/*
 * Presents claimable medal rewards one at a time, always showing the head of the rewards list
 * passed in the intent. Tapping the button claims that reward. Message 40140035 with arg1 of 0
 * drops the head and shows the next reward; any other result shows a failure toast and closes.
 * When the list is empty, the master user's medal list is re-queried and the screen closes with a
 * fade. The back key is swallowed, so the screen closes only through these paths.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import task.data.TaskItem;
import task.data.TaskRewardInfo;
import task.image.ImageUrlLoader;
import task.manager.TaskRelationHelper;

public class ReceiveMedalUI extends BaseActivity implements View.OnClickListener {
    /**
     * The head of the list is the reward on display; handleMessage removes it after each
     * successful claim.
     */
    private List<TaskRewardInfo> rewards;
    private RecyclingImageView medalIcon;
    private TextView medalText;
    private Animation heartAnimation;

    private ImageOptions imageOptions;


    private int[] messageIds = new int[]{
            40140035
    };

    public static void start(Context context, ArrayList<TaskRewardInfo> rewards) {
        Intent intent = new Intent(context, ReceiveMedalUI.class);
        intent.putExtra("receive_medal", rewards);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40140035:
                if (msg.arg1 == 0) {
                    if (!rewards.isEmpty()) {
                        rewards.remove(0);
                    }
                    showCurrentReward();
                } else {
                    showToast(R.string.task_growth_get_reward_fail);
                    finish();
                }
                break;
                default:
                    break;
        }
        return false;
    }


    @Override
    protected void onPreInitView() {
        // The list arrives as the Serializable extra put into the intent by start.
        rewards = (List<TaskRewardInfo>) getIntent().getSerializableExtra("receive_medal");
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        // The same placeholder is shown while loading and when loading fails.
        builder.showImageOnLoading(R.drawable.default_avatar_medal);
        builder.showImageOnFail(R.drawable.default_avatar_medal);
        imageOptions = builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_receive_medal_dialog);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        medalIcon = findViewById(R.id.item_receive_medal_icon);
        medalText = findViewById(R.id.item_receive_medal_text);
        $(R.id.item_receive_medal_button).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        showCurrentReward();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_receive_medal_button) {
            if (showNetworkUnavailableIfNeed()) {
                    finish();
            }
            if (!rewards.isEmpty()) {
                // Claims the reward at the head of the list; handleMessage advances only when
                // message 40140035 reports success.
                TaskRequest.receiveMedal(rewards.get(0).getRewardId());
            }
        }
    }

    private void showCurrentReward() {
        if (!rewards.isEmpty()) {
            TaskRewardInfo reward = rewards.get(0);
            TaskItem item = TaskRelationHelper.findNodeById(reward.getRewardId());
            // For reward type 3, the node found by reward id is followed once more, using its
            // getTotal value as another node id, and that node's image and route text are shown.
            if (item != null && reward.getRewardType() == 3) {
                item = TaskRelationHelper.findNodeById(item.getTotal());
            }
            if (item != null) {
                ImageUrlLoader.loadImage(String.valueOf(item.getTaskId()), medalIcon, imageOptions);
                medalText.setText(item.getRoute());
                heartAnimation  = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating);
                medalIcon.startAnimation(heartAnimation);
            } else {
                // When no node matches, the reward stays at the head and only a toast is shown, so
                // the button still tries to claim it.
                showToast(R.string.task_growth_get_reward_fail);
            }
        } else {
            // Once every reward has been handled, the master user's medals are re-queried before
            // closing.
            TaskRequest.queryMedalList(0, MasterManager.getMasterId());
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every way this screen closes.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the dialog cannot be dismissed while rewards remain.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
