/*
 * Dialog that shows a medal's description, a grid of medal icons and, where allowed, a progress
 * line. The constructor stores the owner and the medal and registers for one message id.
 * prepareLayout builds the views and either renders a single medal straight away or shows the
 * medal's ancestor chain and asks the server for progress. The server reply arrives through
 * handleMessage, which formats it with showUnitValue; showFormattedValue is the local path used in
 * single mode. Both formatters pick a unit type from a unit string and scale the value before
 * writing it to statusView.
 */
package task.widget;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BaseCustomDialog;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import task.adapter.MedalAdapter;
import task.data.TaskItem;
import task.data.TaskRewardInfo;
import task.manager.TaskRelationHelper;

public class MedalDetailDialog extends BaseCustomDialog implements View.OnClickListener {

    private MedalAdapter adapter;
    private TextView descView;
    private TextView statusView;
    private WrapHeightGridView medalGrid;
    private TaskItem medal;
    /**
     * Message ids this dialog listens for; handleMessage acts only on the one listed here.
     */
    private int[] messageIds = {40140036};
    private int ownerId;
    private boolean singleMode;

    public MedalDetailDialog(Context context, int ownerId, TaskItem medal, boolean singleMode) {
        super(context, R.style.DimDialogStyle);

        this.ownerId = ownerId;
        this.medal = medal;
        this.singleMode = singleMode;
        registerMessages(messageIds);
    }

    @Override
    public void handleMessage(Message msg) {
        // This is the reply to the progress query sent from updateStatus. obj is cast to
        // TaskRewardInfo, and statusView must already have been bound by prepareLayout.
        if (msg.what == 40140036) {
            //更新ui
            TaskRewardInfo rewardInfo = (TaskRewardInfo) msg.obj;
            showUnitValue(rewardInfo.getRewardId(), rewardInfo.getCount());
            // Progress is shown only when the dialog's owner is the current user.
            statusView.setVisibility(ownerId == MasterManager.getMasterId() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.ui_medal_item_dialog);
        descView = (TextView) findViewById(R.id.medal_desc);
        statusView = (TextView) findViewById(R.id.medal_status);
        medalGrid = (WrapHeightGridView) findViewById(R.id.level_medal_gridview);

        // Single mode builds a one-item grid and takes the status text from the medal's own
        // subtitle and rank, with no server call. A medal whose max count is 0 has no numeric
        // progress, so its status line is hidden.
        if (singleMode) {
            List<TaskItem> temp = new ArrayList<>();
            temp.add(medal);
            if (medal.getMaxCount() != 0) {
                //有数字
                showFormattedValue(medal.getSubtitle(), medal.getRank());
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            adapter = new MedalAdapter(getContext(), temp, ownerId, false, false, false, true, false);
        } else {
            // Chain mode: the grid lists the medal's ancestor chain, and the status line waits for
            // a query result.
            updateStatus(medal);
            adapter = new MedalAdapter(getContext(), TaskRelationHelper.getAncestorChain(medal), ownerId, true, true, false, false, false);
        }
        medalGrid.setAdapter(adapter);
        // Using one column per item keeps all the medals on a single row.
        medalGrid.setNumColumns(adapter.getCount());

        findViewById(R.id.medal_finish).setOnClickListener(this);
        descView.setText(medal.getIconUrl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.medal_finish) {
            dismiss();
        }
    }

    /**
     * Only the owner may see progress, and only medals with a non-zero max count have any. In that
     * case the query is sent, and statusView keeps its current visibility until handleMessage sets
     * it.
     */
    private void updateStatus(TaskItem medal) {
        if (ownerId == MasterManager.getMasterId()) {
            //是自己
            if (medal.getMaxCount() != 0) {
                //查询进度，结果在handleMessage中更新UI
                TaskRequest.queryMedalInfo(medal.getTaskId());
            } else {
                statusView.setVisibility(View.GONE);
            }

        } else {
            //不是自己，不能查看获得进度
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the server's count with medal.getExtra() as a format string that takes one integer.
     * The unit comes from the reward task found by id.
     */
    private void showUnitValue(int taskId, int value) {
        TaskItem rewardTask;
        String unit;
        // If the lookup or the subtitle access throws, the method returns and the status text is
        // left unchanged.
        try {
            rewardTask = TaskRelationHelper.findNodeById(taskId);
            unit = rewardTask.getSubtitle();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The unit type is chosen by matching the string's hash first and then confirming with
        // equals. No match leaves -1, which falls to the default case.
        int unitType = -1;
        int hashCode = unit.hashCode();
        if (hashCode != 22825) {
            if (hashCode != 31186) {
                if (hashCode != 688985) {
                    if (hashCode == 756679 && unit.equals("")) {
                        unitType = 2;
                    }
                } else if (unit.equals("")) {
                    unitType = 1;
                }
            } else if (unit.equals("")) {
                unitType = 0;
            }
        } else if (unit.equals("")) {
            unitType = 3;
        }

        switch (unitType) {
            case 0:
                statusView.setText(String.format(medal.getExtra(), value));
                break;
            case 1: {
                // Integer division truncates: 150 becomes 2.
                int min = value / 60;
                statusView.setText(String.format(medal.getExtra(), min));
                break;
            }
            case 2: {
                // 7200 becomes 2; any value under 3600 shows 0.
                int hours1 = value / 3600;
                statusView.setText(String.format(medal.getExtra(), hours1));
                break;
            }
            case 3:
                statusView.setText(String.format(medal.getExtra(), value));
                break;
            default:
                statusView.setText(String.format(medal.getExtra(), value));
                break;
        }

    }

    /**
     * Writes the scaled value followed by the unit text itself, without a format string. Unit
     * matching works the same way as in showUnitValue.
     */
    private void showFormattedValue(String unit, int value) {
        int unitType;
        int hashCode = unit.hashCode();
        if (hashCode != 22825) {
            if (hashCode != 31186) {
                if (hashCode != 688985) {
                    if (hashCode == 756679 && unit.equals("")) {
                        unitType = 2;
                    } else {
                        unitType = -1;
                    }
                } else if (unit.equals("")) {
                    unitType = 1;
                } else {
                    unitType = -1;
                }
            } else if (unit.equals("")) {
                unitType = 0;
            } else {
                unitType = -1;
            }
        } else if (unit.equals("")) {
            unitType = 3;
        } else {
            unitType = -1;
        }

        switch (unitType) {
            case 0: {
                String valueString = String.valueOf(value);
                statusView.setText(valueString);
                statusView.append(unit);
                break;
            }
            case 1: {
                int min = value / 60;
                String minString = String.valueOf(min);
                statusView.setText(minString);
                statusView.append(unit);
                break;
            }
            case 2: {
                int hours1 = value / 3600;
                String hourString = String.valueOf(hours1);
                statusView.setText(hourString);
                statusView.append(unit);
                break;
            }
            case 3: {
                String valueString = String.valueOf(value);
                statusView.setText(valueString);
                statusView.append(unit);
                break;
            }
            default: {
                // Only the default case abbreviates. 25000 is formatted from 25000 / 10000 = 2,
                // while 9999 prints as 9999.
                String defaultString = value >= 1000 * 10 ? String.format("", value / 10000) : String.valueOf(value);
                statusView.setText(defaultString);
                statusView.append(unit);
                break;
            }
        }

    }
}
