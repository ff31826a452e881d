/*
 * Pop for a finished task: it shows the coin reward, the task name, a claim button and a list of
 * the page's visible tasks with progress. Binding looks the task up by page type and id, declines
 * if it is missing or unnamed, and asks for the special task list. A 5 second refreshTaskData
 * transaction redraws the list when it completes. Claiming sends the reward and task list requests
 * under a per-task transaction, then sends message 40140043 and moves the queue on.
 */
package task.data;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.model2.TaskDetail;

import java.util.List;

import task.TaskPopActivity;
import task.TaskUI;
import task.manager.TaskListManager;

/**
 * 任务完成提示弹窗
 */
public class TaskDonePop extends TaskPopModel {
    /**
     * Together with pageId, identifies which page's task to show. Both are looked up again on each
     * use rather than keeping the found item.
     */
    private int pageType;
    private int pageId;

    public TaskDonePop(int pageType, int pageId) {
        this.pageType = pageType;
        this.pageId = pageId;
    }

    public TaskDonePop() {
    }

    @Override
    protected boolean bindViewData(ViewGroup pop) {
        TaskContentInfo info = TaskListManager.findTaskItem(pageType, pageId);
        // 开启请求超时
        TransactionManager.newTransaction("refreshTaskData", null, 5000L, new ClientTransaction.SimpleTransactionListener() {

            @Override
            public void onTransactionCompleted(Object requester, Object responser) {
                super.onTransactionCompleted(requester, responser);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillTaskList(pop);
                    }
                });

            }
        });
        // A false return makes TaskPopModel.show drop this pop and move on instead of showing an
        // empty dialog.
        if (info == null
                || info.getTaskDetail() == null
                || info.getTaskDetail().getName().trim().isEmpty()) {
            return false;
        }
        fillTaskDetail(pop, info);
        TaskListManager.requestSpecialTaskList();
        return true;
    }

    private void fillTaskDetail(ViewGroup pop, TaskContentInfo info) {
        TextView coinCount = pop.findViewById(R.id.pop_coin_count);
        // Prefixed with a plus sign, so 50 coins read +50.
        coinCount.setText("+" + info.getTaskDetail().parseCoins());

        TextView describe = pop.findViewById(R.id.pop_task_describe);
        describe.setText(info.getTaskDetail().getName());

        pop.findViewById(R.id.pop_task_gain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimReward(info);
            }
        });

        fillTaskList(pop);
    }

    private void fillTaskList(ViewGroup pop) {
        LinearLayout list = pop.findViewById(R.id.pop_task_list);
        // Cleared first so a redraw replaces the rows instead of adding a second set.
        list.removeAllViews();

        // Tapping anywhere on the list opens the task screen, then either shows the next queued
        // pop or closes the pop screen.
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUI.start(TaskPopActivity.getCurrent());
                onOverlayClick();
            }
        });

        List<TaskContentInfo> infoList = TaskListManager.getVisibleTasks(pageType, pageId);
        // An empty list still gets one row, drawn from a null item as the placeholder.
        if (infoList.size() == 0) {
            addTaskRow(list, null);
        } else {
            for (TaskContentInfo info : infoList) {
                addTaskRow(list, info);
            }
        }
    }

    private void addTaskRow(LinearLayout list, TaskContentInfo info) {
        LinearLayout content = (LinearLayout) LayoutInflater.from(list.getContext()).inflate(R.layout.task_done_item, list, false);
        TextView name = content.findViewById(R.id.task_name);

        if (info != null) {
            if (info.getTaskSpecialInfo() != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                SpannableString ss = new SpannableString(info.getTaskSpecialInfo().getProgress() + "");

                // Only a progress above 0 is tinted, so 0/5 keeps the default colour.
                if(info.getTaskSpecialInfo().getProgress() > 0) {
                    ForegroundColorSpan span = new ForegroundColorSpan(0xFFF23A4B);
                    ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ssb.append(info.getTaskDetail().getName());
                // A total of 1 or less shows the bare name. Progress 2 of 5 reads Name(2/5), while
                // a total of 1 reads Name.
                if(info.getTaskSpecialInfo().getTotal() > 1) {
                    ssb.append("(");
                    ssb.append(ss);
                    ssb.append("/" + info.getTaskSpecialInfo().getTotal() + ")");
                }

                // Text longer than 18 characters, counting the bracketed progress, gets a line
                // break after the 18th character. A 20-character text becomes 18 characters, a
                // newline, then 2.
                if (ssb.length() > 18)
                    ssb.insert(18, "\n");
                name.setText(ssb);
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(info.getTaskDetail().getName());
                if (ssb.length() > 18)
                    ssb.insert(18, "\n");
                name.setText(ssb);
            }
        } else {
            // Placeholder row: the name and state views are hidden and the empty-state view is
            // shown.
            name.setVisibility(View.GONE);
            content.findViewById(R.id.task_state).setVisibility(View.GONE);
            content.findViewById(R.id.task_null).setVisibility(View.VISIBLE);
        }

        list.addView(content);
    }


    @Override
    public int getLayoutId() {
        return R.layout.pop_task_done;
    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    protected boolean isActivityStyle() {
        return true;
    }


    @Override
    public String toString() {
        try {
            TaskContentInfo mTaskInfo = TaskListManager.findTaskItem(pageType, pageId);
            return "TaskDoneModel: " + mTaskInfo.getTaskDetail().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    /**
     * Does nothing for a null task or when no network is available. The transaction name carries
     * the task id, so each task gets its own transaction. The two requests are sent only when the
     * manager does not report that transaction as repeated.
     */
    public void claimReward(TaskContentInfo task) {
        if (task == null) {
            return;
        } else {
            TaskDetail detail = task.getTaskDetail();
            boolean isOkNet = NetworkHelper.isAvailable(AppUtils.getContext());
            if (isOkNet) {
                String transactionName = "getTaskReward" + detail.getId();
                ClientTransaction transaction = TransactionManager.newTransaction(transactionName, detail.getId(), 5000L, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object requester, boolean isTimeoutEnabled) {
                        //无需处理
                    }

                    @Override
                    public void onTransactionCompleted(Object requester, Object responser) {
                        // Posted to the UI thread because it touches the pop screen. The queue
                        // moves on only after the reward reply arrives.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyGoldChanged();
                                onOverlayClick();
                            }
                        });
                    }

                    @Override
                    public void onTransactionTimeout(Object requester) {
                        // On timeout the queue moves on without sending message 40140043.
                        onOverlayClick();
                    }
                });
                if (!transaction.isRepeated()) {
                    TaskRequest.getTaskReward(detail.getType(), detail.getId());
                    TaskRequest.queryUserTaskList();
                }
            }
        }
    }

    private void notifyGoldChanged() {
        MessageProxy.sendEmptyMessage(40140043);
    }

}
