/*
 * Adapts a list of TaskContentInfo rows into task items, each with an optional group header, icon,
 * title with progress, coin tip and an action button whose text, colours and countdown timers
 * follow the task type and status. Clicks are accepted at most once per second and are routed by
 * task type to claiming a reward, opening a screen, calling a server request or starting a share.
 * Share tasks record pendingTask and the clicked button, and shareCallback claims the reward when
 * a share reports success; the host must forward handleIntent and onActivityResult so the share
 * channels can report. Reward claims run through TransactionManager, and the coin count that comes
 * back is handed to LocationCallback along with the button's size and screen position.
 * Group-header rows and disabled rows come from setGroupPositions and setDisabledPositions.
 */
package task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.TaskApi;

import api.cpp.request.MessageRequest;
import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.wxapi.WXAPI;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import common.model2.TaskDetail;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.widget.TimerText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import login.RequestVerifyCodeUI;

import message.ChatUI;

import moment.MomentEditUI;

import profile.ModifyProfileUI;
import profile.label.MyLabelEditUI;

import share.AppIconCache;
import share.InviteCodeProvider;
import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareListener;
import share.WechatShare;

import task.InviteTaskUI;
import task.InviteUserListUI;
import task.LimitTimeTaskUI;
import task.data.RookieInfo;
import task.data.TaskContentInfo;
import task.data.TaskProgress2;
import task.data.TaskStatusInfo;
import task.manager.GrowthTaskLoader;
import task.manager.TaskListManager;
import task.manager.TaskManager;

import chatroom.roomlist.manage.RoomListManager;

