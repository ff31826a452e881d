/*
 * Debug fragment that lists the current process's thread count, CPU time, pid and uid, plus a push
 * process id that arrives later by message. initProcessInfo registers for message 40000022 and
 * calls ClientRequests.queryInitData. onHandleMessage then writes ipcBean.processId from the reply
 * into the push row. The three stack rows each open a different ThreadStackUI class.
 */
package common.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.DebugUtil;

import api.cpp.client.ClientRequests;

import common.debug.bubblemgr.IpcBean;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;

/**
 * 进程信息
 */
public class ProcessInfoUI extends BaseFragment {

    private DebugItemView currentThreads;   // 程序当前运行的线程数
    private DebugItemView elapsedCpuTime;   // 当前进程已消耗的CPU时间(秒)
    private DebugItemView processId;        // 当前进程id
    private DebugItemView processUid;       // 当前进程uid
    private DebugItemView pushProcessId;    // 推送进程id
    /**
     * Three rows, each starting its own thread stack activity class.
     */
    private DebugItemView threadsStack1;
    private DebugItemView threadsStack2;
    private DebugItemView threadsStack3;

    /**
     * msg.obj must be an IpcBean. Returns false for every message.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000022:    // 展示推送进程id
                IpcBean ipcBean = (IpcBean) msg.obj;
                pushProcessId.setContent(String.valueOf(ipcBean.processId));
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_debug_process_info, container, false);

        currentThreads = (DebugItemView) view.findViewById(R.id.current_threads);
        elapsedCpuTime = (DebugItemView) view.findViewById(R.id.elapsed_cpu_time);
        processId = (DebugItemView) view.findViewById(R.id.process_id);
        processUid = (DebugItemView) view.findViewById(R.id.process_uid);
        pushProcessId = (DebugItemView) view.findViewById(R.id.push_process_id);
        threadsStack1 = (DebugItemView) view.findViewById(R.id.threads_stack_1);
        threadsStack2 = (DebugItemView) view.findViewById(R.id.threads_stack_2);
        threadsStack3 = (DebugItemView) view.findViewById(R.id.threads_stack_3);

        initProcessInfo();

        return view;
    }

    /**
     * Registers before querying, so the reply has a receiver when it is posted. The local values
     * below are read once here and are not refreshed while the screen stays open.
     */
    private void initProcessInfo() {
        registerMessages(new int[]{
                40000022
        });
        ClientRequests.queryInitData();

        currentThreads.setContent(String.valueOf(DebugUtil.allThreads()));
        // getElapsedCpuTime returns milliseconds, and integer division keeps whole seconds; e.g.
        // 12345 ms shows as 12.
        elapsedCpuTime.setContent(String.valueOf(Process.getElapsedCpuTime() / 1000));
        processId.setContent(String.valueOf(Process.myPid()));
        processUid.setContent(String.valueOf(Process.myUid()));

        // All three classes behave like ThreadStackUI, but each row starts a distinct activity
        // class.
        threadsStack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThreadStackUI.class));
            }
        });
        threadsStack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThreadStackUI2.class));
            }
        });
        threadsStack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThreadStackUI3.class));
            }
        });
    }
}
