/*
 * Screen for editing the current user's profile labels. During view setup it loads the selected
 * labels from LabelManager, builds one titled four-column grid per label type into a container,
 * and binds a separate grid of chosen labels. refreshChooseLabels rebuilds that chosen grid and
 * the count text whenever selection data changes. Messages whose ids are listed in messageIds
 * reach handleMessage, which either refreshes the grid or closes the screen. Leaving with unsaved
 * changes asks for confirmation, and LabelManager's selection is cleared in onDestroy so the next
 * visit loads it afresh.
 */
package profile.label;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import profile.adapter.ChooseLabelAdapter;
import profile.adapter.LabelAdapter;
import profile.helper.LabelManager;

public class MyLabelEditUI extends BaseActivity {

    /**
     * Section adapters keyed by label type id, so refreshLabelSection can find the grid to update;
     * buildLabelSections is the only place that fills it.
     */
    private Map<String, Object> labelAdapters = new HashMap<>();

    private TextView labelCountView;
    private WrapHeightGridView chooseLabelGrid;
    private ChooseLabelAdapter labelAdapter;
    private LinearLayout labelContainer;

    /**
     * Ids passed to registerMessages in onCreate; every case in handleMessage appears here, so a
     * new case needs its id added to this array as well.
     */
    private int[] messageIds = new int[]{
            40030001,
            40030050,
            40030051,
            40030052,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030001:
                // An arg1 of zero takes the success branch, which clears the first-enter flag and
                // closes the screen; any other value only shows the failure toast and keeps the
                // screen open for another try.
                if (msg.arg1 == 0) {
                    UserSettings.setLabelFristEnterTag(false);
                    showToast(R.string.profile_save_label_success);
                    finish();
                } else {
                    showToast(R.string.profile_save_label_fail);
                }
                break;
            case 40030050:
                // Both of these ids take the same path: redraw the adapter's current items, then
                // rebuild the chosen list and count from LabelManager.
                labelAdapter.notifyDataSetChanged();
                refreshChooseLabels();
                break;
            case 40030051:
                labelAdapter.notifyDataSetChanged();
                refreshChooseLabels();
                break;
            case 40030052:
                showToast(R.string.profile_label_set_success);
                finish();
                break;
        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyLabelEditUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_label);
        // handleMessage dereferences labelAdapter, which is only assigned in onInitView, so that
        // must have run before any registered message arrives.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_edit_my_label_title);

        // Selected labels must be loaded before the chosen adapter is built and before
        // refreshChooseLabels reads them; onDestroy clears them again.
        LabelManager.loadSelectedLabels();

        buildLabelSections();

        labelCountView = (TextView) findViewById(R.id.label_edit_label_count);
        chooseLabelGrid = (WrapHeightGridView) findViewById(R.id.my_choose_label_gridview);
        // Starts with the master user's visitor labels; refreshChooseLabels later replaces these
        // items with the selected list plus the extra custom item.
        labelAdapter = new ChooseLabelAdapter(this, LabelManager.getVisitorLabels(MasterManager.getMasterId()));
        chooseLabelGrid.setAdapter(labelAdapter);
        chooseLabelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        chooseLabelGrid.setVerticalSpacing(ViewHelper.dp2px(this, 14.0F));

