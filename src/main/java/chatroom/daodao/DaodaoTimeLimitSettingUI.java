/*
 * Shows a centered list of sending-interval options read from the config table, with the row
 * matching the room's current interval and speaker-only flag checked. Tapping a row sends that
 * row's seconds and limit type to the server and closes the screen. The screen also closes when
 * the registered room message arrives, and every close plays the slide-down exit animation.
 */
package chatroom.daodao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import api.cpp.request.ChatRoomRequest;

import chatroom.daodao.callback.DaodaoMessageManager;

import cn.jiubanapp.android.R;

import common.model2.DaodaoLimit;
import common.config.TuwenLimitParser;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;

import java.util.List;

/**
 * 设置图文限制times
 */

public class DaodaoTimeLimitSettingUI extends BaseActivity {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Ids passed to registerMessages in onCreate; handleMessage closes the screen when the one
     * listed id arrives.
     */
    private int[] messageIds = new int[]{40120016};
    private int[] timeValues;

    public static void start(Context context) {
        Intent intent = new Intent(context, DaodaoTimeLimitSettingUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        listView = findViewById(R.id.times_list);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40120016) {
            finish();
        }
        // Returning false leaves the message unconsumed by this screen, including the id that
        // closed it.
        return false;
    }

    @Override
    protected void onInitData() {
        TuwenLimitParser parser = ConfigTableManager.getTable(TuwenLimitParser.class);
        List<DaodaoLimit> daodaoLimits = parser.getLimits();
        // timeValues is indexed like the list rows, so a tapped position maps straight to the
        // seconds sent in onTimeItemClick.
        timeValues = new int[daodaoLimits.size()];
        for (int i = 0; i < timeValues.length; i++) {
            timeValues[i] = daodaoLimits.get(i).getSeconds();
        }
        String[] times = new String[timeValues.length];
        // Defaults the checked row to the last option when no option matches; for example, with
        // four options and no match, row 3 is checked.
        int temp = times.length - 1;
        int currentTime = DaodaoMessageManager.getTimeLimit();
        int speakerOnly = DaodaoMessageManager.getSpeakerOnlyFlag();
        for (int i = 0; i < daodaoLimits.size(); i++) {

            DaodaoLimit daodaoLimit = daodaoLimits.get(i);
            if (daodaoLimit != null) {
                times[i] = daodaoLimit.getText();
                // A row matches only when both its seconds and its limit type equal the manager's
                // current values; if several rows match, the last one wins.
                if (currentTime == daodaoLimit.getSeconds() && speakerOnly == daodaoLimit.getLimitType()) {
                    temp = i;
                }
            }
        }
        int selPosition = temp;
        adapter = new ArrayAdapter<>(this, R.layout.item_time_limit_time, torvedor.base.R.id.text, times);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // The check is applied after the adapter is attached, so the list has rows to check.
        runOnUiThread(() -> selectItem(selPosition));
        listView.setOnItemClickListener((parent, view, position, id) -> onTimeItemClick(daodaoLimits, parent, view, position, id));
    }

    private void selectItem(int position) {
        listView.setItemChecked(position, true);
    }

    private void onTimeItemClick(List<DaodaoLimit> daodaoLimits, AdapterView parent, View view, int position, long id) {
        // Both values are read at the same position, so the seconds and limit type always come
        // from one config entry; the manager's stored values are not changed here.
        ChatRoomRequest.setTextTime(timeValues[position], daodaoLimits.get(position).getLimitType());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_daodao_time_limit_setting);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.daodao_time_limit_animation);

        registerMessages(messageIds);
    }

    @Override
    public void finish() {
        // Setting the transition after super.finish gives every close path, including the
        // message-driven one, the same exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.daodao_time_limit_slide_down_out);
    }
}
