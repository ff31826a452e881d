/*
 * The list comes from CallLogHelper's in-memory cache, so reload runs on the UI thread without a
 * database query. It runs on every resume and on each change notice. The adapter also serves as
 * the click and long-click listener.
 */
package call;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import java.util.ArrayList;

import call.adapter.CallLogAdapter;
import call.callcontrol.CallLogHelper;
import cn.jiubanapp.android.R;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 通话记录: the latest call with each user, newest first. A tap opens the calls with that user, a
 * long press deletes them; the list reloads whenever CallLogHelper reports a change.
 */
public class CallLogUI extends BaseActivity {
    /** CallLogHelper's change notice: what 1 with arg1 0. */
    private static final int MSG_CALL_LOG_CHANGED = 1;

    private CallLogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_log);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.call_log_title);
        ListView listView = findViewById(R.id.call_log_list);
        listView.setEmptyView(findViewById(R.id.call_log_empty));
        adapter = new CallLogAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        // Registered once here, so change notices can reach handleMessage from the first view
        // setup on.
        registerMessages(MSG_CALL_LOG_CHANGED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current even when no change notice arrived.
        reload();
    }

    private void reload() {
        adapter.setItems(CallLogHelper.getCachedLogs());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Notices with any other arg1 are left unhandled, and the list is not reloaded.
        if (msg.what == MSG_CALL_LOG_CHANGED && msg.arg1 == 0) {
            reload();
            return true;
        }
        return false;
    }
}
