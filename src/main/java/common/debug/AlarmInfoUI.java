/*
 * Debug fragment that shows seven alarm and stream settings taken from an IpcBean. onCreateView
 * inflates the layout and binds seven DebugItemViews. It then calls loadAlarmInfo, which
 * subscribes to message 40000022 and asks the client layer for its init data. When that message
 * arrives, onHandleMessage writes each bean field into its view as text.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.cpp.client.ClientRequests;

import cn.jiubanapp.android.R;

import common.debug.bubblemgr.IpcBean;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;

public class AlarmInfoUI extends BaseFragment {
    private DebugItemView configAlarmType;
    private DebugItemView alarmType;
    private DebugItemView alarmInterval;
    private DebugItemView heartbeatInterval;
    private DebugItemView alarmTypeTest;
    private DebugItemView recordSourceType;
    private DebugItemView streamType;

    @Override
    protected boolean onHandleMessage(Message message) {
        // Only message 40000022 is acted on; any other id falls through untouched.
        switch (message.what) {
            case 40000022:
                // message.obj must be an IpcBean, since any other object type makes this cast
                // throw ClassCastException.
                IpcBean ipcBean = (IpcBean) message.obj;
                configAlarmType.setContent(String.valueOf(ipcBean.configAlarmType));
                alarmType.setContent(String.valueOf(ipcBean.alarmType));
                alarmInterval.setContent(String.valueOf(ipcBean.alarmInterval));
                heartbeatInterval.setContent(String.valueOf(ipcBean.heartbeatInterval));
                alarmTypeTest.setContent(String.valueOf(ipcBean.alarmTypeTest));
                recordSourceType.setContent(String.valueOf(ipcBean.recordSourceType));
                streamType.setContent(String.valueOf(ipcBean.streamType));
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ui_debug_alarm_info, container, false);
        configAlarmType = (DebugItemView) contentView.findViewById(R.id.debug_config_alarm_type);
        alarmType = (DebugItemView) contentView.findViewById(R.id.debug_alarm_type);
        alarmInterval = (DebugItemView) contentView.findViewById(R.id.debug_alarm_interval);
        heartbeatInterval = (DebugItemView) contentView.findViewById(R.id.debug_hearbeat_interval);
        alarmTypeTest = (DebugItemView) contentView.findViewById(R.id.debug_alarm_type_test);
        recordSourceType = (DebugItemView) contentView.findViewById(R.id.debug_record_source_type);
        streamType = (DebugItemView) contentView.findViewById(R.id.debug_stream_type);
        // Called only after every view field is assigned, so a reply handled by onHandleMessage
        // finds no null view.
        loadAlarmInfo();
        return contentView;
    }

    private void loadAlarmInfo() {
        // The message is registered before the query is sent, so the handler is already in place
        // when the reply comes back.
        registerMessages(new int[]{40000022});
        ClientRequests.queryInitData();
    }
}