        getHeader().getRightTextView().setVisibility(View.VISIBLE);
        getHeader().getRightTextView().setText(R.string.common_complete);
        // Complete triggers saveLabels; updateLabelCount enables this view only while LabelManager
        // reports a change.
        getHeader().getRightTextView().setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                saveLabels();
            }
        });

        // The header back icon and the hardware back key both go through confirmExit.
        getHeader().getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void confirmExit() {
        // With no changes there is nothing to lose, so the screen closes without asking.
        if (!LabelManager.hasLabelChanged()) {
            finish();
            return;
        }

        // The exit button discards changes by finishing; the positive button is given no listener,
        // so it runs no code here.
        new AlertDialogEx.Builder(getContext())
                .setMessage(R.string.profile_my_custom_label_not_save)
                .setNegativeButton(R.string.common_exit, (dialogInterface, i) -> onExitDialogClick(dialogInterface, i))
                .setPositiveButton(R.string.profile_my_custom_label_edit, null)
                .show();
    }

    private void onExitDialogClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    @Override
    protected void onInitData() {
        // Account info is requested only when the device is online; the chosen list is refreshed
        // from local data either way.
        if (NetworkHelper.isConnected(getContext())) {
            UserRequest.queryAccountInfo();
        }
        refreshChooseLabels();
    }

    private void buildLabelSections() {
        labelContainer = (LinearLayout) findViewById(R.id.my_label_container);
        List<String> labelTypeIds = LabelManager.getLabelTypeIds();
        // A null type list builds no sections, because the null check sits in the loop condition.
        for (int i = 0; labelTypeIds != null && i < labelTypeIds.size(); i++) {
            TextView titleView = createSectionTitle();
            titleView.setText(LabelManager.getLabelName(labelTypeIds.get(i)));

            GridView gridView = createLabelGrid();
            // Each section's adapter is stored under its type id before it is attached, so a later
            // refresh by id reaches the same adapter instance the grid displays.
            LabelAdapter adapter = new LabelAdapter(this,
                    LabelManager.getLabelsByType(labelTypeIds.get(i)), 9);
            labelAdapters.put(labelTypeIds.get(i), adapter);
            gridView.setAdapter(adapter);

            labelContainer.addView(titleView);
            labelContainer.addView(gridView);
        }
    }

    /**
     * Section header with 6 dp left padding, 15 dp above and below, and 14 sp text.
     */
    private TextView createSectionTitle() {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int marginLeft = ViewHelper.dp2px(this, 6.0F);
        int marginVertical = ViewHelper.dp2px(this, 15.0F);
        tv.setPadding(marginLeft, marginVertical, 0, marginVertical);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));

        return tv;
    }

    /**
     * Grid for one label type, with four columns and 12 dp horizontal and 14 dp vertical gaps;
     * descendant focus is blocked so the item views never take focus ahead of the grid.
     */
    private GridView createLabelGrid() {
        WrapHeightGridView gv = new WrapHeightGridView(this);
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gv.setFadingEdgeLength(0);
        gv.setVerticalSpacing(ViewHelper.dp2px(this, 14.0F));
        gv.setHorizontalSpacing(ViewHelper.dp2px(this, 12.0F));
        gv.setNumColumns(4);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gv;
    }

    public void refreshChooseLabels() {
        // Copies the selection so the extra item appended below never lands in LabelManager's own
        // list; a null selection yields an empty list.
        List chooseLabels = LabelManager.getSelectedLabels();
        List selectedList = chooseLabels != null ?
                new ArrayList<>(chooseLabels) : new ArrayList<>();
        // The item from createCustomLabel is appended only while fewer than 9 labels are chosen:
        // with 3 selected the grid shows 4 items, and with 9 selected it shows exactly 9.
        if (selectedList.size() < 9) {
            Object label = LabelManager.createCustomLabel();
            selectedList.add(label);
        }
        labelAdapter.setItems(selectedList);
        labelAdapter.notifyDataSetChanged();

        updateLabelCount();
    }

    private void updateLabelCount() {
        // The count comes from getSelectedCount rather than the list size above, so the appended
        // custom item is not counted.
        int selectedCount = LabelManager.getSelectedCount();
        String countText = String.format(getString(R.string.profile_label_choose_count), selectedCount);
        labelCountView.setText(countText);

        // Complete is grey (0xffaaaaaa) and disabled while nothing has changed, and dark
        // (0xff323232) and enabled once something has.
        if (!LabelManager.hasLabelChanged()) {
            getHeader().getRightTextView().setTextColor(0xffaaaaaa);
            getHeader().getRightTextView().setEnabled(false);
        } else {
            getHeader().getRightTextView().setTextColor(0xff323232);
            getHeader().getRightTextView().setEnabled(true);
        }

    }

    /**
     * labelId is a label type id as used in buildLabelSections; an id with no section is ignored.
     */
    public void refreshLabelSection(String labelId) {
        LabelAdapter adapter = (LabelAdapter) labelAdapters.get(labelId);
        if (adapter != null) {
            adapter.setItems(LabelManager.getLabelsByType(labelId));
            adapter.notifyDataSetChanged();
        }
    }

    private void saveLabels() {
        // Nothing is sent when showNetworkUnavailableIfNeed returns true.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        LabelManager.saveLabels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here keeps the selection state from outliving this screen; onInitView loads it
        // again on the next visit.
        LabelManager.clearSelectedLabels();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed through confirmExit, and super is not called for it, so the default
            // back handling in onKeyDown never runs; every other key falls through to super.
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
