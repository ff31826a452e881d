/*
 * Lists the calls of the log type given to start. onInitView sets up an empty adapter and fills it
 * from a database query run on the common thread. No messages are registered, so handleMessage
 * declines everything.
 */
package call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import call.adapter.CallDetailAdapter;
import call.callcontrol.CallLogHelper;
import call.model.CallLog;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 通话详情: every call of one call log key (one user). The logs are read from the database off
 * the UI thread.
 */
public class CallLogDetailUI extends BaseActivity {
    private static final String EXTRA_LOG_TYPE = "extra_log_type";

    private CallDetailAdapter adapter;

    /**
     * The type travels as an intent extra; it is read back in onInitView.
     */
    public static void start(Context context, int logType) {
        Intent intent = new Intent(context, CallLogDetailUI.class);
        intent.putExtra(EXTRA_LOG_TYPE, logType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_log);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.call_log_detail_title);
        ListView listView = findViewById(R.id.call_log_list);
        listView.setEmptyView(findViewById(R.id.call_log_empty));
        adapter = new CallDetailAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        // Declared final so the background lambda can capture it; an intent without the extra
        // queries type 0.
        final int logType = getIntent().getIntExtra(EXTRA_LOG_TYPE, 0);
        // The query runs off the UI thread, and only the adapter update is posted back, because
        // adapter changes must happen on the UI thread.
        Dispatcher.runOnCommonThread(() -> {
            final List<CallLog> logs = CallLogHelper.queryLogsByType(logType);
            runOnUiThread(() -> {
                adapter.setItems(logs);
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Nothing is registered for this page, so every message passes on unhandled.
        return false;
    }
}
