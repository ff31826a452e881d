/*
 * Activity that dumps the stack of every thread returned by DebugUtil.findAllThreads into a text
 * field. Tapping the header's right button disables it, clears the text and walks the threads on a
 * new thread, posting one message per thread through MessageProxy. handleMessage appends each dump
 * as it arrives. On the done message it re-enables the button and shows a toast. The done message
 * is sent even when the thread array is null or empty, so the button comes back in that case too.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.DebugUtil;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ThreadStackUI extends BaseActivity {

    /**
     * Message ids 242 and 243. They are registered in onCreate, so the worker's posts reach
     * handleMessage.
     */
    private final int dumpMessage = 242;
    private final int dumpDoneMessage = dumpMessage + 0x1;

    private int messageIds[] = new int[]{dumpMessage, dumpDoneMessage};

    private EditText contentView;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case dumpMessage:
                ThreadDump td = (ThreadDump) msg.obj;
                appendDump(td);
                break;
            case dumpDoneMessage:
                getHeader().getRightButton().setEnabled(true);
                showToast("Dump完成");
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_thread_stack);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.debug_thread_stack);
        getHeader().getRightButton().setText(R.string.debug_thread_stack_dump);
        contentView = (EditText) findViewById(R.id.stack_content_view);
        // Stays hidden until the first dump is requested.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        getHeader().getRightButton().setEnabled(false);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText("");
        // The thread list is captured on the calling thread before the worker starts, so the dump
        // covers the threads alive at the moment of the tap.
        final Thread[] allThreads = DebugUtil.findAllThreads();
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (allThreads != null && allThreads.length > 0) {
                    for (Thread t : allThreads) {
                        ThreadDump dump = new ThreadDump();
                        dump.name = t.getName();
                        StringBuffer sb = new StringBuffer();
                        StackTraceElement[] els = t.getStackTrace();
                        for (int i = 0; i < els.length; i++) {
                            // Writes one frame per line, in getStackTrace order, with the most
                            // recent call first.
                            sb.append(els[i].toString() + "\n");
                        }
                        dump.stackTrace = sb.toString();
                        // Sends one message per thread, so text appears as each thread is
                        // processed rather than all at the end.
                        MessageProxy.sendMessage(dumpMessage, dump);
                    }
                }
                MessageProxy.sendEmptyMessage(dumpDoneMessage);
            }
        });
    }

    /**
     * Formats each dump as [name] followed by its frames and rewrites the whole text each time.
     * Because each trace already ends with a newline, the extra "\n" leaves a blank line between
     * dumps, e.g. "[main]\nframe\n\n[worker]...".
     */
    private void appendDump(ThreadDump dump) {
        StringBuilder sb = new StringBuilder("[");
        sb.append(dump.name + "]\n");
        sb.append(dump.stackTrace);
        String current = contentView.getText().toString();
        if (current != null && !current.equals("")) {
            contentView.setText(current + "\n" + sb.toString());
        } else {
            contentView.setText(sb.toString());
        }
    }

    /**
     * Holder passed as msg.obj from the worker thread to handleMessage.
     */
    private class ThreadDump {
        String name;
        String stackTrace;
    }
}
