/*
 * Shows the stored interaction notifications in a RecyclerView. onInitData reads every record from
 * the notify table on a background thread, clears the message records, then builds the adapter on
 * the UI thread. onResume clears the notify item in the session list each time the page is shown.
 * No message ids are registered, so handleMessage has nothing to handle.
 */
package message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import database.interaction.InteractionNotifyTable;

import java.util.ArrayList;
import java.util.List;

import message.adapter.InteractionNotifyAdapter;
import message.data.ScoreData;
import message.list.SessionManager;
import message.manager.MessageDbManager;

/**
 * 互动消息
 */
public class InteractionNotifyUI extends BaseActivity{
    private InteractionNotifyAdapter adapter;
    private List<ScoreData> notifyList;
    /**
     * Empty, so the registerMessages call in onCreate subscribes to nothing.
     */
    private int[] messages = new int[]{
    };
    private RecyclerView recyclerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, InteractionNotifyUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_interaction_notify);
        registerMessages(messages);
    }

    @Override
    protected void onInitView() {
        setupHeader();
        recyclerView = (RecyclerView) findViewById(R.id.list_interaction_notify);
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.notification));
    }

    @Override
    protected void onInitData() {
        notifyList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Database work runs off the UI thread; the list is handed to a new adapter only
        // afterwards, on the UI thread, so the adapter never sees it while it is still being
        // filled.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                notifyList.addAll(DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class)
                        .getAllNotifies());
                // Runs only after the read has finished, so the loaded notifications are already
                // in notifyList when the clear happens.
                MessageDbManager.clearAllRecords();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new InteractionNotifyAdapter(getContext(), notifyList);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only when the page is first opened.
        SessionManager.clearNotifyItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
