/*
 * Lets the user pick up to three completed medals to show, then saves them as the assigned order.
 * The recent grid lists all completed nodes and toggles membership in the shared selectedMedals
 * list, while the assign grid shows the current selection and removes a medal when it is tapped.
 * Every change updates both adapters, the count label and the save button, which stays disabled
 * until at least one medal is chosen. Saving sends a reset request and then a set request with
 * order type 2, sends the selection as message 40140038 and closes the screen. Message 40140032
 * reloads the selection from TaskRelationHelper.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import task.adapter.MedalAdapter;
import task.data.TaskItem;
import task.manager.TaskRelationHelper;

public class MedalShowSettingUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View nameColorView;
    private TextView editCountText;
    private Button saveButton;
    private WrapHeightGridView recentGrid;
    private WrapHeightGridView assignGrid;
    private int userId;

    /**
     * Static, so one list is shared by all instances and outlives the activity. onPreInitView and
     * message 40140032 replace it with the user's non-zero nodes, and the click handlers change it
     * in place.
     */
    private static List<TaskItem> selectedMedals = new ArrayList<>();
    /**
     * Filled only on save, with the non-zero nodes stored before the new selection is sent.
     */
    private List<TaskItem> currentMedals = new ArrayList<>();

    private MedalAdapter recentAdapter;
    private MedalAdapter assignAdapter;

    private int[] messageIds = new int[]{
            40140032,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40140032:
                // A new list replaces the selection, so unsaved taps are discarded when this
                // message arrives.
                selectedMedals = TaskRelationHelper.getNonZeroNodes(userId);
                recentAdapter.setMedals(selectedMedals);
                recentAdapter.notifyDataSetChanged();

                editCountText.setText(getString(R.string.task_user_medal_setting_rule_assign_title, selectedMedals.size()));

                assignAdapter.setItems(selectedMedals);
                saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
                assignAdapter.notifyDataSetChanged();
                break;
                default:
                    break;
        }
        return false;
    }

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, MedalShowSettingUI.class);
        intent.putExtra("userID", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_medal_show_setting);
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("userID", 0);
        // Loaded before onInitView so the assign adapter and the save button start from the stored
        // selection.
        selectedMedals = TaskRelationHelper.getNonZeroNodes(userId);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.task_user_medal_show_setting);
        nameColorView = $(R.id.medal_name_color);
        editCountText = (TextView) $(R.id.medal_edit_count);
        saveButton = (Button) $(R.id.medal_save);
        recentGrid = (WrapHeightGridView) $(R.id.medal_recently_show_gridview);
        assignGrid = (WrapHeightGridView) $(R.id.medal_assign_show_gridview);
        // The view's background must be a GradientDrawable or this cast throws ClassCastException.
        GradientDrawable orangeColor = (GradientDrawable) nameColorView.getBackground();
        orangeColor.setColor(getContext().getResources().getColor(R.color.chat_room_challenge_orange_light));

        // Lists every completed node; setMedals hands it the current selection whenever that
        // changes.
        recentAdapter = new MedalAdapter(getContext(), TaskRelationHelper.getCompletedNodes(userId), userId,
                false, false, true, false, true);
        recentGrid.setAdapter(recentAdapter);

        assignAdapter = new MedalAdapter(getContext(), selectedMedals, userId,
                false, false, true, false, false);
        assignGrid.setAdapter(assignAdapter);

        recentGrid.setOnItemClickListener(this);
        saveButton.setOnClickListener(this);
        // Save starts disabled when the stored selection is empty; see isValidSelectionCount.
        saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
        assignGrid.setOnItemClickListener(this);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // The local selection is pushed to the recent adapter right away, without waiting for the
        // query's reply.
        TaskRequest.queryMedalList(0, userId);
        recentAdapter.setMedals(selectedMedals);
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a medal in the assign grid always removes it from the selection.
        if (parent == assignGrid) {
            TaskItem item = (TaskItem) parent.getAdapter().getItem(position);
            selectedMedals.remove(item);
            assignAdapter.setItems(selectedMedals);
            assignAdapter.notifyDataSetChanged();

            editCountText.setText(getString(R.string.task_user_medal_setting_rule_assign_title, selectedMedals.size()));
            recentAdapter.setMedals(selectedMedals);
            saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
            recentAdapter.notifyDataSetChanged();
        }

        if (parent == recentGrid) {
            TaskItem item = (TaskItem) parent.getAdapter().getItem(position);
            // Recent-grid rules: an empty selection takes the item, an already selected item is
            // removed, and an unselected item is added only while fewer than three are chosen. For
            // example, with three selected, tapping a fourth shows the max tip, while tapping one
            // of the three removes it and leaves two.
            if (selectedMedals.size() <= 3) {
                if (selectedMedals.size() > 0) {
                    if (this.isSelectedMedal(item)) {
                        selectedMedals.remove(item);
                        assignAdapter.setItems(selectedMedals);
                        assignAdapter.notifyDataSetChanged();

                        editCountText.setText(getString(R.string.task_user_medal_setting_rule_assign_title, selectedMedals.size()));
                        recentAdapter.setMedals(selectedMedals);
                        saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
                        recentAdapter.notifyDataSetChanged();
                    } else {
                        if (selectedMedals.size() < 3) {
                            selectedMedals.add(item);
                            recentAdapter.setMedals(selectedMedals);
                            saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
                            recentAdapter.notifyDataSetChanged();
                            editCountText.setText(getString(R.string.task_user_medal_setting_rule_assign_title, selectedMedals.size()));
                            assignAdapter.setItems(selectedMedals);
                            assignAdapter.notifyDataSetChanged();
                        } else if (selectedMedals.size() == 3){
                            showToast(R.string.task_user_medal_setting_edit_max_tip);
                        }
                    }
                } else {
                    selectedMedals.add(item);
                    recentAdapter.setMedals(selectedMedals);
                    saveButton.setEnabled(isValidSelectionCount(selectedMedals.size()));
                    recentAdapter.notifyDataSetChanged();

                    editCountText.setText(getString(R.string.task_user_medal_setting_rule_assign_title, selectedMedals.size()));
                    assignAdapter.notifyDataSetChanged();
                }
            } else {
                showToast(R.string.task_user_medal_setting_edit_max_tip);
            }
        }
    }

    /**
     * Compares references with ==, so it finds a medal only when that same TaskItem instance is in
     * selectedMedals.
     */
    private boolean isSelectedMedal(TaskItem item) {
        for (TaskItem medal : selectedMedals) {
            if (medal == item)
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.medal_save) {
            if (showNetworkUnavailableIfNeed()) {
                return;
            }

            // The reset request carries the nodes stored before this save, and the set request
            // that follows carries the new selection, in that order.
            currentMedals = TaskRelationHelper.getNonZeroNodes(userId);
            if (selectedMedals.size() >= 1) {
                TaskRequest.resetMedalListOrder(2, currentMedals);
                TaskRequest.setMedalListOrder(2, selectedMedals);

                // MedalSettingUI handles this id by loading the list into its assigned-medal grid.
                MessageProxy.sendMessage(40140038, selectedMedals);
                showToast(R.string.task_user_medal_setting_success_assign);
            } else {
                // An empty selection falls back to order 1 over all non-zero nodes.
                TaskRequest.resetMedalListOrder(1, TaskRelationHelper.getNonZeroNodes(userId));
                showToast(R.string.task_user_medal_setting_success_normal);
            }
            finish();
        }
    }

    /**
     * One or more medals allows saving; the upper limit of three is enforced in onItemClick.
     */
    private boolean isValidSelectionCount(int selectedCount) {
        return selectedCount >= 1;
    }
}
