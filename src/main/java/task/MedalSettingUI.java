/*
 * Lets a user choose how medals are ordered on their profile: hidden, the normal rule, or an
 * assigned set picked in MedalShowSettingUI. The user id and current order type arrive as intent
 * extras, and updateRuleState maps an order type onto the checkbox, the rule row and the
 * assigned-medal grid. Toggling the checkbox or choosing a rule sends a TaskRequest. Messages
 * 40140037 and 40140032 carry an order type in arg2 and re-run updateRuleState. Message 40140038
 * replaces the grid's medals with the list MedalShowSettingUI sends on save, and closing the
 * screen re-queries the medal list.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.PopUpMenuDialog;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import task.adapter.MedalAdapter;
import task.data.TaskItem;
import task.manager.TaskRelationHelper;

public class MedalSettingUI extends BaseActivity implements View.OnClickListener {
    private ImageView checkBox;
    private RelativeLayout ruleLayout;
    private RelativeLayout ruleGridLayout;
    private TextView ruleText;
    private TextView ruleTipText;
    private WrapHeightGridView medalGrid;
    private int userId;
    /**
     * Current order type. updateRuleState treats 255 as unchecked with both rule rows hidden;
     * updateRuleView treats 1 as the normal rule and 2 as the assigned rule.
     */
    private int orderType;

    private MedalAdapter medalAdapter;

    private int[] messageIds = new int[]{
            40140032,
            40140037,
            40140038
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40140037:
                // Only a reply with arg1 of 0 changes the order type; 40140032 below applies arg2
                // without checking arg1.
                if (msg.arg1 == 0) {
                    orderType = msg.arg2;
                    updateRuleState(orderType);
                }
                break;
            case 40140032:
                orderType = msg.arg2;
                updateRuleState(orderType);

                break;
            case 40140038:
                // The list in msg.obj replaces the adapter items; MedalShowSettingUI sends its
                // selection under this id when it saves.
                medalAdapter.setItems((List<TaskItem>) msg.obj);
                medalAdapter.notifyDataSetChanged();
                break;

                default:
                    break;
        }
        return false;
    }

    public static void start(Context context, int userId, int orderType) {
        Intent intent = new Intent(context, MedalSettingUI.class);
        intent.putExtra("userID", userId);
        intent.putExtra("orderType", orderType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_medal_setting);
    }

    @Override
    protected void onPreInitView() {
        // Both extras default to 0. An order type of 0 leaves the checkbox selected and the rule
        // row visible with unchanged text, since updateRuleView has no case for it.
        userId = getIntent().getIntExtra("userID", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.task_user_medal_setting);
        checkBox = (ImageView) $(R.id.user_medal_setting_checkbox);
        ruleLayout = (RelativeLayout) $(R.id.user_medal_rule);
        ruleGridLayout = (RelativeLayout) $(R.id.medal_rule_gridview_layout);
        ruleText = (TextView) $(R.id.user_medal_rule_text);
        ruleTipText = (TextView) $(R.id.user_medal_rule_tip);
        medalGrid = (WrapHeightGridView) $(R.id.medal_setting_gridview);

        // The grid starts with the user's non-zero nodes and is redrawn when order type 2 is shown
        // or message 40140038 arrives.
        medalAdapter = new MedalAdapter(getContext(), TaskRelationHelper.getNonZeroNodes(userId), userId,
                false, false, true, false, false);
        medalGrid.setAdapter(medalAdapter);
        // Must come after medalAdapter is created, because updateRuleView notifies it for order
        // type 2.
        updateRuleState(orderType);
        ruleLayout.setOnClickListener(this);
        ruleGridLayout.setOnClickListener(this);
        checkBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                // If the checkbox is selected, order 255, marked in the source as the not-shown
                // state, is sent; otherwise order 1 is sent. In both branches the rule row is
                // hidden here and becomes visible again only when a later order-type message runs
                // updateRuleState.
                if (checkBox.isSelected()) {
                    TaskRequest.setMedalListOrder(255, new ArrayList<TaskItem>());//不显示
                    checkBox.setSelected(false);
                    ruleGridLayout.setVisibility(View.INVISIBLE);
                    ruleLayout.setVisibility(View.GONE);
                } else {
                    TaskRequest.setMedalListOrder(1, new ArrayList<TaskItem>());
                    checkBox.setSelected(true);
                    ruleLayout.setVisibility(View.GONE);
                    ruleGridLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Registered only after the views and adapter exist, since every handled message touches
        // them.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        TaskRequest.queryMedalList(0, userId);
    }

    private void updateRuleState(int orderType) {
        // Any value other than 255 counts as shown; only 1 and 2 also set the rule text in
        // updateRuleView.
        if (orderType != 255) {
            checkBox.setSelected(true);
            updateRuleView(orderType);
            ruleLayout.setVisibility(View.VISIBLE);
        } else {
            checkBox.setSelected(false);
            ruleLayout.setVisibility(View.GONE);
            ruleGridLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRuleView(int orderType) {
        switch (orderType) {
            case 1:
                ruleText.setText(getString(R.string.task_user_medal_setting_rule_normal));
                // INVISIBLE rather than GONE keeps the grid's space in the layout.
                ruleGridLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ruleText.setText(getString(R.string.task_user_medal_setting_rule_assign));
                ruleTipText.setText(getString(R.string.task_user_medal_setting_rule_assign_medal));
                ruleGridLayout.setVisibility(View.VISIBLE);
                medalAdapter.notifyDataSetChanged();
                break;
                default:
                    break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_medal_rule) {
            PopUpMenuDialog pMenu = new PopUpMenuDialog(this);
            pMenu.setItems(new String[]{
                    getString(R.string.task_user_medal_setting_rule_normal),
                    getString(R.string.task_user_medal_setting_rule_assign)
            });
            pMenu.setOnItemSelectedListener(new PopUpMenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String item) {
                    // The chosen entry is identified by comparing its text with the same string
                    // resources used to build the menu, so the two must stay in step.
                    if (item.equals(getString(R.string.task_user_medal_setting_rule_normal))) {
                        if (showNetworkUnavailableIfNeed()) {
                            return;
                        }
                        // The normal rule resets the order to 1 over every non-zero node without
                        // opening the selection screen.
                        TaskRequest.resetMedalListOrder(1, TaskRelationHelper.getNonZeroNodes(userId));
                    } else if (item.equals(getString(R.string.task_user_medal_setting_rule_assign))) {
                        if (showNetworkUnavailableIfNeed()) {
                            return;
                        }
                        MedalShowSettingUI.start(getContext(), userId);
                    }
                }
            });
            pMenu.show();
        } else if (id == R.id.medal_rule_gridview_layout) {
            if (showNetworkUnavailableIfNeed()) {
                return;
            }
            // Tapping the assigned-medal grid opens the selection screen directly, skipping the
            // menu.
            MedalShowSettingUI.start(MedalSettingUI.this, userId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Re-queries the user's medal list every time the screen closes, including through the
        // back button.
        TaskRequest.queryMedalList(0, userId);
    }
}
