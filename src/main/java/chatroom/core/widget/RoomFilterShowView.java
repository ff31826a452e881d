package chatroom.core.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.request.RoomWebApi;

import chatroom.core.RoomFilterUI;
import chatroom.core.manager.RoomSettingManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间筛选类型展示组件
 * */
public class RoomFilterShowView extends LinearLayout {
    private View filterButton;
    private ImageView clearButton;
    private LinearLayout topicContainer;
    private int itemPadding;
    private LayoutParams itemLayoutParams;

    private int selectedIndex = -1;
    private List<Integer> selectedTopics = new ArrayList<>();

    public RoomFilterShowView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_room_filter_show, this);
        filterButton = findViewById(R.id.room_filter_btn);
        clearButton = findViewById(R.id.room_filter_clear);
        topicContainer = findViewById(R.id.filter_topic_container);
        filterButton.setOnClickListener(this::onFilterClick);
        clearButton.setOnClickListener(this::onClearClick);
        // The root takes clicks only to log them, which keeps taps from reaching views underneath.
        findViewById(R.id.room_filter_root).setOnClickListener(RoomFilterShowView::onRootClick);
        itemPadding = ViewHelper.dp2px(AppUtils.getContext(), 11);
        itemLayoutParams = new LayoutParams(ViewHelper.dp2px(AppUtils.getContext(), 62), ViewHelper.dp2px(AppUtils.getContext(), 22));
        itemLayoutParams.setMarginStart(ViewHelper.dp2px(AppUtils.getContext(), 10));
    }

    private void onFilterClick(View view) {
        RoomWebApi.insertRoomActionLog(0, 0, 0, 4);
        RoomFilterUI.start(getContext());
    }

    private void onClearClick(View view) {
        selectedTopics.clear();
        // The empty list is saved, which removes every topic filter and refreshes.
        RoomSettingManager.saveTypeIdsAndRefresh(selectedTopics);
    }

    private static void onRootClick(View view) {
        AppLogger.i("room_filter_root click");
    }
}
