/*
 * Lets the user pick up to three room topics from a grid and saves them through
 * RoomSettingManager.saveTypeIdsAndRefresh. The working selection is held in selectedTopicIds,
 * which starts from the stored type ids. Every change goes through refreshTopicSelection, which
 * marks the grid items and shows or hides the buttons. The selection is saved, sorted, on reset,
 * on done and whenever a toggle leaves it empty; tapping outside the panel closes it without
 * saving.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import chatroom.core.adapter.RoomFilterTopicNewAdapter;
import chatroom.core.manager.RoomSettingManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import home.rank.RankItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomFilterUI extends BaseActivity implements View.OnClickListener {

    private WrapHeightGridView topicGridView;

    private TextView resetView;
    private TextView doneView;

    private RoomFilterTopicNewAdapter topicAdapter;

    private List<Integer> selectedTopicIds;

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomFilterUI.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_filter);

        // Passing 0 for both animations, here and in finish below, shows and hides the panel
        // without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(0, 0);
    }

    @Override
    protected void onInitView() {
        topicGridView = (WrapHeightGridView) findViewById(R.id.room_topic_list_view);

        resetView = (TextView) findViewById(R.id.reset);
        doneView = (TextView) findViewById(R.id.done);

        topicGridView.setOnItemClickListener(this::onTopicItemClick);

        resetView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this::onRootClick);
        // Giving the panel its own click listener consumes taps inside it, so only taps on the
        // surrounding area reach the root listener and close the screen.
        findViewById(R.id.room_topic_root).setOnClickListener(RoomFilterUI::logClick);
    }

    private void onTopicItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleTopic(position);
    }

    private void onRootClick(View v) {
        finish();
    }

    private static void logClick(View v) {
        AppLogger.i("click listener");
    }

    @Override
    protected void onInitData() {

        topicAdapter = new RoomFilterTopicNewAdapter(getContext());
        topicGridView.setAdapter(topicAdapter);
        topicAdapter.getItems().clear();

        topicAdapter.getItems().addAll(RoomSettingManager.getRoomTypeItems());
        topicAdapter.notifyDataSetChanged();

        selectedTopicIds = new ArrayList<>();
        selectedTopicIds.addAll(RoomSettingManager.getTypeIds());
        // 只有一个 0 时移除
        if (selectedTopicIds.size() == 1 && selectedTopicIds.get(0) == 0) {
            // A stored list holding only 0 therefore shows as no topic selected, which hides both
            // buttons.
            selectedTopicIds.remove(0);
        }
        refreshTopicSelection();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                selectedTopicIds.clear();
                refreshTopicSelection();
                saveFilter();
                break;
            case R.id.done:
                saveFilter();
                finish();
                break;
        }
    }

    private void saveFilter() {
        // Sorted so the same set is always stored in one order; picking 7 and then 2 saves [2, 7].
        Collections.sort(selectedTopicIds);
        RoomSettingManager.saveTypeIdsAndRefresh(selectedTopicIds);
    }

    private void refreshTopicSelection() {
        for (RankItem item : topicAdapter.getItems()) {
            item.setSelected(selectedTopicIds.contains(item.getItem().getId()));
        }
        topicAdapter.notifyDataSetChanged();
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        // Reset and done are offered only with at least one selection; an empty selection is saved
        // by toggleTopic instead.
        if (selectedTopicIds.size() > 0) {
            doneView.setVisibility(View.VISIBLE);
            resetView.setVisibility(View.VISIBLE);
        } else {
            doneView.setVisibility(View.GONE);
            resetView.setVisibility(View.GONE);
        }
    }

    private void toggleTopic(int position) {
        RankItem item = topicAdapter.getItem(position);
        if (null != item) {
            // Kept boxed so that remove below calls remove(Object) and drops this id, instead of
            // remove(int) treating it as an index.
            Integer typeId = item.getItem().getId();
            if (selectedTopicIds.contains(typeId)) {
                selectedTopicIds.remove(typeId);
            } else {
                // 最多选择三个话题
                if (selectedTopicIds.size() >= 3) {
                    // A fourth pick is rejected and the selection stays as it was.
                    showToast(R.string.chat_room_filter_max_select_tips);
                } else {
                    selectedTopicIds.add(typeId);
                }
            }
            refreshTopicSelection();
            // 当没有一个选项处于选中状态时执行重置操作
            if (null != selectedTopicIds && selectedTopicIds.size() <= 0) {
                saveFilter();
            }
        }
    }
}