public class TaskAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Used for strings and network checks, and cast to Activity or BaseActivity in openTaskTarget,
     * so those paths need an activity context.
     */
    private Context context;
    /**
     * Receives the coins from a completed reward claim; while it is null, RewardCoinHandler drops
     * the result.
     */
    private LocationCallback listener;
    /**
     * Adapter positions where a group starts: the row at such a position shows the group header,
     * and the row just before it hides its bottom divider.
     */
    private List<Integer> groupPositions;
    /**
     * Positions that isEnabled reports as disabled.
     */
    private List<Integer> disabledPositions;

    /**
     * The share channels are kept in fields so handleIntent and onActivityResult can forward
     * results to them later; each share of that kind replaces the stored one.
     */
    private ShareCopyChannel wechatShare;
    private ShareBridge.WechatFriendsCallback sessionShare;
    private ShareBridge.WechatTimelineCallback timelineShare;
    /**
     * Read once, when the adapter is constructed, and reused for every share.
     */
    private String shareText = InviteCodeProvider.getAppContent();

    /**
     * pendingTask is set only when a share task is started, while lastButton is set on every
     * accepted click; shareCallback and claimPendingReward pair them, so after a share the button
     * may belong to a later click.
     */
    private TaskContentInfo pendingTask;
    private TextView lastButton;

    /**
     * Set after every shareTask call and cleared at the end of each onActivityResult; it gates
     * forwarding to the session and timeline channels but not to the copy channel.
     */
    private boolean pendingShare = false;//标记是否需要分享

    /**
     * Both hold the last bound row's status time and are overwritten on every bind; they only feed
     * the countdown arithmetic in bindButton.
     */
    private int lastResetSeconds = 0;
    private int limitSeconds = 0;
    private boolean isSharing = false;
    /**
     * For result types 5, 8 and 9, a platform code of 0 claims the pending task's reward and any
     * other code shows the failure toast; other types are ignored.
     */
    ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShareResult(int type, int platform, Object object) {
            switch (type) {
                case 5:
                case 8:
                case 9:
                    if (platform == 0) {
                        claimReward(pendingTask, lastButton);
                    } else {
                        AppUtils.showToast(R.string.share_toast_failed);
                    }
                    break;
            }

        }

        @Override
        public void onShareFailed() {
            AppUtils.showToast(R.string.share_toast_failed);
        }

        @Override
        public void onShareCancelled() {

        }
    };
    /**
     * Time in milliseconds of the last click that was accepted; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    /**
     * Both position lists start empty and non-null, because the setters clear and refill them
     * rather than replace them.
     */
    public TaskAdapter(Context context) {
        super(context);
        this.context = context;
        groupPositions = new ArrayList<Integer>();
        disabledPositions = new ArrayList<Integer>();
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * Only the copy channel, created for share task id 2, takes intents; before such a share this
     * does nothing.
     */
    public void handleIntent(Intent intent) {
        if (wechatShare != null) {
            wechatShare.handleShareResult(intent);
        }
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getContentView((TaskContentInfo) item, position, convertView, parent);
    }

    /**
     * Inflates and looks up child views only when there is no view to recycle, caching them in a
     * ViewHolder tag; a recycled view is just rebound.
     */
    public View getContentView(TaskContentInfo contentInfo, int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_task_content, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.item_task_group_name);
            holder.divider = convertView.findViewById(R.id.item_task_group_layout);
            holder.groupDescribe = (TextView) convertView.findViewById(R.id.item_task_group_describe);
            holder.contentIcon = (ImageView) convertView.findViewById(R.id.item_task_content_icon);
            holder.contentTitle = (TextView) convertView.findViewById(R.id.item_task_content_title);
            holder.contentTip = (TextView) convertView.findViewById(R.id.item_task_content_tip);
            holder.actionButton = (TextView) convertView.findViewById(R.id.item_task_content_but);
            holder.timerPrimary = (TimerText) convertView.findViewById(R.id.duration_time);
            holder.timerSecondary = (TimerText) convertView.findViewById(R.id.duration_time_1);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.task_content_layout);
            holder.dividerTask = convertView.findViewById(R.id.divider_task);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindContent(contentInfo, position, holder);
        return convertView;
    }

    @SuppressLint("SetTextI18n")
    private void bindContent(final TaskContentInfo taskInfo, int position, final ViewHolder holder) {
        TaskDetail taskDetail = taskInfo.getTaskDetail();
        holder.divider.setVisibility(View.GONE);
        holder.dividerTask.setVisibility(View.VISIBLE);
        if (groupPositions != null && groupPositions.size() > 0) {
            for (Integer groupPosition : groupPositions) {
                if (groupPosition == null) {
                    continue;
                }

                // The Integer unboxes for this comparison. Group ids 2 and 111 get the daily
                // description and id 7 gets the single-match one; id 7 first receives the daily
                // text and is then overwritten.
                if (groupPosition == position) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.groupName.setText(taskDetail.getGroup().getName());
                    if ((taskDetail.getGroup() != null && (taskDetail.getGroup().getId() == 2||taskDetail.getGroup().getId() ==111)
                            || taskDetail.getGroup().getId() == 7)) {
                        holder.groupDescribe.setText(R.string.task_group_daily_describe);
                        if (taskDetail.getGroup().getId() == 7) {
                            holder.groupDescribe.setText(R.string.task_group_single_match_describe);
                        }
                        holder.groupDescribe.setVisibility(View.VISIBLE);
                    } else {
                        holder.groupDescribe.setVisibility(View.GONE);
                    }
                }
                // When the next row starts a group, this row hides its divider. For example, with
                // groups at 0 and 5, row 4 hides its divider and row 5 shows a header.
                if (groupPosition == position + 1) {
                    holder.dividerTask.setVisibility(View.GONE);
                }
            }
            // The icon comes from GrowthTaskLoader when it returns a non-zero resource, and task
            // id 21 falls back to the apprentice icon; in any other case the recycled image is
            // left as it was.
            if (GrowthTaskLoader.getIconRes(taskDetail.getId(),taskDetail.getType()) != 0) {
                holder.contentIcon.setImageResource(GrowthTaskLoader.getIconRes(taskDetail.getId(),taskDetail.getType()));
            } else if (taskDetail.getId() == 21){
                holder.contentIcon.setImageResource(R.drawable.icon_apprentice_task);
            }
            TaskProgress2 specialInfo = taskInfo.getTaskSpecialInfo();
            // Unless the status is 3, special types 1, 4 and 10 show the bare name and every other
            // type shows progress; at status 3 only type 5 shows progress. For example, name
            // "Chat" with current 2 and total 5 becomes "Chat(2/5)".
            if (specialInfo != null && taskInfo.getTaskStatusInfo().getStatus() != 3) {
                switch (specialInfo.getType()) {
                    case 1:
                    case 4:
                    case 10:
                        holder.contentTitle.setText(taskDetail.getName());
                        break;
                    default:
                        holder.contentTitle.setText(taskDetail.getName() + "(" + specialInfo.getCurrent() + "/" + specialInfo.getTotal() + ")");
                        break;
                }
            } else {
                if (specialInfo != null) {
                    switch (specialInfo.getType()) {
                        case 5:
                            holder.contentTitle.setText(taskDetail.getName() + "(" + specialInfo.getCurrent() + "/" + specialInfo.getTotal() + ")");
                            break;
                        default:
                            holder.contentTitle.setText(taskDetail.getName());
                            break;
                    }
                } else {
                    holder.contentTitle.setText(taskDetail.getName());
                }
            }
            holder.contentTip.setText(taskDetail.getCoins());
            bindButton(taskInfo, holder, position);
        }
    }

    /**
     * Colours are chosen by status first: 2 gives white on red, 4 gives light gray on gray, and
     * anything else gives amber on the red outline. setItemEnabled(true) then re-enables the row
     * and clears both timers, so a recycled row never keeps an old countdown; any case below that
     * needs a timer starts it afterwards.
     */
    private void bindButton(final TaskContentInfo taskInfo, ViewHolder holder, int position) {
        final TaskStatusInfo statusInfo = taskInfo.getTaskStatusInfo();
        if (statusInfo.getStatus() == 2) {
            holder.actionButton.setBackgroundResource(R.drawable.bg_task_red_solid);
            holder.actionButton.setTextColor(Color.WHITE);
        } else if (statusInfo.getStatus() == 4) {
            holder.actionButton.setBackgroundResource(R.drawable.bg_task_gray_btn);
            holder.actionButton.setTextColor(Color.LTGRAY);
        } else {
            holder.actionButton.setBackgroundResource(R.drawable.bg_task_red_but);
            holder.actionButton.setTextColor(0xFFF5B01B);
        }
        setItemEnabled(holder, true);
        switch (taskInfo.getTaskDetail().getType()) {
            case 2:
                if (statusInfo == null) {
                    return;
                }
                if (statusInfo.getTaskId() == 1) {
                    holder.actionButton.setText(context.getString(R.string.task_to_time_limit_task));
                    if (statusInfo.getTaskId() == 1) {
                        if (statusInfo.getStatus() == 2) {
                            holder.actionButton.setText(context.getString(R.string.task_growth_action));
                        } else {
                            limitSeconds = statusInfo.getTime();
                            if (limitSeconds > 0) {
                                // Remaining seconds equal the status time minus the seconds
                                // elapsed since the progress timestamp. For example, time 3600 and
                                // a progress of now minus 600 gives 3000.
                                final int duration = limitSeconds - ((int) (System.currentTimeMillis() / 1000) - statusInfo.getProgress());
                                showCountdown(holder, getString(R.string.task_time_limit_task_time_end), duration);
                            }
                        }
                    }
                } else {
                    if (statusInfo.getStatus() == 2) {
                        holder.actionButton.setText(context.getString(R.string.task_growth_action));
                    } else if (statusInfo.getStatus() == 4) {
                        holder.actionButton.setText(context.getString(R.string.task_growth_doing));
                    } else if (statusInfo.getStatus() == 0 || statusInfo.getStatus() == 1) {
                        holder.actionButton.setText(context.getString(R.string.task_to_time_limit_task));
                    } else if (statusInfo.getTaskId() == 4 || statusInfo.getTaskId() == 6 || statusInfo.getTaskId() == 7 || statusInfo.getTaskId() == 8 || statusInfo.getTaskId() == 5 || statusInfo.getTaskId() == 11) {
                        holder.actionButton.setText(context.getString(R.string.task_resetting_task));
                        setItemEnabled(holder, false);
                        holder.actionButton.setTextColor(0xFFFFC5CC);
                        holder.actionButton.setBackgroundResource(R.drawable.bg_task_reset);
                        lastResetSeconds = statusInfo.getTime();
                        if (lastResetSeconds > 0) {
                            final int duration = lastResetSeconds - ((int) (System.currentTimeMillis() / 1000) - statusInfo.getProgress());
                            showCountdown(holder, getString(R.string.task_time_limit_task_time_start), duration);
                        }
                    }
                }
                break;
            case 1://通过某种操作
                if (statusInfo == null) {
                    return;
                }
                if (statusInfo.getStatus() == 4) {
                    holder.actionButton.setText(context.getString(R.string.task_growth_doing));
                } else if (statusInfo.getStatus() != 2) {
                    holder.actionButton.setText(context.getString(R.string.task_to_time_limit_task));
                } else {
                    holder.actionButton.setText(context.getString(R.string.task_growth_action));
                }
                break;
            // Status 4 starts the secondary timer with the raw status time as its length, without
            // subtracting elapsed time as the cases above do.
            case 111:
                if (statusInfo.getStatus() == 2) {
                    holder.actionButton.setText(context.getString(R.string.task_growth_action));
                } else if (statusInfo.getStatus() == 4) {
                    holder.actionButton.setText(context.getString(R.string.invitation_is_do_apprentice_task));
                    showResetTimer(holder, statusInfo.getTime());
                } else if (statusInfo.getStatus() == 5) {
                    holder.actionButton.setText(context.getString(R.string.invitation_give_up_task_high_light_tips));
                } else if (statusInfo.getStatus() == 0 || statusInfo.getStatus() == 1) {
                    holder.actionButton.setText(context.getString(R.string.task_apprentice_limit_task));
                }
                break;
            case 3://通过某种分享
                if (statusInfo == null) {
                    return;
                }
                if (statusInfo.getStatus() == 2) {
                    holder.actionButton.setText(context.getString(R.string.task_growth_action));
                } else {
                    holder.actionButton.setText(context.getString(R.string.task_share));
                }
                break;
            // For detail id 2, a positive pending count from TaskManager switches the button to
            // the claim text and overrides the colours set above with white on red.
            default:
                if (taskInfo.getTaskDetail().getId() == 1) {
                    holder.actionButton.setText(context.getString(R.string.task_to_time_limit_task));
                } else if (taskInfo.getTaskDetail().getId() == 2) {
                    if (TaskManager.getInstance().getPendingCount() > 0) {
                        holder.actionButton.setText(context.getString(R.string.task_growth_action));
                        holder.actionButton.setBackgroundResource(R.drawable.bg_task_red_solid);
                        holder.actionButton.setTextColor(Color.WHITE);
                    } else {
                        holder.actionButton.setText(context.getString(R.string.common_manager));
                    }
                }
                break;
        }
    }

    /**
     * Configures the primary timer with the "then" prefix and the given suffix; when it reaches
     * its maximum, onTimeUp runs.
     */
    private void showCountdown(ViewHolder holder, String endDesc, int totalDuration) {
        holder.timerPrimary.setVisibility(View.VISIBLE);
        holder.timerPrimary.setOrder(0);
        holder.timerPrimary.setFormat(3);
        holder.timerPrimary.setPrefixSuffix(getString(R.string.task_time_limit_task_time_then), endDesc);
        holder.timerPrimary.setMaxDuration(totalDuration);
        holder.timerPrimary.setOnReachMax(TaskAdapter::onTimeUp);
        holder.timerPrimary.resetAndStart();
    }

    /**
     * Static, so it touches no adapter state; it submits task results only when the reported
     * duration is 0.
     */
    private static void onTimeUp(int duration) {
        if (duration == 0) {
            TaskListManager.submitTaskResults();
        }
    }

    /**
     * Whatever the flag, both timers are always hidden, stopped and blanked, so a caller that
     * wants a visible timer must start it after this call.
     */
    private void setItemEnabled(ViewHolder holder, boolean enabled) {
        holder.contentLayout.setEnabled(enabled);
        holder.actionButton.setEnabled(enabled);
        holder.timerPrimary.setVisibility(View.GONE);
        holder.timerPrimary.stopTimer();
        holder.timerPrimary.setText("");
        holder.timerSecondary.setVisibility(View.GONE);
        holder.timerSecondary.stopTimer();
        holder.timerSecondary.setText("");
    }

    /**
     * Unlike showCountdown, it sets no reach-max callback and uses an empty suffix.
     */
    private void showResetTimer(ViewHolder holder, int totalDuration) {
        holder.timerSecondary.setVisibility(View.VISIBLE);
        holder.timerSecondary.setOrder(0);
        holder.timerSecondary.setFormat(3);
        holder.timerSecondary.setPrefixSuffix(getString(R.string.task_master_task_reset_left_time), "");
        holder.timerSecondary.setMaxDuration(totalDuration);
        holder.timerSecondary.resetAndStart();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (disabledPositions != null && disabledPositions.size() > 0) {
            for (Integer disabledPosition : disabledPositions) {
                if (position == disabledPosition) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        if (curTime - lastClickTime > 1000) {
            lastClickTime = curTime;
            TaskContentInfo taskInfo = (TaskContentInfo) parent.getItemAtPosition(position);
            if (taskInfo == null || taskInfo.getTaskStatusInfo().getStatus() == 3) {
                return;
            }
            lastButton = (TextView) view.findViewById(R.id.item_task_content_but);
            handleItemAction(view, taskInfo, (TextView) view.findViewById(R.id.item_task_content_but));
        }
    }

    /**
     * Dispatches on task type. Status 2 claims the reward for types 1, 2 and 3; otherwise type 1
     * opens a screen, type 3 shares, and type 2 either runs the limited-time flow for task id 1 or
     * hands off to TaskListManager. Types other than 1, 2, 3 and 111 open the invite screens by
     * detail id.
     */
    private void handleItemAction(View view, TaskContentInfo contentInfo, TextView textView) {
        TaskStatusInfo statusInfo = contentInfo.getTaskStatusInfo();
        isSharing = false;
        switch (contentInfo.getTaskDetail().getType()) {
            case 111:
                handleTaskAction(textView, statusInfo);
                break;
            case 2:
                if (statusInfo.getTaskId() == 1) {
                    if (statusInfo.getStatus() == 0) {
                        // Status 0 first fetches the rookie list; the ids it returns are then
                        // requested in handleRewardResult.
                        TaskApi.fetchGuideRookieList(1, result -> handleRewardResult(result));
                    } else if (statusInfo.getStatus() == 1) {
                        LimitTimeTaskUI.start(getContext());
                    } else if (statusInfo.getStatus() == 2) {
                        claimReward(contentInfo, textView);
                    }
                } else {
                    if (statusInfo.getStatus() == 2) {
                        claimReward(contentInfo, textView);
                    } else {
                        TaskListManager.onTaskClicked(statusInfo.getTaskId(), getActivity());
                    }
                }
                break;
            case 1://通过某种操作
                if (statusInfo.getStatus() == 2) {
                    claimReward(contentInfo, textView);
                } else {
                    openTaskTarget(contentInfo);
                }
                break;
            case 3://通过某种分享
                if (statusInfo.getStatus() == 2) {
                    claimReward(contentInfo, textView);
                } else {
                    // Set before sharing, so that the share callback and onActivityResult know
                    // which task to claim and forward.
                    pendingTask = contentInfo;
                    shareTask(contentInfo);
                }
                break;
            default:
                if (contentInfo.getTaskDetail().getId() == 1) {
                    InviteTaskUI.start(getContext());
                } else {
                    InviteUserListUI.start(getContext());
                }
                break;
        }
    }

    /**
     * Runs only on success with non-null data, which is cast unchecked to a list of ids.
     */
    private void handleRewardResult(ApiResult2 result) {
        if (result.isSuccess() && result.getData() != null) {
            claimTaskRewards((List<Integer>) result.getData());
        }
    }

    /**
     * For status 4, the chat opens only if the button shows the apprentice-in-progress text that
     * bindButton sets for type 111, using the last entry in TaskListManager's rookie states.
     * Status 5 with a non-zero user gives up that rookie; every other case goes to onTaskClicked.
     */
    private void handleTaskAction(TextView textView, TaskStatusInfo statusInfo) {
        if (statusInfo.getStatus() == 4) {
            if (textView.getText().toString().equals(context.getString(R.string.invitation_is_do_apprentice_task))) {
                List<RookieInfo> taskStates = TaskListManager.getTaskStates();
                if (taskStates.size() > 0) {
                    RookieInfo taskState = taskStates.get(taskStates.size() - 1);
                    ChatUI.startWithCalling(context, taskState.getUserId(), false);
                }
            }
        } else if (statusInfo.getStatus() != 5 || statusInfo.getUserId() == 0) {
            TaskListManager.onTaskClicked(statusInfo.getTaskId(), getActivity());
        } else {
            MessageRequest.giveUpRookie(statusInfo.getUserId());
        }
    }

    /**
     * Sends the request only when the network is available and shows a toast otherwise.
     */
    private void claimTaskRewards(List<Integer> rookieList) {
        if (NetworkHelper.isAvailable(context)) {
            TaskRequest.fetchGuideRookieTask(rookieList);
        } else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * Maps detail ids to screens; ids 5, 7 and any others have no target and do nothing.
     */
    private void openTaskTarget(TaskContentInfo contentInfo) {
        TaskDetail taskDetail = contentInfo.getTaskDetail();
        if (taskDetail != null) {
            switch (taskDetail.getId()) {
                case 1:
                    ModifyProfileUI.launchWithAction((Activity) context, "jump_to_signature");
                    break;
                case 2:
                    ModifyProfileUI.launchWithAction((Activity) context, "jump_to_record");
                    break;
                case 3:
                    MomentEditUI.start(getContext());
                    break;
                case 4:
                    RequestVerifyCodeUI.startForCurrentMaster(context);
                    break;
                case 6:
                    MyLabelEditUI.start(getContext());
                    break;
                case 8:
                    RoomListManager.loadRoomsWithDialog((BaseActivity) context);
                    break;
                case 9:
                    ModifyProfileUI.launchWithAction((Activity) context, "jump_to_avatar");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ids 1 and 6 go straight to shareToWeChat (timeline and session) without shareCallback, so
     * they never trigger a claim from the callback; ids 2, 4 and 5 use callback channels kept in
     * fields. pendingShare is set even for ids that share nothing.
     */
    private void shareTask(TaskContentInfo contentInfo) {
        String iconFile = AppIconCache.getOrCreateIconFile(getContext(), R.raw.app_icon, null);
        String targetUrl = InviteCodeProvider.getShareTorvedorUrl();
        switch (contentInfo.getTaskDetail().getId()) {
            case 1:
                shareToWeChat(targetUrl, iconFile, false);
                break;
            case 2:
                wechatShare = new ShareCopyChannel((FragmentActivity) getContext(), shareCallback);
                wechatShare.shareText(InviteCodeProvider.getAppTitle(), shareText, InviteCodeProvider.resolveImageUrl(""), targetUrl);
                break;
            case 4:
                timelineShare = new ShareBridge.WechatTimelineCallback((FragmentActivity) getContext(), shareCallback);
                timelineShare.shareText(InviteCodeProvider.getAppTitle(), shareText, iconFile, targetUrl);
                break;
            case 5:
                sessionShare = new ShareBridge.WechatFriendsCallback((FragmentActivity) getContext(), shareCallback);
                sessionShare.shareText(InviteCodeProvider.getAppTitle(), shareText, iconFile, targetUrl);
                break;
            case 6:
                shareToWeChat(targetUrl, iconFile, true);
                break;
            default:
                break;
        }
        pendingShare = true;
    }

    /**
     * Forwards the result only to the channel that matches the pending share task's detail id,
     * then clears pendingShare so a later result is not forwarded to the session or timeline
     * channel again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingTask == null) {
            return;
        }
        TaskDetail taskDetail = pendingTask.getTaskDetail();
        if (taskDetail.getType() == 3 && taskDetail.getId() == 2) {
            if (wechatShare != null) {
                wechatShare.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (taskDetail.getType() == 3 && taskDetail.getId() == 5) {
            if (sessionShare != null && pendingShare) {
                sessionShare.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (taskDetail.getType() == 3 && taskDetail.getId() == 4) {
            if (timelineShare != null && pendingShare) {
                timelineShare.onActivityResult(requestCode, resultCode, data);
            }
        }
        pendingShare = false;
    }

    /**
     * Shows a toast and shares nothing when the WeChat app is missing or reports a supported API
     * below the fixed minimum; contact true shares to a session and false to the timeline.
     */
    private void shareToWeChat(String targetUrl, String iconFile, boolean contact) {
        IWXAPI wxApi = WXAPI.getInstance();
        if (!wxApi.isWXAppInstalled()) {
            AppUtils.showToast(R.string.share_toast_not_installed_wechat);
        } else if (wxApi.getWXAppSupportAPI() < 553779201) {
            AppUtils.showToast(R.string.share_toast_wechat_unsupport);
        } else {
            if (contact) {
                new WechatShare.WechatSessionShare((FragmentActivity) getContext()).shareText(InviteCodeProvider.getAppTitle(), shareText, iconFile, targetUrl);
            } else {
                new WechatShare.WechatTimelineShare((FragmentActivity) getContext()).shareText(InviteCodeProvider.getAppTitle(), shareText, iconFile, targetUrl);
            }
        }
    }

    /**
     * Lets the host claim for the last share task with the last clicked button; does nothing when
     * no share task is pending.
     */
    public void claimPendingReward() {
        claimReward(pendingTask, lastButton);
    }

    /**
     * Does nothing when there is no task or no network. The transaction key joins type and id with
     * no separator, so type 3 with id 2 gives "getTaskRewardCoin_32"; the transaction waits up to
     * 15000 ms, and its completed result is taken as the coin count.
     */
    public void claimReward(TaskContentInfo contentInfo, TextView rewardButton) {
        if (contentInfo != null) {
            TaskDetail taskDetail = contentInfo.getTaskDetail();
            if (NetworkHelper.isAvailable(context)) {
                RewardCoinHandler handler = new RewardCoinHandler(rewardButton);
                // a repeated transaction means the same reward request is already in flight
                if (!TransactionManager.newTransaction("getTaskRewardCoin_" + taskDetail.getType() + taskDetail.getId(),
                        Integer.valueOf(taskDetail.getId()), 15000L, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object key, Object result) {
                        handler.onCoinReceived((Integer) result);
                    }

                    @Override
                    public void onTransactionCreated(Object key, boolean repeated) {
                    }

                    @Override
                    public void onTransactionTimeout(Object key) {
                    }
                }).isRepeated()) {
                    TaskRequest.getTaskReward(taskDetail.getType(), taskDetail.getId());
                }
            }
        }
    }

    /**
     * Copies the contents, so later changes to the caller's list have no effect here; the new
     * positions apply from the next bind.
     */
    public void setGroupPositions(List<Integer> positions) {
        groupPositions.clear();
        groupPositions.addAll(positions);
    }

    /**
     * Copies the contents; isEnabled reads the new list from then on.
     */
    public void setDisabledPositions(List<Integer> positions) {
        disabledPositions.clear();
        disabledPositions.addAll(positions);
    }

    /**
     * Throws IllegalArgumentException instead of returning when the context is not an Activity.
     */
    public Activity getActivity() {
        if (!(getContext() instanceof Activity)) {
            throw new IllegalArgumentException("context of adapter is not an activity");
        }
        return (Activity) getContext();
    }

    /**
     * Receives the reward button's width, height and screen position, along with the coins, so the
     * host can place its animation from that button.
     */
    public interface LocationCallback {
        void onLocationReady(int receiverWidth, int receiverHeight, Point receiverLoc, int coins);
    }

    /**
     * 绑定布局的集合
     */
    class ViewHolder {
        TextView groupName;
        View divider;
        TextView groupDescribe;
        ImageView contentIcon;
        TextView contentTitle;
        TextView contentTip;
        TextView actionButton;
        RelativeLayout contentLayout;
        TimerText timerPrimary, timerSecondary;
        View dividerTask;
    }

    /**
     * Holds the button weakly, so a pending reward transaction does not keep a row view alive, and
     * reports the coins on the UI thread, where the view's geometry is read.
     */
    class RewardCoinHandler {

        private WeakReference<TextView> callbackView;

        public RewardCoinHandler(TextView rewardButton) {
            callbackView = new WeakReference<TextView>(rewardButton);
        }

        public void onCoinReceived(final int coins) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked when the runnable runs, not when the claim started,
                    // so clearing it in the meantime drops the result.
                    if (callbackView == null || listener == null) {
                        return;
                    }
                    TextView v = callbackView.get();
                    // The button may have been collected while the request was in flight; in that
                    // case nothing is reported.
                    if (v == null) {
                        return;
                    }
                    Point location = ViewHelper.getLocationOnScreen(v);
                    int width = v.getWidth(), height = v.getHeight();
                    listener.onLocationReady(width, height, location, coins);
                }
            });
        }
    }

}
